/*
 * Settings screen whose rows each open another activity and whose exit button logs the user out.
 * Logout runs in a fixed order: loginOut has the application handler process code 2455
 * synchronously, then saved account data and AndroidUtil.lookStateMap are cleared, the login
 * screen is opened, code 2454 is queued to refresh the main page, and this screen finishes.
 */
package com.lorrera.jianzhi.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.jianzhi.JianZhiApplication;
import com.lorrera.jianzhi.R;
import com.lorrera.jianzhi.util.AndroidUtil;
import com.lorrera.jianzhi.util.SharedPreferencesUtils;

/** 设置 */
public class SystemSettingActivity extends BaseActivity implements View.OnClickListener {
	private ImageView back_btn;// 返回
	private TextView title_name;// 标题
	private RelativeLayout edit_pwd_div;// 修改密码
	private RelativeLayout edit_telephone_div;// 绑定手机
	private RelativeLayout feedback_div;// 意见反馈
	private RelativeLayout about_our_div;// 关于我们
	private Button exit_btn;//退出登录
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_setting);
		initView();
	}

	private void initView()
	{
		back_btn = (ImageView) findViewById(R.id.back_btn);
		title_name = (TextView)findViewById(R.id.title_name);
		edit_pwd_div = (RelativeLayout) findViewById(R.id.edit_pwd_div);
		edit_telephone_div = (RelativeLayout) findViewById(R.id.edit_telephone_div);
		feedback_div = (RelativeLayout) findViewById(R.id.feedback_div);
		about_our_div = (RelativeLayout) findViewById(R.id.about_our_div);
		exit_btn =  (Button)findViewById(R.id.exit_btn);
		title_name.setText("系统设置");
		back_btn.setOnClickListener(this);
		edit_pwd_div.setOnClickListener(this);
		edit_telephone_div.setOnClickListener(this);
		feedback_div.setOnClickListener(this);
		about_our_div.setOnClickListener(this);
		exit_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The checks are separate ifs, but each view id matches only one of them.
		if (v.getId() == R.id.back_btn) { // 返回
			finish();
		}
		if (v.getId() == R.id.edit_pwd_div) {  //修改密码
			 AndroidUtil.startActivity(this, EditPwdActivity.class);
		}
		if (v.getId() == R.id.edit_telephone_div) {//绑定手机
			AndroidUtil.startActivity(this, EditBindTelephoneActivity.class);
		}
		if (v.getId() == R.id.feedback_div) {   //意见反馈 
			AndroidUtil.startActivity(this, FeedbackActivity.class);
		}
		if (v.getId() == R.id.about_our_div) {//关于我们
			AndroidUtil.startActivity(this, AboutOurActivity.class);
		}
		
		if (v.getId() == R.id.exit_btn) {   //退出登录
			loginOut();
			//清空Acount中的账户缓存数据
		    SharedPreferencesUtils.loginOutAccountSaveParamater();
			//清空查看状态缓存
		    AndroidUtil.lookStateMap.clear();
			AndroidUtil.startActivity(this, LoginActivity.class, "which","SystemActivity");
			//更新mainActivity的主页
			if (JianZhiApplication.handler != null) {
					// Unlike 2455 in loginOut, 2454 is queued with sendMessage and runs later on
					// the handler's thread, and only if the handler exists.
					Message msg = new Message();
					msg.what = 2454;
					JianZhiApplication.handler.sendMessage(msg);
			}
			finish();
		}
	}

	/** 退出登录 */
	private void loginOut() {
		// 2455 is the logout code; the application handler takes it at once, while the token is
		// still set. This call does not check the handler for null.
		Message msg = new Message();
		msg.what = 2455;
		JianZhiApplication.handler.handleMessage(msg);
	}
}
