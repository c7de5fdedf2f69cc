/*
 * Shows the home waterfall of pins, loaded page by page from the server, and turns a picked
 * gallery image or a camera photo into an upload dialog. onCreate wires the views, passes the
 * badge handler to the menu, installs a PinAdapter and calls getData. That request carries
 * lastRequestId and picSize. onFinish places the parsed pins and moves lastRequestId to the last
 * pin's id, so the next getData asks for the page after it. Back must be pressed twice within two
 * seconds to finish and call the application's clearAll.
 */
package com.norsazo.favorite.home;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.norsazo.favorite.FavoriteApplication;
import com.norsazo.favorite.R;
import com.norsazo.favorite.adapter.PinAdapter;
import com.norsazo.favorite.base.WaterfallActivity;
import com.norsazo.favorite.clickEvent.AddPinClick;
import com.norsazo.favorite.common.Constant;
import com.norsazo.favorite.common.ImageManager;
import com.norsazo.favorite.common.bean.ImageInfo;
import com.norsazo.favorite.common.util.UrlUtility;
import com.norsazo.favorite.square.SquareLeftMenu;
import com.norsazo.favorite.upload.UploadDialog;
import com.waterfall.library.view.XListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

public class HomeActivity extends WaterfallActivity{

	public static final String PIN_ID = "pinId";

	/**
	 * Query key for the picture size sent with each page request.
	 */
	public static final String PIC_SIZE = "picSize";

	private static final String url = "http://api.pinwall.example:8089/pin/home";
	
	private ImageView addPin;
	
	private UploadDialog uploadDialog;

	private ImageView hasMsgView;

	/**
	 * Request codes checked by onActivityResult: upload reads a content Uri from the result
	 * Intent, and photo reads the camera file PHOTO_DIR/temp.jpg. fromweb has no branch here, so
	 * such a result only reaches super.
	 */
	public static final int upload = 0;
	
	public static final int photo = 1;
	
	public static final int fromweb = 2;
	
	XListView mAdapterView = null;
	
	Activity activity;
	
	/**
	 * Message SquareLeftMenu.HAS_MSG shows the new-message badge and NO_MSG hides it. The handler
	 * is passed to setNeedMenu so menu code can post these.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case SquareLeftMenu.HAS_MSG:
				hasMsgView.setVisibility(View.VISIBLE);
				break;
			case SquareLeftMenu.NO_MSG:
				hasMsgView.setVisibility(View.GONE);
				break;
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_home);
		initView();
		setNeedMenu(true, handler);
		initAdapter(new PinAdapter(this), true, true);
		activity = this;
		getData(); 
	}
	
	private void initView() {
		addPin = (ImageView) findViewById(R.id.add_pin);
		addPin.setOnClickListener(new AddPinClick(this,0));
		hasMsgView = (ImageView) findViewById(R.id.msg_notice);
	}

	@Override
	public void getData() {
		HashMap<String, String> params = new HashMap<String, String>();
		// lastRequestId holds the id of the last pin shown, set in onFinish, so the server returns
		// the following page.
		params.put("lastPinId", String.valueOf(lastRequestId));
		params.put(PIC_SIZE, String.valueOf(picSize));
		String path = UrlUtility.getUrl(url, params);
		dataLoader.getData(path, this, this);
	}
	
	@Override
	public void onFinish(String source) {
		if(source != null && !source.equals("")){
			List<ImageInfo> imageInfos = parsePictureWallImageInfos(source);
			setPinDataToPage(imageInfos,R.layout.pin_module);
			// An empty page leaves lastRequestId unchanged. For example, a page with pin ids 90,
			// 85 and 80 sets it to 80.
			if(imageInfos != null && imageInfos.size() > 0){
				lastRequestId = imageInfos.get(imageInfos.size() - 1).getPinId();
			}
		}
		// Runs for every reply, empty or not, after any pins have been placed.
		super.onFinish(source);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Non-OK results return early, and so does an upload without an Intent because its Uri
		// comes from data. A photo result may carry null data, since it reads the file on disk
		// instead.
		if((data == null && requestCode==upload) || resultCode != Activity.RESULT_OK)
		{
			super.onActivityResult(requestCode, resultCode, data);
			return ;
		}
		// Both branches copy into this fixed path, and it is the path the dialog receives.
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
				
				// The dialog gets the request code, so it knows whether the image came from the
				// gallery or the camera.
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
			if (!file.exists()) {
				file.getParentFile().mkdirs();
			}
			ImageManager.writeFileExAndDelSrc(p, s);
			uploadDialog = new UploadDialog(this, R.style.repin_dialog);
			uploadDialog.showDialog(R.layout.upload_dialog_view, this, s,photo);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Time of the last back press that showed the toast; starting at 0 makes the first press
	 * always show it.
	 */
	private long exitTime = 0;
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean flag = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			flag = true;
			// For example, presses at 10000 ms and 11500 ms are 1500 ms apart, so the second one
			// finishes. A press at 12500 ms would show the toast again and reset the timer.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				FavoriteApplication.getInstance().clearAll();
			}
		} else {
			// Other keys, and back key-up events, go to the default handling.
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
