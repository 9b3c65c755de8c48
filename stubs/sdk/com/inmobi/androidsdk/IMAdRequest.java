// Stand-in for the InMobi ad SDK's request (com.inmobi.androidsdk.IMAdRequest).
package com.inmobi.androidsdk;

public class IMAdRequest {
	public enum ErrorCode {
		/** no app id given */
		INVALID_REQUEST
	}

	private boolean testMode;

	public void setTestMode(boolean testMode) {
		this.testMode = testMode;
	}

	public boolean isTestMode() {
		return testMode;
	}
}
