/*
 * Shows one level of a pick list (expected locations for common_areasimple, job wishes for
 * common_jobsort), where the user can pick up to five leaf entries or one catch-all "all" row and
 * return the picks to the caller. loadListData gets the rows from a cache or a network request,
 * and showData builds them. Every tap rewrites the current picks as a JSON array in a temporary
 * store through FileUtils, and showSelectData rebuilds the strip of removable chips from that
 * store. Rows with children open another instance of this screen for the child code; it shares the
 * same temporary store, and a saved result passes back up through onActivityResult. Saving copies
 * the temporary picks into the lasting store and returns them in the "data" extra.
 */
package com.lorrera.jianzhi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.jianzhi.R;
import com.lorrera.jianzhi.db.NetWorkRequest;
import com.lorrera.jianzhi.ds.ICacheDs;
import com.lorrera.jianzhi.entry.AppContext;
import com.lorrera.jianzhi.entry.CacheInfo;
import com.lorrera.jianzhi.entry.IRequest;
import com.lorrera.jianzhi.factory.DSFactory;
import com.lorrera.jianzhi.util.AndroidUtil;
import com.lorrera.jianzhi.util.FileUtils;
import com.lorrera.jianzhi.widget.CommonSelectMoreLinerLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonSelectActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Holds this instance so that listeners and intents built in callbacks can refer to the
	 * screen; it is set in onCreate before any other setup.
	 */
	public Activity activity;
	private String name = "";
	/**
	 * Sent as parentcode in the network request; it stays empty when the intent has no code extra.
	 */
	private String code = "";
	/**
	 * Chooses the data source and which pair of FileUtils stores is used. Only common_areasimple
	 * and common_jobsort read or write picks; any other value reads no history.
	 */
	private String apiname = "";
	/**
	 * When it is PartTimeJob, saving skips the at-least-one check and writes to the location store
	 * whatever apiname is.
	 */
	private String whichpage = "";
	private TextView titlename;
	private ImageView back_btn;
	private LinearLayout parentarea;
	private Button save;
	private CommonSelectMoreLinerLayout delarea;
	/**
	 * Rows of the current level as parsed in showData; the chip handlers treat index 0 as the all
	 * row.
	 */
	private JSONArray ja;
	/**
	 * While true, taps on non-all leaf rows do nothing. It is set by selecting the all row, or by
	 * showSelect when the stored picks contain that row.
	 */
	private boolean firstIsSelect = false;// 第一条全部选项是否选中
	/**
	 * Every row view of the current level in display order, used to mark or clear all rows at
	 * once.
	 */
	private List<View> list = new ArrayList<View>();
	/**
	 * Set while rows are built when the all row's code is found in the stored picks; showSelect
	 * sees it only for rows built after that all row.
	 */
	private boolean histroyContainFatherData = false;// 历史数据是否包含父级
	/**
	 * Maps a row index in ja to its view, so a chip removal can find the row to unmark.
	 */
	private Map<Integer, View> map = new HashMap<Integer, View>();
	private String data;
	private TextView empty_msg_textView;
	private RelativeLayout empty_data_div;

	/**
	 * Cached response for common_jobsort, which is read locally instead of requested.
	 */
	private CacheInfo info = null;
	private ICacheDs cacheDs = DSFactory.getInstance().getCacheDs();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: receiveParam needs the title view from initViews, and loadListData and
		// showSelectData need apiname and code from receiveParam.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_select);
		activity = this;
		initViews();
		receiveParam();
		loadListData(apiname);
		showSelectData();
	}

	@SuppressWarnings("deprecation")
	public void initViews() {
		empty_msg_textView = (TextView) findViewById(R.id.emptyText);
		empty_msg_textView.setText("很抱歉\n没有您要找的信息");
		empty_data_div = (RelativeLayout) findViewById(R.id.empty_data_div);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		titlename = (TextView) findViewById(R.id.title_name);
		parentarea = (LinearLayout) findViewById(R.id.parentarea);
		delarea = (CommonSelectMoreLinerLayout) findViewById(R.id.delarea);
		// Cell sizes start at zero; getCurrentViewParamter fills in real measurements once a chip
		// is built.
		delarea.setmCellHeight(0);
		delarea.setmCellWidth(0);
		// Starts the row container empty, so showData only appends.
		parentarea.removeAllViews();
		save = (Button) findViewById(R.id.save_btn);
		save.setOnClickListener(this);
		back_btn.setOnClickListener(this);
	}

	/**
	 * Each extra is copied only when present, so missing extras keep the empty-string defaults and
	 * the later equals calls never meet null.
	 */
	public void receiveParam() {
		if (getIntent().getStringExtra("name") != null) {
			name = getIntent().getStringExtra("name");
		}
		if (getIntent().getStringExtra("code") != null) {

			code = getIntent().getStringExtra("code");
		}
		if (getIntent().getStringExtra("apiname") != null) {
			apiname = getIntent().getStringExtra("apiname");
		}
		if (getIntent().getStringExtra("whichpage") != null) {
			whichpage = getIntent().getStringExtra("whichpage");
		}
		titlename.setText(name);
	}

	@Override
	public void onClick(View v) {
		// Save reads the temporary picks. For PartTimeJob it returns them at once; otherwise it
		// requires at least one pick before copying them into the lasting store for this apiname
		// and returning them.
		if (v.getId() == R.id.save_btn) {
			String s = "";
			JSONArray array = null;
			if (apiname.equals("common_areasimple")) {
				s = FileUtils.getTempHopeAdressSelect();// 从文件里取出已经选择的数据
			} else if (apiname.equals("common_jobsort")) {
				s = FileUtils.getTempHopeJobSelect();// 从文件里取出已经选择的数据
			}
			try {
				if (!s.equals("")) {
					array = new JSONArray(s);
				}
				// For PartTimeJob an empty selection is allowed: the location store is written
				// with an empty string and the result carries an empty data extra.
				if (whichpage.equals("PartTimeJob")) {
					Intent intent = new Intent(activity,
							CommonSelectActivity.class);
					if (array != null && array.length() >= 1) {
						FileUtils
								.setHopeAdressSelect(new StringBuffer()
										.append(array));
						intent.putExtra("data", array.toString());
					} else {
						FileUtils.setHopeAdressSelect(new StringBuffer()
								.append(""));
						intent.putExtra("data", "");
					}
					setResult(RESULT_OK, intent);
					finish();
					return;
				}
				// Example: the temporary store holds two picks, so both go to the lasting store as
				// one JSON array and are returned. With none, a toast asks for at least one and
				// the screen stays open.
				if (array != null && array.length() >= 1) {
					StringBuffer sb = new StringBuffer();
					sb.append(array);
					Intent intent = new Intent(activity,
							CommonSelectActivity.class);
					intent.putExtra("data", array.toString());
					if (apiname.equals("common_areasimple")) {
						FileUtils.setHopeAdressSelect(sb);
					} else if (apiname.equals("common_jobsort")) {
						FileUtils.setHopeJobSelect(sb);
					}
					setResult(RESULT_OK, intent);
					finish();
				} else {
					if (apiname.equals("common_areasimple")) {
						AndroidUtil.toast(activity, "至少选择一条期望地点");
					} else if (apiname.equals("common_jobsort")) {
						AndroidUtil.toast(activity, "至少选择一条求职意向");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (v.getId() == R.id.back_btn) {
			// Skipped when the screen is already finishing, so a second tap does not call finish
			// again.
			if (activity == null || activity.isFinishing()) {
				return;
			}
			finish();
		}

	}

	/**
	 * common_jobsort rows come only from the local cache, and the empty view shows when the cache
	 * has none. Every other apiname is fetched over the network with parentcode set to code, and
	 * the response must carry success true before showData runs.
	 */
	public void loadListData(String apiName) {
		if (apiName.equals("common_jobsort")) {
			info = cacheDs.queryCache(apiName);
			if (info == null || TextUtils.isEmpty(info.getContent())) {
				empty_data_div.setVisibility(View.VISIBLE);
			} else {
				showData(info.getContent());
			}
		} else {
			showProgressDialog(this, "加载中");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("parentcode", code);
			NetWorkRequest.request(apiName, map, new IRequest() {
				@Override
				public void respone(String str) {
					// The progress dialog is dismissed on every response path, including a parse
					// failure.
					if (TextUtils.isEmpty(str)) {
						empty_data_div.setVisibility(View.VISIBLE);
						dimiss();
					} else {
						try {
							JSONObject obj = new JSONObject(str);
							if (obj.getBoolean("success")) {
								showData(str);
							} else {
								// On success false, the server's msg replaces the empty-view text.
								empty_data_div.setVisibility(View.VISIBLE);
								empty_msg_textView.setText(obj
										.getString("msg"));

							}
							dimiss();
						} catch (JSONException e) {
							dimiss();
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	/**
	 * Builds one row view per entry of the data array. Each row is tagged with whether it is the
	 * all row, its selection state and its JSON; leaf rows get their selection restored from the
	 * temporary store, and each row gets a tap handler.
	 */
	public void showData(String str) {
		try {
			ja = new JSONObject(str).getJSONArray("data");
			// An empty data array shows the empty view and builds no rows.
			if (ja == null || ja.length() <= 0) {
				empty_data_div.setVisibility(View.VISIBLE);
				empty_msg_textView.setText("网络不给力");
				return;
			}
			list.clear();
			map.clear();
			for (int i = 0; i < ja.length(); i++) {
				View view = LayoutInflater.from(this).inflate(
						R.layout.common_select_item, null);
				JSONObject o = ja.getJSONObject(i);
				// all == 1 marks the catch-all row; checking the store here sets
				// histroyContainFatherData before later rows call showSelect.
				if (o.getInt("all") == 1) {
					histroyContainFatherData = isFirstDataInHistory(o);
					view.setTag(R.id.isFirstData, "1");
				} else {
					view.setTag(R.id.isFirstData, "0");
				}
				// 标识为未选中
				view.setTag(R.id.isselect, "0");
				String itemName = o.getString("name");
				String is_child = o.getString("is_child");
				TextView nameText = (TextView) view.findViewById(R.id.name);
				nameText.setText(itemName);
				ImageView jiantou_tubiao = (ImageView) view
						.findViewById(R.id.jiantou);
				ImageView selectbtn = (ImageView) view
						.findViewById(R.id.selectbtn);
				// Rows with is_child 1 only navigate, so they show an arrow and never get a
				// selection mark.
				if (is_child.equals("1")) {
					selectbtn.setVisibility(View.GONE);
					save.setVisibility(View.VISIBLE);
					jiantou_tubiao.setVisibility(View.VISIBLE);
				} else {
					selectbtn.setVisibility(View.GONE);
					save.setVisibility(View.VISIBLE);
					jiantou_tubiao.setVisibility(View.GONE);
					// 当前数据是否被选中
					if (apiname.equals("common_areasimple")) {
						String addressstr = FileUtils.getTempHopeAdressSelect();// 从文件里取出已经选择的数据
						if (!addressstr.equals("")) {
							JSONArray array = new JSONArray(addressstr);
							showSelect(array, o, selectbtn, view);// 设置是否被选中
						}
					} else if (apiname.equals("common_jobsort")) {
						String jobstr = FileUtils.getTempHopeJobSelect();// 从文件里取出已经选择的数据
						if (!jobstr.equals("")) {
							JSONArray array = new JSONArray(jobstr);
							showSelect(array, o, selectbtn, view);// 设置是否被选中
						}
					}
				}
				view.setTag(R.id.data, o);
				// Child rows open a deeper level. On leaf rows, the all row replaces this level's
				// picks, other rows toggle one at a time only while the all row is off, and new
				// picks are refused once five chips exist.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// 将数据传递过去查询孩子
							JSONObject o = (JSONObject) v.getTag(R.id.data);
							String name = o.getString("name");
							String code = o.getString("code");
							if (o.getString("is_child")
									.equals("1")) {
								// Uses request code 1 so onActivityResult can pass a saved result
								// straight up. apiname and whichpage are forwarded so the child
								// level uses the same stores.
								Intent intent = new Intent(activity,
										CommonSelectActivity.class);
								intent.putExtra("name", name);
								intent.putExtra("code", code);
								intent.putExtra("apiname", apiname);
								intent.putExtra("whichpage", whichpage);
								startActivityForResult(intent, 1);
							} else {
								// 是不是第一层元素
								if (v.getTag(R.id.isFirstData).toString()
										.equals("1")) {
									// 是不是选中
									if (v.getTag(R.id.isselect).equals("0")) {
										// The five-pick limit is checked only when no row here
										// shows a mark. If some are marked, selecting all removes
										// them, so the count cannot grow: with five chips, two
										// from this level, selecting all leaves four.
										if (currentIsSelec() == false) {
											if (delarea.getChildCount() >= 5) {
												if (apiname
														.equals("common_areasimple")) {
													AndroidUtil
															.toast(activity,
																	"期望地点最多选择五条");
												} else if (apiname
														.equals("common_jobsort")) {
													AndroidUtil
															.toast(activity,
																	"求职意向最多选择五条");
												}
												return;
											}
										}
										// 未选中就选中
										// 修改其他已经选中的
										if (list.size() > 0) {
											for (View vs : list) {
												ImageView selectbtn = (ImageView) vs
														.findViewById(R.id.selectbtn);
												selectbtn
														.setVisibility(View.VISIBLE);
												selectbtn
														.setBackgroundDrawable(getResources()
																.getDrawable(
																		R.drawable.xuanzhongx1));
												vs.setTag(R.id.isselect, "1");
											}
										}
										// Stores the all row in place of this level's picks, then
										// redraws the chips.
										selectFirstData(o, selectbtn, view);
										showSelectData();
										firstIsSelect = true;
									} else {
										// 选中就不选
										delDataToHistory(o);
										showSelectData();
										// Deselecting the all row removes only its own entry and
										// clears every mark on this level; earlier single picks
										// are not restored.
										if (list.size() > 0) {
											for (View vs : list) {
												ImageView selectbtn = (ImageView) vs
														.findViewById(R.id.selectbtn);
												selectbtn
														.setVisibility(View.GONE);
												vs.setTag(R.id.isselect, "0");
											}
										}
										firstIsSelect = false;
									}
								} else {
									// 必须是第一层元素没有被选择
									if (firstIsSelect == false) {
										// While the all row is selected, taps on other rows change
										// nothing.
										if (v.getTag(R.id.isselect).equals("1")) {
											v.setTag(R.id.isselect, "0");
											selectbtn.setVisibility(View.GONE);
											delDataToHistory(o);
											showSelectData();
										} else {
											// Counts chips rather than rows, so picks from other
											// levels in the shared store also count toward five.
											// For example, three picks elsewhere plus two here
											// block a third pick here.
											if (delarea.getChildCount() >= 5) {
												if (apiname
														.equals("common_areasimple")) {
													AndroidUtil
															.toast(activity,
																	"期望地点最多选择五条");
												} else if (apiname
														.equals("common_jobsort")) {
													AndroidUtil
															.toast(activity,
																	"求职意向最多选择五条");
												}
												return;
											} else {
												v.setTag(R.id.isselect, "1");
												selectbtn
														.setVisibility(View.VISIBLE);
												selectbtn
														.setBackgroundDrawable(getResources()
																.getDrawable(
																		R.drawable.xuanzhongx1));
												// The isselect tag flipped above keeps the same row
												// from being appended twice from this screen.
												addDataToHistory(o);
												showSelectData();
											}
										}
									}
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				// Row i goes into list and map at the same index it has in ja, which chip removal
				// relies on.
				list.add(view);
				map.put(i, view);
				parentarea.addView(view);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When a child level saved (request code 1, RESULT_OK), this level hands that intent to
		// its own caller and closes too, so the whole chain of levels returns to the first caller.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, data);
				if (activity == null || activity.isFinishing()) {
					return;
				}
				finish();
			}
		}
	}

	/**
	 * Marks a leaf row selected in one of two cases. Either the stored picks hold the all row seen
	 * earlier in this build, which also turns firstIsSelect on, or some stored pick matches the
	 * row on both name and code.
	 */
	private void showSelect(JSONArray storedSelections, JSONObject row,
			ImageView selectbtn, View v) {
		try {
			if (histroyContainFatherData) {
				firstIsSelect = true;
				selectbtn.setVisibility(View.VISIBLE);
				selectbtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.xuanzhongx1));
				v.setTag(R.id.isselect, "1");
			} else {
				if (storedSelections.length() > 0) {
					for (int i = 0; i < storedSelections.length(); i++) {
						JSONObject oldobj = storedSelections.getJSONObject(i);
						// 判断是否被选
						if (oldobj.getString("name").equals(
								row.getString("name"))
								&& oldobj.getString("code").equals(
										row.getString("code"))) {
							selectbtn.setVisibility(View.VISIBLE);
							selectbtn.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.xuanzhongx1));
							v.setTag(R.id.isselect, "1");
						}
					}
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	public void showSelectData() {
		// Rebuilds the chip strip from scratch, one chip per stored pick, so it must run after
		// every change to the store.
		delarea.removeAllViews();
		// 从文件里读取所有数据
		JSONArray array = getHistoryJSONArray();
		if (array != null && array.length() > 0) {
			try {
				for (int i = 0; i < array.length(); i++) {
					final RelativeLayout delitem = (RelativeLayout) LayoutInflater
							.from(this).inflate(R.layout.delitem, null);
					// 删除按钮
					final Button btn = (Button) delitem.findViewById(R.id.del);
					btn.setText(array.getJSONObject(i).getString("name"));
					btn.setTag(array.getJSONObject(i));
					// Feeds each chip's measured size to delarea; the values from the last chip
					// built are the ones that remain.
					getCurrentViewParamter(btn);
					btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							JSONObject obj = (JSONObject) btn.getTag();
							try {
								// A chip whose name matches the first row of ja counts as the all
								// row and clears every mark; otherwise the row with that name is
								// found through map and unmarked. Picks from another level match
								// no row and only leave the store.
								if (ja.getJSONObject(0).getString("name")
										.equals(obj.getString("name"))) {
									if (list.size() > 0) {
										for (View vs : list) {
											ImageView selectbtn = (ImageView) vs
													.findViewById(R.id.selectbtn);
											selectbtn.setVisibility(View.GONE);
											vs.setTag(R.id.isselect, "0");
											firstIsSelect = false;
										}
									}
								} else {
									for (int i = 0; i < ja.length(); i++) {
										if (ja.getJSONObject(i)
												.getString("name")
												.equals(obj.getString("name"))) {
											View vs = map.get(i);
											ImageView selectbtn = (ImageView) vs
													.findViewById(R.id.selectbtn);
											selectbtn.setVisibility(View.GONE);
											vs.setTag(R.id.isselect, "0");
										}
									}
								}
								// In both cases the pick is then removed from the store by name,
								// and the chips are rebuilt.
								delDataToHistory(obj);
								showSelectData();
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					});
					delarea.addView(delitem);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void addDataToHistory(JSONObject addataobj) {
		// Appends the pick to the temporary store for this apiname, creating the array when the
		// store is empty.
		JSONArray array = getHistoryJSONArray();
		if (array != null) {
			array.put(addataobj);
		} else {
			array = new JSONArray();
			array.put(addataobj);
		}
		if (apiname.equals("common_areasimple")) {
			FileUtils.setTempHopeAdressSelect(new StringBuffer().append(array));
		} else if (apiname.equals("common_jobsort")) {
			FileUtils.setTempHopeJobSelect(new StringBuffer().append(array));
		}
	}

	public void delDataToHistory(JSONObject delataobj) {
		// Rewrites the store without any entry whose trimmed name equals the given one, so two
		// picks that share a name both go. An empty result is written as an empty array.
		JSONArray newarray = new JSONArray();
		// 从文件里读取所有数据
		JSONArray array = getHistoryJSONArray();
		try {
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject histroyobj = array.getJSONObject(i);
					if (!histroyobj.getString("name").trim()
							.equals(delataobj.get("name").toString().trim())) {
						newarray.put(histroyobj);
					}
				}
			}
			if (apiname.equals("common_areasimple")) {
				FileUtils.setTempHopeAdressSelect(new StringBuffer()
						.append(newarray));
			} else if (apiname.equals("common_jobsort")) {
				FileUtils.setTempHopeJobSelect(new StringBuffer()
						.append(newarray));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public JSONArray getHistoryJSONArray() {
		// Returns null when apiname is neither known value, the store is empty, or its text is not
		// a JSON array; callers treat null as no picks.
		JSONArray array = null;
		try {
			String str = "";
			if (apiname.equals("common_areasimple")) {
				str = FileUtils.getTempHopeAdressSelect();
			} else if (apiname.equals("common_jobsort")) {
				str = FileUtils.getTempHopeJobSelect();
			}
			if (!TextUtils.isEmpty(str)) {
				array = new JSONArray(str);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}

	public void selectFirstData(JSONObject firstobj, View selectbtn, View v) {
		// 选择全部的数据之前要先删除以针对于此条数据产生的所有历史记录
		JSONArray newarray = new JSONArray();
		JSONArray history = getHistoryJSONArray();
		if (history != null && history.length() > 0) {
			for (int i = 0; i < history.length(); i++) {
				for (int j = 0; j < ja.length(); j++) {
					try {
						if (history.getJSONObject(i).getString("code")
								.equals(ja.getJSONObject(j).getString("code"))) {
							// Matched entries are overwritten with an empty string. getJSONObject
							// throws on such an entry and the catch below skips it, so only object
							// entries reach newarray.
							history.put(i, "");
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			for (int i = 0; i < history.length(); i++) {
				try {
					if (!history.getJSONObject(i).equals("")) {
						newarray.put(history.getJSONObject(i));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

		newarray.put(firstobj);
		if (apiname.equals("common_areasimple")) {
			FileUtils
					.setTempHopeAdressSelect(new StringBuffer().append(newarray));
		} else if (apiname.equals("common_jobsort")) {
			FileUtils.setTempHopeJobSelect(new StringBuffer().append(newarray));
		}
	}

	public boolean isFirstDataInHistory(JSONObject firstdata) {
		// True when any stored pick has the same code as the given row; names are not compared.
		boolean result = false;
		JSONArray histroyarray = getHistoryJSONArray();
		if (histroyarray != null && histroyarray.length() > 0) {
			for (int i = 0; i < histroyarray.length(); i++) {
				try {
					if (histroyarray.getJSONObject(i).getString("code")
							.equals(firstdata.getString("code"))) {
						result = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	@Override
	protected void onRestart() {
		// Redraws the chips on return from a child level, which may have changed the shared store.
		showSelectData();
		super.onRestart();
	}

	public void getCurrentViewParamter(Button btn) {
		// Measures the chip at its natural size with unspecified specs, then hands the size, left
		// and top margins and the screen width to delarea as cell layout values.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		btn.measure(w, h);
		int height = btn.getMeasuredHeight();
		int width = btn.getMeasuredWidth();
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) btn.getLayoutParams();
		int marginleft = lp.leftMargin;
		int margintop = lp.topMargin;
		delarea.setmCellHeight(height);
		delarea.setmCellWidth(width);
		delarea.setmCellMarginLeft(marginleft);
		delarea.setmCellMarginTop(margintop);
		WindowManager wm = (WindowManager) AppContext.getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		@SuppressWarnings("deprecation")
		int windowWidth = wm.getDefaultDisplay().getWidth();
		delarea.setmCellWindowWidth(windowWidth);

	}

	private boolean currentIsSelec() {
		// True when any row of this level shows its selection mark.
		boolean result = false;
		if (list.size() > 0) {
			for (View vs : list) {
				ImageView selectbtn = (ImageView) vs
						.findViewById(R.id.selectbtn);
				int curentVis = selectbtn.getVisibility();
				if (curentVis == View.VISIBLE) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

}
