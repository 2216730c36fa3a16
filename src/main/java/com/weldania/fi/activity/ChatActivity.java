/*
 * Runs a one-to-one chat with the friend whose id and name arrive as intent extras. The list uses
 * a ChatMessageAdapter for that friend id, created again on each onStart. onResume tells
 * MopsiMessageManager the chat has begun and asks it for the message history, and onPause ends the
 * chat. Sent messages go to the manager, and both sending and the two message events refresh the
 * list and scroll it to the last row.
 */
package com.weldania.fi.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.weldania.fi.MopsiListActivity;
import com.weldania.fi.adapter.ChatMessageAdapter;
import com.weldania.fi.common.util.ResourceUtils;
import com.weldania.fi.common.util.Utils;
import com.weldania.fi.events.GetHistoryMessageSuccessEvent;
import com.weldania.fi.events.GetMessageSuccessEvent;
import com.weldania.fi.lib.R;
import com.weldania.fi.models.Message;
import com.weldania.fi.service.MopsiMessageManager;

public class ChatActivity extends MopsiListActivity {

	public static String FRIEND_ID = "FRIEND_ID";

	public static String FRIEND_NAME = "FRIEND_NAME";

	EditText text;

	Button send;

	ChatMessageAdapter adapter;

	private int friendId;

	private String friendName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mopsi_chat);

		text = (EditText) findViewById(R.id.text);

		Bundle bundle = getIntent().getExtras();
		// Without extras the friend id stays 0 and the name stays null.
		if (bundle != null) {
			friendId = bundle.getInt(FRIEND_ID);
			friendName = bundle.getString(FRIEND_NAME);
		}

		send = (Button) findViewById(R.id.send);
		text.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Every editor action, including Enter, tries to send, and returning true consumes
				// the action.
				sendMessage(null);
				return true;
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();

		adapter = new ChatMessageAdapter(ChatActivity.this, friendId);

		setListAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MopsiMessageManager.getInstance().beginChat(friendId);
		MopsiMessageManager.getInstance().receiveHistoryMessage(friendId);

		setTitle(String.format(ResourceUtils.getString(R.string.chat_with), friendName));
	}

	@Override
	protected void onPause() {
		super.onPause();
		MopsiMessageManager.getInstance().exitChat();
	}

	public void sendMessage(View v) {
		String newMessage = text.getText().toString().trim();
		// The text is trimmed first, so blank input sends nothing and stays in the field.
		if (newMessage.length() > 0) {
			text.setText("");

			Message message = new Message();
			message.setSender(Utils.getLoginUser().getUserid());
			message.setSenderName(Utils.getLoginUser().getUsername());
			message.setReceiver(friendId);
			message.setReceiverName(friendName);
			message.setContent(newMessage);
			// Own outgoing messages are marked mine and already read.
			message.setMine(true);
			message.setRead(true);
			// The timestamp is in milliseconds, like the received messages.
			message.setTimestamp(System.currentTimeMillis());

			MopsiMessageManager.getInstance().sendMessage(message);

			adapter.notifyDataSetChanged();
			// Selecting the last row keeps the newest message in view.
			getListView().setSelection(adapter.getCount() - 1);

		}
	}

	/**
	 * Arrival of a new message refreshes the list and scrolls to its end, the same as after
	 * sending.
	 */
	public void onEvent(GetMessageSuccessEvent event) {
		adapter.notifyDataSetChanged();
		getListView().setSelection(adapter.getCount() - 1);
	}

	public void onEvent(GetHistoryMessageSuccessEvent event) {
		adapter.notifyDataSetChanged();
		getListView().setSelection(adapter.getCount() - 1);
	}
}
