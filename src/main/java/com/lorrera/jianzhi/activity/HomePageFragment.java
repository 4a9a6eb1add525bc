/*
 * Builds the home tab of a part-time-job app: a banner carousel, job shortcut tiles, a hot-search
 * grid from cache and the user's avatar. onCreateView binds the views, then fills the grid and
 * avatar from local data sources, then calls getAdv. getAdv rebuilds two parallel lists: picture
 * URLs and their links. It seeds both with a built-in default entry, and fetches server ads only
 * while the shared ConstantCode.isGetAdv flag is empty. Taps on tiles and grid items go through
 * the one onClick, which fills the shared map with the "page" and search parameters that
 * SearchResultActivity receives.
 */
package com.lorrera.jianzhi.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorrera.jianzhi.R;
import com.lorrera.jianzhi.db.NetWorkRequest;
import com.lorrera.jianzhi.ds.IBaseInfoDs;
import com.lorrera.jianzhi.ds.ICacheDs;
import com.lorrera.jianzhi.entry.BaseInfo;
import com.lorrera.jianzhi.entry.CacheInfo;
import com.lorrera.jianzhi.entry.IRequest;
import com.lorrera.jianzhi.factory.DSFactory;
import com.lorrera.jianzhi.util.AndroidUtil;
import com.lorrera.jianzhi.util.ConstantCode;
import com.lorrera.jianzhi.util.ImageDownUtils;
import com.lorrera.jianzhi.util.SharedPreferencesUtils;
import com.lorrera.jianzhi.widget.AdvertGallery;
import com.lorrera.jianzhi.widget.CustomWidget;
import com.lorrera.jianzhi.widget.DialogHintTwo;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 * 
 */
