/*
 * Downloads an APK for a url into a file named after the url's MD5, shows progress and the result
 * in a notification, then launches the installer. fileExistPath picks external app storage,
 * falling back to internal storage when there is none, and isFileExist and createSaveFile build on
 * it. downloadAppFile writes to a .tmp file and renames it only after the stream ends. Its
 * notification id comes from DownLoadNotification's list keyed by fileName; that entry is removed
 * whatever the outcome, and on success the id is stored in CallApplication.mNotificationMap under
 * the APK's package name.
 */
package com.smart.freecall.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.smart.freecall.activity.CallApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 应用(APK)下载: 每个 url 对应一个文件, 名字是 url 的 MD5 加 ".apk"
 */
public class DownloadUtil {

	/** 存储卡上本应用的目录, 没有时返回 "" */
	public static String getSDPath(Context context) {
		File dir = context.getExternalFilesDir(null);
		return dir == null ? "" : dir.getAbsolutePath();
	}

	/** url 对应的本地文件路径 */
	public static String fileExistPath(String url) {
		String dir = getSDPath(CallApplication.context);
		if ("".equals(dir)) {
			dir = CallApplication.context.getFilesDir().getAbsolutePath();
		}
		// Each url always maps to one file, such as <dir>/download/<md5 of url>.apk, so a repeated
		// download reuses the same path.
		return dir + "/download/" + Md5Util.getMD5Str(url) + ".apk";
	}

	public static boolean isFileExist(String url) {
		return new File(fileExistPath(url)).exists();
	}

	public static File createSaveFile(String url) {
		File file = new File(fileExistPath(url));
		// The download subdirectory may not exist yet; mkdirs creates it together with any missing
		// parents.
		file.getParentFile().mkdirs();
		return file;
	}

	/**
	 * 下载 url 到 file, 通知栏显示进度; 完成后提示安装, 并记下 APK 包名对应的通知id
	 * @return 下载的字节数
	 */
	public static long downloadAppFile(String url, File file, String fileName,
			Context context, Class mClass, DownLoadNotification notification)
			throws IOException {
		Integer id = DownLoadNotification.downLoadNotificationIDList.get(fileName);
		String[] urlParts = url.split("/");
		// The last path segment becomes the notification title; for example, a url ending in
		// "/x/app.apk" gives "app.apk".
		String title = urlParts[urlParts.length - 1];
		// 先写临时文件, 下载完才改名, 未下完的文件不会被当作已下载
		File tmp = new File(file.getAbsolutePath() + ".tmp");
		long total = 0;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = null;
		OutputStream out = null;
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// -1 when the server sends no length, in which case no progress is shown.
			long size = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(tmp);
			byte[] buffer = new byte[8192];
			int len, percent = 0;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				total += len;
				// Updates only after progress grows by at least 5 points. For example, a first
				// jump to 7% shows 7, and the next update waits for 12% or more.
				if (size > 0 && total * 100 / size >= percent + 5) {
					percent = (int) (total * 100 / size);
					notify(notification, id, context, title, "已下载" + percent + "%",
							notification.downLoadPendingIntent);
				}
			}
			out.close();
			// Set to null after closing so the finally block does not close it a second time.
			out = null;
			if (!tmp.renameTo(file)) {
				throw new IOException("rename failed: " + file);
			}
		} catch (IOException e) {
			tmp.delete();
			notify(notification, id, context, title, "下载失败",
					notification.downLoadPendingIntent);
			// Rethrown so the caller sees the failure; finally still runs, closing the streams and
			// dropping the id entry.
			throw e;
		} finally {
			if (in != null) {
				try { in.close(); } catch (IOException e) { }
			}
			if (out != null) {
				try { out.close(); } catch (IOException e) { }
			}
			conn.disconnect();
			// Removed whether the download succeeded or failed.
			DownLoadNotification.downLoadNotificationIDList.remove(fileName);
		}

		// 安装
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		installIntent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notify(notification, id, context, title, "下载完成, 点击安装",
				PendingIntent.getActivity(context, 0, installIntent, 0));
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(
				file.getAbsolutePath(), 0);
		// getPackageArchiveInfo gives null for a file it cannot parse, and then no package mapping
		// is stored.
		if (info != null && id != null) {
			CallApplication.mNotificationMap.put(info.packageName, id);
		}
		context.startActivity(installIntent);
		return total;
	}

	private static void notify(DownLoadNotification n, Integer id, Context context,
			String title, String text, PendingIntent pi) {
		// A null id means no notification was registered for this fileName, so every update is
		// silently skipped.
		if (id == null) {
			return;
		}
		n.downNotification.setLatestEventInfo(context, title, text, pi);
		n.downLoadNotificationManager.notify(id, n.downNotification);
	}
}
