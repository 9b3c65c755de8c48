// Stand-in for the embedded SIP phone engine's registration service (org.sipdroid.sipua.ui.RegisterService).
package org.sipdroid.sipua.ui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class RegisterService extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 保持注册
		Receiver.engine(this).registerMore();
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
