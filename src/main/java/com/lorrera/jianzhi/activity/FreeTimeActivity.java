/*
 * Edits a weekly free-time grid held as JSON text in data, where each element has a "time" key and
 * "morning", "afternoon" and "night" flags of "1" or "0". initDatas takes the array from the
 * "freeTimeData" extra, or a CustomWidget template when it is absent or empty, and has
 * CustomWidget build the grid with this activity as click listener. Each tapped cell toggles its
 * check mark and buildData rewrites the matching flag in data. saveData returns data as the "data"
 * result extra only when at least one slot is "1".
 */
package com.lorrera.jianzhi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.jianzhi.R;
import com.lorrera.jianzhi.widget.CustomWidget;
import com.lorrera.jianzhi.widget.DialogHintOne;
import com.lorrera.jianzhi.widget.DialogHintTwo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//空闲时间
public class FreeTimeActivity extends BaseActivity implements View.OnClickListener{
   private ImageView back_btn;
   private LinearLayout freeTimeArea;//空闲时间位置
   private TextView title_name;
   private Button saveBtn;
   /**
    * Current grid as JSON text; it is reparsed and reserialized on every toggle and read again by
    * saveData.
    */
   private String data;
   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_time);
        initViews();
    }

    private void initViews() {
        back_btn = (ImageView) this.findViewById(R.id.back_btn);
        title_name = (TextView) this.findViewById(R.id.title_name);
        freeTimeArea = (LinearLayout) this.findViewById(R.id.freeTimeArea);
        saveBtn = (Button) this.findViewById(R.id.saveBtn);
        title_name.setText("空闲时间表");
        back_btn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        initDatas();
    }

    //初始化数据
    private void initDatas() {
        try {
            data = getIntent().getStringExtra("freeTimeData");
            // result becomes true when the extra is missing, empty, or parses to an empty array; a
            // malformed string throws first, so the grid is never built.
            boolean result = false;
            if(!TextUtils.isEmpty(data)){
                JSONArray freeTimeDatas = new JSONArray(data);
                if(freeTimeDatas.length() <= 0){
                    result = true;
                }
            }
            if(TextUtils.isEmpty(data)){
                result = true;
            }
            if(result){
                data = CustomWidget.buildEditFreeTimeJSON();
            }
            CustomWidget.buildMyResumeFreeTimeWidget(data, freeTimeArea, this,
                    this);
        } catch (JSONException err) {
            err.getLocalizedMessage();
        }
    }

    @Override
    public void onClick(View view) {
        // Grid cells are tagged "freeTime"; their keyed tags carry the check-mark view, the period
        // key and the week key. Tapping a cell whose mark is hidden shows it and records "1";
        // tapping it again hides it and records "0".
        if (view.getTag() != null && view.getTag().equals("freeTime")) {
            ImageView selectView = (ImageView) view.getTag(R.id.free_time);
            String day = (String) view.getTag(R.id.free_time_day);
            String week = (String) view.getTag(R.id.free_time_week);
            String isSelect = "1";
            if (selectView.getVisibility() == View.GONE) {
                selectView.setVisibility(View.VISIBLE);
            } else {
                selectView.setVisibility(View.GONE);
                isSelect = "0";
            }
            buildData(day, week, isSelect);
        }
        switch (view.getId()) {
            case R.id.saveBtn:
                saveData();
                break;
            case R.id.back_btn:
                // The back button always asks for confirmation, even when nothing was changed, and
                // finishing through it sets no result.
                DialogHintTwo dialog=new DialogHintTwo(this,"你正在修改，是否要退出");
                dialog.show();
                dialog.setCallBack(new DialogHintTwo.DialogHintCallBack() {
                    @Override
                    public void clickOk() {
                        FreeTimeActivity.this.finish();
                    }
                });
                break;
        }
    }

    /**
     * Updates only the first element whose "time" equals week and then stops; an unknown period or
     * no matching week leaves the flags unchanged, although data is still reserialized.
     */
    private void buildData(String day, String week, String isSelect) {
        if ((!TextUtils.isEmpty(day)) && (!TextUtils.isEmpty(week))) {
            if (!TextUtils.isEmpty(isSelect)) {
                try {
                    JSONArray freeTimeData = new JSONArray(data);
                    for (int i = 0; i < freeTimeData.length(); i++) {
                        JSONObject weekObj = freeTimeData.getJSONObject(i);
                        String time = weekObj.getString("time");
                        if (time.equals(week)) {
                            if (day.equals("morning")) {
                                weekObj.put("morning", isSelect);
                                break;
                            } else if (day.equals("afternoon")) {
                                weekObj.put("afternoon", isSelect);
                                break;
                            } else if (day.equals("night")) {
                                weekObj.put("night", isSelect);
                                break;
                            }
                        }
                    }
                    data = freeTimeData.toString();
                } catch (JSONException err) {
                    err.getLocalizedMessage();
                }
            }
        }
    }

    private void saveData() {
        try {
            boolean free = false;
            JSONArray freeTimeData = new JSONArray(data);
            // An empty array ends the save with no result and no message.
            if ((freeTimeData == null) || (freeTimeData.length() <= 0)) {
                return;
            } else {
                for (int i = 0; i < freeTimeData.length(); i++) {
                    JSONObject weekObj = freeTimeData.getJSONObject(i);
                    // getString throws if any flag is missing, which abandons the save silently.
                    boolean morning = weekObj.getString("morning").equals("1") ? true
                            : false;
                    boolean afternoon = weekObj.getString("afternoon").equals("1") ? true
                            : false;
                    boolean night = weekObj.getString("night").equals("1") ? true
                            : false;
                    // One selected slot anywhere is enough: if only the last element's night is
                    // "1", free becomes true and the loop stops there.
                    if (morning || night || afternoon) {
                        free = true;
                        break;
                    }
                }
            }
            if (free) {
                Intent intent = new Intent();
                intent.putExtra("data", data);
                // The caller receives the full JSON text under "data" with RESULT_OK.
                setResult(RESULT_OK, intent);
                FreeTimeActivity.this.finish();

            } else {
                DialogHintOne dialog = new DialogHintOne(FreeTimeActivity.this, "请选择空闲时间");
                dialog.show();
            }

        } catch (JSONException err) {
            err.getLocalizedMessage();
        }
    }

}
