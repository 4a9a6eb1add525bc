/*
 * Runs a resume form that serves both creation and editing: initDatas picks the mode from a stored
 * flag, loads the cached resume JSON for the current token, and showResume spreads it over the
 * views and backing fields. Pickers started from onClick report back through onActivityResult,
 * which keeps their raw JSON in fields such as freeTimeData and hopeAddressData so it can be sent
 * later. Photos travel from photoSelect through PhotoChangeActivity to loadImg, whose worker
 * thread reports to handler; whoUsePhotoWidget decides whether the returned URL becomes the avatar
 * or a life photo. saveData validates with judge, posts the form, and on success caches
 * buildResumeContent locally.
 */
package com.lorrera.jianzhi.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrera.jianzhi.R;
import com.lorrera.jianzhi.db.NetWorkRequest;
import com.lorrera.jianzhi.ds.IBaseInfoDs;
import com.lorrera.jianzhi.entry.BaseInfo;
import com.lorrera.jianzhi.entry.IRequest;
import com.lorrera.jianzhi.factory.DSFactory;
import com.lorrera.jianzhi.util.AndroidUtil;
import com.lorrera.jianzhi.util.BitmapUtils;
import com.lorrera.jianzhi.util.ConstantCode;
import com.lorrera.jianzhi.util.FileUtils;
import com.lorrera.jianzhi.util.GetPhotoAlbumPath;
import com.lorrera.jianzhi.util.ImageDownUtils;
import com.lorrera.jianzhi.util.SharedPreferencesUtils;
import com.lorrera.jianzhi.widget.CustomWidget;
import com.lorrera.jianzhi.widget.DialogHintOne;
import com.lorrera.jianzhi.widget.DialogHintTwo;
import com.lorrera.jianzhi.widget.DialogHintTwo.DialogHintCallBack;
import com.lorrera.jianzhi.widget.photoSelectDialog;
import com.lorrera.jianzhi.widget.timepicker.OptionsPopupWindow;
import com.lorrera.jianzhi.widget.timepicker.OptionsPopupWindow.OnOptionsSelectListener;
import com.lorrera.jianzhi.widget.timepicker.TimePopupWindow;
import com.lorrera.jianzhi.widget.timepicker.TimePopupWindow.OnTimeSelectListener;
import com.lorrera.jianzhi.widget.timepicker.TimePopupWindow.Type;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves the areas and buttons registered in initViews and also the life-photo cells,
 * which it tells apart by their "lifePhotos" tag; the activity itself is handed to CustomWidget
 * each time the photo row is rebuilt.
 */
public class CreateNewAndEditResumeActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * createBtn is shown in create mode and save_btn in edit mode; both end in saveData.
	 */
	private Button createBtn;
	private ImageView back_btn;
	private EditText name_editText;
	private RelativeLayout head_area, freeTime_area, jobIntent_area,
			hopeAddress_area, introduceMyself_area, sex_area,
			birthday_area, homeAddress_area, degree_area,inSchoolTime_area,current_status_area,contact_area;
	private TextView freeTime_text, jobIntent_text, hopeAddress_text,
			sex_text, birthday_text, homeAddress_text, degree_text,inSchoolTime_text,
			introduceMyself_text,contact_text,current_status_text;
	/**
	 * Height, school and QQ are typed directly, while contact_text is a plain TextView filled from
	 * the phone screen's result.
	 */
	private EditText schoole_text,height_text,qq_text;
	/**
	 * Reused for two jobs, the extras for the degree picker and the resume_save parameters, so
	 * each use clears it first.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();// 请求参数集合
	/**
	 * Raw JSON text as returned by the picker screens or read from the cached resume, kept so it
	 * can be resent unchanged and handed back to the pickers as the current selection. curAreaData
	 * holds an object and the others hold arrays; lifePhotosData starts as "[]" so it parses
	 * before anything is loaded. degreeCode is the code sent to the server, while degree_text only
	 * shows the name.
	 */
	private String degreeCode = "",curAreaData = "",freeTimeData = "",
			jobIntentData = "",hopeAddressData = "",lifePhotosData = "[]",
			age = "",appraise="";
	private TextView title_name;
	private BaseInfo baseInfo = null;
	/**
	 * Read once when the activity is created; buildResumeContent stores the age as this year minus
	 * the first four characters of the birthday text.
	 */
	private int currentYear = Calendar.getInstance().get(Calendar.YEAR);
	/**
	 * Local store of BaseInfo rows keyed by the token from AndroidUtil.getPersionIdByToken; read
	 * in initDatas and written after a successful save.
	 */
	private IBaseInfoDs baseInfoDs = DSFactory.getInstance().getBaseInfoDs();

	/**
	 * headPhotoUrl is the server URL of the avatar, resent on save even if unchanged; lifePhotoUrl
	 * holds the latest uploaded life photo until buildLifePhotoUrl("3") consumes it; tempPhotoPath
	 * is where the camera writes. whoUsePhotoWidget is "0" for the avatar, "1" for a life photo
	 * and empty when idle.
	 */
	private String headPhotoUrl = "", lifePhotoUrl = "", tempPhotoPath = "",
			whoUsePhotoWidget = "";// 标识
	private Button save_btn;
	private InputMethodManager imm;
	private LinearLayout lifePhotoContentArea;
	private ImageView head_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_new_resume);
		// Used to hide the keyboard before the wheel pickers open so they are not covered.
		imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// initViews must run first because initDatas writes into the views it binds.
		initViews();
		initDatas();
	}

	/**
	 * Binds the views the form uses and makes the activity the click listener for the tappable
	 * areas and both buttons; the typed fields need no listener.
	 */
	private void initViews() {
		// 布局
		head_area = (RelativeLayout) findViewById(R.id.head_area);
		freeTime_area = (RelativeLayout) findViewById(R.id.freeTime_area);
		jobIntent_area = (RelativeLayout) findViewById(R.id.jobIntent_area);
		hopeAddress_area = (RelativeLayout) findViewById(R.id.hopeAddress_area);
		introduceMyself_area = (RelativeLayout)findViewById(R.id.introduceMyself_area);
		sex_area = (RelativeLayout) findViewById(R.id.sex_area);
		birthday_area = (RelativeLayout) findViewById(R.id.birthday_area);
		homeAddress_area = (RelativeLayout) findViewById(R.id.homeAddress_area);
		degree_area = (RelativeLayout) findViewById(R.id.degree_area);
		inSchoolTime_area = (RelativeLayout)findViewById(R.id.inSchoolTime_area);
		current_status_area = (RelativeLayout)findViewById(R.id.current_status_area);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		// 文本
		freeTime_text = (TextView) findViewById(R.id.freeTime_text);
		jobIntent_text = (TextView) findViewById(R.id.jobIntent_text);
		hopeAddress_text = (TextView) findViewById(R.id.hopeAddress_text);
		sex_text = (TextView) findViewById(R.id.sex_text);
		birthday_text = (TextView) findViewById(R.id.birthday_text);
		homeAddress_text = (TextView) findViewById(R.id.homeAddress_text);
		degree_text = (TextView) findViewById(R.id.degree_text);
		inSchoolTime_text = (TextView)findViewById(R.id.inSchoolTime_text);
		introduceMyself_text = (TextView)findViewById(R.id.introduceMyself_text);
		title_name = (TextView) findViewById(R.id.title_name);
		current_status_text = (TextView)findViewById(R.id.current_status_text);
		// 编辑框
		name_editText = (EditText) findViewById(R.id.name_editText);
		contact_text = (TextView)findViewById(R.id.contact_text);
		qq_text = (EditText) findViewById(R.id.qq_text);
		height_text = (EditText)findViewById(R.id.height_text);
		schoole_text = (EditText)findViewById(R.id.school_text);
		// 图像
		head_image = (ImageView) findViewById(R.id.head_image);
		// 容器
		lifePhotoContentArea = (LinearLayout)findViewById(R.id.lifePhotoContentArea);
		contact_area = (RelativeLayout)findViewById(R.id.contact_area);
		//保存
		save_btn = (Button) findViewById(R.id.save_btn);
		createBtn = (Button)findViewById(R.id.createBtn);
		createBtn.setOnClickListener(this);
		save_btn.setOnClickListener(this);
		head_area.setOnClickListener(this);
		freeTime_area.setOnClickListener(this);
		jobIntent_area.setOnClickListener(this);
		hopeAddress_area.setOnClickListener(this);
		introduceMyself_area.setOnClickListener(this);
		sex_area.setOnClickListener(this);
		birthday_area.setOnClickListener(this);
		homeAddress_area.setOnClickListener(this);
		degree_area.setOnClickListener(this);
		inSchoolTime_area.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		contact_area.setOnClickListener(this);
		current_status_area.setOnClickListener(this);
	}

	/**
	 * The resume flag, set after a successful save, switches between edit mode, with save_btn
	 * labelled 确定, and create mode, with createBtn; both buttons lead to the same saveData.
	 */
	private void initDatas() {
		// 先判断是不是编辑
		if (SharedPreferencesUtils.getResumeFlag()) {
			save_btn.setVisibility(View.VISIBLE);
			createBtn.setVisibility(View.GONE);
			save_btn.setText("确定");
			title_name.setText("编辑简历");
		} else {
			save_btn.setVisibility(View.GONE);
			createBtn.setVisibility(View.VISIBLE);
			title_name.setText("创建简历");
		}
		// The add cell, for a form that showResume does not fill up to the photos.
		buildLifePhotoUrl("0",-1);
		// 初始化员工简历data
		baseInfo = baseInfoDs
				.queryBaseInfo(AndroidUtil.getPersionIdByToken());
		// No cached row or empty content leaves the form blank except for the add cell; content
		// that is not a JSON object is dropped by the catch and the form stays blank as well.
		if (baseInfo!=null && !TextUtils.isEmpty(baseInfo.getResumeContent())) {
			try {
				JSONObject obj = new JSONObject(baseInfo.getResumeContent());
				showResume(obj);
			} catch (JSONException e) {
				e.getLocalizedMessage();
			}
		}
	}


	@Override
	public void onClick(View v) {
		// Life-photo cells carry their position under the resume_life_photo_id1 key, with -1
		// marking the add cell: tapping it starts a pick, and tapping any other cell deletes that
		// position at once, without confirmation.
		if (v.getTag()!=null && v.getTag().toString().equals("lifePhotos")) {
			// 从中拿到位置的索引号
			int index = (Integer)v.getTag(R.id.resume_life_photo_id1);
			if (index==-1) {
				// Must be set before the pick starts, because loadImg picks its endpoint from this
				// value and handler uses it to decide where the URL goes.
				whoUsePhotoWidget = "1";// 生活照
				photoSelect(R.id.resume_life_photo_id1);
			} else {
				// 删除图片操作
				buildLifePhotoUrl("4",index);
				AndroidUtil.toast(CreateNewAndEditResumeActivity.this, "删除操作");
			}
		} else {
			switch (v.getId()) {
			case R.id.head_area:// 头像
				// Marks an avatar upload; any value other than "1" makes loadImg post to
				// upload_photo.
				whoUsePhotoWidget = "0";// 头像
				photoSelect(R.id.head_area);
				break;
			case R.id.freeTime_area:// 空闲时间
				Intent freeTimeIntent = new Intent(CreateNewAndEditResumeActivity.this,
						FreeTimeActivity.class);
				// The current timetable JSON is passed so FreeTimeActivity can show it; the result
				// comes back under 516.
				freeTimeIntent.putExtra("freeTimeData", freeTimeData);
				startActivityForResult(freeTimeIntent, 516);
				break;
			case R.id.jobIntent_area:// 求职意向
				// The current selection reaches CommonSelectActivity through FileUtils rather than
				// the intent; the chosen items return as a JSON array under 513.
				FileUtils.setTempHopeJobSelect(new StringBuffer().append(jobIntentData));
				Intent jobIntentIntent = new Intent(CreateNewAndEditResumeActivity.this,CommonSelectActivity.class);
				jobIntentIntent.putExtra("name", "求职意向");
				jobIntentIntent.putExtra("code", "");
				jobIntentIntent.putExtra("apiname", "common_jobsort");
				jobIntentIntent.putExtra("title", "求职意向");
				startActivityForResult(jobIntentIntent, 513);
				break;
			case R.id.hopeAddress_area:// 期望地点
				// Shares its FileUtils slot with the home-address picker below, so it is refilled
				// with the expected-place array each time, and whichever screen opens gets its own
				// selection.
				FileUtils.setTempHopeAdressSelect(new StringBuffer().append(hopeAddressData));
				Intent workRegionIntent = new Intent(CreateNewAndEditResumeActivity.this, CommonSelectActivity.class);
				workRegionIntent.putExtra("name", "期望地点");
				workRegionIntent.putExtra("code", "");
				workRegionIntent.putExtra("apiname", "common_areasimple");
				startActivityForResult(workRegionIntent, 514);
				break;
			case R.id.introduceMyself_area:// 自我评价
				// The current appraisal text is passed as the "appraise" extra; the edited text
				// returns under 519.
				AndroidUtil.startActivity(CreateNewAndEditResumeActivity.this,ResumeEvaluationActivity.class,
						"appraise", appraise, 519);
				break;
			case R.id.sex_area:
				// 隐藏键盘
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// 性别选择
				final ArrayList<String> list = new ArrayList<String>(Arrays.asList(
						"男","女"));
				// Preselects the wheel: 0 when the text is 男 and 1 otherwise, so an empty field
				// starts on 女.
				int sex = 0;
				if (sex_text.getText().toString().equals("男")) {
					sex = 0;
				} else {
					sex = 1;
				}
				final OptionsPopupWindow optionsPopupWindow = new OptionsPopupWindow(CreateNewAndEditResumeActivity.this,sex, "性别");
				optionsPopupWindow.wheelOptions.setPicker(list, sex);
				optionsPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				optionsPopupWindow
						.setOnoptionsSelectListener(new OnOptionsSelectListener() {
							@Override
							public void onOptionsSelect(int options1, int option2,
									int options3) {
								// options1 indexes the two-item list, so the chosen label goes
								// straight into sex_text, which saveData later maps to "1" or "2".
								String selectedStr = list.get(options1);
								if(!selectedStr.equals("")){
									sex_text.setText(selectedStr);
								}else{
									sex_text.setText("男");
								}
							}
						});
				break;
			case R.id.birthday_area:// 出生年月
				//隐藏键盘
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				TimePopupWindow timePopWin = new TimePopupWindow(CreateNewAndEditResumeActivity.this, Type.YEAR_MONTH_DAY,"出生日期");
				// Birth years offered run from 1960 to 2000; the current text is passed so the
				// wheel starts on it, and the chosen date replaces it, trimmed.
				timePopWin.setRange(1960, 2000);
				timePopWin.showAtLocation(birthday_area, Gravity.BOTTOM, 0,0, birthday_text.getText().toString().trim());
				timePopWin.setOnTimeSelectListener(new OnTimeSelectListener() {
					@Override
					public void onTimeSelect(String date) {
						birthday_text.setText(date.trim());
					}
				});
				break;
			case R.id.homeAddress_area:// 现居地点
				FileUtils.setTempHopeAdressSelect(new StringBuffer().append(curAreaData));
				// AddreeSelectActivity returns both the area JSON and its display text under 517.
				Intent homeAddressIntent = new Intent(CreateNewAndEditResumeActivity.this,
						AddreeSelectActivity.class);
				homeAddressIntent.putExtra("name", "现居地");
				homeAddressIntent.putExtra("code", "");
				homeAddressIntent.putExtra("apiname", "common_area");
				startActivityForResult(homeAddressIntent, 517);
				break;
			case R.id.current_status_area:// 当前状态
				//隐藏键盘
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				final ArrayList<String> alist = new ArrayList<String>(Arrays.asList(
						"在校学生","已经毕业"));
				OptionsPopupWindow optionPopupWindow2 =null ;
				// Same preselection rule as for sex: 在校学生 gives 0, and anything else, including
				// empty, gives 1.
				int in_school = 0;
				if (current_status_text.getText().toString().equals("在校学生")) {
					in_school = 0;
				} else {
					in_school = 1;
				}
				optionPopupWindow2 = new OptionsPopupWindow(CreateNewAndEditResumeActivity.this, in_school,"当前状态");
				optionPopupWindow2.wheelOptions.setPicker(alist, in_school);
				optionPopupWindow2.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				optionPopupWindow2
						.setOnoptionsSelectListener(new OnOptionsSelectListener() {
							@Override
							public void onOptionsSelect(int options1, int option2,
									int options3) {
								String selectedStr = alist.get(options1);
								if(!selectedStr.equals("")){
									current_status_text.setText(selectedStr);
								}else{
									current_status_text.setText("在校学生");
								}
							}
						});
				break;
			case R.id.degree_area:// 学历要求
				// name carries the current degree label so the list can mark it; the reply under
				// 515 is used only with RESULT_OK.
				map.clear();
				map.put("apiName", "common_degree");
				map.put("name", degree_text.getText().toString());
				AndroidUtil.startActivity(CreateNewAndEditResumeActivity.this,
						CommonSingleSelectionActivity.class, map, 515);
				break;
			case R.id.inSchoolTime_area://在校时间
				//隐藏键盘
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// The range is shown as the start year, one separator and the end year. judge,
				// saveData and buildResumeContent read the years back with substring(0, 4) and
				// substring(5, 9), so that nine-character layout must be kept.
				TimePopupWindow inSchoolTimePopupWindow = new TimePopupWindow(CreateNewAndEditResumeActivity.this, Type.YEAR_TO_YEAR,"在校时间");
				inSchoolTimePopupWindow.setRange(1990, 2025);
				inSchoolTimePopupWindow.showAtLocation(birthday_area, Gravity.BOTTOM, 0,0, inSchoolTime_text.getText().toString().trim());
				inSchoolTimePopupWindow.setOnTimeSelectListener(new OnTimeSelectListener() {
					@Override
					public void onTimeSelect(String date) {
						inSchoolTime_text.setText(date.trim());
					}
				});
				break;
			case R.id.contact_area://联系方式
				// The phone number is edited on its own screen and returns under 520.
				AndroidUtil.startActivity(CreateNewAndEditResumeActivity.this,EditBindTelephoneActivity.class,
						"phone_number", contact_text.getText().toString(), 520);
				break;
			case R.id.createBtn:// 保存简历
				saveData();				
				break;
			case R.id.back_btn:// 退出简历
				//询问一番
				DialogHintTwo dialogHintTwo = new DialogHintTwo(CreateNewAndEditResumeActivity.this, 
						"你正在编辑，是否退出");
				dialogHintTwo.setCallBack(new DialogHintCallBack() {
					@Override
					public void clickOk() {
						finish();
					}
				});
				dialogHintTwo.show();
				break;
			case R.id.save_btn:
				saveData();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 解析数据
	 * 
	 * @param obj
	 */
	public void showResume(JSONObject obj) {
		// Reads the same keys that buildResumeContent writes. Most reads use getString,
		// getJSONObject or getJSONArray, which throw on a missing key, so parsing stops there:
		// later fields keep their previous values and the catch swallows the error.
		try {
			if (obj != null) {
				// 获取头像地址 
				String photo = obj.getString("photo");
				// Kept so that an unchanged avatar is resent on save.
				headPhotoUrl = photo;
				if (!TextUtils.isEmpty(photo)) {
					ImageDownUtils.getImageDownInstance().getBitmapWithCache(photo, head_image, R.drawable.wodetouxiangx1,true);
				} else {
					head_image.setImageResource(R.drawable.wodetouxiangx1);
				}
				// 姓名
				String user_name = obj.getString("user_name");
				name_editText.setText(user_name);
				// 出生年月
				String birthday2 = obj.getString("birthday2");
				birthday_text.setText(birthday2);
				// 年龄
				age = obj.getString("age");
				// 性别
				String sex = obj.getString("sex");
				// Stored codes "1" and "2" become 男 and 女; any other value leaves the field empty,
				// which judge then rejects.
				if (sex.equals("1")) {
					sex_text.setText("男");
				} else if (sex.equals("2")) {
					sex_text.setText("女");
				} else {
					sex_text.setText("");
				}
				//当前状态
				String current_status = "";
				// optString is used here, so a missing in_school key yields an empty status rather
				// than an exception.
				if(obj.optString("in_school").equals("1")){
					current_status = "在校学生";
				}else if(obj.optString("in_school").equals("2")){
					current_status = "已经毕业";
				}
				current_status_text.setText(current_status);
				// 身高
				String stature = obj.getString("stature");
				height_text.setText(stature);
				// 学历
				String degreeName = obj.getString("degree_text");
				degree_text.setText(degreeName);
				//学校
				String school = obj.getString("school");
				schoole_text.setText(school);
				// 现居地
				JSONObject cur_area = obj.getJSONObject("cur_area");
				homeAddress_text.setText(cur_area.getString("name"));
				// The whole object is kept so buildResumeContent can parse it back with new
				// JSONObject.
				curAreaData = cur_area.toString();
				//联系方式
				String mobile_phone = obj.getString("mobile_phone");
				contact_text.setText(mobile_phone);
				//qq
				String qq = obj.getString("qq");
				qq_text.setText(qq);
				//degree
				String degree = obj.getString("degree");
				// The code goes to the server, while degree_text above shows only the name.
				degreeCode = degree;
				//在校时间
				String edu_start_year = obj.getString("edu_start_year");
				String edu_end_year = obj.getString("edu_end_year");
				// Both years must be present to show "start-end"; otherwise the text keeps
				// whatever it had.
				if ((!TextUtils.isEmpty(edu_start_year)) &&( !TextUtils.isEmpty(edu_end_year))) {
					inSchoolTime_text.setText(edu_start_year+"-"+edu_end_year);
				}
				//自我评价
				appraise = obj.getString("appraise");
				introduceMyself_text.setText(appraise);
				// 生活照
				JSONArray photos = obj.getJSONArray("photos");
				// Server photos replace the array; mode "0" then appends a fresh add placeholder
				// and redraws, so the placeholder added in initDatas is discarded.
				lifePhotosData = photos.toString();
				buildLifePhotoUrl("0",-1);
				// 空闲时间选择
				JSONArray freeTime = obj.getJSONArray("freetime");
				freeTimeData = freeTime.toString();
				// Shows 已填 if any entry has any of morning, afternoon or night set to "1", and 未填
				// for an empty array; a non-empty array with no slot set leaves the text
				// unchanged.
				if (freeTime != null && freeTime.length() > 0) {
					for (int i = 0; i < freeTime.length(); i++) {
						JSONObject item = freeTime.getJSONObject(i);
						boolean morning;
						if (item.getString("morning").equals("1")) {
							morning = true;
						}else{
							morning = false;
						}
						boolean afternoon;
						if (item.getString("afternoon").equals("1")) {
							afternoon = true;
						}else{
							afternoon = false;
						}
						boolean night;
						if (item.getString("night").equals("1")) {
							night = true;
						}else{
							night = false;
						}
						if (morning || night || afternoon) {
							freeTime_text.setText("已填");
						}
					}
				} else {
					freeTime_text.setText("未填");
				}
				//求职意向
				JSONArray jobsorts = obj.getJSONArray("jobsorts");
				// Names from each array are joined for display, while the raw arrays are kept for
				// sending.
				parsingJSONArray(jobsorts,"jobsorts");
				//期望地点
				JSONArray areas = obj.getJSONArray("areas");
				parsingJSONArray(areas,"areas");
			}
		} catch (JSONException e) {
			e.getLocalizedMessage();
		}
	}
	
	/**
	 * 装载数据 以及文本框显示
	 * @param array
	 * @param which
	 */
	private void parsingJSONArray(JSONArray array,String which) {
		// Joins the "name" of every element with 、, so three names A, B, C give "A、B、C". A null or
		// empty array changes nothing, so the text and stored data keep their previous values.
		if (array != null && array.length() > 0) {
			try {
				String str = "";
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					String name = obj.getString("name");
					if (i != array.length() - 1) {
						str = str + name + "、";
					} else {
						str = str + name;
					}
				}
				// which chooses the target field; any other value only builds the string and
				// stores nothing.
				if (which.equals("areas")) {// 期望地点
					//保存数据 进行下页面的传递
					hopeAddressData = array.toString();
					hopeAddress_text.setText(str);
				} else if(which.equals("jobsorts")) {
					jobIntentData = array.toString();
					jobIntent_text.setText(str);
				}
			} catch (JSONException e) {
				e.getLocalizedMessage();
			}
		}
	}
	
	
	/***
	 * 处理图片
	 * 
	 * @param addOrRemvoe
	 *            0:添加占位; 1:移除占位; 3:添加照片; 4:删除指定照片
	 */
	private void buildLifePhotoUrl(String addOrRemvoe,int index) {
		// Always reparses lifePhotosData, edits it, writes it back and redraws the row, so the
		// string is the single source for the photo row. While editing, its last element is the
		// {"photo":"add"} placeholder that the row shows as the add cell.
		try {
			JSONArray obj = new JSONArray(lifePhotosData);
			// Mode "0" appends the placeholder without checking for an existing one, so callers
			// use it only after the old placeholder is gone or was never present.
			if (addOrRemvoe.equals("0")) {// 添加
				JSONObject jsonobject = new JSONObject();
				jsonobject.put("photo", "add");
				obj.put(jsonobject);
				lifePhotosData = obj.toString();
			} else if (addOrRemvoe.equals("1")) {// 删除
				JSONArray newJ = new JSONArray();
				for (int i = 0; i < obj.length(); i++) {
					if (!obj.getJSONObject(i).getString("photo").equals("add")) {
						newJ.put(obj.getJSONObject(i));
					}
				}
				lifePhotosData = newJ.toString();
			} else if (addOrRemvoe.equals("3")) {// 添加
				JSONObject jsonobject = new JSONObject();
				jsonobject.put("photo", lifePhotoUrl);
				obj.put(obj.length() - 1, jsonobject);
				lifePhotosData = obj.toString();
				if (obj.length()<=6) {
					buildLifePhotoUrl("0",-1);
				}
			}else if (addOrRemvoe.equals("4")) {// 删除
				// Mode "4" with index -1 deletes nothing, but the row is still redrawn below.
				if (index > -1) { // 有删除的东西
					JSONArray newJ = new JSONArray();
					for (int i = 0; i < obj.length(); i++) {
						if (index != i) {
							newJ.put(obj.getJSONObject(i));
						}
					}
					lifePhotosData = newJ.toString();
				}
			}
			// Runs after every mode, including unknown ones, and is skipped only when a
			// JSONException aborts the method.
			CustomWidget.buildMyResumeLifePhotoWidget(
					CreateNewAndEditResumeActivity.this, lifePhotoContentArea,
					new JSONArray(lifePhotosData), this);
		} catch (JSONException e) {
			e.getLocalizedMessage();
		}
	}

	/**
	 * 保存简历
	 */
	private void saveData() {
		// Nothing is sent unless judge passes; judge has already shown its own message.
		boolean judgeResult = judge();
		if (judgeResult) {
			showProgressDialog(CreateNewAndEditResumeActivity.this, "保存中...");
			// 拼接数据
			map.clear();
			map.put("photo", headPhotoUrl);
			map.put("freetime", freeTimeData);
			map.put("jobsorts", jobIntentData);
			map.put("areas", hopeAddressData);
			map.put("user_name", name_editText.getText().toString());// 姓名
			// 男 maps to "1" and anything else to "2", the codes showResume reads back.
			map.put("sex", sex_text.getText().equals("男") ? "1" : "2");// 性别
			map.put("in_school", current_status_text.getText().equals("在校学生") ? "1" : "2");//当前状态
			map.put("birthday2", birthday_text.getText().toString());// 出生年月
			map.put("cur_area", curAreaData);// 现居地
			map.put("stature", height_text.getText().toString());// 身高
			map.put("school", schoole_text.getText().toString());// 学校
			map.put("degree", degreeCode);//学历
			String inSchooltime = inSchoolTime_text.getText().toString();
			// The substrings rely on the start-end layout that judge has just parsed successfully
			// at the same positions.
			map.put("edu_start_year", TextUtils.isEmpty(inSchooltime)?"":inSchooltime.substring(0, 4));//入学年份
			map.put("edu_end_year", TextUtils.isEmpty(inSchooltime)?"":inSchooltime.substring(5, 9));//离校年份
			map.put("mobile_phone",contact_text.getText().toString());//联系电话
			map.put("qq",qq_text.getText().toString());//qq
			map.put("appraise",introduceMyself_text.getText().toString());//介绍自己
			// The placeholder is stripped before photos are read into the map and before
			// buildResumeContent runs on success, so neither the request nor the cache contains
			// it.
			buildLifePhotoUrl("1",-1);// 移除添加占位
			map.put("photos", lifePhotosData);// 生活照

			NetWorkRequest.request("resume_save", map, new IRequest() {
				@Override
				public void respone(String result) {
					try {
						JSONObject obj = new JSONObject(result);
						// The code is handed to accountFail before success is checked, so account
						// failures are handled even when the save is rejected.
						int code = obj.getInt("code");
						AndroidUtil.accountFail(code,
								CreateNewAndEditResumeActivity.this,
								"CreateNewAndEditResumeActivity", true);
						boolean success = obj.getBoolean("success");
						if (success) {
							MiStatInterface.recordCountEvent("每天注册的简历数", "lorrera_register_resume_event");
							if (baseInfo!=null) {
								baseInfo = null;
							}
							// The cached row for this token is rebuilt from the form and written
							// with insertBaseInfo; initDatas reads it the next time the screen
							// opens.
							baseInfo = new BaseInfo();
							baseInfo
									.setToken(AndroidUtil.getPersionIdByToken());
							baseInfo.setPhotoUrl(headPhotoUrl);
							baseInfo.setResumeContent(buildResumeContent());
							baseInfoDs.insertBaseInfo(baseInfo);
							// Setting the resume flag makes the next open start in edit mode.
							SharedPreferencesUtils.setResumeFlag(true);// 标示已经保存简历
							SharedPreferencesUtils.setCacheResume(true);// 缓存有简历
							// 257 tells the calling screen that a resume now exists.
							CreateNewAndEditResumeActivity.this.setResult(257);//向父页面传递数据
							ConstantCode.loginSuccess = "1";// 标记登陆后有简历
							dimissProgressDialog("保存成功", true, true);
						} else {
							// 请求失败 还原生活照的添加占位
							buildLifePhotoUrl("0",-1);
							dimissProgressDialog(obj.getString("msg"), false,
									false);							
						}
					} catch (JSONException e) {
						buildLifePhotoUrl("0",-1);// 还原生活照的添加占位
						dimissProgressDialog("保存失败", false, false);
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * 验证
	 */
	private boolean judge() {
		// Checks run in a fixed order, and the first failure shows one message and returns false,
		// so the user sees one problem at a time. Height, school, degree and the photos are not
		// checked.
		if (!freeTime_text.getText().toString().equals("已填")) {
			judgeDialog("请选择空闲时间");
			return false;
		} else if (TextUtils.isEmpty(jobIntent_text.getText().toString())) {
			judgeDialog("请选择求职意向");
			return false;
		} else if (TextUtils.isEmpty(hopeAddress_text.getText().toString())) {
			judgeDialog("请选择期望地点");
			return false;
		} else {
			String nameStr = name_editText.getText().toString();
			// The name must be 2 to 6 characters long.
			if (TextUtils.isEmpty(nameStr)||(nameStr.length()<2 || nameStr.length()>6)) {
				judgeDialog("请输入姓名2-6个字符");
				return false;
			} else if (TextUtils.isEmpty(sex_text.getText().toString())) {
				judgeDialog("请选择你的性别");
				return false;
			} else if (TextUtils.isEmpty(birthday_text.getText().toString())) {
				judgeDialog("请选择你出生年月");
				return false;
			} else if (TextUtils.isEmpty(homeAddress_text.getText().toString())) {
				judgeDialog("请选择你的现居地");
				return false;
			} else if (TextUtils.isEmpty(current_status_text.getText().toString())) {
				judgeDialog("请选择当前状态");
				return false;
			} else {
				String contact = contact_text.getText().toString();
				String qq = qq_text.getText().toString();
				// The contact number is required and must be exactly 11 digits.
				if (TextUtils.isEmpty(contact)||(contact.length()!=11 || !AndroidUtil.isNumber(contact))) {
					judgeDialog("请输入您的联系电话");
					return false;
				}else if (!TextUtils.isEmpty(qq)&&(qq.length()<3 || qq.length()>13 || !AndroidUtil.isNumber(qq))) {
					judgeDialog("请输入3-13位数字的QQ");
					return false;
				}else if (TextUtils.isEmpty(introduceMyself_text.getText().toString())) {
					judgeDialog("请输入你的自我评价");
					return false;
				} else {
					//判断在校时间是否合规
					String InLearnTime = inSchoolTime_text.getText().toString();
					// The school period is optional, but if set its end year may not be before its
					// start year; equal years pass.
					if (!TextUtils.isEmpty(InLearnTime)) {
						int startTime = Integer.valueOf(InLearnTime.substring(0, 4));
						int endTime = Integer.valueOf(InLearnTime.substring(5, 9));
						if (endTime < startTime) {
							judgeDialog("在校时间的截止时间不能小于开始时间");
							return false;
						}
					}
					return true;
				}
			}
		}
	}

	/**
	 * 提示
	 * 
	 * @param msg
	 */
	private void judgeDialog(String msg) {
		// Shows the message in a one-button hint dialog; judge calls this right before returning
		// false.
		DialogHintOne hintDialog = new DialogHintOne(
				CreateNewAndEditResumeActivity.this, msg);
		hintDialog.show();
	}

	/**
	 * 保存简历信息
	 * 
	 * @return
	 */
	private String buildResumeContent() {
		// Builds the cached copy of the resume, which holds the sent fields plus age and
		// degree_text for display. The stored JSON strings are parsed back into nested objects and
		// arrays, so the result is a single JSON document that showResume can read. A
		// JSONException yields "", which initDatas treats as having no cached resume.
		String result = "";
		// 组合json数据
		try {
			JSONObject obj = new JSONObject();
			obj.put("photo", headPhotoUrl);// 头像地址 可以为空
			obj.put("user_name", name_editText.getText().toString());// 姓名
			obj.put("sex", sex_text.getText().equals("男") ? "1" : "2");// 性别
			obj.put("in_school", current_status_text.getText().equals("在校学生") ? "1" : "2");//当前状态
			obj.put("birthday2", birthday_text.getText().toString());// 出生年月
			obj.put("stature", height_text.getText().toString());// 身高
			obj.put("mobile_phone",contact_text.getText().toString());//联系电话
			obj.put("qq",qq_text.getText().toString());//qq
			obj.put("school", schoole_text.getText().toString());// 学校
			obj.put("degree", degreeCode);//学历
			String inSchooltime = inSchoolTime_text.getText().toString();
			obj.put("edu_start_year", TextUtils.isEmpty(inSchooltime)?"":inSchooltime.substring(0, 4));//入学年份
			obj.put("edu_end_year", TextUtils.isEmpty(inSchooltime)?"":inSchooltime.substring(5, 9));//离校年份
			obj.put("appraise",introduceMyself_text.getText().toString());//介绍自己
			// The birthday is required by judge, so its first four characters are present; age is
			// this year minus that year.
			obj.put("age", currentYear- Integer.valueOf(birthday_text.getText().toString().substring(0, 4)));// 年龄
			obj.put("degree_text", degree_text.getText().toString());// 学历------显示
			obj.put("cur_area", new JSONObject(curAreaData));// 现居地
			obj.put("jobsorts", new JSONArray(jobIntentData));// 求职意向
			obj.put("areas", new JSONArray(hopeAddressData));// 期望地点
			obj.put("freetime", new JSONArray(freeTimeData));// 空闲时间
			obj.put("photos", new JSONArray(lifePhotosData));// 生活照
			result = obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}


	/** 拍照或从系统相册选择图片 */
	private void photoSelect(final int id) {
		// 调用相机之前，先调用文件储存初始化操作
		FileUtils.initFileOperation();
		photoSelectDialog photoSelectDialog = new photoSelectDialog(
				CreateNewAndEditResumeActivity.this);
		photoSelectDialog
				.setPhotoSelectEvent(new photoSelectDialog.PhotoSelectEvent() {
					@Override
					public void photoclick() {
						Intent getImageByCamera = new Intent(
								"android.media.action.IMAGE_CAPTURE");
						String name = ConstantCode.FULL_PATH_IMAGE_CACHE
								+ "resumeheadimage_temp.jpg";
						tempPhotoPath = name;
						File temFile = new File(name);
						if (temFile != null) {
							Uri outputuri = Uri.fromFile(temFile);
							getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
									outputuri);
							startActivityForResult(getImageByCamera,
									290);
						}
					}
					@Override
					public void imageselect() {
						try {
							Intent intent = new Intent();
							intent.setType("image/*");
							intent.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(
									intent,
									289);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				});
		photoSelectDialog.getWindow().setGravity(Gravity.BOTTOM);
		// Touching outside does not close the dialog, so a choice or an explicit cancel is needed.
		photoSelectDialog.setCanceledOnTouchOutside(false);
		photoSelectDialog.show();
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Image flow: 289 is the gallery pick and 290 the camera shot (only a taken one, RESULT_OK).
		// Both hand the file to PhotoChangeActivity, whose result comes back as 261 and is uploaded.
		if (requestCode == 289) {
			// The gallery result is not checked against RESULT_OK; a cancelled pick arrives with
			// null data and is ignored here.
			if (data != null) {
				try {
					// 获取相册里面的图片 选择图片
					Uri uri = data.getData();
					String path = GetPhotoAlbumPath.getPath(
							CreateNewAndEditResumeActivity.this, uri);
					tempPhotoPath = path;
					// Only files that pass AndroidUtil.imageFormatLimit go on to the edit screen;
					// others get a toast.
					if (AndroidUtil.imageFormatLimit(path)) {
						Intent intent = new Intent(
								CreateNewAndEditResumeActivity.this,
								PhotoChangeActivity.class);
						intent.putExtra("choosephoto", path);
						startActivityForResult(intent,
								261);
					} else {
						Toast.makeText(CreateNewAndEditResumeActivity.this,
								"选择图片文件不正确", Toast.LENGTH_LONG).show();
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == 290 && resultCode == Activity.RESULT_OK) {
			// 拍摄
			Intent intent = new Intent(CreateNewAndEditResumeActivity.this,
					PhotoChangeActivity.class);
			// The camera was told to write to the file named in tempPhotoPath through
			// EXTRA_OUTPUT, so the path comes from that field rather than from the result intent.
			intent.putExtra("choosephoto", tempPhotoPath);
			startActivityForResult(intent,
					261);
		} else if (requestCode == 261) {
			// 图片编辑 跳到这里处理拿到新的途径进行上传
			if (data != null) {
				// The edited file's path arrives in the "url" extra; 2112 shows the progress
				// dialog before the upload thread starts.
				String filePath = data.getStringExtra("url");
				if (AndroidUtil.isNetworkAvailable()) {// 有网络
					buidlMessage(2112);
					loadImg(filePath);
				} else {
					AndroidUtil.toast(CreateNewAndEditResumeActivity.this,
							"网络不给力，请检查后重试！");
				}
			}
		}
		else if (requestCode == 513) {// 求职意向
			if (data != null) {
				// The returned JSON array replaces the stored selection and is re-joined for
				// display.
				jobIntentData = data.getStringExtra("data").toString();
				try {
					parsingJSONArray(new JSONArray(jobIntentData), "jobsorts");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == 514) {// 期望地点
			if (data != null) {
				hopeAddressData = data.getStringExtra("data");
				try {
					parsingJSONArray(new JSONArray(hopeAddressData), "areas");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} 
		
		// A second chain, separate from the first; the request codes differ, so at most one branch
		// of either chain runs.
		if (requestCode == 515 && resultCode == Activity.RESULT_OK) {// 学历
			if (data != null) {
				try {
					JSONObject obj = new JSONObject(
							data.getStringExtra("data"));
					if (obj != null) {
						// The code is stored for sending and the name is shown.
						degreeCode = obj.getString("code");
						degree_text.setText(obj.getString("name"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == 516) {// 空闲时间
			if (data != null) {
				// The timetable JSON replaces the stored one.
				freeTimeData = data.getStringExtra("data");
				// FreeTimeActivity returns only a timetable with at least one slot set.
				freeTime_text.setText("已填");
			}
		}else if (requestCode == 517) {// 现居地点
			if (data != null) {
				// The area JSON is kept for sending and the display text is shown.
				curAreaData = data.getStringExtra("data");
				homeAddress_text.setText(data.getStringExtra("text"));
			}
		} else if (requestCode == 519) {//自我评价
			if (data != null) {
				appraise = data.getStringExtra("data");
				introduceMyself_text.setText(appraise);
			}
		}else if (requestCode == 520) {//调用联系方式
			if (data != null) {
				contact_text.setText(data.getStringExtra("data"));
			}
		}
	}

	/**
	 * 上传图片
	 * 
	 * @param uploadFile
	 *            图片路径
	 */
	private void loadImg(final String uploadFile) {
		// Runs the upload on a worker thread, and every UI change goes through handler. The
		// multipart body is written by hand: a boundary line, a part header naming the file, a
		// blank line, the file bytes in 1 KB chunks, then the closing boundary. Outcomes map to
		// messages: success 2113, account code -3 2116, any other failure or exception 2114, and
		// no network 2115.
		Thread uploadThread = new Thread() {
			public void run() {
				super.run();
				if (AndroidUtil.isNetworkAvailable()) {
					// whoUsePhotoWidget is read when the thread runs: "1" posts to upload_album
					// and anything else to upload_photo.
					String requestUrl = ConstantCode.buildBaseRequestUrl()
							+ (whoUsePhotoWidget.equals("1") ? "upload_album" : "upload_photo");
					String end = "\r\n";// 换行
					String twoHyphens = "--";// 标记
					// The same boundary string must appear in the Content-Type header and in the
					// body, with "--" in front of it and, for the closing line, "--" after it as
					// well.
					String boundary = "*****";// 表示一个请求当中，不同参数的分割符
					HttpURLConnection con = null;
					DataOutputStream outputStream = null;
					try {
						// 新建URL对象并打开连接
						URL url = new URL(requestUrl);
						con = (HttpURLConnection) url.openConnection();
						con.setDoInput(true);
						con.setDoOutput(true);
						// POST不能使用缓存
						con.setUseCaches(false);
						con.setRequestMethod("POST");
						con.setConnectTimeout(15000);
						// 请求头部参数
						con.setRequestProperty("Connection", "Keep-Alive");
						con.setRequestProperty("Charset", "UTF-8");
						// 文件请求
						con.setRequestProperty("Content-Type",
								"multipart/form-data;boundary=" + boundary);
						outputStream = new DataOutputStream(
								con.getOutputStream());
						outputStream.writeBytes(twoHyphens + boundary + end);
						outputStream
								.writeBytes("Content-Disposition: form-data; name=\"file1\";filename=\""
										+ uploadFile + "\"" + end);
						outputStream.writeBytes(end);
						// The path given by PhotoChangeActivity is read directly; the same path is
						// sent as the part's filename.
						FileInputStream fStream = new FileInputStream(uploadFile);
						int bufferSize = 1024;// 大小
						// 字节缓存
						byte[] buffer = new byte[bufferSize];
						int length = -1;
						// 读取其中的部分长度来进行传输
						while ((length = fStream.read(buffer)) != -1) {
							outputStream.write(buffer, 0, length);
						}
						outputStream.writeBytes(end);
						outputStream.writeBytes(twoHyphens + boundary
								+ twoHyphens + end);
						// close streams
						fStream.close();
						outputStream.flush();
						// 读取返回结果
						InputStream is = con.getInputStream();
						byte[] bytes = BitmapUtils.readStream(is);
						String reply = new String(bytes, "utf-8");
						outputStream.close();
						JSONObject myObj = new JSONObject(reply);
						boolean success = myObj.getBoolean("success");
						// On success the server URL and the local path travel together, so handler
						// can reuse the local file for the avatar.
						if (success) {
							// 上传成功 拿到返回的路径
							Message msg = new Message();
							msg.what = 2113;
							Bundle bundle = new Bundle();
							JSONObject data = myObj.getJSONObject("data");
							bundle.putString("photoUrl", data.getString("url"));
							bundle.putString("baseUrl", uploadFile);
							msg.setData(bundle);
							handler.sendMessage(msg);
						} else {// 上传失败
							int code = myObj.getInt("code");
							// code 为 -3 时交由账号失效处理
							if (code == -3) {
								Message message = new Message();
								message.what = 2116;
								message.obj = code;
								handler.sendMessage(message);
								return;
							}
							buidlMessage(2114);
						}
					} catch (Exception e) {
						// Any failure, from the connection to parsing the reply, ends as the
						// generic upload-failed message.
						buidlMessage(2114);
					}
				} else {
					buidlMessage(2115);
				}
			}
		};
		// 线程开始
		uploadThread.start();
	}

	/***
	 * 异步操作
	 * 
	 * @param code
	 */
	private void buidlMessage(int code) {
		// Posts an empty message carrying only the code, for the states handler reacts to without
		// data.
		Message msg = new Message();
		msg.what = code;
		handler.sendMessage(msg);
	}

	/**
	 * Created with the no-argument constructor while the activity is being built, so it is bound
	 * to that thread's looper and its cases can touch views that the upload thread must not.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2112://上传中
				showProgressDialog(CreateNewAndEditResumeActivity.this, "上传中...");
				break;
			case 2115://网络问题
				dimiss();
				AndroidUtil.toast(CreateNewAndEditResumeActivity.this,"网络不给力,请检查网络后重试");
				break;
			case 2114://上传失败
				dimissProgressDialog("上传失败",false, false);
				break;
				
			// The avatar keeps the URL for saving, and life photos go through mode "3";
			// whoUsePhotoWidget is cleared afterwards so the next pick must set it again.
			case 2113:// result
				// 请求成功 获取数据
				String photoUrl = msg.getData().getString("photoUrl");
				String uploadedFile = msg.getData().getString("baseUrl");
				if (whoUsePhotoWidget.equals("0")) {//头像
					// The local file is decoded, rounded and saved under the server URL, so the
					// following cache lookup shows the new avatar.
					headPhotoUrl = photoUrl;
					//上传成功后，把图片改成圆形保存本地和缓存
					Bitmap bitmap=BitmapFactory.decodeFile(uploadedFile);
					//图片圆形
					BitmapUtils.roundedCornerBitmapAndSave(photoUrl,bitmap);
					ImageDownUtils.getImageDownInstance().getBitmapWithCache(photoUrl, head_image, R.drawable.wodetouxiangx1,false);
				} else if (whoUsePhotoWidget.equals("1")) {//生活照
					lifePhotoUrl = photoUrl;//拿到
					buildLifePhotoUrl("3",-1);//添加到后边
				}
				whoUsePhotoWidget = "";
				dimissProgressDialog("上传成功", true,false);
				break;
			case 819:
				dialog.dismiss();
				break;
			// Code -3 from the upload arrives here and goes to the shared account-failure
			// handling.
			case 2116:
				int code = (Integer) msg.obj;
				AndroidUtil.accountFail(code,
						CreateNewAndEditResumeActivity.this,
						"CreateNewAndEditResumeActivity", true);
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		// Applied before super.onResume on every resume, so the keyboard stays hidden when the
		// user returns from a picker screen.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
