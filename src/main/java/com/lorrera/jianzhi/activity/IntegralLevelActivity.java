/*
 * Shows the score-to-level table. The constructor reads the cached entry under "common_score"
 * once, when the activity object is created. onCreate then binds the header and fills integralArea
 * from that content through CustomWidget.buildIntegrallLevel. The back button closes the screen.
 */
package com.lorrera.jianzhi.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.jianzhi.R;
import com.lorrera.jianzhi.ds.ICacheDs;
import com.lorrera.jianzhi.entry.CacheInfo;
import com.lorrera.jianzhi.factory.DSFactory;
import com.lorrera.jianzhi.widget.CustomWidget;

public class IntegralLevelActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout integralArea;
	private ImageView back;
	private TextView title;
	/**
	 * Read only once, in the constructor, so later cache updates don't reach this instance.
	 */
	private CacheInfo info = null;
	private ICacheDs cacheDs = DSFactory.getInstance().getCacheDs();

	public IntegralLevelActivity() {
		info = cacheDs.queryCache("common_score");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integrall_level);
		integralArea = (LinearLayout)findViewById(R.id.integrallArea);
		back = (ImageView)findViewById(R.id.back_btn);
		title = (TextView)findViewById(R.id.title_name);
		title.setText("积分等级对应表");
		back.setOnClickListener(this);
		initDatas();
	}
	private void initDatas() {
		// Cleared first so the area holds only rows built from the current content; with no
		// content it stays empty.
		integralArea.removeAllViews();
		if(info != null && !TextUtils.isEmpty(info.getContent())) {
			CustomWidget.buildIntegrallLevel(info.getContent(), integralArea,this);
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
