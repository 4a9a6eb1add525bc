/*
 * Wraps a single PartTimeJobFragment built from the HashMap passed through
 * AndroidUtil.startActivity. getParam_map returns an empty map when none was sent, so the fragment
 * always receives a non-null map.
 */
package com.lorrera.jianzhi.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lorrera.jianzhi.R;
import com.lorrera.jianzhi.util.AndroidUtil;

/**
 * 搜索结果: hosts a PartTimeJobFragment built from the caller's map (page, searchParameters,
 * jobIntentData); the fragment sends job_search and closes this screen itself.
 */
public class SearchResultActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.lv_fragment_container, new PartTimeJobFragment(AndroidUtil.getParam_map(this))).commit();
	}
}
