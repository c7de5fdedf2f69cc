/*
 * Binds ImageInfo pins to cells of a waterfall list, with an optional add-pin tile in front.
 * getView reuses inflated cells through a PictureWallLinearLayout stored as the view tag and sets
 * a left or right margin from the list's next-column index. It scales the picture to the column
 * width using the pin's stored size, then fills counts, description, source and header row
 * according to which activity mContext is. When needExtraModule is set, adapter position 0 is the
 * add-pin tile, and each later position reads mInfos at one less.
 */
package com.norsazo.favorite.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsazo.favorite.R;
import com.norsazo.favorite.clickEvent.AddPinClick;
import com.norsazo.favorite.common.Constant;
import com.norsazo.favorite.common.bean.ImageInfo;
import com.norsazo.favorite.common.util.TextViewUtils;
import com.norsazo.favorite.common.view.DefaultImageView;
import com.norsazo.favorite.common.view.PictureWallImageView;
import com.norsazo.favorite.common.view.PictureWallLinearLayout;
import com.norsazo.favorite.personal.BoardDetailActivity;
import com.norsazo.favorite.personal.PersonalLikeActivity;
import com.norsazo.favorite.personal.PersonalPinActivity;
import com.norsazo.favorite.utils.StringUtils;
import com.norsazo.favorite.utils.UIUtils;
import com.waterfall.library.lib.PLA_AbsListView;

import java.util.List;

public class PinAdapter extends DiguBaseAdapter<ImageInfo> {

	/**
	 * This one listener is attached to the picture of every bound cell. Setting it only affects
	 * cells bound after the change.
	 */
	private View.OnClickListener onImageClickListener;

	public PinAdapter(Context context) {
		super(context);
	}
	
