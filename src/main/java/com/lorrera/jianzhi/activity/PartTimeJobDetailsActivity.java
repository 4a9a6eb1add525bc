/*
 * Shows the details of one part-time job, identified by the "job_id" intent extra. onCreate binds
 * the views, then loadListData sends a "job_get" request and fills them from the response. The
 * same callback stores company id, company name, address, coordinates, phone, salary and share
 * fields in instance fields, which the click handlers later read. Favourite and apply first go
 * through loginOrHaveResume, which opens a login or resume-creation prompt when a precondition
 * fails. The data area stays hidden until a successful response arrives, and failures show the
 * empty view instead.
 */
package com.lorrera.jianzhi.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.jianzhi.R;
import com.lorrera.jianzhi.db.NetWorkRequest;
import com.lorrera.jianzhi.entry.IRequest;
import com.lorrera.jianzhi.share.ShareModel;
import com.lorrera.jianzhi.share.ShareTool;
import com.lorrera.jianzhi.util.AndroidUtil;
import com.lorrera.jianzhi.util.SharedPreferencesUtils;
import com.lorrera.jianzhi.widget.CustomWidget;
import com.lorrera.jianzhi.widget.DialogHintTwo;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartTimeJobDetailsActivity extends BaseActivity implements View.OnClickListener
{
	private String job_id = "";
	private String company_id = "";
	/**
	 * Image used by shareTo when the response's logo_path is empty.
	 */
	private String defaultSharePath="http://assets.parttime.example/img/part/share.png"; 		// 默认分享的logo地址
	private FrameLayout data_div;
	private LinearLayout empty_div;
	private TextView emptyText;
	private TextView job_name, company_name, address_tv, salary, count, time, beizhu, enter_desc, response_rate,
			good_rate, jiufen_rate,time_tip,is_agency,good_enter;
	private String address="";
	/**
	 * Coordinate strings from the response; the address click only opens the map when both are
	 * non-empty.
	 */
	private String mapx,mapy;
	private String companyName="";
	/**
	 * When this stays empty, Consulting shows a toast instead of the dial dialog.
	 */
	private String link_tel = "";
	private Button save_btn, more_appraise, baoming_btn;
	private RelativeLayout address_div, share, zixun, shuoming_div, baoming;
	private ImageView back_btn;
	private TextView title_name,charge_tv ,noEnterpriseHintText,noMoreJobText;// 标题
	private View shareLine,zixunLine;
	private TextView evaluation_num,enter_level;
	private LinearLayout haveEvaluation;
	
	/**
	 * These four stay empty until loadListData succeeds, and shareTo builds its text, image and
	 * link from them.
	 */
	private String station="";
	private String salarystr="";
	private String share_url="";
	private String logo_url="";
	private ShareTool shareTool;  //第三方分享工具类



	/**
	 * Parallel to stations: index i pairs a related-job container with its text view, so at most
	 * three related jobs can be shown.
	 */
	private static final int[] station_divs = new int[]
	{ R.id.station_div1,
			R.id.station_div2,
			R.id.station_div3 };
	private static final int[] stations = new int[]
	{ R.id.station1,
			R.id.station2,
			R.id.station3 };

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_part_time_job_detail);
		initView();
		// Must run after initView, because the response callback writes into the views bound
		// there.
		loadListData();
	}

	private void initView()
	{
		// The launching intent must carry extras with "job_id"; getExtras() returns null when
		// there are none, and this line would then throw.
		job_id = getIntent().getExtras().getString("job_id");
		back_btn = (ImageView) findViewById(R.id.back_btn);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("兼职详情");
		back_btn.setOnClickListener(this);
		data_div = (FrameLayout) findViewById(R.id.data_div);
		empty_div = (LinearLayout) findViewById(R.id.empty_div);
		emptyText = (TextView) findViewById(R.id.emptyText);
		// Kept hidden until a successful response switches it on at the end of the parse.
		data_div.setVisibility(View.GONE);

		is_agency = (TextView) findViewById(R.id.is_agency);  //直接招聘、中介
		good_enter = (TextView) findViewById(R.id.good_enter);  //是否好企业
		job_name = (TextView) findViewById(R.id.job_name);
		company_name = (TextView) findViewById(R.id.company_name);
		address_tv = (TextView) findViewById(R.id.address);
		salary = (TextView) findViewById(R.id.salary);
		count = (TextView) findViewById(R.id.count);
		time = (TextView) findViewById(R.id.time);
		time_tip = (TextView) findViewById(R.id.time_tip);
		beizhu = (TextView) findViewById(R.id.beizhu);
		enter_desc = (TextView) findViewById(R.id.enter_desc);
		response_rate = (TextView) findViewById(R.id.response_rate);
		good_rate = (TextView) findViewById(R.id.good_rate);
		jiufen_rate = (TextView) findViewById(R.id.jiufen_rate);
		charge_tv = (TextView) findViewById(R.id.charge_tv);
		noEnterpriseHintText = (TextView) findViewById(R.id.noEnterpriseHintText);
		noMoreJobText = (TextView) findViewById(R.id.noMoreJobText);

		address_div = (RelativeLayout) findViewById(R.id.address_div);
		shuoming_div = (RelativeLayout) findViewById(R.id.shuoming_div);
		evaluation_num = (TextView) findViewById(R.id.evaluation_num);
		haveEvaluation = (LinearLayout) findViewById(R.id.haveEvaluation);
		more_appraise = (Button) findViewById(R.id.more_appraise);
		share = (RelativeLayout) findViewById(R.id.share);
		zixun = (RelativeLayout) findViewById(R.id.zixun);
		baoming = (RelativeLayout) findViewById(R.id.baoming);

		baoming_btn = (Button) findViewById(R.id.baoming_btn);
		save_btn = (Button) findViewById(R.id.save_btn);


		save_btn.setOnClickListener(this);
		more_appraise.setOnClickListener(this);
		share.setOnClickListener(this);
		zixun.setOnClickListener(this);
		baoming.setOnClickListener(this);
		address_div.setOnClickListener(this);
		shuoming_div.setOnClickListener(this);

		shareLine = (View)findViewById(R.id.shareLin);
		zixunLine = (View)findViewById(R.id.zixunLine);
		enter_level = (TextView) findViewById(R.id.enter_level);
	}

	// 请求网络数据
	public void loadListData()
	{
		showProgressDialog(this, "加载中...");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("job_id", job_id);
		NetWorkRequest.request("job_get", map, new IRequest()
		{
			@Override
			public void respone(String result)
			{
				try
				{
					JSONObject jobj = new JSONObject(result);
					int code = jobj.getInt("code");
					// The response code goes to AndroidUtil.accountFail on every response, before
					// success is checked.
					AndroidUtil.accountFail(code, PartTimeJobDetailsActivity.this,"PartTimeJobDetailsActivity",true);
					if (jobj.getBoolean("success"))
					{
						JSONObject obj = jobj.getJSONObject("data");
						String charge_num = obj.getString("fee");
						// An empty fee shows "免费"; a fee of "30" shows "收中介费(30元)".
						if(TextUtils.isEmpty(charge_num)){
							charge_tv.setText("免费");
						}else{
							charge_tv.setText("收中介费("+charge_num+"元)");
						}
						station = obj.getString("station");
						job_name.setText(station);
						company_id = obj.getString("company_id");
						companyName = obj.getString("company_name");
						company_name.setText(companyName);
						// getInt throws JSONException when "level" is missing or not numeric,
						// which sends control to the catch block and the empty view; a level of 3
						// shows "3级".
						enter_level.setText(obj.getInt("level")+"级");
						address = obj.getString("address");
						mapx = obj.getString("map_x");
						mapy = obj.getString("map_y");
						address_tv.setText(address);
						salarystr = obj.getString("salary");
						salary.setText(salarystr);
						count.setText(obj.getString("apply_count"));

						share_url = obj.getString("share_url");
						logo_url = obj.getString("logo_path");

						// optString gives "" when the key is missing, so only an explicit "1"
						// shows long-term hiring; anything else shows "start至end".
						if (obj.optString("long_recruit").equals("1"))
						{
							time.setText("长期招聘");
						}
						else
						{
							time.setText(obj.getString("start_time") + "至" + obj.getString("end_time"));
						}
                       //添加招聘时间说明
						String timeTip = obj.getString("time_detail");
						if(TextUtils.isEmpty(timeTip)){
							time_tip.setVisibility(View.GONE);
						}else{
							time_tip.setText(timeTip);
							time_tip.setVisibility(View.VISIBLE);
						}
						beizhu.setText(obj.getString("position_require"));
						String company_bright = obj.getString("company_bright_spot");
						if (TextUtils.isEmpty(company_bright))
						{
							// With no company description, no expand listener is attached.
							enter_desc.setText("暂无简介");
						}
						else
						{
							enter_desc.setVisibility(View.VISIBLE);
							enter_desc.setText(company_bright);
							enter_desc.setMaxLines(5);
							// The tag holds the expanded state and must be set before the listener
							// runs, because the click casts getTag() to Boolean; each click
							// toggles between 5 and 200 lines.
							enter_desc.setTag(false);
							enter_desc.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									if (!(Boolean) v.getTag())
									{
										enter_desc.setMaxLines(200);
										enter_desc.setTag(true);
									}
									else
									{
										enter_desc.setTag(false);
										enter_desc.setMaxLines(5);
									}
								}
							});
						}

						response_rate.setText(obj.getString("reply_rate"));
						good_rate.setText(obj.getString("good_rate"));
						jiufen_rate.setText(obj.getString("blame_count"));
						link_tel = obj.getString("link_tel");

						//添加空闲时间
						JSONArray freeTime = obj.getJSONArray("freetime");
						CustomWidget.buildMyResumeFreeTimeWidget(freeTime,PartTimeJobDetailsActivity.this);
						// 显示相关联的兼职
						JSONArray jobArray = obj.getJSONArray("other_jobs");
						String jobCount = obj.getString("job_count");
						// job_count must be a decimal integer string for parseInt.
						showJobView(jobArray, Integer.parseInt(jobCount));

						// 添加公司评估等级
						JSONArray assessArray = obj.getJSONArray("assessments");
						String assCount = obj.getString("assessment_count");
						showEvaluationdata(assessArray, Integer.parseInt(assCount));

						// Handles three states: 1 marks the job as applied, 2 marks it expired and
						// also hides share, consult and their dividers, and 0 re-enables applying.
						// Any other value leaves the button as laid out.
						if (obj.getInt("is_applied") == 1)
						{
							baoming_btn.setText("已报名");
							baoming.setBackgroundResource(R.color.color_eac78b);
							baoming.setEnabled(false);
							baoming.setClickable(false);
						}
						else if (obj.getInt("is_applied") == 2)
						{
							baoming_btn.setText("已过期");
							baoming.setBackgroundResource(R.color.color_eac78b);
							baoming.setEnabled(false);
							baoming.setClickable(false);
							share.setVisibility(View.GONE);
							zixun.setVisibility(View.GONE);
							shareLine.setVisibility(View.GONE);
							zixunLine.setVisibility(View.GONE);

						}
						else if(obj.getInt("is_applied") == 0)
						{
							baoming_btn.setText("报名");
							baoming.setEnabled(true);
							baoming.setClickable(true);
							baoming.setBackgroundResource(R.drawable.baoming_bg);
						}


						// Only "1" shows the good_enter badge.
						if(obj.getString("is_insure").equals("1")){
							good_enter.setVisibility(View.VISIBLE);
						}else{
							good_enter.setVisibility(View.GONE);
						}

						if(obj.getString("is_agency").equals("1")){
							is_agency.setText("中介");
						}else{
							is_agency.setText("直招");
						}

						// Reached only when every field above parsed; any JSONException earlier
						// leaves the data area hidden.
						data_div.setVisibility(View.VISIBLE);
						empty_div.setVisibility(View.GONE);

					}
					else
					{
						// On a server-side failure, shows the server's msg and switches to the
						// empty view.
						AndroidUtil.toast(PartTimeJobDetailsActivity.this, jobj.getString("msg"));
						data_div.setVisibility(View.GONE);
						empty_div.setVisibility(View.VISIBLE);
						emptyText.setText("网路不给力\n请检查后重试");
					}
					// The progress dialog is dismissed both here, after either branch, and in the
					// catch block.
					dimiss();
				}
				catch (JSONException e)
				{
					dimiss();
					data_div.setVisibility(View.GONE);
					empty_div.setVisibility(View.VISIBLE);
					emptyText.setText("网路不给力\n请检查后重试");
					e.printStackTrace();
				}

			}
		});

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// 公司评估
			case R.id.more_appraise:

				// company_id is still empty if this is clicked before the load succeeds.
				AndroidUtil.startActivity(PartTimeJobDetailsActivity.this, MoreUserEvaluationActivity.class,
						"company_id", company_id);

				break;

			// 确认收藏
			case R.id.save_btn:
				// State 1 (favourite) requires only a login, not a resume.
				if (loginOrHaveResume(1))
				{
					HashMap<String, String> saveParams = new HashMap<String, String>();
					saveParams.put("company_name", companyName);
					saveParams.put("assess_id", job_id);
					saveParams.put("page", "PartTimeJobDetails");
					// Passes the company name, the job id under "assess_id" and a page tag, with
					// request code 1365.
					AndroidUtil.startActivity(PartTimeJobDetailsActivity.this, RepresentActivity.class, saveParams, 1365);
				}
				break;
			// 返回
			case R.id.back_btn:
				finish();
				break;

			// 查看地图
			case R.id.address_div:
				// All three values must be non-empty; otherwise the click does nothing.
				if (!(TextUtils.isEmpty(mapx))&&!(TextUtils.isEmpty(mapy))&&!(TextUtils.isEmpty(address))){
					HashMap<String,String> mapParams=new HashMap<String, String>();
					// The keys are filled crosswise: "map_x" receives the response's map_y, and
					// "map_y" receives map_x.
					mapParams.put("map_x",mapy);
					mapParams.put("map_y",mapx);
					mapParams.put("address",address);
					mapParams.put("company_name",companyName);
					AndroidUtil.startActivity(this,LookMapActivity.class,mapParams);
				}

				break;
			// 查看说明
			case R.id.shuoming_div:
				AndroidUtil.startActivity(PartTimeJobDetailsActivity.this, ChargeShuoMingActivity.class);
				break;
			// 公司分享
			case R.id.share:
				shareTo();
				break;
			// 公司咨询
			case R.id.zixun:
				Consulting();
				break;
			// 公司报名
			case R.id.baoming:
				jobApply();
				break;
			default:
				break;
		}
	}

	private void Consulting()
	{
		if (!TextUtils.isEmpty(link_tel))
		{
			DialogHintTwo dialogtwo=new DialogHintTwo(this, "企业提供电话咨询，是否需要拨打？");
			dialogtwo.setCanceledOnTouchOutside(false);
			dialogtwo.show();
			dialogtwo.setCallBack(new DialogHintTwo.DialogHintCallBack(){
				@Override
				public void clickOk()
				{
					try{
						// ACTION_DIAL opens the dialer with the number filled in but does not
						// place the call; any exception from starting it, such as no dialer being
						// available, is caught and logged.
						Uri uri = Uri.parse("tel:" + link_tel);
						Intent it = new Intent(Intent.ACTION_DIAL, uri);
						startActivity(it);
					}catch(Exception e){
						e.printStackTrace();
					}

				}
			});
		}
		else
		{
			AndroidUtil.toast(this, "该公司暂不提供咨询");
		}

	}

	//增加相关职位的动态显示
	private void showJobView(JSONArray array, int count)
	{

		// Fills at most three slots, in array order; slots past the array length keep their layout
		// visibility.
		if (null != array && array.length() > 0)
		{
			for (int i = 0; i < array.length() && i < 3; i++)
			{

				try
				{
					RelativeLayout station_div = ((RelativeLayout) findViewById(station_divs[i]));
					TextView station = (((TextView) findViewById(stations[i])));
					JSONObject obj = array.getJSONObject(i);
					station.setText(obj.getString("station"));
					station_div.setVisibility(View.VISIBLE);
					final String jobid = obj.getString("job_id");
					station_div.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Opens the details for the related job, then finishes this screen, so
							// Back does not return to it.
							AndroidUtil.startActivity(PartTimeJobDetailsActivity.this, PartTimeJobDetailsActivity.class,
									"job_id", jobid);
							finish();
						}
					});
				}
				catch (JSONException e)
				{
					// A malformed item only skips its own slot; the loop continues with the next.
					e.printStackTrace();
				}
			}
		}
		// The count is the server's job_count, independent of how many items the array holds.
		if(count>0){
			noMoreJobText.setVisibility(View.GONE);
		}else{
			noMoreJobText.setVisibility(View.VISIBLE);
		}
	}

	// 增加公司评估的动态显示(没有就显示0条)
	private void showEvaluationdata(JSONArray array, int count)
	{
		try
		{
			// The count comes from assessment_count: 5 shows "(5条)" with the more button, 2 hides
			// the button, and 0 shows the hint and hides the list.
			if (count > 0)
			{
				evaluation_num.setText("(" + count + "条)");
				noEnterpriseHintText.setVisibility(View.GONE);
				if (count >= 3)
				{
					more_appraise.setVisibility(View.VISIBLE);
				}
				else
				{
					more_appraise.setVisibility(View.GONE);
				}
			}else{
				evaluation_num.setText("(0条)");
				noEnterpriseHintText.setVisibility(View.VISIBLE);
				haveEvaluation.setVisibility(View.GONE);
				more_appraise.setVisibility(View.GONE);
			}

			// The array is rendered whenever it has items, regardless of count.
			if (null != array && array.length() > 0)
			{
				CustomWidget.buildPartTimeAppraiseData(array, haveEvaluation,this,PartTimeJobDetailsActivity.this);
			}
		}
		catch (Exception e)
		{
			// Any exception here is swallowed and leaves the views partly updated.
			e.getLocalizedMessage();
		}
	}

	// 报名接口
	public void jobApply()
	{

		// Applying requires both a login and a resume.
		if (loginOrHaveResume(2))
		{
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("job_id", job_id);

			NetWorkRequest.request("job_apply", map, new IRequest()
			{
				@Override
				public void respone(String result)
				{
					try
					{
						JSONObject obj = new JSONObject(result);
						int code = obj.getInt("code");
						AndroidUtil.accountFail(code, PartTimeJobDetailsActivity.this, "PartTimeJobDetailsActivity",true);
						if (obj.getBoolean("success"))
						{
							//小米统计报名数量
							MiStatInterface.recordCountEvent("每天报名的数量","lorrera_job_apply_event");

							AndroidUtil.toast(PartTimeJobDetailsActivity.this, "报名成功");

							// Mirrors the is_applied == 1 state locally, without reloading the
							// details.
							baoming_btn.setText("已报名");
							baoming.setEnabled(false);
							baoming.setClickable(false);
							baoming.setBackgroundResource(R.color.color_eac78b);
						}
						else
						{
							AndroidUtil.toast(PartTimeJobDetailsActivity.this, obj.getString("msg"));
						}
					}
					catch (JSONException e)
					{
						e.getLocalizedMessage();
					}

				}
			});
		}
	}

	//第三方分享
	public void shareTo()
	{
		
		// A new tool is created on each share and kept in the field so that onResume can close its
		// dialogs.
		shareTool =new ShareTool(this);
		ShareModel model=new ShareModel();
		// For example, station "服务员", salary "100元/天" and address "A" give
		// "招聘服务员兼职,100元/天,工作地点:A".
		String text="招聘"+station+"兼职,"+salarystr+",工作地点:"+address;
        if (logo_url.isEmpty()){   //如果返回的logo_url为空
			model.setImageUrl(defaultSharePath);
		}else{
			model.setImageUrl(logo_url);
		}
		model.setText(text);   //添加内容
        model.setTitle(companyName);     //添加标题
        model.setUrl(share_url);     //添加URL
		shareTool.initShareParams(model);
		shareTool.show();
	}

	@Override
	protected void onResume()
	{
		// Stays null until the first share, so the check skips resumes before then.
		if (shareTool!=null){
			shareTool.dimissAllDialog();
		}

		super.onResume();
	}

	/**
	 *  检查是否已登录；state不为1时（报名）还要求已创建简历
	 * @param state  1为收藏，其他为报名
	 */
	private boolean loginOrHaveResume(int state)
	{
		// Returns true only when a token exists and either state is 1 or the resume flag is set;
		// each false path opens a prompt.
		boolean flag = false;
		if (TextUtils.isEmpty(SharedPreferencesUtils.getAccountToken()))
		{// 没有登陆则，跳转到登陆页面
			hintDialog(LoginActivity.class, "你还没有登录,请登录后再进行报名");
		}
		else
		{
			if (state != 1 && !SharedPreferencesUtils.getResumeFlag())
			{
				// 已经登陆但是并没有简历，前往简历页面
				hintDialog(CreateNewAndEditResumeActivity.class, "你还没有创建简历，请先创建后再报名");
			}
			else
			{
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Confirming the prompt opens cls with no extras; otherwise nothing further happens in this
	 * code.
	 */
	private void hintDialog(final Class cls, String msg)
	{
		DialogHintTwo dialog = new DialogHintTwo(this, msg);
		dialog.setCallBack(new DialogHintTwo.DialogHintCallBack()
		{

			@Override
			public void clickOk()
			{
				AndroidUtil.startActivity(PartTimeJobDetailsActivity.this, cls);
			}
		});
		dialog.show();
	}
}
