package com.jalrarix.im.client;

/**
 * Result of IMManager.sendText, sendImage and sendVoice, called on a worker thread: 0 (no chat or
 * upload failed), IMManager.SEND_SUCCESS, SEND_CONNECT_RESET or SEND_CONTENT_INVLIDATE.
 */
public interface IMBigDataTransListener {
	/**
	 * Runs on a worker thread, so UI work must be posted to the main thread.
	 */
	void onResult(int result);
}
