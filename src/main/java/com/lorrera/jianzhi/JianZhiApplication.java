/*
 * Sets up process-wide services once at app start and handles push-related messages posted to a
 * shared static handler. onCreate first initializes the map and share SDKs, then stores the
 * application context and a Volley request queue in holder classes. The push setup comes after
 * that, because it reads the stored context. It then registers a connectivity receiver, prepares
 * file paths, installs the crash handler and starts the log upload service. Other code posts
 * integer-coded messages to the static handler, which re-sets the push alias, uploads the push
 * switch state or calls the logout endpoint.
 */
package com.lorrera.jianzhi;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.toolbox.Volley;
import com.baidu.mapapi.SDKInitializer;
import com.lorrera.jianzhi.db.NetWorkRequest;
import com.lorrera.jianzhi.entry.AppContext;
import com.lorrera.jianzhi.entry.AppRequestQueue;
import com.lorrera.jianzhi.entry.IRequest;
import com.lorrera.jianzhi.service.NetworkBroadcastReceiver;
import com.lorrera.jianzhi.service.UpLoadLogService;
import com.lorrera.jianzhi.util.AndroidUtil;
import com.lorrera.jianzhi.util.ConstantCode;
import com.lorrera.jianzhi.util.CrashHandler;
import com.lorrera.jianzhi.util.FileUtils;
import com.lorrera.jianzhi.util.SharedPreferencesUtils;
import com.lorrera.jianzhi.util.XiaoMiPushUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JianZhiApplication extends Application {


    public static String isPushAct = "";

    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * initializes this class. The codes are checked with separate ifs, but a message has one what
     * value, so only one branch runs.
     */
    public static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes: 2457 carries the alias result String, 2456 carries an Integer switch state,
            // 2455 logs out, 2454 re-sets the alias to the person id of the account token.
            if (msg.what == 2457) {
                // obj must be a String or null; null counts as empty in setMiPushToken and
                // triggers an alias retry when a person id exists.
                String result = (String) msg.obj;
                setMiPushToken(result);
            }
            if (msg.what == 2456) {
                // Unboxing cast: obj must be a non-null Integer, or the cast throws on the handler
                // thread.
                int state = (int) msg.obj;
                uploadPushSwitchState(state);
            }

            if (msg.what == 2455) {
                loginOut();
            }
            if (msg.what == 2454) {
                System.out.println("app-cexiao");
                XiaoMiPushUtil.setAlias(AppContext.getContext(), AndroidUtil.getPersionIdByToken());
            }

        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        SDKInitializer.initialize(this);

        ShareSDK.initSDK(this);

        //初始化上下文工具类
        AppContext.setContext(getApplicationContext());
        //初始化HTTP请求队列工具类
        AppRequestQueue.setmQuenu(Volley.newRequestQueue(this));

        //小米推送使用
        XiaoMiPushUtil.miCount(AppContext.getContext());
        // Must come after AppContext.setContext, since the alias call inside passes
        // AppContext.getContext().
        miPushAbout();

        //注册监听网络状态
        registerNetWorkBrodcast();

        //初始化操作保存目录的值
        FileUtils.initFileOperation();

        //重写捕获异常来进行日志输出
        CrashHandler.getInstance().init(getApplicationContext());

        //上传日志服务
        Intent serviceIntent = new Intent();
        // Uses the stored application context; onCreate runs once per process, so the service is
        // started on each process launch.
        serviceIntent.setClass(AppContext.getContext(), UpLoadLogService.class);
        startService(serviceIntent);
    }


    //小米推送的初始化与相关操作
    private void miPushAbout() {
        // 注册push服务
        if (XiaoMiPushUtil.shouldInit()) {
            // Registration happens only when shouldInit allows it, while the alias step below runs
            // either way.
            MiPushClient.registerPush(this, ConstantCode.APP_ID, ConstantCode.APP_KEY);
        }
        // 打开Log
        XiaoMiPushUtil.miLog();

        //检测token是否为空，只有不为空才设置小米推送标识
        String token = SharedPreferencesUtils.getAccountToken();
        // With no saved token there is no person id, so the alias stays unset until a later
        // handler message sets it.
        if (!TextUtils.isEmpty(token)) {
            //设置推送的标识
            XiaoMiPushUtil.setAlias(AppContext.getContext(), AndroidUtil.getPersionIdByToken());
        }
    }


    /**
     * 注册监听网络的广播
     */
    private NetworkBroadcastReceiver netWorkBroadcast = null;

    private void registerNetWorkBrodcast() {
        // The receiver instance is reused if it exists, but the filter is rebuilt and registered
        // on every call; onCreate calls this once.
        if (netWorkBroadcast == null) {
            netWorkBroadcast = new NetworkBroadcastReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netWorkBroadcast, filter);
    }


    private static void setMiPushToken(final String result) {

        // This is the person id derived from the account token, not the token itself.
        final String token = AndroidUtil.getPersionIdByToken();
        System.out.println("app-resulet：" + result);
        // Re-sets the alias only when a person id exists and the result is empty or anything other
        // than exactly set-alias:success. For example, a null result with id present retries,
        // while set-alias:success does nothing.
        if (!TextUtils.isEmpty(token) && (TextUtils.isEmpty(result) || (!TextUtils.isEmpty(result) && !result.equals("set-alias:success")))) {

            XiaoMiPushUtil.setAlias(AppContext.getContext(), token);
        }
    }

    /**
     * 上传推送开关的当前状态到服务端
     */
    private static void uploadPushSwitchState(final int state) {

        String token = SharedPreferencesUtils.getAccountToken();
        // When logged out, no request is made and the stored device flag is left unchanged.
        if (!TextUtils.isEmpty(token)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("status", String.valueOf(state));
            NetWorkRequest.request("person_device", params, new IRequest() {
                @Override
                public void respone(String string) {
                    try {
                        JSONObject result = new JSONObject(string);
                        if (result.getBoolean("success")) {
                            // The local flag follows the server only after a success reply: state
                            // 1 stores true, and any other value stores false.
                            SharedPreferencesUtils.setDeviceEffect(state == 1 ? true : false);
                        }
                    } catch (JSONException e) {
                        // A reply that is not JSON or lacks success is dropped, and the flag keeps
                        // its old value.
                        e.getLocalizedMessage();
                    }
                }
            });
        }
    }

    //退出登录操作
    private static void loginOut() {
        // Sends the logout request with no parameters and ignores the reply; no local account data
        // is cleared here.
        NetWorkRequest.request("person_logout", null, new IRequest() {
            @Override
            public void respone(String string) {

            }
        });
    }

}
