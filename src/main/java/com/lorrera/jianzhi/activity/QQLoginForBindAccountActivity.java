/*
 * Collects a username and password to bind a QQ account, identified by the openid extra passed in
 * by the caller, to an existing account. Tapping sure checks that both fields have text, hashes
 * the password and posts a person_login request. On success the raw response goes back to the
 * caller as the result extra and the screen closes; otherwise the server's msg is shown in a
 * dialog.
 */
package com.lorrera.jianzhi.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrera.jianzhi.R;
import com.lorrera.jianzhi.db.NetWorkRequest;
import com.lorrera.jianzhi.entry.IRequest;
import com.lorrera.jianzhi.util.AndroidUtil;
import com.lorrera.jianzhi.widget.DialogHintOne;
import com.ndktools.javamd5.Mademd5;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 补全QQ登录信息的页面
 */
public class QQLoginForBindAccountActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * 密码
	 */
	private EditText password;
	/**
	 * 账号
	 */
	private EditText username;

	/**
	 * 返回按钮
	 */
	private ImageView back_btn;
	/**
	 * 确定按钮
	 */
	private TextView sure;
	/** 提示框提示的数据 **/
	private String altermsg = "";
	/**
	 * QQ 开放令牌
	 */
	private String openid="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qqlogin_bind_account);
		// openid is sent as open_id with every bind request, so it has to be set before
		// clickLoginOk runs.
		openid = getIntent().getStringExtra("openid");
		initView();
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		password = (EditText) findViewById(R.id.password);
		username = (EditText) findViewById(R.id.username);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		sure = (TextView) findViewById(R.id.sure);

		back_btn.setOnClickListener(this);
		sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		if (v.getId() == R.id.back_btn) {
			finish();
		}
		if (v.getId() == R.id.sure) {
			clickLoginOk();
		}
	}

	/**
	 * 填写账号密码确定按钮(QQ)
	 */
	private void clickLoginOk() {
		String user_name = username.getText().toString();
		String pword = password.getText().toString();
		// The checks run in order, so an empty username is reported first, and no request is sent
		// until both fields have text.
		if (TextUtils.isEmpty(user_name)) {
			altermsg = "请输入用户名";
			alterDialog(altermsg);
		} else if (TextUtils.isEmpty(pword)) {
			altermsg = "请输入密码";
			alterDialog(altermsg);
		} else {
			Mademd5 md = new Mademd5();
			// Only characters 8 to 23 of the toMd5 string are sent, sixteen characters in all; the
			// phone-binding screen derives its password the same way.
			String pwd = md.toMd5(pword).substring(8, 24);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("username", user_name);
			map.put("password", pwd);
			map.put("thirdtype", "1");
			map.put("open_id", openid);
			showProgressDialog(this, "");
			// The progress dialog shown above is dismissed on every path of the callback,
			// including a response that is not valid JSON.
			NetWorkRequest.request("person_login", map, new IRequest() {
				@Override
				public void respone(String result) {
					try {
						JSONObject jo = new JSONObject(result);
						if (jo.getBoolean("success")) {
							// The caller's own intent is reused to carry the full response string
							// under result, together with result code 1538.
							setResult(1538,getIntent().putExtra("result", result));
							AndroidUtil.toast(QQLoginForBindAccountActivity.this, "绑定成功");
							finish();
						}else {
							alterDialog(jo.getString("msg"));
						}
						dimiss();
					} catch (JSONException e) {
						dimiss();
						AndroidUtil.toast(QQLoginForBindAccountActivity.this, "绑定失败请重试");
						e.printStackTrace();
					}
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void alterDialog(String altermsg) {
		DialogHintOne dialog = new DialogHintOne(QQLoginForBindAccountActivity.this,altermsg);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
}
