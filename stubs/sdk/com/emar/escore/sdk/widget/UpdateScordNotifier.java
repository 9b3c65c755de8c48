// Stand-in for the YJF score wall SDK's score callback (com.emar.escore.sdk.widget.UpdateScordNotifier).
// code 1: score fetched (getScore); code 2: score consumed (consumeScore).
package com.emar.escore.sdk.widget;

public interface UpdateScordNotifier {
	void updateScoreSuccess(int code, int currentScore, int changeScore, String message);

	void updateScoreFailed(int errorCode, int type, String errorMsg);
}
