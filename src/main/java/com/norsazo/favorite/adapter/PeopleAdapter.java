/*
 * Binds UserInfo entries to rows of a waterfall list. Each row shows a shortened user name, a head
 * picture, up to five pin thumbnails and a follow or unfollow button. getView reuses row views
 * through a PeopleHolder kept in the view tag and clears its images first. It then sets the side
 * margin from the index the list's next-column lookup reports, loads pictures through imageFetcher
 * and wires the click handlers. Tapping the picture area opens PersonalActivity for the user's
 * uid, and the button's FollowClick type follows the user's current follow state.
 */
package com.norsazo.favorite.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsazo.favorite.R;
import com.norsazo.favorite.clickEvent.FollowClick;
import com.norsazo.favorite.common.Constant;
import com.norsazo.favorite.common.bean.UserInfo;
import com.norsazo.favorite.common.util.TextViewUtils;
import com.norsazo.favorite.personal.PersonalActivity;

public class PeopleAdapter extends DiguBaseAdapter<UserInfo> {

	public PeopleAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Row 0 keeps index 0. Later rows ask getNextColumn for position + 1, or position + 2 when
		// a header view is set, so the lookup is shifted past the header.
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
		// Data is read at the raw position, so mInfos must hold one entry per row the list asks
		// for.
		final UserInfo userInfo = mInfos.get(position);
		PeopleHolder peopleHolder;
		// Views are looked up once, when the row is first inflated, and cached in the tag so
		// reused rows skip findViewById.
		if(convertView == null)
		{
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(moduleResId, null);
			peopleHolder = new PeopleHolder();
			peopleHolder.people = (LinearLayout)convertView.findViewById(R.id.people);
			peopleHolder.relativeLayout = (RelativeLayout)convertView.findViewById(R.id.people_pic);
			peopleHolder.userName = (TextView)convertView.findViewById(R.id.people_name);
			peopleHolder.userHead = (ImageView)convertView.findViewById(R.id.people_head);
			peopleHolder.userPin1 =(ImageView) convertView.findViewById(R.id.pic_1);
			peopleHolder.userPin2 =(ImageView) convertView.findViewById(R.id.pic_2);
			peopleHolder.userPin3 =(ImageView) convertView.findViewById(R.id.pic_3);
			peopleHolder.userPin4 =(ImageView) convertView.findViewById(R.id.pic_4);
			peopleHolder.userPin5 =(ImageView) convertView.findViewById(R.id.pic_5);
			peopleHolder.btn = convertView.findViewById(R.id.people_btn);
			peopleHolder.peopleBtnText = (TextView)convertView.findViewById(R.id.people_btn_text);
			peopleHolder.peopleFollowIco = (ImageView)convertView.findViewById(R.id.people_follow_ico);
			
			convertView.setTag(peopleHolder);
		}
		else 
		{
			peopleHolder = (PeopleHolder)convertView.getTag();
		}
		// Clearing every picture before binding stops a reused row from showing the previous
		// user's images while new loads are pending. It also leaves unused pin slots empty.
		peopleHolder.recycle();
		
		// Index 0 gets a left and top margin, and any other index gets a right and top margin, so
		// neighbouring cells do not double the gap between them.
		if(index == 0)
		{
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = Constant.WATERFALL_MARGIN;
			lp.topMargin = Constant.WATERFALL_MARGIN;
			peopleHolder.people.setLayoutParams(lp);
		}
		else 
		{
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.topMargin = Constant.WATERFALL_MARGIN;
			lp.rightMargin = Constant.WATERFALL_MARGIN;
			peopleHolder.people.setLayoutParams(lp);
		}
		
		String userName = userInfo.getUserName();
		// The name is cut to 12 characters by TextViewUtils.subString before display.
		userName = TextViewUtils.subString(userName, 12);
		peopleHolder.userName.setText(userName);
		imageFetcher.loadImage(userInfo.getHeadPic(), peopleHolder.userHead);

		if(userInfo.getUserPinList() != null && userInfo.getUserPinList().size() > 0)
		{
			ImageView[] pics = {peopleHolder.userPin1, peopleHolder.userPin2, peopleHolder.userPin3, 
					peopleHolder.userPin4, peopleHolder.userPin5};
			
			// At most five pins are shown. With seven pins, i runs from 0 to 4, the break fires at
			// i == 4, and pics is never indexed past its length.
			for (int i = 0; i < userInfo.getUserPinList().size(); i++) {
				imageFetcher.loadImage(userInfo.getUserPinList().get(i).getUrl(), pics[i]);
				if(i == pics.length - 1)
				{
					break;
				}
			}
		}
		
		// A new listener is set on every bind, so a reused row opens the user it currently shows,
		// passed as the "uid" extra.
		peopleHolder.relativeLayout.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext, PersonalActivity.class);
				intent.putExtra("uid", userInfo.getUid());
				mContext.startActivity(intent);
				
			}
		});
		
		//点击关注与取消关注点
		boolean isFollow = userInfo.isFollow();
		// The state read here decides both the label and the FollowClick type. FollowClick also
		// receives the button, icon, text and userInfo.
		if(isFollow)
		{
			peopleHolder.peopleFollowIco.setVisibility(View.GONE);
			peopleHolder.peopleBtnText.setText(mContext.getString(R.string.do_unfollow));
			peopleHolder.btn.setOnClickListener(new FollowClick(mContext, FollowClick.FollowType.UnFollowPersonal, userInfo.getUid(), peopleHolder.btn, peopleHolder.peopleFollowIco, peopleHolder.peopleBtnText, userInfo));
		}
		else 
		{
			peopleHolder.peopleFollowIco.setVisibility(View.VISIBLE);
			peopleHolder.peopleBtnText.setText(mContext.getString(R.string.do_follow));
			peopleHolder.btn.setOnClickListener(new FollowClick(mContext, FollowClick.FollowType.FollowPersonal, userInfo.getUid(), peopleHolder.btn, peopleHolder.peopleFollowIco, peopleHolder.peopleBtnText, userInfo));
		}
		
		return convertView;
	}
	
	/**
	 * Holds the child views of one inflated row. Its fields are null until getView fills them.
	 */
	class PeopleHolder {
		LinearLayout people;
		RelativeLayout relativeLayout;
		View btn;
		ImageView userHead;
		ImageView userPin1;
		ImageView userPin2;
		ImageView userPin3;
		ImageView userPin4;
		ImageView userPin5;
		TextView peopleBtnText;
		ImageView peopleFollowIco;
		
		TextView userName ;
		
		/**
		 * Drops the bitmap from each image view that has been found, leaving the views themselves
		 * in place.
		 */
		public void recycle(){
			if(userHead != null){
				userHead.setImageBitmap(null);
			}
			if(userPin1 != null){
				userPin1.setImageBitmap(null);
			}
			if(userPin2 != null){
				userPin2.setImageBitmap(null);
			}
			if(userPin3 != null){
				userPin3.setImageBitmap(null);
			}
			if(userPin4 != null){
				userPin4.setImageBitmap(null);
			}
			if(userPin5 != null){
				userPin5.setImageBitmap(null);
			}
			
			
		}
	}
}
