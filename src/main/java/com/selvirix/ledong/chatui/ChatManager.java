/*
 * Process-wide singleton around the chat SDK login. A page registers one ChatLoginCallback, and
 * login forwards the SDK result to whichever callback is registered when the result arrives. The
 * nickname set by setUserProfile labels outgoing messages in the chat page.
 */
package com.selvirix.ledong.chatui;

import android.content.Context;

import com.easemob.chat.EMCallBack;
import com.easemob.chat.EMChatManager;

/**
 * 聊天账号的登录与资料
 */
public class ChatManager {
	private static final ChatManager instance = new ChatManager();

	/**
	 * Holds one listener at a time: setting a new one replaces the old, and removeLoginCallback
	 * makes later results drop.
	 */
	private ChatLoginCallback mLoginCallback;
	private String nickName;

	public interface ChatLoginCallback {
		void onSuccess();

		void onError();
	}

	public static ChatManager getInstance() {
		return instance;
	}

	public void setLoginCallback(ChatLoginCallback callback) {
		mLoginCallback = callback;
	}

	public void removeLoginCallback() {
		mLoginCallback = null;
	}

	public void setUserProfile(String uid, String nickName, String avatar) {
		// Only nickName is kept; getNickName returns null until this has run.
		this.nickName = nickName;
	}

	public String getNickName() {
		return nickName;
	}

	public void login(Context context, String userName, String password) {
		EMChatManager.getInstance().login(userName, password, new EMCallBack() {
			@Override
			public void onSuccess() {
				// The field is read when the result arrives, not when login was called, so a
				// callback swapped in meanwhile receives it.
				if (mLoginCallback != null) {
					mLoginCallback.onSuccess();
				}
			}

			@Override
			public void onError(int code, String message) {
				// The SDK's code and message are not passed on.
				if (mLoginCallback != null) {
					mLoginCallback.onError();
				}
			}
		});
	}
}
