/*
 * Picks a source from two saved flags: with no resume it shows the create prompt, with a cached
 * resume it reads the stored JSON, and otherwise it shows a loading animation and fetches
 * "resume_get". A fetch that succeeds draws the resume and stores it in the local cache once, so
 * later opens read from that cache. showResume fills the views from one JSON object. Both edit and
 * create open the editor with code 518, and a result of 257 redraws from the cache.
 */
package com.lorrera.jianzhi.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorrera.jianzhi.R;
import com.lorrera.jianzhi.db.NetWorkRequest;
import com.lorrera.jianzhi.ds.IBaseInfoDs;
import com.lorrera.jianzhi.entry.BaseInfo;
import com.lorrera.jianzhi.entry.IRequest;
import com.lorrera.jianzhi.factory.DSFactory;
import com.lorrera.jianzhi.util.AndroidUtil;
import com.lorrera.jianzhi.util.ImageDownUtils;
import com.lorrera.jianzhi.util.SharedPreferencesUtils;
import com.lorrera.jianzhi.widget.CustomWidget;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the user's resume from the local cache or from the server, in one of four view states
 * chosen by showViews.
 */
public class MyResumeActivity extends BaseActivity implements View.OnClickListener
{

	private ImageView back_btn;// 返回按钮
	private TextView title_name;// 标题
	private Button editResumeBtn;// 编辑简历按钮
	private ScrollView scrollView;// 滚动的动态创建界面区域
	private LinearLayout emptyDataArea;// 数据为空或者网络请求失败界面区域
	private ImageView head_image;// 个人用户头像
	private LinearLayout freeTimeContent;// 空闲时间展示
	private TextView nameText;// 用户名字
	private TextView phoneText;// 用户电话
	private TextView qqText;// 用户QQ号
	private TextView jobIntenContentText;// 求职意向
	private TextView hopeAddressContentText;// 意向地址
	private LinearLayout lifePhotoContentArea;// 生活相册区域
	private TextView baseInfoContentText;// 基本信息
	private TextView introduceMyselfText;// 自我介绍
	private TextView emptyDataText;// 为空或者请求失败提示文本
	private Button noResumeCreateBtn;// 没有简历创建简历按钮
	private LinearLayout noDataLoading;
	private ImageView noDataLodingImageView;
	/**
	 * Local store for the resume JSON, keyed by the token from AndroidUtil.getPersionIdByToken.
	 */
	private IBaseInfoDs baseInfoDs = DSFactory.getInstance().getBaseInfoDs();// 简历缓存ds
	private BaseInfo baseInfo = null;// 简历数据库封装对象
	private LinearLayout noResumeArea;// 没有简历控件
	/**
	 * Photo URLs in the order of the "photos" array, handed in full to the image pager.
	 */
	private ArrayList<String> bigImageViwList = new ArrayList<String>();// 大图模式数据源
	private RelativeLayout lifePhotoArea; // 生活相册的布局

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_resume);
		initView();
		initDatas();
	}

	/**
	 * 初始化界面控件
	 */
	private void initView()
	{
		back_btn = (ImageView) findViewById(R.id.back_btn);
		title_name = (TextView) findViewById(R.id.title_name);
		editResumeBtn = (Button) findViewById(R.id.save_btn);
		scrollView = (ScrollView) findViewById(R.id.scrollViewArea);
		emptyDataArea = (LinearLayout) findViewById(R.id.emptyDataArea);// 没有控件展示
		noResumeArea = (LinearLayout) findViewById(R.id.noResumeArea);// 没有简历控件显示区域
		emptyDataText = (TextView) findViewById(R.id.emptyText);
		noResumeCreateBtn = (Button) findViewById(R.id.noResumeCreateBtn);
		noDataLoading = (LinearLayout) findViewById(R.id.noDataLoading);// loading加载控件加载
		noDataLodingImageView = (ImageView) findViewById(R.id.noDataLodingImageView);
		head_image = (ImageView) findViewById(R.id.head_image);// 头像
		freeTimeContent = (LinearLayout) findViewById(R.id.freeTimeContent);
		nameText = (TextView) findViewById(R.id.nameText);

		phoneText = (TextView) findViewById(R.id.phoneText);
		qqText = (TextView) findViewById(R.id.qqText);
		jobIntenContentText = (TextView) findViewById(R.id.jobIntenContentText);
		hopeAddressContentText = (TextView) findViewById(R.id.hopeAddressContentTexr);
		lifePhotoContentArea = (LinearLayout) findViewById(R.id.lifePhotoContentArea);
		baseInfoContentText = (TextView) findViewById(R.id.baseInfoContentText);
		introduceMyselfText = (TextView) findViewById(R.id.introduceMyselfText);
		lifePhotoArea = (RelativeLayout) findViewById(R.id.lifePhotoArea);

		back_btn.setOnClickListener(this);
		editResumeBtn.setOnClickListener(this);
		noResumeCreateBtn.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initDatas()
	{
		title_name.setText("我的简历");
		editResumeBtn.setText("编辑");
		// The first flag says a resume exists and the second says a copy is cached; both must be
		// set to skip the network.
		if (SharedPreferencesUtils.getResumeFlag())
		{
			if (SharedPreferencesUtils.getCacheResume())
			{// 表示创建了简历而且缓存存在
				showViews(1);
				// The content view is shown before the cache read; a missing record, empty content
				// or bad JSON switches to the error state.
				baseInfo = baseInfoDs.queryBaseInfo(AndroidUtil.getPersionIdByToken());
				if (baseInfo != null && !TextUtils.isEmpty(baseInfo.getResumeContent()))
				{
					try
					{
						JSONObject object = new JSONObject(baseInfo.getResumeContent());
						showResume(object);
					} catch (JSONException e)
					{
						showViews(3);
						emptyDataText.setText("很抱歉\n没有您要找的信息");
					}
				} else
				{
					showViews(3);
					emptyDataText.setText("很抱歉\n没有您要找的信息");
				}
			} else
			{
				// Loading state; the animation stops when the request callback moves to state 1 or
				// 3.
				showViews(4);
				loadData();
			}
		} else
		{
			showViews(2);// 没有简历
		}
	}

	public void showResume(JSONObject data)
	{
		try
		{
			if (data != null)
			{
				// A key missing from the object makes getString throw, which sends the whole
				// screen to state 3 in the catch below.
				String head_image_url = data.getString("photo");
				if (!TextUtils.isEmpty(head_image_url))
				{
					ImageDownUtils.getImageDownInstance().getBitmapWithCache(head_image_url, head_image, R.drawable.wodetouxiangx1, true);
				}

				String user_name = data.getString("user_name");
				nameText.setText(user_name);// 名字
				data.getString("birthday2");
				String age = data.getString("age");
				// Any sex value other than "1" shows as female.
				String sex = data.getString("sex").equals("1") ? "男" : "女";
				String stature = data.getString("stature");
				String degree = data.getString("degree_text");
				String school = data.getString("school");
				String in_school = data.getString("in_school");
				String cur_job_status = "";
				JSONObject cur_area = data.getJSONObject("cur_area");
				// In_school "1" and "2" set a status line; any other value leaves it empty and the
				// line is left out.
				if (in_school.equals("1"))
				{// 在校学生
					cur_job_status = "在校学生";
				} else if (in_school.equals("2"))
				{
					cur_job_status = "已经毕业";
				}
				// Empty fields and their separators are skipped: age "20", sex "1", stature "",
				// degree "本科", school "", area "上海", in_school "1" gives
				// "20岁、男、本科、\n所在地：上海\n当前状态：在校学生".
				baseInfoContentText.setText(age + "岁、" + sex + "、" + (stature.equals("") ? "" : stature + "cm、") + (degree.equals("") ? "" : degree + "、") + (school.equals("") ? "" : school + "、") + "\n所在地：" + cur_area.getString("name") + (cur_job_status.equals("") ? "" : "\n当前状态：" + cur_job_status));

				String mobile_phone = data.getString("mobile_phone");// 电话
				phoneText.setText(mobile_phone);
				String qq = data.getString("qq");// qq
				// The QQ line is hidden when empty and shown again otherwise, since this method
				// can run more than once on the same views.
				if (TextUtils.isEmpty(qq))
				{
					qqText.setVisibility(View.GONE);
				} else
				{
					qqText.setText(qq);
					qqText.setVisibility(View.VISIBLE);
				}

				data.getString("degree");
				data.getString("edu_start_year");
				data.getString("edu_end_year");
				String appraise = data.getString("appraise");// 自我介绍
				introduceMyselfText.setText(appraise);
				JSONArray lifePhotoArray = data.getJSONArray("photos");
				CustomWidget.buildMyResumeLifePhotoWidget(this, lifePhotoContentArea, lifePhotoArray, this);
				// Cleared first so a redraw after editing does not append to the old list.
				bigImageViwList.clear();
				if (lifePhotoArray != null && lifePhotoArray.length() > 0)
				{
					for (int i = 0; i < lifePhotoArray.length(); i++)
					{
						JSONObject object = lifePhotoArray.getJSONObject(i);
						bigImageViwList.add(object.getString("photo"));
					}
					lifePhotoArea.setVisibility(View.VISIBLE);
				} else
				{
					lifePhotoArea.setVisibility(View.GONE);
				}

				// 展示空闲时间
				JSONArray freeTimeArray = data.getJSONArray("freetime");
				CustomWidget.buildMyResumeFreeTimeWidget(freeTimeArray, this);

				// 求职意向
				JSONArray gangweiArray = data.getJSONArray("jobsorts");
				// Names are joined with "、" and no trailing mark, so ["A","B","C"] gives "A、B、C";
				// an empty array leaves the earlier text unchanged.
				if (gangweiArray != null && gangweiArray.length() > 0)
				{
					String gangweix = "";
					for (int i = 0; i < gangweiArray.length(); i++)
					{
						JSONObject object = gangweiArray.getJSONObject(i);
						String name = object.getString("name");
						if (i != gangweiArray.length() - 1)
						{
							gangweix += name + "、";
						} else
						{
							gangweix += name;
						}
					}
					jobIntenContentText.setText(gangweix);
				}
				// 求职意向地址
				JSONArray gangweiAreaArray = data.getJSONArray("areas");
				// Joined the same way as the job names above.
				if (gangweiAreaArray != null && gangweiAreaArray.length() > 0)
				{
					String gangweiareax = "";
					for (int i = 0; i < gangweiAreaArray.length(); i++)
					{
						JSONObject object = gangweiAreaArray.getJSONObject(i);
						String name = object.getString("name");
						if (i != gangweiAreaArray.length() - 1)
						{
							gangweiareax += name + "、";
						} else
						{
							gangweiareax += name;
						}
					}
					hopeAddressContentText.setText(gangweiareax);
				}
			}
		} catch (JSONException e)
		{
			showViews(3);
			emptyDataText.setText("很抱歉\n没有您要找的信息");
		}
	}

	@Override
	public void onClick(View v)
	{
		// Photo views carry the "lifePhotos" tag and an index tag; the index is passed with the
		// full URL list so the pager opens at that photo.
		if (v.getTag() != null && v.getTag().toString().equals("lifePhotos"))
		{
			int index = (Integer) v.getTag(R.id.resume_life_photo_id1);
			Intent intent = new Intent(this, ImagePagerActivity.class);
			intent.putExtra("image_urls", bigImageViwList);
			intent.putExtra("image_index", index);
			startActivity(intent);
		} else
			switch (v.getId())
			{
				case R.id.back_btn:
					finish();
					break;
				case R.id.save_btn:// 编辑简历
					// Edit and create both open the editor with code 518, which onActivityResult
					// watches for.
					AndroidUtil.startActivity(this, CreateNewAndEditResumeActivity.class, null, 518);
					break;
				case R.id.noResumeCreateBtn:// 创建简历
					AndroidUtil.startActivity(this, CreateNewAndEditResumeActivity.class, null, 518);
					break;
			}
	}

	/**
	 * 加载数据
	 */
	private void loadData()
	{
		NetWorkRequest.request("resume_get", null, new IRequest()
		{
			@Override
			public void respone(String result)
			{
				// An empty response, or one that does not parse, shows state 3.
				if (TextUtils.isEmpty(result))
				{
					emptyDataText.setText("很抱歉\n没有您要找的信息");
					showViews(3);
				} else
				{
					try
					{
						JSONObject object = new JSONObject(result);
						int code = object.getInt("code");
						// The code is passed to accountFail before success is read.
						AndroidUtil.accountFail(code, MyResumeActivity.this, "MyResumeActivity", true);
						boolean success = object.getBoolean("success");
						if (success)
						{
							// Content state is shown before drawing, so a JSONException inside
							// showResume can still switch to state 3.
							showViews(1);
							JSONObject data = object.getJSONObject("data");
							showResume(data);
							// The cache is written only when the cache flag is false; the flag is
							// then set, so later opens take the cached path in initDatas.
							if (!SharedPreferencesUtils.getCacheResume())
							{
								if (baseInfo != null)
								{
									baseInfo = null;
								}
								baseInfo = new BaseInfo();
								baseInfo.setToken(AndroidUtil.getPersionIdByToken());
								baseInfo.setPhotoUrl(data.getString("photo"));
								// The whole data object is stored as text, which showResume later
								// parses back.
								baseInfo.setResumeContent(data.toString());
								baseInfoDs.insertBaseInfo(baseInfo);
								SharedPreferencesUtils.setCacheResume(true);
							}
						} else
						{
							emptyDataText.setText(object.getString("msg"));
							showViews(3);
						}
					} catch (JSONException e)
					{
						emptyDataText.setText("很抱歉\n没有您要找的信息");
						showViews(3);
						e.printStackTrace();
					}

				}
			}
		});
	}

	/**
	 * 根据不同的标识展示不同的界面
	 * 
	 * @param which
	 */
	private void showViews(int which)
	{
		// Each state shows one of the content, no-resume, error or loading areas and hides the
		// other three; the edit button shows only in state 1 and the animation runs only in state
		// 4; any other value changes nothing.
		if (which == 1)
		{
			editResumeBtn.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.VISIBLE);
			noResumeArea.setVisibility(View.GONE);
			emptyDataArea.setVisibility(View.GONE);
			noDataLoading.setVisibility(View.GONE);
			noDataLoadingAnimation(false);
		} else if (which == 2)
		{
			noResumeArea.setVisibility(View.VISIBLE);
			editResumeBtn.setVisibility(View.GONE);
			scrollView.setVisibility(View.GONE);
			emptyDataArea.setVisibility(View.GONE);
			noDataLoading.setVisibility(View.GONE);
			noDataLoadingAnimation(false);
		} else if (which == 3)
		{
			emptyDataArea.setVisibility(View.VISIBLE);
			editResumeBtn.setVisibility(View.GONE);
			scrollView.setVisibility(View.GONE);
			noResumeArea.setVisibility(View.GONE);
			noDataLoading.setVisibility(View.GONE);
			noDataLoadingAnimation(false);
		} else if (which == 4)
		{
			emptyDataArea.setVisibility(View.GONE);
			editResumeBtn.setVisibility(View.GONE);
			scrollView.setVisibility(View.GONE);
			noResumeArea.setVisibility(View.GONE);
			noDataLoading.setVisibility(View.VISIBLE);
			noDataLoadingAnimation(true);
		}
	}

	/**
	 * 加载动画
	 * 
	 * @param isStart
	 */
	public void noDataLoadingAnimation(boolean isStart)
	{
		// The image's background must be an AnimationDrawable, or this cast throws.
		AnimationDrawable animationDrawable = (AnimationDrawable) noDataLodingImageView.getBackground();
		if (isStart)
		{
			animationDrawable.start();
		} else
		{
			animationDrawable.stop();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a 518 result with code 257 redraws; any other result leaves the screen as it was.
		if (requestCode == 518 && resultCode == 257)
		{// 创建简历之后从缓存读取新数据刷新界面
			try
			{
				baseInfo = baseInfoDs.queryBaseInfo(AndroidUtil.getPersionIdByToken());
				// A cached record with unparsable content goes to state 3 through the catch below.
				if (baseInfo != null)
				{// 展示数据
					showViews(1);
					showResume(new JSONObject(baseInfo.getResumeContent()));
				} else
				{
					showViews(3);
				}
			} catch (JSONException e)
			{
				showViews(3);
				e.printStackTrace();
			}
		}
	}
}
