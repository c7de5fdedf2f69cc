/*
 * Shows a three-column grid of interest categories fetched from the server, lets the user pick
 * some, and passes the chosen IDs on to RecommendBoards4RegActivity. onCreate builds the adapter,
 * gives it the handler, sets up the list and its header, then starts the request. The response
 * text comes back through onFinish, is parsed into ChooseLoveInfo items and is appended to the
 * adapter. The adapter reports selections as handler messages whose obj is the current ID list;
 * that list replaces selectedList and recolors the header indicators. The Next button and the
 * CHOOSE_LOVE_TO_RECOMMEND message both lead to toRecommendBoard, which joins the IDs into one
 * intent extra.
 */
package com.norsazo.favorite.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.norsazo.favorite.R;
import com.norsazo.favorite.adapter.ChooseLoveAdapter;
import com.norsazo.favorite.base.WaterfallActivity;
import com.norsazo.favorite.common.bean.ChooseLoveInfo;
import com.norsazo.favorite.common.util.UrlUtility;
import com.norsazo.favorite.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.waterfall.library.util.ImageFetcher;
import com.waterfall.library.util.ToastUtils;
import com.waterfall.library.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择爱好界面，注册成功后跳转到此
 */
public class ChooseLoveActivity extends WaterfallActivity implements View.OnClickListener{
	/**
	 * 选择最喜欢就是分类列表
	 */
	private String url="http://android-api.norsazo.com:8089/pin/chooseLove";
	
	/**
	 * Message code on which the handler opens the recommend screen, but only when obj is a
	 * non-empty list of IDs.
	 */
	public static final int CHOOSE_LOVE_TO_RECOMMEND = 1;
	
	/**
	 * 选中了一个
	 */
	public static final int SELECT_ONE = 2;
	
	/**
	 * 取消选中了一个
	 */
	public static final int UN_SELECT_ONE = 3;
	/**
	 * 下一步
	 */
	private View nextStep;
	private View back;
	
	/**
	 * Three indicator views from the list header; as the selection grows to one, two or three
	 * items, that many of them turn step_black and the rest turn white.
	 */
	private View btn1;
	private View btn2;
	private View btn3;
	
	/**
	 * 选中的标签列表
	 */
	public static final String SELECTED_TAG_ID_LIST="selectIdList";
	
	private ChooseLoveAdapter adapter;
	
