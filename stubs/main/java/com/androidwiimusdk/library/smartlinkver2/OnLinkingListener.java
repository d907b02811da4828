// Stands in for the toy SDK's Easylink progress listener.
package com.androidwiimusdk.library.smartlinkver2;

public interface OnLinkingListener {
	void onStart();

	/** counter: milliseconds sent so far; frequency: milliseconds between two sends. */
	void onSending(int counter, int frequency);

	void onLinkCompleted(String ip, String uuid);

	void onTimeout();

	void onStop();

	void onSendFailure(Exception e);
}
