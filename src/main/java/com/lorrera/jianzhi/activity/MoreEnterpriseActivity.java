/*
 * Shows a read-only paged list of evaluations loaded through the "assess_more" request, where
 * tapping a row expands or collapses its text. loadListData sends the page held in pageNum. Its
 * callback starts a fresh listData for page 1, appends the rows of later pages, and picks the data
 * or empty panel through showView, which also stops the loading animation. The adapter binds rows
 * straight from the shared listData, so each change to it is followed by notifyDataSetChanged. The
 * back button finishes the activity without a result.
 */
package com.lorrera.jianzhi.activity;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.jianzhi.R;
import com.lorrera.jianzhi.db.NetWorkRequest;
import com.lorrera.jianzhi.entry.IRequest;
import com.lorrera.jianzhi.util.AndroidUtil;
import com.lorrera.jianzhi.widget.XListView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreEnterpriseActivity extends BaseActivity implements View.OnClickListener{

	private ImageView back_btn;
	private TextView title_name;
	
	private LinearLayout data_div;
	private LinearLayout empty_div;
	private LinearLayout no_data_loding;
	private TextView emptyText;
	
	private XListView listView;
	private MyCreditRatingAdapter adapter;
	/**
	 * One-based page index sent as "index": a refresh sets it to 1, a load-more adds one, and a
	 * failed later page sets it back to the page before.
	 */
	private int pageNum = 1;
	private int pageSize = 15;
	/**
	 * Rows of every loaded page in arrival order, read by the adapter; a new array replaces it
	 * when a page-1 response arrives.
	 */
	private JSONArray listData = new JSONArray();
	private ImageView noDataLodingImageView;
	private boolean flag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_enterprise);
		initView();
		initListView();
		loadListData();
	}

	
	private void initView() {
		back_btn = (ImageView) findViewById(R.id.back_btn);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("更多评价");
		back_btn.setOnClickListener(this);
		
		data_div = (LinearLayout) findViewById(R.id.data_div);
		empty_div = (LinearLayout) findViewById(R.id.empty_div);
		no_data_loding = (LinearLayout) findViewById(R.id.no_data_loding);
		emptyText = (TextView) findViewById(R.id.emptyText);
		noDataLodingImageView = (ImageView) findViewById(R.id.noDataLodingImageView);
		
	}


	private void initListView() {
		listView = (XListView) findViewById(R.id.listView);
		adapter = new MyCreditRatingAdapter(this);
		listView.setAdapter(adapter);
		
		 listView.setOnRefreshListener(new XListView.OnRefreshListener() { 
			 @Override
			 public void onRefresh() { 
			 	// Existing rows stay on screen until the page-1 response replaces listData, and
			 	// the indicator closes as soon as the request is sent.
			 	pageNum = 1;
			 	loadListData();
			 	listView.onRefreshComplete(); 
			  }
		  }); 
		 
		 listView.setOnLoadListener(new XListView.OnLoadMoreListener() {
			 @Override 
			 public void onLoadMore() { 
			 	// Further pages are appended. listData is cleared only for a request of page 1.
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
				MoreEnterpriseActivity.this.finish();
			break;
		}
	}

	/*加载列表数据*/
	private void loadListData() {
		
		// The loading panel and its animation appear only while no row is loaded, so later pages
		// load over the rows already shown.
		if(listData != null && listData.length() > 0) {
			no_data_loding.setVisibility(View.GONE);
			noDataLoadingAnimation(false);
		}else {
			no_data_loding.setVisibility(View.VISIBLE);
			noDataLoadingAnimation(true);
		}
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("index", pageNum+"");
		map.put("size", pageSize+"");
		// Paging rests on index and size alone; the second page, for example, sends index=2,
		// size=15, offset=0.
		map.put("offset", "0");
		// The page this request asks for: a refresh or load-more sent meanwhile changes pageNum.
		final int page = pageNum;
		NetWorkRequest.request("assess_more", map, new IRequest() {
			@Override
			public void respone(String result) {
				try {
					// The list is replaced before the body is parsed, so a page-1 response that
					// fails or has no rows leaves listData empty.
					if(page <= 1) {
						listData = null;
						listData = new JSONArray();
					}
					JSONObject obj = new JSONObject(result);
					int code = obj.getInt("code");
					AndroidUtil.accountFail(code, MoreEnterpriseActivity.this,"MoreEnterpriseActivity",true);
					if (obj.getBoolean("success")) {
						JSONArray list = obj.getJSONArray("data");
						for (int i = 0; i < list.length(); i++) {
							listData.put(list.getJSONObject(i));
						}
						listView.listResOver(page, pageSize, list.length());
						adapter.notifyDataSetChanged();
						// Checked on the whole list, so an empty later page keeps the data panel
						// with the earlier rows.
						if (listData != null && listData.length() > 0) {
							showView(1);
						} else {
							emptyText.setText("您还没有新的评论");
							showView(2);
						}
					} else if (page > 1) {
						// A failed further page keeps the rows shown; the next load-more asks again.
						pageNum = page - 1;
						AndroidUtil.toast(MoreEnterpriseActivity.this, obj.getString("msg"));
					} else {
						emptyText.setText(obj.getString("msg"));
						showView(2);
					}
				} catch (JSONException e) {
					if (page > 1) {
						pageNum = page - 1;
						AndroidUtil.toast(MoreEnterpriseActivity.this, "哎呀，出错啦！");
					} else {
						emptyText.setText("哎呀，出错啦！");
						showView(2);
					}
					e.printStackTrace();
				}
			}
		});
	}
	/*暂无数据页面的加载动画*/
	public void noDataLoadingAnimation(boolean isStart){
		// The image's background must be an AnimationDrawable, or this cast throws
		// ClassCastException.
		AnimationDrawable anim = (AnimationDrawable)noDataLodingImageView.getBackground();
		if(isStart){
			anim.start();
		}else{
			anim.stop();
		}
	}
	/*数据展示方式*/
	public void showView(int type) {
		// Type 1 shows the list and type 2 the empty panel; both hide the loading panel and stop
		// its animation, and any other value changes nothing.
		switch (type) {
		case 1: // 展示数据
			data_div.setVisibility(View.VISIBLE); 
			empty_div.setVisibility(View.GONE); 
			no_data_loding.setVisibility(View.GONE);
			noDataLoadingAnimation(false);
			break;
		case 2: // 无数据
			data_div.setVisibility(View.GONE);
			empty_div.setVisibility(View.VISIBLE);
			no_data_loding.setVisibility(View.GONE);
			noDataLoadingAnimation(false);
			break;
		default:
			break;
		}
	}
	
	
	class MyCreditRatingAdapter extends BaseAdapter {

		private Activity activity;
		
		public MyCreditRatingAdapter(Activity activity) {
			this.activity = activity;
		}
		
		@Override
		public int getCount() {
			// getCount returns the current length of listData, so any change to it needs
			// notifyDataSetChanged before the list shows it.
			return listData.length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
					// Any missing key in this block throws, is caught at the end, and the view is
					// returned as far as it was filled.
					JSONObject obj = listData.getJSONObject(position);
					ViewHolders holders = null;
					if (convertView == null) {
						convertView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.have_evaluate_item, null);
						holders = new ViewHolders();
						holders.evaluation_content = (TextView) convertView.findViewById(R.id.evaluationContent);
						holders.status_text = (TextView) convertView.findViewById(R.id.evaluationLevle);
						holders.companyname_text=(TextView) convertView.findViewById(R.id.companyName);
						holders.time_text=(TextView) convertView.findViewById(R.id.evaluationTime);
						holders.line=(View) convertView.findViewById(R.id.evaluationLine);
						holders.line2=(View) convertView.findViewById(R.id.evaluationLine2);
						convertView.setTag(holders);
					} else {
						holders = (ViewHolders) convertView.getTag();
					}
					
					final TextView evaluation_content = holders.evaluation_content;
					holders.line.setVisibility(View.GONE);
					holders.line2.setVisibility(View.VISIBLE);
					holders.evaluation_content.setText(obj.getString("content"));
					holders.companyname_text.setText(obj.getString("company_name"));
					holders.time_text.setText(obj.getString("create_time"));
					String level = obj.getString("level");
					// Level "1", "2" and "3" set the badge to 好, 中 and 差 with their colours; any
					// other value leaves what a reused view showed before.
					if (level.equals("1")) {
						holders.status_text.setBackgroundColor(activity.getResources().getColor(R.color.color_19beb3));
						holders.status_text.setText("好");
					} else if (level.equals("2")) {
						holders.status_text.setBackgroundColor(activity.getResources().getColor(R.color.color_f2a016));
						holders.status_text.setText("中");
					} else if (level.equals("3")) {
						holders.status_text.setBackgroundColor(activity.getResources().getColor(R.color.color_fb7a56));
						holders.status_text.setText("差");
					}
					// A recycled view may have been expanded for another row, so each binding
					// collapses the text to two lines and clears the expanded flag.
					evaluation_content.setMaxLines(2);
					evaluation_content.setEllipsize(TextUtils.TruncateAt.END);
					convertView.setTag(R.id.more_enter_prise, false);
					//==========展开收起数据===========//
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The flag kept under R.id.more_enter_prise says whether the text is
							// expanded; each tap swaps between up to 100 lines and two ellipsized
							// lines.
							if (!(Boolean)view.getTag(R.id.more_enter_prise)) {
								((ViewHolders)view.getTag()).evaluation_content.setMaxLines(100);
								((ViewHolders)view.getTag()).evaluation_content.setEllipsize(null);
								view.setTag(R.id.more_enter_prise, true);
							}else{
								((ViewHolders)view.getTag()).evaluation_content.setMaxLines(2);
								((ViewHolders)view.getTag()).evaluation_content.setEllipsize(TextUtils.TruncateAt.END);
								view.setTag(R.id.more_enter_prise, false);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			return convertView;
		}
	}

	/**
	 * Kept as the row view's plain tag, apart from the keyed tag that holds the expanded flag.
	 */
	class ViewHolders {
		TextView evaluation_content;
		TextView status_text;
		TextView companyname_text;
		TextView time_text;
		View line;
		View line2;
	}
}
