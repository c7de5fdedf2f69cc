package com.norsazo.favorite.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.waterfall.library.util.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: AbsListViewAdapter.java
 * @Package: com.norsazo.favorite.adapter
 * @Description: (适配器基类)
 */
public abstract class AbsListViewAdapter extends BaseAdapter {

	protected static final int GET_NEXT_PAGE = 2;
	
	/**
	 * The adapter keeps its own list. The constructor and addData copy the elements in, so the
	 * caller's list is not held.
	 */
	protected List infos = new ArrayList();
	
	protected Context context;
	
	protected LayoutInflater inflater; 
	
	/**
	 * Static, so one lock is shared by every adapter instance.
	 */
	protected static Object syncObj = new Object();
	
	protected Handler handler;
	
	protected ImageFetcher imageFetcher;
	
	public AbsListViewAdapter(Context context, List infos) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		imageFetcher = new ImageFetcher(context, 0);
		if (infos != null) {
			this.infos.addAll(infos);
		}
	}
	
	public AbsListViewAdapter(Context context) {
		this(context, null);
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	/**
	 * Always null; use getInfoByPosition to read an element.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * 
	 * @Title: getInfoByPosition 
	 * @Description: (根据element的postion 获取element对象)
	 * @param @param position
	 * @return Object
	 */
	public Object getInfoByPosition(int position) {
		Object info = null;
		// Out-of-range positions, including any position on an empty list, return null.
		if (position >= 0 && position < getCount()) {
			info = infos.get(position);
		}
		return info;
	}
	
	/**
	 * 
	 * @Title: addData 
	 * @Description: (添加数据)
	 * @param @param infos
	 * @return void
	 */
	public void addData(List infos) {
		if (infos != null) {
			this.infos.addAll(infos);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 
	 * @Title: refresh 
	 * @Description: (刷新数据)
	 * @param @param infos
	 * @return void
	 */
	public void refresh(List infos) {
		// Unlike addData, a null list is not skipped here and makes addAll throw.
		synchronized (syncObj) {
			this.infos.clear();
			this.infos.addAll(infos);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 
	 * @Title: removeByPosition 
	 * @Description: (根据想要删除的element对象索引)
	 * @param @param position
	 * @return void
	 */
	public void removeByPosition(int position) {
		// There is no notifyDataSetChanged here; the caller must trigger the refresh.
		synchronized (syncObj) {
			if (position >= 0 && position < getCount()) {
				infos.remove(position);
			}
		}
	}
	
	/**
	 * @Title: remove 
	 * @Description: (移除对应的对象)
	 * @param @param object
	 * @return void
	 */
	public void remove(Object object) {
		infos.remove(object);
		notifyDataSetChanged();
	}

	/**
	 * 设置handler
	 * @param handler
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	/**
	 * 
	 * @Title: getNextPageIfNeed 
	 * @Description: (执行下一页的加载操作)
	 * @param @param position
	 * @return void
	 */
	protected void getNextPageIfNeed(int position) {
		if (checkNeedGetNextPage(position)) {
			sendMessageToGetNextPage();
		}
	}
	
	/**
	 * 
	 * @Title: sendMessageToGetNextPage 
	 * @Description: (发送到下一页加载)
	 * @param
	 * @return void
	 */
	protected void sendMessageToGetNextPage() {
		if (handler != null) {
			handler.sendEmptyMessage(GET_NEXT_PAGE);
		}
	}
	
	/**
	 * 
	 * @Title: checkNeedGetNextPage 
	 * @Description: (检查是否要加载下一页)
	 * @param @param position
	 * @param @return
	 * @return boolean
	 */
	protected boolean checkNeedGetNextPage(int position) {
		boolean flag = false;
		// Only the last element triggers the next page. On an empty list size()-1 is -1, so
		// nothing matches.
		if (position == infos.size() - 1) {
			flag = true;
		}
		return flag;
	}

}
