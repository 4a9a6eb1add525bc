/*
 * Shows a paged list of the part-time jobs the user has applied to. onCreate finds the views,
 * attaches the adapter and loads page 1. loadListData sends "apply_get" with the page index and
 * size. Its callback replaces the rows when page 1 arrives or appends them otherwise, reports the
 * page to XListView, and uses showView to switch between the list, empty and loading panels.
 * Pull-to-refresh resets pageNum to 1 and load-more increments it, and a failed later page rolls
 * pageNum back by one. Tapping a row opens PartTimeJobDetailsActivity with that row's job_id.
 */
package com.lorrera.jianzhi.activity;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.jianzhi.R;
import com.lorrera.jianzhi.db.NetWorkRequest;
import com.lorrera.jianzhi.entry.IPopWindowLongClickDelete;
import com.lorrera.jianzhi.entry.IRequest;
import com.lorrera.jianzhi.entry.PartTimeJobInfo;
import com.lorrera.jianzhi.entry.PopWindowLongClickListener;
import com.lorrera.jianzhi.util.AndroidUtil;
import com.lorrera.jianzhi.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示求职者报名的兼职
 */
public class BaomingJianzhiActivity extends BaseActivity implements View.OnClickListener,
		IPopWindowLongClickDelete {

	private ImageView back_btn;
	private TextView title_name;

	private XListView listView;

	private LinearLayout data_div;
	private LinearLayout no_data_loding;
	private ImageView noDataLodingImageView;
	private LinearLayout empty_div;
	private TextView emptyText;
	/**
	 * The one row store, read by the adapter and changed only in the request callback.
	 */
	private List<PartTimeJobInfo> listData = new ArrayList<PartTimeJobInfo>();
	private BaomingJianzhiAdapter adapter;
	/**
	 * Page index starting at 1; each request asks for pageSize rows.
	 */
	private int pageNum = 1;
	private int pageSize = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baoming_jianzhi);

		initView();
		// The list and adapter must exist before the first load, because the response callback
		// uses both.
		initListView();
		loadListData();
	}

	/**
	 * 
	 * 布局初始化
	 * 
	 */
	private void initView() {
		back_btn = (ImageView) findViewById(R.id.back_btn);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("报名的兼职");

		back_btn.setOnClickListener(this);

		data_div = (LinearLayout) findViewById(R.id.data_div);
		empty_div = (LinearLayout) findViewById(R.id.empty_div);
		no_data_loding = (LinearLayout) findViewById(R.id.no_data_loding);
		emptyText = (TextView) findViewById(R.id.emptyText);
		noDataLodingImageView = (ImageView) findViewById(R.id.noDataLodingImageView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 填充listview
	 */
	public void initListView() {
		listView = (XListView) findViewById(R.id.listView);
		adapter = new BaomingJianzhiAdapter(this);
		listView.setAdapter(adapter);

		listView.setOnRefreshListener(new XListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The old rows stay on screen until page 1 arrives, because the callback clears
				// them only then.
				pageNum = 1;
				loadListData();
				// Called as soon as the request is issued, not when its response arrives.
				listView.onRefreshComplete();
			}
		});

		listView.setOnLoadListener(new XListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				pageNum += 1;
				loadListData();
				listView.onLoadMoreComplete();
			}
		});
	}

	/**
	 * 加载数据
	 */
	private void loadListData() {
		// The loading panel and animation appear only while no rows are shown. A load-more with 15
		// rows already listed keeps the list visible.
		if (listData != null && listData.size() > 0) {
			no_data_loding.setVisibility(View.GONE);
			noDataLoadingAnimation(false);
		} else {
			no_data_loding.setVisibility(View.VISIBLE);
			noDataLoadingAnimation(true);
		}

		Map<String, String> map = new HashMap<String, String>();

		map.put("index", String.valueOf(pageNum));
		map.put("size", String.valueOf(pageSize));

		// The page this request asks for: a refresh or load-more sent meanwhile changes pageNum.
		final int page = pageNum;
		NetWorkRequest.request("apply_get", map, new IRequest() {

			@Override
			public void respone(String result) {
				try {
					if (page <= 1) {
						// Rows are cleared inside the callback, so a refresh swaps the old rows
						// for new ones in a single step.
						listData.clear();
					}

					JSONObject object = new JSONObject(result);
					int code = object.getInt("code");
					AndroidUtil.accountFail(code, BaomingJianzhiActivity.this, "BaomingJianzhiActivity", true);
					Boolean flag = object.getBoolean("success");

					if (!flag && page > 1) {
						// A failed further page keeps the rows shown; the next load-more asks again.
						pageNum = page - 1;
						AndroidUtil.toast(BaomingJianzhiActivity.this, object.getString("msg"));
					} else if (!flag) {
						// On a failed first page, the server's message is shown in the empty
						// panel.
						emptyText.setText(object.getString("msg"));
						showView(2);
					} else {
						JSONArray array = object.getJSONArray("data");

						if (array != null && array.length() > 0) {
							JSONObject obj = null;
							for (int i = 0; i < array.length(); i++) {
								obj = array.getJSONObject(i);

								PartTimeJobInfo info = new PartTimeJobInfo();
								info.setCompany_id(obj.getString("company_id"));
								info.setCompany_name(obj.getString("company_name"));
								info.setCreate_time(obj.getString("create_time"));
								info.setJob_id(obj.getString("job_id"));
								info.setStation(obj.getString("station")); // 岗位

								listData.add(info);
							}
						}
						// Tells the list widget which page came back, the page size and how many
						// rows it held.
						listView.listResOver(page, pageSize, array.length());
						adapter.notifyDataSetChanged();
						// A successful response with no rows at all still shows the empty panel,
						// with its own text.
						if (listData != null && listData.size() > 0) {
							showView(1);
						} else {
							emptyText.setText("您还没有报名的兼职");
							showView(2);
						}
					}
					no_data_loding.setVisibility(View.GONE);
				} catch (JSONException e) {
					// A parse error on a later page keeps the list and rolls pageNum back, while
					// on the first page it shows the error in the empty panel.
					if (page > 1) {
						pageNum = page - 1;
						AndroidUtil.toast(BaomingJianzhiActivity.this, "哎呀，出错啦！");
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
	 * Row view cache that is stored with setTag, so a recycled row does not call findViewById
	 * again.
	 */
	class ViewHolders {
		TextView station_text;
		TextView companyname_text;
		TextView time_text;
		TextView status_text;
	}

	/**
	 * 填充listView
	 */
	class BaomingJianzhiAdapter extends BaseAdapter {

		private Activity activity;

		public BaomingJianzhiAdapter(Activity activity) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			// Rows are read from listData by position, and getItem is not used for them.
			return listData.size();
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
			final PartTimeJobInfo info = listData.get(position);

			ViewHolders holder;

			if (convertView == null) {
				convertView = (LinearLayout) LayoutInflater.from(activity).inflate(
						R.layout.baoming_jianzhi_item, null);
				holder = new ViewHolders();
				holder.station_text = (TextView) convertView.findViewById(R.id.station_text);
				holder.companyname_text = (TextView) convertView
						.findViewById(R.id.companyname_text);
				holder.time_text = (TextView) convertView.findViewById(R.id.time_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolders) convertView.getTag();
			}

			holder.station_text.setText(info.getStation());
			holder.companyname_text.setText(info.getCompany_name());
			holder.time_text.setText(info.getCreate_time() + " 报名 ");

			PopWindowLongClickListener clickListener = new PopWindowLongClickListener(activity,
					position, info);
			clickListener.setClickDelete(BaomingJianzhiActivity.this);

			// A tap on a row opens the details screen for that row's job_id.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AndroidUtil.startActivity(BaomingJianzhiActivity.this,
							PartTimeJobDetailsActivity.class, "job_id", info.getJob_id());
				}
			});

			return convertView;
		}
	}

	/**
	 * 等待页面动画
	 * 
	 * @param isStart
	 *            true启动动画，false停止动画
	 */
	public void noDataLoadingAnimation(boolean isStart) {
		// The image's background must be an AnimationDrawable, or this cast throws.
		AnimationDrawable animationDrawable = (AnimationDrawable) noDataLodingImageView
				.getBackground();
		if (isStart) {
			animationDrawable.start();
		} else {
			animationDrawable.stop();
		}
	}

	/**
	 * 控制显示页面
	 * 
	 * @param type
	 *            1:显示列表页面 2：显示空页面
	 */
	public void showView(int type) {
		// Both cases hide the loading panel and stop its animation, and any other value leaves the
		// views unchanged.
		switch (type) {
		case 1: // 显示列表
			data_div.setVisibility(View.VISIBLE);
			empty_div.setVisibility(View.GONE);
			no_data_loding.setVisibility(View.GONE);
			noDataLoadingAnimation(false);
			break;
		case 2: // 显示空页面
			data_div.setVisibility(View.GONE);
			empty_div.setVisibility(View.VISIBLE);
			no_data_loding.setVisibility(View.GONE);
			noDataLoadingAnimation(false);
			break;
		default:
			break;
		}
	}

	@Override
	public void popwindowDelete(Object obj) {
		// Expects a PartTimeJobInfo and shows its company name in a toast.
		PartTimeJobInfo info = (PartTimeJobInfo) obj;
		AndroidUtil.toast(this, info.getCompany_name());
	}
}
