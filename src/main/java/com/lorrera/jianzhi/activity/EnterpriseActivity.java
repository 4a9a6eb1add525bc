package com.lorrera.jianzhi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.jianzhi.R;
import com.lorrera.jianzhi.db.NetWorkRequest;
import com.lorrera.jianzhi.entry.IRequest;
import com.lorrera.jianzhi.util.AndroidUtil;
import com.lorrera.jianzhi.widget.CustomProgressDialog;
import com.lorrera.jianzhi.widget.CustomWidget;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 给企业的评价
 */
public class EnterpriseActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back_btn;
    private TextView title_name;
    private LinearLayout data_div;

    private LinearLayout toEvaluateArea;
    private LinearLayout haveEvaluateArea;
    private Button more;

    private TextView evaluationNum;//评价条数

    private TextView noEnterpriseHintText;//没有数据的提示

    /**
     * Last "data" shown: from assess_get, or as rebuilt after a rating. onActivityResult rebuilds
     * the list from it, so it is null until the first load succeeds.
     */
    private JSONObject assessData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise);
        initView();
        loadListData();
    }

    private void initView() {
        back_btn = (ImageView) findViewById(R.id.back_btn);
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText("给企业的评价");
        back_btn.setOnClickListener(this);

        toEvaluateArea = (LinearLayout) findViewById(R.id.toEvaluateArea);
        haveEvaluateArea = (LinearLayout) findViewById(R.id.haveEvaluation);
        more = (Button) findViewById(R.id.more);
        evaluationNum = (TextView) findViewById(R.id.evaluationNum);
        noEnterpriseHintText = (TextView) findViewById(R.id.noEnterpriseHintText);
        more.setOnClickListener(this);

        data_div = (LinearLayout) findViewById(R.id.data_div);
        data_div.setVisibility(View.GONE);
    }

    private void loadListData() {
        final CustomProgressDialog dialog = new CustomProgressDialog(this, "加载中...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // This request takes no parameters.
        NetWorkRequest.request("assess_get", null, new IRequest() {
            @Override
            public void respone(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");
                    AndroidUtil.accountFail(code, EnterpriseActivity.this, "EnterpriseActivity", true);
                    if (object.getBoolean("success")) {
                        assessData = object.getJSONObject("data");
                        String count = assessData.getString("assess_count");
                        // assess_count arrives as a string and is parsed before the view is built.
                        enterpriseWidgetShow(assessData.toString(), Integer.parseInt(count));
                        data_div.setVisibility(View.VISIBLE);
                    } else {
                        AndroidUtil.toast(EnterpriseActivity.this, object.getString("msg"));
                        data_div.setVisibility(View.GONE);
                    }
                    dialog.dismiss();
                } catch (JSONException e) {
                    dialog.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Mirrors the count last rendered. onActivityResult shows one more than this after a new
     * rating.
     */
    int assessCount = 0;//记录评论的条数

    /**
     * "More" appears only above three ratings, e.g. 4 shows it and 3 hides it. Zero shows the
     * empty hint and hides the rated area. A positive count does not re-show that area here.
     */
    private void enterpriseWidgetShow(String data, int count) {
        try {
            assessCount = count;
            if (assessCount > 0) {
                evaluationNum.setText("(" + count + "条)");
                noEnterpriseHintText.setVisibility(View.GONE);
                if (assessCount > 3) {
                    more.setVisibility(View.VISIBLE);
                } else {
                    more.setVisibility(View.GONE);
                }
            } else {
                evaluationNum.setText("(0条)");
                noEnterpriseHintText.setVisibility(View.VISIBLE);
                haveEvaluateArea.setVisibility(View.GONE);
            }
            CustomWidget.buildEnterprise(data, toEvaluateArea, haveEvaluateArea, this, this);
        } catch (Exception e) {
            // Any build failure is swallowed and leaves the views as they were.
            e.getLocalizedMessage();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            finish();
        } else if (v.getTag() != null && v.getTag().equals("enterprise")) {
            HashMap<String, String> map = (HashMap<String, String>) v.getTag(R.id.enterprise_tag);
            // 257 must match the request code checked in onActivityResult.
            AndroidUtil.startActivity(this, AppraiseActivity.class, map, 257);
        } else if (v.getId() == R.id.more) {
            AndroidUtil.startActivity(this, MoreEnterpriseActivity.class);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked. Any returned intent triggers the rebuild.
        if (requestCode == 257 && data != null) {
            String offer_id = data.getStringExtra("offer_id");
            String company_name = data.getStringExtra("company_name");
            String content = data.getStringExtra("content");
            String time = data.getStringExtra("create_time");
            String assess_id = data.getStringExtra("assess_id");
            String level = data.getStringExtra("level");

            // Rebuilds locally instead of reloading. The new rating goes first, then the loaded
            // ones. The rated offer is dropped, e.g. offers A, B, C after rating B leave A, C.
            try {
                JSONArray array_assesses = new JSONArray();
                JSONArray array_offer = new JSONArray();
                JSONArray shownAssesses = assessData.getJSONArray("assesses");
                JSONObject obj = new JSONObject();
                obj.put("assess_id", assess_id);
                obj.put("company_name", company_name);
                obj.put("content", content);
                obj.put("create_time", time);
                obj.put("level", level);
                array_assesses.put(obj);
                int i;
                if (shownAssesses != null && shownAssesses.length() > 0) {

                    for (i = 0; i < shownAssesses.length(); i++) {
                        array_assesses.put(shownAssesses.getJSONObject(i));
                    }
                }
                JSONArray shownOffers = assessData.getJSONArray("offer");
                if (shownOffers != null && shownOffers.length() > 0) {
                    for (i = 0; i < shownOffers.length(); i++) {
                        JSONObject offer = shownOffers.getJSONObject(i);
                        if (!offer_id.equals(offer.getString("offer_id"))) {
                            array_offer.put(offer);
                        }
                    }
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("offer", array_offer);
                jsonObject.put("assesses", array_assesses);
                assessData = jsonObject;
                enterpriseWidgetShow(jsonObject.toString(), assessCount + 1);
            } catch (JSONException e) {
            }
        }
    }
}
