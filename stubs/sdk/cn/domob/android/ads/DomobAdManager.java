// Stand-in for the Domob ad SDK's manager (cn.domob.android.ads.DomobAdManager): its error codes.
package cn.domob.android.ads;

public class DomobAdManager {
	public enum ErrorCode {
		/** no publisher id given */
		INVALID_PARAMETERS
	}
}
