/*
 * Lists the user's interview invitations page by page and lets them open each one. onCreate binds
 * the views and the pull-to-refresh and load-more callbacks. isLogin then either starts the login
 * screen with request 259 or calls loadListData, which posts "invite_get" and fills listData for
 * InterviewAdapter. Opening a row starts InterviewDetailsActivity with request 258, and
 * onActivityResult patches that row's status when a result comes back. On leaving, the current
 * messageNum is returned to the caller as "isNew".
 */
package com.lorrera.jianzhi.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.jianzhi.JianZhiApplication;
import com.lorrera.jianzhi.R;
import com.lorrera.jianzhi.db.NetWorkRequest;
import com.lorrera.jianzhi.entry.IPopWindowLongClickDelete;
import com.lorrera.jianzhi.entry.IRequest;
import com.lorrera.jianzhi.entry.PartTimeJobInfo;
import com.lorrera.jianzhi.entry.PopWindowLongClickListener;
import com.lorrera.jianzhi.util.AndroidUtil;
import com.lorrera.jianzhi.util.SharedPreferencesUtils;
import com.lorrera.jianzhi.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterviewActivity extends BaseActivity implements
		View.OnClickListener, IPopWindowLongClickDelete {

	private ImageView back_btn;
	private TextView title_name, emptyText;
	private XListView listView;
	/**
	 * Backing list for the adapter; refresh replaces it and load-more appends to it, both inside
	 * the response callback.
	 */
	private List<PartTimeJobInfo> listData = new ArrayList<PartTimeJobInfo>();
	private InterviewAdapter adapter;
	private LinearLayout data_div, empty_div, no_data_loding;
	private RelativeLayout msg_tv_area;
	private ImageView noDataLodingImageView;
	/**
	 * 1-based page index sent as "index"; refresh resets it to 1, and load-more advances it before
	 * the request is built.
	 */
	private int pageNum = 1;
	private int pageSize = 15;
	/**
	 * Count handed in by the caller; each status update returned from the details screen lowers it
	 * by one, and the result sent back on exit carries the current value.
	 */
	private int messageNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interview);
		initView();
		initListView();
		isLogin();
	}

	private void initView() {
		messageNum = getIntent().getIntExtra("messageNum", 0);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("我的面试邀请");
		back_btn.setOnClickListener(this);
		data_div = (LinearLayout) findViewById(R.id.data_div);
		empty_div = (LinearLayout) findViewById(R.id.empty_div);
		emptyText = (TextView) findViewById(R.id.emptyText);
		no_data_loding = (LinearLayout) findViewById(R.id.no_data_loding);
		noDataLodingImageView = (ImageView) findViewById(R.id.noDataLodingImageView);
		msg_tv_area = (RelativeLayout) findViewById(R.id.msg_tv_area);
	}

	public void initListView() {
		listView = (XListView) findViewById(R.id.listView);
		adapter = new InterviewAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new XListView.OnRefreshListener() {
			public void onRefresh() {
				// Resetting to 1 makes the response clear listData, so the list is replaced rather
				// than extended.
				pageNum = 1;
				loadListData();
				listView.onRefreshComplete();
			}
		});
		// 点击加载更多数据
		listView.setOnLoadListener(new XListView.OnLoadMoreListener() {
			public void onLoadMore() {
				pageNum++;
				loadListData();
				listView.onLoadMoreComplete();
			}
		});
	}

	private void loadListData() {
		// The full-screen loading animation appears only while no rows are shown, so a load-more
		// on a filled list doesn't cover it.
		if (listData != null && listData.size() > 0) {
			no_data_loding.setVisibility(View.GONE);
			noDataLoadingAnimation(false);
		} else {
			no_data_loding.setVisibility(View.VISIBLE);
			noDataLoadingAnimation(true);
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("index", pageNum + "");
		map.put("size", pageSize + "");
		// The page this request asks for: a refresh or load-more sent meanwhile changes pageNum.
		final int page = pageNum;
		NetWorkRequest.request("invite_get", map, new IRequest() {
			public void respone(String result) {
				try {
					// Clearing here, instead of before the request, keeps the old rows visible
					// until page 1 answers.
					if (page <= 1) {
						listData.clear();
					}
					JSONObject object = new JSONObject(result);
					int code = object.getInt("code");
					AndroidUtil.accountFail(code, InterviewActivity.this, "InterviewActivity", true);
					boolean success = object.getBoolean("success");
					if (success) {
						JSONArray data = object.getJSONArray("data");
						if (data != null && data.length() > 0) {
							for (int i = 0; i < data.length(); i++) {
								JSONObject jsonObject = data.getJSONObject(i);
								PartTimeJobInfo info = new PartTimeJobInfo();
								info.setCompany_id(jsonObject.getString("company_id"));
								info.setCompany_name(jsonObject.getString("company_name"));
								info.setCreate_time(jsonObject.getString("create_time"));
								info.setJob_id(jsonObject.getString("job_id"));
								// The invite id is kept in the offer_id field; the row click and
								// onActivityResult both match on it.
								info.setOffer_id(jsonObject.getString("invite_id"));
								info.setStation(jsonObject.getString("station"));
								info.setStatus(jsonObject.getString("status"));
								listData.add(info);
							}
						}
						listView.listResOver(page, pageSize, data.length());
						adapter.notifyDataSetChanged();
						// When page 1 returns an empty array this lands on the empty view with its
						// own message; a later page that brings nothing still shows the earlier
						// rows.
						if (listData != null && listData.size() > 0) {
							showView(1);
						} else {
							emptyText.setText("您还没有新的面试邀请");
							showView(2);
						}
					} else if (page > 1) {
						// A failed further page keeps the rows shown; the next load-more asks again.
						pageNum = page - 1;
						AndroidUtil.toast(InterviewActivity.this, object.getString("msg"));
					} else {
						emptyText.setText(object.getString("msg"));
						showView(2);
					}
					no_data_loding.setVisibility(View.GONE);
				} catch (JSONException e) {
					// Same rollback as a server failure: if parsing page 3 throws, pageNum returns
					// to 2 and the next load-more asks for 3 again.
					if (page > 1) {
						pageNum = page - 1;
						AndroidUtil.toast(InterviewActivity.this, "哎呀，出错啦！");
					} else {
						emptyText.setText("哎呀，出错啦！");
						showView(2);
					}
					e.printStackTrace();
				}
			}
		});
	}

	public void noDataLoadingAnimation(boolean isStart) {
		// The background of noDataLodingImageView must be an AnimationDrawable, or this cast
		// fails.
		AnimationDrawable animationDrawable = (AnimationDrawable) noDataLodingImageView
				.getBackground();
		if (isStart) {
			animationDrawable.start();
		} else {
			animationDrawable.stop();
		}
	}

	/**
	 * Type 1 shows the list and message bar, type 2 the empty view; both hide and stop the loading
	 * animation, and any other value changes nothing.
	 */
	public void showView(int type) {
		switch (type) {
		case 1:
			data_div.setVisibility(View.VISIBLE);
			empty_div.setVisibility(View.GONE);
			no_data_loding.setVisibility(View.GONE);
			msg_tv_area.setVisibility(View.VISIBLE);
			noDataLoadingAnimation(false);
			break;
		case 2:
			data_div.setVisibility(View.GONE);
			empty_div.setVisibility(View.VISIBLE);
			no_data_loding.setVisibility(View.GONE);
			msg_tv_area.setVisibility(View.GONE);
			noDataLoadingAnimation(false);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			// Both the back button and system back return messageNum under "isNew" with RESULT_OK.
			Intent it = new Intent();
			it.putExtra("isNew", messageNum);
			setResult(RESULT_OK, it);
			this.finish();
			break;
		}

	}

	@Override
	public void onBackPressed() {
		Intent it = new Intent();
		it.putExtra("isNew", messageNum);
		setResult(RESULT_OK, it);
		this.finish();
		super.onBackPressed();
	}

	class InterviewAdapter extends BaseAdapter {
		private Activity activity; // 上下文

		// 父类传递的构造方法，初始化上下文
		public InterviewAdapter(Activity context) {
			activity = context;
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolders holders;
			final PartTimeJobInfo info = listData.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.interview_item, null);
				holders = new ViewHolders();
				holders.station_text = (TextView) convertView
						.findViewById(R.id.station_text);
				holders.status_text = (TextView) convertView
						.findViewById(R.id.status_text);
				holders.companyname_text = (TextView) convertView
						.findViewById(R.id.companyname_text);
				holders.time_text = (TextView) convertView
						.findViewById(R.id.time_text);
				// The holder is stored as the tag so a recycled row skips the findViewById
				// lookups.
				convertView.setTag(holders);
			} else {
				holders = (ViewHolders) convertView.getTag();
			}
			// Status is parsed as an integer, so it must hold a numeric string such as "0" to "3".
			setTextStyle(holders.status_text, Integer.parseInt(info.getStatus()));
			holders.station_text.setText(info.getStation());
			holders.companyname_text.setText(info.getCompany_name());
			holders.time_text.setText(info.getCreate_time());
			PopWindowLongClickListener clickListener = new PopWindowLongClickListener(
					activity, position, info);
			clickListener.setClickDelete(InterviewActivity.this);
			// Opens the details screen for this invite with request code 258, whose result
			// onActivityResult uses to update the row.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AndroidUtil.startActivity(InterviewActivity.this,
							InterviewDetailsActivity.class, "invite_id", info
									.getOffer_id(), 258);
				}
			});
			return convertView;
		}
	}

	class ViewHolders {
		TextView station_text;
		TextView status_text;
		TextView companyname_text;
		TextView time_text;
	}

	// status 0 待处理 1同意面试 2已拒绝 3已过期
	public void setTextStyle(TextView tv, int status) {
		int color = Color.WHITE;
		String text = "";
		if (status == 0) {
			color = getResources().getColor(R.color.color_ff7200);
			text = "待处理";
		} else if (status == 1) {
			color = getResources().getColor(R.color.color_12b5ad);
			text = "同意面试";
		} else if (status == 2) {
			color = getResources().getColor(R.color.color_cabeaf);
			text = "已拒绝";
		} else if (status == 3) {
			color = getResources().getColor(R.color.color_cabeaf);
			text = "已过期";
		}
		tv.setBackgroundColor(color);
		tv.setText(text);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 258) {
			if (data != null) {
				String status = data.getStringExtra("data");
				String inviteId = data.getStringExtra("invite_id");
				// Only a non-empty returned status changes anything: the matching row takes it,
				// and messageNum drops by one even when no row has that invite id.
				if (!TextUtils.isEmpty(status)) {
					for (int i = 0; i < listData.size(); i++) {
						PartTimeJobInfo info = listData.get(i);
						if (inviteId.equals(info.getOffer_id())) {
							info.setStatus(status);
							break;
						}
					}
					messageNum--;
					adapter.notifyDataSetChanged();
				}
			}
		} else if (requestCode == 259) {
			// Result of the login screen started by isLogin: without a token the screen closes,
			// otherwise the first load runs now.
			if(TextUtils.isEmpty(SharedPreferencesUtils.getAccountToken())) {
				finish();
			}else {
				loadListData();
			}
		}
	}

	@Override
	public void popwindowDelete(Object obj) {
		// Only shows the invite's company name as a toast.
		PartTimeJobInfo info = (PartTimeJobInfo) obj;
		AndroidUtil.toast(this, info.getCompany_name());
	}

	/*
	 * 判断是否已经登录 return true 已经登录,return false 未登录
	 */
	private boolean isLogin() {
		// isPushAct is reset to an empty string each time this screen checks login.
		JianZhiApplication.isPushAct = "";
		boolean isLogin = true;
		// No stored token means not logged in: the list waits for onActivityResult with 259
		// instead of loading now.
		if (TextUtils.isEmpty(SharedPreferencesUtils.getAccountToken())) {
			isLogin = false;
			AndroidUtil.startActivity(this, LoginActivity.class, null,
					259);
		} else {
			loadListData();
		}
		return isLogin;
	}
}
