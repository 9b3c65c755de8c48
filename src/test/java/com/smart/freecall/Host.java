package com.smart.freecall;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;

import java.lang.reflect.Proxy;
import java.security.KeyStore;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import com.smart.freecall.activity.MainActivity;
import com.smart.freecall.util.RequestManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowServiceManager;

import standin.ContactsStandIn;
import standin.SmsStandIn;
import standin.StandInServer;

/** The host's part: the phone as a device has it (SIM, network, contacts) and the stand-in server. */
public final class Host {

	public static StandInServer server;
	public static ContactsStandIn contacts;
	public static SmsStandIn sms;

	public static Application setUp() throws Exception {
		if (server != null) {
			server.stop();
		}
		server = StandInServer.start();
		server.useAsProxy();
		// the device trusts the stand-in's certificate, as with its CA installed
		KeyStore ca = KeyStore.getInstance(KeyStore.getDefaultType());
		ca.load(null, null);
		ca.setCertificateEntry("stand-in", server.certificate());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ca);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(null, tmf.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		Application app = RuntimeEnvironment.getApplication();
		contacts = Robolectric.setupContentProvider(ContactsStandIn.class, "com.android.contacts");
		contacts.add("张三", "zhang san", "13800138000");
		contacts.add("李四", "li si", "010-6543 2100", "13700137000");
		contacts.add("王五", "wang wu", "02087654321");
		sms = Robolectric.setupContentProvider(SmsStandIn.class, "mms-sms");
		ShadowContentResolver.registerProviderInternal("sms", sms);
		return app;
	}

	/** The phone before the app starts: permissions granted, a SIM, Wi-Fi (HostApplication calls it). */
	static void device(Application app) {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
				Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_NETWORK_STATE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId("460001234567890");
		shadowOf(tm).setLine1Number("13912345678");
		shadowOf(tm).setDeviceId("860000000000001");
		network(app, ConnectivityManager.TYPE_WIFI);
		final Binder binder = new Binder();// the SMS service: sending is recorded by ShadowSmsManager
		ISms isms = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] { ISms.class },
				(proxy, method, args) -> method.getName().equals("asBinder") ? binder
						: method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0 : null);
		binder.attachInterface(isms, ISms.class.getName());
		ShadowServiceManager.addBinderService("isms", ISms.class, isms);
	}

	/** Connects the device to Wi-Fi or a mobile network (connect type 1 or 0), or to none with -1. */
	public static void network(int type) {
		network(RuntimeEnvironment.getApplication(), type);
	}

	private static void network(Context context, int type) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Runs the main looper, letting background work finish, until the condition holds (at most 10 s). */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in 10 s");
			}
			Thread.sleep(20);
		}
	}

	/** Starts the app from its launcher screen and waits until it opens the next screen, which is returned. */
	public static Intent launch(Intent welcome) throws Exception {
		final Activity activity = Robolectric.buildActivity(
				com.smart.freecall.activity.WelcomeActivity.class, welcome).setup().get();
		final Intent[] next = new Intent[1];
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
				Intent i;
				while ((i = shadowOf(activity).getNextStartedActivity()) != null) {
					if (i.getComponent() != null && !i.getComponent().getClassName().startsWith("org.sipdroid")) {
						next[0] = i;
					}
				}
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Starts the app as a user does, from WelcomeActivity, and returns the main screen it opens. */
	public static MainActivity startMain() throws Exception {
		Intent next = launch(new Intent());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}
}
