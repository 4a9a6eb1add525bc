/*
 * Settings screen with a single push-message on/off switch. The initial state comes from
 * SharedPreferencesUtils.getDeviceEffect and is held in switchState, 1 for on and 2 for off.
 * Tapping the row or the image flips the state and its icon only while the network is available;
 * nothing is written back to preferences here. The final state is reported once, when the screen
 * is destroyed, as a message to JianZhiApplication.handler.
 */
package com.lorrera.jianzhi.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.jianzhi.JianZhiApplication;
import com.lorrera.jianzhi.R;
import com.lorrera.jianzhi.util.AndroidUtil;
import com.lorrera.jianzhi.util.ConstantCode;
import com.lorrera.jianzhi.util.SharedPreferencesUtils;

/**
 * 推送消息类型设置
 */
public class PushMessageSwitchActivity extends BaseActivity implements OnClickListener {

	private ImageView back_btn;
	private TextView title_name;
	private RelativeLayout jianzhi_div;
	private ImageView jianzhi_image;

	private int switchState = 0;  //1是打开，2是关闭。

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_message_switch);
		
		initView();
		initDatas();
	}
	
	private void initView() {
		back_btn = (ImageView) findViewById(R.id.back_btn);
		title_name = (TextView) findViewById(R.id.title_name);
		jianzhi_image = (ImageView) findViewById(R.id.jianzhi_image);
		jianzhi_div = (RelativeLayout) findViewById(R.id.jianzhi_div);
		
		title_name.setText("推送消息设置");
		back_btn.setOnClickListener(this);
		jianzhi_image.setOnClickListener(this);
		jianzhi_div.setOnClickListener(this);
		
	}
	
	private void initDatas() {
		boolean isOpen = SharedPreferencesUtils.getDeviceEffect();
		if (isOpen) {
			// The "_c" drawable is the "on" icon, and the plain one is "off"; changeSwitchState
			// uses the same pairing.
			jianzhi_image.setImageResource(R.drawable.guanbikaiguanx1_c);
			switchState = 1;
		} else {
			jianzhi_image.setImageResource(R.drawable.guanbikaiguanx1);
			switchState = 2;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.jianzhi_div:
			changeSwitchState();
			break;
		case R.id.jianzhi_image:
			changeSwitchState();
			break;

		default:
			break;
		}
	}
	
	private void changeSwitchState() {
		// Without a network the tap is refused with a toast and the state does not change.
		if (!AndroidUtil.isNetworkAvailable()) {
			AndroidUtil.toast(this, ConstantCode.netWorkErrorMsg);
			return;
		}
		
		if (switchState == 1) {
			switchState = 2;
			jianzhi_image.setImageResource(R.drawable.guanbikaiguanx1);
			
		} else {
			switchState = 1;
			jianzhi_image.setImageResource(R.drawable.guanbikaiguanx1_c);
		}
	}
	
	private void updateServicePushSwitchState(){
		// When the application handler is null, the state is not reported at all.
		if(JianZhiApplication.handler!=null){
			Message msg=new Message();
			msg.what=2456;
			// obj carries the Integer 1 or 2, with what set to 2456.
			msg.obj=switchState;
			JianZhiApplication.handler.sendMessage(msg);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs on every destroy, so the state is sent even when the user made no change.
		updateServicePushSwitchState();
	}

}
