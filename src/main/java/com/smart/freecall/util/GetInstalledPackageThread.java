/*
 * Reports installed apps to the server on its own thread: an empty pack sends every installed
 * package name, otherwise only pack is sent.
 */
package com.smart.freecall.util;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.smart.freecall.activity.CallApplication;

/**
 * 上报已安装的应用: pack 为空时上报全部, 否则只报刚安装的 pack
 */
public class GetInstalledPackageThread extends Thread {

	private String pack;

	public GetInstalledPackageThread(String pack) {
		this.pack = pack;
	}

	@Override
	public void run() {
		String packages = pack;
		// Null and empty both count as empty; names are joined with "|", so three packages give
		// "a|b|c".
		if (TextUtils.isEmpty(packages)) {
			StringBuilder sb = new StringBuilder();
			for (PackageInfo info : CallApplication.context.getPackageManager()
					.getInstalledPackages(0)) {
				if (sb.length() > 0) {
					sb.append("|");
				}
				sb.append(info.packageName);
			}
			packages = sb.toString();
		}
		try {
			RequestManager.scanPackages(packages);
		} catch (Exception e) {
			// Failures are only printed, so the thread ends quietly.
			e.printStackTrace();
		}
	}
}
