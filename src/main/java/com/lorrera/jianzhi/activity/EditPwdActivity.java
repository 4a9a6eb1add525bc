/*
 * Lets a logged-in user change their password by entering the old password, a new one and a
 * confirmation. One TextWatcher keeps each field's delete button visible only while that field has
 * non-blank text. clickConfirm hashes the old and new passwords into the oldpwd and newpwd fields
 * and then validates the raw input. checkPwdWithPC sends those hashed fields to the server, so it
 * must run only after clickConfirm has filled them. The shared msg field carries whichever hint is
 * shown last, including the leave-confirmation text that hasPwdInput sets for the back button.
 */
package com.lorrera.jianzhi.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrera.jianzhi.R;
import com.lorrera.jianzhi.db.NetWorkRequest;
import com.lorrera.jianzhi.entry.IRequest;
import com.lorrera.jianzhi.util.AndroidUtil;
import com.lorrera.jianzhi.widget.CustomProgressDialog;
import com.lorrera.jianzhi.widget.DialogHintOne;
import com.lorrera.jianzhi.widget.DialogHintTwo;
import com.ndktools.javamd5.Mademd5;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：修改密码
 */
public class EditPwdActivity extends BaseActivity implements View.OnClickListener {
    private TextView title_name;
    private ImageView back_btn, old_pwd_delete, new_pwd_delete,
            confirm_pwd_delete;
    private Button submit_btn;
    private EditText old_pwd_text, new_pwd_text, confirm_pwd_text;
    /**
     * msg is overwritten by validation, by server replies and by hasPwdInput; oldpwd and newpwd
     * hold the hashed values produced by clickConfirm for checkPwdWithPC.
     */
    private String msg, oldpwd, newpwd;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_pwd);
        initView();
    }

    private void initView() {
        // One watcher instance serves all three fields, and every keystroke in any field
        // re-evaluates all three delete buttons.
        EditTextChangeEvent editlistener = new EditTextChangeEvent();
        old_pwd_delete = (ImageView) findViewById(R.id.old_pwd_delete);
        new_pwd_delete = (ImageView) findViewById(R.id.new_pwd_delete);
        confirm_pwd_delete = (ImageView) findViewById(R.id.confirm_pwd_delete);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText("修改密码");

        old_pwd_text = (EditText) findViewById(R.id.old_pwd_text);
        new_pwd_text = (EditText) findViewById(R.id.new_pwd_text);
        confirm_pwd_text = (EditText) findViewById(R.id.confirm_pwd_text);
        submit_btn = (Button) findViewById(R.id.save_btn);
        submit_btn.setVisibility(View.VISIBLE);

        old_pwd_delete.setOnClickListener(this);
        new_pwd_delete.setOnClickListener(this);
        confirm_pwd_delete.setOnClickListener(this);
        back_btn.setOnClickListener(this);
        submit_btn.setOnClickListener(this);

        old_pwd_text.addTextChangedListener(editlistener);
        new_pwd_text.addTextChangedListener(editlistener);
        confirm_pwd_text.addTextChangedListener(editlistener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.old_pwd_delete:
                old_pwd_text.setText("");
                break;
            case R.id.new_pwd_delete:
                new_pwd_text.setText("");
                break;
            case R.id.confirm_pwd_delete:
                confirm_pwd_text.setText("");
                break;
            case R.id.back_btn:
                // hasPwdInput must be called before the dialog is built because it is what puts
                // the confirmation text into msg.
                if (hasPwdInput()) {
                    DialogHintTwo dialog = new DialogHintTwo(this, msg);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    // Only the OK button closes the page; otherwise the dialog is dismissed and
                    // the user stays on the form.
                    dialog.setCallBack(new DialogHintTwo.DialogHintCallBack() {
                        public void clickOk() {
                            finish();
                        }
                    });
                } else {
                    finish();
                }
                break;

            case R.id.save_btn:
                clickConfirm();
                break;
        }
    }

    class EditTextChangeEvent implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (!old_pwd_text.getText().toString().trim().equals("")) {
                isShowDelButton(true, old_pwd_delete);
            } else {
                isShowDelButton(false, old_pwd_delete);
            }
            if (!new_pwd_text.getText().toString().trim().equals("")) {
                isShowDelButton(true, new_pwd_delete);
            } else {
                isShowDelButton(false, new_pwd_delete);
            }
            if (!confirm_pwd_text.getText().toString().trim().equals("")) {
                isShowDelButton(true, confirm_pwd_delete);
            } else {
                isShowDelButton(false, confirm_pwd_delete);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    private void isShowDelButton(boolean isShow, ImageView btn) {
        if (isShow) {
            btn.setVisibility(View.VISIBLE);
        } else {
            btn.setVisibility(View.GONE);
        }
    }

    /**
     * The hashes are computed before any validation, so even empty input is hashed; the checks
     * below use the raw trimmed strings.
     */
    private void clickConfirm() {
        String oldPwdStr = old_pwd_text.getText().toString().trim();

        Mademd5 md = new Mademd5();
        oldpwd = md.toMd5(oldPwdStr);
        // Keeps characters 8 to 23 of the digest string, i.e. 16 characters; the server receives
        // only these slices, never the plain text.
        oldpwd = oldpwd.substring(8, 24);

        String newPwdStr = new_pwd_text.getText().toString().trim();
        newpwd = md.toMd5(newPwdStr);
        newpwd = newpwd.substring(8, 24);

        String confirmPwdStr = confirm_pwd_text.getText().toString().trim();
        // The checks run in a fixed order: old empty, new empty, new length, confirmation empty,
        // then mismatch. Only the first failure is shown.
        if (oldPwdStr.trim().equals("")) {
            msg = "旧密码不能为空";
            alterDialog(msg);
        } else if (newPwdStr.trim().equals("")) {
            msg = "新密码不能为空";
            alterDialog(msg);
        } else {
            // The length limit is counted on the trimmed new password; for example, "12345" (5
            // characters) fails and "123456" passes. The old password has no length check.
            if (newPwdStr.trim().length() < 6
                    || newPwdStr.trim().length() > 16) {
                msg = "新密码不符合6-16位字符规则";
                alterDialog(msg);
                return;
            }
            if (confirmPwdStr.trim().equals("")) {
                msg = "确认密码不能为空";
                alterDialog(msg);
            } else if (!newPwdStr.equals(confirmPwdStr)) {
                msg = "新密码两次输入不一致";
                alterDialog(msg);
            } else {
                checkPwdWithPC();
            }
        }
    }

    /**
     * Sends the oldpwd and newpwd values prepared by clickConfirm. A progress dialog that cannot
     * be dismissed by tapping outside stays up until the response arrives, and every path below
     * dismisses it.
     */
    private void checkPwdWithPC() {
        final CustomProgressDialog dialog = new CustomProgressDialog(this, "提交中...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("oldpwd", oldpwd);
        map.put("newpwd", newpwd);
        NetWorkRequest.request("person_changepassword", map, new IRequest() {
            @Override
            public void respone(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // Account-state handling runs on the response code before the success flag is
                    // read.
                    AndroidUtil.accountFail(code, EditPwdActivity.this, "EditPwdActivity", true);
                    if (jsonObject.getBoolean("success")) {
                        msg = "修改密码成功";
                        AndroidUtil.toast(EditPwdActivity.this,msg);
                        finish();
                    } else {
                        msg = jsonObject.getString("msg");
                        // A server-side rejection shows its message in a dialog and leaves the
                        // fields filled so the user can correct them.
                        alterDialog(msg);
                    }
                    dialog.dismiss();
                } catch (JSONException e) {
                    dialog.dismiss();
                    AndroidUtil.toast(EditPwdActivity.this, "修改密码失败，请重试");
                    e.printStackTrace();
                }
            }
        });
    }

    private void alterDialog(String msg) {
        DialogHintOne dialog = new DialogHintOne(this, msg);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Returns true if any of the three fields has non-blank text, and in that case also stores the
     * leave-confirmation prompt in msg. With all fields empty or whitespace-only, it returns false
     * and leaves msg unchanged.
     */
    private boolean hasPwdInput() {
        boolean isWillQuit = false, hasOldPwd, hasNewPwd, hasConfirmPwd;
        if (old_pwd_text.getText().toString().trim().equals("")) {
            hasOldPwd = false;
        } else {
            hasOldPwd = true;
        }
        if (new_pwd_text.getText().toString().trim().equals("")) {
            hasNewPwd = false;
        } else {
            hasNewPwd = true;
        }
        if (confirm_pwd_text.getText().toString().trim().equals("")) {
            hasConfirmPwd = false;
        } else {
            hasConfirmPwd = true;
        }
        if (hasOldPwd || hasNewPwd || hasConfirmPwd) {
            isWillQuit = true;
            msg = "您正在修改，是否直接退出";
        }
        return isWillQuit;
    }
}
