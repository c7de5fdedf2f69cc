/*
 * Fills a waterfall (PLA) grid with board cards. Each card shows a name, a pin count, a cover
 * image with up to four thumbnails, and a follow or edit button. When needExtraModule is set,
 * position 0 becomes an "add board" tile, and every later position is shifted down by one to index
 * mInfos. The column that holds each cell is asked of the list view, and it decides whether the
 * card gets a left or a right margin. Inside SearchBoardActivity the card also shows the owner's
 * avatar and name, and tapping the avatar opens PersonalActivity for that user.
 */
package com.norsazo.favorite.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsazo.favorite.R;
import com.norsazo.favorite.clickEvent.AddBoardsClick;
import com.norsazo.favorite.clickEvent.FollowClick;
import com.norsazo.favorite.clickEvent.UserBoardsClick;
import com.norsazo.favorite.common.Constant;
import com.norsazo.favorite.common.bean.BoardInfo;
import com.norsazo.favorite.common.util.TextViewUtils;
import com.norsazo.favorite.personal.PersonalActivity;
import com.norsazo.favorite.search.SearchBoardActivity;
import com.waterfall.library.lib.PLA_AbsListView;

import java.util.HashMap;
import java.util.List;

/**
 * @Title: BoardModuleAdapter.java
 * @Package com.norsazo.favorite.adapter
 * @Description: (画板适配器)
 */
public class BoardModuleAdapter extends DiguBaseAdapter<BoardInfo>{

	/**
	 * 主handler
	 */
	private Handler handler;
	
	/**
	 * When false, getView sets no listener on the card body, so a tap does not open the board.
	 */
	private boolean needImageClick = true;
	
	/**
	 * Maps a board id to the first data index it was bound at. A later card with the same id keeps
	 * the earlier index.
	 */
	private HashMap<Integer, Integer> ids = new HashMap<Integer, Integer>();
	
	public BoardModuleAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// next stays 0 for position 0, so the first cell always takes the column-0 margins.
		int next = 0;
		if (position == 0) {
			
		} else {
			if (getHeadView() == null) {
				// Asks the list which column the item goes to. The lookup index is one higher when
				// a header view exists: position 3 queries 4 without a header and 5 with one.
				next = getListView().getNextColumn(true, position + 1).getIndex();
			} else {
				next = getListView().getNextColumn(true, position + 2).getIndex();
			}
		}
		
