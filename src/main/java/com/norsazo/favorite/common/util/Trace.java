/*
 * Writes debug-level messages under the tag favorite, only in debug builds.
 */
package com.norsazo.favorite.common.util;

import android.util.Log;

import com.norsazo.favorite.BuildConfig;

/**
 * 调试日志
 */
public class Trace {
	public static void log(String msg) {
		if (BuildConfig.DEBUG) {
			Log.d("favorite", msg);
		}
	}
}
