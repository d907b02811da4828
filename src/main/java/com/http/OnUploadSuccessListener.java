/*
 * Callback through which an upload hands back its non-empty response body.
 */
package com.http;

public interface OnUploadSuccessListener {
	public void onUploadSuccess(String result);
}
