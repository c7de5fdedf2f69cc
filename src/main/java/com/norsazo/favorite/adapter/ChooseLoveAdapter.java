package com.norsazo.favorite.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.norsazo.favorite.common.bean.ChooseLoveInfo;

/**
 * 爱好分类适配器（步骤7完成）
 */
public class ChooseLoveAdapter extends DiguBaseAdapter<ChooseLoveInfo> {
	public ChooseLoveAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}
}
