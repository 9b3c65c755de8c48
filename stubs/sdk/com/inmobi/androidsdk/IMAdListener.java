// Stand-in for the InMobi ad SDK's banner listener (com.inmobi.androidsdk.IMAdListener).
package com.inmobi.androidsdk;

public interface IMAdListener {
	void onShowAdScreen(IMAdView adView);

	void onDismissAdScreen(IMAdView adView);

	void onAdRequestCompleted(IMAdView adView);

	void onLeaveApplication(IMAdView adView);

	void onAdRequestFailed(IMAdView adView, IMAdRequest.ErrorCode errorCode);
}
