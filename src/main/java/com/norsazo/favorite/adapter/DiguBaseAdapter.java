/*
 * Holds the state shared by the waterfall adapters: the item list, tile layout, column width, list
 * and head views, an image fetcher and the handler that subclasses post to. Subclasses fill mInfos
 * through addItemLast and build tiles in getView. The three listeners read a user id, board id or
 * link from the clicked view's tag and open the matching page with mContext.
 */
package com.norsazo.favorite.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.BaseAdapter;

import com.norsazo.favorite.personal.BoardDetailActivity;
import com.norsazo.favorite.personal.PersonalActivity;
import com.norsazo.favorite.upload.GetWebImageActivity;
import com.waterfall.library.util.ImageFetcher;
import com.waterfall.library.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 瀑布流适配器基类：数据、模块布局、列宽，以及pin中用户、画板、来源的点击事件
 */
public abstract class DiguBaseAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mInfos = new ArrayList<T>();
	/** 模块布局的资源ID */
	protected int moduleResId;
	/** 第一格是否为额外模块（添加pin或画板） */
	protected boolean needExtraModule = false;
	protected ImageFetcher imageFetcher;
	private int columnWidth;
	private XListView listView;
	private View headView;
	private Handler handler;

	public DiguBaseAdapter(Context context) {
		mContext = context;
		imageFetcher = new ImageFetcher(context);
	}

	@Override
	public int getCount() {
		// The extra module takes one more slot, so 10 items with it switched on give a count of
		// 11.
		return mInfos.size() + (needExtraModule ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		// Always null, so subclasses reach their data through mInfos instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only clears the data; the caller still has to call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void reomveAllImage() {
		mInfos.clear();
	}

	public void addItemLast(List<T> infos) {
		// A null list is ignored, and new items go after the existing ones in the order given.
		if (infos != null) {
			mInfos.addAll(infos);
		}
	}

	public int getModuleResId() {
		return moduleResId;
	}

	public void setModuleResId(int moduleResId) {
		this.moduleResId = moduleResId;
	}

	public void setNeedExtraModule(boolean needExtraModule) {
		this.needExtraModule = needExtraModule;
	}

	public int getColumnWidth() {
		return columnWidth;
	}

	public void setColumnWidth(int columnWidth) {
		this.columnWidth = columnWidth;
	}

	public XListView getListView() {
		return listView;
	}

	public void setListView(XListView listView) {
		this.listView = listView;
	}

	public View getHeadView() {
		return headView;
	}

	public void setHeadView(View headView) {
		this.headView = headView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/** tag = userId: opens that user's page */
	protected View.OnClickListener userHeadOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, PersonalActivity.class);
			// The tag must be an Integer, or the cast throws ClassCastException; the board tag
			// must also be an Integer, while the source listener needs a String.
			intent.putExtra("uid", (Integer) v.getTag());
			mContext.startActivity(intent);
		}
	};

	/** tag = boardId: opens that board */
	protected View.OnClickListener pinBoardOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, BoardDetailActivity.class);
			intent.putExtra("boardId", (Integer) v.getTag());
			mContext.startActivity(intent);
		}
	};

	/** tag = link: opens the source page */
	protected View.OnClickListener fromLinkOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, GetWebImageActivity.class);
			intent.putExtra("url", (String) v.getTag());
			mContext.startActivity(intent);
		}
	};
}
