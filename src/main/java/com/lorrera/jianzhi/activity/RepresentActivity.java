/*
 * Collects a text of at least 10 characters and posts it either as a complaint about a review or,
 * when the launch parameter page is "PartTimeJobDetails", as a report about a job. initView reads
 * the launch parameters into map and fields, and the same page value later picks the title, the
 * API name, the id key and the success handling. Each edit sends the text length through the
 * handler, which shows how many of 500 characters remain. saveConsulteContent clears and refills
 * map, sends it with NetWorkRequest, and on success returns RESULT_OK and closes.
 */
package com.lorrera.jianzhi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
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
import com.lorrera.jianzhi.widget.CustomProgressDialog;

import java.util.HashMap;

import org.json.JSONObject;

/** 我要申诉 / 举报 */
public class RepresentActivity extends BaseActivity implements View.OnClickListener {
	private ImageView back_btn; // 返回
	private TextView title_name;
	private TextView textnum;  //填写字数
	private EditText content;    //内容
	private Button save_btn;   //保存
	private String companyname = "";   //公司名称
	private TextView companytitle;     //举报公司标题
	private TextView title;        //举报企业
	private String assess_id="";    //评论id
	/**
	 * Holds the launch parameters first and is later cleared and reused as the request body, so
	 * any value needed after submission must be copied into a field in initView.
	 */
	private  HashMap<String, String> map = new HashMap<String, String>();
	private RelativeLayout qingkongarea;   //清空  
	/**
	 * Starts as an empty string and is only replaced by a non-null parameter, so the page.equals
	 * checks never see null.
	 */
	private String page="";     
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_represent);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		initView();
	}

	public void initView() {
		map = AndroidUtil.getParam_map(this);
		companyname=map.get("company_name");
		assess_id = map.get("assess_id");
		if(map.get("page") != null){
			page=map.get("page");
		}
		back_btn = (ImageView) findViewById(R.id.back_btn);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("申述");
		companytitle=(TextView) findViewById(R.id.companytitle);
		if (!TextUtils.isEmpty(companyname)) {
			companytitle.setText(companyname);
		}
		title=(TextView) findViewById(R.id.title);
		textnum = (TextView) findViewById(R.id.textnum);
		qingkongarea = (RelativeLayout) findViewById(R.id.qingkongarea);
		qingkongarea.setOnClickListener(this);
		save_btn = (Button) findViewById(R.id.save_btn);
		save_btn.setVisibility(View.VISIBLE);

		EditTextChangeEvent textchange = new EditTextChangeEvent();
		content = (EditText) findViewById(R.id.content);
		content.addTextChangedListener(textchange);

		back_btn.setOnClickListener(this);
		save_btn.setOnClickListener(this);
		if(page.equals("PartTimeJobDetails")){
			title_name.setText("举报");
			title.setText("举报企业:");
			content.setHint("请填写你要举报的理由 ");
			
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn) {
			finish();
		} else if (v.getId() == R.id.save_btn) { // 保存                                                                                                                                                                                                                                                                                                                 
			// Only the lower bound is checked here: a 9-character text shows the toast, a
			// 10-character text is submitted.
			if ("".equals(content.getText().toString()) || content.getText().toString().length()<10) {  
				// 判断是否填写评价内容
				AndroidUtil.toast(RepresentActivity.this, "请输入10-500字符");
			} else {
				saveConsulteContent();

			}		
		} 
		else if(v.getId() == R.id.qingkongarea){
			  content.setText("");
		 }

	}

	// 编辑输入框调用的界面
	class EditTextChangeEvent implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {  //输入后显示
			int num = content.getText().toString().length();
			// The length travels in a Bundle under "num" to the handler, which turns it into the
			// remaining count.
			Message m = new Message();
			Bundle b = new Bundle();
			b.putInt("num", num);
			m.setData(b);
			handler.sendMessage(m);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	}

	// 定义Handler对象
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) { // 此方法在ui线程运行
			int num = msg.getData().getInt("num");
			// Remaining count is 500 minus the current length, e.g. 120 characters typed shows
			// 380.
			textnum.setText(500 - num + "");
		}
	};
	// 消息提交
	public void saveConsulteContent() {
		final CustomProgressDialog dialog = new CustomProgressDialog(this,"提交中...");
		dialog.setCanceledOnTouchOutside(false);
 	    dialog.show();
		// Drops the launch parameters; assess_id and page were already copied to fields, so the
		// request holds only content and one id.
		if (map != null) {
			map.clear();
		}
		map.put("content", content.getText().toString()); 
		String apiname = "";
		// Reports send the id as job_id to job_report; complaints send it as assess_id to
		// belif_blame.
		if(page.equals("PartTimeJobDetails")){
			map.put("job_id", assess_id);
			apiname ="job_report";
		}else{
			map.put("assess_id", assess_id); 
			apiname="belif_blame";
		}
		NetWorkRequest.request(apiname, map,new IRequest() {
					@Override
					public void respone(String response) {
						try {
							JSONObject json = new JSONObject(response);
							int code = json.getInt("code");
							// The response code is passed to AndroidUtil.accountFail before
							// success is read, whatever the outcome.
							AndroidUtil.accountFail(code, RepresentActivity.this,"RepresentActivity", true);
							// A missing success or code key throws, and the catch below still
							// dismisses the dialog.
							Boolean flag = json.getBoolean("success");
							//举报和申诉共用此页面,由传入的page判断
							if(page.equals("PartTimeJobDetails")){
								if (flag) {
									AndroidUtil.toast(RepresentActivity.this, "举报成功");
									setResult(RESULT_OK);
									finish();
								} else {
									AndroidUtil.toast(RepresentActivity.this, json.getString("msg"));
								}
							}else{
								if (flag) {
									AndroidUtil.toast(RepresentActivity.this, "申诉成功");
									Intent intent = new Intent();
									// Complaints hand the review id back under "data"; reports
									// return RESULT_OK without data.
									intent.putExtra("data", assess_id);
									setResult(RESULT_OK,intent);
									finish();
								} else {
									AndroidUtil.toast(RepresentActivity.this, "申诉失败");
								}
							}
							// On success finish() has already run, so the dialog is dismissed
							// after the activity starts closing; on failure the page stays open
							// for another try.
							dialog.dismiss();
						} catch (Exception e) {
							dialog.dismiss();
							e.printStackTrace();
						}
					}
				});
	}
	@Override
	public void onResume() {
		// Focusing the input on every resume, together with SOFT_INPUT_STATE_VISIBLE set in
		// onCreate, brings the keyboard up for typing.
		content.setFocusable(true);
		content.setFocusableInTouchMode(true);
		content.requestFocus();
		super.onResume();
	}
}
