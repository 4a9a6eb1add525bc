/*
 * Shows a read-only list of notices parsed from a JSON array passed in the message_detail extra.
 * getdata keeps only entries of type 2 or 9, turns each into a ReplayInfo through buildReplayInfo,
 * sorts them with SortByTime, and attaches an adapter that reads the shared listData field. Each
 * row shows the entry's content and creation time, and the back button is the only interaction.
 */
package com.lorrera.jianzhi.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.jianzhi.R;
import com.lorrera.jianzhi.entry.ReplayInfo;
import com.lorrera.jianzhi.entry.SortByTime;
import com.lorrera.jianzhi.widget.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefuseBaoMingActivity extends BaseActivity implements View.OnClickListener {
	private ImageView back_btn;
	private TextView title_name;

	public HashMap<String,String> map = new HashMap<String, String>();
	private XListView listView;
	private Context context;
	private RefuseBaoMingAdapter adapter;
	private List<ReplayInfo> listData =null;
	private String message_detail = "";//传过来的message_detail 字段

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refuse_baoming);
		context = this;
		initView();
		// initView has to run first, because it is what reads message_detail from the intent;
		// until then the field is still empty.
		getdata(message_detail);
	}
	/**
	 * 初始化各组件
	 */
	private void initView() {
		message_detail = getIntent().getStringExtra("message_detail");
		back_btn = (ImageView)findViewById(R.id.back_btn);
		title_name = (TextView)findViewById(R.id.title_name);
		title_name.setText("兼职小秘书");
		back_btn.setOnClickListener(this);

		listView = (XListView)findViewById(R.id.listView);
	}

	/**
	 * 获取并处理intent传过来的数据
	 * @param message_detail 内容
	 */
	public void  getdata(String message_detail){
		try {
			JSONArray array = new JSONArray(message_detail);
			listData = new ArrayList<ReplayInfo>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				String type = json.getString("type");
				// Entries of any other type are skipped, and the kept ones are all stored with
				// type 2, so entries of type 2 and type 9 render the same way.
				if (type.equals("2")||type.equals("9")) {
					// Only content and create_time are copied from the JSON; the question and
					// reply fields are left empty.
					ReplayInfo info = buildReplayInfo(
							"",
							"",
							"",
							"",
							json.getString("content"), "2",
							json.getString("create_time"));
					listData.add(info);
				}
			}
			SortByTime comparator = new SortByTime();
			// Sorting happens only once, here, so from then on the adapter's positions follow the
			// comparator's order.
			Collections.sort(listData, comparator);// 排序
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The adapter keeps no copy of the data; it reads the activity's listData field directly
		// on each call.
		adapter = new RefuseBaoMingAdapter(context);
		listView.setAdapter(adapter);
	}

	/**
	 * 解析具体的字符串的数据
	 * @param question 提问的内容 无例外为空
	 * @param question_time 提问的时间 无例外为空
	 * @param content 回复的内容 无例外为空
	 * @param replay_time 回复的时间 无例外为空
	 * @param other_content 投递的内容 无例外为空
	 * @param type 针对这种类型
	 * @param creat_time 创建时间（由于此类型是投递）
	 * @return ReplayInfo
	 */
	public ReplayInfo buildReplayInfo(String question,String question_time,String content,String replay_time,String other_content,String type,String creat_time) {
		// Returns null if any setter throws.
		ReplayInfo info = null;
		try {
			info = new ReplayInfo();
			info.setQuestion_time(question_time);
			info.setQuestion_content(question);
			info.setReplay_content(content);
			info.setReplay_time(replay_time);
			info.setOther_content(other_content);
			info.setType(type);
			info.setCreat_time(creat_time);
		} catch (Exception ex) {
			ex.getLocalizedMessage();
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
	class RefuseBaoMingAdapter extends BaseAdapter {
		private Context mContext;
		public RefuseBaoMingAdapter(Context context) {
			mContext = context;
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
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				ReplayInfo info = listData.get(position);
				// Every item built by getdata has type 2, so this branch is taken for every row,
				// and a new report_item row is inflated on each call rather than filling
				// convertView.
				if(info.getType().equals("2")||info.getType().equals("9")){//投递 的类型
					convertView = (LinearLayout) LayoutInflater.from(mContext)
							.inflate(R.layout.report_item,null);
					ViewHolders holder = new ViewHolders();
					holder.create_time = (TextView)convertView.findViewById(R.id.create_time);
					holder.content = (TextView)convertView.findViewById(R.id.content);
					holder.content.setText(info.getOther_content());
					holder.create_time.setText(info.getCreat_time());
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * getView fills only content and create_time, making a new holder for each row.
	 */
	class ViewHolders {
		TextView question_time;// 提问时间
		TextView question_info;// 提问内容
		TextView replay_time;// 回复时间
		ImageView user_photo;// 用户头像，占个位
		TextView replay_info;// 回复内容
		TextView content;//投递内容
		TextView create_time;//创建时间
	}
}
