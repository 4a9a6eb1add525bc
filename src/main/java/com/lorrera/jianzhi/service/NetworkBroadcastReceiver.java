/*
 * Turns the system connectivity-change broadcast into the app's own broadcast, which carries one
 * boolean. The flag is true when an active network exists and reports itself available, and false
 * otherwise. UpLoadLogService listens for this app broadcast and tries its log upload again when
 * the flag is true.
 */
package com.lorrera.jianzhi.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorrera.jianzhi.entry.AppContext;
import com.lorrera.jianzhi.util.ConstantCode;

/**
 * 网络广播监听器
 * 接收网络连接变化广播，进行消息传递
 */
 
public class NetworkBroadcastReceiver extends BroadcastReceiver{
   // 网络连接的广播监听
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {// 网络状态变化
        	ConnectivityManager mConnectivityManager = (ConnectivityManager)
        			AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        	// getActiveNetworkInfo returns null when no network is active, and the null check
        	// below treats that as no network.
        	NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
        	boolean isNetWork;
        	if (netInfo != null && netInfo.isAvailable()) {

		        /***** 当前的网络连接是可用的 *****/
	        	isNetWork=true;
        	}else{
        		isNetWork=false;
        	}

	        /***** 发送广播 *****/
	        Intent intentService = new Intent();
	        intentService.setAction(ConstantCode.NETWORK_BROADCAST_ACTION);
	        intentService.putExtra(ConstantCode.NETWORK_BROADCAST_TYPE, isNetWork);
	        AppContext.getContext().sendBroadcast(intentService);
        }
       
    }
}
