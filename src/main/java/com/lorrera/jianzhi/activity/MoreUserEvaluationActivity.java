/*
 * An activity shows a paged list of evaluations for one company, whose id arrives in the launching
 * intent's extras under "company_id". onCreate binds the views, wires the list's pull-to-refresh
 * and load-more callbacks, then requests the first page. Every load sends index, size, offset and
 * company_id to the "job_more" request. Its callback appends the returned "data" rows to listData,
 * which the inner adapter reads by position. showView switches between the list and the empty-text
 * area and stops the loading animation, and the adapter binds each row and lets a tap expand or
 * collapse its text.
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
import com.lorrera.jianzhi.util.ImageDownUtils;
import com.lorrera.jianzhi.widget.XListView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreUserEvaluationActivity extends BaseActivity implements View.OnClickListener {
	private ImageView back_btn;//返回按钮
	private TextView title_name;//标题文本
	private XListView listView;// 评价列表
	private MyCreditRatingAdapter adapter;// 评价列表适配器
	private LinearLayout data_div;//数据区域
	private LinearLayout empty_div;//数据为空区域
	private LinearLayout no_data_loding;// 无数据加载区域
	private TextView emptyText;// 无数据文本
	private ImageView noDataLodingImageView;// 无数据加载区域图片
	/**
	 * One-based page counter: refresh resets it to 1, load-more increments it, and a failed later
	 * page rolls it back in the response handler.
	 */
	private int pageNum = 1;//默认加载的页面
	private int pageSize = 15;//默认每页显示的数量
	/**
	 * Shared by the network callback, which replaces or appends to it, and the adapter, which
	 * reads it by position and takes its length as the row count.
	 */
	private JSONArray listData = new JSONArray();//评价列表数据
	private boolean flag = false;
	private String company_id = "";//更多评论的公司ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_user_enterprise);
		initView();
		initListView();
		loadListData();
	}

	/**
	 * 方法描述：初始化View
	 * 
	 * @return void
	 */
	private void initView() {
		// getExtras() is dereferenced directly, so the launching intent must carry extras;
		// Bundle.getString yields null when "company_id" is absent.
		company_id = getIntent().getExtras().getString("company_id");
		back_btn = (ImageView) findViewById(R.id.back_btn);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("更多评价");
		//设置监听器
		back_btn.setOnClickListener(this);
		data_div = (LinearLayout) findViewById(R.id.data_div);
		empty_div = (LinearLayout) findViewById(R.id.empty_div);
		no_data_loding = (LinearLayout) findViewById(R.id.no_data_loding);
		emptyText = (TextView) findViewById(R.id.emptyText);
		noDataLodingImageView = (ImageView) findViewById(R.id.noDataLodingImageView);
	}

	/**
	 * 方法描述：初始化条目View
	 * 
	 * @return void
	 */
	private void initListView() {
		listView = (XListView) findViewById(R.id.listView);
		adapter = new MyCreditRatingAdapter(this);
		listView.setAdapter(adapter);
		//设置监听器
		listView.setOnRefreshListener(new XListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// With pageNum back at 1 the response handler empties listData before appending,
				// so a refresh shows only the fresh first page.
				pageNum = 1;
				loadListData();
				listView.onRefreshComplete();
			}
		});
		listView.setOnLoadListener(new XListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// For example, with pages 1 and 2 shown this asks for index 3; if that response
				// fails, pageNum returns to 2.
				pageNum = pageNum + 1;
				loadListData();
				listView.onLoadMoreComplete();
			}
		});
	}

	/**
	 * 方法描述：按钮监听方法
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		}
	}

	/**
	 * 方法描述：加载页面
	 * 
	 * @return void
	 */
	private void loadListData() {
		// The full-screen loading area and its animation appear only while nothing is listed yet;
		// paging with rows already shown loads without it.
		if (listData != null && listData.length() > 0) {
			no_data_loding.setVisibility(View.GONE);
			// 加载动画
			noDataLoadingAnimation(false);
		} else {
			no_data_loding.setVisibility(View.VISIBLE);
			// 加载动画
			noDataLoadingAnimation(true);
		}
		Map<String, String> map = new HashMap<String, String>();
		// All parameters travel as strings: pageNum 2 with pageSize 15 sends index "2" and size
		// "15", and offset is always "0".
		map.put("index", pageNum + "");
		map.put("size", pageSize + "");
		map.put("offset", "0");
		map.put("company_id", company_id);
		// The page this request asks for: a refresh or load-more sent meanwhile changes pageNum.
		final int page = pageNum;
		NetWorkRequest.request("job_more", map, new IRequest() {
			public void respone(String result) {
				try {
					// Page 1 replaces the whole list, so a refresh never appends to stale rows.
					if (page<=1) {
						listData = null;
						listData = new JSONArray();
					}
					JSONObject json = new JSONObject(result);
					int code=json.getInt("code");
					// The response code goes to AndroidUtil.accountFail before "success" is
					// examined, whether or not the request succeeded.
					AndroidUtil.accountFail(code, MoreUserEvaluationActivity.this, "MoreUserEvaluationActivity", true);
					if (json.getBoolean("success")) {
						JSONArray array = json.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							listData.put(array.getJSONObject(i));
						}
						// The list is told the requested page, the page size and how many rows
						// arrived, e.g. (2, 15, 7) for a short second page.
						listView.listResOver(page, pageSize, array.length());
						adapter.notifyDataSetChanged();
						// A successful response that leaves the list empty shows the empty area
						// with the no-comments text instead of the list.
						if (listData != null && listData.length() > 0) {
							showView(1);
						} else {
							emptyText.setText("您还没有新的评论");
							showView(2);
						}
					} else if (page > 1) {
						// A later page that fails keeps the rows listed, and the next load asks
						// for that page again.
						pageNum = page - 1;
					} else {
						// A failed first page shows the server's own "msg" text in the empty area.
						emptyText.setText(json.getString("msg"));
						showView(2);
					}

				} catch (JSONException e) {
					// Parse errors, including a missing "code" or "success" key, follow the same
					// split: a later page rolls back, the first page shows the generic error text.
					if (page > 1) {
						pageNum = page - 1;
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
	 * 评价列表适配器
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolders holders = null;
			try {
				// Any exception here, such as a missing key, is caught below and the view is
				// returned as it stands, which is null if convertView was null and this first read
				// failed.
				JSONObject temp = listData.getJSONObject(position);
				if (convertView == null) {
					convertView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.part_time_job_appraise,
							null);
					holders = new ViewHolders();
					holders.evaluation_content = (TextView) convertView.findViewById(R.id.evaluation_content);
					holders.user_image = (ImageView) convertView.findViewById(R.id.user_image);
					holders.user_name = (TextView) convertView.findViewById(R.id.user_name);
					holders.time_text = (TextView) convertView.findViewById(R.id.time_text);
					holders.line = (View) convertView.findViewById(R.id.evaluationLine);
					holders.line2 = (View) convertView.findViewById(R.id.evaluationLine2);
					holders.status_text = (TextView) convertView.findViewById(R.id.status_text);
					// The holder sits in the view's plain tag; the click listener below reads it
					// back from there.
					convertView.setTag(holders);
				} else {
					holders = (ViewHolders) convertView.getTag();
				}
				holders.line.setVisibility(View.GONE);
				holders.line2.setVisibility(View.VISIBLE);
				// 评论内容
				holders.evaluation_content.setText(temp.getString("content"));
				// 评论人名称
				holders.user_name.setText(temp.getString("user_name"));
				// 评论时间
				holders.time_text.setText(temp.getString("create_time"));
				String level = temp.getString("level");
				// Levels "1", "2" and "3" map to good, medium and poor labels, each with its own
				// colour; any other value leaves whatever label and colour the recycled view
				// already had.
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
				// 用户头像
				String user_photo = temp.getString("photo");
				// An empty photo sets the default drawable as background; otherwise ImageDownUtils
				// loads the URL, with the same drawable passed as fallback.
				if (TextUtils.isEmpty(user_photo)) {
					holders.user_image.setBackgroundResource(R.drawable.dengluwutouxiangx1);
				} else {
					ImageDownUtils.getImageDownInstance().getBitmapWithCache(user_photo, holders.user_image,
							R.drawable.dengluwutouxiangx1, false);
				}
				// Each bind collapses the text to two lines and resets the expanded flag to false,
				// so a recycled view never keeps a previous row's expanded state.
				holders.evaluation_content.setMaxLines(2);
				holders.evaluation_content.setEllipsize(TextUtils.TruncateAt.END);
				convertView.setTag(R.id.more_user_evaluation, false);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 点击切换评论的展开/折叠
						boolean isExpanded = (Boolean) v.getTag(R.id.more_user_evaluation);
						if (!isExpanded) {
							((ViewHolders) v.getTag()).evaluation_content.setMaxLines(100);
							((ViewHolders) v.getTag()).evaluation_content.setEllipsize(null);
							v.setTag(R.id.more_user_evaluation, true);
						} else {
							((ViewHolders) v.getTag()).evaluation_content.setMaxLines(2);
							((ViewHolders) v.getTag()).evaluation_content.setEllipsize(TextUtils.TruncateAt.END);
							v.setTag(R.id.more_user_evaluation, false);
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	// ListView适配器ViewHolder内部类
	class ViewHolders {

		TextView status_text;

		TextView evaluation_content;

		TextView time_text;

		TextView user_name;

		View line2;

		View line;

		ImageView user_image;
	}

	/**
	 * 方法描述：暂无数据加载动画
	 * 
	 * @return void
	 */
	public void noDataLoadingAnimation(boolean flag) {
		// The image's background must be an AnimationDrawable, or this cast throws.
		AnimationDrawable drawable = (AnimationDrawable) noDataLodingImageView.getBackground();
		if (flag) {
			drawable.start();
		} else {
			drawable.stop();
		}
	}
	
	/**
	 * 方法描述：切换显示区域
	 * 
	 * @param p 1-显示内容/2-显示空文本
	 * @return void
	 */
	public void showView(int p) {
		// Values other than 1 or 2 change nothing.
		switch (p) {
		case 1:
			data_div.setVisibility(View.VISIBLE);
			empty_div.setVisibility(View.GONE);
			no_data_loding.setVisibility(View.GONE); // 加载动画
			noDataLoadingAnimation(false);
			break;
		case 2:
			data_div.setVisibility(View.GONE);

			empty_div.setVisibility(View.VISIBLE);
			no_data_loding.setVisibility(View.GONE); // 加载动画
			noDataLoadingAnimation(false);
			break;
		}
	}
}
