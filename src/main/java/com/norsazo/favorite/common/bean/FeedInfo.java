/*
 * Holds one feed or message entry: texts, a sender head image, a time string, several ids and a
 * type code. parseFromString turns JSON array text into a list of entries. It drops elements
 * without a usable "title" and fills missing fields with 0 or "".
 */
package com.norsazo.favorite.common.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedInfo {
	
	/**
	 * These are the feedType codes. The parser copies feedType unchecked, and a missing value
	 * becomes 0, which matches no constant.
	 */
	public final static int TYPE_MEMTIONS = 1;
	public final static int TYPE_REPIN = 2;
	public final static int TYPE_COMMENT = 3;
	public final static int TYPE_LIKE = 4;
	public final static int TYPE_FOLLOW=5;
	public final static int TYPE_BOARD = 6;
	public final static int TYPE_PIN = 7;
	public final static int TYPE_MESSAGE = 8;
	public final static int TYPE_CATEGORY_MESSAGE = 9;
	public final static int TYPE_GOOD_PIC = 10;
	public final static int TYPE_HOT_PIC = 11;
	public final static int TYPE_HOT_PIC_WALL = 12;
	
	private String title;
	private String content;
	private String url;
	private int pinId;
	private String msgTime;
	private int feedType;
	private String senderHead;
	private int pId;
	private int msgId;
	private int uid;
	private int commentId;
	
	/**
	 * Leaves the strings null and the ints 0, unlike parsed entries, whose missing strings become
	 * "".
	 */
	public FeedInfo(){
		
	}
	
	/**
	 * The six int parameters are all plain ints in the order pinId, uid, pId, msgId, commentId,
	 * feedType, so a swapped argument still compiles.
	 */
	public FeedInfo(String title, String content, String url,
			String senderHead,String msgTime, int pinId,int uid,int pId,int msgId,int commentId,int feedType) {
		this.title = title;
		this.content = content;
		this.url = url;
		this.pinId = pinId;
		this.uid=uid;
		this.feedType=feedType;
		this.senderHead=senderHead;
		this.pId=pId;
		this.msgId=msgId;
		this.msgTime=msgTime;
		this.commentId=commentId;
	}

	
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url)  {
		this.url = url;
	}


	public String getSenderHead() {
		return senderHead;
	}



	public void setSenderHead(String senderHead) {
		this.senderHead = senderHead;
	}




	public String getMsgTime() {
		return msgTime;
	}



	public void setMsgTime(String msgTime) {
		this.msgTime = msgTime;
	}



	public int getPinId() {
		return pinId;
	}



	public void setPinId(int pinId) {
		this.pinId = pinId;
	}


	public void setPId(int pId) {
		this.pId = pId;
	}
	
	public int getPId(){
		return this.pId;
	}



	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}



	public int getCommentId() {
		return commentId;
	}



	public int getMsgId() {
		return msgId;
	}



	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}



	public int getUid() {
		return uid;
	}



	public void setUid(int uid) {
		this.uid = uid;
	}



	public int getFeedType() {
		return feedType;
	}



	public void setFeedType(int feedType) {
		this.feedType = feedType;
	}



	/**
	 * Null or "" input gives null. Malformed text throws after the list is created, so the result
	 * is an empty list. A non-object element stops parsing, and the entries read so far are kept.
	 * Example: [{"title":"a"},{}] gives one entry.
	 */
	public static List<FeedInfo> parseFromString(String strJSON) {
		List<FeedInfo> infos = null;
		if (strJSON != null && !strJSON.equals("")) {
			try {
				infos = new ArrayList<FeedInfo>();
				JSONArray array = new JSONArray(strJSON);
				int size = array.length();
				for (int i = 0; i < size; i++) {
					JSONObject json = array.getJSONObject(i);
					// isNull is true for both a missing key and a JSON null value.
					if(!json.isNull("title")){
						String title = json.optString("title", "");
						String content = json.optString("content", "");
						String url = json.optString("url", "");
						String senderHead = json.optString("senderHead", "");
						int pinId = json.optInt("pinId", 0);
						int pId = json.optInt("pId", 0);
						int msgId = json.optInt("msgId", 0);
						int commentId = json.optInt("commentId", 0);
						String msgTime = json.optString("msgTime","");
						int uid = json.optInt("uid", 0);
						int feedType = json.optInt("feedType", 0);
						FeedInfo info = new FeedInfo(title,content,url,senderHead,msgTime,pinId,uid,pId,msgId,commentId,feedType);
						infos.add(info);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return infos;
	}
	
	
}
