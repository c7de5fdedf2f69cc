/*
 * Creates a board, or edits one when a nonzero "boardId" extra is given. In edit mode the screen
 * switches its title and shows the delete button. Save and delete both go through send, which adds
 * the board id and the token, posts to the action's path, and on success returns the matching
 * result code and finishes. tags holds the single tag string picked in the grid.
 */
package com.norsazo.favorite.upload;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsazo.favorite.R;
import com.norsazo.favorite.adapter.BoardTagAdapter;
import com.norsazo.favorite.base.BaseActivity;
import com.norsazo.favorite.common.Constant;
import com.norsazo.favorite.common.http.DataUploader;
import com.norsazo.favorite.common.http.PostParameter;

/**
 * 创建或编辑（带 boardId）图片墙；结果码 1 创建、2 编辑、3 删除
 */
public class AddBoardActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	public static final int RESULT_CREATED = 1;
	public static final int RESULT_EDITED = 2;
	public static final int RESULT_DELETED = 3;
	private static final String URL = "http://api.pinwall.example:8089/pin/";

	private EditText name;
	private EditText descript;
	private GridView tagGrid;
	private View save, delete, back;
	private int boardId;
	/**
	 * May be null when the extra is absent; it is then posted as "".
	 */
	private String tags;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_board);
		// 0, the default, means create mode.
		boardId = getIntent().getIntExtra("boardId", 0);
		tags = getIntent().getStringExtra("tags");
		name = (EditText) findViewById(R.id.add_board_name);
		descript = (EditText) findViewById(R.id.add_board_descript);
		tagGrid = (GridView) findViewById(R.id.add_board_tags);
		save = findViewById(R.id.add_board_save);
		delete = findViewById(R.id.add_board_delete);
		back = findViewById(R.id.back_btn);
		name.setText(getIntent().getStringExtra("boardName"));
		descript.setText(getIntent().getStringExtra("descript"));
		tagGrid.setAdapter(new BoardTagAdapter(this, tags));
		tagGrid.setOnItemClickListener(this);
		if (boardId != 0) {
			((TextView) findViewById(R.id.add_board_title)).setText("编辑图片墙");
			delete.setVisibility(View.VISIBLE);
		}
		save.setOnClickListener(this);
		delete.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap replaces tags with the tapped cell's string, so only one tag is held at a time. A
		// new adapter is built with that value.
		tags = (String) parent.getItemAtPosition(position);
		tagGrid.setAdapter(new BoardTagAdapter(this, tags));
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			finish();
		} else if (v == save) {
			String boardName = name.getText().toString().trim();
			if (boardName.length() == 0) {
				Toast.makeText(this, "请输入图片墙名称", Toast.LENGTH_SHORT).show();
				return;
			}
			// boardId 0 posts "addBoard" and returns RESULT_CREATED; any other id, for example 42,
			// posts "editBoard" and returns RESULT_EDITED. The name is trimmed, while the
			// description is sent as typed.
			send(boardId == 0 ? "addBoard" : "editBoard", boardId == 0 ? RESULT_CREATED : RESULT_EDITED,
					new PostParameter("boardName", boardName),
					new PostParameter("descript", descript.getText().toString()),
					new PostParameter("tags", tags == null ? "" : tags));
		} else if (v == delete) {
			// Delete sends no fields, so only boardId and the token are posted. The button is
			// visible only in edit mode.
			send("deleteBoard", RESULT_DELETED);
		}
	}

	private void send(String path, final int resultCode, PostParameter... fields) {
		// For example, three fields give an array of five: the fields at 0 to 2, boardId at 3 and
		// the token at 4. boardId is always posted, as "0" when creating.
		PostParameter[] params = new PostParameter[fields.length + 2];
		System.arraycopy(fields, 0, params, 0, fields.length);
		params[fields.length] = new PostParameter("boardId", String.valueOf(boardId));
		params[fields.length + 1] = new PostParameter("access_token", Constant.ACCESS_TOKEN);
		// URL ends with a slash, so the action name is appended directly.
		new DataUploader().post(URL + path, params, this, new DataUploader.UploadListener() {
			@Override
			public void onFinish(String result) {
				// setResult is called only on success; leaving by back sets no result, so the
				// caller gets RESULT_CANCELED.
				setResult(resultCode);
				finish();
			}

			@Override
			public void onFail(String error) {
				// A failure keeps the screen open with its input intact.
				Toast.makeText(AddBoardActivity.this, R.string.load_data_error, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
