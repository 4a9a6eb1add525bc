/*
 * Shows a report form for a company passed in through the starting intent, with a text box, a
 * clear area and a remaining-characters counter. Each edit sends the current text length through a
 * Handler, which displays 200 minus that length. The save button submits only when the box is not
 * empty. saveConsulteContent reads the reply's success flag, then either toasts and closes or
 * toasts and stays.
 */
package com.lorrera.jianzhi.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.jianzhi.R;
import com.lorrera.jianzhi.db.NetWorkRequest;
import com.lorrera.jianzhi.entry.IRequest;
import com.lorrera.jianzhi.util.AndroidUtil;

import org.json.JSONObject;

/**
 * 举报页面
 */

public class ReportActivity extends BaseActivity implements View.OnClickListener{

	private ImageView back_btn;
	private RelativeLayout qingkongarea;
	private Button save_btn;
	private EditText content;
	private TextView textnum;
	private TextView  title_name,company_name;
	private TextView job_name;
	/**
	 * These empty defaults are overwritten in initView by the intent extras, which are null when
	 * an extra is absent.
	 */
	private String companyname = "", company_id="",logo_path="";
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		initView();
		showCompanyLogo();
	}
	
	public void initView(){
		companyname = getIntent().getStringExtra("company_name");
		company_id = getIntent().getStringExtra("company_id");
		logo_path = getIntent().getStringExtra("logo_path");
		back_btn=(ImageView) findViewById(R.id.back_btn);
		title_name=(TextView) findViewById(R.id.title_name);
		title_name.setText("\u4e3e\u62a5");
		company_name = (TextView) findViewById(R.id.company_name);
		job_name = (TextView) findViewById(R.id.job_name);
		// Keeps the layout's own text when the passed name is empty.
		if(!companyname.equals("")){
			company_name.setText(companyname);
		}
		textnum=(TextView) findViewById(R.id.textnum);
		qingkongarea=(RelativeLayout) findViewById(R.id.qingkongarea);
		qingkongarea.setOnClickListener(this);
		save_btn=(Button)findViewById(R.id.save_btn);
		EditTextChangeEvent textchange=new EditTextChangeEvent();
		content=(EditText) findViewById(R.id.content);
		content.addTextChangedListener(textchange);
		back_btn.setOnClickListener(this);	
		save_btn.setOnClickListener(this);
	}

	public void onClick(View v) {
	
		if(v.getId()==R.id.back_btn){
			finish();
		}
		if(v.getId()==R.id.save_btn){
			// Only a completely empty box is rejected; text that is only whitespace is submitted.
			if("".equals(content.getText().toString())){
				AndroidUtil.toast(this, "\u4f60\u8fd8\u6ca1\u6709\u586b\u5199\u5185\u5bb9\u554a\uff01");
			}else{
			saveConsulteContent();
			}
		}
		if(v.getId()==R.id.qingkongarea){
			content.setText("");
		}
		
	}
	
	/**
	 * Created as a field on the main thread, so counter updates sent from afterTextChanged are
	 * applied there. For example, 35 characters shows 200 - 35 = 165.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int num=msg.getData().getInt("num");
			textnum.setText(String.valueOf(200-num));
		}	
	};
	
	public void showCompanyLogo(){
		if(logo_path != null && !logo_path.equals("")){
			
		}
		
	}
	
	/**
	 * 
	 * 保存咨询的内容
	 */

	public void saveConsulteContent(){
		NetWorkRequest.request("", null, new IRequest() {
			
			@Override
			public void respone(String str) {
				// Any exception, including a null or unparsable reply, is only logged and the
				// screen stays open.
				try {
					JSONObject obj = new JSONObject(str);
					Boolean flag =obj.getBoolean("success");
					if(flag){
						//返回正确
						AndroidUtil.toast(ReportActivity.this, "\u54a8\u8be2\u6210\u529f");
						finish();   
					
					}else{
						AndroidUtil.toast(ReportActivity.this, "\u54a8\u8be2\u5931\u8d25");
					//返回错误
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
	}

	
	@Override
	public void onResume() {
		// Focus is requested on every resume; together with SOFT_INPUT_STATE_VISIBLE this puts the
		// keyboard on the text box.
		content.setFocusable(true);
		content.setFocusableInTouchMode(true);
		content.requestFocus();
		super.onResume();
	}

	class EditTextChangeEvent implements TextWatcher{

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		
			
		}

		/**
		 * Counts the whole text rather than the edited range, so a paste or a clear updates the
		 * counter in one step. Clearing through qingkongarea also fires this and brings the
		 * counter back to 200.
		 */
		public void afterTextChanged(Editable s) {
			int num=content.getText().toString().length(); 
			 Message m=new Message();
			 Bundle b=new Bundle();
			 b.putInt("num", num);
			 m.setData(b);
			 handler.sendMessage(m);	
		}
	
	}
}
