/*
 * Opens the detail page of the board whose id is passed to the constructor; the base class stores
 * the id, which is sent under BOARD_ID.
 */
package com.norsazo.favorite.clickEvent;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.norsazo.favorite.clickEvent.base.BaseClickEvent;
import com.norsazo.favorite.personal.BoardDetailActivity;

/**
 * 打开画板详情
 */
public class UserBoardsClick extends BaseClickEvent {

	public UserBoardsClick(Context context, int boardId) {
		super(context, boardId);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(context, BoardDetailActivity.class);
		intent.putExtra(BoardDetailActivity.BOARD_ID, id);
		context.startActivity(intent);
	}
}
