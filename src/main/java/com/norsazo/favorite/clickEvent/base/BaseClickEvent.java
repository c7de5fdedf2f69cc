/*
 * Base for click listeners that keeps the context and one id, whose meaning each subclass sets.
 */
package com.norsazo.favorite.clickEvent.base;

import android.content.Context;
import android.view.View;

/**
 * 点击事件基类：保存上下文和id给子类使用
 */
public abstract class BaseClickEvent implements View.OnClickListener {
	protected Context context;
	protected int id;

	public BaseClickEvent(Context context, int id) {
		this.context = context;
		this.id = id;
	}
}
