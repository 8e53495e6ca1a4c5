/*
 * Chat screen. On create it opens the conversation named by the userId extra, marks it read and
 * lists its messages as plain strings. Sending prefixes the trimmed text with the current
 * nickname, stores it in the conversation and appends it to the list. A static field points to the
 * live page and is cleared on destroy only while it still points to this one.
 */
package com.selvirix.ledong.chatui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.selvirix.ledong.R;
import com.selvirix.ledong.system.BaseActivity;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;

/**
 * 聊天页：userId 为对方或群的 id，chatType 2 为群聊。打开时 activityInstance 指向本页
 */
public class ExtChatActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Points to the chat page most recently created; set to null when that page is destroyed.
	 */
	public static ExtChatActivity activityInstance;

	private EMConversation conversation;
	private ArrayAdapter<String> mAdapter;
	private EditText etMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityInstance = this;
		setContentLayout(R.layout.activity_chat);
		addLeftBtn(12);
		// Defaults to 1 when the extra is missing; only 2 switches the title to group chat.
		int chatType = getIntent().getIntExtra("chatType", 1);
		addCenter(31, chatType == 2 ? "群聊" : "聊天");
		conversation = EMChatManager.getInstance().getConversation(getIntent().getStringExtra("userId"));
		conversation.markAllMessagesAsRead();
		mAdapter = new ArrayAdapter<String>(this, R.layout.item_lv_type, conversation.getAllMessages());
		((ListView) getView(R.id.lv_chat)).setAdapter(mAdapter);
		etMessage = getView(R.id.et_chat_message);
		getView(R.id.btn_chat_send).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String text = etMessage.getText().toString().trim();
		// Blank or whitespace-only input is ignored, and surrounding spaces are stripped from what
		// is sent.
		if (TextUtils.isEmpty(text)) {
			return;
		}
		// Example: nickname "A" and input " hi " give "A：hi".
		String message = ChatManager.getInstance().getNickName() + "：" + text;
		conversation.addMessage(message, false);
		// The message goes to both the conversation and the adapter; ArrayAdapter.add also
		// refreshes the list.
		mAdapter.add(message);
		etMessage.setText("");
	}

	@Override
	protected void onDestroy() {
		// A newer chat page may already have replaced the reference, so only this page's own entry
		// is cleared.
		if (activityInstance == this) {
			activityInstance = null;
		}
		super.onDestroy();
	}
}
