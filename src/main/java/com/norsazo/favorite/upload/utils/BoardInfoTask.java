/*
 * Base for background tasks that yield a String, keeping the caller's Context for subclasses to
 * use.
 */
package com.norsazo.favorite.upload.utils;

import android.content.Context;
import android.os.AsyncTask;

public abstract class BoardInfoTask extends AsyncTask<Void, Void, String> {
	protected Context context;
	
	public BoardInfoTask(Context context) {
		super();
		this.context = context;
	}
	
}
