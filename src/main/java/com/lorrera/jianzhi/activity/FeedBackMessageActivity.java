/*
 * Shows a customer-service message thread built from the JSON array passed in the launching intent
 * under "message_detail". The constructor reads the current user's stored resume JSON to get a
 * photo URL. getdata turns type "1" entries into question/reply records and types "5" to "8" into
 * single-text records, sorts them with SortByTime and binds a ConsulteAdapter. The adapter picks a
 * row layout by record type and shows the stored photo beside question/reply rows.
 */
package com.lorrera.jianzhi.activity;

import android.content.Context;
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
import com.lorrera.jianzhi.ds.IBaseInfoDs;
import com.lorrera.jianzhi.entry.BaseInfo;
import com.lorrera.jianzhi.entry.ReplayInfo;
import com.lorrera.jianzhi.entry.SortByTime;
import com.lorrera.jianzhi.factory.DSFactory;
import com.lorrera.jianzhi.util.AndroidUtil;
import com.lorrera.jianzhi.util.ImageDownUtils;
import com.lorrera.jianzhi.widget.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//反馈消息
public class FeedBackMessageActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView title_name;
	private ImageView back_btn;

	private XListView listView;

	private List<ReplayInfo> listData = null;

	boolean isShowLoading = false;
	public int isfistrun = 0;
	private Context context;
	private String message_detail = "";
	private ConsulteAdapter adapter;// 适配器
	private IBaseInfoDs baseInfoDs = null;
	private BaseInfo info = null;
	private String photo = "";

	/**
	 * Runs before onCreate, so photo is settled before any row is drawn; a missing "photo" key
	 * makes getString throw, which is caught and leaves photo empty so rows use the default
	 * avatar.
	 */
	public FeedBackMessageActivity() {
		baseInfoDs = DSFactory.getInstance().getBaseInfoDs();
		info = baseInfoDs.queryBaseInfo(AndroidUtil.getPersionIdByToken());
		if (info != null && !TextUtils.isEmpty(info.getResumeContent())) {
			try {
				JSONObject data = new JSONObject(info.getResumeContent());
				photo = data.getString("photo");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_message);
		context = this;
		initView();
	}

	private void initView() {

		message_detail = getIntent().getStringExtra("message_detail");

		title_name = (TextView) this.findViewById(R.id.title_name);
		title_name.setText("星辰客服");
		back_btn = (ImageView) this.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);

		listView = (XListView) this.findViewById(R.id.listView);
		getdata(message_detail);

	}

	public void getdata(String str) {
		try {
			// A JSONException on any entry ends the loop, and the entries added before it stay in
			// listData unsorted because the sort below is skipped.
			JSONArray array = new JSONArray(str);
			listData = new ArrayList<ReplayInfo>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				String type = obj.getString("type");
				// Type "1" entries must carry content, create_time, reply and reply_time, since
				// getString throws on a missing key; types other than 1 and 5 to 8 are dropped.
				if (type.equals("1")) {
					String question_content = obj.getString("content");
					String question_time = obj.getString("create_time");
					String reply_content = obj.getString("reply");
					String reply_time = obj.getString("reply_time");
					// create_time fills both the question time and the record's own creation time.
					ReplayInfo replayInfo = buildReplayInfo(question_content,
							question_time, reply_content, reply_time, "", "1",
							obj.getString("create_time"));
					listData.add(replayInfo);
				} else if (type.equals("5") || type.equals("6")
						|| type.equals("7") || type.equals("8")) {
					String question_content = "";
					String question_time = "";
					String reply_content = "";
					String reply_time = "";
					String other_content = obj.getString("content");
					ReplayInfo replayInfo = buildReplayInfo(question_content,
							question_time, reply_content, reply_time,
							other_content, type, obj.getString("create_time"));
					listData.add(replayInfo);
				}
			}
			SortByTime sbt = new SortByTime();
			Collections.sort(listData, sbt);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Built after the try block so the list is bound even when parsing stopped early.
		adapter = new ConsulteAdapter(context);
		listView.setAdapter(adapter);

	}

	/**
	 * Copies the seven strings into a new record; if creation or a setter throws, it returns null
	 * instead of a half-filled record.
	 */
	public ReplayInfo buildReplayInfo(String question_content,
                                      String question_time, String reply_content, String reply_time,
                                      String other_content, String type, String creat_time) {
		ReplayInfo info = null;
		try {
			info = new ReplayInfo();
			info.setQuestion_time(question_time);
			info.setQuestion_content(question_content);
			info.setReplay_content(reply_content);
			info.setReplay_time(reply_time);
			info.setOther_content(other_content);
			info.setType(type);
			info.setCreat_time(creat_time);
		} catch (Exception e) {
			e.getLocalizedMessage();
			info = null;
		}
		return info;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			FeedBackMessageActivity.this.finish();
			break;

		default:
			break;
		}

	}

	// 咨询适配器
	class ConsulteAdapter extends BaseAdapter {

		public ConsulteAdapter(Context activity) {
			this.mContext = activity;
		}

		@Override
		public int getCount() {
			// Reads the outer listData field on each call, so it reflects whatever list getdata
			// last assigned.
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows read listData directly in getView, so no item object is exposed here.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("static-access")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				ReplayInfo info = listData.get(position);
				if (info.getType().equals("1")) {
					LinearLayout layout = (LinearLayout) LayoutInflater.from(
							mContext).inflate(R.layout.feedback_message_item,
							null);
					ViewHolders holder = new ViewHolders();

					holder.replay_time = (TextView) layout
							.findViewById(R.id.replay_time);
					holder.replay_info = (TextView) layout
							.findViewById(R.id.replay_info);
					holder.question_info = (TextView) layout
							.findViewById(R.id.question_info);
					holder.question_time = (TextView) layout
							.findViewById(R.id.question_time);
					holder.user_photo = (ImageView) layout
							.findViewById(R.id.user_photo);

					holder.question_time.setText(info.getQuestion_time());
					holder.replay_time.setText(info.getReplay_time());
					holder.replay_info.setText(info.getReplay_content());
					holder.question_info.setText(info.getQuestion_content());
					// With a non-empty photo URL the image is loaded through ImageDownUtils with
					// the default avatar as the fallback drawable; otherwise the default avatar is
					// set directly.
					if (!TextUtils.isEmpty(photo)) {
						ImageDownUtils.getImageDownInstance()
								.getBitmapWithCache(photo,
										holder.user_photo,
										R.drawable.wodetouxiangx1,
										true);
					} else {
						holder.user_photo
								.setImageResource(R.drawable.wodetouxiangx1);
					}
					return layout;
				} else if (info.getType().equals("5")
						|| info.getType().equals("6")
						|| info.getType().equals("7")
						|| info.getType().equals("8")) {
					LinearLayout layout = (LinearLayout) LayoutInflater.from(
							mContext).inflate(R.layout.report_item, null);
					ViewHolders holder = new ViewHolders();
					holder.create_time = (TextView) layout
							.findViewById(R.id.create_time);
					holder.content = (TextView) layout
							.findViewById(R.id.content);
					holder.content.setText(info.getOther_content());
					holder.create_time.setText(info.getCreat_time());
					return layout;
				}

			} catch (Exception err) {
				err.printStackTrace();
			}
			return convertView;
		}

		private Context mContext;

	}

	/**
	 * Holds views for both row layouts; each row fills only the fields its own layout contains.
	 */
	class ViewHolders {

		private TextView question_time;
		private TextView question_info;
		private TextView replay_info;
		private TextView replay_time;
		private TextView create_time;
		private TextView content;
		private ImageView user_photo;
	}
}