	/**
	 * Starts empty, so Next shows the select_less toast until a handler message supplies the
	 * adapter's list.
	 */
	private List<Integer> selectedList=new ArrayList<Integer>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_love);
		
		nextStep=findViewById(R.id.next_step);
		back=findViewById(R.id.back);
		back.setOnClickListener(this);
		nextStep.setOnClickListener(this);
		
		// The adapter must exist before initAdapter, which sets its column width and attaches it
		// to the list.
		adapter = new ChooseLoveAdapter(this);
		adapter.setHandler(handler);
		initAdapter();
		getData();
		
	}

	/**
	 * Created with the activity, so messages are handled on the main thread and can recolor views
	 * directly; btn1 to btn3 are assigned in initAdapter, which onCreate calls before any data is
	 * requested.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SELECT_ONE:
				
				Object obj = msg.obj;
				if(obj!=null){
					// A null obj keeps the previous list, so the indicators are redrawn from the
					// last known selection.
					selectedList=(List<Integer>)obj;
				}
				
				// For example, two selected items give black, black, white across btn1 to btn3.
				if(selectedList.size()==1){
					btn1.setBackgroundColor(getResources().getColor(R.color.step_black));
					btn2.setBackgroundColor(getResources().getColor(R.color.white));
					btn3.setBackgroundColor(getResources().getColor(R.color.white));
				}else if(selectedList.size()==2){
					btn1.setBackgroundColor(getResources().getColor(R.color.step_black));
					btn2.setBackgroundColor(getResources().getColor(R.color.step_black));
					btn3.setBackgroundColor(getResources().getColor(R.color.white));
				}else if(selectedList.size()==3){
					btn1.setBackgroundColor(getResources().getColor(R.color.step_black));
					btn2.setBackgroundColor(getResources().getColor(R.color.step_black));
					btn3.setBackgroundColor(getResources().getColor(R.color.step_black));
				}
				break;
			case UN_SELECT_ONE:
				
				// Deselection recolors with the same size rule as selection.
				obj = msg.obj;
				if(obj!=null){
					selectedList=(List<Integer>)obj;
				}
				
				if(selectedList.size()==1){
					btn1.setBackgroundColor(getResources().getColor(R.color.step_black));
					btn2.setBackgroundColor(getResources().getColor(R.color.white));
					btn3.setBackgroundColor(getResources().getColor(R.color.white));
				}else if(selectedList.size()==2){
					btn1.setBackgroundColor(getResources().getColor(R.color.step_black));
					btn2.setBackgroundColor(getResources().getColor(R.color.step_black));
					btn3.setBackgroundColor(getResources().getColor(R.color.white));
				}else if(selectedList.size()==3){
					btn1.setBackgroundColor(getResources().getColor(R.color.step_black));
					btn2.setBackgroundColor(getResources().getColor(R.color.step_black));
					btn3.setBackgroundColor(getResources().getColor(R.color.step_black));
				}
				break;
			case CHOOSE_LOVE_TO_RECOMMEND:
				List<Integer> selectedIdList=(List<Integer>)msg.obj;
				// A null or empty list is ignored, so this path does not open the next screen
				// without a tag.
				if(selectedIdList!=null&&selectedIdList.size()>0){
					toRecommendBoard(selectedIdList);
				}
				break;
			default:
				break;
			}
		};
	};
	
	private void toRecommendBoard(List<Integer> selectedIdList){
		Intent intent = new Intent(this,RecommendBoards4RegActivity.class);
		// The IDs travel as one string joined with ',' under SELECTED_TAG_ID_LIST, which the next
		// screen reads back and sends as its tagIds parameter.
		String tags=StringUtils.joinForStr(selectedIdList, ',');
		intent.putExtra(SELECTED_TAG_ID_LIST, tags);
		startActivity(intent);
	}
	/**
	 * 初始化列表和Adapter
	 */
	private void initAdapter(){
		XListView mAdapterView = (XListView)findViewById(R.id.square_list);
		mAdapterView.setmColumnNumber(3);
		mAdapterView.setPullLoadEnable(false);
		mAdapterView.setPullRefreshEnable(false);
		mAdapterView.setXListViewListener(this);
		
		View headView = LayoutInflater.from(this).inflate(R.layout.choose_love_head, null);
		
		btn1 = headView.findViewById(R.id.btn1);
		btn2 = headView.findViewById(R.id.btn2);
		btn3 = headView.findViewById(R.id.btn3);
		
		mAdapterView.addHeaderView(headView);
		mAdapterView.setColumnDividerWidth(32);
		mAdapterView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		int left=10;
		int top=0;
		int right=10;
		int bottom=0;
		mAdapterView.setPadding(left, top, right, bottom);
		loadingView = findViewById(R.id.loading_ll);
		// Each column gets the display width minus the 10 px side paddings and 16 px per gap,
		// split three ways; on a 720 px wide display that is (720 - 20 - 32) / 3 = 222 with
		// integer division.
		adapter.setColumnWidth((getWindowManager().getDefaultDisplay().getWidth()-left-right-((mAdapterView.getmColumnNumber()-1)*16))/mAdapterView.getmColumnNumber());
		mAdapterView.setAdapter(adapter);
		// mAdapterView, imageFetcher, loadingView and isFresh belong to the superclass; isFresh
		// set to true makes setDataToPage clear and redraw the adapter.
		this.mAdapterView = mAdapterView;
		imageFetcher = new ImageFetcher(this); 
		isFresh = true;
	}

	@Override
	public void getData() {
		HashMap<String, String> params=new HashMap<String, String>();
		// No query parameters are sent; the response text is delivered to onFinish.
		String path=UrlUtility.getUrl(url, params);
		dataLoader.getData(path, this, this);
	}
	
	@Override
	public void onFinish(String source) {
		// Null or empty text skips parsing, but the superclass still receives the call.
		if(source!=null&&!source.equals("")){
			List<ChooseLoveInfo> chooseLoves=parseSourceToChooseLove(source);
			setDataToPage(chooseLoves,R.layout.choose_love_module);
		}
		
		super.onFinish(source);
	}

	/**
	 * 把解释出来的数据显示到界面上
	 * @param chooseLoves
	 */
	private void setDataToPage(List<ChooseLoveInfo> chooseLoves, int chooseLoveModule) {
		// When isFresh is set, old items are removed first and the list is redrawn after
		// appending; otherwise the items are only appended.
		if(isFresh)
			adapter.reomveAllImage();
		adapter.addItemLast(chooseLoves);
		adapter.setModuleResId(chooseLoveModule);
		if(isFresh)
			adapter.notifyDataSetChanged();
		
	}
	private List<ChooseLoveInfo> parseSourceToChooseLove(String source) {
		List<ChooseLoveInfo> list=new ArrayList<ChooseLoveInfo>();
		try {
		
			JSONObject json=new JSONObject(source);
			// A missing or null list key yields an empty list, and items that
			// ChooseLoveInfo.parseFromJson returns as null are dropped.
			if(!json.isNull("list")){
				JSONArray chooseList = json.getJSONArray("list");
				int len=chooseList.length();
				for(int i=0;i<len;i++){
					JSONObject obj = chooseList.getJSONObject(i);
					ChooseLoveInfo info=ChooseLoveInfo.parseFromJson(obj);
					if(info!=null){
						list.add(info);
					}
				}
			}
		} catch (JSONException e) {
			// A JSON error stops parsing, and the items read so far are still returned.
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 必须至少选择一个
	 */
	@Override
	public void onClick(View v) {
		if(v==nextStep){
			
			// selectedList is the last list the adapter sent, so an empty selection shows the
			// select_less toast and stays on this screen.
			if(selectedList.size()<=0){
				ToastUtils.makeText(this, getString(R.string.select_less), Toast.LENGTH_SHORT);
			}else{
				//chooseLove注册成功后再选择爱好分类
				MobclickAgent.onEvent(this, "registerStep", "chooseLove");
				toRecommendBoard(selectedList);
			}
			
		}else if(v==back){
			finish();
		}
	}
}
