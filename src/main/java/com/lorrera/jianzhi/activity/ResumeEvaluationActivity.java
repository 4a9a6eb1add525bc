/*
 * Edits the resume self-evaluation text passed in the "appraise" extra and hands it back to the
 * caller under "data" with RESULT_OK. The text watcher copies every change into appraise and posts
 * the length to the handler, which shows the remaining count of 500, so the save and back checks
 * read appraise rather than the field. Saving needs at least 10 characters; backing out asks for
 * confirmation while any text is present.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.jianzhi.R;
import com.lorrera.jianzhi.widget.DialogHintOne;
import com.lorrera.jianzhi.widget.DialogHintTwo;

/**
 * 简历自我评价
 * 
 */
public class ResumeEvaluationActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView back_btn; // 返回
	private TextView title_name;
	private TextView textnum; //填写字数
	private InputMethodManager imm;
	private EditText content; // 内容
	private Button save_btn; // 保存
	/**
	 * Mirrors the input field after every edit, not just the original extra; it can be null when
	 * the extra is missing, which TextUtils.isEmpty handles.
	 */
	private String appraise = ""; //自我评价
	private TextView tishi1;
	private RelativeLayout qingkongarea; // 清空
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_evaluation);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		initView();
		initDatas();
	}

	public void initView() {
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		back_btn = (ImageView) findViewById(R.id.back_btn);
		title_name = (TextView) findViewById(R.id.title_name);
		textnum = (TextView) findViewById(R.id.textnum);
		tishi1 = (TextView) findViewById(R.id.tishi1);
		qingkongarea = (RelativeLayout) findViewById(R.id.qingkongarea);
		save_btn = (Button) findViewById(R.id.save_btn);
		save_btn.setVisibility(View.VISIBLE);
		
		EditTextChangeEvent textchange = new EditTextChangeEvent();
		content = (EditText) findViewById(R.id.content);
		content.addTextChangedListener(textchange);
		
		back_btn.setOnClickListener(this);
		save_btn.setOnClickListener(this);
		qingkongarea.setOnClickListener(this);
		// The hint and the counter start at 500; a prefilled text updates the counter through the
		// watcher when initDatas sets it.
		tishi1.setText("最多输入" + 500 + "个字" + '/');
		textnum.setText(500 + "");

	}

	private void initDatas() {
		title_name.setText("自我评价");
		appraise = getIntent().getStringExtra("appraise");  // 自我评价统一传进去的
		if (!TextUtils.isEmpty(appraise)) {
			content.setText(appraise);
		}

	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.qingkongarea:		//清空
			content.setText("");
			break;
		case R.id.back_btn: // 返回
			// Because appraise follows the field, this also prompts for unchanged prefilled text,
			// and clearing the field first lets back close at once.
			if (!TextUtils.isEmpty(appraise)) {  //已有内容时确认是否退出
				
				DialogHintTwo  dialogHint = new DialogHintTwo(this, "你正在修改，是否要退出");
				dialogHint.show();
				// The page is finished only from clickOk; this branch itself does not close it.
				dialogHint.setCallBack(new DialogHintTwo.DialogHintCallBack(){
					@Override
					public void clickOk() {
						finish();
					}});
				 
			}else{
				finish();
			}	
			break;
		case R.id.save_btn: // 保存    				
			// Hides the keyboard before either the hint dialog shows or the page closes.
			imm.hideSoftInputFromWindow(v.getWindowToken(),0); //隐藏键盘
			if (TextUtils.isEmpty(appraise) || appraise.length()<10) {   // 判断最少输入的字数
				
				DialogHintOne dialogHint = new DialogHintOne(this, "请输入10-500个字的自我评价");
				dialogHint.show();
				// Returning leaves the page open with the text intact; e.g. a 9-character text
				// stops here.
				return;
			}
				
			Intent intent = new Intent();
			intent.putExtra("data", appraise);
			setResult(RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}
	}

	// 定义Handler对象
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) { // 此方法在ui线程运行

			int num = msg.getData().getInt("num");

			textnum.setText((500 - num) + "");

		}
	};

	// 编辑输入框调用的界面
	class EditTextChangeEvent implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) { // 输入后显示
			// Keeps appraise equal to the field, which the save and back branches depend on.
			appraise = s.toString(); // 自我评价
			int num = content.getText().toString().length();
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

	@Override
	public void onResume() {
		content.setFocusable(true);
		content.setFocusableInTouchMode(true);
		content.requestFocus();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
