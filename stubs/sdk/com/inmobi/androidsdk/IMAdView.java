// Stand-in for the InMobi ad SDK's banner (com.inmobi.androidsdk.IMAdView): a plain placeholder.
// loadNewAd completes a moment later (failed without an app id); a click leaves the application.
package com.inmobi.androidsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

public class IMAdView extends TextView {
	private final int adSize;
	private final String appId;
	private IMAdRequest request;
	private IMAdListener listener;
	private boolean loaded;

	public IMAdView(Context context, int adSize, String appId) {
		super(context);
		this.adSize = adSize;
		this.appId = appId;
		setText("广告");
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.LTGRAY);
		setGravity(Gravity.CENTER);
		setClickable(true);
	}

	public void setIMAdRequest(IMAdRequest request) {
		this.request = request;
	}

	public IMAdRequest getIMAdRequest() {
		return request;
	}

	public void setIMAdListener(IMAdListener listener) {
		this.listener = listener;
	}

	public int getAdSize() {
		return adSize;
	}

	public void loadNewAd(IMAdRequest request) {
		this.request = request;
		// the app may set its listener after this call, so the answer comes a moment later
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				loaded = !TextUtils.isEmpty(appId);
				if (listener == null)
					return;
				if (loaded)
					listener.onAdRequestCompleted(IMAdView.this);
				else
					listener.onAdRequestFailed(IMAdView.this, IMAdRequest.ErrorCode.INVALID_REQUEST);
			}
		});
	}

	@Override
	public boolean performClick() {
		if (loaded && listener != null)
			listener.onLeaveApplication(this);
		return super.performClick();
	}
}
