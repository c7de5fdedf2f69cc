/*
 * Lists fixed board category tags and highlights the one that is selected. The constructor builds
 * the built-in list, then appends the selected tag if it is non-blank and not already present, so
 * a custom tag still shows up. getView marks the row whose text equals selectTagName with a
 * pressed background and a check icon, and records that row's view in selectView.
 */
package com.norsazo.favorite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsazo.favorite.R;

import java.util.ArrayList;
import java.util.List;

public class BoardTagAdapter extends BaseAdapter {
	
	private List<String> tagList = new ArrayList<String>();
	
	private Context context;
	
	/**
	 * Compared with equals in getView. When it is null, no row is highlighted.
	 */
	private String selectTagName;
	
	/**
	 * Null until getView binds the selected row.
	 */
	private View selectView;

	public BoardTagAdapter(Context context, String selectTagName) {
		this.context = context;
		this.selectTagName = selectTagName;
		initData();
		// A built-in tag such as "摄影" is not added again. A custom tag is appended at index 16,
		// after the sixteen built-in tags.
		if (selectTagName != null && !selectTagName.trim().equals("")) {
			if (!tagList.contains(selectTagName)) {
				tagList.add(selectTagName);
			}
		}
	}
	
	private void initData() {
		tagList.add("发型");
		tagList.add("手工DIY");
		tagList.add("装修设计");
		tagList.add("宠物动物");
		tagList.add("植物花卉");
		tagList.add("旅行风景");
		tagList.add("美食菜谱");
		tagList.add("插画手绘");
		tagList.add("美妆造型");
		tagList.add("婚纱婚礼");
		tagList.add("恋物");
		tagList.add("影视动漫");
		tagList.add("摄影");
		tagList.add("建筑");
		tagList.add("童真");
		tagList.add("搞笑");
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.tag_module, null);
			holder.tagNameRL = (RelativeLayout) convertView.findViewById(R.id.tag_name_rl);
			holder.tagNameTV = (TextView) convertView.findViewById(R.id.tag_name);
			holder.tagSelectedIco = (ImageView) convertView.findViewById(R.id.tag_selected);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String tagName = tagList.get(position);
		holder.tagNameRL.setPadding(0, 0, 0, 0);
		holder.tagNameTV.setText(tagName);
		// The tag name is also stored on the text view, so it can be read back from the view
		// itself.
		holder.tagNameTV.setTag(tagName);
		
		// Both branches set the background and the icon, because a reused row may still show the
		// previous selection.
		if (selectTagName != null && selectTagName.equals(tagName)) {
			holder.tagNameRL.setBackgroundResource(R.drawable.tag_btn_press);
			holder.tagSelectedIco.setVisibility(View.VISIBLE);
			setSelectView(convertView);
		} else {
			holder.tagNameRL.setBackgroundResource(R.drawable.tag_btn_normal);
			holder.tagSelectedIco.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the tag string at that position.
		return tagList.get(position);
	}

	@Override
	public int getCount() {
		return tagList.size();
	}
	
	class ViewHolder {
		RelativeLayout tagNameRL;
		TextView tagNameTV;
		ImageView tagSelectedIco;
	}

	public View getSelectView() {
		return selectView;
	}

	public void setSelectView(View selectView) {
		this.selectView = selectView;
	}

}
