/*
 * Shows an about screen with the app version and two tappable rows. initView looks up the views,
 * sets the title and version label, and registers this activity as click listener for the back
 * button and both rows. onClick then routes by view id: it finishes, opens the dialer with the
 * service number filled in, or hands a web address to whichever app handles VIEW.
 */
package com.lorrera.jianzhi.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.jianzhi.R;
import com.lorrera.jianzhi.util.AndroidUtil;

public class AboutOurActivity extends BaseActivity implements View.OnClickListener{
	
	private static final String TAG = AboutOurActivity.class.getName();
	
	
	private RelativeLayout phone_row_div; //客服电话
	private RelativeLayout net_row_div; //公司网站
	private ImageView back_btn;
	private TextView title_name;
	private TextView verson_code;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_our);
		
		initView();
	}
	
	private void initView(){
		
		back_btn = (ImageView) findViewById(R.id.back_btn);
		phone_row_div = (RelativeLayout) findViewById(R.id.phone_row_div);
		net_row_div = (RelativeLayout) findViewById(R.id.net_row_div);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("关于我们");
		
		
		back_btn.setOnClickListener(this);
		phone_row_div.setOnClickListener(this);
		net_row_div.setOnClickListener(this);
		
		verson_code = (TextView)findViewById(R.id.verson_code);
		// The version name is read at runtime, so the label follows the installed build.
		verson_code.setText("软件版本："+AndroidUtil.getAppVersionName());
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.back_btn){
			finish();
		}else if(v.getId() == R.id.phone_row_div){ //拨打客服电话
			// ACTION_DIAL only fills in the dialer and does not place the call, so no call
			// permission is needed.
			Uri telUri = Uri.parse("tel:"+"4000000000");
			Intent intent = new Intent(Intent.ACTION_DIAL,telUri);
			startActivity(intent);
		}else if(v.getId() == R.id.net_row_div){ //公司网站
			Intent intent = new Intent();  
	        intent.setData(Uri.parse("http://www.jobsite.example"));
	        
	        intent.setAction("android.intent.action.VIEW");  
	        startActivity(intent);
		}
	}
	
}
