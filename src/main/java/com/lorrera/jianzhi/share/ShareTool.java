/*
 * Shows a bottom-anchored share sheet with four share targets and a cancel button, then hands the
 * prepared parameters to ShareSDK. The caller supplies the parameters through initShareParams, and
 * onCreate sizes and dims the window before wiring the buttons through showShareWindow. Tapping a
 * target closes the sheet, shows a non-cancellable progress dialog and starts the share. The
 * shared listener closes that progress dialog on completion, cancel or error. onStop also releases
 * the progress dialog, which fixes the order of steps in share.
 */
package com.lorrera.jianzhi.share;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qzone.QZone;

import com.lorrera.jianzhi.R;
import com.lorrera.jianzhi.widget.CustomProgressDialog;

import java.util.HashMap;

/**
 * 功能描述：分享工具
 */
public class ShareTool extends Dialog implements View.OnClickListener {

    public Activity activity;

    private TextView cancal;

    /**
     * Created in onCreate, nulled by dimissAllDialog and recreated on demand by showSaveLoading,
     * so code must not assume it stays non-null.
     */
    public CustomProgressDialog progressDialog = null;

    /**
     * Built only by initShareParams from a non-null model; share reads it and, for some targets,
     * changes its title or site in place.
     */
    private Platform.ShareParams shareParams;

    public ShareTool(Activity activity) {
        super(activity, R.style.Alert_Dialog);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_layout_dialog);


        progressDialog = new CustomProgressDialog(activity, "分享中...");

        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);

        Window win = getWindow();
        win.setWindowAnimations(R.style.timepopwindow_anim_style);
        WindowManager.LayoutParams params = win.getAttributes();

        // Full width, a 40 percent dim behind and bottom gravity make the dialog behave as a sheet
        // rising from the bottom of the screen.
        params.width = dm.widthPixels;
        params.dimAmount = 0.4f;
        win.setAttributes(params);
        win.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        win.setGravity(Gravity.BOTTOM);

        showShareWindow();
    }

    /** 初始化显示分享window **/
    public void showShareWindow() {

        cancal = (TextView) findViewById(R.id.cancal);
        ImageView QQ = (ImageView) findViewById(R.id.QQ);
        ImageView Wechat = (ImageView) findViewById(R.id.Wechat);
        ImageView QZone = (ImageView) findViewById(R.id.QZone);
        ImageView WechatMoments = (ImageView) findViewById(R.id.WechatMoments);

        cancal.setOnClickListener(this);
        QQ.setOnClickListener(this);
        Wechat.setOnClickListener(this);
        QZone.setOnClickListener(this);
        WechatMoments.setOnClickListener(this);

    }

    /** 初始化数据 **/
    public void initShareParams(ShareModel shareModel) {
        // A null model leaves any earlier parameters untouched; the url doubles as title url and
        // site url, and the title doubles as the site name.
        if (shareModel != null) {
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setShareType(4);
            sp.setTitle(shareModel.getTitle());
            sp.setText(shareModel.getText());
            sp.setUrl(shareModel.getUrl());
            sp.setTitleUrl(shareModel.getUrl());
            sp.setSite(shareModel.getTitle());
            sp.setSiteUrl(shareModel.getUrl());
            sp.setImageUrl(shareModel.getImageUrl());
            shareParams = sp;
        }
    }

    @Override
    public void onClick(View v) {
        // Each image id maps to a ShareSDK platform name; QZone uses the library's constant, the
        // others are literal names.
        switch (v.getId()) {
        // qq分享
            case R.id.QQ:
                share("QQ");
                break;
            // 微信
            case R.id.Wechat:
                share("Wechat");
                break;
            // qq空间
            case R.id.QZone:
                share(QZone.NAME);
                break;
            // 朋友圈
            case R.id.WechatMoments:
                share("WechatMoments");
                break;
            // 取消
            case R.id.cancal:
                dismiss();
                break;
        }
    }

    @Override
    protected void onStop() {
        // Runs whenever the sheet is dismissed, including from share, so the progress dialog is
        // released along with the sheet.
        dimissAllDialog();
        super.onStop();
    }

    /** 显示分享中 **/
    public void showSaveLoading() {
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(activity, "分享中...");
        }
        // Shown through runOnUiThread so it also works when called off the UI thread; cancelling
        // is blocked so the user waits for a listener callback.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.show();
                progressDialog.setCancelable(false);
            }
        });
    }

    /** 释放弹窗 **/
    public void dimissAllDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Every outcome only closes the progress dialog; the result map and the error are ignored.
     */
    private PlatformActionListener mPlatformActionListener = new PlatformActionListener() {
        @Override
        public void onCancel(Platform platform, int action) {
            dimissAllDialog();
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            dimissAllDialog();
        }

        @Override
        public void onError(Platform platform, int action, Throwable t) {
            dimissAllDialog();
        }
    };

    private void share(String platName) {

        // dismiss triggers onStop, which dismisses and nulls progressDialog, so showSaveLoading
        // must come after it and recreates the dialog; reversing the two would hide the new
        // progress dialog at once.
        dismiss();
        showSaveLoading();
        Platform platform = ShareSDK.getPlatform(platName);
        platform.setPlatformActionListener(mPlatformActionListener);
        // QZone gets a fixed site name in place of the title that initShareParams set.
        if (QZone.NAME.equals(platName)) {
            shareParams.setSite("示例平台");
        }
        if ("WechatMoments".equals(platName)) {
            // 分享朋友圈 text 显示为 title title 显示为空
            shareParams.setTitle(shareParams.getText());
        }
        platform.share(shareParams);
    }

}
