/*
 * Holds one pin as the server describes it: the image and its size, the board and user it belongs
 * to, its counts and the source it came from. Instances are built only through
 * createImageInfoFromJSON or the empty constructor, and url is the one field with a setter.
 */
package com.norsazo.favorite.common.bean;

import org.json.JSONObject;

/**
 * 图片（pin）类
 */
public class ImageInfo {
	private int pinId;
	private String url;
	private int width;
	private int height;
	private String avgColor;
	private String descript;
	private int boardId;
	private String boardName;
	private int userId;
	private String username;
	private String headUrl;
	private int likes;
	private int pins;
	private int commentCount;
	private int fromId;
	private String from;
	private String link;
	private String vcoverImgUrl;

	/**
	 * Leaves every field at the Java defaults, null strings and zero numbers, unlike the parser,
	 * which gives empty strings.
	 */
	public ImageInfo() {
	}

	/**
	 * Null input gives null; missing fields default to 0 or "".
	 */
	public static ImageInfo createImageInfoFromJSON(JSONObject json) {
		if (json == null) {
			return null;
		}
		ImageInfo info = new ImageInfo();
		// optInt also accepts a number sent as a string, and a non-numeric value falls back to the
		// default.
		info.pinId = json.optInt("pinId", 0);
		info.url = json.optString("url", "");
		// Width and height are 0 when missing, so callers that scale by them must allow for 0.
		info.width = json.optInt("width", 0);
		info.height = json.optInt("height", 0);
		info.avgColor = json.optString("avgColor", "");
		info.descript = json.optString("descript", "");
		info.boardId = json.optInt("boardId", 0);
		info.boardName = json.optString("boardName", "");
		info.userId = json.optInt("userId", 0);
		// The JSON keys differ from the field names here: userName fills username and headPic
		// fills headUrl.
		info.username = json.optString("userName", "");
		info.headUrl = json.optString("headPic", "");
		info.likes = json.optInt("likes", 0);
		info.pins = json.optInt("pins", 0);
		info.commentCount = json.optInt("commentCount", 0);
		info.fromId = json.optInt("fromId", 0);
		info.from = json.optString("from", "");
		info.link = json.optString("link", "");
		info.vcoverImgUrl = json.optString("vcoverImgUrl", "");
		return info;
	}

	public int getPinId() {
		return pinId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public String getAvgColor() {
		return avgColor;
	}

	public String getDescript() {
		return descript;
	}

	public int getBoardId() {
		return boardId;
	}

	public String getBoardName() {
		return boardName;
	}

	public int getUserId() {
		return userId;
	}

	public String getUsername() {
		return username;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public int getLikes() {
		return likes;
	}

	public int getPins() {
		return pins;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public int getFromId() {
		return fromId;
	}

	public String getFrom() {
		return from;
	}

	public String getLink() {
		return link;
	}

	public String getVcoverImgUrl() {
		return vcoverImgUrl;
	}
}
