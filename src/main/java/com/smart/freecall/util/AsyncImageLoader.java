/*
 * Serves task icons to an expandable list without blocking it. loadDrawable returns a cached
 * Drawable at once, or null; on a miss it starts a thread that reads or downloads the file. The
 * result is posted to the main thread, which clears the url from loading, caches the Drawable
 * behind a SoftReference and refreshes the adapter, so the list asks again and finds it.
 * imageCache and loading are otherwise touched only inside loadDrawable, so it must be called on
 * the main thread too.
 */
package com.smart.freecall.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.BaseExpandableListAdapter;

import com.smart.freecall.activity.CallApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;

/**
 * 后台下载图标到 CallApplication.DIR_icon, 下载完刷新列表
 */
public class AsyncImageLoader {

	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	/** 正在下载的 url (只在主线程访问) */
	private HashSet<String> loading = new HashSet<String>();

	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 返回已缓存的图标; 没有时返回 null, 后台下载完成后 adapter.notifyDataSetChanged()
	 */
	public Drawable loadDrawable(final String imageUrl, final BaseExpandableListAdapter adapter) {
		SoftReference<Drawable> ref = imageCache.get(imageUrl);
		// A SoftReference may be cleared under memory pressure; the icon is then fetched again,
		// usually from its disk file.
		if (ref != null && ref.get() != null) {
			return ref.get();
		}
		// add returns false for a url already downloading, so repeated list redraws start only one
		// thread per url.
		if (!loading.add(imageUrl)) {
			return null;
		}
		new Thread() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl);
				handler.post(new Runnable() {
					@Override
					public void run() {
						loading.remove(imageUrl);
						// On failure nothing is cached and the url leaves loading, so a later call
						// retries.
						if (drawable != null) {
							imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		}.start();
		return null;
	}

	/** 下载到 DIR_icon/<url的MD5>.img (已下载过的直接读), 失败返回 null */
	static Drawable loadImageFromUrl(String url) {
		// The same url always maps to the same file name, so the disk copy is reused across calls
		// and restarts.
		String path = CallApplication.DIR_icon + Md5Util.getMD5Str(url) + ".img";
		if (new File(path).exists()) {
			return Drawable.createFromPath(path);
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(path);
			byte[] buffer = new byte[4096];
			for (int len; (len = in.read(buffer)) != -1;) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			conn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
			// Deleting the partial file keeps a broken download from being read as cached next
			// time.
			new File(path).delete();
			return null;
		}
		return Drawable.createFromPath(path);
	}
}
