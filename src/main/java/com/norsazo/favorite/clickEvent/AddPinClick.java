/*
 * Asks a logged-in user whether to add a pin from the camera or the album, then starts the
 * matching activity for a result. A user who is not logged in goes to registration instead.
 */
package com.norsazo.favorite.clickEvent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.norsazo.favorite.activity.RegisterActivity;
import com.norsazo.favorite.clickEvent.base.BaseClickEvent;
import com.norsazo.favorite.common.Constant;
import com.norsazo.favorite.common.ImageManager;

import java.io.File;

/**
 * 添加pin：选择相机（请求码1，图片写到temp.jpg）或相册（请求码0）
 */
public class AddPinClick extends BaseClickEvent {
	/**
	 * Request codes the hosting activity receives in onActivityResult.
	 */
	public static final int ALBUM = 0;
	public static final int CAMERA = 1;

	public AddPinClick(Context context, int id) {
		super(context, id);
	}

	@Override
	public void onClick(View v) {
		if (!Constant.checkLogin(context)) {
			context.startActivity(new Intent(context, RegisterActivity.class));
			return;
		}
		final CharSequence[] items = { "相机", "相册" };
		new AlertDialog.Builder(context).setTitle("选择上传方式").setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Index 0 is the first dialog item, the camera; any other choice opens the album.
				if (which == 0) {
					// The directory must exist before the camera app writes the photo, and every
					// capture overwrites the same temp.jpg.
					ImageManager.ensureFileDir(Constant.PHOTO_DIR + "temp.jpg");
					Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					takePicture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Constant.PHOTO_DIR + "temp.jpg")));
					((Activity) context).startActivityForResult(takePicture, CAMERA);
				} else {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					// Limits the picker to images of any format.
					intent.setType("image/*");
					((Activity) context).startActivityForResult(intent, ALBUM);
				}
			}
		}).show();
	}
}
