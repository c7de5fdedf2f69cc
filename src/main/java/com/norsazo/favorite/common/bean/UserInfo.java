/*
 * Holds a user's id, name, avatar, follow flag and list of pin images, built from JSON one object
 * at a time or from a JSON array in bulk. parseJSONArrayToList feeds each array element through
 * createUserInfoFromJSON.
 */
package com.norsazo.favorite.common.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private int uid;
	private String headPic;
	private String userName;
	private boolean isFollow;
	/**
	 * Stays null unless the JSON carries a non-empty picUrlList.
	 */
	private List<ImageInfo> userPinList;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public boolean isFollow() {
		return isFollow;
	}

	public void setFollow(boolean isFollow) {
		this.isFollow = isFollow;
	}

	public List<ImageInfo> getUserPinList() {
		return userPinList;
	}

	public void setUserPinList(List<ImageInfo> userPinList) {
		this.userPinList = userPinList;
	}

	/**
	 * A missing uid gives 0, missing names give "" and a missing isFollow gives false. A missing
	 * picUrlList makes getJSONArray throw, which is caught, so the user still comes back, just
	 * without pins.
	 */
	public static UserInfo createUserInfoFromJSON(JSONObject object) {
		if (object == null)
			return null;
		UserInfo info = new UserInfo();
		info.setUid(object.optInt("uid", 0));
		info.setUserName(object.optString("userName", ""));
		info.setHeadPic(object.optString("headPic", ""));
		info.setFollow(object.optBoolean("isFollow"));
		try {
			JSONArray picUrlList = object.getJSONArray("picUrlList");
			if (picUrlList != null && picUrlList.length() > 0) {
				List<ImageInfo> userPinList = new ArrayList<ImageInfo>();
				for (int i = 0; i < picUrlList.length(); i++) {
					ImageInfo imageInfo = new ImageInfo();
					// Each array element becomes one ImageInfo holding only its URL.
					imageInfo.setUrl((String) picUrlList.get(i));
					userPinList.add(imageInfo);
				}
				info.setUserPinList(userPinList);
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;

	}

	/**
	 * Elements that are not JSON objects throw and are skipped, so three elements with one plain
	 * string among them yield two users. A null array returns null.
	 */
	public static List<UserInfo> parseJSONArrayToList(JSONArray array) {
		if (array == null)
			return null;
		List<UserInfo> list = new ArrayList<UserInfo>();
		int size = array.length();
		for (int i = 0; i < size; i++) {
			try {
				UserInfo info = UserInfo.createUserInfoFromJSON(array
						.getJSONObject(i));
				if (info != null) {
					list.add(info);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;

	}
}
