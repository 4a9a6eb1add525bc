/*
 * Lists job notices from the "message_detail" JSON array in the launching intent. getdata keeps
 * type "3" entries as full job records and type "4" entries as plain text notices, sorts them with
 * SortByTime and binds a new GoBaoMingAdapter. initView binds one adapter before parsing and
 * getdata replaces it afterwards. Each job row has a button that opens PartTimeJobDetailsActivity
 * with that entry's job_id.
 */
package com.lorrera.jianzhi.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.jianzhi.R;
import com.lorrera.jianzhi.entry.JobInfo;
import com.lorrera.jianzhi.entry.SortByTime;
import com.lorrera.jianzhi.util.AndroidUtil;
import com.lorrera.jianzhi.widget.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoBaoMingActivity extends BaseActivity implements View.OnClickListener{
	private ImageView back_btn;
    private TextView title_name;
	private XListView listView;
	private GoBaoMingAdapter adapter;//报名小秘书适配器
	private String message_detail="";
	/**
	 * Starts as an empty list so the adapter bound in initView has something to count before
	 * getdata runs.
	 */
	private List<JobInfo> list = new ArrayList<JobInfo>();
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_go_baoming);
		context = this;
		initView();
	}
	public void initView(){
		message_detail = getIntent().getStringExtra("message_detail");
		back_btn = (ImageView) this.findViewById(R.id.back_btn);
		title_name = (TextView) this.findViewById(R.id.title_name);
		title_name.setText("兼职小秘书");
		back_btn.setOnClickListener(this);
		listView = (XListView) this.findViewById(R.id.listView);
		// Bound before parsing; getdata binds a fresh adapter once the list is filled.
		adapter = new GoBaoMingAdapter(this);
		listView.setAdapter(adapter);
		getdata(message_detail);
	}
	
	
	public void getdata(String str) {
		try {
			JSONArray array = new JSONArray(str);
			// The adapter reads the outer list field, so replacing the list here is what later
			// bindings display.
			list = new ArrayList<JobInfo>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				String type = obj.getString("type");
				// Type "3" needs all eight keys; a missing one throws, stops parsing and leaves
				// the earlier entries unsorted. The "title" value is stored as the record's
				// content.
				if (type.equals("3")) {
					String content = obj.getString("title");
					String station = obj.getString("station");
					String address = obj.getString("address");
					String salary = obj.getString("salary");
					String salary_type = obj.getString("salary_type");
					String creat_time = obj.getString("create_time");
					String during = obj.getString("during");
					String job_id = obj.getString("job_id");
					JobInfo info = buildJobInfo(content, station, address,
							salary, salary_type, type, creat_time, during,
							job_id);
					list.add(info);
				} else if (type.equals("4")) {
					String content = obj.getString("content");
					String creat_time = obj.getString("create_time");
					JobInfo info = buildJobInfo(content, "", "", "",
							"", type, creat_time, "", "");
					list.add(info);
				}
			}
			SortByTime sortByTime = new SortByTime();
			Collections.sort(list, sortByTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Created after the try block so the list is shown even when parsing stopped early.
		adapter = new GoBaoMingAdapter(context);
		listView.setAdapter(adapter);

	}

	/**
	 * Copies the nine strings into a new record; if creation or a setter throws, it returns null.
	 */
	public JobInfo buildJobInfo(String content, String station, String address,
                                String salary, String salary_type, String type, String creat_time,
                                String during, String job_id) {
		JobInfo info = null;
		try {
			info = new JobInfo();
			info.setContent(content);
			info.setStation(station);
			info.setAddress(address);
			info.setSalary(salary);
			info.setSalary_type(salary_type);
			info.setDuring(during);
			info.setType(type);
			info.setCreate_time(creat_time);
			info.setJob_id(job_id);
		} catch (Exception err) {
			err.getLocalizedMessage();
			info = null;
		}

		return info;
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
	
	class GoBaoMingAdapter extends BaseAdapter {		
		private Context context;
        public GoBaoMingAdapter(Context activity) 
        {
			context = activity;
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
		public View getView(int index, View view, ViewGroup parent) {
			// Declared final so the button listener below can read this row's job_id. A fresh
			// layout is inflated on each call instead of reusing the view; types other than "3"
			// and "4" return the incoming view.
			final JobInfo info=list.get(index);
			if(info.getType().equals("3"))
			{
				LinearLayout layout=(LinearLayout) LayoutInflater.from(context).inflate(R.layout.go_baoming_item, null);
				ViewHolders holder=new ViewHolders();
				holder.content=(TextView) layout.findViewById(R.id.content);
				holder.station=(TextView) layout.findViewById(R.id.station);
				holder.address=(TextView) layout.findViewById(R.id.address);
				holder.salary=(TextView) layout.findViewById(R.id.salary);
				holder.salary_type=(TextView) layout.findViewById(R.id.salary_type);
				holder.during=(TextView) layout.findViewById(R.id.during);
				// The record's create_time is shown in the release_time view.
				holder.create_time=(TextView) layout.findViewById(R.id.release_time);
				holder.gobaoming=(Button)layout.findViewById(R.id.gobaoming);
				holder.gobaoming.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Passes the job id under the extra key "job_id".
						AndroidUtil.startActivity(GoBaoMingActivity.this,PartTimeJobDetailsActivity.class,"job_id",info.getJob_id());
					}
				});
				holder.content.setText(info.getContent());
				holder.station.setText(info.getStation());
				holder.address.setText(info.getAddress());
				holder.salary.setText(info.getSalary());
				holder.salary_type.setText(info.getSalary_type());
				holder.during.setText(info.getDuring());
				holder.create_time.setText(info.getCreate_time());
				return layout;
			}
			else if(info.getType().equals("4"))
			{
				LinearLayout layout=(LinearLayout) LayoutInflater.from(context).inflate(R.layout.report_item, null);
				ViewHolders holder=new ViewHolders();
				holder.create_time=(TextView) layout.findViewById(R.id.create_time);
				holder.content=(TextView) layout.findViewById(R.id.content);
				holder.content.setText(info.getContent());
				holder.create_time.setText(info.getCreate_time());
				return layout;
			}
			return view;
		}
	}
	/**
	 * Holds views for both row layouts; each row fills only the fields its own layout contains.
	 */
	class ViewHolders{
		private TextView content;
		private TextView station;
		private TextView address;
		private TextView salary;
		private TextView salary_type;
		private TextView during;
		private TextView create_time;
		private Button gobaoming;
	}

}
