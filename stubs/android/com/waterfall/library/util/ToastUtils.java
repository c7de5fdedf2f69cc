/*
 * Stand-in for the waterfall library's ToastUtils: makeText shows the toast at once.
 */
package com.waterfall.library.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	public static void makeText(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}
