/*
 * Holds the light board record used when choosing a board: id, name, icon URL and contributor
 * count, parsed from JSON. Missing keys fall back to 0 or "". parseJSONArrayToList collects one
 * record per object element.
 */
package com.norsazo.favorite.common.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择画板
 *
 */
public class ChooseBoardInfo {
	public static final String BOARD_ID = "boardId";
	public static final String CONSTRIBUTORS = "contributors";
	/**
	 * Uses the icon key "iconUrl", while BoardInfo reads "url".
	 */
	public static final String BOARD_ICON_URL = "iconUrl";
	public static final String BOARD_NAME = "boardName";

	private int boardId;
	private int contributors;
	private String iconUrl;
	private String boardName;
	
	
	public ChooseBoardInfo(int boardId, String iconUrl, String boardName, int contributors) {
		this.boardId = boardId;
		this.iconUrl = iconUrl;
		this.boardName = boardName;
		this.contributors=contributors;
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

	/**
	 * Returns null only for null input, because every field falls back to a default.
	 */
	public static ChooseBoardInfo createBoardInfoFromJSON(JSONObject jsonObject) {
		ChooseBoardInfo boardInfo = null;
		if (jsonObject == null) {
			return boardInfo;
		}
		int boardId = jsonObject.optInt(BOARD_ID, 0);
		String boardName = jsonObject.optString(BOARD_NAME, "");
		String iconUrl = jsonObject.optString(BOARD_ICON_URL, "");
		int contributors=jsonObject.optInt(CONSTRIBUTORS, 0);

		boardInfo = new ChooseBoardInfo(boardId, iconUrl, boardName, contributors);
		
		return boardInfo;
	}
	
	public static List<ChooseBoardInfo> parseJSONArrayToList(JSONArray jsonArray) {
		if (jsonArray == null) {
			return null;
		}
		List<ChooseBoardInfo> boardInfos = new ArrayList<ChooseBoardInfo>();
		int size = jsonArray.length();
		for (int index = 0; index < size; index ++) {
			try {
				// A non-object element makes getJSONObject throw. The error is printed and the
				// element is skipped.
				ChooseBoardInfo boardInfo = createBoardInfoFromJSON(jsonArray.getJSONObject(index));
				if (boardInfo != null) {
					boardInfos.add(boardInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				continue;
			}
		}
		return boardInfos;
	}
}
