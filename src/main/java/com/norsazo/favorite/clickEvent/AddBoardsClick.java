/*
 * Opens the board editor with a board's id, name, tags and description. It uses the click id as
 * the request code, so the result comes back to the hosting activity.
 */
package com.norsazo.favorite.clickEvent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.norsazo.favorite.clickEvent.base.BaseClickEvent;
import com.norsazo.favorite.upload.AddBoardActivity;

/**
 * 新建（id 1）或编辑（id 2）画板，以id为请求码打开画板页面
 */
public class AddBoardsClick extends BaseClickEvent {
	private int boardId;
	private String boardName;
	private String tags;
	private String descript;

	public AddBoardsClick(Context context, int id) {
		// Leaves boardId at 0 and the text fields null, and these are still put into the intent.
		super(context, id);
	}

	public AddBoardsClick(Context context, int id, int boardId, String boardName, String tags, String descript) {
		super(context, id);
		this.boardId = boardId;
		this.boardName = boardName;
		this.tags = tags;
		this.descript = descript;
	}

	@Override
	public void onClick(View v) {
		// The context must be an Activity, because the intent is started for a result.
		Intent intent = new Intent(context, AddBoardActivity.class);
		intent.putExtra("boardId", boardId);
		intent.putExtra("boardName", boardName);
		intent.putExtra("tags", tags);
		intent.putExtra("descript", descript);
		((Activity) context).startActivityForResult(intent, id);
	}
}
