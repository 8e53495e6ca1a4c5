/*
 * Stand-in for Easemob's EMCallBack.
 */
package com.easemob.chat;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);
}
