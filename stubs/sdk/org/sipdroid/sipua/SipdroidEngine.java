// Stand-in for the embedded SIP phone engine (the engine kept in Receiver.mSipdroidEngine).
// No network: registration checks the account in <package>_preferences_sip, a call is answered a
// moment after it is placed, and the status broadcasts are the ones CallScreenActivity listens for.
package org.sipdroid.sipua;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.sipdroid.media.RtpStreamReceiver;
import org.sipdroid.sipua.phone.Call;
import org.sipdroid.sipua.ui.CallManager;
import org.sipdroid.sipua.ui.Receiver;

public class SipdroidEngine {
	public static final String ACTION_IDLE = "action_sip_status_0";
	public static final String ACTION_OUTGOING = "action_sip_status_2";
	public static final String ACTION_INCALL = "action_sip_status_3";
	/** 被叫接听前的时间 */
	public static final long ANSWER_DELAY = 1000;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean running = true;
	private boolean registered;
	private boolean muted;
	private char lastDigit;
	private int lastDigitMs;

	public SipdroidEngine(Context context) {
		this.context = context;
	}

	/** 用账号偏好注册：需有用户名和服务器 */
	public synchronized boolean registerMore() {
		// Only checks the account preferences for a username and server, with no network traffic,
		// unlike Sipdroid, which registers with the SIP server.
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName() + "_" + CallManager.preferences_name, Context.MODE_PRIVATE);
		registered = running && !TextUtils.isEmpty(sp.getString("username", ""))
				&& !TextUtils.isEmpty(sp.getString("server", ""));
		CallManager.isRegSucc = registered;
		return registered;
	}

	public synchronized boolean StartEngine() {
		running = true;
		return registerMore();
	}

	public synchronized void halt() {
		rejectcall();
		running = false;
		registered = false;
		CallManager.isRegSucc = false;
	}

	public synchronized boolean isRegistered() {
		return registered;
	}

	public synchronized boolean call(String number, boolean force) {
		if (!registered || TextUtils.isEmpty(number) || Receiver.ccCall != null)
			return false;
		final Call c = new Call(number);
		Receiver.ccCall = c;
		Receiver.ringing = true;
		muted = false;
		RtpStreamReceiver.speakermode = AudioManager.MODE_IN_CALL;
		context.sendBroadcast(new Intent(ACTION_OUTGOING));
		// Always answered after ANSWER_DELAY here; in Sipdroid the call goes over the network and
		// the remote side decides.
		handler.postDelayed(new Runnable() {
			public void run() {
				synchronized (SipdroidEngine.this) {
					// a call hung up meanwhile (state DISCONNECTED) is not answered
					if (Receiver.ccCall != c || c.getState() != Call.State.DIALING)
						return;
					Receiver.ringing = false;
					c.setState(Call.State.ACTIVE);
				}
				context.sendBroadcast(new Intent(ACTION_INCALL));
			}
		}, ANSWER_DELAY);
		return true;
	}

	/** 挂断当前呼叫；无呼叫时不做任何事 */
	public void rejectcall() {
		synchronized (this) {
			Call c = Receiver.ccCall;
			if (c == null)
				return;
			c.setState(Call.State.DISCONNECTED);
			Receiver.ccCall = null;
			Receiver.ringing = false;
			muted = false;
		}
		// may run on any thread (CallManager.reject uses its own): the broadcast goes out on the main thread
		handler.post(new Runnable() {
			public void run() {
				context.sendBroadcast(new Intent(ACTION_IDLE));
			}
		});
	}

	public synchronized boolean togglemute() {
		muted = !muted;
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setMicrophoneMute(muted);
		return muted;
	}

	public synchronized boolean isMuted() {
		return muted;
	}

	public void speaker(int mode) {
		RtpStreamReceiver.speakermode = mode;
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(mode == AudioManager.MODE_NORMAL);
	}

	/** 通话中发送 DTMF 按键 */
	public synchronized boolean info(char digit, int ms) {
		if (Receiver.ccCall == null || Receiver.ccCall.getState() != Call.State.ACTIVE)
			return false;
		// Only recorded for tests to read; Sipdroid sends the digit to the far end.
		lastDigit = digit;
		lastDigitMs = ms;
		return true;
	}

	public synchronized char getLastDigit() {
		return lastDigit;
	}

	public synchronized int getLastDigitMs() {
		return lastDigitMs;
	}
}
