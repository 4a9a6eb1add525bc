/*
 * Runs both ways of logging in to the service: a username and password sent to the "person_login"
 * request, or QQ authorization through the Tencent SDK followed by a "person_loginqq" check of the
 * returned open id. Both paths end the same way: the response's token and flags go into
 * SharedPreferencesUtils, the application handler gets message 2457, a BaseInfo built from
 * data.detail is stored through baseInfoDs, and the activity finishes with RESULT_OK. A QQ account
 * with no token yet shows a nickname panel. From there, bind screens started for results 1537 and
 * 1538 hand a response back to qqLoginSuccess. Registration returns through request code 17 and
 * can refill the fields and log in automatically.
 */
package com.lorrera.jianzhi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.jianzhi.JianZhiApplication;
import com.lorrera.jianzhi.R;
import com.lorrera.jianzhi.db.NetWorkRequest;
import com.lorrera.jianzhi.ds.IBaseInfoDs;
import com.lorrera.jianzhi.entry.BaseInfo;
import com.lorrera.jianzhi.entry.IRequest;
import com.lorrera.jianzhi.factory.DSFactory;
import com.lorrera.jianzhi.util.AndroidUtil;
import com.lorrera.jianzhi.util.ConstantCode;
import com.lorrera.jianzhi.util.SharedPreferencesUtils;
import com.lorrera.jianzhi.widget.CustomProgressDialog;
import com.lorrera.jianzhi.widget.DialogHintOne;
import com.ndktools.javamd5.Mademd5;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener{
    private ImageView back_btn;
    private EditText user_name_text;
    private EditText pwd_text;
    private TextView closeqq, register,textusername;
    private TextView forget_pwd_text;
    private Button firstenter,haveaccount;
    private Button login_ok_btn;
    private ImageView user_name_delete, pwd_delete;
    private RelativeLayout loginforqq,register_div,xuxianarea;
    private LinearLayout login_div,loginsuccessforqq_div;
    /**
     * Points to the most recently created instance, assigned in onCreate.
     */
    public static Activity mActivity = null;
    /**
     * Recreated in every initView; the login call, the profile fetch in mhandler and any outside
     * user share this one instance.
     */
    public static Tencent tencent;
    private BaseUiListener blistener;
    /**
     * Comma-separated permission list passed to tencent.login.
     */
    private String scope = "get_user_info,get_simple_userinfo,all";
    private String nickname =  "";
    /**
     * Filled by BaseUiListener after a successful authorization; checkQQ sends it and the bind
     * intents pass it on as "openid".
     */
    private String open_id =  "";
    /**
     * Set to "1" by checkQQ when the server has no usable token for the QQ account, which makes it
     * show the nickname panel.
     */
    private String qqSuccess =  "";
    private String altermsg =  "";
    /**
     * Intent extra "which"; when non-empty, leaving the screen sends the MAIN_ACTION broadcast
     * first.
     */
    private String which = "";
    private IBaseInfoDs baseInfoDs = null;
    private BaseInfo info = null;

    public LoginActivity() {
        // Fetched at construction, before onCreate, so the data source is ready for either login
        // path.
        baseInfoDs = DSFactory.getInstance().getBaseInfoDs();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mActivity = this;
        initView();
    }


    private void initView() {
        which = getIntent().getStringExtra("which");
        // The last username saved by clickLoginOk pre-fills the field; the password is never
        // pre-filled.
        String username=SharedPreferencesUtils.getUserName();

        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        blistener = new BaseUiListener();
        login_div = (LinearLayout) findViewById(R.id.login_div);
        loginsuccessforqq_div = (LinearLayout) findViewById(R.id.loginsuccessforqq_div);
        forget_pwd_text = (TextView) findViewById(R.id.forget_pwd_text);
        login_ok_btn = (Button) findViewById(R.id.login_ok_btn);
        login_ok_btn.setOnClickListener(this);
        loginforqq = (RelativeLayout) findViewById(R.id.loginforqq);
        // Drawable alpha runs from 0 to 255, so 75 is about 29% opacity; onTouch raises it to 150
        // while pressed and restores 75 on release.
        loginforqq.getBackground().setAlpha(75);
        loginforqq.setOnTouchListener(this);
        user_name_delete = (ImageView) findViewById(R.id.user_name_delete);
        pwd_delete = (ImageView) findViewById(R.id.pwd_delete);
        forget_pwd_text.setOnClickListener(this);
        loginforqq.setOnClickListener(this);
        user_name_delete.setOnClickListener(this);
        pwd_delete.setOnClickListener(this);
        user_name_text = (EditText) findViewById(R.id.user_name_text);
        user_name_text.setText(username);
        // 102 of 255 is 40% opacity, the unfocused level; onFocusChange switches between 102 and
        // 155.
        user_name_text.getBackground().setAlpha(102);
        pwd_text = (EditText) findViewById(R.id.pwd_text);
        pwd_text.getBackground().setAlpha(102);
        register_div=(RelativeLayout)findViewById(R.id.register_div);
        // Fully transparent until pressed; onTouch shows 80 on ACTION_DOWN and returns to 0 on
        // ACTION_UP.
        register_div.getBackground().setAlpha(0);
        register_div.setOnTouchListener(this);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        register_div.setOnClickListener(this);
        back_btn.setOnClickListener(this);

        xuxianarea = (RelativeLayout) findViewById(R.id.xuxianarea);
        closeqq = (TextView) findViewById(R.id.closeqq);
        register = (TextView) findViewById(R.id.register);
        textusername = (TextView) findViewById(R.id.textusername);
        firstenter = (Button) findViewById(R.id.firstenter);
        haveaccount = (Button) findViewById(R.id.haveaccount);
        closeqq.setOnClickListener(this);
        register.setOnClickListener(this);
        firstenter.setOnClickListener(this);
        haveaccount.setOnClickListener(this);
        pwd_text.setOnFocusChangeListener(this);
        user_name_text.setOnFocusChangeListener(this);
        // When focusable, the username field starts at the focused level 155 instead of 102.
        if (user_name_text.isFocusable()) {
            user_name_text.getBackground().setAlpha(155);
        }
    }

    /**
     * 发送广播通知主界面
     */
    private void registerBroadCast() {
        // Broadcasts action MAIN_ACTION with LOGIN_OUT_VALUE set to true; only sent when "which"
        // is non-empty.
        Intent intent=new Intent();
        intent.setAction("MAIN_ACTION");
        intent.putExtra("LOGIN_OUT_VALUE",true);
        sendBroadcast(intent);
    }

    @Override
    public void onBackPressed() {
        if(!TextUtils.isEmpty(which)){

            registerBroadCast();
        }
        // finish is called first, so the broadcast above is sent before the activity closes.
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pwd_delete: {
                pwd_text.setText("");
            }
            break;
            case R.id.back_btn:
                if(!TextUtils.isEmpty(which)){
                    registerBroadCast();
                }
                finish();
                break;
            case R.id.register_div:
                // Request code 17 is handled in onActivityResult, which may fill the fields and
                // log in automatically.
                AndroidUtil.startActivity(LoginActivity.this, RegisterActivity.class, null,17);
                break;
            case R.id.user_name_delete:
                user_name_text.setText("");
                break;
            case R.id.login_ok_btn:
                // The button stays disabled until clickLoginOk ends in a validation error, a
                // server reply or a parse failure, so one tap cannot send two requests.
                login_ok_btn.setClickable(false);
                login_ok_btn.setFocusable(false);
                clickLoginOk();
                break;
            case R.id.forget_pwd_text: {
                Intent intent = new Intent(LoginActivity.this, ForgetPwdHtmlActivity.class);
                // Query string carries the version, the platform, the current time in
                // milliseconds, the saved account token and the api name; the page opens in
                // ForgetPwdHtmlActivity under the "url" extra.
                String url = "http://app.jobsite.example?";
                url += "ver=v1.0";
                url += "&mobilesys=android";
                url += "&time=" + System.currentTimeMillis();
                url += "&token=" + SharedPreferencesUtils.getAccountToken();
                url += "&apiname=forgetpassword";

                intent.putExtra("url", url);
                startActivity(intent);
            }
            break;
            case R.id.loginforqq: {
                // Authorization result arrives in blistener.onComplete, which starts the profile
                // fetch via mhandler.
                tencent.login(this, scope, blistener);
            }
            break;
            case R.id.closeqq:
                // Undoes what checkQQ does on an unbound account: hides the nickname panel and
                // shows the normal login views again.
                xuxianarea.setVisibility(View.VISIBLE);
                loginforqq.setVisibility(View.VISIBLE);
                login_div.setVisibility(View.VISIBLE);
                loginsuccessforqq_div.setVisibility(View.GONE);
                break;
            case R.id.register:
                AndroidUtil.startActivity(LoginActivity.this, RegisterActivity.class);
                break;
            case R.id.firstenter:
                Intent bindPhoneIntent = new Intent(LoginActivity.this, QQLoginForBindphoneActivity.class);
                bindPhoneIntent.putExtra("openid",open_id);
                // onActivityResult only accepts this request when the result code is also 1537;
                // 1538 below follows the same pairing.
                startActivityForResult(bindPhoneIntent, 1537);
                break;
            case R.id.haveaccount:
                Intent bindAccountIntent = new Intent(LoginActivity.this, QQLoginForBindAccountActivity.class);
                bindAccountIntent.putExtra("openid",open_id);
                startActivityForResult(bindAccountIntent, 1538);
                break;
            default:

                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Registration result: an empty state or "-1" closes this screen, "login" copies the
        // returned username and password into the fields, and any other state also closes it.
        if(requestCode==17&&data!=null&&data.getExtras()!=null){
            String state=data.getExtras().getString("state");
            if(TextUtils.isEmpty(state)||state.equals("-1")){

                finish();
                return;
            }else{
                if(state.equals("login")){
                    user_name_text.setText(data.getExtras().getString("username"));
                    pwd_text.setText(data.getExtras().getString("pwd"));
                    // With "auto" true the login runs immediately; otherwise the user still has to
                    // press the button.
                    if(data.getExtras().getBoolean("auto")){
                        clickLoginOk();

                    }

                }else{
                    finish();
                    return;
                }

            }
        }
        if (requestCode == 1537 && resultCode == 1537) {
            // The bind screen returns the server response under "result", which goes through the
            // same handling as a direct QQ login.
            String result=data.getExtras().getString("result");
            qqLoginSuccess(result);
        }
        if (requestCode == 1538 && resultCode == 1538) {
            String result=data.getExtras().getString("result");
            qqLoginSuccess(result);
        }
    }

    /**
     * Handles a login response for the QQ paths. When "success" is true, data must contain token,
     * resume, device_effect and a detail object with photo; any missing key raises JSONException
     * and shows the failure toast. When "success" is false, the server's "msg" is shown in a
     * dialog.
     */
    public void qqLoginSuccess(String json){
        try {
            JSONObject jo = new JSONObject(json);
            if (jo.getBoolean("success")) {
                String token = jo.getJSONObject("data").getString("token");
                boolean isHaveResume = jo.getJSONObject("data").getBoolean("resume");
                boolean deviceEffect = jo.getJSONObject("data").getBoolean("device_effect");

                // The token is saved before the BaseInfo is built because getPersionIdByToken
                // reads it from the saved account.
                SharedPreferencesUtils.loginAccountSaveParamater(token, isHaveResume, deviceEffect);
                // The message is only sent when the application has a handler registered.
                if (JianZhiApplication.handler != null) {
                    Message msg = Message.obtain();
                    msg.what = 2457;
                    msg.obj = "";
                    JianZhiApplication.handler.sendMessage(msg);
                }
                //向数据库插入一条数据
                JSONObject resumeInfo = jo.getJSONObject("data").getJSONObject("detail");
                BaseInfo info = new BaseInfo();
                info.setPhotoUrl(resumeInfo.getString("photo"));
                // The whole detail object is stored as text, so its fields can be read back later
                // without another request.
                info.setResumeContent(resumeInfo.toString());
                info.setToken(AndroidUtil.getPersionIdByToken());
                baseInfoDs.insertBaseInfo(info);
                // Global flag that other screens can read after this activity closes.
                ConstantCode.loginSuccess = "1";// 登录成功
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                alterDialog(jo.getString("msg"));
            }
        } catch (JSONException e) {
            AndroidUtil.toast(LoginActivity.this, "登录失败！");
            e.printStackTrace();
        }
    }
    /**
     * 登录
     */
    private void clickLoginOk() {
        // Password is trimmed but the username is not, so leading or trailing spaces in the
        // username are sent as typed.
        String password = pwd_text.getText().toString().trim();
        String username = user_name_text.getText().toString();
        Mademd5 md = new Mademd5();
        // Sends characters 8 through 23 of the string toMd5 returns, 16 characters, as the
        // password; the string must be at least 24 characters long or substring throws.
        String pwd = md.toMd5(password).substring(8, 24);
        // Both validation branches re-enable the button, because onClick disabled it before
        // calling here.
        if (TextUtils.isEmpty(username)) {
            login_ok_btn.setClickable(true);
            login_ok_btn.setFocusable(true);
            altermsg = "请输入用户名";
            alterDialog(altermsg);
        } else if (TextUtils.isEmpty(password)) {
            login_ok_btn.setClickable(true);
            login_ok_btn.setFocusable(true);
            altermsg = "请输入密码";
            alterDialog(altermsg);
        } else {
            // Username and typed password are saved before the request, so they persist even if
            // the login then fails.
            SharedPreferencesUtils.setUserName(username);
            SharedPreferencesUtils.setPwd(password);

            Map<String, String> map = new HashMap<String, String>();
            map.put("username", username);
            map.put("password", pwd);
            // Modal progress dialog; every branch of the callback below dismisses it.
            final CustomProgressDialog dialog = new CustomProgressDialog(LoginActivity.this, "");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // The callback handles three outcomes: an empty response, a parsed response with
            // success true or false, and unparsable text; each restores the button.
            NetWorkRequest.request("person_login", map, new IRequest() {
                @Override
                public void respone(String response) {
                    if (TextUtils.isEmpty(response)) {
                        login_ok_btn.setClickable(true);
                        login_ok_btn.setFocusable(true);
                        AndroidUtil.toast(LoginActivity.this, "登录失败，服务器繁忙");
                        dialog.dismiss();
                    } else {
                        try {
                            JSONObject jo = new JSONObject(response);
                            // The value is discarded, but a missing or non-integer "code" throws
                            // and sends the response to the failure branch.
                            jo.getInt("code");
                            if (jo.getBoolean("success")) {
                                String token = jo.getJSONObject("data").getString("token");
                                boolean isHaveResume = jo.getJSONObject("data").getBoolean("resume");
                                boolean deviceEffect = jo.getJSONObject("data").getBoolean("device_effect");

                                // Same persistence steps as qqLoginSuccess, plus a success toast.
                                SharedPreferencesUtils.loginAccountSaveParamater(token, isHaveResume, deviceEffect);
                                AndroidUtil.toast(LoginActivity.this, "登录成功!");
                                if (JianZhiApplication.handler != null) {
                                    Message msg = Message.obtain();
                                    msg.what = 2457;
                                    msg.obj = "";
                                    JianZhiApplication.handler.sendMessage(msg);
                                }
                                //向数据库插入一条数据
                                JSONObject resumeInfo = jo.getJSONObject("data").getJSONObject("detail");
                                BaseInfo info = new BaseInfo();
                                info.setPhotoUrl(resumeInfo.getString("photo"));
                                info.setResumeContent(resumeInfo.toString());
                                info.setToken(AndroidUtil.getPersionIdByToken());
                                baseInfoDs.insertBaseInfo(info);
                                ConstantCode.loginSuccess = "1";// 登录成功
                                setResult(Activity.RESULT_OK);
                                finish();
                                login_ok_btn.setClickable(true);
                                login_ok_btn.setFocusable(true);
                            } else {
                                login_ok_btn.setClickable(true);
                                login_ok_btn.setFocusable(true);
                                alterDialog(jo.getString("msg"));
                            }
                            dialog.dismiss();
                        } catch (JSONException e) {
                            login_ok_btn.setClickable(true);
                            login_ok_btn.setFocusable(true);
                            AndroidUtil.toast(LoginActivity.this, "登录失败，服务器繁忙");
                            dialog.dismiss();
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Modal hint dialog used for validation and server messages; tapping outside does not dismiss
     * it.
     */
    private void alterDialog(String msg) {
        DialogHintOne dialog = new DialogHintOne(LoginActivity.this, msg);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the activity; the
     * profile request starts from there once authorization succeeds.
     */
    Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 17) {
                // Fetches the QQ profile with the token the Tencent instance got during login;
                // checkQQ needs its nickname.
                UserInfo info = new UserInfo(LoginActivity.this, tencent.getQQToken());
                info.getUserInfo(new IUiListener() {

                    @Override
                    public void onError(UiError error) {
                        AndroidUtil.toast(LoginActivity.this,"获取用户信息失败！");
                    }

                    @Override
                    public void onComplete(Object response) {

                        // The profile response is passed along uncast-checked; checkQQ only reads
                        // "nickname" from it.
                        JSONObject obj = (JSONObject) response;

                        checkQQ(obj);

                    }

                    @Override
                    public void onCancel() {

                    }

                });
            }
        }
    };

    //使用qq授权
    private class BaseUiListener implements IUiListener {
        public BaseUiListener() {
        }

        @Override
        public void onComplete(Object response) {
            // Only ret 0 counts as success; any other value, or a missing key, leaves open_id
            // unchanged and nothing further happens.
            JSONObject obj = (JSONObject) response;
            try {
                int ret = obj.getInt("ret");
                if (ret == 0) {
                    open_id = obj.getString("openid");
                    Message m = new Message();
                    m.what = 17;
                    // Message 17 is the only code mhandler acts on.
                    mhandler.sendMessage(m);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(UiError error) {
            AndroidUtil.toast(LoginActivity.this, "登录失败！");
        }
    }

    //qq登录检测
    public void checkQQ(JSONObject obj) {
        // Asks the server whether this open_id already has an account. A success with a non-empty
        // token logs in through qqLoginSuccess; anything else shows the nickname panel, where
        // firstenter and haveaccount start the bind flows.
        Map<String, String> map = new HashMap<String, String>();
        map.put("open_id", open_id);

        NetWorkRequest.request("person_loginqq", map, new IRequest() {
            @Override
            public void respone(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    if (jo.getBoolean("success")){
                        // A success with an empty token still counts as an unbound account.
                        if(!jo.getJSONObject("data").getString("token").equals("")){
                            qqLoginSuccess(result);
                            AndroidUtil.toast(LoginActivity.this, "登录成功!");
                        }else{
                            qqSuccess = "1";
                        }
                    }else {
                        qqSuccess = "1";
                    }
                    if(qqSuccess.equals("1")){
                        // If the profile has no "nickname", getString throws and the catch below
                        // leaves the screen as it was.
                        nickname = obj.getString("nickname");
                        // An empty nickname also leaves the normal login views in place.
                        if (!nickname.equals("")) {
                            textusername.setText(nickname);
                            login_div.setVisibility(View.GONE);
                            xuxianarea.setVisibility(View.GONE);
                            loginforqq.setVisibility(View.GONE);
                            loginsuccessforqq_div.setVisibility(View.VISIBLE);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Both text fields use the same levels: 155 of 255 while focused, 102 otherwise.
        switch (v.getId()) {
            case R.id.pwd_text: {

                if (hasFocus) {
                    v.getBackground().setAlpha(155);
                } else {
                    v.getBackground().setAlpha(102);
                }
            }
            break;
            case R.id.user_name_text:
                if (hasFocus) {
                    v.getBackground().setAlpha(155);
                } else {
                    v.getBackground().setAlpha(102);
                }
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Press feedback only: each view brightens on ACTION_DOWN and returns to its resting alpha
        // on ACTION_UP.
        if (v.getId() == R.id.register_div) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.getBackground().setAlpha(80);
                    break;
                case MotionEvent.ACTION_UP:
                    v.getBackground().setAlpha(0);
                    break;
            }
        }
        if (v.getId() == R.id.loginforqq) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.getBackground().setAlpha(150);
                    break;
                case MotionEvent.ACTION_UP:
                    v.getBackground().setAlpha(75);
                    break;
            }
        }
        // Returning false leaves the event unconsumed, so the click listeners on these views still
        // fire.
        return false;
    }
}
