// Stand-in for the Domob ad SDK's banner (cn.domob.android.ads.DomobAdView): a plain placeholder.
// It loads by itself once created (ad returned, or failed without a publisher id); a click is the
// ad click, whose landing page (an overlay here) opens nothing and closes at once.
package cn.domob.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

public class DomobAdView extends TextView {
	private final String publisherId;
	private final String placeId;
	private final String adSize;
	private DomobAdEventListener listener;
	private boolean loaded;

	public DomobAdView(Context context, String publisherId, String placeId, String adSize) {
		super(context);
		this.publisherId = publisherId;
		this.placeId = placeId;
		this.adSize = adSize;
		setText("广告 " + adSize);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.LTGRAY);
		setGravity(Gravity.CENTER);
		setClickable(true);
		// the listener is set after the constructor, so the answer comes a moment later
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				loaded = !TextUtils.isEmpty(DomobAdView.this.publisherId);
				if (listener == null)
					return;
				if (loaded)
					listener.onDomobAdReturned(DomobAdView.this);
				else
					listener.onDomobAdFailed(DomobAdView.this, DomobAdManager.ErrorCode.INVALID_PARAMETERS);
			}
		});
	}

	public void setAdEventListener(DomobAdEventListener listener) {
		this.listener = listener;
	}

	public String getPlaceId() {
		return placeId;
	}

	@Override
	public boolean performClick() {
		if (loaded && listener != null) {
			listener.onDomobAdClicked(this);
			listener.onDomobAdOverlayPresented(this);
			listener.onDomobAdOverlayDismissed(this);
		}
		return super.performClick();
	}
}
