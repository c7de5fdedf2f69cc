/*
 * Follows or unfollows a user or a board with one POST, then turns the same button into the
 * opposite action. On success it swaps the label and icon, stores the new state in the row's
 * UserInfo or BoardInfo and installs a fresh FollowClick with the flipped type. A failure only
 * shows a toast and leaves the button as it was.
 */
package com.norsazo.favorite.clickEvent;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsazo.favorite.R;
import com.norsazo.favorite.activity.RegisterActivity;
import com.norsazo.favorite.clickEvent.base.BaseClickEvent;
import com.norsazo.favorite.common.Constant;
import com.norsazo.favorite.common.bean.BoardInfo;
import com.norsazo.favorite.common.bean.UserInfo;
import com.norsazo.favorite.common.http.DataUploader;
import com.norsazo.favorite.common.http.PostParameter;

/**
 * 关注/取消关注用户或画板；成功后按钮变为相反的操作，所在行的UserInfo或BoardInfo也记下关注状态
 */
public class FollowClick extends BaseClickEvent implements DataUploader.UploadListener {

	public enum FollowType {
		FollowPersonal, UnFollowPersonal, FollowBoard, UnFollowBoard
	}

	private static final String URL = "http://api.pinwall.example:8089/pin/";

	private FollowType type;
	private View button;
	private ImageView icon;
	private TextView text;
	private Object item;

	public FollowClick(Context context, FollowType type, int id, View button, ImageView icon, TextView text) {
		this(context, type, id, button, icon, text, null);
	}

	/** item: the UserInfo or BoardInfo of the row or tile, whose follow flag follows the answer. */
	public FollowClick(Context context, FollowType type, int id, View button, ImageView icon, TextView text, Object item) {
		super(context, id);
		this.type = type;
		this.button = button;
		this.icon = icon;
		this.text = text;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		if (!Constant.checkLogin(context)) {
			context.startActivity(new Intent(context, RegisterActivity.class));
			return;
		}
		// The id is sent as uid for the two personal types and as boardId for the board types.
		boolean personal = type == FollowType.FollowPersonal || type == FollowType.UnFollowPersonal;
		// Indexed by ordinal, so this array must keep the enum's order; for example FollowBoard,
		// ordinal 2, posts to followBoard.
		String path = new String[] { "followUser", "unfollowUser", "followBoard", "unfollowBoard" }[type.ordinal()];
		new DataUploader().post(URL + path, new PostParameter[] {
				new PostParameter(personal ? "uid" : "boardId", String.valueOf(id)),
				new PostParameter("access_token", Constant.ACCESS_TOKEN) }, context, this);
	}

	@Override
	public void onFinish(String result) {
		// FollowXxx and UnFollowXxx alternate in the enum, so ordinal ^ 1 is the opposite action.
		FollowType next = FollowType.values()[type.ordinal() ^ 1];
		// For UnFollowBoard, ordinal 3, next is FollowBoard, ordinal 2. The button then offers
		// follow again, the icon shows and the item is marked as not followed.
		boolean offerFollow = next == FollowType.FollowPersonal || next == FollowType.FollowBoard;
		text.setText(offerFollow ? R.string.do_follow : R.string.do_unfollow);
		if (icon != null) {
			icon.setVisibility(offerFollow ? View.VISIBLE : View.GONE);
		}
		if (item instanceof UserInfo) {
			((UserInfo) item).setFollow(!offerFollow);
		} else if (item instanceof BoardInfo) {
			((BoardInfo) item).setFollowed(!offerFollow);
		}
		button.setOnClickListener(new FollowClick(context, next, id, button, icon, text, item));
	}

	@Override
	public void onFail(String error) {
		Toast.makeText(context, R.string.load_data_error, Toast.LENGTH_SHORT).show();
	}
}
