/*
 * Shows the intermediary-fee explanation screen, setting its title and a back button that finishes
 * the activity.
 */
package com.lorrera.jianzhi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrera.jianzhi.R;

/**
 * 中介费说明
 */
public class ChargeShuoMingActivity extends BaseActivity implements View.OnClickListener {

	private ImageView back_btn;
	private TextView title_name;
	private TextView shuoming_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_shuoming);

		initView();

	}

	private void initView() {
		back_btn = (ImageView) findViewById(R.id.back_btn);
		title_name = (TextView) findViewById(R.id.title_name);
		// The explanation text view is looked up, but this class does not set its text.
		shuoming_tv = (TextView) findViewById(R.id.shuoming_tv);
		
		title_name.setText("中介费说明");
		back_btn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled, and a click on any other view does nothing.
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;

		default:
			break;
		}
	}

}
