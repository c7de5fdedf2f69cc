/*
 * Shows one modal progress dialog at a time and disables the view that triggered it.
 * dismissProcessDialog closes the dialog and makes that view clickable again. Both methods share
 * static fields, so only the most recent dialog and view are tracked. A null context shows
 * nothing.
 */
package com.norsazo.favorite.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

/**
 * 显示进度条工具类
 *
 */
public class ProgressDialogUtils {
	
	private static ProgressDialog progressDialog;
	private static View clickView;
	private static Context context;
	
	public static void showProgressDialog(Context context, View v, int title,int text) {
		if(context!=null){
			if(v!=null)
				v.setClickable(false);
			progressDialog = ProgressDialog.show(context, context.getString(title), context.getString(text));
			clickView = v;
			ProgressDialogUtils.context = context;
		}
	}
	
	public static void dismissProcessDialog(){
		if(progressDialog!=null && progressDialog.isShowing())
			progressDialog.dismiss();
		if(clickView!=null)
			clickView.setClickable(true);
	}
	

}
