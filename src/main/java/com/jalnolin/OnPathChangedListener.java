/*
 * Single-method callback that passes implementers the new path as a string.
 */
package com.jalnolin;

public interface OnPathChangedListener {

	public void onPathChanged(String path);

}
