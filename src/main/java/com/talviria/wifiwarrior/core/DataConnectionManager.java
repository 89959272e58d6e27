/*
 * Wraps a ConnectivityManager to answer whether any network or Wi-Fi is connected, and reads or
 * switches mobile data by calling getMobileDataEnabled and setMobileDataEnabled by name through
 * reflection. Every method catches exceptions and falls back to false.
 */
package com.talviria.wifiwarrior.core;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.lang.reflect.Method;

public class DataConnectionManager {
	public static final String TAG = "DataConnectionManager";
	private ConnectivityManager mCM = null;
	public DataConnectionManager(ConnectivityManager cm) {
		mCM = cm;
	}
	public boolean isNetworkAvailable() {
		boolean ret = false;
		try {
			if (mCM != null) {
				NetworkInfo[] info = mCM.getAllNetworkInfo();
				if (info != null) {
					// The loop does not stop at the first match, so every connected network type
					// gets logged.
					for (int i= 0; i < info.length; i++)
					{
						if (info[i].getState() == NetworkInfo.State.CONNECTED)
						{
							Log.d(TAG, "Have network available, Type is." + info[i].getTypeName());
							ret = true;
						}
					}
				}
			}

			// WiMAX is queried on its own only when no entry from getAllNetworkInfo was connected.
			if (!ret) {
				NetworkInfo wiMax = mCM.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
				if (wiMax != null && wiMax.isConnected()) {
					Log.d(TAG, "Have network available, Type is." + wiMax.getTypeName());
					ret = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public boolean isWiFiAvailable() {
		boolean ret = false;
		try {
			NetworkInfo networkInfo = mCM.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// A missing Wi-Fi info object throws here, and the catch returns false.
			ret = networkInfo.isConnected();  
		} catch (Exception e) {
			e.printStackTrace();
		}
	    
	    return ret;
	}
	
	// 判断手机GPRS数据是否已开启
	public boolean isMobileDataEnabled() {
		Boolean isOpened = false;
		if (mCM != null) {
			try {
				Class<?> cmClass = mCM.getClass();
				// Null argument arrays select and call the no-argument method.
				Class<?>[] argClasses = null;
				Object[] argObject = null;
				Method method = cmClass.getMethod("getMobileDataEnabled", argClasses);
					
				isOpened = (Boolean) method.invoke(mCM, argObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isOpened;
	}

	// 开启/关闭手机流量
	public boolean enableMobileData(boolean enabled){
		// 保存之前的状态
		boolean isOpened = isMobileDataEnabled();
		// 如果当前状态和传进来状态不一样
		if (isOpened == !enabled) {
			// For example, with data on and enabled false, isOpened == !false holds, so
			// setMobileDataEnabled(false) is invoked; with equal states nothing is called. The
			// return value is the state before the call, not whether the switch succeeded.
			try {
				Class<?> cmClass = mCM.getClass();
				Class<?>[] argClasses = new Class[1];
				argClasses[0] = boolean.class;
				Method method = cmClass.getMethod("setMobileDataEnabled", argClasses);

				method.invoke(mCM, enabled);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// 返回之前的状态
		return isOpened;
	}
}
