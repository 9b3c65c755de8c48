// Stand-in for the embedded SIP phone engine's entry point (org.sipdroid.sipua.ui.Receiver):
// holds the one engine, the current call and the ringback state.
package org.sipdroid.sipua.ui;

import android.content.Context;

import org.sipdroid.sipua.SipdroidEngine;
import org.sipdroid.sipua.phone.Call;

public class Receiver {
	public static SipdroidEngine mSipdroidEngine;
	public static Call ccCall;
	/** true while an outgoing call rings and is not answered yet */
	public static volatile boolean ringing;
	/** set by pos(true) when the app ends: no automatic re-registration after that */
	static volatile boolean stopped;

	public static synchronized SipdroidEngine engine(Context context) {
		if (mSipdroidEngine == null) {
			mSipdroidEngine = new SipdroidEngine(context.getApplicationContext());
			stopped = false;
		}
		return mSipdroidEngine;
	}

	public static void stopRingtone() {
		ringing = false;
	}

	public static void pos(boolean off) {
		stopped = off;
	}

	/** expires 0 unregisters; otherwise the engine registers again (unless the app ended). */
	public static void reRegister(int expires) {
		if (expires <= 0) {
			CallManager.isRegSucc = false;
			if (mSipdroidEngine != null)
				mSipdroidEngine.halt();
		} else if (mSipdroidEngine != null && !stopped) {
			mSipdroidEngine.registerMore();
		}
	}
}
