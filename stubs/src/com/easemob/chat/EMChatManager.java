/*
 * Stand-in for Easemob's EMChatManager (a chat service that can't be had): logs in whoever
 * gives a name and a password, and keeps the conversations in memory for this process.
 */
package com.easemob.chat;

import java.util.Hashtable;

public class EMChatManager {
	private static final EMChatManager INSTANCE = new EMChatManager();

	private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	public void login(String userName, String password, EMCallBack callBack) {
		if (userName == null || userName.isEmpty() || password == null || password.isEmpty()) {
			callBack.onError(-1, "no user or password");
			return;
		}
		callBack.onSuccess();
	}

	public synchronized EMConversation getConversation(String userName) {
		EMConversation conversation = conversations.get(userName);
		if (conversation == null) {
			conversation = new EMConversation();
			conversations.put(userName, conversation);
		}
		return conversation;
	}

	public Hashtable<String, EMConversation> getAllConversations() {
		return conversations;
	}
}
