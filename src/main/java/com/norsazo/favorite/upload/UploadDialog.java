package com.norsazo.favorite.upload;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * 上传图片的对话框（步骤6完成）
 */
public class UploadDialog extends Dialog {
	public UploadDialog(Context context, int theme) {
		super(context, theme);
	}

	public void showDialog(int layoutResId, Activity activity, String imagePath, int type) {
	}
}
