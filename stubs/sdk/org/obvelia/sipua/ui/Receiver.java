// Stand-in for the embedded SIP phone engine's entry point (org.obvelia.sipua.ui.Receiver):
// holds the one engine, the current call and the ringback state.
package org.obvelia.sipua.ui;

import android.content.Context;

import org.obvelia.sipua.ObveliaEngine;
import org.obvelia.sipua.phone.Call;

public class Receiver {
	public static ObveliaEngine mObveliaEngine;
	public static Call ccCall;
	/** true while an outgoing call rings and is not answered yet */
	public static volatile boolean ringing;
	/** set by pos(true) when the app ends: no automatic re-registration after that */
	static volatile boolean stopped;

	public static synchronized ObveliaEngine engine(Context context) {
		if (mObveliaEngine == null) {
			mObveliaEngine = new ObveliaEngine(context.getApplicationContext());
			stopped = false;
		}
		return mObveliaEngine;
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
			if (mObveliaEngine != null)
				mObveliaEngine.halt();
		} else if (mObveliaEngine != null && !stopped) {
			mObveliaEngine.registerMore();
		}
	}
}
