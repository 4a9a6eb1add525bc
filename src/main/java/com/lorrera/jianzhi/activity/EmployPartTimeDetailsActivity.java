package com.lorrera.jianzhi.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.jianzhi.R;
import com.lorrera.jianzhi.db.NetWorkRequest;
import com.lorrera.jianzhi.entry.IRequest;
import com.lorrera.jianzhi.util.AndroidUtil;
import com.lorrera.jianzhi.widget.DialogHintOne;
import com.lorrera.jianzhi.widget.DialogHintTwo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one offer in detail. The user can accept or refuse it while its status is 0, and the reply
 * state goes back to the caller on leaving.
 */
public class EmployPartTimeDetailsActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back_btn;
    private TextView title_name;
    private FrameLayout data_div;
    private LinearLayout empty_div;
    private TextView emptyText;
    private TextView msg_tv;
    private Button refuse_btn,overdate_btn, agree_btn, already_refuse_btn, already_agree_btn;
    private RelativeLayout done_area, already_done_area;
    private RelativeLayout other_div;
    private TextView other_content;
    private TextView job_name;
    private TextView company_name;
    private TextView address_name;
    private TextView salary_name;
    private TextView work_time_name;
    private TextView join_time_name;
    private TextView phone_name;
    private RelativeLayout phone_div;
    private RelativeLayout address_div;
    /**
     * Comes from the starting intent and is sent with every request on this screen.
     */
    private String offer_id = "";
    /**
     * Stays "" until a reply succeeds, then becomes "1" (agreed) or "2" (refused). It is returned
     * to the caller as the "data" extra.
     */
    private String isDone = "";
    private RelativeLayout msg_tv_area;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employ_details);
        initView();
        loadListData();
    }

    private void initView() {
        // The starting intent must carry extras with "offer_id", because getExtras() is used
        // directly.
        offer_id = getIntent().getExtras().getString("offer_id");
        back_btn = (ImageView) findViewById(R.id.back_btn);
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText("兼职录用详情");
        data_div = (FrameLayout) findViewById(R.id.data_div);
        empty_div = (LinearLayout) findViewById(R.id.empty_div);
        emptyText = (TextView) findViewById(R.id.emptyText);
        msg_tv = (TextView) findViewById(R.id.msg_tv);
        refuse_btn = (Button) findViewById(R.id.refuse_btn);
        agree_btn = (Button) findViewById(R.id.agree_btn);

        overdate_btn = (Button) findViewById(R.id.overdate_btn);
        already_refuse_btn = (Button) findViewById(R.id.already_refuse_btn);
        already_agree_btn = (Button) findViewById(R.id.already_agree_btn);
        already_done_area = (RelativeLayout) findViewById(R.id.already_done_area);
        done_area = (RelativeLayout) findViewById(R.id.done_area);
        other_div = (RelativeLayout) findViewById(R.id.other_div);
        other_content = (TextView) findViewById(R.id.other_content);
        job_name = (TextView) findViewById(R.id.job_name);
        company_name = (TextView) findViewById(R.id.company_name);
        address_name = (TextView) findViewById(R.id.address_name);
        salary_name = (TextView) findViewById(R.id.salary_name);
        work_time_name = (TextView) findViewById(R.id.work_time_name);
        join_time_name = (TextView) findViewById(R.id.join_time_name);
        phone_name = (TextView) findViewById(R.id.phone_name);
        phone_div = (RelativeLayout) findViewById(R.id.phone_div);
        address_div = (RelativeLayout) findViewById(R.id.address_div);
        msg_tv_area = (RelativeLayout) findViewById(R.id.msg_tv_area);

        phone_div.setOnClickListener(this);
        address_div.setOnClickListener(this);

        refuse_btn.setOnClickListener(this);
        agree_btn.setOnClickListener(this);
        back_btn.setOnClickListener(this);
    }

    /**
     * Fetches "offer_detail". On success it fills every field and shows data_div. When success is
     * false it shows the server msg in the empty view. Malformed JSON shows a fixed error text
     * instead.
     */
    private void loadListData() {
        showProgressDialog(this, "加载中...");
        Map<String, String> map = new HashMap<>();
        map.put("offer_id", offer_id);
        NetWorkRequest.request("offer_detail", map, new IRequest() {
            @Override
            public void respone(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");
                    // Runs for every response code, before success is checked.
                    AndroidUtil.accountFail(code, EmployPartTimeDetailsActivity.this, "EmployPartTimeDetailsActivity", true);
                    if (object.getBoolean("success")) {
                        JSONObject obj = object.getJSONObject("data");
                        String msg = obj.getString("description");
                        // An empty description hides its whole row. The text is still set, so the
                        // row never shows stale content.
                        if (TextUtils.isEmpty(msg)) {
                            msg_tv_area.setVisibility(View.GONE);
                        } else {
                            msg_tv_area.setVisibility(View.VISIBLE);
                        }
                        msg_tv.setText(msg);

                        String other_msg = obj.getString("other_info");
                        if (TextUtils.isEmpty(other_msg)) {
                            other_div.setVisibility(View.GONE);
                        } else {
                            other_div.setVisibility(View.VISIBLE);
                        }
                        other_content.setText(other_msg);

                        job_name.setText(obj.getString("station"));
                        company_name.setText(obj.getString("company_name"));
                        // Kept in a field because the address_div click sends it to the map
                        // screen. It is "" until this load succeeds.
                        address = obj.getString("offer_address");
                        address_name.setText(address);
                        join_time_name.setText(obj.getString("offer_time"));
                        phone_name.setText(obj.getString("link_tel"));

                        salary_name.setText(obj.getString("salary"));
                        // Joined with a dash, e.g. start "9:00" and end "17:00" show as
                        // "9:00-17:00".
                        work_time_name.setText(obj.getString("start_time") + "-" + obj.getString("end_time"));
                        String status = obj.getString("status");
                        // status arrives as a string and must be numeric. Only JSONException is
                        // caught below.
                        setButtonStyle(Integer.parseInt(status));
                        data_div.setVisibility(View.VISIBLE);
                        empty_div.setVisibility(View.GONE);
                    } else {
                        data_div.setVisibility(View.GONE);
                        emptyText.setText(object.getString("msg"));
                        empty_div.setVisibility(View.VISIBLE);
                    }
                    // The progress dialog is dismissed on both the success and failure paths, and
                    // again in the catch block.
                    dimiss();
                } catch (JSONException e) {
                    dimiss();
                    data_div.setVisibility(View.GONE);
                    emptyText.setText("哎呀，出错啦！");
                    empty_div.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 0 shows the agree/refuse buttons. 1, 2 and 3 hide them and show already_done_area with the
     * agreed, refused or expired badge. Any other value leaves every view as it was. This method
     * only ever turns a badge on and never hides one.
     */
    public void setButtonStyle(int status) {
        switch (status) {
            case 0:
                done_area.setVisibility(View.VISIBLE);
                already_done_area.setVisibility(View.GONE);
                break;
            case 1:
                done_area.setVisibility(View.GONE);
                already_done_area.setVisibility(View.VISIBLE);
                already_agree_btn.setVisibility(View.VISIBLE);
                break;
            case 2:
                done_area.setVisibility(View.GONE);
                already_refuse_btn.setVisibility(View.VISIBLE);
                already_done_area.setVisibility(View.VISIBLE);
                break;
            case 3:
                done_area.setVisibility(View.GONE);
                already_done_area.setVisibility(View.VISIBLE);
                overdate_btn.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.phone_div:
                // ACTION_DIAL only opens the dialer with the number filled in. Nothing is called
                // until the user confirms there.
                DialogHintTwo dialogtwo = new DialogHintTwo(this,"是否要拨打该号码？");
                dialogtwo.setCanceledOnTouchOutside(false);
                dialogtwo.show();
                dialogtwo.setCallBack(new DialogHintTwo.DialogHintCallBack() {
      
                    @Override
                    public void clickOk() {
                        try {
                            // The number is read back from the displayed text, so it is whatever
                            // link_tel last set.
                            Uri uri = Uri.parse("tel:" + phone_name.getText().toString());
                            Intent it = new Intent(Intent.ACTION_DIAL, uri);
                            startActivity(it);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case R.id.address_div:
                HashMap<String, String> map = new HashMap<>();
                map.put("address", address);
                map.put("companyName", company_name.getText().toString());
                AndroidUtil.startActivity(this, ReverseGeocodeMapActivity.class,map);
                break;
            case R.id.refuse_btn:
                // Refusing needs confirmation, while agreeing sends its request straight away.
                String msg="你确定要拒绝这次面试机会吗";
                DialogHintTwo dialog = new DialogHintTwo(this, msg);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                dialog.setCallBack(new DialogHintTwo.DialogHintCallBack() {
                    
                    @Override
                    public void clickOk() {
                        refuse();
                    }
                });
                break;
            case R.id.agree_btn:
                agreAudition();
                break;
            case R.id.back_btn:
                // Same result as onBackPressed, so the caller sees the reply state whichever way
                // the user leaves.
                Intent intent =new Intent();
                intent.putExtra("data", isDone);
                intent.putExtra("offer_id", offer_id);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Sends reply status "1". On success it shows the same views setButtonStyle(1) would and
     * records isDone. On failure the server msg appears in a dialog and the buttons stay.
     */
    private void agreAudition() {
        showProgressDialog(this, "");
        Map<String, String> map = new HashMap<>();
        map.put("offer_id", offer_id);
        map.put("status", "1");
        NetWorkRequest.request("offer_reply", map, new IRequest() {
            @Override
            public void respone(String str) {
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    int code = jsonObject.getInt("code");
                    AndroidUtil.accountFail(code, EmployPartTimeDetailsActivity.this, "EmployPartTimeDetailsActivity", true);
                    if (jsonObject.getBoolean("success")) {
                        done_area.setVisibility(View.GONE);
                        already_done_area.setVisibility(View.VISIBLE);
                        already_agree_btn.setVisibility(View.VISIBLE);
                        isDone = "1";
                    } else {
                        alertDialog(jsonObject.getString("msg"));
                    }
                    dimiss();
                } catch (JSONException e) {
                    dimiss();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same flow as agreAudition with status "2". It runs only after the confirmation dialog's OK.
     */
    private void refuse() {
        showProgressDialog(this, "");
        Map<String, String> map = new HashMap<>();
        map.put("offer_id", offer_id);
        map.put("status", "2");
        NetWorkRequest.request("offer_reply", map, new IRequest() {
            @Override
            public void respone(String str) {
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    int code = jsonObject.getInt("code");
                    AndroidUtil.accountFail(code, EmployPartTimeDetailsActivity.this, "EmployPartTimeDetailsActivity", true);
                    if (jsonObject.getBoolean("success")) {
                        done_area.setVisibility(View.GONE);
                        already_refuse_btn.setVisibility(View.VISIBLE);
                        already_done_area.setVisibility(View.VISIBLE);
                        isDone = "2";
                    } else {
                        alertDialog(jsonObject.getString("msg"));
                    }
                    dimiss();
                } catch (JSONException e) {
                    dimiss();
                    e.printStackTrace();
                }
            }
        });
    }

    private void alertDialog(String msg) {
        DialogHintOne dialog = new DialogHintOne(this, msg);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private String address = "";

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("data", isDone);
        intent.putExtra("offer_id", offer_id);
        // setResult has to come before finish() for the caller to receive the extras.
        setResult(RESULT_OK, intent);
        finish();
        super.onBackPressed();
    }
}
