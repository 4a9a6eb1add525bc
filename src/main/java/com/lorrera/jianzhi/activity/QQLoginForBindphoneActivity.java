/*
 * Registers a new account by phone number and binds the QQ openid passed in by the caller to it.
 * The verification-code button sends person_sendvalidatecode. On success it arms a countdown that
 * a one-second Timer drives on the UI thread through the shared countdown and iscan fields, and
 * the button stays disabled until that countdown ends. Submitting validates phone, password and
 * code, then posts person_register with the hashed password and the openid, and returns the
 * response to the caller on success. The timer runs for the whole life of the screen and is
 * cancelled in onDestroy.
 */
package com.lorrera.jianzhi.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrera.jianzhi.R;
import com.lorrera.jianzhi.db.NetWorkRequest;
import com.lorrera.jianzhi.entry.IRequest;
import com.lorrera.jianzhi.util.AndroidUtil;
import com.lorrera.jianzhi.widget.DialogHintOne;
import com.ndktools.javamd5.Mademd5;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ登录绑定手机号界面
 */
public class QQLoginForBindphoneActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * 获得验证码
	 */
	Button checkcode_btn;
	/**
	 * Held so that the timer task, which runs off the main thread, can post its UI work through
	 * runOnUiThread.
	 */
	private Activity activity;
	/**
	 * 关闭按钮
	 */
	private TextView close;
	/**
	 * 输入验证码
	 */
	private EditText code_editText;
	/**
	 * 密码输入
	 */
	private EditText phonepassword;
	/**
	 * 手机号码
	 */
	private EditText telephone;
	/**
	 * 确定
	 */
	private TextView sure;

	/**
	 * Counts down only while iscan is true, and is reset to 60 each time a code is sent
	 * successfully.
	 */
	int countdown = 60;// 验证码获取时间计时
	boolean iscan = false;// 是否可以验证是否超过60秒以后获得验证码的标志位
	/** 输入的验证码 **/
	private String vcode = "";

	/** 弹出框的数据指 **/
	private String altermsg = "";

	/** QQ的公开 令牌 **/
	private String openid = "";

	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qqlogin_bind_phone);
		openid = getIntent().getStringExtra("openid");
		activity = this;
		initView();
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		code_editText = (EditText) this.findViewById(R.id.code_editText);
		close = (TextView) this.findViewById(R.id.close);
		sure = (TextView) this.findViewById(R.id.sure);
		phonepassword = (EditText) this.findViewById(R.id.phonepassword);
		telephone = (EditText) this.findViewById(R.id.telephone);
		// 注册监听
		close.setOnClickListener(this);
		sure.setOnClickListener(this);

		checkcode_btn = (Button) findViewById(R.id.checkcode_btn);
		checkcode_btn.setOnClickListener(this);
		/*
		 * Timer计时器，计时60秒，用于控制60以后才可以点击获得验证码
		 */
		timer = new Timer();
		// Ticks every second, starting one second after creation, whether or not a code was
		// requested; while iscan is false a tick does nothing.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				activity.runOnUiThread(new Runnable() {// UI thread
					@Override
					public void run() {
						if (iscan == true) {
							// 改变获取验证码倒计时的数值
							if (countdown > 0) {
								checkcode_btn.setText(String.valueOf(countdown--)
										+ "秒后重新获取");
								checkcode_btn
										.setBackgroundResource(R.drawable.get_code_huise_bg);
							}
							// This is checked in the same tick as the decrement. With countdown at
							// 1, the button gets the 1-second text, countdown drops to 0, and this
							// branch at once replaces that text with the retry text. So the label
							// runs from 60 down to 2 and then offers a retry on the 60th tick.
							if (countdown == 0) {
								iscan = false;
								checkcode_btn.setEnabled(true);
								checkcode_btn.setText("重新获取");
								checkcode_btn
										.setBackgroundResource(R.drawable.get_code_bg);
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
		// Cancelling stops any further ticks from touching the button after the activity is gone.
		timer.cancel();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sure:// 提交注册
			reg();
			break;
		case R.id.close:// 关闭按钮
			finish();
			break;
		case R.id.checkcode_btn:// 获取验证码的按钮
			// Only the length is checked, so any 11 characters left after trimming pass this point
			// and reach the server.
			if (telephone.getText().toString().trim().equals("")) {// 如果当前手机号框为空，则提示输入！
				altermsg = "请输入手机号码!";
				alterDialog(altermsg);
			} else if (telephone.getText().toString().trim().length() != 11) {
				altermsg = "手机号码不正确!";
				alterDialog(altermsg);
			} else {
				// The button is disabled before the request so that repeated taps cannot send
				// several codes; each failure path below enables it again.
				checkcode_btn.setEnabled(false);
				Map<String, String> map = new HashMap<String, String>();
				map.put("mobile", telephone.getText().toString());
				NetWorkRequest.request("person_sendvalidatecode", map,
						new IRequest() {
							@Override
							public void respone(String result) {
								if (TextUtils.isEmpty(result)) {
									AndroidUtil.toast(
											QQLoginForBindphoneActivity.this,
											"");
									checkcode_btn.setEnabled(true);
								} else {
									try {
										JSONObject object = new JSONObject(
												result);
										if (object.getBoolean("success")) {
											checkcode_btn.setEnabled(false);
											countdown = 60;
											iscan = true;
											AndroidUtil
													.toast(QQLoginForBindphoneActivity.this,
															"发送验证码成功！");
										} else {
											// A -2 code adds a dialog that sends the user back to
											// the account-binding screen; every other failure only
											// re-enables the button.
											if (object.getInt("code") == -2) {
												alterDialog("该手机号已被使用，请直接返回绑定QQ号");
											}
											checkcode_btn.setEnabled(true);
										}
									} catch (JSONException e) {
										checkcode_btn.setEnabled(true);
										e.printStackTrace();
									}
								}
							}
						});
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 校验输入后提交注册并绑定QQ
	 */
	public void reg() {
		// The checks run in the order phone, length, password, code, and only the first one that
		// fails is reported.
		if (telephone.getText().toString().trim().equals("")) {// 如果当前手机号框为空，则提示输入！
			altermsg = "请输入手机号码!";
			alterDialog(altermsg);
		} else if (telephone.getText().toString().trim().length() != 11) {// 如果当前手机号框不符合指定的手机号，也给提示！
			altermsg = "手机号码不正确!";
			alterDialog(altermsg);
		} else if (phonepassword.getText().toString().equals("")) {
			altermsg = "请输入密码";
			alterDialog(altermsg);
		} else if (code_editText.getText().toString().equals("")) {
			altermsg = "请输入验证码";
			alterDialog(altermsg);
		} else {
			Mademd5 md = new Mademd5();
			// Derived the same way as on the account-binding screen: characters 8 to 23 of the
			// toMd5 string, sixteen characters.
			String password = md
					.toMd5(phonepassword.getText().toString())
					.substring(8, 24);
			vcode = code_editText.getText().toString();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("mobile", telephone.getText().toString());
			map.put("vcode", vcode);
			map.put("password", password);
			map.put("thirdtype", "1");
			map.put("open_id", openid);
			showProgressDialog(this, "");
			NetWorkRequest.request("person_register", map, new IRequest() {
				@Override
				public void respone(String result) {
					if (TextUtils.isEmpty(result)) {
						AndroidUtil.toast(QQLoginForBindphoneActivity.this,
								"绑定失败请重试");
						dimiss();
					} else {
						try {
							JSONObject obj = new JSONObject(result);
							if (!obj.getBoolean("success")) {
								String msg = obj.getString("msg");
								AndroidUtil.toast(QQLoginForBindphoneActivity.this,	msg);
							}else {
								// Returns the full response under result with result code 1537,
								// which differs from the 1538 set by the account-binding screen.
								setResult(1537,getIntent().putExtra("result", result));
								AndroidUtil.toast(QQLoginForBindphoneActivity.this, "绑定成功");
								finish();
							}
							dimiss();
						} catch (JSONException e) {
							dimiss();
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	private void alterDialog(String altermsg) {
		DialogHintOne dialog = new DialogHintOne(QQLoginForBindphoneActivity.this,altermsg);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
}
