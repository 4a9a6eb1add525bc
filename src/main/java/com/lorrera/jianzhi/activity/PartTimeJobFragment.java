/*
 * Shows a paged, filterable list of part-time jobs from the "job_search" request, under a header
 * chosen from the map the fragment was built with. onCreateView binds the views and picks the
 * title from that map. It then wires pull-to-refresh and load-more and starts the first load.
 * Every later load (refresh, next page, new sort, new job-intent or area selection, new location)
 * rebuilds its parameters from fields in loadListData, and buildShowData renders the reply.
 * pageNum, list, sort, jobIntentData, hopeAddressData and mapX/mapY form the shared query state,
 * which onDestroyView resets. The argument -1 marks a load that starts from an empty list and may
 * show the empty view, while 0 marks a refresh or a further page.
 */
package com.lorrera.jianzhi.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.jianzhi.R;
import com.lorrera.jianzhi.db.NetWorkRequest;
import com.lorrera.jianzhi.entry.IRequest;
import com.lorrera.jianzhi.entry.PartTimeJobInfo;
import com.lorrera.jianzhi.util.AndroidUtil;
import com.lorrera.jianzhi.util.BaiduMapUtil;
import com.lorrera.jianzhi.util.ConstantCode;
import com.lorrera.jianzhi.util.FileUtils;
import com.lorrera.jianzhi.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own controls and for the adapter's rows, which tag their
 * views so onClick can tell a row tap, a company "more" tap and a header control apart.
 */
public class PartTimeJobFragment extends Fragment implements View.OnClickListener {

    private final String TAG = PartTimeJobFragment.class.getName();
    private View rootView;
    private RelativeLayout partTimeJobTitle, part_time_job_conditionsitem, homePageSearchTitle;
    private RelativeLayout timeAndDistanceBtnArea, positionArea, wordAddressArea, distanceItem, timeItem, refreshItem, homePageSearchArea;
    private ImageView partTimeJobBback, distanceItemSelectImage, timeItemSelectImage, refreshItemSelectImage, homePageSearchBack;
    private TextView partTimeJobText, timeAndDistanceText, positionText, workAddressText,homePageSearchEdit;
    private XListView listView;
    private PartTimeJobAdpater adapter;
    private LinearLayout noDataLoading, emptyDataArea, otherAra,timeAndDistanceItemArea;
    private TextView emptyDataText;
    private ImageView noDataLodingImageView;
    private String mWhichPage = "";
    /**
     * Holds the constructor's page arguments until the first loadListData, which clears it and
     * refills it with request parameters. From then on it mirrors the last request, which onClick
     * reuses for the company "more" screen. The back buttons set it to null.
     */
    private HashMap<String,String> mMap = new HashMap<String, String>();
    /**
     * Jobs accumulated across pages. Refresh and setAdapter clear it, load-more appends to it, and
     * the whole list is handed to the adapter after each rendered reply.
     */
    private List<PartTimeJobInfo> list = new ArrayList<PartTimeJobInfo>();
    /**
     * One-based page index sent as "index". Load-more raises it before requesting, and a failed
     * later page lowers it back.
     */
    private int pageNum = 1;
    /**
     * Selected job categories as the JSON array text returned by the selection screen, or "" for
     * no filter; sent as "jobsort".
     */
    private String jobIntentData = "";
    /**
     * Selected work areas in the same JSON array text form, or "" for none; sent as "area".
     */
    private String hopeAddressData = "";
    /**
     * Sort code sent as both "sort" and "is_merge": "1" refresh time (parsed as company groups),
     * "2" publish time, "3" distance.
     */
    private String sort = "1";
    /**
     * Device coordinates sent as map_x/map_y and used for distance labels. They stay 0 until a
     * location reply arrives and go back to 0 whenever distance sort is picked.
     */
    private double mapX = 0, mapY = 0;

    /**
     * With an empty map, setTitle takes the generic title branch.
     */
    public PartTimeJobFragment() {
        mMap.clear();
    }


