/*
 * Keeps app-wide settings and the current user in static fields shared by the whole process.
 * initConfig records the screen metrics, initUserInfo loads the saved user from preferences, and
 * updateUserInfo writes the preferences and the fields together. Whether the user is logged in is
 * read from the saved isLogin flag, not from these fields.
 */
package com.norsazo.favorite.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.norsazo.favorite.FavoriteApplication;

/**
 * 全局配置与当前用户信息
 */
public class Constant {
	/** 拍照与上传图片的临时目录 */
	public static final String PHOTO_DIR = Environment.getExternalStorageDirectory() + "/digu/photo/";
	/** 图片下载目录（DownloadUtils 只创建最后一级） */
	public static final String DOWNLOAD_IMAGE_DIR = Environment.getExternalStorageDirectory() + "/digu_download/";
	/** 瀑布流中单张图片的最大高度 */
	public static int MAX_HEIGHT = 800;
	public static int WATERFALL_MARGIN = 8;
	public static int SHARE_IMAGE_WIDTH = 0;
	/** 邀请好友每页显示的人数 */
	public static final int INVITEGRIDSIZE = 8;
	public static int pictureWallPicSize = 200;
	public static int pinModuleBoardName = 12;
	public static int pinModuleUserName = 10;
	public static DisplayMetrics metrics = new DisplayMetrics();
	/**
	 * Stays 0 until initConfig runs.
	 */
	public static int screenWidth;

	public static String ACCESS_TOKEN = "";
	public static int USERID = 0;
	public static String USERNAME = "";
	public static String HEADPIC = "";

	private static final String PREFS = "digufavorite";

	public static void initConfig(DisplayMetrics displayMetrics) {
		metrics = displayMetrics;
		screenWidth = displayMetrics.widthPixels;
	}

	/**
	 * 读取保存的用户
	 */
	public static void initUserInfo(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// With nothing saved, the token and names are empty and the user id is 0.
		ACCESS_TOKEN = pref.getString("access_token", "");
		USERID = pref.getInt("userId", 0);
		USERNAME = pref.getString("userName", "");
		HEADPIC = pref.getString("headPic", "");
	}

	/**
	 * 保存用户并更新字段；isLogin 为 false 时记为已退出
	 */
	public static void updateUserInfo(String accessToken, int userId, String userName, String headPic, boolean isLogin) {
		// commit writes synchronously, so checkLogin sees the new flag as soon as this method
		// returns.
		FavoriteApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString("access_token", accessToken).putInt("userId", userId)
				.putString("userName", userName).putString("headPic", headPic)
				.putBoolean("isLogin", isLogin).commit();
		ACCESS_TOKEN = accessToken;
		USERID = userId;
		USERNAME = userName;
		HEADPIC = headPic;
	}

	public static boolean checkLogin(Context context) {
		// Reads preferences on every call, so it reflects the last updateUserInfo, whatever
		// ACCESS_TOKEN holds.
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("isLogin", false);
	}
}
