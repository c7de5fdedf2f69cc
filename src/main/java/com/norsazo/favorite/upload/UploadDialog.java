/*
 * Uploads an image to one of the user's boards. The constructor only sets the theme; showDialog
 * must then run to set the layout, preview the image from its path, start loading the boards and
 * show the dialog. The boards arrive in boardsListener and fill a single-choice list. Send
 * requires a checked board and uploads the path, board id, description and token. Success shows a
 * toast, logs an analytics event marked album or camera, and dismisses the dialog; failure leaves
 * it open.
 */
package com.norsazo.favorite.upload;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.norsazo.favorite.R;
import com.norsazo.favorite.common.Constant;
import com.norsazo.favorite.common.bean.ChooseBoardInfo;
import com.norsazo.favorite.common.http.DataLoader;
import com.norsazo.favorite.common.http.DataUploader;
import com.norsazo.favorite.common.http.PostParameter;
import com.norsazo.favorite.common.util.UrlUtility;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传图片：图片、描述、选择自己的图片墙，发送到服务器
 */
public class UploadDialog extends Dialog implements View.OnClickListener, DataUploader.UploadListener {
	private static final String CHOOSE_BOARD_URL = "http://api.pinwall.example:8089/pin/chooseBoard";
	private static final String UPLOAD_URL = "http://api.pinwall.example:8089/pin/upload";

	private Activity activity;
	private String imagePath;
	/**
	 * 0 means album; any other value is logged as camera.
	 */
	private int type;
	private EditText descript;
	private ListView boardList;
	private List<ChooseBoardInfo> boards = new ArrayList<ChooseBoardInfo>();

	public UploadDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * type: 0 from the album, 1 from the camera.
	 */
	public void showDialog(int layoutResId, Activity activity, String imagePath, int type) {
		this.activity = activity;
		this.imagePath = imagePath;
		this.type = type;
		setContentView(layoutResId);
		((ImageView) findViewById(R.id.upload_image)).setImageBitmap(BitmapFactory.decodeFile(imagePath));
		descript = (EditText) findViewById(R.id.upload_descript);
		boardList = (ListView) findViewById(R.id.upload_board_list);
		findViewById(R.id.upload_send).setOnClickListener(this);
		// The boards are requested before show() and arrive later. A send before they arrive finds
		// no checked row.
		new DataLoader().getData(UrlUtility.getUrl(CHOOSE_BOARD_URL, null), activity, boardsListener);
		show();
	}

	/** The user's boards, to choose one. */
	private final DataLoader.DataListener boardsListener = new DataLoader.DataListener() {
		@Override
		public void onFinish(String source) {
			try {
				List<ChooseBoardInfo> parsed = ChooseBoardInfo.parseJSONArrayToList(new JSONObject(source).optJSONArray("list"));
				if (parsed != null) {
					// A null or unparsable list keeps the previous boards, but the adapter below
					// is rebuilt from them either way.
					boards = parsed;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			List<String> names = new ArrayList<String>();
			for (ChooseBoardInfo board : boards) {
				names.add(board.getBoardName());
			}
			// Rows follow the order of boards, so a checked position indexes straight into boards.
			boardList.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_single_choice, names));
		}

		@Override
		public void onFail(String msg) {
		}
	};

	@Override
	public void onClick(View v) {
		// getCheckedItemPosition gives -1 when no row is checked.
		int position = boardList.getCheckedItemPosition();
		// The upper bound also covers a list that was reloaded shorter than an earlier check.
		if (position < 0 || position >= boards.size()) {
			Toast.makeText(activity, "请选择一个图片墙", Toast.LENGTH_SHORT).show();
			return;
		}
		new DataUploader().upload(UPLOAD_URL, new PostParameter[] { new PostParameter("pic", imagePath),
				new PostParameter("boardId", String.valueOf(boards.get(position).getBoardId())),
				new PostParameter("descript", descript.getText().toString()),
				new PostParameter("access_token", Constant.ACCESS_TOKEN) }, activity, this);
	}

	@Override
	public void onFinish(String result) {
		Toast.makeText(activity, "上传成功", Toast.LENGTH_SHORT).show();
		// A type of 0 logs "album"; 1 or any other value logs "camera".
		MobclickAgent.onEvent(activity, "upload", type == 0 ? "album" : "camera");
		dismiss();
	}

	@Override
	public void onFail(String error) {
		Toast.makeText(activity, "上传失败，请重试", Toast.LENGTH_SHORT).show();
	}
}
