/*
 * Builds Android view rows from JSON and adds them to caller-supplied LinearLayouts: a two-column
 * grid, a weekly free-time table, a credit level ladder, evaluation lists, a life-photo grid and
 * job appraisals. It also returns fixed JSON templates. Each builder inflates one layout per row,
 * fills it from the JSON, and adds it to the container in array order. Taps go to the caller's
 * shared OnClickListener. The listener tells click kinds apart by a plain string tag such as
 * "custorm", "freeTime", "enterprise", "credit" or "lifePhotos", and reads the row's data from
 * keyed tags. Evaluation rows instead handle their own clicks, using a Boolean tag to expand or
 * collapse their text.
 */
package com.lorrera.jianzhi.widget;

import android.app.Activity;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.jianzhi.R;
import com.lorrera.jianzhi.activity.MyResumeActivity;
import com.lorrera.jianzhi.util.ImageDownUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomWidget {
	private static boolean flag = false;

	// 两列网格，每行放两个条目
	public static void buildGrid(String data, LinearLayout rootView,Activity activity,OnClickListener event) {   
		// Any exception is swallowed, such as a missing "data" key or an entry without "name".
		// Rows added before the failure stay in rootView and the rest are skipped.
		try {
			// Empty data or a null container returns before removeAllViews, so whatever rootView
			// showed before stays on screen.
			if(TextUtils.isEmpty(data)||rootView==null) return;
			
			rootView.removeAllViews();
			rootView.setVisibility(View.VISIBLE);
			
			JSONObject o = new JSONObject(data);
			JSONArray array = o.getJSONArray("data");
			if (array.length() > 0) {
				int rowNum = 0;
				// rowNum is the ceiling of n/2: five items give 5/2+1 = 3 rows, four items give
				// 4/2 = 2 rows.
				int n=array.length();
				if(n%2==0)
					rowNum=n/2;
				else
					rowNum=n/2+1;
				// currIndex runs across all rows, so slot j of row k takes item k*2+j while items
				// remain.
				int currIndex = 0;
				int[] textIds = {R.id.text1, R.id.text2};
				int[] areaIds = {R.id.area1,R.id.area2};
				for (int k = 0; k < rowNum; k++) {
					View v = activity.getLayoutInflater().inflate(R.layout.custorm_grid_item, null);
					for (int j = 0; j < textIds.length; j++) {
						TextView text = (TextView) v.findViewById(textIds[j]);
						RelativeLayout area = (RelativeLayout)v.findViewById(areaIds[j]);
						 // The row has a single line view, but it is looked up per slot and is
						 // only touched when a slot is left empty.
						 View line=(View) v.findViewById(R.id.line);
						text.setText("");
						// After the last item, the remaining slot of the final row and the row's
						// line are set to INVISIBLE, which keeps their space in the layout. For n
						// = 5, row 2 slot 1 is hidden this way.
						if (currIndex == n) {
							area.setVisibility(RelativeLayout.INVISIBLE);
							line.setVisibility(RelativeLayout.INVISIBLE);
							continue;
						}
						JSONObject item = array.getJSONObject(currIndex);
						currIndex++;
						String name = item.getString("name");
						text.setText(name);
						// The plain tag and the keyed tags are stored separately, so both survive.
						// The listener gets the name plus the item wrapped in a one-element JSON
						// array string.
						area.setTag("custorm");
						JSONArray itemArray = new JSONArray();
						itemArray.put(item);
						area.setTag(R.id.home_page_hot_text, name);
						area.setTag(R.id.home_page_hot_code, itemArray.toString());
						area.setOnClickListener(event);
						
					}
					rootView.addView(v);
				}   

			}
		} catch (Exception e) {}
	}

	/**
	 * 闲时编辑+个人求职意向块
	 * @param data
	 * @param rootView
	 * @param activity
	 * @param event
	 */
	@SuppressWarnings("deprecation")
	public static void buildMyResumeFreeTimeWidget(String data,LinearLayout rootView, Activity activity, View.OnClickListener event) {
		// Expects a JSON array of day objects with "time" and the integer slot keys "morning",
		// "afternoon" and "night". Any exception ends building silently, leaving the rows built so
		// far.
		try {
			if(TextUtils.isEmpty(data)||rootView==null) return;
			JSONArray array = new JSONArray(data);
			if (array.length() > 0) {
				// The container is cleared only when the array has entries, so an empty array
				// keeps the old table.
				rootView.removeAllViews();
				rootView.setVisibility(View.VISIBLE);
				int[] areaIds = { R.id.area1, R.id.area2, R.id.area3, R.id.area4 };
				int[] textViewIds = { R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4 };
				int[] imageViewIds = { R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4 };
				int[] leftLineIds = { R.id.leftlline1, R.id.leftlline2, R.id.leftlline3, R.id.leftlline4 };
				int[] bottomLineIds = { R.id.bottomline1, R.id.bottomline2, R.id.bottomline3, R.id.bottomline4 };

				// topTitleColrIds gives one colour per header column. leftTitleColrIds gives one
				// colour per day row, read with i - 1, so its seven entries cover rows 1 to 7.
				int[] topTitleColrIds = { R.color.color_687f8c, R.color.color_e7912a, R.color.color_f19a2c,
						R.color.color_fea32e };
				int[] leftTitleColrIds = { R.color.color_0da69f, R.color.color_0eaea7, R.color.color_0fb9b3,
						R.color.color_10c0b9, R.color.color_10cac2, R.color.color_11d2ca, R.color.color_11d9d1 };
				String[] topTitleTextIds = { "TIME", "上午", "下午", "晚上" };
				// Eight rows are built. Row 0 is the header, and rows 1 to 7 read array items 0 to
				// 6. An array with fewer than seven items throws at getJSONObject, which stops the
				// table at that row.
				for (int i = 0; i < 8; i++) {
					
					View v = LayoutInflater.from(activity).inflate(R.layout.my_resume_free_time, null);
					for (int j = 0; j < areaIds.length; j++) {

						RelativeLayout rl = ((RelativeLayout) v.findViewById(areaIds[j]));
						TextView textView = (TextView) v.findViewById(textViewIds[j]);
						ImageView imageView = ((ImageView) v.findViewById(imageViewIds[j]));
						View leftLine = (View) v.findViewById(leftLineIds[j]);
						View bottomLine = (View) v.findViewById(bottomLineIds[j]);
						imageView.setVisibility(View.GONE);
						textView.setText("");
						// The header row hides both divider lines, tints each column, and writes
						// the fixed titles. Only the TIME column gets a darker text colour.
						if (i == 0) {
							leftLine.setVisibility(View.GONE);
							bottomLine.setVisibility(View.GONE);
							rl.setBackgroundColor(activity.getResources().getColor(topTitleColrIds[j]));
							if (j == 0)
								textView.setTextColor(activity.getResources().getColor(R.color.color_47545d));
							textView.setText(topTitleTextIds[j]);
						} else {
							JSONObject objItem = array.getJSONObject(i - 1);
							String weekValue = objItem.getString("time");
							String dayValue="";
							// Column 0 is the day label with its row colour. It gets no tag and no
							// listener, so only the three slot columns are clickable.
							if (j == 0) {
								rl.setBackgroundColor(activity.getResources().getColor(leftTitleColrIds[i - 1]));
								textView.setText(weekValue);
							} else {
								if (j == 1) {
									dayValue="morning";
									int m = objItem.getInt("morning");
									// A value of 1 shows the check image and any other integer
									// hides it; the same applies in the afternoon and night
									// branches.
									if (m == 1)
										imageView.setVisibility(View.VISIBLE);
									else
										imageView.setVisibility(View.GONE);
								} else if (j == 2) {
									dayValue="afternoon";
									int a = objItem.getInt("afternoon");
									if (a == 1)
										imageView.setVisibility(View.VISIBLE);
									else
										imageView.setVisibility(View.GONE);
								} else if (j == 3) {
									dayValue="night";
									int n = objItem.getInt("night");
									if (n == 1)
										imageView.setVisibility(View.VISIBLE);
									else
										imageView.setVisibility(View.GONE);
								}
								// The listener receives the day label, the slot key ("morning",
								// "afternoon" or "night") and the ImageView itself, so it can flip
								// the check in place without rebuilding the table.
								rl.setTag("freeTime");
								rl.setOnClickListener(event);
								rl.setTag(R.id.free_time_week,weekValue);
								rl.setTag(R.id.free_time_day, dayValue);
								rl.setTag(R.id.free_time, imageView);
							}
						}
					}
					rootView.addView(v);
				}
			}
		} catch (Exception e) {
			e.getLocalizedMessage();
		}
	}

	/**
	 * 信用等级块
	 * @param data
	 * @param rootView
	 * @param activity
	 */
	public static void buildIntegrallLevel(String data,LinearLayout rootView,
			Activity activity) {
		// Unlike the other builders, this one never calls removeAllViews, so every call appends
		// another full set of rows to rootView.
		if(TextUtils.isEmpty(data)||rootView==null) return;
		JSONObject o;
		try {
			o = new JSONObject(data);
			
			// Each object of "data" supplies "title" for the left button and "name" for the right.
			// A JSONException is logged, and rows added before it remain.
			JSONArray array = o.getJSONArray("data");
			if (array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject objItem = array.getJSONObject(i);
					String scode = objItem.getString("title");
					String level = objItem.getString("name");
					View v = LayoutInflater.from(activity).inflate(R.layout.integrall_level_item, null);
					Button btn1 = (Button) v.findViewById(R.id.btn1);
					Button btn2 = (Button) v.findViewById(R.id.btn2);
					View line = (View) v.findViewById(R.id.line);
					// The divider shows only under the first row. The first row gets the header
					// drawables and white text, the last row gets the closing drawables, and
					// middle rows keep the layout defaults. With a single entry, only the
					// first-row branch runs.
					line.setVisibility(View.INVISIBLE);
					if(i==0){
						line.setVisibility(View.VISIBLE);
						btn1.setBackgroundResource(R.drawable.integrall_level_item_btn01);
						btn2.setBackgroundResource(R.drawable.integrall_level_item_btn02);
						btn1.setTextColor(activity.getResources().getColor(R.color.white));
						btn2.setTextColor(activity.getResources().getColor(R.color.white));
					}else if(i==array.length()-1){
						btn1.setBackgroundResource(R.drawable.integrall_level_item_btn04);
						btn2.setBackgroundResource(R.drawable.integrall_level_item_btn05);
					}
						
					btn1.setText(scode);
					btn2.setText(level);
					rootView.addView(v);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public static void buildEnterprise(String data,LinearLayout toEvaluate,LinearLayout havaEvaluate,Activity activity,OnClickListener event) {
		// Both containers are cleared before the data check, so empty data leaves both lists empty
		// without changing their visibility.
		if(toEvaluate==null||havaEvaluate==null) return;
		toEvaluate.removeAllViews();
		havaEvaluate.removeAllViews();
		
		if(TextUtils.isEmpty(data)) return;
	    try {
	    	// The string is parsed once per key. Both "assesses" and "offer" must exist, or the
	    	// JSONException is logged and neither list is filled.
	    	JSONArray assessArray =new JSONObject(data).getJSONArray("assesses");
	        JSONArray offerArray =new JSONObject(data).getJSONArray("offer");
	        if(assessArray!=null&&assessArray.length()>0){
	        //已评价企业
	        	havaEvaluate.setVisibility(View.VISIBLE);
        		// At most three evaluated companies are shown: eight entries give k = 3, two
        		// entries give k = 2.
        		int k = assessArray.length();
        		if(k>3)
        			k=3;
				for (int i = 0; i < k; i++) {
					JSONObject obj=assessArray.getJSONObject(i);
					String level = obj.getString("level");
			        String companyName = obj.getString("company_name");
			        String time = obj.getString("create_time");
			        String content = obj.getString("content");
					View v = LayoutInflater.from(activity).inflate(R.layout.have_evaluate_item, null);
					View line=(View)v.findViewById(R.id.evaluationLine);
					View line2=(View)v.findViewById(R.id.evaluationLine2);
					final TextView evaluationContent = (TextView)v.findViewById(R.id.evaluationContent);
					TextView mEvaluationLevle = (TextView)v.findViewById(R.id.evaluationLevle);
					TextView mCompanyName =(TextView)v.findViewById(R.id.companyName);
					TextView evaluationTime = (TextView)v.findViewById(R.id.evaluationTime);
					// Levels "1", "2" and "3" choose the badge colour and its good, middle or poor
					// text. Any other value leaves the badge as the layout defines it.
					if(level.equals("1")){
						mEvaluationLevle.setBackgroundColor(activity.getResources().getColor(R.color.color_19beb3));
						mEvaluationLevle.setText("好");
					}else if(level.equals("2")){
						mEvaluationLevle.setBackgroundColor(activity.getResources().getColor(R.color.color_f2a016));
						mEvaluationLevle.setText("中");
					}else if(level.equals("3")){
						mEvaluationLevle.setBackgroundColor(activity.getResources().getColor(R.color.color_fb7a56));
						mEvaluationLevle.setText("差");
					}
					// The comparison is against k, not the array length, so the third shown row is
					// treated as last even when more entries exist. It shows evaluationLine, while
					// the other rows show evaluationLine2.
					if(i==k-1){
						line.setVisibility(View.VISIBLE);
						line2.setVisibility(View.GONE);
					}else{
						line.setVisibility(View.GONE);
						line2.setVisibility(View.VISIBLE);
					}
					
					evaluationContent.setMaxLines(2);
					evaluationContent.setEllipsize(TruncateAt.END);
					// The row's Boolean tag holds the expanded state. A tap switches between two
					// lines ending in an ellipsis and up to 100 lines with no ellipsis, then flips
					// the tag.
					v.setTag(false);
					v.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(!((Boolean)v.getTag())){
								evaluationContent.setMaxLines(100);
								evaluationContent.setEllipsize(null);
								v.setTag(true);
							}else{
								evaluationContent.setMaxLines(2);
								evaluationContent.setEllipsize(TruncateAt.END);
								v.setTag(false);
							}
						}
					});
					mCompanyName.setText(companyName);
					evaluationTime.setText(time);
					evaluationContent.setText(content);
					havaEvaluate.addView(v);
				}
				
	        }
	        // The pending list is hidden when "offer" is empty. The evaluated list's visibility is
	        // only ever set to VISIBLE here, never hidden.
	        if(offerArray!=null&&offerArray.length()>0){
	        	toEvaluate.setVisibility(View.VISIBLE);
	        	//待评价的企业
				for (int i = 0; i < offerArray.length(); i++) {
					JSONObject obj=offerArray.getJSONObject(i);
					String companyName = obj.getString("company_name");
					String content = obj.getString("content");
					String off_id = obj.getString("offer_id");
					View v = LayoutInflater.from(activity).inflate(R.layout.to_evaluate_item, null);
					TextView title = (TextView)v.findViewById(R.id.title);
					TextView mContent = (TextView)v.findViewById(R.id.content);
					Button evaluationBtn = (Button)v.findViewById(R.id.evaluationBtn);
					title.setText(companyName);
					mContent.setText(content);
					// The map gives the shared listener the company name and offer id under
					// enterprise_tag. The plain tag "enterprise" marks this kind of click.
					HashMap<String, String>map=new HashMap<String, String>();
					map.put("company_name", companyName);
					map.put("offer_id", off_id);
					evaluationBtn.setOnClickListener(event);
					evaluationBtn.setTag("enterprise");
					evaluationBtn.setTag(R.id.enterprise_tag,map);
					toEvaluate.addView(v);
				}
			
	        }else {
	        	toEvaluate.setVisibility(View.GONE);
	        }
	    } catch (JSONException e) {
			e.printStackTrace();
		}
	   
	
	}
	/**
	 * Only the container is checked, so array must be non-null; getJSONObject errors are logged
	 * and stop the list at that row.
	 */
	public static void buildCreditData(JSONArray array,LinearLayout havaEvaluate,Activity activity,OnClickListener event) {
		if(havaEvaluate==null) return;
		havaEvaluate.removeAllViews();
	    try {
	      if(array.length()>0){
	       havaEvaluate.setVisibility(View.VISIBLE);
			for (int i = 0; i < array.length(); i++) {
				final JSONObject obj = array.getJSONObject(i);
				String assess_id = obj.getString("assess_id");
				String offer_id = obj.getString("offer_id");
				String level = obj.getString("level");
				String companyName = obj.getString("company_name");
				String time = obj.getString("create_time");
				String content = obj.getString("content");
				String hide_content = obj.getString("hidden_content");
				View v = LayoutInflater.from(activity).inflate(R.layout.my_credit_rating_item, null);
				View line = (View) v.findViewById(R.id.evaluationLine);
				View line2 = (View) v.findViewById(R.id.evaluationLine2);
				final TextView evaluation_content = (TextView) v.findViewById(R.id.evaluation_content);
				TextView status_text = (TextView) v.findViewById(R.id.status_text);
				TextView companyname_text = (TextView) v.findViewById(R.id.companyname_text);
				TextView time_text = (TextView) v.findViewById(R.id.time_text);
				Button represent = (Button) v.findViewById(R.id.represent);
				TextView represent_tv = (TextView) v.findViewById(R.id.represent_tv);

				if (level.equals("1")) {
					status_text.setBackgroundColor(activity.getResources().getColor(R.color.color_19beb3));
					status_text.setText("好");
				} else if (level.equals("2")) {
					status_text.setBackgroundColor(activity.getResources().getColor(R.color.color_f2a016));
					status_text.setText("中");
				} else if (level.equals("3")) {
					status_text.setBackgroundColor(activity.getResources().getColor(R.color.color_fb7a56));
					status_text.setText("差");
				}
				// The last row shows evaluationLine and every other row shows evaluationLine2, the
				// same as in the evaluated-company list.
				if (i == array.length() - 1) {
					line.setVisibility(View.VISIBLE);
					line2.setVisibility(View.GONE);
				} else {
					line.setVisibility(View.GONE);
					line2.setVisibility(View.VISIBLE);
				}
			
				//是否申述	
				String is_blamed = obj.getString("is_blamed");
				//是否匿名评价
				String is_hidden = obj.getString("is_hidden");
				// When is_hidden is "0", the badge and "content" show: is_blamed "0" adds no
				// button, "1" shows the button labelled 申述, and "2" shows represent_tv instead.
				// When is_hidden is "1", the badge is hidden, "hidden_content" is shown and the
				// button reads 评价. Other values leave the layout defaults.
				if (is_hidden.equals("0")) {
					if (is_blamed.equals("0")) {
						represent_tv.setVisibility(View.GONE);
						represent.setVisibility(View.GONE);
						status_text.setVisibility(View.VISIBLE);
						evaluation_content.setText(content);
					} else if (is_blamed.equals("1")) {
						represent_tv.setVisibility(View.GONE);
						represent.setText("申述");
						represent.setVisibility(View.VISIBLE);
						status_text.setVisibility(View.VISIBLE);
						evaluation_content.setText(content);
					} else if (is_blamed.equals("2")) {
						represent.setVisibility(View.GONE);
						represent_tv.setVisibility(View.VISIBLE);
						status_text.setVisibility(View.VISIBLE);
						evaluation_content.setText(content);
					}
				} else if (is_hidden.equals("1")) {// 匿名评价
					represent.setText("评价");
					represent_tv.setVisibility(View.GONE);
					represent.setVisibility(View.VISIBLE);
					status_text.setVisibility(View.GONE);
					evaluation_content.setText(hide_content);
				}
				System.out.println(evaluation_content.getLineCount());
				// Every row starts collapsed to two lines. The row tag then drives the same expand
				// and collapse toggle used in buildEnterprise.
				evaluation_content.setMaxLines(2);
				evaluation_content.setEllipsize(TruncateAt.END);
				v.setTag(false);
				v.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!((Boolean) v.getTag())) {
							evaluation_content.setMaxLines(100);
							evaluation_content.setEllipsize(null);
							v.setTag(true);
						} else {
							evaluation_content.setMaxLines(2);
							evaluation_content.setEllipsize(TruncateAt.END);
							v.setTag(false);
						}
					}
				});
				companyname_text.setText(companyName);
				time_text.setText(time);
				// The map carries both flags along with the ids, so one listener tagged "credit"
				// can tell an appeal tap from an evaluate tap.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("company_name", companyName);
				map.put("assess_id", assess_id);
				map.put("offer_id", offer_id);
				map.put("is_blamed", is_blamed);
				map.put("is_hidden", is_hidden);
				represent.setOnClickListener(event);
				represent.setTag("credit");
				represent.setTag(R.id.credit_tag, map);
				havaEvaluate.addView(v);
			}
	     }
	    } catch (JSONException e) {
			e.printStackTrace();
		}
	   
	
	}
	
	/**
	 * This overload builds nothing. It sets the visibility of check images that already exist in
	 * the activity's layout, with day i using the i-th id of each of the three seven-entry id
	 * arrays.
	 */
	public static void buildMyResumeFreeTimeWidget(JSONArray array,Activity activity) {
			if(array==null) return;
		   int length = array.length();
		   try {
			   if(length>0){
				   int[] moringImageViewIds=new int[]{R.id.m1,R.id.m2,R.id.m3,R.id.m4,R.id.m5,R.id.m6,R.id.m7};
				   int[] afternoonImageViewIds=new int[]{R.id.a1, R.id.a2, R.id.a3, R.id.a4, R.id.a5, R.id.a6, R.id.a7};
				   int[] nightImageViewIds=new int[]{R.id.n1, R.id.n2, R.id.n3, R.id.n4, R.id.n5, R.id.n6, R.id.n7};
				   
				   // An array longer than seven indexes past the id arrays. That
				   // ArrayIndexOutOfBoundsException is not a JSONException, so it is not caught
				   // here.
				   for (int i = 0; i < array.length(); i++) {
					   JSONObject freeObj = array.getJSONObject(i);
					   ImageView m=(ImageView)activity.findViewById(moringImageViewIds[i]);
					   ImageView a=(ImageView)activity.findViewById(afternoonImageViewIds[i]);
					   ImageView n=(ImageView)activity.findViewById(nightImageViewIds[i]);
					   // Slot values are compared as strings, so only "1" shows the check. Any
					   // other value, or a missing image, hides it or throws.
					   m.setVisibility(freeObj.getString("morning").equals("1")?View.VISIBLE:View.GONE);
					   a.setVisibility(freeObj.getString("afternoon").equals("1")?View.VISIBLE:View.GONE);
					   n.setVisibility(freeObj.getString("night").equals("1")?View.VISIBLE:View.GONE);
				   }
				   
			   }
		   } catch (JSONException e) {
			  e.printStackTrace();
		   }
		}
	
	public static void buildMyResumeLifePhotoWidget(Activity activity,LinearLayout area,JSONArray array,OnClickListener clickEvent) {
		   // The whole body sits inside a try that swallows every exception, including a null
		   // area, which leaves the screen unchanged.
		   try {
			   area.removeAllViews();
			   if(array==null||array.length()<=0) return;
			   // When the host activity is MyResumeActivity, the delete icons are hidden. Any
			   // other activity shows them so photos can be removed.
			   boolean whichPage=activity instanceof MyResumeActivity;

			   int[] lifePhotoIds=new int[]{R.id.image1, R.id.image2, R.id.image3};
			   int[] lifePhotoDetIds=new int[]{R.id.imageDet1,R.id.imageDet2,R.id.imageDet3};
			   int[] areaIds=new int[]{R.id.area1,R.id.area2,R.id.area3};
			   int[] addIds=new int[]{R.id.add1, R.id.add2, R.id.add3};

			   area.removeAllViews();
			   int n=array.length();
				// rowNum is the ceiling of n/3: seven entries give 7/3+1 = 3 rows, six entries
				// give 2.
				int rowNum = 0;
				if(n%3==0)
					rowNum=n/3;
				else
					rowNum=n/3+1;
				int currIndex = 0;
				for(int k=0;k<rowNum;k++){
					View v = activity.getLayoutInflater().inflate(R.layout.my_resume_life_photo, null);
					   for(int i=0;i<lifePhotoIds.length;i++){
						   ImageView iv=(ImageView)v.findViewById(lifePhotoIds[i]);
						   ImageView delIv=(ImageView)v.findViewById(lifePhotoDetIds[i]);
						   RelativeLayout areas=(RelativeLayout)v.findViewById(areaIds[i]);
						   TextView tv=(TextView)v.findViewById(addIds[i]);
						   tv.setVisibility(View.GONE);
						   if(whichPage)
						   delIv.setVisibility(View.GONE);
						   else
						   delIv.setVisibility(View.VISIBLE);
						   iv.setVisibility(View.VISIBLE);
							// Slots past the last entry become INVISIBLE, keeping their space. For
							// n = 4, row 1 fills slot 0 and hides slots 1 and 2.
							if(currIndex ==n){
								areas.setVisibility(RelativeLayout.INVISIBLE);
								continue;
							}
							JSONObject photoObj = array.getJSONObject(currIndex);
							String url=photoObj.getString("photo");
							// A "photo" value of "add" marks the add tile. Real photos load
							// through the image cache and are tagged with their array index, while
							// the add tile is tagged -1 so the listener can tell them apart.
							if(!url.equals("add")){
								ImageDownUtils.getImageDownInstance().getBitmapWithCache(url, iv, 0, false);
								areas.setTag("lifePhotos");
								areas.setTag(R.id.resume_life_photo_id1, currIndex);
								areas.setOnClickListener(clickEvent);
							}else{
								// The add tile is drawn only when n is at most 6. Otherwise the
								// whole row view is set to GONE, which also hides any other photos
								// in that row.
								if(n<=6){
									areas.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.my_resume_life_photo_add_area));
									iv.setVisibility(View.GONE);
									delIv.setVisibility(ImageView.GONE);
									tv.setVisibility(View.VISIBLE);
									areas.setOnClickListener(clickEvent);
									areas.setTag("lifePhotos");
									areas.setTag(R.id.resume_life_photo_id1, -1);
								}else{
									v.setVisibility(View.GONE);
									areas.setVisibility(View.GONE);	
								}
								
							}
							// currIndex advances after real photos and the add entry alike, so
							// tags always equal array positions.
							currIndex ++;
						}
					   area.addView(v);
					}   
				 
		   } catch (Exception e) {}
		}
	
	/**
	 * 职位评价详情
	 * @param array
	 * @param havaEvaluate
	 * @param activity
	 * @param event
	 */
	public static void buildPartTimeAppraiseData(JSONArray array, LinearLayout havaEvaluate, Activity activity,
			OnClickListener event) {
		// As in buildCreditData, only the container is checked. array must be non-null, and a bad
		// entry stops the list at that row with the error logged.
		if (havaEvaluate == null)
			return;
		havaEvaluate.removeAllViews();
		try {
			if (array.length() > 0) {
				havaEvaluate.setVisibility(View.VISIBLE);
				for (int i = 0; i < array.length(); i++) {
					final JSONObject obj = array.getJSONObject(i);
					
					String userName = obj.getString("user_name");
					String create_time = obj.getString("create_time");
					String content = obj.getString("content");
					String user_photo = obj.getString("photo");
					String level = obj.getString("level");
					
					View v = LayoutInflater.from(activity).inflate(R.layout.part_time_job_appraise, null);
					View line = (View) v.findViewById(R.id.evaluationLine);
					View line2 = (View) v.findViewById(R.id.evaluationLine2);
					final TextView evaluation_content = (TextView) v.findViewById(R.id.evaluation_content);
					ImageView user_image = (ImageView) v.findViewById(R.id.user_image);
					TextView user_name = (TextView) v.findViewById(R.id.user_name);
					TextView time_text = (TextView) v.findViewById(R.id.time_text);
					TextView status_text = (TextView) v.findViewById(R.id.status_text);

					// Level text and colour follow the same "1", "2", "3" mapping as the other
					// evaluation lists, and the last row again shows evaluationLine.
					if (level.equals("1")) {
						status_text.setBackgroundColor(activity.getResources().getColor(R.color.color_19beb3));
						status_text.setText("好");
					} else if (level.equals("2")) {
						status_text.setBackgroundColor(activity.getResources().getColor(R.color.color_f2a016));
						status_text.setText("中");
					} else if (level.equals("3")) {
						status_text.setBackgroundColor(activity.getResources().getColor(R.color.color_fb7a56));
						status_text.setText("差");
					}
					if (i == array.length() - 1) {
						line.setVisibility(View.VISIBLE);
						line2.setVisibility(View.GONE);
					} else {
						line.setVisibility(View.GONE);
						line2.setVisibility(View.VISIBLE);
					}
					// An empty photo string sets the default avatar as the background. Otherwise
					// the URL and the same drawable id go to the image loader.
					if(TextUtils.isEmpty(user_photo)){
						user_image.setBackgroundResource(R.drawable.wodetouxiangx1);
					}else{
						ImageDownUtils.getImageDownInstance().getBitmapWithCache(user_photo, user_image,R.drawable.wodetouxiangx1, false);
					}
					evaluation_content.setMaxLines(2);
					evaluation_content.setEllipsize(TruncateAt.END);
					// The row's Boolean tag drives the same two-line and 100-line toggle as the
					// other evaluation lists.
					v.setTag(false);
					v.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!((Boolean) v.getTag())) {
								evaluation_content.setMaxLines(100);
								evaluation_content.setEllipsize(null);
								v.setTag(true);
							} else {
								evaluation_content.setMaxLines(2);
								evaluation_content.setEllipsize(TruncateAt.END);
								v.setTag(false);
							}
						}
					});
					user_name.setText(userName);
					time_text.setText(create_time);
					evaluation_content.setText(content);
					havaEvaluate.addView(v);	
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Returns the all-empty weekly template as a JSON string: seven day objects, each with every
	 * slot set to 0. This is the shape the string overload of buildMyResumeFreeTimeWidget reads.
	 */
	public static String buildEditFreeTimeJSON(){
		String time[]={"周一","周二","周三","周四","周五","周六","周日"};
		int morning[]={0,0,0,0,0,0,0};
		int afternoon[]={0,0,0,0,0,0,0};
		int night[]={0,0,0,0,0,0,0};
		JSONArray array=new JSONArray();
		// If a put fails, the error is logged and the loop stops, so the returned array holds only
		// the days built so far.
		for(int i=0;i<7;i++){
			JSONObject oItem=new JSONObject();
			try {
				oItem.put("time", time[i]);
				oItem.put("morning", morning[i]);
				oItem.put("afternoon", afternoon[i]);
				oItem.put("night", night[i]);
				array.put(oItem);
			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}
		}
		return array.toString();
	}
	
	/**
	 * Builds eleven "score"/"level" pairs under "data". Entry 0 is the column-header pair, and
	 * entries 1 to 10 are the ranges with their levels.
	 */
	public static JSONObject buildItegrallData(){
		String score[]={"积分","100以下","100-150","150-200","200-300","300-450","450-600","600-750","750-950","950-1100","1100-1300"};
		String level[]={"等级","0级","1级","2级","3级","4级","5级","6级","7级","8级","9级"};

		JSONObject jsonObject=new JSONObject();
		JSONArray jsonArray=new JSONArray();
		try{
			// The loop bound 11 matches both arrays. A JSONException returns the object with
			// whatever entries were added.
			for(int i=0;i<11;i++){
				JSONObject oItem=new JSONObject();
				oItem.put("score", score[i]);
				oItem.put("level", level[i]);
				jsonArray.put(oItem);
			}
				jsonObject.put("data", jsonArray);

		}catch(JSONException e){
			e.printStackTrace();
		}
		
		return jsonObject;
		
	}
	
	/**
	 * Returns fixed sample entries with the keys company_name, content, is_ebterprise,
	 * ebterprise_time and evaluationLevle. The first three go under "data1" and the last three
	 * under "data0".
	 */
	public static JSONObject buildEnterpriseData(){
		
		String companyName[]={"王五的公司","逗比王五的公司","王五的逗比公司","逗比公司的王五","公司的王五","公司的逗比王五"};
		String content[]={"请在2015年10月25日前进行评价\n过期自动好评。","请在2015年10月25日前进行评价\n过期自动好评。","请在2015年10月25日前进行评价\n过期自动好评。","在这里做兼职认识了很多朋友,非常开心,结算工资也很及时,希望下次还有机会来","在这里做兼职认识了很多朋友,非常开心,结算工资也很及时,希望下次还有机会来","在这里做兼职认识了"};
		int isEbterprise[]={1,1,1,0,0,0};
		String time[]={"","","","2015-01-02","2015-01-02","2015-02-03"};
		String evaluationLevle[]={"好","好","好","好","中","差"};
		JSONObject jsonObject=new JSONObject();
		JSONArray jsonArray0=new JSONArray();
		JSONArray jsonArray1=new JSONArray();
		try{
			for(int i=0;i<6;i++){
				JSONObject oItem=new JSONObject();
				oItem.put("company_name", companyName[i]);
				oItem.put("content", content[i]);
				oItem.put("is_ebterprise", isEbterprise[i]);
				oItem.put("ebterprise_time", time[i]);
				oItem.put("evaluationLevle", evaluationLevle[i]);
				// The split follows the array index only: indices 0 to 2 fill jsonArray1 and 3 to
				// 5 fill jsonArray0, whatever their is_ebterprise values.
				if(i<3){
					jsonArray1.put(oItem);
				}else{
					jsonArray0.put(oItem);
				}
				
			}
				jsonObject.put("data1", jsonArray1);
				jsonObject.put("data0", jsonArray0);
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		return jsonObject;
		
	}
}
