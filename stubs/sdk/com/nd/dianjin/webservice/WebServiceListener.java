// Stand-in for the DianJin offer wall SDK's request callback (com.nd.dianjin.webservice.WebServiceListener).
package com.nd.dianjin.webservice;

public interface WebServiceListener<T> {
	void onResponse(int responseCode, T t);
}
