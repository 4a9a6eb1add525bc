/*
 * Exposes methods to JavaScript in a WebView, tied to a host activity and that WebView through the
 * two-argument constructor. Methods that touch the activity or its views post their work with
 * runOnUiThread, because JavaScript interface calls arrive off the UI thread. The host learns how
 * the page closed from the result code: -3 after autoLogin saves a token, and -2 from closeReg.
 */
package com.lorrera.jianzhi.activity;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorrera.jianzhi.R;
import com.lorrera.jianzhi.util.AndroidUtil;
import com.lorrera.jianzhi.util.SharedPreferencesUtils;

public class AppObj {

    private WebView webView = null;
    private Activity activity = null;

    /**
     * Leaves both fields null, so any method that uses the activity or WebView throws on an
     * instance built this way.
     */
    public AppObj() {

    }

    public AppObj(Activity activity, WebView webView) {

        this.webView = webView;
        this.activity = activity;
    }

    //富文本url监听跳转动作
    @JavascriptInterface
    public void openHtml(String url) {
        // Opens the URL passed from JavaScript in a new ForgetPwdHtmlActivity under the extra key
        // url.
        AndroidUtil.startActivity(activity, ForgetPwdHtmlActivity.class, "url", url);
    }

    //关闭的动作
    @JavascriptInterface
    public void close() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity != null && !activity.isFinishing()) activity.finish();
            }
        });

    }

    //自动登录的绑定设置的
    @JavascriptInterface
    public void autoLogin(String token) {
        // The token is saved before the activity closes, so the caller can read it when it handles
        // result -3.
        SharedPreferencesUtils.setAccountToken(token);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.setResult(-3);
                activity.finish();
            }
        });
    }

    @JavascriptInterface
    public void closeReg() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.setResult(-2);
                activity.finish();
            }
        });
    }

    //设置 标题
    @JavascriptInterface
    public void setTitleName(final String txt) {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The try below only covers posting the Runnable; an exception inside run,
                    // such as a missing title_name view, is not caught there.
                    TextView titlename = (TextView) activity.findViewById(R.id.title_name);
                    titlename.setText(txt);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void toresumeviewUI(final String url) {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //跳转到新的url
    @JavascriptInterface
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }


}
