/*
 * Shows the hobby categories as tiles and lets the user pick up to three of them. Each tap toggles
 * the tapped id in selectedIds, flips that tile's mark and posts the new selection to the handler
 * set on the base adapter. Reaching the third pick also posts CHOOSE_LOVE_TO_RECOMMEND.
 */
package com.norsazo.favorite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsazo.favorite.R;
import com.norsazo.favorite.activity.ChooseLoveActivity;
import com.norsazo.favorite.common.bean.ChooseLoveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 爱好分类：点击选中或取消，给handler发SELECT_ONE/UN_SELECT_ONE和已选ID列表；选满三个时发
 * CHOOSE_LOVE_TO_RECOMMEND
 */
public class ChooseLoveAdapter extends DiguBaseAdapter<ChooseLoveInfo> {
	private static final int MAX_CHOICES = 3;

	/**
	 * Ids of the picked categories in tap order. The list outlives view recycling, so getView
	 * restores each tile's mark from it.
	 */
	private List<Integer> selectedIds = new ArrayList<Integer>();

	public ChooseLoveAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(moduleResId, null);
		}
		final ChooseLoveInfo info = mInfos.get(position);
		final View mark = convertView.findViewById(R.id.love_selected);
		((TextView) convertView.findViewById(R.id.love_name)).setText(info.getName());
		imageFetcher.loadImage(info.getUrl(), (ImageView) convertView.findViewById(R.id.love_image));
		mark.setVisibility(selectedIds.contains(info.getId()) ? View.VISIBLE : View.GONE);
		convertView.findViewById(R.id.choose_love).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Boxed on purpose: remove(Integer) removes the value, while remove(int) would
				// remove by index.
				Integer id = info.getId();
				if (selectedIds.remove(id)) {
					mark.setVisibility(View.GONE);
					send(ChooseLoveActivity.UN_SELECT_ONE);
				} else if (selectedIds.size() < MAX_CHOICES) {
					selectedIds.add(id);
					mark.setVisibility(View.VISIBLE);
					send(ChooseLoveActivity.SELECT_ONE);
					if (selectedIds.size() == MAX_CHOICES) {
						send(ChooseLoveActivity.CHOOSE_LOVE_TO_RECOMMEND);
					}
				}
			}
		});
		return convertView;
	}

	private void send(int what) {
		if (getHandler() != null) {
			// Each message carries a copy, so later taps don't change a list the handler may still
			// be reading; with no handler set, nothing is sent.
			getHandler().sendMessage(getHandler().obtainMessage(what, new ArrayList<Integer>(selectedIds)));
		}
	}
}
