/*
 * Abstract base for screens that show a multi-column XListView filled page by page from JSON. A
 * subclass calls initAdapter after setting its layout, then implements getData to request a page
 * using curIndex, isFresh and lastRequestId. Results are parsed with parsePictureWallImageInfos
 * and pushed through one of the setXxxDataToPage methods; each of these sets hasMore and clears
 * the adapter on a fresh load. Pull-to-refresh resets the paging state, load-more advances it, and
 * the DataLoader callbacks hide the loading view and add end-of-data views. The last refresh time
 * is kept per subclass in shared preferences.
 */
package com.norsazo.favorite.base;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsazo.favorite.FavoriteApplication;
import com.norsazo.favorite.R;
import com.norsazo.favorite.adapter.BoardModuleAdapter;
import com.norsazo.favorite.adapter.DiguBaseAdapter;
import com.norsazo.favorite.adapter.PeopleAdapter;
import com.norsazo.favorite.adapter.PinAdapter;
import com.norsazo.favorite.common.Constant;
import com.norsazo.favorite.common.bean.BoardInfo;
import com.norsazo.favorite.common.bean.ImageInfo;
import com.norsazo.favorite.common.bean.UserInfo;
import com.norsazo.favorite.common.http.DataLoader;
import com.norsazo.favorite.common.view.PictureWallImageView;
import com.norsazo.favorite.detail.PinDetailActivity;
import com.norsazo.favorite.utils.TimeUtils;
import com.waterfall.library.util.ImageFetcher;
import com.waterfall.library.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 瀑布流Activity<br>
 * 并实现了setPinDataToPage方法<br>
 * 
 * 首先必须设置Adapter.然后设置里面的数据值
 */
public abstract class WaterfallActivity extends BaseActivity implements XListView.IXListViewListener, DataLoader.DataListener {

	/** 图片瀑布流view由上一个图片ID开始请求，默认为0 */
	protected int lastRequestId;
	/** 图片瀑布流view由上一个图片ID开始请求的key值 */
	protected static final String LAST_PIN_ID = "lastPinId";
	/** 返回数据的key值：数据 */
	protected static String LIST = "list";
	/** 返回数据的key值：数据. */
	protected static String IMAGE_LIST = "list";
	/** 图片瀑布流请求时所带的size的key值 */
	protected static final String PIC_SIZE = "picSize";
	/** 图片瀑布流请求的尺寸 */
	protected int picSize = Constant.pictureWallPicSize;
	/** 数据返回的what */
	protected static final int DATA_OK = 1;
	/** 获取下一页数据 */
	protected static final int GET_NEXT_PAGE = 2;
	protected static final String MSG = "msg";

	/** 没有更多数据时显示的View */
	protected View noMoreView;

	/** 数据读取 */
	protected DataLoader dataLoader = new DataLoader();
	/** 是否为刷新（重新加载第一页） */
	protected boolean isFresh = false;
	/** 当前页 */
	protected int curIndex = 0;
	/** 是否还有下一页 */
	protected boolean hasMore = false;
	/** 是否是个人的tab页 */
	protected boolean isPersonalTab = false;
	/** 没有数据时是否需要显示提示图 */
	protected boolean needTipsImage = true;
	/** 当前页没有数据时的提示语 */
	protected String tipsText = null;
	/** 图片瀑布流的内容view（XListView) */
	protected XListView mAdapterView;

	/**
	 * Cast to PinAdapter, BoardModuleAdapter or PeopleAdapter by the matching setter, so a
	 * subclass must use the setter that fits the adapter it passed in.
	 */
	private DiguBaseAdapter adapter;

	/**
	 * 初始化Adapter
	 * 
	 * @param adapter 要实例化Adapter
	 * @param pullLoadEnable 是否允许加载更多
	 * @param pullRefreshEnable 是否允许刷新
	 */
	protected void initAdapter(DiguBaseAdapter adapter, boolean pullLoadEnable, boolean pullRefreshEnable) {
		initAdapter(adapter, pullLoadEnable, pullRefreshEnable, null);
	}

