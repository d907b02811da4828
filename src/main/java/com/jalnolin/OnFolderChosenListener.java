/*
 * Single-method callback that gives implementers the chosen folder's path as a string.
 */
package com.jalnolin;

/**
 * 选择文件夹回调
 *
 */
public interface OnFolderChosenListener {

	public void onItemChosen(String path);

}
