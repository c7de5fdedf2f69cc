/*
 * Fills the right sliding menu with categories from the server once initRightMenu is called. A tap
 * closes the menu, shows the optional loading view, and sends SELECT_CATEGORY with the category id
 * in arg1 and its name in obj. types keeps the parsed categories in list order, which lets a
 * tapped position index straight into it.
 */
package com.norsazo.favorite.square;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norsazo.favorite.R;
import com.norsazo.favorite.common.bean.TypeInfo;
import com.norsazo.favorite.common.http.DataLoader;
import com.norsazo.favorite.common.util.UrlUtility;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 右侧分类菜单：列出分类，点击后关闭菜单并给handler发120（arg1 分类ID，obj 分类名）
 */
public class SquareRightMenu implements DataLoader.DataListener, AdapterView.OnItemClickListener {
	public static final int SELECT_CATEGORY = 120;
	private static final String CATEGORY_URL = "http://api.pinwall.example:8089/pin/category";

	private Activity activity;
	private Handler handler;
	private SlidingMenu menu;
	private View loadingView;
	/**
	 * Empty until the first successful load, so the list has no rows to tap before then.
	 */
	private List<TypeInfo> types = new ArrayList<TypeInfo>();

	public SquareRightMenu(Activity activity, Handler handler, SlidingMenu menu) {
		this.activity = activity;
		this.handler = handler;
		this.menu = menu;
	}

	/**
	 * Optional, and must be set before a tap to take effect.
	 */
	public void setLoadingView(View loadingView) {
		this.loadingView = loadingView;
	}

	public void initRightMenu() {
		new DataLoader().getData(UrlUtility.getUrl(CATEGORY_URL, null), activity, this);
	}

	@Override
	public void onFinish(String source) {
		List<TypeInfo> parsed = TypeInfo.parseJSONToArray(source);
		// A null parse keeps the previous categories and adapter unchanged.
		if (parsed == null) {
			return;
		}
		types = parsed;
		List<String> names = new ArrayList<String>();
		for (TypeInfo type : types) {
			names.add(type.getName());
		}
		ListView list = (ListView) menu.findViewById(R.id.right_menu_list);
		// names is built in the same order as types, so row n is types.get(n).
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onFail(String msg) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TypeInfo type = types.get(position);
		menu.showContent();
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
		// For example, a category with id 6 sends what 120, arg1 6, arg2 0, and its name as obj.
		handler.sendMessage(handler.obtainMessage(SELECT_CATEGORY, type.getId(), 0, type.getName()));
	}
}