	protected void initAdapter(DiguBaseAdapter adapter, boolean pullLoadEnable, boolean pullRefreshEnable, View headView) {

		XListView waterfallView = (XListView) findViewById(R.id.square_list);
		// 是否允许上拉加载更多
		waterfallView.setPullLoadEnable(pullLoadEnable);
		// 是否可以向下滚动刷新数据
		waterfallView.setPullRefreshEnable(pullRefreshEnable);
		// 都不带，则都不可以
		waterfallView.setPullUnable(!pullLoadEnable && !pullRefreshEnable);
		waterfallView.setXListViewListener(this);

		int leftpadding = 0;
		int rightpadding = 0;
		int columnDivider = 16;
		int toppadding = 0;
		waterfallView.setColumnDividerWidth(columnDivider);
		waterfallView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		waterfallView.setPadding(leftpadding, toppadding, rightpadding, 0);
		// Assigned here, before any setNeedMenu call that needs it, so the right menu can receive
		// this view.
		loadingView = findViewById(R.id.loading_ll);
		// Columns share the screen width minus padding and the gaps between them; for example, a
		// 720-pixel display with 2 columns gives (720 - 0 - 0 - 1 * 16) / 2 = 352.
		adapter.setColumnWidth((this.getWindowManager().getDefaultDisplay().getWidth() - leftpadding - rightpadding - (waterfallView.getmColumnNumber() - 1)
				* columnDivider)
				/ waterfallView.getmColumnNumber());
		if (headView != null) {
			waterfallView.addHeaderView(headView);
		}
		waterfallView.setAdapter(adapter);
		adapter.setListView(waterfallView);
		adapter.setHeadView(headView);
		this.mAdapterView = waterfallView;
		this.adapter = adapter;
		// Assigns the imageFetcher declared in this class, which hides BaseActivity's field of the
		// same name.
		imageFetcher = new ImageFetcher(this);
		isFresh = true;
		// Must follow the mAdapterView assignment above, because setRefreshTime writes the saved
		// time into that view.
		setRefreshTime();
		tipsText = getString(R.string.no_more);
	}

	protected View.OnClickListener onImageClickListener;

	/**
	 * 图片的ImageFetcher，获取图片
	 */
	protected ImageFetcher imageFetcher;

