// Stand-in for the DianJin offer wall SDK's activation callback (com.nd.dianjin.listener.AppActivatedListener).
package com.nd.dianjin.listener;

public interface AppActivatedListener {
	void onAppActivatedResponse(int responseCode, Float money);
}
