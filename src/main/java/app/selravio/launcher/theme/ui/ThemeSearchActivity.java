/*
 * Shows a theme search screen where a keyword typed into the field and confirmed with the
 * keyboard's search action fires two Volley requests: one built from the keyword and one for a
 * recommendation list. The search ListView carries an error header and a footer holding a second
 * ListView for recommendations, which is stretched to the full height of its rows. Both adapters
 * report clicks to this activity, which opens the theme detail screen and logs an analytics event
 * chosen by the list that holds the clicked row. After each successful search the keyword and a
 * comma are appended to a file in app storage on a background task.
 */
package app.selravio.launcher.theme.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.theme.ThemeObj;
import app.selravio.launcher.theme.ThemeObj.ThemeData;
import app.selravio.launcher.theme.adapter.ThemeSearchAdapter;
import app.selravio.launcher.theme.bean.IThemeAdInfo;
import app.selravio.launcher.theme.request.URLBuilder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.mytoolbox.GsonRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import unnamed.Analytics;
import unnamed.Logger;
import unnamed.Reporter;

public class ThemeSearchActivity extends Activity implements TextWatcher, View.OnClickListener, AbsListView.OnScrollListener, TextView.OnEditorActionListener, ThemeItemOnClickListener, Response.ErrorListener, Response.Listener<ThemeObj> {
	private static final String TAG = "ThemeSearchActivity";

