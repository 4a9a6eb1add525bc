/*
 * Shows a paged list of credit appraisal entries loaded through the "belif_more" request, lets the
 * user appeal or rate single entries, and hands a summary back to the activity that opened it.
 * loadListData sends the page held in pageNum. Its callback starts a fresh listData for page 1,
 * appends the rows of later pages, and switches between the data, empty and loading panels through
 * showView. The adapter binds rows straight from the shared listData, and its row buttons open
 * RepresentActivity (request 513) or AppraiseActivity (request 515); onActivityResult patches the
 * matching rows and keeps the returned counts. Leaving through the back button or the back key
 * calls backData, which returns up to three rows and those counts.
 */
package com.lorrera.jianzhi.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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

public class MoreCreditAppraiseActivity extends BaseActivity implements View.OnClickListener{
	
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
	 * Rows of every loaded page in arrival order, shared by the adapter, backData and
	 * onActivityResult; a new array replaces it when a page-1 response arrives.
	 */
	private JSONArray listData = new JSONArray();
	private ImageView noDataLodingImageView;
	private boolean flag = false;
	
	/**
	 * These summary strings start empty and are set only from a 515 result, so backData returns
	 * empty strings unless AppraiseActivity has sent counts back.
	 */
	private String good_count="";
	private String normal_count="";
	private String bad_count="";
	private String scorenum="";
	private String totallevel="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_credit_appraise);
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
			 	// The handler clears listData only when the page-1 response arrives, so the old
			 	// rows stay on screen until then.
			 	pageNum = 1;
			 	loadListData();
			 	// The refresh indicator is closed as soon as the request is sent; the response is
			 	// handled later in the callback.
			 	listView.onRefreshComplete(); 
			  }
		  }); 
		 
		 listView.setOnLoadListener(new XListView.OnLoadMoreListener() {
			 @Override 
			 public void onLoadMore() { 
			 	// Later pages are appended to listData. The handler clears it only for a request
			 	// of page 1 or less.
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
				backData();
			break;
		}
	}

	/**
	 * Returns the first three rows (all of them when there are fewer) and the latest counts to
	 * the caller.
	 */
	private void backData() {
		JSONArray datas =new JSONArray();
		// Copies at most three rows: with 2 rows, i = 0 and 1 are copied and i = 2 fails the
		// length check; with 15 rows only indexes 0 to 2 are copied.
		for (int i = 0; i < 3; i++) {
			try {
				if(listData!=null&&i<listData.length()){
					datas.put(listData.getJSONObject(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Intent intent = new Intent();
		// The rows travel as JSON text under "arraydata", so the receiver has to parse the string
		// back into an array.
		intent.putExtra("arraydata",datas.toString());
		intent.putExtra("good_count",good_count);
		intent.putExtra("normal_count",normal_count);
		intent.putExtra("bad_count",bad_count);
		intent.putExtra("score",scorenum);
		intent.putExtra("totallevel",totallevel);
		setResult(RESULT_OK, intent);
		MoreCreditAppraiseActivity.this.finish();
	}
	
	@Override
	public void onBackPressed() {
		backData();
		super.onBackPressed();
	}
	/*加载列表数据*/
	private void loadListData() {
		
		// The loading panel and its animation appear only while no row is loaded, so a refresh or
		// load-more never covers rows already shown.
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
		// Paging rests on index and size alone, with offset fixed at "0"; for example the third
		// page sends index=3, size=15, offset=0.
		map.put("offset", "0");
		// The page this request asks for: a refresh or load-more sent meanwhile changes pageNum.
		final int page = pageNum;
		NetWorkRequest.request("belif_more", map, new IRequest() {
			@Override
			public void respone(String result) {
				try {
					// The list is replaced before the body is parsed, so a page-1 response that
					// fails or has no rows still leaves listData empty.
					if(page <= 1) {
						listData = null;
						listData = new JSONArray();
					}
					JSONObject obj = new JSONObject(result);
					int code = obj.getInt("code");
					AndroidUtil.accountFail(code, MoreCreditAppraiseActivity.this,"MoreCreditAppraiseActivity",true);
					if (obj.getBoolean("success")) {
						JSONArray list = obj.getJSONArray("data");
						for (int i = 0; i < list.length(); i++) {
							listData.put(list.getJSONObject(i));
						}
						// Passes the requested page, the page size and the number of rows this
						// page brought, for example 2, 15 and 9.
						listView.listResOver(page, pageSize, list.length());
						adapter.notifyDataSetChanged();
						// Checked on the whole list, so an empty later page still keeps the data
						// panel with the earlier rows.
						if (listData != null && listData.length() > 0) {
							showView(1);
						} else {
							emptyText.setText("您还没有新的评论");
							showView(2);
						}
					} else if (page > 1) {
						// A failed further page keeps the rows shown; the next load-more asks again.
						pageNum = page - 1;
						AndroidUtil.toast(MoreCreditAppraiseActivity.this, obj.getString("msg"));
					} else {
						emptyText.setText(obj.getString("msg"));
						showView(2);
					}
				} catch (JSONException e) {
					if (page > 1) {
						pageNum = page - 1;
						AndroidUtil.toast(MoreCreditAppraiseActivity.this, "哎呀，出错啦！");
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
		// The image's background must be an AnimationDrawable; any other drawable makes this cast
		// throw ClassCastException.
		AnimationDrawable anim = (AnimationDrawable)noDataLodingImageView.getBackground();
		if(isStart){
			anim.start();
		}else{
			anim.stop();
		}
	}
	/*数据展示方式*/
	public void showView(int type) {
		// Type 1 shows the list and type 2 the empty panel, both hiding the loading panel; any
		// other value changes nothing.
		switch (type) {
		case 1: // 展示数据
			data_div.setVisibility(View.VISIBLE); 
			empty_div.setVisibility(View.GONE); 
			no_data_loding.setVisibility(View.GONE);
			break;
		case 2: // 无数据
			data_div.setVisibility(View.GONE);
			empty_div.setVisibility(View.VISIBLE);
			no_data_loding.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
		// Result of RepresentActivity: the "data" extra holds an assess_id, and every row with
		// that id gets is_blamed "2", which getView shows as the represent_tv label instead of the
		// appeal button.
		if(requestCode == 513 && data!=null){
			String id=data.getStringExtra("data");
			try {
				for (int i = 0; i < listData.length(); i++) {
					JSONObject obj = listData.getJSONObject(i);
					if(obj.getString("assess_id").equals(id)){
						obj.put("is_blamed", "2");
					}
				}
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			}
		// Result of AppraiseActivity: the five strings are kept for backData, and every row with
		// the returned offer_id gets is_hidden "0", so it then shows its content and level badge.
		if (requestCode == 515 &&data!=null) {
			String id=data.getStringExtra("offer_id");
			good_count = data.getExtras().getString("good_count");
			bad_count = data.getExtras().getString("bad_count");
			normal_count = data.getExtras().getString("normal_count");
			scorenum=data.getExtras().getString("score");
			totallevel=data.getExtras().getString("totallevel");
			try {
				for (int i = 0; i < listData.length(); i++) {
					JSONObject obj = listData.getJSONObject(i);
					if(obj.getString("offer_id").equals(id)){
						obj.put("is_hidden", "0");
					}
				}
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
			
		}
	}

	/**
	 * Reads listData directly: getCount returns its current length, so each change to listData
	 * needs notifyDataSetChanged before the list shows it.
	 */
	class MyCreditRatingAdapter extends BaseAdapter {

		private Activity activity;
		
		public MyCreditRatingAdapter(Activity activity) {
			this.activity = activity;
		}
		
		@Override
		public int getCount() {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			try {
					// Any missing key in this block throws, is caught at the end, and the view is
					// returned as far as it was filled.
					final JSONObject obj = listData.getJSONObject(position);
					ViewHolders holders = null;
					if (convertView == null) {
						convertView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.my_credit_rating_item, null);
						holders = new ViewHolders();
						holders.evaluation_content = (TextView) convertView.findViewById(R.id.evaluation_content);
						holders.status_text = (TextView) convertView.findViewById(R.id.status_text);
						holders.companyname_text=(TextView) convertView.findViewById(R.id.companyname_text);
						holders.time_text=(TextView) convertView.findViewById(R.id.time_text);
						holders.represent=(Button) convertView.findViewById(R.id.represent);
						holders.line=(View) convertView.findViewById(R.id.evaluationLine);
						holders.line2=(View) convertView.findViewById(R.id.evaluationLine2);
						holders.represent_tv = (TextView) convertView.findViewById(R.id.represent_tv);
						convertView.setTag(holders);
					} else {
						holders = (ViewHolders) convertView.getTag();
					}
					// Every row hides the first divider and shows the second.
					holders.line.setVisibility(View.GONE);
					holders.line2.setVisibility(View.VISIBLE);
					final String content=obj.getString("content");
					final String hide_content=obj.getString("hidden_content");
					holders.companyname_text.setText(obj.getString("company_name"));
					holders.time_text.setText(obj.getString("create_time"));
					final TextView evaluation_content = holders.evaluation_content;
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
					final String is_blamed = obj.getString("is_blamed");
					final String is_hidden = obj.getString("is_hidden");
					
					// With is_hidden "0", is_blamed "0" shows no button, "1" shows the 申述 button
					// and "2" shows the represent_tv label; with is_hidden "1" the 评价 button
					// appears, the badge is hidden and hidden_content replaces content.
					if(is_hidden.equals("0")){
						if(is_blamed.equals("0")){
							holders.represent.setVisibility(View.GONE);
							holders.represent_tv.setVisibility(View.GONE);
							holders.status_text.setVisibility(View.VISIBLE);
							holders.evaluation_content.setText(content);
						}else if(is_blamed.equals("1")){
							holders.represent.setText("申述");
							holders.represent_tv.setVisibility(View.GONE);
							holders.represent.setVisibility(View.VISIBLE);
							holders.status_text.setVisibility(View.VISIBLE);
							holders.evaluation_content.setText(content);
						}else if(is_blamed.equals("2")){
							holders.represent_tv.setVisibility(View.VISIBLE);
							holders.represent.setVisibility(View.GONE);
							holders.status_text.setVisibility(View.VISIBLE);
							holders.evaluation_content.setText(content);
						}
					}else if(is_hidden.equals("1")){
						holders.represent.setText("评价");
						holders.represent_tv.setVisibility(View.GONE);
						holders.represent.setVisibility(View.VISIBLE);
						holders.status_text.setVisibility(View.GONE);
						holders.evaluation_content.setText(hide_content);
					}
					// Uses the state captured at this binding: a hidden row opens AppraiseActivity
					// with request 515, a shown row with is_blamed "1" opens RepresentActivity
					// with 513, and any other state does nothing.
					holders.represent.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							HashMap<String, String> map = new HashMap<String, String>();
							try {
								map.clear();
								if(is_hidden.equals("1")){
									map.put("company_name", obj.getString("company_name"));
									map.put("offer_id", obj.getString("offer_id"));
									AndroidUtil.startActivity(MoreCreditAppraiseActivity.this, AppraiseActivity.class, map, 515);
									}else if(is_hidden.equals("0")&&is_blamed.equals("1")){
										map.put("company_name", obj.getString("company_name"));
										map.put("assess_id", obj.getString("assess_id"));
										AndroidUtil.startActivity(MoreCreditAppraiseActivity.this, RepresentActivity.class, map,513);
									}	
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					
					// A recycled view may have been expanded for another row, so each binding
					// collapses the text to two lines and clears the expanded flag.
					evaluation_content.setMaxLines(2);
					evaluation_content.setEllipsize(TextUtils.TruncateAt.END);
					convertView.setTag(R.id.more_credit_appraise, false);
					//==========展开收起数据===========//
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The flag kept under R.id.more_credit_appraise says whether the text
							// is expanded; each tap swaps between up to 100 lines and two
							// ellipsized lines.
							if (!(Boolean)view.getTag(R.id.more_credit_appraise)) {
								((ViewHolders)view.getTag()).evaluation_content.setMaxLines(100);
								((ViewHolders)view.getTag()).evaluation_content.setEllipsize(null);
								view.setTag(R.id.more_credit_appraise, true);
							}else{
								((ViewHolders)view.getTag()).evaluation_content.setMaxLines(2);
								((ViewHolders)view.getTag()).evaluation_content.setEllipsize(TextUtils.TruncateAt.END);
								view.setTag(R.id.more_credit_appraise, false);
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
	 * Kept as the row view's plain tag, while the expanded flag uses a separate keyed tag, so the
	 * two don't overwrite each other.
	 */
	class ViewHolders {
		TextView evaluation_content;
		TextView status_text;
		TextView companyname_text;
		TextView time_text;
		View line;
		View line2;
		Button represent;
		TextView represent_tv;
	}
}
