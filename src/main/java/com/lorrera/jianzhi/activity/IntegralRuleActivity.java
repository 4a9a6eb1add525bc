/*
 * Shows how many points a bad, neutral and good review earn. The constructor reads the cached
 * "common_level" entry once. onCreate binds the views before initDatas parses that entry, so the
 * TextViews exist when their text is set. The back button finishes the activity.
 */
package com.lorrera.jianzhi.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrera.jianzhi.R;
import com.lorrera.jianzhi.ds.ICacheDs;
import com.lorrera.jianzhi.entry.CacheInfo;
import com.lorrera.jianzhi.factory.DSFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntegralRuleActivity extends BaseActivity implements View.OnClickListener{


	private ImageView back;
	private TextView title;
	/**
	 * Each shows the score string from the matching cache entry, or the layout's own text if no
	 * entry matches.
	 */
	private TextView bad,norm,good;		//差评分数、中评分数、好评分数
	private CacheInfo info = null;
	private ICacheDs cacheDs = DSFactory.getInstance().getCacheDs();

	public IntegralRuleActivity() {
		info = cacheDs.queryCache("common_level");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integrall_rule);
		initViews();
		initDatas();
	}
	private void initViews() {
		back = (ImageView)findViewById(R.id.back_btn);
		title = (TextView)findViewById(R.id.title_name);
		good = (TextView)findViewById(R.id.good);
		norm = (TextView)findViewById(R.id.norm);
		bad = (TextView)findViewById(R.id.bad);
		back.setOnClickListener(this);
	}
	private void initDatas() {
		title.setText("积分增长规则");
		if(info != null  && !TextUtils.isEmpty(info.getContent())) {
			try {
				// Expects {"data":[{"name":..,"score":..}]}; a missing key or malformed text
				// throws JSONException, which ends the loop and leaves the rows already applied in
				// place.
				JSONObject json = new JSONObject(info.getContent());
				JSONArray array = json.getJSONArray("data");
				if(array != null && array.length() > 0) {
				for(int i = 0 ; i < array.length() ; i ++) {
					JSONObject data = array.getJSONObject(i);
					String name = data.getString("name");
					String score= data.getString("score");
					// Entries match on the exact Chinese label; any other name is skipped, and a
					// later duplicate overwrites an earlier score.
					if(name.equals("差评")) {
						bad.setText(score);
					}else if(name.equals("中评")) {
						norm.setText(score);
					}else if(name.equals("好评")) {
						good.setText(score);
					}
				}
				}
			} catch (JSONException e) {
				e.getLocalizedMessage();
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			this.finish();
			break;

		default:
			break;
		}
	}
}
