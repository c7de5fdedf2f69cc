/*
 * Sends a private message to the user named by the "uid" and "ctype" extras, with "userName" shown
 * in the title. onCreate wires the views. A tap on send posts the typed text with the current
 * access token, but only once the text is not blank after trimming. DataUploader reports back to
 * this activity, which closes on success and stays open with a toast on failure.
 */
package com.norsazo.favorite.feed;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norsazo.favorite.R;
import com.norsazo.favorite.base.BaseActivity;
import com.norsazo.favorite.common.Constant;
import com.norsazo.favorite.common.http.DataUploader;
import com.norsazo.favorite.common.http.PostParameter;

/**
 * 发私信（extras "uid"、"ctype"、"userName"）
 */
public class FeedReplyActivity extends BaseActivity implements View.OnClickListener, DataUploader.UploadListener {
	private static final String URL = "http://api.pinwall.example:8089/pin/sendMsg";

	private EditText content;
	private View send, back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_reply);
		((TextView) findViewById(R.id.feed_reply_title)).setText("发私信给 " + getIntent().getStringExtra("userName"));
		content = (EditText) findViewById(R.id.feed_reply_content);
		send = findViewById(R.id.feed_reply_send);
		back = findViewById(R.id.back_btn);
		send.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only back and send have this listener, so any view other than back is handled as send.
		if (v == back) {
			finish();
			return;
		}
		String text = content.getText().toString();
		// The trim is used only for this check; the text is posted exactly as typed, surrounding
		// spaces included.
		if (text.trim().length() == 0) {
			Toast.makeText(this, "请输入私信内容", Toast.LENGTH_SHORT).show();
			return;
		}
		// Missing int extras are posted as "0". The activity serves as both the context and the
		// upload listener.
		new DataUploader().post(URL, new PostParameter[] {
				new PostParameter("uid", String.valueOf(getIntent().getIntExtra("uid", 0))),
				new PostParameter("ctype", String.valueOf(getIntent().getIntExtra("ctype", 0))),
				new PostParameter("content", text), new PostParameter("access_token", Constant.ACCESS_TOKEN) }, this, this);
	}

	@Override
	public void onFinish(String result) {
		// The answer body is not read, so any finished request counts as sent.
		Toast.makeText(this, R.string.send_ok, Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void onFail(String error) {
		// The activity stays open with the typed text still in the box, so the user can send
		// again.
		Toast.makeText(this, R.string.send_error, Toast.LENGTH_SHORT).show();
	}
}
