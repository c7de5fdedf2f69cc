/*
 * Holds one step's outcome as a status code plus a message. It is built only through getEvent.
 */
package com.norsazo.favorite.share;

import android.os.Parcel;
import android.os.Parcelable;

public class OauthEvent implements Parcelable {
	
	/**
	 * Codes come in pairs: the sixteens digit names the stage and the low bit marks the result, 0
	 * for failure and 1 for success, for example 32 and 33 for the access step.
	 */
	public static final int STATUS_PROGRESS_FAILED = 0;
	public static final int STATUS_PROGRESS_SUCCESS = 1;
	public static final int STATUS_REQUEST_FAILED = 16;
	public static final int STATUS_REQUEST_SUCCESS = 17;
	public static final int STATUS_ACCESS_FAILED = 32;
	public static final int STATUS_ACCESS_SUCCESS = 33;
	public static final int STATUS_BINDSERVER_FAILED = 48;
	public static final int STATUS_BINDSERVER_SUCCESS = 49;
	public static final int STATUS_REMOVE_FAILED = 64;
	public static final int STATUS_REMOVE_SUCCESS = 65;

	/**
	 * Action of event object
	 */
	private int mAction;
	private String mMessage;

	private OauthEvent() {
	}

	/**
	 * The constructor is private, so this factory is the only way to make an event.
	 */
	public static OauthEvent getEvent(int action, String message) {
		OauthEvent oauthEvent = new OauthEvent();
		oauthEvent.mAction = action;
		oauthEvent.mMessage = message;
		return oauthEvent;
	}

	public final int getStatus() {
		return mAction;
	}

	public final String getMessage() {
		return mMessage;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}
}
