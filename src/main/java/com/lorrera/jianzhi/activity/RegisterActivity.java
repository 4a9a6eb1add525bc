/*
 * Runs the phone-number sign-up screen: the user requests a verification code, then submits the
 * phone number, a six-digit code and a password, and on success the returned token and resume
 * details are stored and the user is sent on. getPhoneCode and goRegister each check the input
 * fields in a fixed order and show the first failing rule in a hint dialog. Otherwise they call
 * NetWorkRequest with an action name and a parameter map. A repeating Timer drives the code
 * button's countdown, which starts when a successful send sets isGetSuccess and countdown. Server
 * failures from either request go through showFailure, which treats code -2 as an
 * already-registered number.
 */
package com.lorrera.jianzhi.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lorrera.jianzhi.JianZhiApplication;
import com.lorrera.jianzhi.R;
import com.lorrera.jianzhi.db.NetWorkRequest;
import com.lorrera.jianzhi.ds.IBaseInfoDs;
import com.lorrera.jianzhi.entry.BaseInfo;
import com.lorrera.jianzhi.entry.IRequest;
import com.lorrera.jianzhi.factory.DSFactory;
import com.lorrera.jianzhi.util.AndroidUtil;
import com.lorrera.jianzhi.util.ConstantCode;
import com.lorrera.jianzhi.util.SharedPreferencesUtils;
import com.lorrera.jianzhi.widget.CustomProgressDialog;
import com.lorrera.jianzhi.widget.DialogHintOne;
import com.ndktools.javamd5.Mademd5;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号码注册
 */

public class RegisterActivity  extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener{
	private ImageView back_btn;
	private Button code_btn;  //验证码按钮
	private Button reg_btn;   //立即注册按钮
	private ImageView pwd_delete;
	private ImageView ensure_pwd_delete;
	private ImageView user_delete;
	private EditText pwd_text;
	private EditText code_text;
	private EditText user_phone;
	private EditText ensure_pwd_text;
	private String userphone;
	private String pwd;
	private String ensure_pwd;
	private String code;
	private Activity activity;
	/**
	 * Gates the countdown ticks: the timer does nothing while this is false. It is set true only
	 * after a successful code send and set back to false when countdown reaches 0.
	 */
	private boolean isGetSuccess=false;
	/**
	 * Seconds left before the code button is re-enabled. It is reset to 60 on each successful send
	 * and decremented once per timer tick.
	 */
	private int countdown=60;
	private String altermsg="";
	/**
	 * Created in initView and cancelled in onDestroy; its task keeps firing every second for the
	 * life of the screen.
	 */
	private Timer timer;
	
	/**
	 * Fetched from DSFactory in the constructor and used on registration success to store the
	 * returned BaseInfo.
	 */
	private IBaseInfoDs baseInfoDs = null;
	private BaseInfo info = null;
	
