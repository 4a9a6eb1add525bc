/*
 * Shows one interview invitation loaded from the server and lets the user accept or decline it.
 * onCreate calls initView, which binds the views and reads invite_id from the launching intent,
 * then loadListData sends that id to invite_detail. The response fills the detail fields and
 * switches between data_div and empty_div, and its status value picks the visible button area
 * through setButtonStyle. agreAudition and refuse send invite_reply with status 1 or 2 and, on
 * success, redraw that area directly and set isDone. The back button and onBackPressed return
 * isDone and invite_id to the caller as a RESULT_OK result.
 */
package com.lorrera.jianzhi.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.jianzhi.R;
import com.lorrera.jianzhi.db.NetWorkRequest;
import com.lorrera.jianzhi.entry.IRequest;
import com.lorrera.jianzhi.util.AndroidUtil;
import com.lorrera.jianzhi.widget.CustomProgressDialog;
import com.lorrera.jianzhi.widget.DialogHintOne;
import com.lorrera.jianzhi.widget.DialogHintTwo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @explain 面试邀请详情
 *
 */
public class InterviewDetailsActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView back_btn;
	private TextView title_name;
	private FrameLayout data_div;
	private LinearLayout empty_div;
	private TextView emptyText;
	private TextView msg_tv;
	private Button refuse_btn;
	private Button agree_btn;
	private Button overdate_btn;
	private Button already_refuse_btn;
	private Button already_agree_btn;
	private RelativeLayout already_done_area;
	private RelativeLayout done_area;
	private RelativeLayout other_div;
	private TextView other_content;
	private TextView job_name;
	private TextView company_name;
	private TextView address_name;
	private TextView join_time_name;
	private TextView phone_name;
	private RelativeLayout phone_div;
	private RelativeLayout address_div;
	private TextView salary_name;

	/**
	 * Filled from the "invite_id" intent extra in initView, sent with every request and handed
	 * back in the result intent.
	 */
	private String invite_id = "";

	/**
	 * Stays empty until a reply succeeds, then becomes "1" for accepted or "2" for declined; it
	 * goes back as the "data" extra so the caller can tell whether and how the invitation was
	 * answered here.
	 */
	private String isDone = "";

	/**
	 * Raw attention_address from the detail response, kept so address_div can pass it to the map
	 * screen.
	 */
	private String address = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interview_details);

		initView();
		loadListData();
	}

	/**
	 * 初始化view
	 */
	private void initView() {

		// The launching intent must carry extras with invite_id; every request and the returned
		// result depend on this value.
		invite_id = getIntent().getExtras().getString("invite_id");

		back_btn = (ImageView) findViewById(R.id.back_btn);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("面试邀请详情");
		data_div = (FrameLayout) findViewById(R.id.data_div);
		empty_div = (LinearLayout) findViewById(R.id.empty_div);
		emptyText = (TextView) findViewById(R.id.emptyText);

		msg_tv = (TextView) findViewById(R.id.msg_tv);
		refuse_btn = (Button) findViewById(R.id.refuse_btn);
		agree_btn = (Button) findViewById(R.id.agree_btn);
		overdate_btn = (Button) findViewById(R.id.overdate_btn);
		already_refuse_btn = (Button) findViewById(R.id.already_refuse_btn);
		already_agree_btn = (Button) findViewById(R.id.already_agree_btn);
		already_done_area = (RelativeLayout) findViewById(R.id.already_done_area);

		done_area = (RelativeLayout) findViewById(R.id.done_area);
		other_div = (RelativeLayout) findViewById(R.id.other_div);
		other_content = (TextView) findViewById(R.id.other_content);
		job_name = (TextView) findViewById(R.id.job_name);
		company_name = (TextView) findViewById(R.id.company_name);
		address_name = (TextView) findViewById(R.id.address_name);
		salary_name = (TextView) findViewById(R.id.salary_name);
		join_time_name = (TextView) findViewById(R.id.join_time_name);
		phone_name = (TextView) findViewById(R.id.phone_name);
		phone_div = (RelativeLayout) findViewById(R.id.phone_div);
		address_div = (RelativeLayout) findViewById(R.id.address_div);
		// Only these two rows and three buttons get listeners; the already_* and overdate buttons
		// only display a finished state.
		phone_div.setOnClickListener(this);
		address_div.setOnClickListener(this);

		refuse_btn.setOnClickListener(this);
		agree_btn.setOnClickListener(this);
		back_btn.setOnClickListener(this);

	}

	/**
	 * 请求面试邀请详情
	 */
	private void loadListData() {

		// This dialog cannot be closed by an outside touch, so it blocks the screen until the
		// response callback dismisses it on either the success or the error path.
		final CustomProgressDialog dialog = new CustomProgressDialog(this, "加载中...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		Map<String, String> map = new HashMap<String, String>();
		map.put("invite_id", invite_id);

		NetWorkRequest.request("invite_detail", map, new IRequest() {

			@Override
			public void respone(String result) {

				try {
					JSONObject object = new JSONObject(result);

					int code = object.getInt("code");
					// The code is passed to AndroidUtil.accountFail before success is read, so
					// that helper sees every parsed response, including failed ones.
					AndroidUtil.accountFail(code, InterviewDetailsActivity.this,
							"InterviewDetailsActivity", true);
					boolean success = object.getBoolean("success");
					if (success) {
						JSONObject obj = object.getJSONObject("data");
						msg_tv.setText(obj.getString("description"));
						// 其他要求描述
						String other_msg = obj.getString("other_info");
						// The other-requirements row is hidden when other_info is empty, but its
						// text is still set below in both cases.
						if (TextUtils.isEmpty(other_msg)) {
							other_div.setVisibility(View.GONE);
						} else {
							other_div.setVisibility(View.VISIBLE);
						}
						other_content.setText(other_msg);
						job_name.setText(obj.getString("station"));
						company_name.setText(obj.getString("company_name"));
						address = obj.getString("attention_address");
						address_name.setText(address);
						join_time_name.setText(obj.getString("attention_time"));
						phone_name.setText(obj.getString("link_tel"));
						salary_name.setText(obj.getString("salary"));
						// 设置按钮的状态
						String status = obj.getString("status");
						// status arrives as a string; a non-numeric value throws
						// NumberFormatException, which the catch below handles like a JSON error
						// by showing the error view.
						setButtonStyle(Integer.parseInt(status));
						data_div.setVisibility(View.VISIBLE);
						empty_div.setVisibility(View.GONE);

					} else {
						data_div.setVisibility(View.GONE);
						emptyText.setText(object.getString("msg"));
						empty_div.setVisibility(View.VISIBLE);
					}
					dialog.dismiss();
				} catch (Exception e) {

					// Any exception, such as unparsable JSON or a missing key, ends here: the data
					// pane is hidden and empty_div shows a fixed error text instead of the server
					// msg.
					data_div.setVisibility(View.GONE);
					emptyText.setText("哎呀，出错啦！");
					empty_div.setVisibility(View.VISIBLE);
					dialog.dismiss();

					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * 利用status改变按钮的状态
	 * 
	 * @param status
	 *            status =1已同意 status =2已拒绝 status =3 已过期 status =0 可处理
	 */
	public void setButtonStyle(int status) {
		// Status 0 shows the actionable accept/decline area; 1, 2 and 3 hide it and reveal the
		// already-done area with one matching button. Any other value changes nothing and leaves
		// the layout as inflated.
		switch (status) {

		case 0:
			// 显示可点击的同意拒绝按钮
			done_area.setVisibility(View.VISIBLE);
			already_done_area.setVisibility(View.GONE);

			break;

		case 1:
			// 显示已同意按钮
			done_area.setVisibility(View.GONE);
			already_done_area.setVisibility(View.VISIBLE);
			already_agree_btn.setVisibility(View.VISIBLE);
			break;
		case 2:
			done_area.setVisibility(View.GONE);
			already_refuse_btn.setVisibility(View.VISIBLE);
			already_done_area.setVisibility(View.VISIBLE);
			break;
		// 显示已过期按钮
		case 3:
			// Case 3 runs on into default, which only breaks, so it ends just as it would with its
			// own break.
			done_area.setVisibility(View.GONE);
			already_done_area.setVisibility(View.VISIBLE);
			overdate_btn.setVisibility(View.VISIBLE);

		default:
			break;

		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.address_div:

			// Passes the stored address and the shown company name as string extras to the reverse
			// geocode map screen through AndroidUtil.startActivity.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("address", address);
			map.put("companyName", company_name.getText().toString());
			AndroidUtil.startActivity(this, ReverseGeocodeMapActivity.class,
					map);

			break;
		case R.id.phone_div:

			final DialogHintTwo dialogtwo = new DialogHintTwo(this, "是否要拨打该号码？");
			dialogtwo.setCanceledOnTouchOutside(false);
			dialogtwo.show();
			dialogtwo.setCallBack(new DialogHintTwo.DialogHintCallBack() {

				@Override
				public void clickOk() {
					try {
						// The number is read from the displayed text when OK is pressed;
						// ACTION_DIAL opens the dialer with it filled in rather than placing the
						// call.
						Uri uri = Uri.parse("tel:"
								+ phone_name.getText().toString());
						Intent it = new Intent(Intent.ACTION_DIAL, uri);
						startActivity(it);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			break;

		case R.id.refuse_btn:
			String msg = "你确定要拒绝这次面试机会吗";
			// Declining asks for confirmation first, and refuse() runs only from clickOk;
			// accepting starts its request at once without a prompt.
			final DialogHintTwo dialog = new DialogHintTwo(this, msg);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			dialog.setCallBack(new DialogHintTwo.DialogHintCallBack() {

				@Override
				public void clickOk() {
					// 拒绝面试
					refuse();
				}
			});

			break;

		// 同意面试
		case R.id.agree_btn:
			agreAudition();
			break;
		case R.id.back_btn:
			// Returns the same result as onBackPressed: isDone as "data" plus invite_id, with
			// RESULT_OK even when nothing was answered and isDone is still empty.
			Intent intent = new Intent();
			intent.putExtra("data", isDone);
			intent.putExtra("invite_id", invite_id);
			setResult(RESULT_OK, intent);
			finish();

			break;
		default:
			break;

		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("data", isDone);
		intent.putExtra("invite_id", invite_id);
		setResult(RESULT_OK, intent);
		finish();
		super.onBackPressed();
	}

	/**
	 * 同意面试
	 */
	private void agreAudition() {
		final CustomProgressDialog dialog = new CustomProgressDialog(this, "");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		Map<String, String> map = new HashMap<String, String>();
		map.put("invite_id", invite_id);
		// "1" means accept, the same code setButtonStyle reads from invite_detail; refuse sends
		// "2" for decline.
		map.put("status", "1");

		NetWorkRequest.request("invite_reply", map, new IRequest() {

			@Override
			public void respone(String result) {

				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					AndroidUtil.accountFail(code, InterviewDetailsActivity.this,
							"InterviewDetailsActivity", true);
					boolean success = jsonObject.getBoolean("success");
					if (success) {
						// On success the screen is switched locally to the state setButtonStyle(1)
						// would show, without reloading the details.
						done_area.setVisibility(View.GONE);
						already_done_area.setVisibility(View.VISIBLE);
						already_agree_btn.setVisibility(View.VISIBLE);

						isDone = "1";

					} else {
						// A server rejection shows its msg in a one-button hint; the accept and
						// decline buttons stay visible for another try.
						alertDialog(jsonObject.getString("msg"));
					}
					dialog.dismiss();
				} catch (JSONException e) {
					// Only JSONException is caught here; the dialog is closed and the buttons and
					// isDone are left as they were.
					dialog.dismiss();
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * 拒绝面试
	 */
	private void refuse() {
		final CustomProgressDialog dialog = new CustomProgressDialog(this, "");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		Map<String, String> map = new HashMap<String, String>();
		map.put("invite_id", invite_id);
		map.put("status", "2");

		NetWorkRequest.request("invite_reply", map, new IRequest() {

			@Override
			public void respone(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					AndroidUtil.accountFail(code, InterviewDetailsActivity.this,
							"InterviewDetailsActivity", true);
					boolean success = jsonObject.getBoolean("success");
					if (success) {
						// Mirrors setButtonStyle(2) locally, and isDone = "2" lets the caller
						// learn of the refusal when this screen closes.
						done_area.setVisibility(View.GONE);
						already_refuse_btn.setVisibility(View.VISIBLE);
						already_done_area.setVisibility(View.VISIBLE);
						isDone = "2";

					} else {
						alertDialog(jsonObject.getString("msg"));
					}
					dialog.dismiss();
				} catch (JSONException e) {
					dialog.dismiss();
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * 显示提示
	 * 
	 */
	private void alertDialog(String msg) {
		// The hint can only be closed through its own button, since outside touches are disabled.
		final DialogHintOne dialog = new DialogHintOne(this, msg);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

	}

}
