/*
 * Wraps the SIP engine reached through Receiver for a dialer screen. init reads the per-package
 * SIP preferences, may prompt once to change the port or the default call type, and then asks the
 * engine to register. call normalizes a dialed number before handing it to the engine. reject
 * silences the ringtone, marks the call disconnected and rejects it on a background thread after a
 * delay.
 */
package org.sipdroid.sipua.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.smart.freecall.R;
import com.smart.freecall.util.CommonUtil;
import com.smart.freecall.util.Constant;

import org.sipdroid.sipua.phone.Call;

public class CallManager {
	private Context context;
	private static AlertDialog m_AlertDlg;
	public static final String preferences_name = "preferences_sip";

	public CallManager(Context context) {
		this.context = context;
	}

	public static boolean isShowNumber() {
		return Constant.isShowPN();
	}

	public static String getLocalNumber() {
		String number = Constant.getCell();
		if (TextUtils.isEmpty(number)) {
			number = "";
		}
		return number;
	}

	/**
	 * Volatile so a value written on one thread is seen by readers on another without locking.
	 */
	public static volatile boolean isRegSucc = false;

	public void init() {
		// The file name is the package name plus "_preferences_sip"; the dialog listeners reopen
		// the same file.
		final SharedPreferences settings = context.getSharedPreferences(context.getPackageName() + "_" + preferences_name, Context.MODE_PRIVATE);
		if (!settings.getBoolean("noport", false)) {
			boolean ask = false;
			// Two accounts are checked: suffix "" for the first, "1" for the second.
			for (int i = 0; i < 2; i++) {
				String suffix = "";
				if (i != 0)
					suffix += i;
				// An account triggers the prompt only if its server is pbxes.org (also the default
				// when unset), its username is non-empty and its port equals
				// Settings.DEFAULT_PORT.
				if (settings.getString("server" + suffix, "pbxes.org").equals("pbxes.org")
						&& settings.getString("username" + suffix, "").length() != 0
						&& settings.getString("port" + suffix, Settings.DEFAULT_PORT).equals(Settings.DEFAULT_PORT))
					ask = true;
			}
			if (ask) {
				new AlertDialog.Builder(context).setMessage(R.string.dialog_port)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName() + "_" + preferences_name, Context.MODE_PRIVATE)
										.edit();
								for (int i = 0; i < 2; i++) {
									String suffix = "";
									if (i != 0)
										suffix += i;
									if (settings.getString("server" + suffix, "pbxes.org").equals("pbxes.org")
											&& settings.getString("username" + suffix, "").length() != 0
											&& settings.getString("port" + suffix, Settings.DEFAULT_PORT).equals(Settings.DEFAULT_PORT))
										edit.putString("port" + suffix, "5061");
								}
								// The engine is halted and restarted so it picks up the rewritten
								// port.
								edit.commit();
								Receiver.engine(context).halt();
								Receiver.engine(context).StartEngine();
							}
						}).setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).setNegativeButton(R.string.dontask, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName() + "_" + preferences_name, Context.MODE_PRIVATE)
										.edit();
								// Setting noport sends later init calls to the else branch, so the
								// port prompt is not shown again.
								edit.putBoolean("noport", true);
								edit.commit();
							}
						}).show();
			}
		} else {
			// Offers switching the default from PSTN to SIP unless the user chose not to be asked.
			if (settings.getString("pref", "SIP").equals("PSTN") && !settings.getBoolean("nodefault", false))
				new AlertDialog.Builder(context).setMessage(R.string.dialog_default)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								SharedPreferences.Editor edit = settings.edit();
								edit.putString("pref", "SIP");
								edit.commit();
							}
						}).setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).setNegativeButton(R.string.dontask, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								SharedPreferences.Editor edit = settings.edit();
								edit.putBoolean("nodefault", true);
								edit.commit();
							}
						}).show();
		}
		// show() does not block, so registration starts before the user answers any dialog.
		Receiver.engine(context).registerMore();
	}

	public boolean call(String phoneno) {
		boolean isOK = false;
		if ((m_AlertDlg != null)) {
			m_AlertDlg.cancel();
		}
		if (TextUtils.isEmpty(phoneno)) {
			// Empty input raises an alert and returns false without reaching the engine.
			CommonUtil.alert(context, "被叫号码不能为空!");
			return isOK;
		}
		// 11-digit numbers get a leading 0; "+861..." numbers are rewritten to "01..."
		if (phoneno.length() == 11 && !phoneno.startsWith("0"))
			phoneno = "0" + phoneno;
		String addr = phoneno;
		// A 14-character number skips the 11-digit rule; "+8613800000000" drops "+86" and becomes
		// "013800000000".
		if (phoneno.length() == 14 && phoneno.startsWith("+861"))
			addr = "0" + phoneno.substring(3);
		isOK = Receiver.engine(context).call(addr, true);
		return isOK;
	}

	public void reject() {
		if (Receiver.ccCall != null) {
			Receiver.stopRingtone();
			Receiver.ccCall.setState(Call.State.DISCONNECTED);
		}

		// Handler binds to the calling thread's Looper; after 500 ms rejectcall runs on a separate
		// new thread.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				new Thread() {
					public void run() {
						Receiver.engine(context).rejectcall();
					}
				}.start();
			}
		}, 500);
	}
}
