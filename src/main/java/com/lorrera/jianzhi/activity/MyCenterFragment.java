/*
 * A fragment shows the user's profile header and rows leading to resume, offers, interviews,
 * credit level, company evaluation, applied jobs and settings. It first fills the header from the
 * locally stored BaseInfo, whose resume content is a JSON string. It then calls the "person_get"
 * request for fresh values and counts, updates the header and four badge views, and writes a
 * changed credit level back into the stored record. The badges' visibility is the shared state
 * newMessage reads to show or hide the red dot on the main activity's tab, so each path that
 * changes a badge then calls newMessage.
 */
package com.lorrera.jianzhi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.jianzhi.R;
import com.lorrera.jianzhi.db.NetWorkRequest;
import com.lorrera.jianzhi.ds.IBaseInfoDs;
import com.lorrera.jianzhi.entry.BaseInfo;
import com.lorrera.jianzhi.entry.IRequest;
import com.lorrera.jianzhi.factory.DSFactory;
import com.lorrera.jianzhi.util.AndroidUtil;
import com.lorrera.jianzhi.util.ConstantCode;
import com.lorrera.jianzhi.util.ImageDownUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件名：MyCenterFragment 文件描述：我的个人中心
 */
public class MyCenterFragment extends Fragment implements View.OnClickListener {
	private View view;
	private final String TAG = MyCenterFragment.class.getName();
	private TextView user_name;// 姓名
	private TextView user_phone;// 联系电话
	private TextView info_level;// 等级
	private RelativeLayout my_resume_div;// 我的简历
	private RelativeLayout part_time_div;// 兼职录取提醒
	private RelativeLayout interview_div;// 面试邀请
	private RelativeLayout credit_level_div;// 我的信用等级
	private RelativeLayout enterprise_div;// 发布企业评价
	private RelativeLayout baoming_jianzhi_div;// 我报名过的兼职
	
	private RelativeLayout system_set_area;//系统设置
	private TextView part_time_checkinfo, interview_checkinfo, enterprise_checkinfo,
			credit_checkinfo;// 兼职提醒、面试提醒、企业评价、等级提升
	/**
	 * Sent as the "messageNum" extra when the interview screen opens.
	 */
	private int interviewNum = 0;// 面试邀请条数
	private ImageView user_image;
	private int partTimeNum = 0;// 兼职录取条数

	/**
	 * baseInfoDs must be set here because initDatas uses it as soon as onCreateView runs.
	 */
	public MyCenterFragment(){
		baseInfoDs = DSFactory.getInstance().getBaseInfoDs();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initView must run first, since initDatas and loadListData write into the views it binds;
		// the returned view is inflated without the container as parent.
		initView();
		initDatas();
		loadListData();
		return view;
	}

	/**
	 * 方法描述：初始化界面
	 * 
	 * @return void
	 */
	private void initView() {
		view = LayoutInflater.from(getActivity()).inflate(R.layout.mycenter_fragment2, null);
		user_name = (TextView) view.findViewById(R.id.user_name);
		user_phone = (TextView) view.findViewById(R.id.user_phone);
		info_level = (TextView) view.findViewById(R.id.info_level);
		my_resume_div = (RelativeLayout) view.findViewById(R.id.my_resume_div);
		part_time_div = (RelativeLayout) view.findViewById(R.id.part_time_div);
		interview_div = (RelativeLayout) view.findViewById(R.id.interview_div);
		credit_level_div = (RelativeLayout) view.findViewById(R.id.credit_level_div);
		enterprise_div = (RelativeLayout) view.findViewById(R.id.enterprise_div);
		baoming_jianzhi_div = (RelativeLayout) view.findViewById(R.id.baoming_jianzhi_div);
		part_time_checkinfo = (TextView) view.findViewById(R.id.part_time_checkinfo);
		interview_checkinfo = (TextView) view.findViewById(R.id.interview_checkinfo);
		enterprise_checkinfo = (TextView) view.findViewById(R.id.enterprise_checkinfo);
		credit_checkinfo = (TextView) view.findViewById(R.id.credit_checkinfo);
		user_image = (ImageView) view.findViewById(R.id.user_image);

		system_set_area = (RelativeLayout) view.findViewById(R.id.system_set_area);
		
		// 监听
		system_set_area.setOnClickListener(this);
		my_resume_div.setOnClickListener(this);
		part_time_div.setOnClickListener(this);
		interview_div.setOnClickListener(this);
		credit_level_div.setOnClickListener(this);
		enterprise_div.setOnClickListener(this);
		baoming_jianzhi_div.setOnClickListener(this);
	}

