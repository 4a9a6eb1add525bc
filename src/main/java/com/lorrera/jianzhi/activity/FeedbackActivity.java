/*
 * Collects feedback text plus a contact phone and QQ number and posts them as the "advice_advise"
 * request. initView prefills phone and QQ from the current user's stored resume JSON. The save
 * button runs submitFeedBack, which validates the input, shows a progress dialog and sends the
 * request. The callback then closes the screen on success or shows the server's "msg" on failure.
 */
package com.lorrera.jianzhi.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrera.jianzhi.R;
import com.lorrera.jianzhi.db.NetWorkRequest;
import com.lorrera.jianzhi.ds.IBaseInfoDs;
import com.lorrera.jianzhi.entry.BaseInfo;
import com.lorrera.jianzhi.entry.IRequest;
import com.lorrera.jianzhi.factory.DSFactory;
import com.lorrera.jianzhi.util.AndroidUtil;
import com.lorrera.jianzhi.widget.CustomProgressDialog;
import com.lorrera.jianzhi.widget.DialogHintOne;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private TextView title_name;
    private ImageView back_btn;
    private Button save_btn;
    private EditText feedback_content;
    private EditText telephone;
    private EditText qqview;
    private IBaseInfoDs baseInfoDs = null;// 数据库
    private BaseInfo info = null;

    /**
     * Only the data source is fetched here; the query for the user's record waits until initView.
     */
    public FeedbackActivity() {
        baseInfoDs = DSFactory.getInstance().getBaseInfoDs();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        initView();
    }

    private void initView() {
        back_btn = (ImageView) this.findViewById(R.id.back_btn);
        save_btn = (Button) this.findViewById(R.id.save_btn);
        save_btn.setVisibility(View.VISIBLE);
        feedback_content = (EditText) this.findViewById(R.id.feedback_content);
        telephone = (EditText) this.findViewById(R.id.telephone);
        qqview = (EditText) this.findViewById(R.id.qq);
        title_name = (TextView) this.findViewById(R.id.title_name);
        title_name.setText("意见反馈");
        back_btn.setOnClickListener(this);
        save_btn.setOnClickListener(this);
        // "qq" is read before "mobile_phone", and getString throws on a missing key, so if either
        // key is absent both fields stay empty.
        info = baseInfoDs.queryBaseInfo(AndroidUtil.getPersionIdByToken());
        if (info != null && !TextUtils.isEmpty(info.getResumeContent())) {
            try {
                JSONObject data = new JSONObject(info.getResumeContent());
                String qq = data.getString("qq");
                String mobile = data.getString("mobile_phone");
                if (!TextUtils.isEmpty(mobile)) {
                    telephone.setText(mobile);
                } else {
                    telephone.setText("");
                }
                if (!TextUtils.isEmpty(qq)) {
                    qqview.setText(qq);
                } else {
                    qqview.setText("");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                FeedbackActivity.this.finish();
                break;
            case R.id.save_btn:
                submitFeedBack();
                break;
            default:
                break;
        }
    }

    private void submitFeedBack() {
        // The trimmed text must be non-empty, but the length test uses the untrimmed text: "abc"
        // followed by eight spaces has length 11 and passes.
        if (!feedback_content.getText().toString().trim().equals("")
                && feedback_content.getText().toString().length() >= 10) {
            if (telephone.getText().toString().trim().equals("")) {
                alterDialog("请输入您的联系电话");
            } else if (telephone.getText().toString().trim().length() != 11) {
                alterDialog("电话号码输入有误");
            } else {
                final CustomProgressDialog dialog = new CustomProgressDialog(
                        this, "提交中...");
                // The dialog cannot be dismissed by tapping outside; only the response callback
                // closes it.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                HashMap<String, String> map = new HashMap<>();
                map.put("content", feedback_content.getText().toString().trim());
                map.put("mobile", telephone.getText().toString().trim());
                map.put("qq", qqview.getText().toString().trim());
                NetWorkRequest.request("advice_advise", map,
                        new IRequest() {

                            @Override
                            public void respone(String result) {
                                try {
                                    JSONObject dataObj = new JSONObject(result);
                                    // getInt throws if "code" is missing, which jumps to the catch
                                    // below and only dismisses the dialog, with no message to the
                                    // user.
                                    int code = dataObj.getInt("code");
                                    AndroidUtil.accountFail(code,
                                            FeedbackActivity.this, "FeedbackActivity", true);
                                    if (dataObj.getBoolean("success")) {
                                        AndroidUtil.toast(
                                                FeedbackActivity.this,
                                                "反馈成功");
                                        FeedbackActivity.this
                                                .finish();
                                    } else {
                                        alterDialog(dataObj
                                                .getString("msg"));

                                    }
                                    // Reached after finish() on success as well; finish does not
                                    // destroy the activity at once, so the dialog is still
                                    // dismissed.
                                    dialog.dismiss();
                                } catch (JSONException e) {
                                    dialog.dismiss();
                                    e.printStackTrace();
                                }
                            }
                        });

            }
        } else {
            alterDialog("请输入字少10个字");
        }
    }

    /**
     * Shows a one-button hint with the given text that cannot be dismissed by tapping outside.
     */
    private void alterDialog(String content) {
        DialogHintOne dialogHintOne = new DialogHintOne(this, content);
        dialogHintOne.setCanceledOnTouchOutside(false);
        dialogHintOne.show();
    }
}
