/*
 * Shows the signed-in user's paged list of job offers, loaded through the "offer_get" request,
 * with pull-to-refresh and load-more. onCreate builds the views and the list, then isLogin either
 * sends the first request or opens the login screen under request code 258. Each response callback
 * replaces or extends listData, asks the adapter to redraw, and calls showView to switch between
 * the data and empty layouts. Tapping a row opens the detail screen under code 257. Its result
 * rewrites that row's status and lowers messageNum, which is sent back as "isNew" when the screen
 * is left.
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

/**
 * 被录取的兼职列表
 * 
 */
public class EmployPartTimeActivity extends BaseActivity implements View.OnClickListener,IPopWindowLongClickDelete{
	private ImageView back_btn;
	private TextView title_name;
	private LinearLayout data_div, empty_div, no_data_loding;
	private XListView listView;
	private List<PartTimeJobInfo> listData = new ArrayList<PartTimeJobInfo>();
	/**
	 * pageNum is the 1-based page sent as "index", and pageSize is the row count per page sent as
	 * "size". The response callback also passes both values to listResOver.
	 */
	private int pageNum = 1, pageSize = 15;
	/**
	 * Starts from the caller's "messageNum" extra. It drops by one for each status change reported
	 * by the detail screen and is returned under "isNew".
	 */
	private int messageNum = 0;
	private EmployPartTimeAdapter adapter;
	private TextView emptyText;
	private ImageView noDataLodingImageView;
	private RelativeLayout msg_tv_area;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_employ_part_time);
		initView();
		initListView();
		isLogin();
	}

	private void initView() {
		// Falls back to 0 when the starting intent carries no "messageNum" extra.
		messageNum = getIntent().getIntExtra("messageNum", 0);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("被录用的兼职");
		back_btn.setOnClickListener(this);
		data_div = (LinearLayout) findViewById(R.id.data_div);
		empty_div = (LinearLayout) findViewById(R.id.empty_div);
		no_data_loding = (LinearLayout) findViewById(R.id.no_data_loding);
		emptyText = (TextView) findViewById(R.id.emptyText);
		noDataLodingImageView = (ImageView) findViewById(R.id.noDataLodingImageView);
		msg_tv_area  = (RelativeLayout) findViewById(R.id.msg_tv_area);
	}

	/***
	 *    初始化列表，设置下拉刷新和加载更多
	 */
	public void initListView() {
		listView = (XListView) findViewById(R.id.listView);
		adapter = new EmployPartTimeAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new XListView.OnRefreshListener() {
			public void onRefresh() {
				// A refresh asks for page 1 again. The old rows are only cleared inside the
				// response callback, so they stay visible until the reply arrives.
				pageNum = 1;
				loadListData();
				// The refresh header is reset as soon as the request is sent, while the list
				// itself updates later in the callback.
				listView.onRefreshComplete();
			}
		});
		listView.setOnLoadListener(new XListView.OnLoadMoreListener() {
			public void onLoadMore() {
				// The page is advanced before the request goes out. If a later page fails, the
				// callback sets pageNum back. For example, 2 becomes 3 here and a failure restores
				// 2, so the next load-more asks for 3 again.
				pageNum++;
				loadListData();
				listView.onLoadMoreComplete();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			Intent intent = new Intent();
			// Returns the current messageNum under "isNew" with RESULT_OK. onBackPressed does the
			// same, so both ways of leaving report the count.
			intent.putExtra("isNew", messageNum);
			setResult(RESULT_OK, intent);
			this.finish();
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("isNew", messageNum);
		setResult(RESULT_OK, intent);
		this.finish();
		super.onBackPressed();
	}
	
	/**
	 * Holds the four text views of one row. It is stored as the row view's tag so that recycled
	 * rows skip the findViewById lookups.
	 */
	class ViewHolders {
		TextView station_text, status_text, companyname_text, time_text;
	}

	/**列表适配器*/
	class EmployPartTimeAdapter extends BaseAdapter{
		private Activity activity;
		public EmployPartTimeAdapter(Activity context){
			activity = context;
		}
		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply its position in listData.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				
				final PartTimeJobInfo info = listData.get(position);
				ViewHolders holder = null;
				// A null convertView means no recycled row is available, so a new row is inflated
				// and its holder is created. Otherwise the holder is read back from the tag.
				if (convertView == null) {
					convertView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.employ_part_time_item, null);
					holder = new ViewHolders();
					holder.station_text = (TextView) convertView.findViewById(R.id.station_text);
					holder.status_text = (TextView) convertView.findViewById(R.id.status_text);
					holder.companyname_text = (TextView) convertView.findViewById(R.id.companyname_text);
					holder.time_text = (TextView) convertView.findViewById(R.id.time_text);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolders) convertView.getTag();
				}
				// Status must be a numeric string. A NumberFormatException is caught by the outer
				// catch, and the view is returned without the remaining texts or click listener
				// being set.
				setTextStyle(holder.status_text,Integer.parseInt(info.getStatus()));
				holder.station_text.setText(info.getStation());
				holder.companyname_text.setText(info.getCompany_name());
				holder.time_text.setText(info.getCreate_time());
				PopWindowLongClickListener clickListener = new PopWindowLongClickListener(activity, position, info);
				clickListener.setClickDelete(EmployPartTimeActivity.this);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the detail screen with this row's offer_id under request code 257.
						// Its result is handled in onActivityResult.
						AndroidUtil.startActivity(EmployPartTimeActivity.this, EmployPartTimeDetailsActivity.class, "offer_id", info.getOffer_id(), 257);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
	
	private void loadListData() {
		// The loading animation shows only while listData is empty, which is the first load.
		// During paging or refresh of a filled list, the rows stay on screen instead.
		if(null == listData || listData.size() <= 0){
			no_data_loding.setVisibility(View.VISIBLE);
			noDataLoadingAnimation(true);
		}else{
			no_data_loding.setVisibility(View.GONE);
			noDataLoadingAnimation(false);
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("index", pageNum + "");
		map.put("size", pageSize + "");
		// The page this request asks for: a refresh or load-more sent meanwhile changes pageNum.
		final int page = pageNum;
		NetWorkRequest.request("offer_get", map, new IRequest() {
			@Override
			public void respone(String result) {
				try {
					// Clearing happens before the JSON is parsed. A failed first page therefore
					// also leaves listData empty, and the empty view shows the message.
					if(page <= 1){
						listData.clear();
					}
					JSONObject jsonObj = new JSONObject(result);
					int code = jsonObj.getInt("code");
					AndroidUtil.accountFail(code, EmployPartTimeActivity.this, "EmployPartTimeActivity", true);
					boolean flag = jsonObj.getBoolean("success");
					if (flag) {
						JSONArray jsonArray = jsonObj.getJSONArray("data");
						if(null != jsonArray && jsonArray.length() > 0){
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject object = jsonArray.getJSONObject(i);
								PartTimeJobInfo info = new PartTimeJobInfo();
								info.setCompany_id(object.getString("company_id"));
								info.setCompany_name(object.getString("company_name"));
								info.setCreate_time(object.getString("create_time"));
								info.setJob_id(object.getString("job_id"));
								info.setOffer_id(object.getString("offer_id"));
								info.setStation(object.getString("station"));
								info.setStatus(object.getString("status"));
								listData.add(info);
							}
						}
						// getJSONArray throws when "data" is missing, so reaching this line means
						// jsonArray exists. Its length tells listResOver how many rows this page
						// returned.
						listView.listResOver(page, pageSize, jsonArray.length());
						adapter.notifyDataSetChanged();
						// The layout choice depends on the whole list, not only this page. For
						// example, page 1 returning 0 rows gives showView(2) with the fixed empty
						// text.
						if (null != listData && listData.size() > 0) {
							showView(1);
						} else {
							emptyText.setText("您还没有新的被录用的兼职");
							showView(2);
						}
					} else if (page > 1) {
						// A failed further page keeps the rows shown; the next load-more asks again.
						pageNum = page - 1;
						AndroidUtil.toast(EmployPartTimeActivity.this, jsonObj.getString("msg"));
					} else {
						emptyText.setText(jsonObj.getString("msg"));
						showView(2);
					}
				} catch (JSONException e) {
					// Unparseable JSON follows the same split as a failed response. A later page
					// rolls pageNum back and toasts, while page 1 shows the error text in the
					// empty view.
					if (page > 1) {
						pageNum = page - 1;
						AndroidUtil.toast(EmployPartTimeActivity.this, "哎呀，出错啦！");
					} else {
						emptyText.setText("哎呀，出错啦！");
						showView(2);
					}
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 *    数据加载动画
	 */
	public void noDataLoadingAnimation(boolean isStart){
		// The loading image's background must be an AnimationDrawable, otherwise this cast throws
		// ClassCastException.
		AnimationDrawable animationDrawable = (AnimationDrawable) noDataLodingImageView.getBackground();
		if (isStart) {
			animationDrawable.start();
		}else{
			animationDrawable.stop();
		}
	}
	
	/**
	 * 显示数据数图
	 * @param layoutType 1:有数据  2：无数据
	 */
	public void showView(int layoutType) {
		// 1 shows the list and the message area, and 2 shows only the empty view. Both hide the
		// loading view and stop its animation, and any other value changes nothing.
		switch (layoutType) {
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
		default:
			break;
		}
	}
	
	public void setTextStyle(TextView tv,int status){
		int color = Color.WHITE;
		String text = "";
		// Maps 0 to pending, 1 to accepted, 2 to refused and 3 to expired. Refused and expired
		// share one color, and any other value leaves a white background with empty text.
		if (status==0) {
			color= getResources().getColor(R.color.color_ff7200);
			text = "待处理";
		}else if(status==1){
			color= getResources().getColor(R.color.color_12b5ad);
			text = "同意入职";
		}else if(status==2){
			color= getResources().getColor(R.color.color_cabeaf);
			text = "已拒绝";	
		}else if(status==3){
			color= getResources().getColor(R.color.color_cabeaf);
			text = "已过期";	
		}
		tv.setBackgroundColor(color);
		tv.setText(text);
	}

	@Override
	public void popwindowDelete(Object obj) {
		PartTimeJobInfo info = (PartTimeJobInfo) obj;
		// Long-press delete currently only toasts the company name of the chosen offer.
		AndroidUtil.toast(this, info.getCompany_name());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 257){
			if (data != null) {
				// The detail screen returns the new status under "data" along with the offer_id.
				// Only the first row with a matching offer_id is updated.
				String status = data.getStringExtra("data");
				String offer_id = data.getStringExtra("offer_id");
				if (!TextUtils.isEmpty(status)) {
					for (int i = 0; i < listData.size(); i++) {
						PartTimeJobInfo info = listData.get(i);
						if (offer_id.equals(info.getOffer_id())) {
							info.setStatus(status);
							break;
						}
					}
					// The count drops once per non-empty returned status, even when no row in
					// listData matched the offer_id.
					messageNum = messageNum -1;
					adapter.notifyDataSetChanged();
				}
			}
		}else if(requestCode == 258){
			// After the login screen returns, a still-empty token means no login happened, so this
			// screen closes. Otherwise the first page is requested.
			if(TextUtils.isEmpty(SharedPreferencesUtils.getAccountToken())){
				this.finish();
			}else{
				loadListData();
			}
		}
	}
	/***
	 *    判断是否登录发起获取列表数据请求
	 * @return
	 */
	private boolean isLogin(){
		boolean flag = true;
		JianZhiApplication.isPushAct = "";
		// An empty stored token counts as not logged in. Loading then waits for the result of the
		// login screen under code 258.
		if (TextUtils.isEmpty(SharedPreferencesUtils.getAccountToken())) {
			flag = false;
			AndroidUtil.startActivity(this, LoginActivity.class, null, 258);
		} else {
			loadListData();
			flag = true;
		}
		return flag;
	}
}