	/**
	 * 方法描述：初始化界面数据
	 * 
	 * @return void
	 */

	private IBaseInfoDs baseInfoDs;// 基本资料数据库业务对象
	private BaseInfo info = null;// 基本资料对象
	/**
	 * Credit level read from the local record, starting at 1; loadListData compares the server's
	 * level against it to decide whether to update the stored record.
	 */
	private int level = 1;// 信用等级
	private void initDatas() {
		// A null record or empty resume content leaves the header as inflated.
		info = baseInfoDs.queryBaseInfo(AndroidUtil.getPersionIdByToken());
		if (info != null) {
			if (TextUtils.isEmpty(info.getResumeContent())==false) {
				try {
					JSONObject json = new JSONObject(info.getResumeContent());
					// 用户头像
					String user_photo = "";
					// getString and getInt throw on a missing key, so parsing stops at the first
					// absent field and leaves the later views unset.
					user_photo = json.getString("photo");
					if(!TextUtils.isEmpty(user_photo)){
						ImageDownUtils.getImageDownInstance().getBitmapWithCache(user_photo, user_image, R.drawable.wodetouxiangx1, true);
					}else{
						user_image.setImageResource(R.drawable.wodetouxiangx1);
					}
					
					String user_name = json.getString("user_name");
					String mobile_phone = json.getString("mobile_phone");
					level = json.getInt("level");
					if(!TextUtils.isEmpty(user_name)){
						this.user_name.setText(user_name);
					}else{
						this.user_name.setText("暂未填写姓名");
					}
					
					if(!TextUtils.isEmpty(mobile_phone)){
						this.user_phone.setText(mobile_phone);
					}else{
						this.user_phone.setText("暂未填写手机号码");
					}
					this.info_level.setText(level + " 级");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 方法描述：加载屏幕数据
	 * 
	 * @return void
	 */
	private void loadListData() {
		NetWorkRequest.request("person_get", null, new IRequest() {

			@Override
			public void respone(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int code=json.getInt("code");
					AndroidUtil.accountFail(code, getActivity(), "MyCenterFragment",false);
					if (json.getBoolean("success")) {
						JSONObject data = json.getJSONObject("data");
						String name = data.getString("user_name");
						String mobile_phone = data.getString("mobile_phone");
						// Unlike the local load, an empty name or phone from the server keeps the
						// current text rather than writing a placeholder.
						if(!TextUtils.isEmpty(name)){
							user_name.setText(name);
						}
						if(!TextUtils.isEmpty( mobile_phone)){
							user_phone.setText(mobile_phone);
						}
						int new_level = data.getInt("level");
						info_level.setText(new_level + " " + "级");
						
						// For example, local level 2 with server level 3 rewrites "level" to 3
						// inside the stored resume JSON and saves it through updateBaseInfo.
						if(level!= new_level && info!=null && !TextUtils.isEmpty(info.getResumeContent()) ){
							//信用等级改变，则重新处理数据
							JSONObject json2 = new JSONObject(info.getResumeContent());
							json2.put("level", new_level);
							info.setResumeContent(json2.toString());
							baseInfoDs.updateBaseInfo(info);
						}
						
						// A count above zero shows the badge with the number; zero or less hides
						// it.
						interviewNum = data.getInt("interview_new");
						if(interviewNum>0){
							interview_checkinfo.setVisibility(View.VISIBLE);
							interview_checkinfo.setText(interviewNum + "");
						}else{
							interview_checkinfo.setVisibility(View.GONE);
						}
						
						partTimeNum = data.getInt("offer_new");
						if(partTimeNum>0){
							part_time_checkinfo.setVisibility(View.VISIBLE);
							part_time_checkinfo.setText(partTimeNum + "");
						}else{
							part_time_checkinfo.setVisibility(View.GONE);
						}
						
						// These two badges are bare markers without a count.
						boolean assess_new = data.getBoolean("assess_new");
						enterprise_checkinfo.setVisibility(assess_new ? View.VISIBLE : View.GONE);
						
						boolean level_new = data.getBoolean("level_new");
						credit_checkinfo.setVisibility(level_new ? View.VISIBLE : View.GONE);
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after the try block, so the tab dot is recomputed even when the response
				// fails to parse.
				newMessage();// 有新消息的小红点
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		// loginSuccess is a shared static string; only "1" triggers a reload, and clearing it
		// keeps later resumes from reloading.
		if(ConstantCode.loginSuccess.equals("1")){
			initDatas();
			loadListData();
			ConstantCode.loginSuccess="";
		}
		super.onResume();
	}

	/**
	 * 方法描述：监听事件
	 * 
	 * @param v
	 * @return void
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.my_resume_div) {
			AndroidUtil.startActivity(getActivity(), MyResumeActivity.class);
		}

		if (v.getId() == R.id.part_time_div) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), EmployPartTimeActivity.class);
			intent.putExtra("messageNum", partTimeNum);
			// Request codes 769 and 770 tie the offer and interview screens to onActivityResult.
			startActivityForResult(intent, 769);
		}

		if (v.getId() == R.id.interview_div) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), InterviewActivity.class);
			intent.putExtra("messageNum", interviewNum);
			startActivityForResult(intent, 770);
		}

		if (v.getId() == R.id.credit_level_div) {
			// The badge is hidden before newMessage so the tab dot reflects only the badges still
			// showing.
			credit_checkinfo.setVisibility(View.GONE);
			newMessage();
			AndroidUtil.startActivity(getActivity(), MyCreditRatingActivity.class);
		}

		if (v.getId() == R.id.enterprise_div) {
			enterprise_checkinfo.setVisibility(View.GONE);
			newMessage();
			AndroidUtil.startActivity(getActivity(), EnterpriseActivity.class);
		}
		if (v.getId() == R.id.baoming_jianzhi_div) {
			AndroidUtil.startActivity(getActivity(), BaomingJianzhiActivity.class);
		}
		if(v.getId() == R.id.system_set_area){
			AndroidUtil.startActivity(getActivity(), SystemSettingActivity.class);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A returned "isNew" above zero shows that count on the badge; a missing extra reads as 0
		// and hides it, and null data leaves the badge as it was.
		if (requestCode == 769) {
			if (data != null) {
				int isNew = data.getIntExtra("isNew", 0);
				part_time_checkinfo.setVisibility(isNew > 0 ? View.VISIBLE : View.GONE);
				part_time_checkinfo.setText(isNew + "");
				newMessage();
			}
		} else if (requestCode == 770) {
			if (data != null) {
				int isNew = data.getIntExtra("isNew", 0);
				interview_checkinfo.setVisibility(isNew > 0 ? View.VISIBLE : View.GONE);
				interview_checkinfo.setText(isNew + "");
				newMessage();
			}
		}else {
			super.onActivityResult(requestCode, resultCode, data);
		}
		
	}

	/**
	 * 方法描述：提示有新消息
	 * 
	 * @return void
	 */
	private void newMessage() {
		// The dot is updated only while the main activity exists, is not finishing and contains
		// tab4_new_msg; it shows when any of the four badges is visible, e.g. with just the credit
		// badge showing it stays on until that row is tapped.
		if(MainActivity.mainActivity!=null && MainActivity.mainActivity.isFinishing() == false){
			TextView newText = (TextView) MainActivity.mainActivity.findViewById(R.id.tab4_new_msg);
			if (newText != null) {
				boolean isPartTime = part_time_checkinfo.getVisibility() == View.VISIBLE ? true : false;
				boolean isInterview = interview_checkinfo.getVisibility() == View.VISIBLE ? true : false;
				boolean isEnterprise = enterprise_checkinfo.getVisibility() == View.VISIBLE ? true : false;
				boolean isCredit = credit_checkinfo.getVisibility() == View.VISIBLE ? true : false;
				boolean flag = false;
				
				if(isPartTime||isInterview||isEnterprise||isCredit){
					flag=true;
				}
				newText.setVisibility(flag ? View.VISIBLE : View.GONE);
			}
		}
	}
}
