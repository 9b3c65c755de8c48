// Stand-in for the Domob ad SDK's banner listener (cn.domob.android.ads.DomobAdEventListener).
package cn.domob.android.ads;

import android.content.Context;

public interface DomobAdEventListener {
	void onDomobAdReturned(DomobAdView adView);

	void onDomobAdOverlayPresented(DomobAdView adView);

	void onDomobAdOverlayDismissed(DomobAdView adView);

	void onDomobAdFailed(DomobAdView adView, DomobAdManager.ErrorCode errorCode);

	void onDomobAdClicked(DomobAdView adView);

	Context onDomobAdRequiresCurrentContext();

	void onDomobLeaveApplication(DomobAdView adView);
}
