/*
 * Shows one of three job lists, chosen by the "page" intent extra, which is also the title: the
 * nearby list, the list sorted by reply rate, and the latest list. onCreate builds the views and
 * shows the loading state. initMap then either asks BaiduMapUtil for a location, whose reply
 * reaches the handler and starts the first load, or loads at once. loadListData sends a job_search
 * request for page pageNum of 15 rows, and its callback fills the shared list through
 * buildShowData and switches between the loading, empty and list views with showView. The inner
 * adapter draws that list and picks each row's fields by the same page name.
 */
package com.lorrera.jianzhi.activity;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.lorrera.jianzhi.entry.PartTimeJobInfo;
import com.lorrera.jianzhi.util.AndroidUtil;
import com.lorrera.jianzhi.util.BaiduMapUtil;
import com.lorrera.jianzhi.util.ConstantCode;
import com.lorrera.jianzhi.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兼职职位列表
 */
public class NearAndInterestPartTimeJobActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView back_btn;
	
	private TextView title_name;
	
	private XListView listView;
	
	private NearAmdOmterestAdpater adapter;
	
	/**
	 * Rows the adapter draws. A page-1 response clears it and each later page appends to it, so it
	 * holds every page loaded since the last refresh.
	 */
	private List<PartTimeJobInfo> list = new ArrayList<PartTimeJobInfo>();
	
	/**
	 * Device coordinates from the location reply. They stay 0 until the handler sets them, and
	 * they are sent with nearby queries and used for each row's distance.
	 */
	private double mapX;
	
	private double mapY;
	/**
	 * 1-based page number sent as "index". Refresh resets it to 1, and load-more increments it
	 * before the request is sent.
	 */
	private int pageNum = 1;
	
	/**
	 * Page title from the intent extra. Every branch that picks the sort, the row layout or the
	 * request fields calls equals on it, so the extra must be present.
	 */
	private String page ="";
	
    private LinearLayout noDataLoading;
	
	private LinearLayout emptyDataArea;
	
	private TextView emptyDataText;
	
	private ImageView noDataLodingImageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_employ_part_time);
		// initView and initListView must run before showView, which uses listView and the state
		// views they look up.
		initView();
		initListView();
		showView(TAG_NO_DATA_LOADING);
		// Started last, after every view exists, because its outcome calls showView and touches
		// the adapter.
		initMap();
	}
	
	private void initView() {
		page = getIntent().getStringExtra("page");
		back_btn = (ImageView) findViewById(R.id.back_btn);
		title_name = (TextView)findViewById(R.id.title_name);
		title_name.setText(page);
		back_btn.setOnClickListener(this);
		noDataLoading = (LinearLayout) findViewById(R.id.no_data_loding);
		emptyDataArea = (LinearLayout) findViewById(R.id.empty_div);
		emptyDataText = (TextView) findViewById(R.id.emptyText);
		noDataLodingImageView = (ImageView) findViewById(R.id.noDataLodingImageView);
		
	}
	
     
	private void initMap() {
		// The nearby list needs coordinates, so its first load waits for the location reply in
		// handler. Other pages load at once and send no position.
		if(page.equals("附近的兼职")){
			BaiduMapUtil.getInstance().getLocationInfo(handler);
		}else{
			loadListData(FIRST_LOAD);
		}
	}

	
	/**
	 * Expects BAIDU_LOCATION with a "result" JSON string whose "result" object holds mapx and mapy. The
	 * coordinates are stored before loadListData runs, so the nearby query sends them. On a JSON
	 * error (no position) no request is sent and the empty area says so.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what == ConstantCode.BAIDU_LOCATION) {
				Bundle bundle = msg.getData();
				if (bundle != null) {
					String result = bundle.getString("result");
					try {
						JSONObject obj = new JSONObject(result);
						JSONObject ob =  obj.getJSONObject("result");
						mapX = ob.getDouble("mapx");
						mapY = ob.getDouble("mapy");
						// As the first load, a failure here switches to the empty-data
						// area.
						loadListData(FIRST_LOAD);
					} catch (JSONException e) {
						showView(TAG_EMPTY_DATA_DIV);
						emptyDataText.setText("定位失败");
						e.printStackTrace();
					}
				}
			}
		};
		
	};
	
	public void initListView() {
		listView = (XListView) findViewById(R.id.listView);
		adapter = new NearAmdOmterestAdpater(this);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new XListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh goes back to page 1, which makes the response callback clear list before
				// rows are added.
				pageNum = 1;
				loadListData(MOOD_REFRESH);
				// The refresh indicator is closed as soon as loadListData returns, not from the
				// response callback.
				listView.onRefreshComplete();
			}
		});
		listView.setOnLoadListener(new XListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Example: with pages 1 and 2 loaded, pageNum becomes 3 and index=3 is sent.
				pageNum++;
				loadListData(MOOD_REFRESH);
				listView.onLoadMoreComplete();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		}
	}

	private static final int TAG_EMPTY_DATA_DIV = 2;

	private static final int TAG_DATA_VIEW = 3;
   
	private static final int TAG_NO_DATA_LOADING = 1;
	
	/**
	 * Each state shows exactly one of listView, the loading area and the empty area, and runs the
	 * loading animation only in the loading state.
	 */
	private void showView(int tag){
		if (tag == TAG_NO_DATA_LOADING) {// 正在查询
			listView.setVisibility(View.GONE);
			noDataLoading.setVisibility(View.VISIBLE);
			emptyDataArea.setVisibility(View.GONE);
			noDataLoadingAnimation(true);
		} else if (tag == TAG_EMPTY_DATA_DIV) {// 查询不到数据
			listView.setVisibility(View.GONE);
			noDataLoading.setVisibility(View.GONE);
			emptyDataArea.setVisibility(View.VISIBLE);
			noDataLoadingAnimation(false);
		} else if (tag == TAG_DATA_VIEW) {// 展示查询数据
			listView.setVisibility(View.VISIBLE);
			noDataLoading.setVisibility(View.GONE);
			emptyDataArea.setVisibility(View.GONE);
			noDataLoadingAnimation(false);
		}
	}
	
	private void noDataLoadingAnimation(boolean flag) {
		// The loading image's background must be an AnimationDrawable set in the layout, or this
		// cast throws.
		AnimationDrawable animationDrawable = (AnimationDrawable) noDataLodingImageView.getBackground();
		if (flag) {
			animationDrawable.start();
		} else {
			animationDrawable.stop();
		}
	}
	
	
	/**
	 * Request parameters shared by every load. It is cleared at the start of each call so every
	 * request is built from scratch.
	 */
	HashMap<String, String> map = new HashMap<String, String>();
	// 首次加载，失败时显示空数据提示
	private static final int FIRST_LOAD = -1;
	// 下拉刷新或加载更多
	private static final int MOOD_REFRESH = 0;

	private void loadListData(final int flag) {
		map.clear();
		// Sort code per page: 4 for the reply-rate page, 3 for nearby (plus the device
		// coordinates), 2 for latest. Any other title sends no sort key.
		if(page.equals("报名处理率较高的兼职")){
			map.put("sort", "4");
		}else if(page.equals("附近的兼职")){
			map.put("sort", "3");
			map.put("map_x",mapX+"");
			map.put("map_y",mapY+"");
		}else if(page.equals("最新兼职")){
			map.put("sort", "2");
		}
		
		// offset is always 0. Paging rests on index (pageNum) and a fixed size of 15, the same 15
		// later passed to listResOver.
		map.put("offset", "0");
		map.put("index", String.valueOf(pageNum));
		map.put("size", String.valueOf(15));
		
		NetWorkRequest.request("job_search", map, new IRequest() {
			public void respone(String result) {
				try {
					// Checked before the response is parsed, so a refresh drops the old rows first
					// and buildShowData appends page 1 to an empty list.
					if(pageNum<=1)
					list.clear();
					JSONObject obj = new JSONObject(result);
					boolean success = obj.getBoolean("success");
					if (success) {
						buildShowData(obj, flag);
					} else {
						// A server-reported failure is shown only on the first load. Refresh and
						// load-more failures keep the current view, and a failed later page is
						// asked for again by the next load.
						if(flag == FIRST_LOAD){
							showView(TAG_EMPTY_DATA_DIV);
							emptyDataText.setText(obj.getString("msg"));
						} else if (pageNum > 1) {
							pageNum--;
						}
					}
				} catch (JSONException e) {
					// Unparseable responses show the empty area, except on a later page, which
					// keeps the rows listed and is asked for again.
					if (pageNum > 1) {
						pageNum--;
					} else {
						showView(TAG_EMPTY_DATA_DIV);
						emptyDataText.setText("很抱歉\n没有您要找的信息");
					}
					e.printStackTrace();
				}
				// The list may have changed (page 1 empties it) whatever the answer, so the
				// adapter is told each time.
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	

	/**
	 * Appends one PartTimeJobInfo per element of "data" to list, then passes pageNum, 15 and the
	 * element count to listView.listResOver. If a required field is missing, getString throws and
	 * the loop stops, keeping the rows already added. On the first load that case also shows the
	 * empty area.
	 */
	private void buildShowData(JSONObject obj, int flag) {
		try {
			JSONArray array = obj.getJSONArray("data");
			System.out.println(array.toString());
			if (array != null && array.length()>0) {
				for (int i = 0; i < array.length(); i++) {
					PartTimeJobInfo info = new PartTimeJobInfo();
					JSONObject ob = array.getJSONObject(i);
					String jobId = ob.getString("job_id");
					String companyName = ob.getString("company_name");
					String salary = ob.getString("salary");
					String station = ob.getString("station");
					String area = ob.getString("area");
					// Coordinates arrive as strings. If either one is empty, no distance is set
					// for the row.
					String map_x = ob.getString("map_x");
					String map_y = ob.getString("map_y");
					String fangXin = ob.getString("is_insure_fee");//放心标识
					String time = ob.getString("time");
					//返回的字段
					String fee_type = ob.optString("fee_type");//收费
					String reply_rate = ob.optString("reply_rate");//根据处理率显示
					
					//返回数据的赋值
					info.setCompany_name(companyName);
					info.setStatus(fangXin);// 放心标识
					info.setJob_id(jobId);
					info.setStation(station);
					info.setSalary(salary);
					info.setAddress(area);
					info.setCharge(fee_type);//收费标识
					info.setReply_rate(reply_rate);//根据处理率显示
					//距离显示
					if(!TextUtils.isEmpty(map_x) && !TextUtils.isEmpty(map_y)){
						info.setMapX(Double.valueOf(map_x));
						info.setMapY(Double.valueOf(map_y));
						// The distance is multiplied by 1000, truncated to int and shown as
						// meters. For example, 2345 gives "2 km", 456 gives "400 m" (rounded down
						// to hundreds), and anything under 100, such as 50, shows "100m".
						int juli = (int) (BaiduMapUtil.GetDistance(mapX, mapY, Double.valueOf( map_y),Double.valueOf(map_x))*1000);
						if(juli>=1000){
							info.setJulli(juli/1000+" km");
						}else{
							if(juli<100){
								info.setJulli("100m");
							}else if (100<= juli && juli<1000) {
								info.setJulli(juli/100*100+" m");
							}
						}
					}
					info.setDay(ob.getString("salary_unit"));
					info.setIsAgency(ob.getString("is_agency"));
					info.setTime(time);
					
					list.add(info);
				}
			// The data view is shown only when the page had rows.
			showView(TAG_DATA_VIEW);
			adapter.notifyDataSetChanged();
			}else{
				if(flag == FIRST_LOAD){
					showView(TAG_EMPTY_DATA_DIV);
					emptyDataText.setText("很抱歉\n没有您要找的信息");
				}
				
			}
			// Also reached for an empty page, with a count of 0.
			listView.listResOver(pageNum, 15, array.length());
		} catch (JSONException e) {
			if(flag == FIRST_LOAD){
				showView(TAG_EMPTY_DATA_DIV);
				emptyDataText.setText("很抱歉\n没有您要找的信息");
			}
			e.getLocalizedMessage();
		}
	}
	
	/**
	 * Holds a row's child views, so a recycled row is rebound without calling findViewById again.
	 */
	public class ViewHolders {
		TextView station_name_textView;
		TextView area_name_textview;
		TextView salary_range_textview;
		TextView juliText;
		TextView fangxinText;
		TextView is_agency;
		TextView charge;
		View fengeline1;
		TextView day;
		Button right_rang_imageview;
	}
	
	/**
	 * Reads the activity's list directly, so every change to that list must be followed by
	 * notifyDataSetChanged, as loadListData does.
	 */
	class NearAmdOmterestAdpater extends BaseAdapter {

		private Activity activity;
        
		public NearAmdOmterestAdpater(Activity activity) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final PartTimeJobInfo info = list.get(position);
			ViewHolders holder = null;
			// Children are inflated and looked up only for a new row. Recycled rows reuse the
			// holder stored as the view's tag.
			if (convertView == null) {
				convertView = (LinearLayout)LayoutInflater.from(activity).inflate(R.layout.part_time_job_item_style,null);
				holder = new ViewHolders();
				holder.station_name_textView = (TextView) convertView.findViewById(R.id.station_name_textView);
				holder.area_name_textview = (TextView) convertView.findViewById(R.id.area_name_textview);
				holder.salary_range_textview = (TextView) convertView.findViewById(R.id.salary_range_textview);
				holder.juliText = (TextView) convertView.findViewById(R.id.juliText);
				holder.fangxinText = (TextView) convertView.findViewById(R.id.fangxinText);
				holder.fengeline1 = convertView.findViewById(R.id.fengeline1);
				holder.day = (TextView) convertView.findViewById(R.id.day);
				// Set only when the row is inflated; no later code hides it.
				holder.fengeline1.setVisibility(View.VISIBLE);
				holder.is_agency = (TextView) convertView.findViewById(R.id.is_agency);
				holder.charge = (TextView) convertView.findViewById(R.id.charge);
				holder.right_rang_imageview = (Button) convertView.findViewById(R.id.right_rang_imageview);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolders) convertView.getTag();
			}
		
			// The listener is replaced on every bind, so it refers to this position's info rather
			// than the row the view showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String job_id = info.getJob_id();
					// Marks the job as viewed and opens its details. It then greys the two texts
					// at once through the clicked view's holder tag, matching what itemColorChange
					// shows on the next bind.
					AndroidUtil.setLookState(job_id);
					AndroidUtil.startActivity(activity, PartTimeJobDetailsActivity.class, "job_id",job_id);
					((ViewHolders)v.getTag()).station_name_textView.setTextColor(getResources().getColor(R.color.color_b2b2ab));
					((ViewHolders)v.getTag()).salary_range_textview.setTextColor(getResources().getColor(R.color.color_b2b2ab));
				}
			});
	        showViews(holder, info);
			return convertView;
		}
		
	}
	
	
	/**
	 * Badges: charge shows for "2", and the agency and status badges show for "1". equals is
	 * called on each of these fields, so none may be null.
	 */
	private void showViews(ViewHolders holder,PartTimeJobInfo info){
		holder.charge.setVisibility(info.getCharge().equals("2") ? View.VISIBLE : View.GONE);
		holder.is_agency.setVisibility(info.getIsAgency().equals("1") ? View.VISIBLE : View.GONE);
		holder.fangxinText.setVisibility(info.getStatus().equals("1") ? View.VISIBLE : View.GONE);
		holder.station_name_textView.setText(info.getStation());
		holder.salary_range_textview.setText(info.getSalary());
		holder.day.setText(info.getDay());
		// The reply-rate page shows the rate in the right button next to the company name. Nearby
		// shows the distance and the address. Latest puts the posting time in juliText next to the
		// company name.
		if(page.equals("报名处理率较高的兼职")){
			holder.right_rang_imageview.setVisibility(View.VISIBLE);
			holder.right_rang_imageview.setText(info.getReply_rate());
			holder.juliText.setVisibility(View.GONE);
			holder.area_name_textview.setCompoundDrawables(null, null, null, null);
			holder.area_name_textview.setText(info.getCompany_name());
		}else if(page.equals("附近的兼职")){
			holder.right_rang_imageview.setVisibility(View.GONE);
			holder.area_name_textview.setCompoundDrawables(null, null, null, null);
			holder.juliText.setText(info.getJulli());
			holder.area_name_textview.setText(info.getAddress());
		}else if(page.equals("最新兼职")){
			holder.right_rang_imageview.setVisibility(View.GONE);
			holder.juliText.setCompoundDrawables(null, null, null, null);
			holder.juliText.setText(info.getTime());
			holder.area_name_textview.setText(info.getCompany_name());
		}
		//  颜色状态改变   TextColor
		itemColorChange(holder,info);
	}
	
	//  颜色状态改变   TextColor
	private void itemColorChange(ViewHolders holder,PartTimeJobInfo info){
		// Both branches set colors because a recycled row may still carry the grey of a viewed
		// job.
		if (AndroidUtil.isLookState(info.getJob_id())) {
			holder.station_name_textView.setTextColor(getResources().getColor(R.color.color_b2b2ab));
			holder.salary_range_textview.setTextColor(getResources().getColor(R.color.color_b2b2ab));
		}else{
			holder.station_name_textView.setTextColor(getResources().getColor(R.color.color_423e3e));
			holder.salary_range_textview.setTextColor(getResources().getColor(R.color.color_ff8a00));
		}
	}
}
