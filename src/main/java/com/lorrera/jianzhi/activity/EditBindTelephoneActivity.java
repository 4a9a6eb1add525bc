/*
 * Binds a phone number to the account, or changes the number already bound, using an SMS
 * verification code. The "phone_number" launch extra selects the mode: when empty the password
 * area is hidden and no password is sent; otherwise the current login password is required.
 * getPhoneCode asks the server for a code and, on success, arms a countdown that a once-per-second
 * Timer shows on the code button. clickConfirm validates the inputs and submits them. On success
 * it writes the new number into the locally cached resume through savePhoneToDB and then returns
 * the number to the caller. The timer is created in initView and cancelled in onDestroy.
 */
package com.lorrera.jianzhi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.jianzhi.R;
import com.lorrera.jianzhi.db.NetWorkRequest;
import com.lorrera.jianzhi.ds.IBaseInfoDs;
import com.lorrera.jianzhi.entry.BaseInfo;
import com.lorrera.jianzhi.entry.IRequest;
import com.lorrera.jianzhi.factory.DSFactory;
import com.lorrera.jianzhi.util.AndroidUtil;
import com.lorrera.jianzhi.widget.CustomProgressDialog;
import com.lorrera.jianzhi.widget.DialogHintOne;
import com.ndktools.javamd5.Mademd5;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class EditBindTelephoneActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView title_name, phone_text;
	private ImageView back_btn, pwd_delete, phone_delete;
	private Button save_btn, code_btn;
	private EditText pwd_text, phone_number, code_text;
	private LinearLayout phone_area;
	/**
	 * Set true only after a successful code request; while it is false the timer ticks without
	 * touching the code button.
	 */
	private boolean isGetSuccess = false;
	/**
	 * Seconds left before a new code can be requested; reset to 60 on each successful send and
	 * decremented by the timer on the UI thread.
	 */
	private int countdown = 60;
	/**
	 * The currently bound number passed in by the caller; empty means first-time binding, which
	 * skips the password step in clickConfirm.
	 */
	private String phoneNumber = "";
	private Activity activity;
	private IBaseInfoDs baseInfoDs = null;
	private BaseInfo info = null;
	private Timer timer;

	/**
	 * The data source is fetched here so that savePhoneToDB can use it after a successful change.
	 */
	public EditBindTelephoneActivity() {
		this.baseInfoDs = DSFactory.getInstance().getBaseInfoDs();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_bind_telephone);
		activity = this;
		initView();
	}

	private void initView() {
		phoneNumber = getIntent().getStringExtra("phone_number");
		EditTextChangeEvent editlistener = new EditTextChangeEvent();
		pwd_delete = (ImageView) findViewById(R.id.pwd_delete);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		title_name = (TextView) findViewById(R.id.title_name);
		phone_text = (TextView) findViewById(R.id.phone_text);
		phone_text.setText(phoneNumber);
		pwd_text = (EditText) findViewById(R.id.pwd_text);
		save_btn = (Button) findViewById(R.id.save_btn);
		save_btn.setVisibility(View.VISIBLE);
		// The same watcher is attached to the phone field too, but it only inspects pwd_text, so
		// only the password delete button follows the typed text.
		pwd_text.addTextChangedListener(editlistener);

		phone_delete = (ImageView) findViewById(R.id.phone_delete);
		phone_number = (EditText) findViewById(R.id.phone_number);
		code_text = (EditText) findViewById(R.id.code_text);
		code_btn = (Button) findViewById(R.id.code_btn);
		phone_area = (LinearLayout) findViewById(R.id.phone_area);
		// In binding mode the whole password area is hidden, matching the empty password that
		// clickConfirm then sends.
		if (TextUtils.isEmpty(phoneNumber)) {
			phone_area.setVisibility(View.GONE);
			title_name.setText("绑定手机号");
		} else {
			phone_area.setVisibility(View.VISIBLE);
			title_name.setText("修改绑定手机号");
		}

		pwd_delete.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		save_btn.setOnClickListener(this);
		phone_delete.setOnClickListener(this);
		code_btn.setOnClickListener(this);
		phone_number.addTextChangedListener(editlistener);
		timer = new Timer();
		// Fires every second starting one second after creation and posts to the UI thread,
		// because the button may only be changed there.
		timer.schedule(new TimerTask() {
			public void run() {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (isGetSuccess) {
							// Trace after a successful send: the first tick shows 60 and leaves
							// countdown at 59. When a tick shows 1, countdown drops to 0 and the
							// check below immediately replaces that text with "重新获取" in the same
							// tick.
							if (countdown > 0) {
								code_btn.setText(countdown-- + "秒后重新获取");
								code_btn.setBackgroundResource(R.drawable.get_code_huise_bg);
							}
							if (countdown == 0) {
								isGetSuccess = false;
								code_btn.setEnabled(true);
								code_btn.setText("重新获取");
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
		// Stops the background timer thread so it no longer posts to this finished activity.
		timer.cancel();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pwd_delete:
			pwd_text.setText("");
			break;
		case R.id.phone_delete:
			phone_number.setText("");
			break;
		case R.id.code_btn:
			// 获取验证码
			getPhoneCode();
			break;
		case R.id.back_btn:
			finish();
			break;
		case R.id.save_btn:
			clickConfirm();
			break;
		default:
			break;
		}
	}

	private void getPhoneCode() {
		String telephone = phone_number.getText().toString();
		if (TextUtils.isEmpty(telephone)) {
			String altermsg = "请输入手机号码";
			alterDialog(altermsg);
		} else if (telephone.trim().length() != 11) {
			String altermsg = "手机号码不正确";
			alterDialog(altermsg);
		} else {
			// Disabled before the request so repeated taps cannot send several codes. Every
			// failure path below re-enables it; on success it stays disabled until the countdown
			// ends.
			code_btn.setEnabled(false);
			Map<String, String> map = new HashMap<>();
			map.put("mobile", telephone);
			NetWorkRequest.request("person_sendmobilecode", map,new IRequest() {
				@Override
				public void respone(String result) {
					if (TextUtils.isEmpty(result)) {
						AndroidUtil.toast(EditBindTelephoneActivity.this,"网络不给力，请检查后重试");
						code_btn.setEnabled(true);
					} else {
						try {
							JSONObject object = new JSONObject(result);
							int code = object.getInt("code");
							// Account-state handling runs on the response code before success is
							// checked, regardless of the outcome.
							AndroidUtil.accountFail(code, activity, "EditBindTelephoneActivity", true);
							if (object.getBoolean("success")) {
								code_btn.setEnabled(false);
								// Resetting countdown before setting the flag makes the next timer
								// tick start the display from 60.
								countdown = 60;
								isGetSuccess = true;
								AndroidUtil.toast(EditBindTelephoneActivity.this,"发送验证码成功！");
							} else {
								code_btn.setEnabled(true);
								AndroidUtil.toast(EditBindTelephoneActivity.this,object.getString("msg"));
							}
						} catch (JSONException e) {
							AndroidUtil.toast(EditBindTelephoneActivity.this,"网络不给力，请检查后重试");
							code_btn.setEnabled(true);
							e.printStackTrace();
						}
					}
				}
			});
		}

	}

	class EditTextChangeEvent implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			if (!pwd_text.getText().toString().trim().equals("")) {
				isShowDelButton(true, pwd_delete);
			} else {
				isShowDelButton(false, pwd_delete);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

	private void isShowDelButton(boolean isShow, ImageView btn) {
		if (isShow) {
			btn.setVisibility(View.VISIBLE);
		} else {
			btn.setVisibility(View.GONE);
		}
	}

	private void clickConfirm() {
		String pwd = pwd_text.getText().toString().trim();
		String password = "";
		String altermsg = "";
		String phone = phone_number.getText().toString().trim();
		String code = code_text.getText().toString().trim();
		// Binding mode: no login password is asked for and an empty string is submitted.
		if (TextUtils.isEmpty(phoneNumber)) {
			password = "";
		} else {
			if (TextUtils.isEmpty(pwd)) {
				altermsg = "请输入您的登录密码";
				alterDialog(altermsg);
				return;
			} else {
				Mademd5 md = new Mademd5();
				password = md.toMd5(pwd);
				// Keeps characters 8 to 23 of the digest string, the same 16-character slice
				// EditPwdActivity sends for passwords.
				password = password.substring(8, 24);
			}

		}

		// The phone and code checks run only after the password check has passed, so at most one
		// hint dialog appears per tap.
		if (phone.equals("")) {
			altermsg = "请输入手机号码";
			alterDialog(altermsg);

		} else if (phone.trim().length() != 11) {
			altermsg = "手机号码不正确";
			alterDialog(altermsg);
		} else if (code.equals("")) {
			altermsg = "请输入验证码";
			alterDialog(altermsg);
		} else {
			Map<String, String> map = new HashMap<>();
			map.put("mobile", phone);
			map.put("vcode", code);
			map.put("password", password);
			final CustomProgressDialog dialog = new CustomProgressDialog(this,
					"加载中...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			NetWorkRequest.request("person_changemobile", map,new IRequest() {
				@Override
				public void respone(String result) {
					try {
						JSONObject obj = new JSONObject(result);
						int code = obj.getInt("code");
						AndroidUtil.accountFail(code, activity, "EditBindTelephoneActivity", true);
						if (obj.getBoolean("success")) {
							// The local record is updated before finishing so that screens reading
							// the cached resume afterwards see the new number.
							savePhoneToDB();
							AndroidUtil.toast(activity,"绑定成功");
							Intent intent = new Intent();
							// The number is read from the field again here, so the caller gets the
							// untrimmed text as typed.
							intent.putExtra("data", phone_number.getText().toString());
							setResult(Activity.RESULT_OK, intent);
							activity.finish();
						} else {
							AndroidUtil.toast(activity,obj.getString("msg"));
						}
						// On a server-side failure the dialog is dismissed and the page stays open
						// so the user can retry.
						dialog.dismiss();
					} catch (JSONException e) {
						dialog.dismiss();
						AndroidUtil.toast(activity,"绑定失败请重试");
						e.printStackTrace();
					}
				}
			});
		}
	}

	private void alterDialog(String msg) {
		DialogHintOne dialog = new DialogHintOne(this, msg);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}


	private void savePhoneToDB() {
		// Looks up the cached base info for the person identified by the current token. Nothing is
		// written if there is no record or its resume content is empty. Otherwise only the
		// mobile_phone key of the stored JSON is replaced, and the rest of the resume is kept.
		info = baseInfoDs.queryBaseInfo(AndroidUtil.getPersionIdByToken());
		if (info != null && !TextUtils.isEmpty(info.getResumeContent())) {
			try {
				JSONObject obj = new JSONObject(info.getResumeContent());
				obj.put("mobile_phone", phone_number.getText().toString());
				info.setResumeContent(obj.toString());
				baseInfoDs.updateBaseInfo(info);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
