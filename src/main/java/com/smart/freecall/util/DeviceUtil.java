/*
 * Gathers device, SIM, network, build and app-package details into the static fields of
 * RequestParm, then appends them as name/value pairs to RequestManager.nameValuePairs and builds
 * CallApplication.deviceInfo. initDevice is the entry point, and its order matters. initGuid reads
 * the IMEI and IMSI that initDidInfo sets. addDeviceParm must run last because each pair copies
 * its field's value when the pair is created. A persistent guid is kept in a file named
 * default.ini in the app's internal files directory, and it is also written to the SD-card path
 * that DownloadUtil.getSDPath reports.
 */
package com.smart.freecall.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.smart.freecall.activity.CallApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import org.apache.http.message.BasicNameValuePair;

public class DeviceUtil {
	/**
	 * Used for system services, resources, the package manager and the internal files directory.
	 */
	private Context context;

	public DeviceUtil(Context context) {
		this.context = context;
	}

	public void initDevice() {
		getCid();
		getDisplayDpi();
		getPackageInfo();
		initDidInfo();
		getCpuInfo();
		isRooted();
		getMacAddress();
		initGuid();
		addDeviceParm();

		// Built as imei|imsi|<cpuid><mac>|fac, with cpuid and mac joined directly; any field still
		// null is printed as the text "null".
		CallApplication.deviceInfo = RequestParm.imei + "|" + RequestParm.imsi
				+ "|" + RequestParm.cpuid + RequestParm.mac + "|"
				+ RequestParm.fac;

	}

