/*
 * Stand-in for Easemob's EMConversation (a chat service that can't be had): the messages of one
 * conversation, kept in memory, with how many of them are unread.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private final List<String> messages = new ArrayList<String>();
	private int unreadMsgCount;

	public synchronized void addMessage(String message, boolean unread) {
		messages.add(message);
		if (unread) {
			unreadMsgCount++;
		}
	}

	public synchronized List<String> getAllMessages() {
		return new ArrayList<String>(messages);
	}

	public synchronized int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public synchronized void markAllMessagesAsRead() {
		unreadMsgCount = 0;
	}
}
