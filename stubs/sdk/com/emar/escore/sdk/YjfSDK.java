// Stand-in for the YJF score wall SDK's setup (com.emar.escore.sdk.YjfSDK): keeps the app's ids
// and the time the app was open.
package com.emar.escore.sdk;

import android.content.Context;
import android.os.SystemClock;

import com.emar.escore.sdk.widget.UpdateScordNotifier;

public class YjfSDK {
	private static YjfSDK instance;

	private String appId;
	private String appKey;
	private String devId;
	private String sdkVersion;
	private long openedAt;
	private long openMillis;

	public static synchronized YjfSDK getInstance(Context context, UpdateScordNotifier notifier) {
		if (instance == null)
			instance = new YjfSDK();
		return instance;
	}

	public synchronized void initInstance(String appId, String appKey, String devId, String sdkVersion) {
		this.appId = appId;
		this.appKey = appKey;
		this.devId = devId;
		this.sdkVersion = sdkVersion;
		openedAt = SystemClock.elapsedRealtime();
	}

	public synchronized boolean isInitialized() {
		return appId != null;
	}

	/** 结束计时 */
	public synchronized void recordAppClose() {
		if (openedAt > 0)
			openMillis += SystemClock.elapsedRealtime() - openedAt;
		openedAt = 0;
	}

	public synchronized long getOpenMillis() {
		return openMillis;
	}
}
