/*
 * Stand-in for the waterfall library's XListView (no registry serves that library): a ListView
 * with header and footer views, pull-to-refresh (a downward drag at the top) and load-more (the
 * end of the list comes into view) reported to an IXListViewListener. Items show in one column;
 * getNextColumn gives the column a position falls in from the column count.
 */
package com.waterfall.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** The column a position falls in. */
	public static class Column {
		private final int index;

		Column(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}
	}

	private static final int PULL_DISTANCE = 100;

	private IXListViewListener listener;
	private boolean pullLoadEnable = true;
	private boolean pullRefreshEnable = true;
	private boolean pullUnable;
	private boolean loadingMore;
	private boolean refreshing;
	private int columnNumber = 2;
	private int columnDividerWidth;
	private String refreshTime;
	private float downY = -1;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	/** True turns off both pulls whatever the other two flags say. */
	public void setPullUnable(boolean unable) {
		pullUnable = unable;
	}

	public void setRefreshTime(String time) {
		refreshTime = time;
	}


	public int getmColumnNumber() {
		return columnNumber;
	}

	public void setmColumnNumber(int columnNumber) {
		this.columnNumber = columnNumber;
	}

	public void setColumnDividerWidth(int width) {
		columnDividerWidth = width;
	}

	public Column getNextColumn(boolean isFlowDown, int position) {
		return new Column(position % columnNumber);
	}

	public void stopRefresh() {
		refreshing = false;
	}

	public void stopLoadMore() {
		loadingMore = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int items = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
		if (items > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && pullLoadEnable && !pullUnable
				&& !loadingMore && listener != null) {
			loadingMore = true;
			listener.onLoadMore();
		}
	}

	/** Every touch starts here, also one on a clickable row, so a pull may start anywhere. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getRawY();
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			if (downY >= 0 && ev.getRawY() - downY > PULL_DISTANCE && getFirstVisiblePosition() == 0
					&& pullRefreshEnable && !pullUnable && !refreshing && listener != null) {
				refreshing = true;
				listener.onRefresh();
			}
			downY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
