package com.selvirix.ledong.interfaces.message;

import com.selvirix.ledong.api.BaseCallback;

/**
 * Message endpoints; each returns void, so results arrive only through the supplied BaseCallback.
 */
public interface IMessage {
	void getMessageInfo(BaseCallback callback);

	/**
	 * @param callback
	 */
	void getPushMessage(BaseCallback callback);

	/**
	 * @param page
	 * @param messageType
	 * @param callback
	 */
	void getCenterMessage(String page, String messageType, BaseCallback callback);

	/**
	 * @param messageId
	 * @param callback
	 */
	void setMessageRead(String messageId, BaseCallback callback);
}
