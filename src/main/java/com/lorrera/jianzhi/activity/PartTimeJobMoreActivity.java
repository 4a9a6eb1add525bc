/*
 * Shows a list of job postings fetched with the "job_search" request and lets the user open any
 * one of them. The request parameters come from AndroidUtil.getParam_map with "offset" set to "3".
 * The response callback either builds one inflated row per entry in "data" or switches to the
 * empty view with a message. showView moves the screen between three states: loading animation,
 * empty message, and the scrollable list. Rows for jobs already opened are greyed through
 * AndroidUtil.isLookState, and tapping a row marks the job as seen and opens the details screen
 * with its "job_id".
 */
package com.lorrera.jianzhi.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorrera.jianzhi.R;
import com.lorrera.jianzhi.db.NetWorkRequest;
import com.lorrera.jianzhi.entry.IRequest;
import com.lorrera.jianzhi.util.AndroidUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多职位
 */
public class PartTimeJobMoreActivity extends BaseActivity implements OnClickListener {
	/**
	 * Request parameters. initDatas replaces this map with a fresh one from
	 * AndroidUtil.getParam_map, so the initial instance only matters for the clear call there.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private TextView title;
	private ImageView backBtn;
	private LinearLayout area;
	private LinearLayout emptyDataArea, noDataLodingArea;
	private ScrollView  scrollView;
	private ImageView noDataLodingImageView;
	private TextView emptyText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_part_time_job_more);
		initViews();
		initDatas();
	}

	private void initViews() {
		title = (TextView) findViewById(R.id.title_name);
		backBtn = (ImageView) findViewById(R.id.back_btn);
		area = (LinearLayout) findViewById(R.id.area);
		emptyDataArea = (LinearLayout) findViewById(R.id.emptyDataArea);
		noDataLodingArea = (LinearLayout) findViewById(R.id.noDataLodingArea);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		noDataLodingImageView = (ImageView) findViewById(R.id.noDataLodingImageView);
		emptyText = (TextView) findViewById(R.id.emptyText);
		backBtn.setOnClickListener(this);
	}

	private void initDatas() {
		title.setText("更多职位");
		map.clear();
		map = AndroidUtil.getParam_map(this);

		area.removeAllViews();
		loadDatas();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn) {
			finish();
		}
	}

	private void loadDatas() {
		showView(1);
		// Put after the shared parameters, so it overrides any "offset" the parameter map already
		// holds.
		map.put("offset", "3");
		NetWorkRequest.request("job_search",map,new IRequest() {
			@Override
			public void respone(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					// A missing or non-boolean "success" throws JSONException and ends in the
					// catch below, which shows the fixed empty text instead of the server's "msg".
					if(obj.getBoolean("success")){
						showDatas(obj);
					}else{
						showView(2);
						emptyText.setText(obj.getString("msg"));
					}
				} catch (JSONException e) {
					e.getLocalizedMessage();
					showView(2);
					emptyText.setText("很抱歉\n没有您要找的信息");
				}
			}

		});
		
		area.removeAllViews();
	}

	private void showDatas(JSONObject obj) {
		try {
			JSONArray array = obj.getJSONArray("data");
			// An empty or missing array adds no rows, but showView(3) still runs afterwards, so
			// the user sees an empty list rather than the empty message.
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject ob = array.getJSONObject(i);
					// These getString results are discarded, but a missing key still throws and
					// stops the loop; rows already added stay and the list is shown anyway.
					ob.getString("time");
					String area = ob.getString("area");
					final String jobId = ob.getString("job_id");
					ob.getString("company_name");
					String salary = ob.getString("salary");
					String station = ob.getString("station");
					ob.getString("is_insure_fee");
					// optString yields an empty string when the key is absent, so the charge label
					// stays hidden.
					String fee_type = ob.optString("fee_type");
					View v = LayoutInflater.from(this).inflate(R.layout.part_time_job_item_style, null);

					final TextView station_name = (TextView) v.findViewById(R.id.station_name_textView);
					TextView juliTextView = (TextView) v.findViewById(R.id.juliText);
					final TextView salaryText = (TextView) v.findViewById(R.id.salary_range_textview);
					TextView areaText = (TextView) v.findViewById(R.id.area_name_textview);
					TextView fangxinTextView = (TextView) v.findViewById(R.id.fangxinText);
					TextView is_agency = (TextView) v.findViewById(R.id.is_agency);
					TextView charge = (TextView) v.findViewById(R.id.charge);
					v.findViewById(R.id.fengeline1).setVisibility(View.VISIBLE);

					station_name.setText(station);
					juliTextView.setVisibility(View.GONE);
					salaryText.setText(salary);
					areaText.setText(area);
					fangxinTextView.setVisibility(View.GONE);
					is_agency.setVisibility(View.GONE);

					// Only fee_type "2" shows the charge label; any other value or a missing one
					// hides it.
					if (!TextUtils.isEmpty(fee_type) && fee_type.equals("2")) {
						charge.setVisibility(View.VISIBLE);
					} else {
						charge.setVisibility(View.GONE);
					}

					// Sets the initial colours: grey if this job was opened before, otherwise the
					// normal title and orange salary colours.
					itemColorChange(station_name, salaryText, jobId);

					v.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Greys the row at once; setLookState records the job so that
							// itemColorChange greys it again the next time the list is built.
							station_name.setTextColor(getResources().getColor(R.color.color_b2b2ab));
							salaryText.setTextColor(getResources().getColor(R.color.color_b2b2ab));

							AndroidUtil.setLookState(jobId);
							AndroidUtil.startActivity(PartTimeJobMoreActivity.this, PartTimeJobDetailsActivity.class, "job_id", jobId);
						}
					});

					// Needs "this." because the local String "area" declared above hides the
					// layout field.
					this.area.addView(v);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showView(3);
	}

	private void itemColorChange(TextView stationText, TextView salaryText, String jobId) {
		if (AndroidUtil.isLookState(jobId)) {
			stationText.setTextColor(getResources().getColor(R.color.color_b2b2ab));
			salaryText.setTextColor(getResources().getColor(R.color.color_b2b2ab));

		} else {
			stationText.setTextColor(getResources().getColor(R.color.color_423e3e));
			salaryText.setTextColor(getResources().getColor(R.color.color_ff8a00));

		}
	}
	
	/**
	 * Any value other than 1, 2 or 3 leaves all visibility unchanged.
	 */
	private void showView(int which) {
		// 1是无数据加载中，2是加载数据为空数据，3是正常现实状态
		if (which == 1) {
			scrollView.setVisibility(View.GONE);
			noDataLodingArea.setVisibility(View.VISIBLE);
			emptyDataArea.setVisibility(View.GONE);
			noDataLoadingAnimation(true);
		} else if (which == 2) {
			scrollView.setVisibility(View.GONE);
			noDataLodingArea.setVisibility(View.GONE);
			emptyDataArea.setVisibility(View.VISIBLE);
			noDataLoadingAnimation(false);
		} else if (which == 3) {
			scrollView.setVisibility(View.VISIBLE);
			noDataLodingArea.setVisibility(View.GONE);
			emptyDataArea.setVisibility(View.GONE);
			noDataLoadingAnimation(false);
		}
		
	}

	private void noDataLoadingAnimation(boolean isStart) {
		// The cast requires the image's background to be an AnimationDrawable; any other
		// background throws ClassCastException.
		AnimationDrawable animationDrawable = (AnimationDrawable) noDataLodingImageView.getBackground();
		if (isStart) {
			animationDrawable.start();
		} else {
			animationDrawable.stop();
		}

	}
	

}
