/*
 * Lets the user rate a company for one offer as good, middle or bad, add a comment and submit it.
 * initView reads offer_id and the company name from the parameter map that
 * AndroidUtil.getParam_map returns, then wires the click handlers. onClick stores the chosen
 * rating in level and checks the comment against that rating before calling saveConsulteContent.
 * saveConsulteContent reuses the same map as the request body for "assess_assess" and, on success,
 * returns the new assessment and the server's company totals to the caller. A TextWatcher sends
 * the text length through a Handler that shows how many of 500 characters remain.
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
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 单位评价
 */
public class AppraiseActivity extends BaseActivity implements View.OnClickListener {

	private ImageView back_btn;
	private TextView title_name;
	private TextView companytitle;
	/**
	 * Set from the parameter map in initView and sent back to the caller in the result intent.
	 */
	private String companyname = "";
	private String offer_id = "";

	private TextView textnum;
	private EditText content;

	private TextView bad_text;
	private TextView mid_text;
	private TextView good_text;
	private ImageView bad_image;
	private ImageView mid_image;
	private ImageView good_image;
	private RelativeLayout qingkongarea;
	private RelativeLayout bad_appraise;
	private RelativeLayout mid_appraise;
	private RelativeLayout good_appraise;
	private Button save_btn;
	/**
	 * Holds the incoming parameters after initView, then saveConsulteContent clears it and fills
	 * it as the request body, so offer_id and companyname must be read out of it first, as
	 * initView does.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private View line_fenge1;
	private View line_fenge2;

	/**
	 * Rating code: "1" good, "2" middle, "3" bad. It stays empty until a segment is tapped, and an
	 * empty value blocks saving.
	 */
	private String level = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appraise);
		// Asks for the soft keyboard to be shown when the window opens, together with the focus
		// request in onResume.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		initView();
	}

	/**
	 * 初始化界面
	 */
	public void initView() {

		map = AndroidUtil.getParam_map(AppraiseActivity.this);
		companyname = map.get("company_name");
		offer_id = map.get("offer_id");

		back_btn = (ImageView) findViewById(R.id.back_btn);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("评价");

		companytitle = (TextView) findViewById(R.id.companytitle);
		// When the name is empty, the layout's own text for the title stays in place.
		if (!companyname.equals("")) {
			companytitle.setText(companyname);
		}

		line_fenge1 = findViewById(R.id.line_fenge1);
		line_fenge2 = findViewById(R.id.line_fenge2);

		textnum = (TextView) findViewById(R.id.textnum);

		bad_text = (TextView) findViewById(R.id.bad_text);
		mid_text = (TextView) findViewById(R.id.mid_text);
		good_text = (TextView) findViewById(R.id.good_text);

		bad_image = (ImageView) findViewById(R.id.bad_image);
		mid_image = (ImageView) findViewById(R.id.mid_image);
		good_image = (ImageView) findViewById(R.id.good_image);

		qingkongarea = (RelativeLayout) findViewById(R.id.qingkongarea);
		bad_appraise = (RelativeLayout) findViewById(R.id.bad_appraise);
		mid_appraise = (RelativeLayout) findViewById(R.id.mid_appraise);
		good_appraise = (RelativeLayout) findViewById(R.id.good_appraise);

		good_appraise.setOnClickListener(this);
		mid_appraise.setOnClickListener(this);
		bad_appraise.setOnClickListener(this);
		qingkongarea.setOnClickListener(this);

		save_btn = (Button) findViewById(R.id.save_btn);
		save_btn.setVisibility(View.VISIBLE);

		// One watcher keeps the remaining-characters counter in step with every edit, including
		// setText calls made from code.
		EditTextChangeEvent textchange = new EditTextChangeEvent();

		content = (EditText) findViewById(R.id.content);
		content.addTextChangedListener(textchange);

		back_btn.setOnClickListener(this);
		save_btn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each rating branch resets all three segments, their texts and their icons, so only the
		// tapped one looks selected whatever was chosen before.
		case R.id.good_appraise: // 好评
			level = "1";

			good_appraise.setBackgroundResource(R.drawable.left_corner);
			mid_appraise.setBackgroundResource(R.color.color_e6e7dc);
			bad_appraise.setBackgroundResource(R.drawable.right_corner_huise);

			good_text.setTextColor(getResources().getColor(R.color.white));
			mid_text.setTextColor(getResources().getColor(R.color.color_999893));
			bad_text.setTextColor(getResources().getColor(R.color.color_999893));

			good_image.setImageResource(R.drawable.haopingx1_c);
			mid_image.setImageResource(R.drawable.zhongpingx1);
			line_fenge1.setBackgroundColor(getResources().getColor(R.color.white));
			line_fenge2.setBackgroundColor(getResources().getColor(R.color.white));
			bad_image.setImageResource(R.drawable.chapingx1);
			break;

		case R.id.mid_appraise: // 中评
			level = "2";
			good_appraise.setBackgroundResource(R.drawable.left_corner_huise);
			mid_appraise.setBackgroundResource(R.color.color_f2a016);
			bad_appraise.setBackgroundResource(R.drawable.right_corner_huise);

			good_text.setTextColor(getResources().getColor(R.color.color_999893));
			mid_text.setTextColor(getResources().getColor(R.color.white));
			bad_text.setTextColor(getResources().getColor(R.color.color_999893));

			good_image.setImageResource(R.drawable.haopingx1);
			mid_image.setImageResource(R.drawable.zhongpingx1_c);
			bad_image.setImageResource(R.drawable.chapingx1);

			line_fenge1.setBackgroundColor(getResources().getColor(R.color.white));
			line_fenge2.setBackgroundColor(getResources().getColor(R.color.white));
			break;

		case R.id.bad_appraise: // 差评
			level = "3";
			good_appraise.setBackgroundResource(R.drawable.left_corner_huise);
			mid_appraise.setBackgroundResource(R.color.color_e6e7dc);
			bad_appraise.setBackgroundResource(R.drawable.right_corner);

			good_text.setTextColor(getResources().getColor(R.color.color_999893));
			mid_text.setTextColor(getResources().getColor(R.color.color_999893));
			bad_text.setTextColor(getResources().getColor(R.color.white));

			good_image.setImageResource(R.drawable.haopingx1);
			mid_image.setImageResource(R.drawable.zhongpingx1);
			bad_image.setImageResource(R.drawable.chapingx1_c);
			line_fenge1.setBackgroundColor(getResources().getColor(R.color.white));
			line_fenge2.setBackgroundColor(getResources().getColor(R.color.white));

			break;

		// Clearing the text fires the watcher, so the counter goes back to 500.
		case R.id.qingkongarea: // 清空
			content.setText("");
			break;
		case R.id.back_btn:
			finish();

			break;

		case R.id.save_btn:
			// The checks run in this order: a missing rating gives a toast, a bad rating needs a
			// comment, and middle or good ratings accept an empty one.
			if (TextUtils.isEmpty(level)) {
				AndroidUtil.toast(this, "请选择评价等级！");
			} else if ("3".equals(level)) {
				// For example, a 9-character comment with level "3" shows a toast and sends
				// nothing, while a 10-character one is submitted.
				if (!TextUtils.isEmpty(content.getText().toString())
						&& content.getText().toString().length() >= 10) {
					saveConsulteContent();
				} else {
					AndroidUtil.toast(this, "差评必须填写10个字以上的评价内容");
				}
			} else if ("2".equals(level)) {
				if (TextUtils.isEmpty(content.getText().toString())) {
					// An empty middle or good comment is replaced by a default word before
					// sending. That word is also what goes into the result intent, and the counter
					// drops to 498.
					content.setText("中评");
				}
				saveConsulteContent();
			} else if ("1".equals(level)) {
				if (TextUtils.isEmpty(content.getText().toString())) {
					content.setText("好评");
				}
				saveConsulteContent();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 保存评价
	 */
	public void saveConsulteContent() {

		// This dialog is local to the request and is separate from BaseActivity's shared dialog
		// field.
		final CustomProgressDialog dialog = new CustomProgressDialog(this, "提交中...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		if (map != null) {
			// The map is cleared so that only content, offer_id and level are sent, without the
			// keys that came in as parameters.
			map.clear();
		}

		map.put("content", content.getText().toString());
		map.put("offer_id", offer_id);
		map.put("level", level);

		NetWorkRequest.request("assess_assess", map, new IRequest() {

			@Override
			public void respone(String result) {
				try {
					JSONObject object = new JSONObject(result);
					int code = object.getInt("code");
					// The status code goes to AndroidUtil.accountFail before the success flag is
					// read.
					AndroidUtil.accountFail(code, AppraiseActivity.this, "AppraiseActivity", true);
					Boolean flag = object.getBoolean("success");

					if (flag) {

						if ("3".equals(level)) {
							// 记录差评次数
							MiStatInterface.recordCountEvent("每天求职者差评数", "lorrera_bad_appaise_event");
						}
						// 记录评价次数
						MiStatInterface.recordCountEvent("每天求职者评价数", "lorrera_appaise_event");
						// On success the data object must hold time, assess_id and the count,
						// score and totallevel fields. A missing key throws, and the catch below
						// then closes the dialog without any toast.
						JSONObject jobj = object.getJSONObject("data");
						String time = jobj.getString("time");
						String assess_id = jobj.getString("assess_id");

						AndroidUtil.toast(AppraiseActivity.this, "评价成功");

						Intent intent = new Intent();
						intent.putExtra("offer_id", offer_id);
						intent.putExtra("company_name", companyname);
						intent.putExtra("content", content.getText().toString());
						intent.putExtra("create_time", time);
						intent.putExtra("assess_id", assess_id);
						intent.putExtra("level", level);
						intent.putExtra("good_count", jobj.getString("good_count"));
						intent.putExtra("normal_count", jobj.getString("normal_count"));
						intent.putExtra("bad_count", jobj.getString("bad_count"));
						intent.putExtra("score", jobj.getString("score"));
						intent.putExtra("totallevel", jobj.getString("totallevel"));
						// The caller gets the new assessment plus the
						// company totals returned by the server.
						setResult(RESULT_OK, intent);
						finish();
					} else {
						AndroidUtil.toast(AppraiseActivity.this, "评价失败");
					}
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
		// Focus is requested on every resume, not only the first one, so the comment box gets the
		// keyboard again after the user returns.
		content.setFocusable(true);
		content.setFocusableInTouchMode(true);
		content.requestFocus();
		super.onResume();
	}

	/**
	 * 输入框监听
	 */
	class EditTextChangeEvent implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			// The length of the whole text is measured, not just the edited part, and it is passed
			// to the handler under the key "num".
			int num = content.getText().toString().length();
			Message m = new Message();
			Bundle b = new Bundle();
			b.putInt("num", num);
			m.setData(b);
			handler.sendMessage(m);

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

	}

	/**
	 * Because the handler is created while the activity is constructed, it processes messages on
	 * the main thread, where the label can be updated.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			int num = msg.getData().getInt("num");
			// Shows 500 minus the length, so 120 characters display 380. Above 500 the label is
			// not updated and keeps its last value.
			if (num <= 500) {
				textnum.setText(String.valueOf(500 - num));
			}

		}
	};

}