    /**
     * Keeps the caller's map itself, not a copy, so the first loadListData clears and refills that
     * same object; a null map keeps the empty default. setTitle reads "page", and for the category
     * and search pages also "searchParameters", plus "jobIntentData" for the category page.
     */
    public PartTimeJobFragment(HashMap<String,String> map) {
        if (map != null) {
            mMap.clear();
            mMap = map;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so layout attributes on the layout's root that need a parent
        // have no effect.
        rootView = LayoutInflater.from(getActivity()).inflate(
                R.layout.part_time_job_fragment, null);
        initViews();
        // setTitle must run before the first load. It reads mMap before loadListData clears it,
        // and it fills the title text, the search text and jobIntentData, which loadListData turns
        // into is_day, is_week, station and jobsort.
        setTitle();
        initListView();
        // The loading view shows first; the first reply then switches to the list or the empty
        // view.
        showView(1);
        loadListData(-1);
        return rootView;
    }

    private void initViews() {
        homePageSearchTitle = (RelativeLayout) rootView.findViewById(R.id.homePageSearchTitle);
        partTimeJobTitle = (RelativeLayout) rootView.findViewById(R.id.partTimeJobTitle);
        part_time_job_conditionsitem = (RelativeLayout) rootView.findViewById(R.id.part_time_job_conditionsitem);
        timeAndDistanceBtnArea = (RelativeLayout) rootView.findViewById(R.id.timeAndDistanceBtnArea);
        positionArea = (RelativeLayout) rootView.findViewById(R.id.positionArea);
        wordAddressArea = (RelativeLayout) rootView.findViewById(R.id.wordAddressArea);
        distanceItem = (RelativeLayout) rootView.findViewById(R.id.distanceItem);
        timeItem = (RelativeLayout) rootView.findViewById(R.id.timeItem);
        timeAndDistanceItemArea = (LinearLayout) rootView.findViewById(R.id.timeAndDistanceItemArea);
        refreshItem = (RelativeLayout) rootView.findViewById(R.id.refreshItem);
        otherAra = (LinearLayout) rootView.findViewById(R.id.otherAra);
        // An alpha of 130 out of 255 makes the overlay behind the sort dropdown partly
        // see-through; tapping it closes the dropdown.
        otherAra.getBackground().setAlpha(130);
        otherAra.setOnClickListener(this);
        homePageSearchBack = (ImageView) rootView.findViewById(R.id.homePageSearchBack);
        partTimeJobBback = (ImageView) rootView.findViewById(R.id.back_btn);
        homePageSearchEdit = (TextView) rootView.findViewById(R.id.homePageSearchEdit);
        partTimeJobText = (TextView) rootView.findViewById(R.id.title_name);
        timeAndDistanceText = (TextView) rootView.findViewById(R.id.timeAndDistanceText);
        positionText = (TextView) rootView.findViewById(R.id.positionText);
        workAddressText = (TextView) rootView.findViewById(R.id.workAddressText);
        noDataLoading = (LinearLayout) rootView.findViewById(R.id.noDataLoadingArea);
        emptyDataArea = (LinearLayout) rootView.findViewById(R.id.emptyDataArea);
        emptyDataText = (TextView) rootView.findViewById(R.id.emptyText);
        noDataLodingImageView = (ImageView) rootView.findViewById(R.id.noDataLodingImageView);
        distanceItemSelectImage = (ImageView) rootView.findViewById(R.id.distanceItemSelectItem);
        timeItemSelectImage = (ImageView) rootView.findViewById(R.id.timeItemSelectImage);
        refreshItemSelectImage = (ImageView) rootView.findViewById(R.id.refreshItemSelectImage);
        homePageSearchArea = (RelativeLayout) rootView.findViewById(R.id.homePageSearchArea);
        homePageSearchBack.setOnClickListener(this);
        partTimeJobBback.setOnClickListener(this);
        timeAndDistanceBtnArea.setOnClickListener(this);
        positionArea.setOnClickListener(this);
        wordAddressArea.setOnClickListener(this);
        distanceItem.setOnClickListener(this);
        timeItem.setOnClickListener(this);
        refreshItem.setOnClickListener(this);
        // The refresh-time tick starts visible to match the default sort "1".
        refreshItemSelectImage.setVisibility(View.VISIBLE);
        homePageSearchArea.setOnClickListener(this);
    }

    // 列表
    public void initListView() {

        listView = (XListView) rootView.findViewById(R.id.listView);
        // The adapter gets this fragment as its click listener, which is how row and "more" taps
        // reach onClick.
        adapter = new PartTimeJobAdpater(getActivity(), this);
        listView.setAdapter(adapter);

        // 刷新数据
        listView.setOnRefreshListener(new XListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts from page 1 with an emptied list and passes which 0, so a
                // failed reply leaves the view state as it is.
                pageNum = 1;
                list.clear();
                loadListData(0);
                listView.onRefreshComplete();
            }
        });