	/**
	 * Appends one pair per RequestParm field in a fixed order. Each BasicNameValuePair holds the
	 * string it was given, so a field changed after this call is not reflected in the list. Null
	 * fields are added as pairs with a null value.
	 */
	void addDeviceParm() {
		RequestManager.nameValuePairs.add(new BasicNameValuePair("pname",
				RequestParm.pname));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("cver",
				RequestParm.cver));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("channel_id",
				RequestParm.channel_id));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("cpuid",
				RequestParm.cpuid));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("imsi",
				RequestParm.imsi));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("imei",
				RequestParm.imei));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("tel",
				RequestParm.tel));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("sim",
				RequestParm.sim));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("dpi",
				RequestParm.dpi));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("dev",
				RequestParm.dev));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("mod",
				RequestParm.mod));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("cpu",
				RequestParm.cpu));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("cputype",
				RequestParm.cputype));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("fac",
				RequestParm.fac));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("sdk",
				RequestParm.sdk));// sdk level
		RequestManager.nameValuePairs.add(new BasicNameValuePair("rel",
				RequestParm.rel));// version
		RequestManager.nameValuePairs.add(new BasicNameValuePair("nettype",
				RequestParm.nettype));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("plf",
				RequestParm.plf));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("root",
				RequestParm.root));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("mac",
				RequestParm.mac));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("guid",
				RequestParm.guid));
	}

	void getDisplayDpi() {
		DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
		float densityDpi = dm.densityDpi;
		// The integer densityDpi is widened to float and bucketed by getDensityType.
		RequestParm.dpi = this.getDensityType(densityDpi);
	}

	/**
	 * Buckets by upper bound: 120 or less is ldpi, up to 160 is mdpi, up to 240 is hdpi, and
	 * anything above is xhdpi. For example, both 320 and 480 yield xhdpi.
	 */
	String getDensityType(float densityDpi) {
		String result = null;
		if (densityDpi <= DisplayMetrics.DENSITY_LOW) {
			result = "ldpi";
		} else if (densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
			result = "mdpi";
		} else if (densityDpi <= DisplayMetrics.DENSITY_HIGH) {
			result = "hdpi";
		} else {
			result = "xhdpi";
		}
		return result;
	}

	/**
	 * Reads this app's own package entry; if the lookup fails, cver, cvername and pname keep their
	 * previous values.
	 */
	void getPackageInfo() {
		PackageManager manager = this.context.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			RequestParm.cver = String.valueOf(info.versionCode);
			RequestParm.cvername = info.versionName;
			RequestParm.pname = info.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	void getCid() {
		RequestParm.channel_id = getMetaValue();
	}

	/**
	 * Reads the integer manifest meta-data entry "freecall" and returns it as text. Bundle.getInt
	 * yields 0 for an absent key, so that case gives "0". Any exception, including a null
	 * metaData, leaves the result as the empty string.
	 */
	public String getMetaValue() {
		ApplicationInfo appInfo = null;
		String channelId = "";
		try {
			appInfo = this.context.getApplicationContext()
					.getPackageManager()
					.getApplicationInfo(context.getApplicationContext().getPackageName(),
							PackageManager.GET_META_DATA);
			channelId = String.valueOf(appInfo.metaData.getInt("freecall"));
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return channelId;
	}

	/**
	 * Copies telephony identifiers and Build properties into RequestParm. Whatever the
	 * TelephonyManager getters return, null included, is stored as is.
	 */
	private void initDidInfo() {
		// TelephonyManager的一些属性来得到我们需要的信息
		TelephonyManager telephonyManager = (TelephonyManager) this.context
				.getSystemService(android.content.Context.TELEPHONY_SERVICE);
		String imsi = telephonyManager.getSubscriberId(); // 获得手机的IMSI号
		RequestParm.imsi = imsi;
		RequestParm.plf = "android";

		String telnum = telephonyManager.getLine1Number(); // 获取本机电话号码
		RequestParm.tel = telnum;
		String simnum = telephonyManager.getSimSerialNumber(); // 获取SIM卡串号
		RequestParm.sim = simnum;
		String imei = telephonyManager.getDeviceId();// 获取IMEI
		RequestParm.imei = imei;
		String device = android.os.Build.BRAND;// 获取手机品牌
		RequestParm.dev = device;
		String version_release = Build.VERSION.RELEASE; // 获取手机的版本
		RequestParm.rel = version_release;
		String model = Build.MODEL; // 手机型号
		RequestParm.mod = model;
		String version_sdk = Build.VERSION.SDK; // 设备SDK版本
		RequestParm.sdk = version_sdk;
		// Null when there is no active connection or it is neither Wi-Fi nor mobile.
		String netType = getWorkNetType(); // 获取手机当前活的网络状态
		RequestParm.nettype = netType;
		String manufacturer = Build.MANUFACTURER; // 厂商
		RequestParm.fac = manufacturer;
		String cpuType = Build.HARDWARE; // 获取硬件
		RequestParm.cputype = cpuType;
		getLocalMacAddress(); // 获取rom的mac地址

	}

	/**
	 * When both IMEI and IMSI are non-empty, the guid is the MD5 of "imei|imsi", so it is the same
	 * for the same device and SIM, and the stored copy is rewritten only when it differs.
	 * Otherwise a stored non-empty value is reused. Only when nothing is stored is a random guid
	 * generated and saved.
	 */
	private void initGuid() {
		String guid = null;
		if (RequestParm.imei != null && !"".equals(RequestParm.imei)
				&& RequestParm.imsi != null && !"".equals(RequestParm.imsi)) {
			//如果存在imei imsi可以取到，则取这两个值做validate code
			guid = Md5Util.getMD5Str(RequestParm.imei + "|" + RequestParm.imsi);
			// An existing but empty file reads back as "", which differs from guid and so triggers
			// a rewrite.
			String savedGuid = getGuidInfo();
			//如果包里面缓存里面的id为空或者跟新生成的不同，则更新
			if (savedGuid == null || !guid.equals(savedGuid)) {
				updateGuidInfo(guid);
			}
		} else {
			//取包里面的缓存数据
			String savedGuid = getGuidInfo();
			//如果不为空，则不更新
			if (savedGuid != null && !"".equals(savedGuid)) {
				guid = savedGuid;
			} else {
				// The seed is the current millis followed by two zero-padded random numbers, which
				// is then hashed. For example, Math.random()*10000 = 42.9 gives "00042", and
				// Math.random()*100000 = 7.3 gives "000007".
				guid = Md5Util.getMD5Str(System.currentTimeMillis()
						+ String.format("%05d", (int) (Math.random() * 10000))
						+ String.format("%06d", (int) (Math.random() * 100000)));
				updateGuidInfo(guid);
			}
		}
		RequestParm.guid = guid;
	}

	/**
	 * Reports "1" if an su binary exists at either path, otherwise "0"; an exception while
	 * checking also gives "0".
	 */
	void isRooted() {
		try {
			File f = new File("/system/bin/su");
			if (!f.exists()) {
				File f2 = new File("/system/xbin/su");
				if (!f2.exists()) {
					RequestParm.root = "0";
				} else {
					RequestParm.root = "1";
				}
			} else {
				RequestParm.root = "1";
			}
		} catch (Exception ex) {
			RequestParm.root = "0";
		}
	}

	void getMacAddress() {
		WifiManager wifi = (WifiManager) this.context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		String macAddr = info.getMacAddress();
		RequestParm.mac = macAddr;
	}

	/**
	 * Runs cat /proc/cpuinfo and scans every line. A line containing "Processor" sets cpu, and one
	 * containing "Serial" sets cpuid, each to the trimmed text after the first colon that follows
	 * the keyword. For example, "Processor : ARMv7 rev 2" gives "ARMv7 rev 2". A later matching
	 * line overwrites an earlier one. With no colon, indexOf returns -1, so the substring starts
	 * at 0 and the whole line is kept.
	 */
	void getCpuInfo() {
		Process process = null;
		try {
			process = Runtime.getRuntime().exec("cat /proc/cpuinfo");
			InputStreamReader ir = new InputStreamReader(
					process.getInputStream());
			BufferedReader input = new BufferedReader(ir);
			String line;
			while ((line = input.readLine()) != null) {
				int loc = line.indexOf("Processor");
				if (loc > -1) {
					RequestParm.cpu = line.substring(
							line.indexOf(":", loc + 9) + 1).trim();
				}
				loc = line.indexOf("Serial");
				if (loc > -1) {
					RequestParm.cpuid = line.substring(
							line.indexOf(":", loc + 6) + 1).trim();
				}
			}
			input.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			// Runs on success and on IOException, so the child process is released either way.
			if (process != null)
				process.destroy();
		}
	}

	/***
	 * 获取当前手机的网络类型: WIFI 返回 "wifi"，移动网络返回 getSIMType() 的结果，无网络返回 null
	 * */
	public String getWorkNetType() {
		// Any active connection type other than Wi-Fi or mobile also falls through to null.
		ConnectivityManager connectivityManager = (ConnectivityManager) this.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo == null) {
			return null;
		}
		if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			return getSIMType();
		}
		return null;
	}

	/***
	 * 获取当前的sim卡的业务类型 3---umts 1---gprs 6---evdoA 4---cdma 2---edge 5---evdo0
	 * 8---hsdpa 9---hsupa 10---hspa 7---1xrtt 15---hspap
	 * 
	 * */
	public String getSIMType() {
		// Maps the listed codes to lowercase labels. Any other code, such as 0 for an unknown
		// type, is returned as its decimal text, so the result is never null or empty.
		TelephonyManager manager = (TelephonyManager) this.context
				.getSystemService(Context.TELEPHONY_SERVICE);
		int simTypeID = manager.getNetworkType();
		String simType = "";
		if (simTypeID == TelephonyManager.NETWORK_TYPE_UMTS) {
			simType = "umts";
		} else if (simTypeID == TelephonyManager.NETWORK_TYPE_GPRS) {
			simType = "gprs";
		} else if (simTypeID == TelephonyManager.NETWORK_TYPE_EVDO_A) {
			simType = "evdoA";
		} else if (simTypeID == TelephonyManager.NETWORK_TYPE_CDMA) {
			simType = "cdma";
		} else if (simTypeID == TelephonyManager.NETWORK_TYPE_EDGE) {
			simType = "edge";
		} else if (simTypeID == TelephonyManager.NETWORK_TYPE_EVDO_0) {
			simType = "evdo0";
		} else if (simTypeID == TelephonyManager.NETWORK_TYPE_HSDPA) {
			simType = "hsdpa";
		} else if (simTypeID == TelephonyManager.NETWORK_TYPE_HSUPA) {
			simType = "hsupa";
		} else if (simTypeID == TelephonyManager.NETWORK_TYPE_HSPA) {
			simType = "hspa";
		} else if (simTypeID == TelephonyManager.NETWORK_TYPE_1xRTT) {
			simType = "1xrtt";
		} else if (simTypeID == TelephonyManager.NETWORK_TYPE_HSPAP) {
			simType = "hspap";
		} else {
			simType = String.valueOf(simTypeID);
		}

		return simType;
	}

	/*
	 * 检查网络连接
	 * 
	 * @param context 上下文参数
	 * 
	 * @return 返回true表示联网正常，返回false 网络无法连接
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Checks every network, not just the active one, and returns true at the first one in the
		// CONNECTED state. A missing ConnectivityManager, a null array or no connected entry gives
		// false.
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
		} else {
			// 如果仅仅是用来判断网络连接
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns the Wi-Fi MAC without storing it in RequestParm.
	 */
	public String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) this.context
				.getSystemService(android.content.Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();// 获取rom的mac地址
	}

	/**
	 * Overwrites internal default.ini with the guid and a line separator. It then always writes
	 * the same value to the SD-card file, even if the internal write failed.
	 */
	public void updateGuidInfo(String guid) {
		String mFileName = this.context.getFilesDir().getAbsolutePath()
				+ "/default.ini";

		PrintWriter out = null;
		try {
			out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(mFileName), "utf-8")));
			out.println(guid);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				out.close();
			}
		}
		//更新本地
		this.updateLocalGuidInfo(guid);
	}

	/**
	 * Joins all lines of internal default.ini without separators, so the trailing line break
	 * written by updateGuidInfo is dropped and the guid reads back unchanged. It uses the SD-card
	 * file only when the internal file does not exist. An empty file gives "", and a read error
	 * returns whatever was read before it.
	 */
	public String getGuidInfo() {
		StringBuilder strBuilder = new StringBuilder();
		
		String mFileName = this.context.getFilesDir().getAbsolutePath()
				+ "/default.ini";

		File file = new File(mFileName);

		try {
			if (!file.exists()) {
				return this.getLocalGuidInfo();
			}
			BufferedReader br = new BufferedReader(new InputStreamReader(
					new FileInputStream(file), "utf-8"));
			String line = null;
			while ((line = br.readLine()) != null) {
				strBuilder.append(line);
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strBuilder.toString();
	}
	
	/**
	 * 更新本地guid
	 * @param guid
	 */
	public void updateLocalGuidInfo(String guid){
		// Writes nothing when getSDPath returns null or empty; otherwise it replaces any previous
		// content of the SD-card file.
		String mFileName = null;
		String sdcardDir = DownloadUtil.getSDPath(this.context);

		if (sdcardDir != null && !"".equals(sdcardDir)) {
			mFileName = sdcardDir + "/default.ini";
		}
		
		//没有SD卡路径，则不写
		if(mFileName == null){
			return;
		}
		
		PrintWriter out = null;
		try {
			out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(mFileName), "utf-8")));
			out.println(guid);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}
	
	/**
	 * Returns null when there is no SD path or the file is missing; otherwise it returns the
	 * file's lines joined as in getGuidInfo.
	 */
	public String getLocalGuidInfo(){
		StringBuilder strBuilder = new StringBuilder();
		String mFileName = null;
		//buffer中没有。则从本机取
		String sdcardDir = DownloadUtil.getSDPath(this.context);

		if (sdcardDir != null && !"".equals(sdcardDir)) {
			mFileName = sdcardDir + "/default.ini";
		}
		//如果本机不存在该档案。则返回空值
		if(mFileName == null || !(new File(mFileName).exists())){
			return null;
		}
		
		try {
			File file = new File(mFileName);
             if(!file.exists()){
            	 return null;
             }
			BufferedReader br = new BufferedReader(new InputStreamReader(
					new FileInputStream(file), "utf-8"));
			String line = null;
			while ((line = br.readLine()) != null) {
				strBuilder.append(line);
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strBuilder.toString();
	}
}