	private ImageView mImgClean;
	private EditText mEtText;
	private TextView mTvBack;
	private ViewFlipper mViewFlipper;
	private ListView mLvSearch;
	private List<ThemeData> mSearchInfo;
	private List<ThemeData> mRecommendInfo;
	private ThemeSearchAdapter mSearchAdapter;
	private ThemeSearchAdapter mRecommendAdapter;
	private TextView mTvError;
	private View mVwtError;
	private View mVwRecommend;
	private ListView mLvRecommend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both lists must exist before setContentView, because setContentView calls
		// onContentChanged, which hands these lists to the adapters.
		mSearchInfo = new ArrayList<ThemeData>();
		mRecommendInfo = new ArrayList<ThemeData>();
		setContentView(R.layout.activity_theme_search);
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		mTvBack = (TextView) findViewById(R.id.tv_back);
		mEtText = (EditText) findViewById(R.id.et_text);
		mImgClean = (ImageView) findViewById(R.id.img_clean);
		mViewFlipper = (ViewFlipper) findViewById(R.id.vf_content);
		mLvSearch = (ListView) findViewById(R.id.lv_search);
		mVwtError = getLayoutInflater().inflate(R.layout.activity_theme_search_error, null);
		mVwRecommend = getLayoutInflater().inflate(R.layout.activity_theme_search_recommend, null);
		mLvRecommend = (ListView) mVwRecommend.findViewById(R.id.lv_recommend);
		mTvError = (TextView) mVwtError.findViewById(R.id.tv_error);
		mTvError.setVisibility(View.GONE);
		mVwRecommend.setVisibility(View.GONE);
		// The recommend adapter gets the same 102 that recommend() passes to URLBuilder.buildURL.
		mSearchAdapter = new ThemeSearchAdapter(this, mSearchInfo, 3, 105);
		mRecommendAdapter = new ThemeSearchAdapter(this, mRecommendInfo, 3, 102);
		mLvRecommend.setAdapter(mRecommendAdapter);
		// The adapter is still empty here, so the height comes out as 0; it is recomputed once
		// recommendations arrive.
		setListViewHeightBasedOnChildren(mLvRecommend);
		// Header and footer are added before setAdapter, which older Android versions require.
		mLvSearch.addHeaderView(mVwtError);
		mLvSearch.addFooterView(mVwRecommend);
		mLvSearch.setAdapter(mSearchAdapter);
		mSearchAdapter.setCallback(this);
		mRecommendAdapter.setCallback(this);
		mEtText.setOnEditorActionListener(this);
		mEtText.addTextChangedListener(this);
		mTvBack.setOnClickListener(this);
		mImgClean.setOnClickListener(this);
		mLvSearch.setOnScrollListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.img_clean:
			mEtText.setText("");
			mImgClean.setVisibility(View.GONE);
			break;
		}
	}

	private void search() {
		// Only an empty field or text that is exactly one space is rejected; any other text is
		// trimmed before it goes into the URL.
		if (!TextUtils.isEmpty(mEtText.getText().toString()) && !" ".equals(mEtText.getText().toString())) {
			mTvError.setVisibility(View.GONE);
			// Child 1 stays visible until a response, successful or failed, switches to child 0.
			mViewFlipper.setDisplayedChild(1);
			String url = URLBuilder.buildSearchURL(this, mEtText.getText().toString().trim());
			Logger.logTagged(TAG, url);
			mSearchAdapter.clear();
			GsonRequest<ThemeObj> request = new GsonRequest<ThemeObj>(url, ThemeObj.class, null, new Response.Listener<ThemeObj>() {

				@Override
				public void onResponse(ThemeObj response) {
					// With no results the error text in the header is shown, but the list is still
					// displayed so the recommendation footer can appear below it.
					if (response.data.length == 0) {
						mTvError.setVisibility(View.VISIBLE);
					}
					for (int i = 0; i < response.data.length; i++) {
						mSearchInfo.add(response.data[i]);
					}
					mSearchAdapter.notifyDataSetChanged();
					// Posting the selection defers it until the list has processed the new data;
					// position 0 is the error header, so the list scrolls to its very top.
					mLvSearch.post(new Runnable() {

						@Override
						public void run() {
							mLvSearch.setSelection(0);
						}
					});
					mViewFlipper.setDisplayedChild(0);
					Reporter.sendReport(ThemeSearchActivity.this, "search_keyword", mEtText.getText().toString().trim(), "" + response.data.length);
					SaveKeywordTask task = new SaveKeywordTask();
					// The comma lets the appended file build up a comma-separated list, e.g.
					// "red,blue,".
					task.execute(new String[] { mEtText.getText().toString().trim() + "," });
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// On failure the results stay cleared and only the error header is shown.
					mTvError.setVisibility(View.VISIBLE);
					mViewFlipper.setDisplayedChild(0);
				}
			});
			LauncherApp.getRequestQueue().add(request);
		}
	}

	private void recommend() {
		String url = URLBuilder.buildURL(102);
		// This activity is both listener and error listener, so the result lands in onResponse and
		// onErrorResponse below.
		GsonRequest<ThemeObj> request = new GsonRequest<ThemeObj>(url, ThemeObj.class, null, this, this);
		LauncherApp.getRequestQueue().add(request);
	}

	/**
	 * Sets the list's height to the sum of all its rows plus dividers so that it shows every row
	 * when nested inside another list. measure(0, 0) measures each row unconstrained in both
	 * dimensions. Example: 6 rows of 100 px with 2 px dividers give 600 + 5 × 2 = 610 px. The
	 * list's layout params must be MarginLayoutParams, or the cast below throws.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}
		int totalHeight = 0;
		System.out.println(listAdapter.getCount());
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0);
		listView.setLayoutParams(params);
	}

	@Override
	public void onResponse(ThemeObj response) {
		// The footer only becomes visible once recommendations have arrived.
		mVwRecommend.setVisibility(View.VISIBLE);
		mRecommendInfo.clear();
		List<ThemeData> temp = new ArrayList<ThemeData>();
		for (int i = 0; i < response.data.length; i++) {
			temp.add(response.data[i]);
		}
		Random random = new Random();
		// nextInt(4) returns 0 to 3, so num is 6, 9, 12 or 15. Items are drawn at random without
		// repeats; with 10 items and num 12, all 10 are taken in random order.
		int num = random.nextInt(4) * 3 + 6;
		for (int i = 0; i < num; i++) {
			if (temp.size() > 0) {
				mRecommendInfo.add(temp.remove(random.nextInt(temp.size())));
			}
		}
		mRecommendAdapter.notifyDataSetChanged();
		// Re-measures the nested list now that it has rows.
		setListViewHeightBasedOnChildren(mLvRecommend);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		mVwRecommend.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(View view, IThemeAdInfo iAdInfo) {
		// The cast requires both adapters to pass ThemeData items.
		ThemeData themeData = (ThemeData) iAdInfo;
		ThemeDetailActivity.start(this, themeData);
		// Walks up to the nearest ListView ancestor. A recommended row stops at mLvRecommend
		// before reaching mLvSearch, whose footer holds it. The clicked view must sit inside a
		// ListView, or the walk runs past the view hierarchy.
		View parent = (View) view.getParent();
		while(!(parent instanceof ListView)) {
			parent = (View) parent.getParent();
		}
		if (parent == mLvSearch) {
			// The label is the trimmed keyword joined directly to themeData.d, with no separator.
			Analytics.sendEvent("act_click_theme_search_result", mEtText.getText().toString().trim() + themeData.d, false);
		} else if (parent == mLvRecommend) {
			Analytics.sendEvent("act_click_theme_search_recommend", themeData.d, false);
		}
	}

	/**
	 * Static, so it holds no reference to the activity; it finds the files directory through the
	 * application instance.
	 */
	static class SaveKeywordTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			File keywordFilePath = new File(LauncherApp.getInstance().getFilesDir(), "keyword.txt");
			FileOutputStream fos = null;
			try {
				if (!keywordFilePath.exists()) {
					keywordFilePath.createNewFile();
				}
				Logger.logVerbose(TAG, keywordFilePath.getAbsolutePath());
				// Opening in append mode keeps earlier keywords. The bytes use the platform
				// default charset. IO errors are logged and swallowed.
				fos = new FileOutputStream(keywordFilePath, true);
				fos.write(params[0].getBytes());
				fos.flush();
			} catch (IOException e) {
				Logger.logError(TAG, e.getMessage(), e);
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						Logger.logError(TAG, e.getMessage(), e);
					}
				}
			}

			return null;
		}

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			// recommend() runs even when search() rejects the input. Returning false leaves the
			// event unconsumed.
			search();
			recommend();
		}
		return false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mSearchAdapter != null) {
			mSearchAdapter.setScrollState(scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The clear icon is shown exactly when the field has text.
		if (s.length() > 0) {
			mImgClean.setVisibility(View.VISIBLE);
		}
		if (s.length() == 0) {
			mImgClean.setVisibility(View.GONE);
		}

	}

	@Override
	public void afterTextChanged(Editable s) {
	}

}
