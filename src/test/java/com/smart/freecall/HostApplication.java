package com.smart.freecall;

import com.smart.freecall.activity.CallApplication;
import com.smart.freecall.condition.View_TongXunLu;
import com.smart.freecall.util.Constant;
import com.smart.freecall.util.RequestManager;

import org.sipdroid.sipua.ui.CallManager;
import org.sipdroid.sipua.ui.Receiver;

/**
 * The app as a phone starts it: each test is a fresh process (the statics a process starts with),
 * on a device that has its SIM and network before the app's own onCreate reads them.
 */
public class HostApplication extends CallApplication {

	@Override
	public void onCreate() {
		RequestManager.nameValuePairs.clear();
		View_TongXunLu.linkmans.clear();
		Receiver.mSipdroidEngine = null;
		Receiver.ccCall = null;
		CallManager.isRegSucc = false;
		Constant.timelong = null;
		Host.device(this);
		super.onCreate();
	}
}
