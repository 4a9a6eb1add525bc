/*
 * Runs the search screen, which shows one of three panels at a time: search history, the
 * hot-search grid, or autocomplete suggestions. History is kept in memory as a newest-first list
 * of at most five terms. It is loaded at creation from a file of ';'-terminated entries and
 * written back in onDestroy. Each edit to the query text either switches back to history or hot
 * searches, or sends a "job_like" request. The request's results fill MyAdapter, which highlights
 * matching characters. Hot-search items, history rows and suggestions all open
 * SearchResultActivity with a "page" value and the search text.
 */
package com.lorrera.jianzhi.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.jianzhi.R;
import com.lorrera.jianzhi.db.NetWorkRequest;
import com.lorrera.jianzhi.ds.ICacheDs;
import com.lorrera.jianzhi.entry.CacheInfo;
import com.lorrera.jianzhi.entry.IRequest;
import com.lorrera.jianzhi.factory.DSFactory;
import com.lorrera.jianzhi.util.AndroidUtil;
import com.lorrera.jianzhi.util.ConstantCode;
import com.lorrera.jianzhi.util.FileUtils;
import com.lorrera.jianzhi.widget.CustomWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页搜索
 * 
 */
public class HomePageSearchActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
	private ImageView back;
	private TextView search;
	private EditText edit;
	private LinearLayout historyArea;
	private LinearLayout historyDataArea;
	private ListView autoCompletListView;
	private static final String HISTORY_DATA_PATH = ConstantCode.FULL_PATH_TEMP_DATA + "/histoyData.txt";
	private String historyData = "";
	private List<String> list = new ArrayList<String>();
	private LinearLayout custormGridItem;// 热门搜索列表动态gridview
	private ICacheDs cacheDs = null;
	private CacheInfo cacheInfo;
	private RelativeLayout clearHistory;//清除
	/**
	 * Set to the current activity in onCreate so other code can reach it statically.
	 */
	public static HomePageSearchActivity instance = null;
	public HomePageSearchActivity() {
		super();
		cacheDs = DSFactory.getInstance().getCacheDs();
		// The cache is read at construction, before onCreate, so iniViews can build the hot-search
		// grid right away.
		cacheInfo = cacheDs.queryCache("common_jobsort");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		setContentView(R.layout.activity_home_page_search);
		instance = this;
		iniViews();
		initDatas();
		
	}

	/**
	 * 初始化组件
	 * 
	 */
	private void iniViews() {
		back = (ImageView) findViewById(R.id.back);
		search = (TextView) findViewById(R.id.search);
		edit = (EditText) findViewById(R.id.edit);
		historyArea = (LinearLayout) findViewById(R.id.historyArea);
		custormGridItem = (LinearLayout) findViewById(R.id.custormGridItem);
		clearHistory = (RelativeLayout) findViewById(R.id.clearHistory);
		autoCompletListView = (ListView) findViewById(R.id.autoCompletListView);
		historyDataArea = (LinearLayout) findViewById(R.id.historyDataArea);
		
		back.setOnClickListener(this);
		search.setOnClickListener(this);
		clearHistory.setOnClickListener(this);
		edit.addTextChangedListener(this);
		
		// The grid is built from cache, then hidden. initDatas decides which panel becomes
		// visible.
		if (cacheInfo != null) {
			CustomWidget.buildGrid(cacheInfo.getContent(), custormGridItem, HomePageSearchActivity.this, this);
		}
		custormGridItem.setVisibility(View.GONE);
	}
	
	/**
	 * 数据处理
	 * 
	 */
	private void initDatas(){
		// File format: each entry followed by ';'. For example, "a;b;" splits to ["a","b"],
		// because String.split drops trailing empty strings. An empty or missing read shows the
		// hot-search panel instead.
		historyData = FileUtils.readFileToSdcard(HISTORY_DATA_PATH);
		if(!TextUtils.isEmpty(historyData)) {
			list.clear();
			String[] data = historyData.split(";");
			for(String str: data) {
				list.add(str);
			}
			buildHistoryDataItem(); 
			showDifferentInterface(1);
		} else {
			showDifferentInterface(2);
		}
	}
	

	@Override
	public void onClick(View v) {
		// Tag "custorm" marks hot-search grid items, and "historyCustorm" marks rows built by
		// buildHistoryDataItem. Anything else is dispatched by view id.
		if (v.getTag() != null && v.getTag().toString().equals("custorm")) {
			String name = v.getTag(R.id.home_page_hot_text).toString();
			String jobIntentData = v.getTag(R.id.home_page_hot_code).toString();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("page", "home_hot");
			map.put("searchParameters", name);
			map.put("jobIntentData", jobIntentData);
			AndroidUtil.startActivity(HomePageSearchActivity.this, SearchResultActivity.class, map);
			finish();
		} else if(v.getTag() != null && v.getTag().toString().equals("historyCustorm")) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("page", "home_page_hot");
			map.put("searchParameters", v.getTag(R.id.history_data).toString());
			AndroidUtil.startActivity(HomePageSearchActivity.this, SearchResultActivity.class, map);
			finish();
		}else {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.search:
				// finish() follows the search, and onDestroy then saves the updated history to the
				// file.
				clickSearch();
				finish();
				break;
			case R.id.clearHistory:
				// This clears only the in-memory list. The file is overwritten with an empty
				// string when onDestroy saves it.
				list.clear();
				showDifferentInterface(2);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 搜索
	 * 
	 */
	private void clickSearch() {
		// Blank or whitespace-only input is not recorded, but the untrimmed text is stored when
		// recorded. The search still starts when the text is blank.
		if (!TextUtils.isEmpty(edit.getText().toString().trim())) {
			buildHistoryData(edit.getText().toString());
		}
		buildHistoryDataItem(); 
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", "home_page_hot");
		map.put("searchParameters", edit.getText().toString());
		AndroidUtil.startActivity(HomePageSearchActivity.this, SearchResultActivity.class, map);
	}
	
	/**
	 * 构造历史数据列表
	 * 
	 */
	public void buildHistoryDataItem() {
		// On an empty list the old rows are not removed. Callers switch to the hot-search panel in
		// that case.
		if(list.size() > 0) {
			historyDataArea.removeAllViews();
			for (String str : list) {
				View v = LayoutInflater.from(this).inflate(R.layout.home_page_search_history_item, null);
				TextView historyDataText = (TextView) v.findViewById(R.id.historyDataText);
				historyDataText.setText(str);
				v.setTag("historyCustorm");
				v.setTag(R.id.history_data, str);
				v.setOnClickListener(this);
				historyDataArea.addView(v);
			}
		}
	}
	
	/**
	 * 保存历史搜索
	 * 
	 */
	private void saveHistroyData() {
		// Writes every entry with a trailing ';', the format initDatas parses. An empty list
		// writes "".
		String result = "";
		if(list.size() > 0) {
			for(String str: list) {
				result += str + ";";
			}
		}
		FileUtils.writeFileToSdcard(HISTORY_DATA_PATH, result);
	}
	
	/**
	 * 1、历史数据搜索界面  2、热门搜索界面  3、自动补全列表界面
	 * 
	 * @param prop  1、2或3
	 */
	private void showDifferentInterface(int prop) {
		// Any value other than 1, 2 or 3 leaves all three panels as they are.
		if(prop == 1) {
			historyArea.setVisibility(View.VISIBLE);
			custormGridItem.setVisibility(View.GONE);
			autoCompletListView.setVisibility(View.GONE);
		} else if(prop == 2) {
			historyArea.setVisibility(View.GONE);
			custormGridItem.setVisibility(View.VISIBLE);
			autoCompletListView.setVisibility(View.GONE);
		} else if(prop == 3) {
			historyArea.setVisibility(View.GONE);
			custormGridItem.setVisibility(View.GONE);
			autoCompletListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		// History is saved before super.onDestroy. This is the only place it is persisted, so it
		// also covers exits through the back button.
		saveHistroyData();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		super.onDestroy();

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// Empty text falls back to history or to hot searches, by the current list, so a cleared
		// history stays cleared.
		if(TextUtils.isEmpty(edit.getText().toString())) {
			if(list.isEmpty()) {
				showDifferentInterface(2);
			} else {
				buildHistoryDataItem(); 
				showDifferentInterface(1);
			}
		} else {
			// One request is sent per text change, and each successful response replaces the
			// suggestion adapter.
			showDifferentInterface(3);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("keyword", edit.getText().toString());
			NetWorkRequest.request("job_like", map, new IRequest() {
				@Override
				public void respone(String result) {
					try {
						JSONObject obj = new JSONObject(result);
						if(obj.getBoolean("success")) {
							showTipList(obj);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * 自动补全列表
	 * 
	 * @param obj
	 */
	private void showTipList(JSONObject obj) {
		// A fresh adapter is built from the response's "data" array of strings. A missing array is
		// caught and leaves the old list in place.
		try {
			final JSONArray ja = obj.getJSONArray("data");
			MyAdapter adapter = new MyAdapter(this, ja);
			autoCompletListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			autoCompletListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,  int index, long id) {
					try {
						ja.getJSONObject(index);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Reads each row directly from the JSON array. It is an inner class so getView can read the
	 * current query text from edit.
	 */
	public class MyAdapter extends BaseAdapter {

		private Context mContext;
		private JSONArray ja;
		public MyAdapter(Context context, JSONArray ja) {
			this.mContext = context; 
			this.ja = ja;
		}
		
		@Override
		public int getCount() {
			return ja.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns null if the element cannot be read.
			Object obj = null;
			try {
				obj = ja.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return obj;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	
		 @Override 
		 public View getView(int position, View convertView, ViewGroup parent) {
			try {
				// A new row is inflated on every call, and convertView is not reused.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.home_page_search_history_item, null);
				final TextView name = (TextView) convertView.findViewById(R.id.historyDataText);
				String item = ja.getString(position);
				String keyword = edit.getText().toString();
				// Each character of the item is wrapped in an orange font tag if it appears
				// anywhere in the keyword, in any order. For example, keyword "ab" and item "cab"
				// leave "c" plain and wrap "a" and "b" separately.
				char[] keyChars = keyword.toCharArray();
				char[] itemChars = item.toCharArray();
				String highlighted = "";
				// 高亮与关键字中相同的字符
				for(char ch: itemChars) {
					String charText = new String(ch+"");
					boolean found = false;
					for(char keyChar: keyChars) {
						if(new String(ch+"").equals(new String(keyChar+""))) {found = true;}
					}
					if(found) {charText = "<font color='#ff7200'>" +  charText + "</font>";}
					highlighted = highlighted + charText;
				}
				
				name.setText(Html.fromHtml(highlighted));
				// Tapping a row searches for the row's displayed plain text and records it in
				// history. Unlike the other paths, this screen stays open.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("page", "home_page_hot");
						map.put("searchParameters", name.getText().toString());
						buildHistoryData(name.getText().toString());
						AndroidUtil.startActivity(HomePageSearchActivity.this, SearchResultActivity.class, map);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}


	private void buildHistoryData(String name) {
		// Inserts at the front, so the newest term comes first, and caps the list at five. For
		// example, [e,d,c,b,a] plus f gives [f,e,d,c,b]. Duplicates are not removed, so searching
		// the same term twice stores it twice.
		if(list.size() < 5) {
			if(list.size() == 0) {
				list.add(name);
			}else {
				list.add(0,name);
			}
		} else {
			list.add(0, name);
			list.remove(list.size() - 1);
		}
	}
}
