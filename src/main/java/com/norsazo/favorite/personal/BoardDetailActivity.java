/*
 * Shows one board's pins in a waterfall, under a header with the owner's avatar and name, the
 * board name and a follow button. onCreate reads boardId and uid from the Intent, sets up the
 * adapter and views, and calls getData. That request sends boardId, lastPinId and picSize, plus
 * uid when it is non-zero. onFinish passes each reply to parseImageInfos, which fills the header,
 * sets up the follow button and the adapter's extra module, updates lastRequestId and uid, and
 * returns the pins to place. onActivityResult copies a picked gallery image or a camera photo to a
 * fixed file and opens an upload dialog on it.
 */
package com.norsazo.favorite.personal;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsazo.favorite.FavoriteApplication;
import com.norsazo.favorite.R;
import com.norsazo.favorite.adapter.PinAdapter;
import com.norsazo.favorite.base.WaterfallActivity;
import com.norsazo.favorite.clickEvent.FollowClick;
import com.norsazo.favorite.common.Constant;
import com.norsazo.favorite.common.ImageManager;
import com.norsazo.favorite.common.bean.ImageInfo;
import com.norsazo.favorite.common.util.UrlUtility;
import com.norsazo.favorite.upload.UploadDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoardDetailActivity extends WaterfallActivity implements View.OnClickListener {

	private static final String UID = "uid";

	public static final String BOARD_ID = "boardId";

	private static final String USER_NAME = "userName";

	private static final String HEAD_URL = "headPic";
	
	private static final String BOARD_NAME = "boardName";
	
	private static final String IS_MY = "isMy";
	
	private static final String IS_FOLLOW = "isFollow";
	
	public static final int DO_FOLLOW = 100;
	
	public static final int DO_UNFOLLOW = 101;
	
	public static final int FOLLOW_USER = 102;
	
	public static final int FOLLOW_BOARD = 103;

	private ImageView userHead;

	private Button doFollowBtn;

	private TextView userName;

	private String headUrl;

	private boolean isFollow;

	private String boardName;

	private boolean isMy;

	private TextView boardNameTv;

	private int boardId;

	private int uid;
	
	private String url = "http://api.pinwall.example:8089/pin/boardDetail";

	private PinAdapter adapter;

	private View backBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.board_detail);
		FavoriteApplication.getInstance().addActivity(this);
		adapter = new PinAdapter(this);
		initAdapter(adapter, true, true);
		// Both extras default to 0 when absent.
		boardId = getIntent().getIntExtra(BOARD_ID, 0);
		uid = getIntent().getIntExtra(UID, 0);
		setNeedMenu(false, true, null);
		initView();
		getData();
	}
	
	private void initView() {
		setImageOnClickListener(defaultImageOnClickListener);
		boardNameTv = (TextView) findViewById(R.id.board_detail_board_name);
		userHead = (ImageView) findViewById(R.id.board_detail_userhead);
		doFollowBtn = (Button) findViewById(R.id.board_detail_do_follow);
		userName = (TextView) findViewById(R.id.board_detail_user_name);
		backBtn = findViewById(R.id.back_btn);
		userHead.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}

	@Override
	public void getData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(BOARD_ID, String.valueOf(boardId));
		params.put("lastPinId", String.valueOf(lastRequestId));
		params.put("picSize", String.valueOf(picSize));
		// A uid of 0 is left out of the query. After the first reply, uid holds the reply's
		// userId, so later pages send it when it is non-zero.
		if(uid != 0)params.put(UID, String.valueOf(uid));
		String path = UrlUtility.getUrl(url, params);
		dataLoader.getData(path, this, this);
	}
	
	@Override
	public void onFinish(String source) {
		if(source != null && !source.equals("")){
			// Besides parsing pins, this call updates the header and the paging state.
			List<ImageInfo> imageInfos = parseImageInfos(source);
			setPinDataToPage(imageInfos,R.layout.pin_module);
		}
		super.onFinish(source);
	}
	
	
	public List<ImageInfo> parseImageInfos(String source){
		List<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
		if(source != null && !source.equals("")){
			JSONObject jobj;
			try {
				jobj = new JSONObject(source);
				// Keeps the lastRequestId that was in effect before this reply.
				int oldLastPindId = lastRequestId;
				isMy = jobj.optBoolean(IS_MY,false);
				isFollow = jobj.optBoolean(IS_FOLLOW, false);
				// getInt makes lastPinId required. Without it the JSONException is caught, the
				// header and list below are skipped, and an empty list is returned. isMy and
				// isFollow are already set by then.
				lastRequestId = jobj.getInt("lastPinId");
				headUrl = jobj.optString(HEAD_URL, "");
				// The avatar is loaded again with every page.
				imageFetcher.loadImage(headUrl, userHead);
				boardName = jobj.optString(BOARD_NAME, "");
				
				// optInt yields 0 when userId is missing, so the next request leaves uid out.
				uid = jobj.optInt("userId");
				if(isMy){
					// On the user's own board, INVISIBLE hides the follow button but keeps its
					// space, and the adapter gets its extra module.
					doFollowBtn.setVisibility(View.INVISIBLE);
					adapter.setNeedExtraModule(true);
				}else{
					doFollowBtn.setVisibility(View.VISIBLE);
					// The label and the FollowClick type both follow the current isFollow state,
					// so a click performs the opposite action.
					if(isFollow){
						doFollowBtn.setText(getString(R.string.do_unfollow));
						doFollowBtn.setOnClickListener(new FollowClick(this,FollowClick.FollowType.UnFollowBoard,
								boardId, doFollowBtn, null, doFollowBtn));
					}else{
						doFollowBtn.setText(getString(R.string.do_follow));
						doFollowBtn.setOnClickListener(new FollowClick(this,FollowClick.FollowType.FollowBoard,
								boardId, doFollowBtn, null, doFollowBtn));
					}
				}
				boardNameTv.setText(boardName);
				userName.setText(jobj.optString(USER_NAME, ""));
				// isNull is true for a missing key as well as a JSON null, and either case returns
				// no pins.
				if(!jobj.isNull(IMAGE_LIST)){
					JSONArray jarray = jobj.getJSONArray(IMAGE_LIST);
					int count = jarray.length();
					for (int i = 0; i < count; i++) {
						JSONObject image = jarray.getJSONObject(i);
						ImageInfo info = ImageInfo.createImageInfoFromJSON(image);
						// Entries that createImageInfoFromJSON turns into null are skipped.
						if(info != null)imageInfos.add(info);
					}
				}
				// Both branches end with lastRequestId equal to the reply's lastPinId.
				if (oldLastPindId == 0) {
				} else {
					lastRequestId = jobj.getInt("lastPinId");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return imageInfos;
	}

	@Override
	public void onClick(View v) {
		// The avatar opens PersonalActivity for the current uid, which after the first reply is
		// the board owner's userId.
		if(v == userHead){
			Intent intent = new Intent();
			intent.setClass(this, PersonalActivity.class);
			intent.putExtra(UID, uid);
			startActivity(intent);
		}else if(v == backBtn){
			finish();
		}
	}
	
	/**
	 * Request codes checked by onActivityResult; fromweb has no branch here, so such a result only
	 * reaches super.
	 */
	public static final int upload = 0;
	
	public static final int photo = 1;
	
	public static final int fromweb = 2;
	
	private UploadDialog uploadDialog;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Non-OK results return early, and so does an upload with no Intent, because its Uri comes
		// from data. A photo result goes on without data and reads PHOTO_DIR/temp.jpg.
		if((data == null && requestCode==upload) || resultCode != Activity.RESULT_OK)
		{
			super.onActivityResult(requestCode, resultCode, data);
			return ;
		}
		// Both branches target this fixed file, and the upload dialog opens on it.
		String s = Constant.PHOTO_DIR + "Photo~camera.jpg";
		if(requestCode==upload)
		{
			Uri uri = data.getData();
			ContentResolver cr = this.getContentResolver();
			try {
				String path = Constant.PHOTO_DIR;
				File file = new File(path);
				if (!file.exists()) {
					file.mkdirs();
				}
				// Copies the picked content into temp.jpg in 1024-byte chunks until read returns
				// -1.
				FileOutputStream fos = new FileOutputStream(path+"temp.jpg");
				byte[] buffer = new byte[1024];
				InputStream is = cr.openInputStream(uri);
				int len = is.read(buffer);
				while (len != -1) {
					fos.write(buffer, 0, len);
					len = is.read(buffer);
				}
				fos.close();
				is.close();
				
				ImageManager.writeFileExAndDelSrc(Constant.PHOTO_DIR + "temp.jpg", s);
				uploadDialog = new UploadDialog(this, R.style.repin_dialog);
				uploadDialog.showDialog(R.layout.upload_dialog_view, this, s,upload);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(requestCode==photo)
		{
			String p = Constant.PHOTO_DIR + "temp.jpg";
			File file = new File(p);
			// Only the parent folder is created when temp.jpg is missing.
			if (!file.exists()) {
				file.getParentFile().mkdirs();
			}
			ImageManager.writeFileExAndDelSrc(p, s);
			uploadDialog = new UploadDialog(this, R.style.repin_dialog);
			uploadDialog.showDialog(R.layout.upload_dialog_view, this, s,photo);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
