/*
 * Shows a single-choice list built from a cached API response and hands the tapped entry back to
 * the calling screen. onCreate binds the title bar, clears the row container and calls initDatas.
 * initDatas reads the launch parameters, looks up the cache record named by apiName and parses its
 * "data" array into one inflated row per element. The row whose name equals the passed-in "name"
 * parameter shows the arrow, and tapping any row returns that element's JSON as RESULT_OK and
 * closes the page.
 */
package com.lorrera.jianzhi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.jianzhi.R;
import com.lorrera.jianzhi.ds.ICacheDs;
import com.lorrera.jianzhi.entry.CacheInfo;
import com.lorrera.jianzhi.factory.DSFactory;
import com.lorrera.jianzhi.util.AndroidUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行业通用单选页面
 */
public class CommonSingleSelectionActivity extends BaseActivity {
	private ImageView backBtn;
	private TextView titleName;
	private LinearLayout area;
	private Map<String, String> map;
	private CacheInfo cacheInfo;
	/**
	 * Taken from the factory singleton when the activity is constructed; only initDatas reads from
	 * it.
	 */
	private ICacheDs cacheDs = DSFactory.getInstance().getCacheDs();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connon_single_selection);
		backBtn = (ImageView) findViewById(R.id.back_btn);
		titleName = (TextView) findViewById(R.id.title_name);
		area = (LinearLayout) findViewById(R.id.area);
		// Clearing the container first leaves only the rows that initDatas adds from the cache.
		area.removeAllViews();
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initDatas();
	}

	private void initDatas(){
		String title = "";
		map = AndroidUtil.getParam_map(CommonSingleSelectionActivity.this);
		String apiname = map.get("apiName");//接口名称
		if(!TextUtils.isEmpty(apiname)){//不管传进来什么名称的接口，都从cache查询该接口缓存
			// Only common_degree gets a header title; any other non-empty apiName leaves the title
			// blank but is still looked up in the cache below.
			if (apiname.equals("common_degree")) {//专用接口名称
				title = "学历";
			}
			titleName.setText(title);
			cacheInfo = cacheDs.queryCache(apiname);//查询专用接口缓存
		}
		// If apiName was empty, cacheInfo stays null and the page shows only the header with no
		// rows.
		if(cacheInfo!=null&&!TextUtils.isEmpty(cacheInfo.getContent())){//缓存有数据就显示出来
			JSONArray array;
			try {
				array = new JSONObject(cacheInfo.getContent()).getJSONArray("data");//获取缓存中的数据数组
				if(array.length()>0){
					int j = array.length();
					for (int i = 0 ; i< j ; i++) {//遍历数组填充页面
						// Declared final so each row's click listener captures its own element
						// rather than the loop variable.
						final JSONObject obj = array.getJSONObject(i);
						View v = LayoutInflater.from(this).inflate(R.layout.common_single_select_item, null);
						TextView name = (TextView) v.findViewById(R.id.name);
						ImageView jiantou = (ImageView) v.findViewById(R.id.jiantou);
						jiantou.setVisibility(View.GONE);
						name.setText(obj.getString("name"));
						if(map.get("name").equals(obj.getString("name"))){//跟传进来的name比较是否一样，一样就显示小箭头
							jiantou.setVisibility(View.VISIBLE);
						}
						v.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								//点击返回数据到活动页面
								Intent intent = new Intent();
								// The whole element is returned as a JSON string, so the caller
								// gets every field of the chosen entry, not just its name.
								intent.putExtra("data", obj.toString());
								setResult(Activity.RESULT_OK, intent);
								finish();
							}
						});
						area.addView(v);//填充视图
					}
				}
			} catch (JSONException e) {
				// A malformed cache entry stops row building at the failing element; rows already
				// added stay on screen.
				e.printStackTrace();
			}
		}

	}
}
