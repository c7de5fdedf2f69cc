/*
 * Base for background tasks that take no input and produce a String result, keeping the Context
 * they were given for subclasses to use.
 */
package com.norsazo.favorite.personal.utils;

import android.content.Context;
import android.os.AsyncTask;

public abstract class PersonalInfoTask extends AsyncTask<Void, Void, String> {

	protected Context context = null;

	public PersonalInfoTask(Context context) {
		this.context = context;
	}

}