public class HomePageFragment extends Fragment implements View.OnClickListener {
	/**
	 * Keep netImage and netImageLink the same length, index for index: the carousel reports a
	 * picture index, and onItemClick uses it to pick the link.
	 */
	private final String TAG = HomePageFragment.class.getName();
	private View rootView;// Fragment 根布局
	private RelativeLayout dailyPartTime;// 日结兼职
	private RelativeLayout weekPartTime;// 周末兼职
	private RelativeLayout newPartTime;//最新兼职
	private RelativeLayout interestPartTime;// 报名处理率较高的兼职
	private RelativeLayout nearPartTime;// 附近的兼职
	private RelativeLayout search_area;// 搜索
	private LinearLayout custormGridItem;// 热门搜索列表动态gridview
	private ICacheDs cacheDs = null;
	private CacheInfo cacheInfo;
	private RelativeLayout addvertisementArea;// 广告
	private AdvertGallery mAdGallery;// 广告(轮播)
	private ImageView head;// 头像
	private int[] defaultImage = new int[] { R.drawable.yunyingbannerx2 };// 默认显示的数据
	private List<String> netImage = new ArrayList<String>();// 广告图片列表
	private List<String>	 netImageLink = new ArrayList<String>();// 广告链接列表
	private LinearLayout ovalLayout;//位置的点
	private IBaseInfoDs baseInfoDs;
	private BaseInfo info = null;
	private HashMap<String, String> map = new HashMap<String, String>();
	private String defaultLink = "http://www.portal.example/topicpage/company/20150909/index.html";
	/**
	 * Data sources are fetched here so they exist before onCreateView calls initDatas.
	 */
	public HomePageFragment() {
		super();
		cacheDs = DSFactory.getInstance().getCacheDs();
		baseInfoDs = DSFactory.getInstance().getBaseInfoDs();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the container argument is ignored. The three calls below
		// depend on this order, because initDatas and getAdv use the view fields that initViews
		// sets.
		rootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.home_page_fragment, null);
		initViews();
		initDatas();
		getAdv();
		return rootView;
	}

	/**
	 * 初始化组件
	 * 
	 */
	private void initViews() {
		dailyPartTime = (RelativeLayout) rootView
				.findViewById(R.id.dailyPartTime);
		weekPartTime = (RelativeLayout) rootView
				.findViewById(R.id.weekPartTime);
		newPartTime = (RelativeLayout) rootView.findViewById(R.id.newPartTime);
		interestPartTime = (RelativeLayout) rootView
				.findViewById(R.id.interestPartTime);
		nearPartTime = (RelativeLayout) rootView
				.findViewById(R.id.nearPartTime);
		search_area = (RelativeLayout) rootView.findViewById(R.id.search_area);
		custormGridItem = (LinearLayout) rootView.findViewById(R.id.custormGridItem);
		mAdGallery = (AdvertGallery) rootView.findViewById(R.id.adgallery);
		ovalLayout = (LinearLayout) rootView.findViewById(R.id.ovalLayout);
		head = (ImageView) rootView.findViewById(R.id.head);
		addvertisementArea = (RelativeLayout) rootView.findViewById(R.id.addvertisementArea);
		
		// Only these six views get this listener here. Hot-search grid items get it through
		// CustomWidget.buildGrid in initDatas.
		dailyPartTime.setOnClickListener(this);
		weekPartTime.setOnClickListener(this);
		newPartTime.setOnClickListener(this);
		interestPartTime.setOnClickListener(this);
		nearPartTime.setOnClickListener(this);
		search_area.setOnClickListener(this);
		addvertisementArea.setBackgroundResource(R.drawable.yunyingbannerx2);
	}

	/**
	 * 数据处理
	 * 
	 */
	private void initDatas() {
		// The "common_jobsort" cache entry holds the content for the hot-search grid. With no
		// cached entry, the grid stays empty.
		cacheInfo = cacheDs.queryCache("common_jobsort");
		if (cacheInfo != null) {
			CustomWidget.buildGrid(cacheInfo.getContent(), custormGridItem, getActivity(), this);
		}
		info = baseInfoDs.queryBaseInfo(AndroidUtil.getPersionIdByToken());
		// A missing profile or an empty photo URL both fall back to the bundled default avatar.
		if (info != null && !TextUtils.isEmpty(info.getPhotoUrl())) {
			ImageDownUtils
					.getImageDownInstance()
					.getBitmapWithCache(
							info.getPhotoUrl(), head,
							R.drawable.wodetouxiangx1, true);
		} else {
			head.setImageResource(R.drawable.wodetouxiangx1);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setUserVisibleHint(true);
	}
	
	/**
	 * 获取广告(轮播)
	 * 
	 */
	public void getAdv(){
		// Both lists are cleared and reseeded with the default entry at index 0, so server ads
		// occupy index 1 onward. For example, two ads give three pictures, and carousel index 2
		// opens the second ad's link.
		netImageLink.clear();
		netImage.clear();
		netImage.add("default");
		netImageLink.add(defaultLink);
		// Once a fetch has returned at least one ad, the flag is "1". Later calls then send no
		// request and leave only the default entry in the lists. A failed, rejected or malformed
		// response resets the flag to "", so the next call retries.
		if (TextUtils.isEmpty(ConstantCode.isGetAdv)) {
			NetWorkRequest.request("person_advertise", null,
					new IRequest() {
						@Override
						public void respone(String result) {
							try {
								JSONObject obj = new JSONObject(result);
								if (obj.getBoolean("success")) {
									JSONArray array = obj.getJSONArray("data");
									// When the request succeeds with an empty array, the flag
									// stays empty and the placeholder background stays. The
									// carousel still starts, showing only the default entry.
									if (array != null && array.length() > 0) {
										for (int i = 0; i < array.length(); i++) {
											JSONObject o = array.getJSONObject(i);
											netImage.add(o.getString("picture"));
											netImageLink.add(o.getString("link"));
										}
										addvertisementArea.setBackgroundDrawable(null);
										ConstantCode.isGetAdv = "1";
									}
									initGallery();
								} else {
									addvertisementArea.setBackgroundDrawable(null);
									ConstantCode.isGetAdv = "";
									initGallery();
								}
							} catch (JSONException e) {
								addvertisementArea.setBackgroundDrawable(null);
								ConstantCode.isGetAdv = "";
								initGallery();
							}
						}
					});
		}
	}
		
	/**
	 * 广告(轮播)
	 * 
	 */
	private void initGallery(){
		// The carousel is given the picture list, and the placeholder defaultImage array is passed
		// alongside it. The dot drawables mark the focused and unfocused positions in ovalLayout.
		mAdGallery.start(getActivity(), netImage, defaultImage, 3000, ovalLayout, R.drawable.dot_focused, R.drawable.dot_normal);
		mAdGallery.setMyOnItemClickListener(new AdvertGallery.MyOnItemClickListener() {
			@Override
			public void onItemClick(int curIndex) {
				// curIndex is used as-is as an index into netImageLink. This relies on the two
				// lists being parallel.
				if (netImage.size() > 0 && netImageLink.size() > 0) {
					AndroidUtil.startActivity(getActivity(), YunYingActivity.class, "url", netImageLink.get(curIndex));
				}
				
			}
			
		});
	}
	
	/**
	 * Opens the URL with ACTION_VIEW, so the system picks the app that handles it.
	 */
	private void urlStart(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page-start call here and the page-end call in onPause bracket each visible period of
		// the fragment for the statistics SDK.
		MiStatInterface.recordPageStart(getActivity(), "home page");
	}

	@Override
	public void onPause() {
		super.onPause();
		MiStatInterface.recordPageEnd();
	}
	

	@Override
	public void onClick(View v) {
		// Grid items are marked by the tag "custorm". Their label and job code are stored under
		// two extra tag keys.
		if (v.getTag() != null && v.getTag().toString().equals("custorm")) {
			String name = v.getTag(R.id.home_page_hot_text).toString();
			String jobIntentData = v.getTag(R.id.home_page_hot_code).toString();
			// map is a shared field, so it is cleared before each use. Without that, keys such as
			// "searchParameters" from an earlier hot-search click would reach the next
			// SearchResultActivity.
			map.clear();
			map.put("page", "home_hot");
			map.put("searchParameters", name);
			map.put("jobIntentData", jobIntentData);
			AndroidUtil.startActivity(getActivity(), SearchResultActivity.class, map);
		} else {
			switch (v.getId()) {
			case R.id.search_area:
				AndroidUtil.startActivity(getActivity(), HomePageSearchActivity.class);
				break;
			case R.id.addvertisementArea:
				// After getAdv, netImage always holds at least the default entry. This branch
				// therefore only opens the default link if the list is empty.
				if(netImage.size() <= 0){
					urlStart(defaultLink);
				}
				break;
			case R.id.dailyPartTime:
				map.clear();
				map.put("page", "日结兼职");
				MiStatInterface.recordCountEvent("每天点击日结兼职数","lorrera_day_job_event");
				AndroidUtil.startActivity(getActivity(), SearchResultActivity.class, map);
				break;
			case R.id.weekPartTime:
				map.clear();
				map.put("page", "周末兼职");
				MiStatInterface.recordCountEvent("每天点击周末兼职数","lorrera_week_job_event");
				AndroidUtil.startActivity(getActivity(), SearchResultActivity.class, map);
				break;
			case R.id.newPartTime:
				MiStatInterface.recordCountEvent("每天点击最新兼职数", "lorrera_new_job_event");
				AndroidUtil.startActivity(getActivity(), NearAndInterestPartTimeJobActivity.class, "page", "最新兼职");
				break;
			case R.id.interestPartTime:
				MiStatInterface.recordCountEvent("每天点击报名处理率较高的兼职数","lorrera_baomingchuli_job_event");
				AndroidUtil.startActivity(getActivity(), NearAndInterestPartTimeJobActivity.class, "page","报名处理率较高的兼职");
				break;
			case R.id.nearPartTime:
				MiStatInterface.recordCountEvent("每天点击附近兼职数","lorrera_near_job_event");
				AndroidUtil.startActivity(getActivity(), NearAndInterestPartTimeJobActivity.class, "page","附近的兼职");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 是否登录，是否创建简历
	 * 
	 * @return
	 */
	private boolean loginOrHaveResume() {
		// Returns true only when an account token exists and the resume flag is set. Otherwise it
		// shows the matching prompt (log in first, then create a resume) and returns false.
		if(TextUtils.isEmpty(SharedPreferencesUtils.getAccountToken())) {
			hintDialog(LoginActivity.class, "你还没有登录,登录后才能给你更好的匹配", "去登陆");
		} else if(!SharedPreferencesUtils.getResumeFlag()) {
			hintDialog(CreateNewAndEditResumeActivity.class, "你还没有创建简历，有了简历才能给你更好的匹配", "去创建");
		} else {
			return true;
		}
		return false;
	}

	/**
	 * 提示对话框，确认后跳转到指定界面
	 * 
	 * @param cls
	 * @param msg
	 * @param okMsg
	 */
	private void hintDialog(final Class cls, String msg, String okMsg) {
		// The dialog has a cancel button and an okMsg button. Only the confirm callback opens cls.
		DialogHintTwo dialogHintTwo = new DialogHintTwo(getActivity(), msg, "取消", okMsg);
		dialogHintTwo.setCallBack(new DialogHintTwo.DialogHintCallBack() {
			@Override
			public void clickOk() {
				AndroidUtil.startActivity(getActivity(),cls);
			}
		});
		dialogHintTwo.show();
	}
}