	/**
	 * Runs before onCreate, so baseInfoDs is ready by the time any request callback fires.
	 */
	public RegisterActivity(){
		baseInfoDs = DSFactory.getInstance().getBaseInfoDs();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ADJUST_PAN pans the window instead of resizing the layout when the keyboard opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_register);
		// Kept for the timer's runOnUiThread call and for the dialog builders inside anonymous
		// classes.
		activity=RegisterActivity.this;
		initView();
		
	}

	private void initView() {
		back_btn=(ImageView) findViewById(R.id.back_btn);
		user_phone=(EditText) findViewById(R.id.user_phone);
		code_text=(EditText) findViewById(R.id.code_text);
		pwd_text=(EditText) findViewById(R.id.pwd_text);
		ensure_pwd_text=(EditText)findViewById(R.id.ensure_pwd_text);
		user_delete=(ImageView) findViewById(R.id.user_delete);
		pwd_delete=(ImageView)findViewById(R.id.pwd_delete);
		ensure_pwd_delete=(ImageView)findViewById(R.id.ensure_pwd_delete);
		code_btn=(Button) findViewById(R.id.code_btn);
		reg_btn=(Button)findViewById(R.id.reg_btn);
		back_btn.setOnClickListener(this);
		code_btn.setOnClickListener(this);
		reg_btn.setOnClickListener(this);
		ensure_pwd_delete.setOnClickListener(this);
		pwd_delete.setOnClickListener(this);
		user_delete.setOnClickListener(this);
		user_phone.setOnFocusChangeListener(this);
		// Alpha 102 of 255 is the unfocused level for the phone and code fields; onFocusChange
		// switches them between 102 and 155.
		user_phone.getBackground().setAlpha(102);
		code_text.setOnFocusChangeListener(this);
		code_text.getBackground().setAlpha(102);
		pwd_text.setOnFocusChangeListener(this);
		pwd_text.getBackground().setAlpha(102);
		ensure_pwd_text.setOnFocusChangeListener(this);
		ensure_pwd_text.getBackground().setAlpha(102);
		// Only the phone field and the two password fields get a watcher. Each watcher refreshes
		// all three clear icons, not only its own.
		user_phone.addTextChangedListener(new EditTextChangeEvent());
		pwd_text.addTextChangedListener(new EditTextChangeEvent());
		ensure_pwd_text.addTextChangedListener(new EditTextChangeEvent());
		if(user_phone.isFocusable()){
			user_phone.getBackground().setAlpha(155);  //0透明 255不透明
		}
		// Ticks every 1000 ms after a 1000 ms delay, and posts its work to the UI thread so the
		// button and countdown are only touched there. After a send, the first tick shows 60 and
		// leaves 59. On the tick that shows 1, countdown becomes 0, so the second block in the
		// same pass clears the flag, re-enables the button and replaces the text at once.
		timer =new Timer();
				timer.schedule(new TimerTask() {
						public void run() {
							activity.runOnUiThread(new Runnable() {
							public void run() {
								if(isGetSuccess){
									if(countdown>0){
										code_btn.setText(countdown-- + "\u79d2\u540e\u91cd\u65b0\u83b7\u53d6");
										code_btn.setBackgroundResource(R.drawable.get_code_huise_bg);
									}
									if(countdown==0){
										isGetSuccess=false;
										code_btn.setEnabled(true);
										code_btn.setText("\u91cd\u65b0\u83b7\u53d6");
										code_btn.setBackgroundResource(R.drawable.get_code_bg);
									}
								}
							}
						});
					}
				}, 1000, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the repeating task so it no longer posts work to a destroyed screen.
		timer.cancel();
	}

	@Override
	public void onClick(View v) {
		// The checks are separate ifs, but the view ids differ, so one click matches at most one
		// branch.
		if(v.getId()==R.id.back_btn){
			finish();
		}
		if(v.getId()==R.id.code_btn){
			getPhoneCode();
		}
		if(v.getId()==R.id.reg_btn){
			goRegister();
		}
		if(v.getId()==R.id.user_delete){
			user_phone.setText("");
		}
		if(v.getId()==R.id.pwd_delete){
			pwd_text.setText("");
		}
		if(v.getId()==R.id.ensure_pwd_delete){
			ensure_pwd_text.setText("");
		}
	}

	/**
	 * Copies all four fields into shared String fields; the success dialog later reads userphone
	 * and pwd back from them. Validation runs in a fixed order and shows only the first failure.
	 * Here the phone is only checked for being empty; the 11-character rule is applied only in
	 * getPhoneCode.
	 */
	private void goRegister() {
		userphone = user_phone.getText().toString();
		pwd = pwd_text.getText().toString();
		ensure_pwd = ensure_pwd_text.getText().toString();
		code=code_text.getText().toString();
		if (TextUtils.isEmpty(userphone)) {
			altermsg="\u8bf7\u8f93\u5165\u624b\u673a\u53f7\u7801";
			alterDialog(altermsg);
		}else if(TextUtils.isEmpty(code) || code.length()!=6){
			altermsg="\u8bf7\u8f93\u51656\u4f4d\u9a8c\u8bc1\u7801";
			alterDialog(altermsg);
		}else if(TextUtils.isEmpty(pwd)){
			altermsg="\u8bf7\u8f93\u5165\u5bc6\u7801";
			alterDialog(altermsg);
		}else if(pwd.trim().length()<6 || pwd.trim().length()>14){
			altermsg="\u5bc6\u78016-14\u4e3a\u6570\u5b57\u3001\u5b57\u6bcd\u3001\u7b26\u53f7\u7ec4\u5408";
			alterDialog(altermsg);
		}else if(TextUtils.isEmpty(ensure_pwd)){
			altermsg="\u8bf7\u8f93\u5165\u91cd\u590d\u5bc6\u7801";
			alterDialog(altermsg);
		}else if(!pwd.equals(ensure_pwd)){
			altermsg="\u91cd\u590d\u5bc6\u7801\u4e0e\u5bc6\u7801\u4e0d\u4e00\u6837";
			alterDialog(altermsg);
		}else{
			// Only the 16 characters at positions 8 to 23 of the MD5 result string are sent as the
			// password; the plain pwd is not put in the map.
			Mademd5 md=new Mademd5();
			String password=md.toMd5(pwd).substring(8, 24);
			Map<String,String> map=new HashMap<String, String>();
			map.put("mobile", userphone);
			map.put("vcode", code);
			map.put("password", password);
			// The progress dialog is dismissed on every outcome of the callback: an empty result,
			// a parsed response or a JSONException.
			final CustomProgressDialog dialog = new CustomProgressDialog(this, "");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			NetWorkRequest.request("person_register",map,new IRequest() {
				@Override
				public void respone(String result) {
					// An empty result is treated as a network failure.
					if (TextUtils.isEmpty(result)) {
						AndroidUtil.toast(RegisterActivity.this, "\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u8bf7\u68c0\u67e5\u540e\u91cd\u8bd5");
						code_btn.setEnabled(true);
						dialog.dismiss();
					} else {// 有数据返回时
					JSONObject jo;
					try {
						jo = new JSONObject(result);
						if (jo.getBoolean("success")) {
		
						MiStatInterface.recordCountEvent("\u517c\u804c\u6ce8\u518c\u7684\u7528\u6237\u6570", "lorrera_account_register_event");
						// Saved before the data object is read, so the name is kept even if a
						// later get on data throws. In that case the JSONException branch only
						// dismisses the dialog.
						SharedPreferencesUtils.setUserName(userphone);  //注册成功后将用户名加入SharedPreferences
		
						jo=jo.getJSONObject("data");
						String token = jo.getString("token");
						boolean isHaveResume = jo.getBoolean("resume");// 是否有简历
						boolean device_effect = jo.getBoolean("device_effect");
						// The token, resume flag and device flag are stored before the handler
						// message and the BaseInfo insert that follow.
						SharedPreferencesUtils.loginAccountSaveParamater(token, isHaveResume,
								device_effect);//保存登录信息
						
						// The static handler may be null; the message is sent only when it is set.
						if(JianZhiApplication.handler != null ){
							Message msg = Message.obtain();
							msg.what = 2457;
							msg.obj = "";
							JianZhiApplication.handler.sendMessage(msg);
						}
						//将照片和简历信息保存至缓存表中
						JSONObject resumeInfo = jo.getJSONObject("detail");
						info = new BaseInfo();
						info.setPhotoUrl(resumeInfo.getString("photo"));
						info.setResumeContent(resumeInfo.toString());
						// The BaseInfo token comes from AndroidUtil.getPersionIdByToken rather
						// than the token string just read. It is called after
						// loginAccountSaveParamater has saved that token.
						info.setToken(AndroidUtil.getPersionIdByToken());
						baseInfoDs.insertBaseInfo(info);
						// Set only after the cache insert has returned.
						ConstantCode.loginSuccess="1";
						
						// Both buttons return RESULT_OK to the caller through the intent that
						// started this screen, and close LoginActivity.mActivity if it is still
						// open.
						new AlertDialog.Builder(activity)
							.setTitle("\u6ce8\u518c\u6210\u529f\u5566")
							.setMessage("\u60a8\u8fd8\u6ca1\u6709\u7b80\u5386\u5462\uff0c\u7acb\u5373\u521b\u5efa\u4e00\u4efd\u81ea\u5df1\u7684\u7b80\u5386\u5427\uff01")
							.setPositiveButton("\u4e0d\u7528\u4e86", new DialogInterface.OnClickListener() {
								
								public void onClick(DialogInterface dialogInterface, int which) {
										//跳转至登录前页面
									Intent intent=getIntent();
									// The caller receives state "login" with the username, the
									// plain password and auto=false for this branch.
									intent.putExtra("state", "login");
									intent.putExtra("username", userphone);
									intent.putExtra("pwd", pwd);
									intent.putExtra("auto", false);
									setResult(Activity.RESULT_OK, intent);
									if(LoginActivity.mActivity != null && !LoginActivity.mActivity.isFinishing()){
										LoginActivity.mActivity.finish();
									}
									finish();
								}
							})
							.setNegativeButton("\u7acb\u5373\u521b\u5efa",new DialogInterface.OnClickListener() {
								
								public void onClick(DialogInterface dialogInterface, int which) {		
									Intent intent = getIntent();
									// State "-1" marks the resume-creation branch;
									// MyResumeActivity is started before this screen finishes.
									intent.putExtra("state", "-1");
									setResult(Activity.RESULT_OK, intent);
									Intent resumeIntent=new Intent(activity,MyResumeActivity.class);
									startActivity(resumeIntent);
									if(LoginActivity.mActivity != null && !LoginActivity.mActivity.isFinishing()){
										LoginActivity.mActivity.finish();
									}
									finish();
									
								}
							}).show();
		
						} else {// 失败后，取出错误信息
							showFailure(jo);
						}
						// Runs after both success and showFailure, so the progress dialog closes
						// behind whichever dialog was just shown.
						dialog.dismiss();
					} catch (JSONException e) {
						dialog.dismiss();
						e.printStackTrace();
						}
					}
				}
				});
			}
	}

	/**
	 * The phone number must be non-empty and exactly 11 characters after trim. The button is
	 * disabled before sending, so a second tap cannot fire while the request is pending.
	 */
	private void getPhoneCode() {
		userphone=user_phone.getText().toString();
		pwd=pwd_text.getText().toString();
		if(TextUtils.isEmpty(userphone)){
			altermsg="\u8bf7\u8f93\u5165\u624b\u673a\u53f7\u7801";
			alterDialog(altermsg);
		}else if(userphone.trim().length()!=11){
			altermsg="\u624b\u673a\u53f7\u7801\u4e0d\u6b63\u786e";
			alterDialog(altermsg);
		}else{
			code_btn.setEnabled(false);
			Map<String,String> map=new HashMap<String, String>();
			map.put("mobile", userphone);
			//业务层，请求
			NetWorkRequest.request("person_sendvalidatecode",map,new IRequest() {
				@Override
				public void respone(String result) {
					if (TextUtils.isEmpty(result)) {
						AndroidUtil.toast(RegisterActivity.this, "\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u8bf7\u68c0\u67e5\u540e\u91cd\u8bd5");
						// Every failure path (empty result, success false or bad JSON) re-enables
						// the button so the user can retry.
						code_btn.setEnabled(true);
					} else {// 有数据返回时
					JSONObject jo;
					try {
					jo = new JSONObject(result);
					if (jo.getBoolean("success")) {
						code_btn.setEnabled(false);
						// The timer picks up the reset to 60 and the raised flag on its next tick.
						countdown=60;
						isGetSuccess=true;
						//发送验证码成功
						AndroidUtil.toast(RegisterActivity.this, "\u53d1\u9001\u9a8c\u8bc1\u7801\u6210\u529f\uff01");
					} else {// 失败后，取出错误信息
						code_btn.setEnabled(true);
						showFailure(jo);
					}} catch (JSONException e) {
						AndroidUtil.toast(RegisterActivity.this, "\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u8bf7\u68c0\u67e5\u540e\u91cd\u8bd5");
						code_btn.setEnabled(true);
						e.printStackTrace();
					}
					}
				}
			});
		}
	}
	
	/**
	 * Shows the already-registered dialog for code -2 and otherwise toasts the server's msg. If
	 * either key is missing, the exception is only logged and nothing is shown.
	 */
	private void showFailure(JSONObject jo){
		try {
			if(jo.getInt("code")==-2){
				new AlertDialog.Builder(activity)
					.setTitle("\u624b\u673a\u53f7\u7801\u6ce8\u518c\u8fc7\uff01")
					.setMessage(userphone + "\u5728\u6c47\u535a\u6ce8\u518c\u8fc7\uff0c\u5c1d\u8bd5\u767b\u5f55\u4e00\u4e0b\u5427\uff01")
					.setPositiveButton("\u4e0d\u7528\u4e86", new DialogInterface.OnClickListener() {						
						public void onClick(DialogInterface dialogInterface, int which) {
						}
					})
					.setNegativeButton("\u5c1d\u8bd5\u767b\u5f55", new DialogInterface.OnClickListener() {
						
						// Returns state "login" with the phone number and auto=false, but no
						// password, then closes this screen.
						public void onClick(DialogInterface dialogInterface, int which) {		
							//跳转至登录
							Intent intent = getIntent();
							intent.putExtra("state", "login");
							intent.putExtra("username", userphone);
							intent.putExtra("auto", false);
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
					}).show();
			}else{
				AndroidUtil.toast(this, jo.getString("msg"));
			}
		} catch (JSONException e) { 
			e.printStackTrace();
		}
	}
	
	/**
	 * The dialog cannot be dismissed by tapping outside it.
	 */
	private void alterDialog(String msg) {
		DialogHintOne dialog = new DialogHintOne(this, msg);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	//监听Edit框获取焦点，改变背景透明度
	public void onFocusChange(View v, boolean hasFocus) {
		switch(v.getId()){
		case R.id.user_phone:
			if(hasFocus){
				v.getBackground().setAlpha(155); //半透明
			}else{
				v.getBackground().setAlpha(102);
			}
			break;
		case R.id.pwd_text:
			if(hasFocus){
				v.getBackground().setAlpha(150);
			}else{
				v.getBackground().setAlpha(75);
			}
			break;
		case R.id.code_text:
			if(hasFocus){
				v.getBackground().setAlpha(155);
			}else{
				v.getBackground().setAlpha(102);
			}
			break;
		case R.id.ensure_pwd_text:
			if(hasFocus){
				v.getBackground().setAlpha(150);
			}else{
				v.getBackground().setAlpha(75);
			}
			break;
		}	
	}
		//监听Edit改变事件，改变叉号的显示
		class EditTextChangeEvent implements TextWatcher {
				@Override
				public void afterTextChanged(Editable s) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {		
				}
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
						if (user_phone.getText().toString().trim().equals("")) {
							user_delete.setVisibility(View.GONE);
						} else {
							user_delete.setVisibility(View.VISIBLE);
						}
						if (pwd_text.getText().toString().trim()
								.equals("")) {
							pwd_delete.setVisibility(View.GONE);
						} else {
							pwd_delete.setVisibility(View.VISIBLE);
						}
						if (ensure_pwd_text.getText().toString().trim()
								.equals("")) {
							ensure_pwd_delete.setVisibility(View.GONE);
						} else {
							ensure_pwd_delete.setVisibility(View.VISIBLE);
						}
				}
		}
}