        // 加载更多
        listView.setOnLoadListener(new XListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The list is not cleared here, so rows from the next page are appended after
                // those already shown.
                pageNum++;
                loadListData(0);
                listView.onLoadMoreComplete();
            }
        });
    }

    private void setTitle(){

        // With no arguments the generic title shows and the back button is hidden.
        if (mMap.isEmpty()) {
            homePageSearchTitle.setVisibility(View.GONE);
            partTimeJobTitle.setVisibility(View.VISIBLE);
            partTimeJobText.setText("找兼职");
            partTimeJobBback.setVisibility(View.GONE);
        } else if (mMap.get("page").equals("home_hot")) {
            homePageSearchTitle.setVisibility(View.GONE);
            partTimeJobTitle.setVisibility(View.VISIBLE);
            partTimeJobText.setText("兼职分类");
            if (!TextUtils.isEmpty(mMap.get("searchParameters"))) {
                positionText.setText(mMap.get("searchParameters"));
                jobIntentData = mMap.get("jobIntentData");
            }
        } else if (mMap.get("page").equals("home_page_hot")) {
            // The search page swaps in the search header and puts the query into
            // homePageSearchEdit, which loadListData sends as "station".
            homePageSearchTitle.setVisibility(View.VISIBLE);
            partTimeJobTitle.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(mMap.get("searchParameters"))) {
                homePageSearchEdit.setText(mMap.get("searchParameters"));
            }
        } else {
            homePageSearchTitle.setVisibility(View.GONE);
            partTimeJobTitle.setVisibility(View.VISIBLE);
            // The title set here is what loadListData compares for is_day and is_week. For
            // example, page "日结兼职" gives is_day "1" and is_week "0", while "最新兼职" gives "0" for
            // both.
            if (mMap.get("page").equals("日结兼职")) {
                partTimeJobText.setText("日结兼职");
            } else if (mMap.get("page").equals("周末兼职")) {
                partTimeJobText.setText("周末兼职");
            }else if (mMap.get("page").equals("最新兼职")) {
                partTimeJobText.setText("最新兼职");
            }
        }
    }

    // 加载数据
    private void loadListData(final int which) {

        // Clearing drops the constructor arguments and the previous request's entries. Every
        // parameter is then rebuilt from fields, so filter state must live in fields, not in this
        // map.
        mMap.clear();
        mMap.put("is_day", partTimeJobText.getText().equals("日结兼职") ? "1" : "0");
        mMap.put("is_week", partTimeJobText.getText().equals("周末兼职") ? "1" : "0");
        mMap.put("sort", sort);
        // is_merge is given the sort value, and buildShowData parses the company-grouped layout
        // exactly when sort is "1".
        mMap.put("is_merge",sort);
        mMap.put("area", hopeAddressData);
        mMap.put("jobsort", jobIntentData);
        mMap.put("station", homePageSearchEdit.getText().toString());
        mMap.put("company_id", "");
        mMap.put("offset", "0");
        // The page size of 15 must match the 15 passed to listResOver in buildShowData, or the
        // list's end-of-data check would compare against the wrong count.
        mMap.put("index", String.valueOf(pageNum));
        mMap.put("size", String.valueOf(15));
        // Before any location reply these are sent as "0.0".
        mMap.put("map_x",String.valueOf(mapX));
        mMap.put("map_y",String.valueOf(mapY));

        NetWorkRequest.request("job_search", mMap,
                new IRequest() {

                    @Override
                    public void respone(String result) {
                        try {
                            JSONObject obj = new JSONObject(result);
                            // Only a reply whose "success" is true is rendered, and rendering
                            // always appends to list.
                            if (obj.getBoolean("success")) {
                                buildShowData(obj, which);
                            } else {
                                // A failed response with which 0 changes nothing on screen, and a
                                // failed later page is asked for again by the next load. A JSON
                                // parse error below shows the empty view, except on a later page.
                                if (which == -1) {
                                    showView(2);
                                    emptyDataText.setText(obj.getString("msg"));
                                } else if (pageNum > 1) {
                                    pageNum--;
                                }
                            }
                        } catch (JSONException e) {
                            // This branch does not check which, so a refresh on page 1 whose reply
                            // cannot be parsed also switches to the empty view.
                            if (pageNum > 1) {
                                pageNum--;
                            } else {
                                showView(2);
                                emptyDataText.setText("很抱歉\n没有您要找的信息");
                            }
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Row views carry a marker tag and the job id under adapter-defined keys, and their plain
        // tag holds the adapter's ViewHolder, which the two casts below rely on.
        if (v.getTag(R.id.part_time_job_adpater_view_id1) != null && v.getTag(R.id.part_time_job_adpater_view_id1).toString().equals("adpaterConvertView")) {
            String jobId = v.getTag(R.id.part_time_job_adpater_view_id2).toString();
            ((PartTimeJobAdpater.ViewHolder) v.getTag()).station_name.setTextColor(getResources().getColor(R.color.color_b2b2ab));
            ((PartTimeJobAdpater.ViewHolder) v.getTag()).salary.setTextColor(getResources().getColor(R.color.color_b2b2ab));
            AndroidUtil.setLookState(jobId);
            AndroidUtil.startActivity(getActivity(), PartTimeJobDetailsActivity.class, "job_id", jobId);
        } else if (v.getTag(R.id.part_time_job_adpater_more_id1) != null && v.getTag(R.id.part_time_job_adpater_more_id1).toString().equals("adpaterMore")) {
            // The company id comes from the "more" view's second tag key.
            String companyId = v.getTag(R.id.part_time_job_adpater_more_id2).toString();
            // mMap still holds the filters of the last request. The "more" screen therefore gets
            // the same search, narrowed to one company and unmerged, from its first page.
            mMap.put("company_id", companyId);
            mMap.put("is_merge", "0");
            mMap.put("index", "1");
            AndroidUtil.startActivity(getActivity(), PartTimeJobMoreActivity.class, mMap);
        } else {
            Intent intent = null;
            switch (v.getId()) {
                // The back button only acts when hosted by SearchResultActivity. mMap is nulled
                // before finishing, which is why onDestroyView checks it for null.
                case R.id.back_btn:
                    if (getActivity() instanceof SearchResultActivity) {
                        mMap = null;
                        getActivity().finish();
                    }
                    break;
                // Picking refresh time or publish time reloads from page 1 even if that sort was
                // already chosen, since setAdapter runs unconditionally.
                case R.id.refreshItem:
                    distanceAndOtherConditionItemSelect(v.getId());
                    setAdapter();
                    break;
                case R.id.timeItem:
                    distanceAndOtherConditionItemSelect(v.getId());
                    setAdapter();
                    break;
                // Distance sort does not reload here. It shows the loading view and asks for a
                // location, and the handler reloads once coordinates arrive, because the distance
                // labels and map_x/map_y need them.
                case R.id.distanceItem:
                    distanceAndOtherConditionItemSelect(v.getId());
                    showView(1);
                    BaiduMapUtil.getInstance().getLocationInfo(handler);
                    break;
                // Tapping the dimmed overlay hides the dropdown, and the call after it restores
                // the button's closed style.
                case R.id.otherAra:
                    timeAndDistanceItemArea.setVisibility(View.GONE);
                    distanceAndOtherConditionAreaSelect(v.getId());
                    break;
                // The dropdown button toggles: it opens the dropdown when hidden and closes it
                // when shown.
                case R.id.timeAndDistanceBtnArea:
                    distanceAndOtherConditionAreaSelect(v.getId());
                    break;
                // Opening a filter screen first closes the dropdown, since any id but the button
                // does. It then stores the current selection through FileUtils and launches the
                // selection screen; 257 identifies the reply in onActivityResult.
                case R.id.positionArea:
                    distanceAndOtherConditionAreaSelect(v.getId());
                    FileUtils.setTempHopeJobSelect(new StringBuffer().append(jobIntentData));
                    intent = new Intent(getActivity(),
                            CommonSelectActivity.class);
                    intent.putExtra("name", "求职意向");
                    intent.putExtra("code", "");
                    intent.putExtra("apiname", "common_jobsort");
                    intent.putExtra("title", "求职意向");
                    intent.putExtra("whichpage", "PartTimeJob");
                    startActivityForResult(intent, 257);
                    break;
                // Same flow for the work-area filter, with request code 258.
                case R.id.wordAddressArea:
                    distanceAndOtherConditionAreaSelect(v.getId());
                    FileUtils.setTempHopeAdressSelect(new StringBuffer().append(hopeAddressData));
                    intent = new Intent(getActivity(),
                            CommonSelectActivity.class);
                    intent.putExtra("name", "工作地点");
                    intent.putExtra("code", "");
                    intent.putExtra("apiname", "common_areasimple");
                    intent.putExtra("whichpage", "PartTimeJob");
                    startActivityForResult(intent, 258);
                    break;
                // Back from the search results also finishes HomePageSearchActivity.instance when
                // it is still open, so both screens close together.
                case R.id.homePageSearchBack:
                    if (getActivity() instanceof SearchResultActivity) {
                        mMap = null;
                        if (HomePageSearchActivity.instance != null && !HomePageSearchActivity.instance.isFinishing()) {
                            HomePageSearchActivity.instance.finish();
                        }
                        getActivity().finish();
                    }
                    break;
                // Tapping the search bar reopens the search screen and finishes the current
                // results screen.
                case R.id.homePageSearchArea:
                    if (getActivity() instanceof SearchResultActivity) {
                        AndroidUtil.startActivity(getActivity(), HomePageSearchActivity.class);
                        getActivity().finish();
                    }
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 257 is the job-intent reply and 258 the area reply, matching the codes given to
        // startActivityForResult. A null Intent leaves the filters and the list unchanged.
        if (requestCode == 257) {
            if (data != null) {
                // The "data" extra is JSON array text. An empty value resets the label and the
                // filter; otherwise parsingJSONArray sets both.
                jobIntentData = data.getStringExtra("data").toString();
                try {
                    if (!TextUtils.isEmpty(jobIntentData)) {
                        parsingJSONArray(new JSONArray(jobIntentData), "jobsorts");
                    } else {
                        positionText.setText("职位");
                        jobIntentData = "";
                    }
                    // The reload runs after a successful parse or a reset; a JSON error skips
                    // setAdapter, so the list is not reloaded.
                    setAdapter();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } else if (requestCode == 258) {
            if (data != null) {
                // Same handling as the job-intent reply, for the work-area label and
                // hopeAddressData.
                hopeAddressData = data.getStringExtra("data");
                try {
                    if (!TextUtils.isEmpty(hopeAddressData)) {
                        parsingJSONArray(new JSONArray(hopeAddressData), "areas");
                    } else {
                        workAddressText.setText("工作地点");
                        hopeAddressData = "";
                    }
                    setAdapter();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Joins each element's "name" with "、" and stores the array's text back into the matching
     * filter field. For example, [{"name":"A"},{"name":"B"}] shows "A、B". A null or empty array
     * changes nothing. A JSON error on any element leaves both the label and the field untouched,
     * since they are set only after the loop.
     */
    private void parsingJSONArray(JSONArray array, String which) {
        if (array != null) {
            if (array.length() > 0) {
                try {
                    String str = "";
                    for (int i = 0; i < array.length(); i++) {
                        String name = array.getJSONObject(i).getString("name");
                        if (i != array.length() - 1) {
                            str += name + "、";
                        } else {
                            str += name;
                        }
                    }
                    if (which.equals("areas")) {
                        hopeAddressData = array.toString();
                        workAddressText.setText(str);
                    } else if (which.equals("jobsorts")) {
                        jobIntentData = array.toString();
                        positionText.setText(str);
                    }
                } catch (JSONException e) {
                    e.getLocalizedMessage();
                }
            }
        }
    }

    /**
     * Opens the dropdown only when it is hidden and the id is the dropdown button. Every other
     * case (the button while open, a sort item, the overlay, a filter area) closes it and restores
     * the button's closed colour, arrow and background.
     */
    private void distanceAndOtherConditionAreaSelect(int id) {
        //timeAndDistanceItemArea 监听
        if (timeAndDistanceItemArea.getVisibility() == View.GONE && id == R.id.timeAndDistanceBtnArea) {
            timeAndDistanceItemArea.setVisibility(View.VISIBLE);
            timeAndDistanceText.setTextColor(getActivity().getResources().getColor(R.color.color_ff7200));
            timeAndDistanceText.setCompoundDrawablesWithIntrinsicBounds(null, null, getActivity().getResources().getDrawable(R.drawable.xialajiantoux1_c), null);
            timeAndDistanceBtnArea.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
        } else {
            timeAndDistanceText.setTextColor(getActivity().getResources().getColor(R.color.white));
            timeAndDistanceText.setCompoundDrawablesWithIntrinsicBounds(null, null, getActivity().getResources().getDrawable(R.drawable.xialajiantoux1), null);
            timeAndDistanceBtnArea.setBackgroundColor(getActivity().getResources().getColor(R.color.color_e5a234));
            timeAndDistanceItemArea.setVisibility(View.GONE);
        }
    }

    /**
     * An item acts only if its tick is hidden, meaning it is not the current sort. It then shows
     * its own tick, hides the other two, sets the button label and sets the sort code. The method
     * always ends by closing the dropdown, since the id is never the dropdown button.
     */
    private void distanceAndOtherConditionItemSelect(int id) {
        //timeAndDistanceItemArea 监听
        if (R.id.distanceItem == id && distanceItemSelectImage.getVisibility() == View.GONE) {
            distanceItemSelectImage.setVisibility(View.VISIBLE);
            refreshItemSelectImage.setVisibility(View.GONE);
            timeItemSelectImage.setVisibility(View.GONE);
            timeAndDistanceText.setText("按距离排序");
            // The coordinates are zeroed so that distance sort sends real coordinates only after
            // the location reply sets them.
            mapX = 0;
            mapY = 0;
            sort = "3";
        } else if (R.id.timeItem == id && timeItemSelectImage.getVisibility() == View.GONE) {
            timeItemSelectImage.setVisibility(View.VISIBLE);
            refreshItemSelectImage.setVisibility(View.GONE);
            distanceItemSelectImage.setVisibility(View.GONE);
            timeAndDistanceText.setText("按发布时间");
            sort = "2";
        } else if (R.id.refreshItem == id && refreshItemSelectImage.getVisibility() == View.GONE) {
            refreshItemSelectImage.setVisibility(View.VISIBLE);
            distanceItemSelectImage.setVisibility(View.GONE);
            timeItemSelectImage.setVisibility(View.GONE);
            timeAndDistanceText.setText("按刷新时间");
            sort = "1";
        }
        distanceAndOtherConditionAreaSelect(id);
    }

    //加载动画
    private void noDataLoadingAnimation(boolean isStart) {
        // The image's background must be an AnimationDrawable from the layout; the cast fails
        // otherwise.
        AnimationDrawable background = (AnimationDrawable) noDataLodingImageView
                .getBackground();
        if (isStart) {
            background.start();
        } else {
            background.stop();
        }
    }

    /**
     * 1 is loading, 2 is the empty message and 3 is the list; any other value changes nothing. The
     * loading animation runs only in state 1.
     */
    private void showView(int which) {
        if (which == 1) {
            listView.setVisibility(View.GONE);
            noDataLoading.setVisibility(View.VISIBLE);
            emptyDataArea.setVisibility(View.GONE);
            noDataLoadingAnimation(true);
        } else if (which == 2) {
            listView.setVisibility(View.GONE);
            noDataLoading.setVisibility(View.GONE);
            emptyDataArea.setVisibility(View.VISIBLE);
            noDataLoadingAnimation(false);
        } else if (which == 3) {
            listView.setVisibility(View.VISIBLE);
            noDataLoading.setVisibility(View.GONE);
            emptyDataArea.setVisibility(View.GONE);
            noDataLoadingAnimation(false);
        }
    }

    /**
     * Appends a successful reply to list. With sort "1" the "data" array holds company groups,
     * each with "total_count" and nested jobs, and the company fields are copied onto every job.
     * Other sorts give a flat job array with a distance label per job. Only which -1 may show the
     * empty view or move the selection.
     */
    private void buildShowData(JSONObject obj, int which) {
        try {
            if (sort.equals("1")) {
                JSONArray array = obj.getJSONArray("data");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject result = array.getJSONObject(i);
                        JSONArray dataArray = result.getJSONArray("data");
                        // total_count is the company's full job count; it can exceed the number of
                        // nested jobs in this reply.
                        int totalCount = result.getInt("total_count");

                        String companyId = result.getString("company_id");
                        String companyName = result.getString("company_name");
                        String fangXin = result.getString("is_insure_fee");
                        String time = result.getString("time");
                        String is_agency = result.getString("is_agency");

                        for (int j = 0; j < dataArray.length(); j++) {
                            PartTimeJobInfo info = new PartTimeJobInfo();
                            JSONObject resultObj = dataArray.getJSONObject(j);
                            String jobId = resultObj.getString("job_id");
                            String salary = resultObj.getString("salary");
                            String station = resultObj.getString("station");
                            String area = resultObj.getString("area");
                            String map_x = resultObj.getString("map_x");
                            String map_y = resultObj.getString("map_y");
                            String fee_type = resultObj.optString("fee_type");
                            // Row marks by position: the first job gets 1 and the second 2. The
                            // third gets 3 when total_count is exactly 3 and 4 when it is larger,
                            // for example 5. Later jobs, and a third job with total_count below 3,
                            // get no setRow call.
                            if (j == 0) {
                                //表示第一行
                                info.setRow(1);
                            }

                            if (j == 1) {
                                //表示第二行
                                info.setRow(2);
                            }

                            if (j == 2 && totalCount == 3) {
                                //表示第3行,并且总记录=3
                                info.setRow(3);
                            }

                            if (j == 2 && totalCount > 3) {
                                //表示第3行,并且总记录>3
                                info.setRow(4);
                            }

                            info.setCompany_id(companyId);
                            info.setCompany_name(companyName);
                            info.setStatus(fangXin);
                            info.setJob_id(jobId);
                            info.setStation(station);
                            info.setSalary(salary);
                            info.setCharge(fee_type);
                            info.setDay(resultObj.getString("salary_unit"));
                            info.setAddress(area);
                            // Coordinates are set only when both fields are non-empty, since both
                            // are parsed.
                            if (!TextUtils.isEmpty(map_x) && !TextUtils.isEmpty(map_y)) {
                                info.setMapX(Double.valueOf(map_x));
                                info.setMapY(Double.valueOf(map_y));
                            }
                            info.setTime(time);
                            // jobCount is the number of jobs delivered for this company in this
                            // reply, not total_count.
                            info.setJobCount(dataArray.length());
                            info.setIsAgency(is_agency);
                            list.add(info);
                        }
                    }

                    showView(3);

                    // 首次加载
                    if (which == -1) {
                        // On a first load only, the list takes focus and selects position 1.
                        listView.requestFocusFromTouch();
                        listView.setSelection(1);

                    }
                    // The whole accumulated list is passed each time, together with the sort code.
                    adapter.setData(list, sort);
                } else {
                    // An empty reply during a refresh or a further page leaves the view state
                    // unchanged.
                    if (which == -1) {
                        showView(2);
                        emptyDataText.setText(obj.getString("msg"));
                    }
                }
                // Receives the page number, the page size 15 and the count of top-level entries;
                // in this branch that counts companies, not jobs.
                listView.listResOver(pageNum, 15,
                        array.length());
            } else {
                JSONArray array = obj.getJSONArray("data");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        PartTimeJobInfo info = new PartTimeJobInfo();
                        JSONObject ob = array.getJSONObject(i);
                        String jobId = ob.getString("job_id");
                        String companyName = ob.getString("company_name");
                        String salary = ob.getString("salary");
                        String station = ob.getString("station");
                        String area = ob.getString("area");
                        String map_x = ob.getString("map_x");
                        String map_y = ob.getString("map_y");
                        String fangXin = ob.getString("is_insure_fee");
                        String time = ob.getString("time");
                        String is_agency = ob.getString("is_agency");
                        String fee_type = ob.optString("fee_type");

                        info.setCompany_name(companyName);
                        info.setStatus(fangXin);
                        info.setJob_id(jobId);
                        info.setStation(station);
                        info.setSalary(salary);
                        info.setAddress(area);
                        info.setCharge(fee_type);
                        if (!TextUtils.isEmpty(map_x) && !TextUtils.isEmpty(map_y)) {
                            info.setMapX(Double.valueOf(map_x));
                            info.setMapY(Double.valueOf(map_y));
                            // The GetDistance result is multiplied by 1000, truncated to an int
                            // and labelled. For example, 2345 gives "2 km" (integer division, so
                            // 1999 is "1 km"), 56 gives "100m" and 456 gives "400 m". Jobs lacking
                            // either coordinate get no label.
                            int juli = (int) (BaiduMapUtil.GetDistance(mapX, mapY, Double.valueOf(map_y), Double.valueOf(map_x)) * 1000);
                            if (juli >= 1000) {
                                info.setJulli(juli / 1000 + " km");
                            } else if (juli < 100) {
                                info.setJulli("100m");
                            } else if (100 <= juli && juli < 1000) {
                                info.setJulli((juli / 100) * 100 + " m");
                            }
                        }
                        info.setDay(ob.getString("salary_unit"));
                        info.setTime(time);
                        info.setIsAgency(is_agency);
                        list.add(info);
                    }

                    showView(3);

                    // 首次加载
                    if (which == -1) {
                        listView.requestFocusFromTouch();
                        listView.setSelection(1);

                    }
                    // The adapter again receives the full list with the sort code, which here is
                    // "2" or "3".
                    adapter.setData(list, sort);
                } else {
                    if (which == -1) {
                        showView(2);
                        emptyDataText.setText("很抱歉\n没有您要找的信息");
                    }
                }
                // Here the count passed is the number of jobs in the reply.
                listView.listResOver(pageNum, 15,
                        array.length());
            }

        } catch (JSONException e) {
            // A missing field anywhere stops parsing the rest of the reply; only a first load then
            // shows the empty view.
            if (which == -1) {
                showView(2);
                emptyDataText.setText("很抱歉\n没有您要找的信息");
            }
            e.getLocalizedMessage();
        }
    }

    /**
     * Full reset for a changed query: a fresh adapter, page 1, an empty list and the loading view.
     * The load uses which -1, so a failure shows the empty view.
     */
    private void setAdapter() {
        showView(1);
        adapter = null;
        adapter = new PartTimeJobAdpater(getActivity(), this);
        listView.setAdapter(adapter);
        pageNum = 1;
        list.clear();
        loadListData(-1);
    }

    // 定位结果捕获到返回到UI更新的Handler
    Handler handler = new Handler() {
        // Location replies from BaiduMapUtil, requested when distance sort is picked, arrive here.
        @Override
        public void handleMessage(Message msg) {
            // Only BAIDU_LOCATION is handled. The bundle's "result" string must contain
            // {"result":{"mapx","mapy"}}. On a parse error (no position) the coordinates stay 0, no
            // reload happens and the empty area says so.
            if (msg.what == ConstantCode.BAIDU_LOCATION) {
                Bundle data = msg.getData();
                if (data != null) {
                    String result = data.getString("result");
                    try {
                        JSONObject obj = new JSONObject(result);
                        obj = obj.getJSONObject("result");
                        mapX = obj.getDouble("mapx");
                        mapY = obj.getDouble("mapy");
                        // On success the list reloads from page 1, and this is the first request
                        // that carries the new coordinates.
                        setAdapter();
                    } catch (JSONException e) {
                        showView(2);
                        emptyDataText.setText("定位失败");
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        // mMap may be null because the back buttons null it before finishing. Clearing it also
        // makes setTitle take the empty-map branch if the view is created again.
        if (mMap != null) {
            mMap.clear();
        }
        if (list != null) {
            list.clear();
        }
        // The filters, sort and coordinates return to their defaults, matching the refresh tick
        // that initViews shows.
        pageNum = 1;
        jobIntentData = "";
        hopeAddressData = "";
        sort = "1";
        mapX = 0;
        mapY = 0;
        super.onDestroyView();
    }
}
