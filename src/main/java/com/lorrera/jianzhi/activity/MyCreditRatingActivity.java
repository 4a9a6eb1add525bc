/*
 * Shows the user's credit score, level, counts of good, normal and bad ratings, and a short list
 * of ratings, loaded once from the "belif_get" request while a progress dialog is up. The five
 * count strings and the rating array live in fields, so screens opened with request codes 513, 514
 * and 515 can change them in onActivityResult and redraw. CustomWidget.buildCreditData draws the
 * rating rows and gives them this activity as click listener, so row clicks come back to onClick
 * through the "credit" tag.
 */
package com.lorrera.jianzhi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.jianzhi.R;
import com.lorrera.jianzhi.db.NetWorkRequest;
import com.lorrera.jianzhi.entry.IRequest;
import com.lorrera.jianzhi.util.AndroidUtil;
import com.lorrera.jianzhi.widget.CustomProgressDialog;
import com.lorrera.jianzhi.widget.CustomWidget;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCreditRatingActivity extends BaseActivity implements View.OnClickListener
{
	private TextView score, level, good_num, bad_num, mid_num, // 得分，等级，好评，中评，差评次数
			score_level, score_add_rule, // 积分等级,如何获取积分
			evaluation_num;// 企业(n条)评价
	private ImageView back_btn;
	private TextView title_name;
	private LinearLayout haveEvaluation;// 有评价的div
	private TextView noEnterpriseHintText;// 没有评价的文本展示
	private Button more;
	private LinearLayout data_div;// 有网络数据后底层的空布局
	/**
	 * Kept as strings so setInitDatas can redraw them after a result from another screen replaces
	 * them.
	 */
	private String good_count, bad_count, normal_count, scorenum, totallevel;// 好评个数，差评个数，中评个数，分数，信用等级
	/**
	 * Edited in place by the 513 and 515 results and then redrawn, so it must hold the list now on
	 * screen.
	 */
	private JSONArray pingJiaArray = null;// 展示得几个评价的数据源

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_credit_rating);
		initView();
		loadListData();
	}

	/**
	 * 初始化界面控件
	 */
	private void initView()
	{
		back_btn = (ImageView) findViewById(R.id.back_btn);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("我的信用等级");
		score = (TextView) findViewById(R.id.score);
		level = (TextView) findViewById(R.id.level);
		good_num = (TextView) findViewById(R.id.good_num);
		bad_num = (TextView) findViewById(R.id.bad_num);
		mid_num = (TextView) findViewById(R.id.mid_num);
		score_level = (TextView) findViewById(R.id.score_level);
		score_add_rule = (TextView) findViewById(R.id.score_add_rule);
		evaluation_num = (TextView) findViewById(R.id.evaluation_num);
		haveEvaluation = (LinearLayout) findViewById(R.id.haveEvaluation);
		noEnterpriseHintText = (TextView) findViewById(R.id.noEnterpriseHintText);
		data_div = (LinearLayout) findViewById(R.id.data_div);
		// Stays hidden until a load succeeds, so a failed or unparsable load leaves an empty
		// screen.
		data_div.setVisibility(View.GONE);
		more = (Button) findViewById(R.id.more);
		more.setOnClickListener(this);
		score_level.setOnClickListener(this);
		score_add_rule.setOnClickListener(this);
		back_btn.setOnClickListener(this);
	}

	/**
	 * @param array
	 *            传进来的数据源
	 * @param enterpriseCount
	 *            总数 根据总数显示不同的界面
	 */
	private void showdata(JSONArray array, int enterpriseCount)
	{
		try
		{
			// With a count of 5 the header reads "(5条)" and the more button shows; with 2 it is
			// hidden; with 0 the header reads "(0条)", the hint shows and the rating area is
			// hidden.
			if (enterpriseCount > 0)
			{
				evaluation_num.setText("(" + enterpriseCount + "条)");
				noEnterpriseHintText.setVisibility(View.GONE);
				if (enterpriseCount > 3) // 评价超过三条，更多按钮显示出来
				{
					more.setVisibility(View.VISIBLE);
				} else
				{
					more.setVisibility(View.GONE);
				}
			} else
			{
				evaluation_num.setText("(0条)");
				noEnterpriseHintText.setVisibility(View.VISIBLE);
				haveEvaluation.setVisibility(View.GONE);
			}
			// The rows are built from the array, not the count, so an empty array draws nothing
			// even when the count is above zero.
			if (array != null && array.length() > 0)
			{
				CustomWidget.buildCreditData(array, haveEvaluation, this, this);
			}
		} catch (Exception e)
		{
			e.getLocalizedMessage();
		}
	}

	@Override
	public void onClick(View v)
	{
		// A tagged row still falls through to the switch below, which acts only if its id matches
		// one of the listed buttons.
		if (v.getTag() != null && v.getTag().equals("credit"))
		{
			HashMap<String, String> params = (HashMap<String, String>) v.getTag(R.id.credit_tag);
			// A row with is_hidden "1" opens the rating screen; one with is_hidden "0" and
			// is_blamed "1" opens the appeal screen; any other mix does nothing.
			if (params.get("is_hidden").equals("1"))
			{// 进入评价界面
				AndroidUtil.startActivity(this, AppraiseActivity.class, params, 515);
			} else if (params.get("is_hidden").equals("0") && params.get("is_blamed").equals("1"))
			{// 进入申证界面
				AndroidUtil.startActivity(this, RepresentActivity.class, params, 513);
			}
		}

		switch (v.getId())
		{
			case R.id.more:// 查看更多信用评价
				AndroidUtil.startActivity(this, MoreCreditAppraiseActivity.class, null, 514);
				break;
			case R.id.back_btn:
				finish();
				break;
			case R.id.score_add_rule:
				AndroidUtil.startActivity(this, IntegralRuleActivity.class);
				break;
			case R.id.score_level:
				AndroidUtil.startActivity(this, IntegralLevelActivity.class);
				break;
		}
	}

	/**
	 * 获取信用基本数据以及信用评价数据
	 */
	private void loadListData()
	{
		final CustomProgressDialog progressDialog = new CustomProgressDialog(this, "加载中...");
		// The dialog cannot be dismissed by an outside touch; the callback dismisses it on both
		// the success and the JSON-error path.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		NetWorkRequest.request("belif_get", null, new IRequest()
		{
			@Override
			public void respone(String result)
			{
				try
				{
					JSONObject obj = new JSONObject(result);
					int code = obj.getInt("code");
					// The code is passed to accountFail before success is read, whatever the
					// outcome.
					AndroidUtil.accountFail(code, MyCreditRatingActivity.this, "MyCreditRatingActivity", true);
					boolean success = obj.getBoolean("success");
					if (success)
					{
						JSONObject data = obj.getJSONObject("data");
						good_count = data.getString("good_count");
						bad_count = data.getString("bad_count");
						normal_count = data.getString("normal_count");
						scorenum = data.getString("score");
						totallevel = data.getString("level");
						pingJiaArray = data.getJSONArray("assesses");
						// The counts are drawn before assess_count is read, so a missing
						// assess_count still leaves them shown but skips the list and data_div.
						setInitDatas();
						int assessCount = data.getInt("assess_count");
						showdata(pingJiaArray, assessCount);
						data_div.setVisibility(View.VISIBLE);
					} else
					{
						AndroidUtil.toast(MyCreditRatingActivity.this, obj.getString("msg"));
						data_div.setVisibility(View.GONE);
					}
					progressDialog.dismiss();
				} catch (JSONException e)
				{
					progressDialog.dismiss();
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 给界面设置信用数据
	 */
	private void setInitDatas()
	{
		level.setText(totallevel);
		score.setText(scorenum);
		good_num.setText(good_count);
		bad_num.setText(bad_count);
		mid_num.setText(normal_count);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// After an appeal, the row whose assess_id matches the returned id gets is_blamed "2", so
		// it no longer meets the is_blamed "1" test in onClick.
		if (requestCode == 513 && data != null)
		{// 申诉后回传申诉的评价id
			int i;
			String blamedAssessId = data.getStringExtra("data");
			try
			{
				for (i = 0; i < pingJiaArray.length(); i++)
				{
					JSONObject object = pingJiaArray.getJSONObject(i);
					String assess_id = object.getString("assess_id");
					if (assess_id.equals(blamedAssessId))
					{
						object.put("is_blamed", "2");
					}
				}
				CustomWidget.buildCreditData(pingJiaArray, haveEvaluation, this, this);
			} catch (JSONException e)
			{
			}
		}
		if (requestCode == 514 && data != null)
		{// 点击更多回传的数据源
			String dataSource = data.getExtras().getString("arraydata");
			good_count = data.getExtras().getString("good_count");
			bad_count = data.getExtras().getString("bad_count");
			normal_count = data.getExtras().getString("normal_count");
			scorenum = data.getExtras().getString("score");
			totallevel = data.getExtras().getString("totallevel");
			try
			{
				JSONArray array = new JSONArray(dataSource);
				// pingJiaArray takes its own parse of the returned text only when it was already
				// set; the rows are drawn from the separate local array.
				if (pingJiaArray != null)
				{
					pingJiaArray = null;
					pingJiaArray = new JSONArray(dataSource);
				}
				// The counts are redrawn only when all five returned strings are non-empty;
				// otherwise the older text stays on screen.
				if (!TextUtils.isEmpty(good_count) && !TextUtils.isEmpty(bad_count) && !TextUtils.isEmpty(normal_count) && !TextUtils.isEmpty(scorenum) && !TextUtils.isEmpty(totallevel))
				{
					setInitDatas();
				}
				CustomWidget.buildCreditData(array, haveEvaluation, this, this);
			} catch (JSONException e)
			{
			}

		}
		if (requestCode == 515 && data != null)
		{// 进入评价界面消除小红点
			int i;
			String offer_id = data.getStringExtra("offer_id");
			good_count = data.getExtras().getString("good_count");
			bad_count = data.getExtras().getString("bad_count");
			normal_count = data.getExtras().getString("normal_count");
			scorenum = data.getExtras().getString("score");
			totallevel = data.getExtras().getString("totallevel");
			try
			{
				for (i = 0; i < pingJiaArray.length(); i++)
				{
					JSONObject object = pingJiaArray.getJSONObject(i);
					String entryOfferId = object.getString("offer_id");
					if (entryOfferId.equals(offer_id))
					{
						// Every row whose offer_id matches the returned id gets is_hidden "0", so
						// it no longer opens the rating screen.
						object.put("is_hidden", "0");
					}
				}
				// Here the counts are redrawn without the empty check used for code 514.
				setInitDatas();
				CustomWidget.buildCreditData(pingJiaArray, haveEvaluation, this, this);
			} catch (JSONException e)
			{

			}
		}
	}
}
