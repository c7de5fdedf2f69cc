/*
 * Holds one board's data, parsed from a server JSON object. createBoardInfoFromJSON reads each
 * scalar with a default (0, "" or false), so missing keys never fail. It then attaches the preview
 * picture URLs when they can be read. parseJSONArrayToList applies the same parsing to each
 * element of an array.
 */
package com.norsazo.favorite.common.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 画板类
 *
 */
public class BoardInfo {
	public static final String BOARD_ID = "boardId";
	public static final String CONSTRIBUTORS = "contributors";
	/**
	 * The icon is read from the key "url", whereas ChooseBoardInfo reads "iconUrl". The tags,
	 * descript, headPic, userName and userId keys are written as literals in the parser.
	 */
	public static final String BOARD_ICON_URL = "url";
	public static final String BOARD_NAME = "boardName";
	public static final String BOARD_PINS = "pins";
	public static final String BOARD_FOLLOWER = "follower";
	public static final String IS_FOLLOW = "isFollow";
	public static final String IS_MY = "isMy";
	public static final String BOARD_PICURL = "picUrlList";

	
	private int boardId;
	private int contributors;
	private String iconUrl;
	private String boardName;
	private int pinCount;
	private int followerCount;
	private boolean isFollowed;
	private boolean isMy;
	
	private String tags;
	private String descript;
	private String headPic;
	private String userName;
	private int userId;
	
	
	/**
	 * picUrl is not set here and stays null until setPicUrl is called.
	 */
	public BoardInfo(int boardId, String iconUrl, String boardName,
			int pinCount, int contributors, int followerCount, boolean isFollowed,boolean isMy,String tags,
			String descript,String headPic, String userName,int userId) {
		this.boardId = boardId;
		this.iconUrl = iconUrl;
		this.boardName = boardName;
		this.pinCount = pinCount;
		this.followerCount = followerCount;
		this.isMy = isMy;
		this.isFollowed = isFollowed;
		this.tags=tags;
		this.descript=descript;
		this.contributors=contributors;
		this.userId=userId;
		this.userName=userName;
		this.headPic=headPic;
	}

	public int getBoardId() {
		return boardId;
	}

	public void setBoardId(int boardId) {
		this.boardId = boardId;
	}

	public int getContributors() {
		return contributors;
	}

	public void setContributors(int contributors) {
		this.contributors = contributors;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getBoardName() {
		return boardName;
	}

	public void setBoardName(String boardName) {
		this.boardName = boardName;
	}

	public int getPinCount() {
		return pinCount;
	}

	public void setPinCount(int pinCount) {
		this.pinCount = pinCount;
	}

	public int getFollowerCount() {
		return followerCount;
	}

	public void setFollowerCount(int followerCount) {
		this.followerCount = followerCount;
	}

	public boolean isFollowed() {
		return isFollowed;
	}

	public void setFollowed(boolean isFollowed) {
		this.isFollowed = isFollowed;
	}

	public boolean isMy() {
		return isMy;
	}

	public void setMy(boolean isMy) {
		this.isMy = isMy;
	}
	
	public static BoardInfo createBoardInfoFromJSON(JSONObject jsonObject) {
		BoardInfo boardInfo = null;
		if (jsonObject == null) {
			return boardInfo;
		}
		int boardId = jsonObject.optInt(BOARD_ID, 0);
		String boardName = jsonObject.optString(BOARD_NAME, "");
		String iconUrl = jsonObject.optString(BOARD_ICON_URL, "");
		int followerCount = jsonObject.optInt(BOARD_FOLLOWER, 0);
		int pinCount = jsonObject.optInt(BOARD_PINS, 0);
		boolean isFollowed = jsonObject.optBoolean(IS_FOLLOW, false);
		boolean isMy = jsonObject.optBoolean(IS_MY, false);
		String tags=jsonObject.optString("tags", "");
		String description=jsonObject.optString("descript", "");
		String headPic=jsonObject.optString("headPic", "");
		String userName=jsonObject.optString("userName", "");
		int userId=jsonObject.optInt("userId", 0);
		int contributors=jsonObject.optInt(CONSTRIBUTORS, 0);
		
		boardInfo = new BoardInfo(boardId, iconUrl, boardName, pinCount,
				contributors, followerCount, isFollowed, isMy,tags,description,headPic,userName,userId);
		
		// A missing or non-array "picUrlList" throws and is printed, and the board is still
		// returned with picUrl null. An element lacking "picUrl" also aborts the loop. The URLs
		// gathered before it are dropped, because setPicUrl runs only after the loop ends.
		try {
			JSONArray pics = jsonObject.getJSONArray(BOARD_PICURL);
			// An empty array leaves picUrl null rather than an empty list.
			if(pics!=null && pics.length()>0){
				List<String> picUrl=new ArrayList<String>();
				for(int i=0;i<pics.length();i++){
					JSONObject obj=pics.getJSONObject(i);
					picUrl.add(obj.getString("picUrl"));
				}
				if(boardInfo!=null){
					boardInfo.setPicUrl(picUrl);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return boardInfo;
	}
	
	/**
	 * Returns null only for null input. Otherwise it returns a list, possibly empty.
	 */
	public static List<BoardInfo> parseJSONArrayToList(JSONArray jsonArray) {
		if (jsonArray == null) {
			return null;
		}
		List<BoardInfo> boardInfos = new ArrayList<BoardInfo>();
		int size = jsonArray.length();
		for (int index = 0; index < size; index ++) {
			try {
				// A null or non-object element throws a JSONException and is skipped, so the list
				// can be shorter than the array.
				if (jsonArray.get(index) != null) {
					BoardInfo boardInfo = createBoardInfoFromJSON(jsonArray.getJSONObject(index));
					if (boardInfo != null) {
						boardInfos.add(boardInfo);
					}
				}
			} catch (JSONException e) {
				continue;
			}
		}
		return boardInfos;
	}

	private List<String> picUrl;
	public List<String> getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(List<String> picUrl) {
		this.picUrl = picUrl;
	}

	public String getDescript() {
		return descript;
	}

	public void setDescript(String descript) {
		this.descript = descript;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	/**
	 * The int field is boxed on return and unboxed on set, so setUserId(null) throws a
	 * NullPointerException.
	 */
	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	

	
}
