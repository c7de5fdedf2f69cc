package com.norsazo.favorite;

import android.app.Activity;

import com.norsazo.favorite.base.BaseActivity;
import com.norsazo.favorite.common.http.DataLoader;
import com.norsazo.favorite.personal.PersonalActivity;
import com.norsazo.favorite.search.SearchActivity;

/**
 * Base for activities that load data through DataLoader and receive its callbacks; subclasses set
 * up the screen through initActivity.
 */
public abstract class AbsActivity extends BaseActivity implements DataLoader.DataListener {
	/** First page of data loaded **/
	protected static final int DATA_OK = 1;
	/** Next page of data loaded **/
	protected static final int GET_NEXT_PAGE = 2;
	/** Loading data failed **/
	protected static final int DATA_FAIL = 3;
	/** Reload the page data **/
	protected static final int REFRESH = 4;

	/** Keys used when reading JSON data lists **/
	protected static final String CONTENT = "content";
	protected static final String LAST_PIN_ID = "lastPinId";
	protected static final String HAS_MORE = "hasMore";
	protected static final String RESULT = "result";
	protected static final String MSG = "msg";
	protected static final String UID = "uid";
	protected static final String PINID = "pinId";
	/** Board list key **/
	protected static String BOARD_LIST = "list";
	/** Image list key **/
	protected static String IMAGE_LIST = "list";

	protected DataLoader dataLoader = new DataLoader();
	protected boolean hasMore = true;
	
	
    /** User id of the enclosing personal page, or 0 when not inside one. */
    @Override
    public int getParentPersonalUid() {
    	Activity activity = AbsActivity.this;
		// getParent() is null unless this activity is hosted inside another one, and instanceof is
		// false on null, so a stand-alone activity gets 0.
		if(activity.getParent() instanceof PersonalActivity){
			PersonalActivity par=(PersonalActivity) activity.getParent();
			return par.getUserId();
		}
		return 0;
    }

    /** Keyword of the enclosing search page, or "" when not inside one. */
    @Override
	public String getParentKeyword() {
    	Activity activity = AbsActivity.this;
		if(activity.getParent() instanceof SearchActivity){
			SearchActivity par=(SearchActivity) activity.getParent();
			return par.getKeyword();
		}
    	return "";
	}
	
	/**
	 * Default callbacks do nothing; subclasses override the ones they need.
	 */
	@Override
	public void onFinish(String source) {
	}
	
	@Override
	public void onFail(String msg) {
	}
	
	/**
	 * Order matters: the layout must be set before initViews looks up views, and initData runs
	 * last so results have views to fill.
	 */
	protected void initActivity(int layoutResId){
		setContentView(layoutResId);
		initViews();
		initData();
	}

	protected void initViews() {
	}

	protected void initData() {
	}

}