	/**
	 * For a message whose what is 1, obj must be a View, and that view is asked to redraw.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1)
			{
				View view = (View)msg.obj;
				view.postInvalidate();
			}
			
		};
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Index stays 0 for position 0. Otherwise it comes from getNextColumn with position + 1,
		// or position + 2 when a header view exists.
		int index = 0;
		if(position != 0)
		{
			if(getHeadView() == null)
			{
				index = getListView().getNextColumn(true, position + 1).getIndex();
			}
			else 
			{
				index = getListView().getNextColumn(true, position + 2).getIndex();
			}
		}
		PictureWallLinearLayout holder;
		// A view without a tag is the untagged add-pin tile, so it is not reused as a cell and a
		// fresh cell is inflated instead.
		if (convertView == null || convertView.getTag() == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			// The tile is as wide as a column with a fixed 307:354 shape. A width of 200 gives 200
			// * 354 / 307 = 230, since integer division truncates. The method returns before any
			// tag is set.
			if (position == 0 && needExtraModule) {
				convertView = new ImageView(mContext);
				convertView.setLayoutParams(new PLA_AbsListView.LayoutParams(getColumnWidth(), getColumnWidth() * 354 / 307));
				convertView.setBackgroundResource(R.drawable.add_pin_ico);
				convertView.setOnClickListener(new AddPinClick(mContext, 0));
				return convertView;
			} else {
				convertView = inflater.inflate(moduleResId, null);
				holder = new PictureWallLinearLayout(mContext);
				holder.setPin((LinearLayout)convertView.findViewById(R.id.pin));
				holder.setImageUser((TextView) convertView.findViewById(R.id.image_user));
				holder.setImageBoard((TextView)convertView.findViewById(R.id.image_board));
				holder.setImageView((PictureWallImageView) convertView.findViewById(R.id.picture_wall_imageview));
				holder.setHeadPic((DefaultImageView) convertView.findViewById(R.id.head_pic));
				holder.setLinearLayout((LinearLayout) convertView.findViewById(R.id.pin_module_ll));
				holder.setRepinCount((TextView) convertView.findViewById(R.id.repin_count));
				holder.setRepinIcon((ImageView) convertView.findViewById(R.id.repin_icon));
				holder.setLikeCount((TextView) convertView.findViewById(R.id.like_count));
				holder.setLikeIcon((ImageView) convertView.findViewById(R.id.like_icon));
				holder.setCommentsCount((TextView) convertView.findViewById(R.id.comment_count));
				holder.setCommentsView((ImageView) convertView.findViewById(R.id.comment_icon));
				holder.setPinContent((TextView) convertView.findViewById(R.id.pin_content));
				holder.setStatusLL((LinearLayout)convertView.findViewById(R.id.status));
				holder.setUserRL((RelativeLayout)convertView.findViewById(R.id.user_rl)); 
				holder.setPinInfoLL((LinearLayout)convertView.findViewById(R.id.pin_info_ll)); 
				holder.setFromRL((RelativeLayout) convertView.findViewById(R.id.from_rl));
				convertView.setTag(holder);
			}
		} else { // 如果是显示的是第一模块，重新选择图片模块展示
			// Position 0 always gets a new tile even when a reusable cell is offered, because the
			// tagged cell cannot show the tile.
			if (position == 0 && needExtraModule) {
				convertView = new ImageView(mContext);
				convertView.setLayoutParams(new PLA_AbsListView.LayoutParams(getColumnWidth(), getColumnWidth() * 354 / 307));
				convertView.setBackgroundResource(R.drawable.add_pin_ico);
				convertView.setOnClickListener(new AddPinClick(mContext, 0));
				return convertView;
			}
			holder = (PictureWallLinearLayout) convertView.getTag();
			// Clears the reused cell's previous content before rebinding.
			holder.recycle();
		}
		
		if(index == 0)
		{
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = Constant.WATERFALL_MARGIN;
			lp.topMargin = Constant.WATERFALL_MARGIN;
			holder.getPin().setLayoutParams(lp);
		}
		else 
		{
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.topMargin = Constant.WATERFALL_MARGIN;
			lp.rightMargin = Constant.WATERFALL_MARGIN;
			holder.getPin().setLayoutParams(lp);
		}
		// Shifts past the tile. For example, adapter position 3 reads mInfos at 2.
		if (position != 0 && needExtraModule) {
			position--;
		}
		final ImageInfo imageInfo = mInfos.get(position);

		PictureWallImageView imageView = holder.getImageView();
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		LinearLayout ll = holder.getLinearLayout();
		// Width available to the picture inside one column once the waterfall margin and a small
		// fixed amount are removed.
		int columnWidth = (getColumnWidth() - Constant.WATERFALL_MARGIN - UIUtils.px2dip(3.0F));
		if (params == null) {
			params = new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		boolean isOver3Screen = false;
		// Height keeps the pin's aspect ratio. With a picture width of 198 and a 400 × 600 pin,
		// 198 / 400 * 600 = 297. A pin whose width is not positive keeps the old size from the
		// reused view, or WRAP_CONTENT on a new one.
		if(imageInfo.getWidth() > 0)
		{
			params.width = columnWidth - 2;
			int height = (int) (params.width / (double) imageInfo.getWidth() * imageInfo.getHeight());
			params.height = height;
			imageView.setId(position);
			// Heights above MAX_HEIGHT are clamped, the view is marked too long and the cut-off
			// marker is shown.
			if (params.height > Constant.MAX_HEIGHT) {
				params.height = Constant.MAX_HEIGHT;
				isOver3Screen = true;
				imageView.setTooLong(isOver3Screen);
				convertView.findViewById(R.id.img_cut_off).setVisibility(View.VISIBLE);
			}else{
				convertView.findViewById(R.id.img_cut_off).setVisibility(View.GONE);
			}
				
		}
		ViewGroup.LayoutParams paramsLL = ll.getLayoutParams();
		paramsLL.width = columnWidth;
		// A clamped picture makes the container 6 pixels shorter than the image.
		paramsLL.height = params.height >= Constant.MAX_HEIGHT ? params.height-6 : params.height;
		ll.setLayoutParams(paramsLL);
		imageView.setLayoutParams(params);
		imageView.setOnClickListener(onImageClickListener);
		imageView.setPinId(imageInfo.getPinId());
		imageView.setUrl(imageInfo.getUrl());
		imageView.setHasSetImage(true);
		imageView.setAvgColor(imageInfo.getAvgColor());
		// 获取组件
		DefaultImageView headView = holder.getHeadPic();
		RelativeLayout userRL = holder.getUserRL();
		// The status row is hidden only when likes, comments and repins are all zero or below.
		// Each counter below then shows its number and icon only when it is positive.
		RelativeLayout fromRL = holder.getFromRL();
		// 底下状态 有评论或者like或者repin的 才显示
		if (imageInfo.getCommentCount() <= 0 && imageInfo.getLikes() <= 0 && imageInfo.getPins() <= 0) {
			holder.getStatusLL().setVisibility(View.GONE);
		}else{
			holder.getStatusLL().setVisibility(View.VISIBLE);
		}

		// like 数量
		if (imageInfo.getLikes() > 0) {
			// Number and icon are shown or hidden together, and the same holds for comments and
			// repins.
			holder.getLikeCount().setVisibility(View.VISIBLE);
			holder.getLikeCount().setText(String.valueOf(imageInfo.getLikes()));
			holder.getLikeIcon().setVisibility(View.VISIBLE);
		}else{
			holder.getLikeCount().setVisibility(View.GONE);
			holder.getLikeIcon().setVisibility(View.GONE);
		}

		// 评论数量
		if (imageInfo.getCommentCount() > 0) {
			holder.getCommentsCount().setVisibility(View.VISIBLE);
			holder.getCommentsCount().setText(String.valueOf(imageInfo.getCommentCount()));
			holder.getCommentsView().setVisibility(View.VISIBLE);
		}else {
			holder.getCommentsCount().setVisibility(View.GONE);
			holder.getCommentsView().setVisibility(View.GONE);
		}

		// 转播次数
		if (imageInfo.getPins() > 0) {
			holder.getRepinCount().setVisibility(View.VISIBLE);
			holder.getRepinCount().setText(String.valueOf(imageInfo.getPins()));
			holder.getRepinIcon().setVisibility(View.VISIBLE);
		}else{
			holder.getRepinCount().setVisibility(View.GONE);
			holder.getRepinIcon().setVisibility(View.GONE);
		}

		
		// Pin描述内容
		String pinContent = imageInfo.getDescript();
		// A null description or one with only whitespace hides the content view.
		if(pinContent!=null && pinContent.trim().length() > 0 ){
			holder.getPinContent().setVisibility(View.VISIBLE);
		}else{
			holder.getPinContent().setVisibility(View.GONE);
		}
		// pin的信息全为空或0隐藏
		if(imageInfo.getPins() == 0 && imageInfo.getCommentCount() == 0 && imageInfo.getLikes() == 0
				&& pinContent!=null && pinContent.trim().equals("")){
			// The info block is hidden only when all three counts are exactly zero and the
			// description is non-null but blank, so a null description leaves it as it was.
			holder.getPinInfoLL().setVisibility(View.GONE);
		}
		// The description is cut to 68 characters, passed through StringUtils.stringEncode and
		// then rendered as HTML.
		pinContent = TextViewUtils.subString(pinContent, 68);
		holder.getPinContent().setText(Html.fromHtml(StringUtils.stringEncode(pinContent)));
		
			// isOver3Screen is passed along so the fetcher knows the picture was clamped.
			String imageUrl = imageInfo.getUrl();
			imageFetcher.loadImage(imageUrl, imageView, isOver3Screen, null);

 		// 判断是否为图片来源跳转
		if(mContext instanceof BoardDetailActivity){
			
			// Only board detail pages show the source row, and there the user row is hidden.
			TextView fromText = (TextView) fromRL.findViewById(R.id.from_txt);
			int fromId = imageInfo.getFromId();
			// 来自本地图片
			if(fromId == 1){
				// fromId 1 shows the local-photo label. Values 2 and 3 show the source text and
				// put the link in the tag for fromLinkOnClickListener. Any other value leaves the
				// source row as the reused view had it.
				fromText.setText(R.string.local_photo);
				fromRL.setVisibility(View.VISIBLE);
			}else if(fromId == 2 || fromId == 3){
				fromText.setText(imageInfo.getFrom());
				fromRL.setVisibility(View.VISIBLE);
				fromRL.setTag(imageInfo.getLink());
				fromRL.setOnClickListener(fromLinkOnClickListener);
			}
			// 隐藏后面用户名以及主题名
			userRL.setVisibility(View.GONE);
		}
		
		// 根据mContext 判断要显示的上边的Head框及跳转链接
		if(mContext instanceof PersonalPinActivity || mContext instanceof PersonalLikeActivity){
				
				
				// 如果是个人pin图页面，上面为主题的分享以及跳转事件
				holder.getImageUser().setText(  TextViewUtils.subString(StringUtils.stringEncode(imageInfo.getBoardName()),Constant.pinModuleBoardName));
				// On a user's own pin or like pages, the header shows the board name and board
				// cover, is moved to 10 dp from the top and 50 dp from the left, and leads to the
				// board through its id in the tag.
				holder.getImageBoard().setVisibility(View.GONE);
				RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				tlp.topMargin = UIUtils.dip2px(10.0F);
				tlp.leftMargin = UIUtils.dip2px(50.0F);
				holder.getImageUser().setLayoutParams(tlp);
				
				imageFetcher.loadImage(imageInfo.getVcoverImgUrl(), headView);
				userRL.setTag(Integer.valueOf(imageInfo.getBoardId()));
				userRL.setOnClickListener(pinBoardOnClickListener);
		}else{
				// 如果不是个人pin图页面，上边为用户名以及头像和主题的分享
			holder.getImageUser().setText(  TextViewUtils.subString(imageInfo.getUsername(),Constant.pinModuleUserName));
			// On other pages, the header shows the user name, the board name and the head picture.
			holder.getImageBoard().setText(  TextViewUtils.subString(StringUtils.stringEncode(imageInfo.getBoardName()),Constant.pinModuleBoardName));
			// 设置头像
			imageFetcher.loadImage(imageInfo.getHeadUrl(), headView);
			// Stored boxed so the shared userHeadOnClickListener can tell which user this cell
			// belongs to.
			userRL.setTag(Integer.valueOf(imageInfo.getUserId()));
			userRL.setOnClickListener(userHeadOnClickListener);
		}
		return convertView;
	}

	@Override
	public void addItemLast(List<ImageInfo> imageInfos) {
		// Appends in order without calling notifyDataSetChanged here.
		mInfos.addAll(imageInfos);
	}

	@Override
	public int getModuleResId() {
		// Layout inflated for every cell other than the add-pin tile, so it must be set before
		// cells are first built.
		return moduleResId;
	}

	@Override
	public void setModuleResId(int moduleResId) {
		this.moduleResId = moduleResId;
	}

	public View.OnClickListener getOnImageClickListener() {
		return onImageClickListener;
	}

	public void setOnImageClickListener(View.OnClickListener onImageClickListener) {
		this.onImageClickListener = onImageClickListener;
	}
	
}