		ViewHolder viewHolder = null;
		// A reused view with a tag is a card. At position 0 with the extra module it is not
		// reused, and a new add-board tile is inflated in its place.
		if (convertView != null && convertView.getTag() != null) {
			if (position == 0 && needExtraModule) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(R.layout.add_board_button, null);
				// Tile height is column width × 406 / 312 in integer math. A width of 312 gives
				// 406, and a width of 300 gives 121800 / 312 = 390.
				PLA_AbsListView.LayoutParams layoutParams = new PLA_AbsListView.LayoutParams(getColumnWidth(), (getColumnWidth() * 406/312));
				convertView.setLayoutParams(layoutParams);
				convertView.setOnClickListener(new AddBoardsClick(mContext, 1));
				return convertView;
			}
			// recycle clears the five images before the card is bound to new data.
			viewHolder = (ViewHolder) convertView.getTag();
			// 将重复利用的view回收
			viewHolder.recycle();
		} else {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			if (position == 0 && needExtraModule) {
				convertView = inflater.inflate(R.layout.add_board_button, null);
				PLA_AbsListView.LayoutParams layoutParams = new PLA_AbsListView.LayoutParams(getColumnWidth(), (getColumnWidth() * 406/312));
				convertView.setLayoutParams(layoutParams);
				convertView.setOnClickListener(new AddBoardsClick(mContext, 1));
				return convertView;
			}
			// moduleResId chooses the card layout. The findViewById calls below expect the ids
			// listed there.
			convertView = inflater.inflate(moduleResId, null);
			
			viewHolder = new ViewHolder();
			viewHolder.board = (LinearLayout) convertView.findViewById(R.id.board);
			viewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.board_module_id);
			viewHolder.boardName = (TextView) convertView.findViewById(R.id.board_name);
			viewHolder.bigPic = (ImageView) convertView.findViewById(R.id.board_big_pic);
			viewHolder.pic1 = (ImageView) convertView.findViewById(R.id.pic_url_1);
			viewHolder.pic2 = (ImageView) convertView.findViewById(R.id.pic_url_2);
			viewHolder.pic3 = (ImageView) convertView.findViewById(R.id.pic_url_3);
			viewHolder.pic4 = (ImageView) convertView.findViewById(R.id.pic_url_4);
			viewHolder.followIco = (ImageView) convertView.findViewById(R.id.people_follow_ico);
			viewHolder.followText = (TextView) convertView.findViewById(R.id.people_btn_text);
			viewHolder.doFollowBtn = convertView.findViewById(R.id.board_list_item_follow_btn);
			viewHolder.bigRl = (RelativeLayout) convertView.findViewById(R.id.board_l_layout);
			viewHolder.boardUserInfo = (RelativeLayout) convertView.findViewById(R.id.board_user_info);
			viewHolder.pinCount = (TextView) convertView.findViewById(R.id.board_pin_count);
			// The holder is saved as the tag, and that tag is what the reuse check above looks
			// for.
			convertView.setTag(viewHolder);
		}
		
		// Turns the list position into a data index. With the extra module, position 1 maps to
		// mInfos index 0, and position 0 has already returned as the tile.
		if (position != 0 && needExtraModule) {
			position--;
		}
		
		final BoardInfo info = mInfos.get(position);
		
		if (!ids.containsKey(info.getBoardId())) {
			ids.put(info.getBoardId(), position);
		}
		
		// Column index 0 gets a left margin and every other column a right margin, both with a top
		// margin. This keeps the gap between columns to a single margin.
		if (next == 0) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = Constant.WATERFALL_MARGIN;
			lp.topMargin = Constant.WATERFALL_MARGIN;
			viewHolder.board.setLayoutParams(lp);
		} else {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.topMargin = Constant.WATERFALL_MARGIN;
			lp.rightMargin = Constant.WATERFALL_MARGIN;
			viewHolder.board.setLayoutParams(lp);
		}
		
		// The board name is cut to 10 characters here, and to 12 in the search-result layout
		// below.
		viewHolder.boardName.setText(TextViewUtils.subString(info.getBoardName(), 10));
		viewHolder.pinCount.setText(info.getPinCount() + "收集");
		
		/**
		 * 添加二层画板的画板信息以及用户信息
		 */
		if (mContext instanceof SearchBoardActivity) {
			// In search results the owner block replaces the plain board-name line.
			viewHolder.boardUserInfo.setVisibility(View.VISIBLE);
			viewHolder.boardName.setVisibility(View.GONE);
			ImageView userHead = (ImageView) viewHolder.boardUserInfo.findViewById(R.id.board_user_head);
			TextView userName = (TextView) viewHolder.boardUserInfo.findViewById(R.id.board_user_name);
			TextView boardBoardName = (TextView) viewHolder.boardUserInfo.findViewById(R.id.board_board_name);
			imageFetcher.loadImage(info.getHeadPic(), userHead);
			// Copied into a final local so the anonymous listener can capture it.
			final int uid = info.getUserId();
			// 个人中心
			userHead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, PersonalActivity.class);
					intent.putExtra("uid", uid);
					mContext.startActivity(intent);
				}
			});
			userName.setText(TextViewUtils.subString(info.getUserName(), 12));
			boardBoardName.setText(TextViewUtils.subString(info.getBoardName(), 12));
		}
		
		// Edit mode: AddBoardsClick gets mode 2 and the board's id, name, tags and description, so
		// the board can be edited in place.
		if(needExtraModule){//用于编辑画板 自己页面需要编辑按钮
			viewHolder.followIco.setImageResource(R.drawable.edit_icon);
			viewHolder.followIco.setVisibility(View.VISIBLE);
			viewHolder.followText.setText(mContext.getString(R.string.edit));
			viewHolder.doFollowBtn.setOnClickListener(new AddBoardsClick(mContext,2,info.getBoardId(),info.getBoardName(),info.getTags(),info.getDescript()));
		}
		else{//其他人页面是关注按钮 用于关注画板
			// The board id is stored on the button as its tag.
			viewHolder.doFollowBtn.setTag(info.getBoardId());
			// The followed flag picks the label, the icon visibility and the FollowClick type.
			// FollowClick also receives the button, icon, text and info so it can update the card
			// itself.
			if (info.isFollowed()) {
				viewHolder.followIco.setVisibility(View.GONE);
				viewHolder.followText.setText(mContext.getString(R.string.do_unfollow));
				viewHolder.doFollowBtn.setOnClickListener(new FollowClick(mContext,FollowClick.FollowType.UnFollowBoard,info.getBoardId(),viewHolder.doFollowBtn, viewHolder.followIco, viewHolder.followText, info));
			} else {
				viewHolder.followIco.setVisibility(View.VISIBLE);
				viewHolder.followText.setText(mContext.getString(R.string.do_follow));
				viewHolder.doFollowBtn.setOnClickListener(new FollowClick(mContext,FollowClick.FollowType.FollowBoard,info.getBoardId(),viewHolder.doFollowBtn, viewHolder.followIco, viewHolder.followText, info));
			}
		}
		// Padding is in raw pixels (10, 5, 10, 10) and is reapplied on every bind.
		viewHolder.relativeLayout.setPadding(10, 5, 10, 10);
		if (needImageClick) {
			viewHolder.relativeLayout.setOnClickListener(new UserBoardsClick(mContext, info.getBoardId()));
		}
		
		// 每次都重置imageview 否则会出现重复利用view 而引起线程出现新图片后 对应图片出现在新的view上面 
		viewHolder.bigPic.setImageBitmap(null);
		viewHolder.pic1.setImageBitmap(null);
		viewHolder.pic2.setImageBitmap(null);
		viewHolder.pic3.setImageBitmap(null);
		viewHolder.pic4.setImageBitmap(null);
		List<String> picUrl = info.getPicUrl();
		if (picUrl != null && picUrl.size() > 0) {
			String url = picUrl.get(0);
			// Keeps only the file name after the last slash and puts the image host and size
			// prefix before it. For example, ".../a/b/c.jpg" becomes the prefix, then
			// pictureWallPicSize, then "/c.jpg".
			url = "http://images.pinwall.example/width/" + Constant.pictureWallPicSize +"/" + url.substring(url.lastIndexOf("/") + 1, url.length());
			imageFetcher.loadImage(url, viewHolder.bigPic);
			int size = picUrl.size();
			// Capped at five: one cover plus four thumbnails. The loop loads picUrl[1..4] into
			// pic1..pic4. With three URLs, pic1 and pic2 are filled, and pic3 and pic4 stay
			// cleared.
			if (size >= 5) {
				size = 5;
			}
			ImageView[] pic = {viewHolder.pic1, viewHolder.pic2,viewHolder.pic3,viewHolder.pic4};
			for (int i=1; i<=size-1; i++) {
				imageFetcher.loadImage(picUrl.get(i), pic[i-1]);
			}
			return convertView;
		} else {
			return convertView;
		}
	}
	
	/**
	 * Caches the views of one card, looked up once when the card is inflated and reused on later
	 * binds.
	 */
	class ViewHolder {
		RelativeLayout relativeLayout;//大图以及下面的文字
		LinearLayout ll;
		TextView boardName,boardCounts;
		ImageView bigPic,pic1,pic2,pic3,pic4;
		LinearLayout board;
		ImageView followIco;
		TextView followText;
		View doFollowBtn;
		ImageView boardIcon;
		RelativeLayout bigRl;
		RelativeLayout boardUserInfo; // 画板用户资料
		TextView pinCount; // 收集数
		
		/**
		 * Each image is null-checked before it is cleared.
		 */
		public void recycle() {
			if (bigPic != null) {
				bigPic.setImageBitmap(null);
			}
			if (pic1 != null) {
				pic1.setImageBitmap(null);
			}
			if (pic2 != null) {
				pic2.setImageBitmap(null);
			}
			if (pic3 != null) {
				pic3.setImageBitmap(null);
			}
			if (pic4 != null) {
				pic4.setImageBitmap(null);
			}
		}
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	/**
	 * Stores the handler in this class's own field, which getHandler returns.
	 */
	@Override
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public boolean isNeedImageClick() {
		return needImageClick;
	}

	/**
	 * Takes effect only for cards bound after the call.
	 */
	public void setNeedImageClick(boolean needImageClick) {
		this.needImageClick = needImageClick;
	}
}
