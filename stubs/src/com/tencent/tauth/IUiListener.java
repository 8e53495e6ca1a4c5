/*
 * Stand-in for the QQ sign-in SDK's IUiListener (a sign-in service that can't be had).
 */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
