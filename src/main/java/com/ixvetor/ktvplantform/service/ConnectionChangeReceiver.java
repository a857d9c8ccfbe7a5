/*
 * Reacts to a broadcast by checking the Wi-Fi and mobile networks separately and showing a long
 * toast that says whether the device is connected; either network in the CONNECTED state is
 * enough.
 */
package com.ixvetor.ktvplantform.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

//监听网络的改变的广播接收器
public class ConnectionChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		//获得ConnectivityManager对象 
    	ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取ConnectivityManager对象对应的NetworkInfo对象  wifi连接
        boolean isWifiConn = false;
        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // getNetworkInfo returns null when the device lacks that network type; the null state then
        // compares unequal to CONNECTED, so that network counts as down.
        NetworkInfo.State wifiState = networkInfo == null ? null : networkInfo.getState();  
        // Only CONNECTED counts; CONNECTING, SUSPENDED or DISCONNECTED all leave the flag false.
        if (wifiState == NetworkInfo.State.CONNECTED) {
        	isWifiConn = true;
        }
        // 获取ConnectivityManager对象对应的NetworkInfo对象  移动数据连接
        boolean isMobileConn = false;
        networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo.State mobileState = networkInfo == null ? null : networkInfo.getState();  
        if (mobileState == NetworkInfo.State.CONNECTED) {
        	isMobileConn = true;
        }        
        //连接状况 
        if (isWifiConn || isMobileConn) {
            Toast.makeText(context, "网络已连接", Toast.LENGTH_LONG).show();
        } else {
        	Toast.makeText(context, "网络已断开", Toast.LENGTH_LONG).show();
        }
	}


}