	/**
	 * 解析图片数据
	 * 
	 * @param jsonString 原始Json数据
	 * @return 解析结果集，用List<ImageInfo>表示
	 */
	protected List<ImageInfo> parsePictureWallImageInfos(String jsonString) {
		List<ImageInfo> imageInfos = null;
		// Null or empty input returns null rather than an empty list, so callers must handle both.
		if (jsonString != null && !jsonString.equals("")) {
			try {
				// json 转形象bean
				imageInfos = new ArrayList<ImageInfo>();
				JSONObject data = new JSONObject(jsonString);
				// 上次请求的最后一个ID
				if (data.has(LAST_PIN_ID)) {
					// lastRequestId keeps its previous value when the response has no lastPinId
					// key.
					lastRequestId = data.getInt(LAST_PIN_ID);
				}
				if (!data.isNull("list")) {
					JSONArray pins = data.getJSONArray("list");
					int n = pins.length();
					for (int i = 0; i < n; i++) {
						ImageInfo imageInfo = ImageInfo.createImageInfoFromJSON(pins.getJSONObject(i));
						if (imageInfo != null) {
							imageInfos.add(imageInfo);
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return imageInfos;
	}

	public void dismissLoadingView() {
		if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
			loadingView.setVisibility(View.GONE);
		}

	}

	public void setImageOnClickListener(View.OnClickListener onImageClickListener) {
		this.onImageClickListener = onImageClickListener;
	}

	/**
	 * 显示没有更多的提示
	 */
	protected void showNoMore() {
		Toast.makeText(this, getString(R.string.no_more), Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示数据加载失败的提示
	 */
	protected void showDataLoadError() {
		Toast.makeText(this, getString(R.string.load_data_error), Toast.LENGTH_SHORT).show();
	}

	/**
	 * 把获取到的数据放到列表中并刷新
	 * 
	 * @param imageInfos 要显示的图片数据
	 * @param moduleResId 模块的资源ID
	 */
	protected void setPinDataToPage(List<ImageInfo> imageInfos, int moduleResId) {
		// Any non-empty page means more may follow, and an empty or null page ends paging;
		// onFinish reads this flag.
		if (imageInfos != null && imageInfos.size() > 0) {
			hasMore = true;
		} else {
			hasMore = false;
		}
		PinAdapter pinAdapter = (PinAdapter) adapter;
		// 第一次加载，需要清除数据
		if (isFresh) {
			pinAdapter.reomveAllImage();
		}
		pinAdapter.addItemLast(imageInfos);
		pinAdapter.setModuleResId(moduleResId);
		// Falls back to opening PinDetailActivity when no listener was set through
		// setImageOnClickListener.
		pinAdapter.setOnImageClickListener(onImageClickListener == null ? defaultImageOnClickListener : onImageClickListener);
		pinAdapter.notifyDataSetChanged();
	}

	protected void setBoardDataToPage(List<BoardInfo> boardInfos, int moduleResId) {
		setBoardDataToPage(boardInfos, moduleResId, true);
	}

	protected void setBoardDataToPage(List<BoardInfo> boardInfos, int moduleResId, boolean needImageClick) {
		if (boardInfos != null && boardInfos.size() > 0) {
			hasMore = true;
		} else {
			hasMore = false;
		}
		BoardModuleAdapter boardInfoAdapter = (BoardModuleAdapter) adapter;
		// 第一次加载，需要清除数据
		if (isFresh) {
			boardInfoAdapter.reomveAllImage();
		}
		boardInfoAdapter.setNeedImageClick(needImageClick);
		boardInfoAdapter.addItemLast(boardInfos);
		boardInfoAdapter.setModuleResId(moduleResId);
		boardInfoAdapter.notifyDataSetChanged();
	}

	protected void setPeopleDataToPage(List<UserInfo> userInfos, int moduleResId) {
		if (userInfos != null && userInfos.size() > 0) {
			hasMore = true;
		} else {
			hasMore = false;
		}
		PeopleAdapter peopleInfoAdapter = (PeopleAdapter) adapter;
		// 第一次加载，需要清除数据
		if (isFresh) {
			peopleInfoAdapter.reomveAllImage();
		}
		peopleInfoAdapter.addItemLast(userInfos);
		peopleInfoAdapter.setModuleResId(moduleResId);
		peopleInfoAdapter.notifyDataSetChanged();
	}

	protected View.OnClickListener defaultImageOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Clicks on other view types are ignored.
			if (view instanceof PictureWallImageView) {
				PictureWallImageView imageView = (PictureWallImageView) view;
				Intent it = new Intent(WaterfallActivity.this, PinDetailActivity.class);
				// 小图路径
				it.putExtra("thumbImage", imageView.getUrl());
				// 图片ID
				it.putExtra("pinId", imageView.getPinId());
				WaterfallActivity.this.startActivity(it);
			}
		}
	};

	@Override
	public void onFinish(String jsonResult) {
		// Uses hasMore as left by the most recent setXxxDataToPage call.
		mAdapterView.stopLoadMore();
		// 隐藏进度条
		dismissLoadingView();
		// An empty first page on a personal tab hides the list and shows the in-layout no_pins
		// view; its image and text are set only the first time, because noMoreView is cached
		// afterwards.
		if (!hasMore && curIndex == 0 && isPersonalTab) {
			mAdapterView.setVisibility(View.GONE);
			mAdapterView.setPullLoadEnable(false);
			// 是否可以向下滚动刷新数据
			mAdapterView.setPullRefreshEnable(false);
			// 没有数据
			if (noMoreView == null) {
				noMoreView = findViewById(R.id.no_pins);
				ImageView imageView = (ImageView) noMoreView.findViewById(R.id.image);
				TextView textView = (TextView) noMoreView.findViewById(R.id.no_pins_text);
				imageView.setVisibility(needTipsImage ? View.VISIBLE : View.GONE);
				textView.setText(tipsText);
				noMoreView.setVisibility(View.VISIBLE);
			}
		} else if (!hasMore && noMoreView == null) {
			noMoreView = LayoutInflater.from(this).inflate(R.layout.no_more, null);
			mAdapterView.addFooterView(noMoreView);
			mAdapterView.setPullLoadEnable(false);
			// 是否可以向下滚动刷新数据
			mAdapterView.setPullRefreshEnable(false);
			mAdapterView.setPullUnable(true);
		}
		// Only a refresh started the pull-down header, so only that case stops it.
		if (isFresh) {
			mAdapterView.stopRefresh();
		}
	}

	public abstract void getData();

	@Override
	public void onRefresh() {
		// Resets page index and lastRequestId to 0 and marks the load as fresh, so the next setter
		// call clears the list before adding the first page again.
		curIndex = 0;
		setRefreshTime();
		isFresh = true;
		lastRequestId = 0;
		getData();
	}

	@Override
	public void onLoadMore() {
		// Advances to the next page and clears isFresh, so getData's results are appended.
		curIndex++;

		isFresh = false;
		getData();
	}

	@Override
	public void onFail(String jsonResult) {
		dismissLoadingView();
	}

	/**
	 * Shows the time elapsed since the last refresh saved under this subclass's class name, then
	 * stores the current time; on the first ever run nothing is shown.
	 */
	protected void setRefreshTime() {
		try {
			String className = this.getClass().getName();
			SharedPreferences sharedPreferences = FavoriteApplication.getInstance().getSharedPreferences("refreshTime", MODE_PRIVATE);
			String time = sharedPreferences.getString(className, "");
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			if (time != null && time.trim().length() > 0) {
				Date date = format.parse(time);
				mAdapterView.setRefreshTime(TimeUtils.TimeInterval(date));
			}
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(className, format.format(new Date()));
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
