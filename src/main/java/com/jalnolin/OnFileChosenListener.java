package com.jalnolin;

import android.net.Uri;

/**
 * 选择文件事件回调
 *
 */
public interface OnFileChosenListener {

	/**
	 * URI回调
	 */
	public void onFileChosen(Uri u);

}
