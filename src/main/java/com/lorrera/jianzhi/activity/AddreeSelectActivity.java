/*
 * Shows one level of a cascading address list and returns the chosen item to its caller. onCreate
 * binds views and reads the title, parent code and API name from the intent. It then requests that
 * API with the parent code, and each row of the reply becomes an inflated view. Tapping a row with
 * children opens another instance one level deeper for result. When a leaf is picked, each level
 * passes the same RESULT_OK intent up and finishes. For common_area, a stored selection marks the
 * matching leaf, and the save button returns it directly.
 */
package com.lorrera.jianzhi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.jianzhi.R;
import com.lorrera.jianzhi.db.NetWorkRequest;
import com.lorrera.jianzhi.entry.IRequest;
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

/**
 * 通用单项选择
 * 这里主要用在地址选择
 * 
 */
public class AddreeSelectActivity extends BaseActivity implements View.OnClickListener {

    private TextView titlename; //页面标题
    private ImageView back_btn; //返回按钮
    private LinearLayout parentarea; //数据显示区域
    private CommonSelectMoreLinerLayout delarea; //选中项显示区域
    private Button save;//保存按钮
    private RelativeLayout empty_data_div;//无数据提示层
    private TextView empty_msg_textView;//无数据提示

    /**
     * Defaults are empty strings, so a missing extra leaves the field non-null and an empty code
     * is sent as an empty parentcode.
     */
    private String name = "", code = "", apiname = "", whichpage = "";
    private boolean firstIsSelect = false;
    /**
     * Holds the last loaded rows and is replaced on every showData call.
     */
    private JSONArray ja;
    private List<View> list = new ArrayList<View>();
    private Map<Integer, View> map = new HashMap<Integer, View>();
    private String allAddress = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_select);

        initViews();

        receiveParam();

        // Needs apiname from receiveParam, so it must run after it. The request completes later,
        // and rows appear only when the callback runs.
        loadListData(apiname);
    }

    public void initViews() {
        empty_msg_textView = (TextView) findViewById(R.id.emptyText);
        empty_msg_textView.setText("很抱歉\n没有您要找的信息");

        empty_data_div = (RelativeLayout) findViewById(R.id.empty_data_div);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        titlename = (TextView) findViewById(R.id.title_name);

        parentarea = (LinearLayout) findViewById(R.id.parentarea);

        delarea = (CommonSelectMoreLinerLayout) findViewById(R.id.delarea);
        delarea.setmCellHeight(0);
        delarea.setmCellWidth(0);
        // parentarea is cleared only here, so rows from each showData call are appended after any
        // already present.
        parentarea.removeAllViews();
        save = (Button) findViewById(R.id.save_btn);
        save.setOnClickListener(this);

        back_btn.setOnClickListener(this);

    }

    public void receiveParam() {
        // Each extra is copied only when present, so a missing key keeps the field default.
        if (this.getIntent().getStringExtra("name") != null)
            this.name = this.getIntent().getStringExtra("name");
        if (this.getIntent().getStringExtra("code") != null)
            this.code = this.getIntent().getStringExtra("code");
        if (this.getIntent().getStringExtra("apiname") != null)
            this.apiname = this.getIntent().getStringExtra("apiname");
        if (this.getIntent().getStringExtra("allAddress") != null)
            this.allAddress = this.getIntent().getStringExtra("allAddress");

        // The title is the name of the row tapped on the previous level, or whatever name the
        // first caller passed.
        titlename.setText(this.name);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.save_btn) {
            /*
             * 验证传递过来的API名称
			 */
            String buff = "";
            JSONObject obj = null;
            // Only common_area (the home area) has a stored temporary selection, one {name,code}
            // object. For any other apiname, buff stays "" and save does nothing.
            if (apiname.equals("common_area")) {
                buff = FileUtils.getTempHopeAdressSelect();
            }
            try {
                // Parses only a non-empty buffer; malformed stored text throws, is caught below,
                // and leaves the screen open.
                if (!buff.equals("")) obj = new JSONObject(buff);
                // A selection counts only with a non-empty code. For example, a stored {name: X,
                // code: ""} falls to the else branch and shows the toast.
                if (!(obj == null || TextUtils.isEmpty(obj.optString("code")))) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(obj);
                    // Save keeps the stored selection: it goes back as the leaf pick does.
                    Intent intent = new Intent(AddreeSelectActivity.this, AddreeSelectActivity.class);
                    intent.putExtra("text", obj.getString("name"));
                    intent.putExtra("data", buff);
                    if (apiname.equals("common_area")) {
                        // Stores the same JSON text again through setHopeAdressSelect, separate
                        // from the temporary getter read above.
                        FileUtils.setHopeAdressSelect(sb);
                    }
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    if (apiname.equals("common_area")) {
                        //请选择现居地
                        AndroidUtil.toast(this, "请选择现居地");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (v.getId() == R.id.back_btn) {
            // Finishes without a result, so the caller sees RESULT_CANCELED and its
            // onActivityResult leaves that level open.
            if (this != null && !this.isFinishing()) finish();
        }
    }

    ///////////////////////////////////列表数据的加载和显示////////////////////////////////////////////////
    public void loadListData(String apiName) {
        HashMap<String, String> params = new HashMap<String, String>();
        // parentcode picks which level is listed; the first screen uses whatever code its caller
        // passed, empty if none.
        params.put("parentcode", this.code);
        NetWorkRequest.request(apiName, params, new IRequest() {
            @Override
            public void respone(String string) {
                // An empty reply only shows the empty panel, which keeps its default message.
                if (TextUtils.isEmpty(string)) {
                    //显示无数据
                    empty_data_div.setVisibility(View.VISIBLE);
                } else {
                    try {
                        JSONObject stateobj = new JSONObject(string);
                        if (stateobj.getBoolean("success")) {
                            showData(string);
                        } else {
                            //显示异常消息
                            empty_data_div.setVisibility(View.VISIBLE);
                            // The panel is made visible first, so if msg is missing the thrown
                            // exception is caught and the default text stays.
                            empty_msg_textView.setText(stateobj.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    //显示数据
    public void showData(String string) {

        try {
            JSONObject obj = new JSONObject(string);
            ja = obj.getJSONArray("data");
            // An empty array shows the network message; a reply without a data key makes
            // getJSONArray throw instead, which is caught and shows nothing.
            if (!(ja == null || ja.length() <= 0)) {

                list.clear();

                map.clear();
                for (int i = 0; i < ja.length(); i++) {
                    // Inflated without a parent, so the item's root layout params are dropped and
                    // addView supplies defaults.
                    View view = (LayoutInflater.from(AddreeSelectActivity.this)).inflate(R.layout.common_select_item, null);

                    JSONObject o = ja.getJSONObject(i);
                    // getInt makes all a required integer key. A row lacking it throws and ends
                    // the loop, so that row and all later rows are not added.
                    int all = o.getInt("all");

                    // Every row starts unselected; showSelect may flip this tag to 1.
                    view.setTag(R.id.isselect, "0");

                    final String itemName = o.getString("name");
                    String is_child = o.getString("is_child");

                    TextView nameText = (TextView) view.findViewById(R.id.name);
                    nameText.setText(itemName);

                    ImageView jiantou_tubiao = (ImageView) view.findViewById(R.id.jiantou);
                    ImageView selectbtn = (ImageView) view.findViewById(R.id.selectbtn);
                    //有子级时显示箭头
                    if (is_child.equals("1")) {
                        // is_child must be exactly the string 1 for a row to have children; any
                        // other value makes it a leaf.
                        selectbtn.setVisibility(View.GONE);
                        save.setVisibility(View.VISIBLE);
                        jiantou_tubiao.setVisibility(View.VISIBLE);
                    } else {
                        selectbtn.setVisibility(View.GONE);
                        save.setVisibility(View.VISIBLE);
                        jiantou_tubiao.setVisibility(View.GONE);

                        if (apiname.equals("common_area")) {
                            // The stored selection is re-read for each leaf row; an empty string
                            // means nothing is stored and no row is marked.
                            String addressstr = FileUtils.getTempHopeAdressSelect();
                            if (!addressstr.equals("")) {
                                JSONObject storedSelection = new JSONObject(addressstr);
                                showSelect(storedSelection, o, selectbtn, view);
                            }
                        }
                    }
                    // The row JSON is kept on the view, so the click handler reads it back from
                    // the tapped view rather than from the loop variable.
                    view.setTag(R.id.data, o);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                JSONObject o = (JSONObject) v.getTag(R.id.data);
                                String name = o.getString("name");
                                String code = o.getString("code");
                                // Opens a deeper level for result with request code 1, which
                                // onActivityResult watches; allAddress gets only this row's name.
                                if (o.getString("is_child").equals("1")) {
                                    //子条目，有多级联动
                                    Intent intent = new Intent(AddreeSelectActivity.this, AddreeSelectActivity.class);
                                    intent.putExtra("name", name);
                                    intent.putExtra("code", code);
                                    intent.putExtra("apiname", apiname);
                                    intent.putExtra("allAddress", name);

                                    startActivityForResult(intent, 1);
                                } else {
                                    //结束选择
                                    Intent i = new Intent();

                                    JSONObject newobj = new JSONObject();
                                    // The leaf result uses the row's text field as the name, not
                                    // its name field. For example, row {name: A, text: B, code: 7}
                                    // returns text B and data {"name":"B","code":"7"}.
                                    newobj.put("name", o.getString("text"));
                                    newobj.put("code", code);

                                    i.putExtra("text", o.getString("text"));
                                    i.putExtra("data", newobj.toString());

                                    setResult(Activity.RESULT_OK, i);
                                    finish();
                                }
                            } catch (Exception e) {
                                // If the tapped row is missing a key, the exception is caught here
                                // and the tap does nothing.
                                e.printStackTrace();
                            }
                        }
                    });
                    parentarea.addView(view);
                }
            } else {
                //没有数据
                empty_data_div.setVisibility(View.VISIBLE);
                empty_msg_textView.setText("网络不给力");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    //子级联动的地址选择
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes a deeper level's RESULT_OK intent up unchanged and closes this level, so one leaf
        // tap unwinds the whole chain back to the first caller.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            if (this != null && !this.isFinishing()) finish();
        }
    }

    private void showSelect(JSONObject storedSelection, JSONObject row,
                            ImageView selectbtn, View v) {
        try {
            // An empty stored object marks nothing. Otherwise both name and code must match
            // exactly; a stored object lacking either key throws and is caught.
            if (storedSelection.length() > 0) {
                if (storedSelection.getString("name").equals(row.getString("name")) && storedSelection.getString("code").equals(row.getString("code"))) {
                    selectbtn.setVisibility(View.VISIBLE);
                    // Only the matching row shows the select icon; all other rows keep it GONE as
                    // set in showData.
                    selectbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.xuanzhongx1));
                    v.setTag(R.id.isselect, "1");
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
}
