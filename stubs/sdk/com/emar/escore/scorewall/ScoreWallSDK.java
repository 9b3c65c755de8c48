// Stand-in for the YJF score wall (com.emar.escore.scorewall.ScoreWallSDK), without a network.
// The score starts at 0; only a test's grantPoints(int) adds some. The wall opens nothing.
package com.emar.escore.scorewall;

import android.content.Context;

import com.emar.escore.sdk.widget.UpdateScordNotifier;

public class ScoreWallSDK {
	public static final int CODE_GET = 1;
	public static final int CODE_CONSUME = 2;
	/** 积分不足 */
	public static final int ERROR_LACK = 1;

	private static ScoreWallSDK instance;
	private static int score;

	private UpdateScordNotifier notifier;
	private int listShown;

	public static synchronized ScoreWallSDK getInstance(Context context, UpdateScordNotifier notifier) {
		if (instance == null)
			instance = new ScoreWallSDK();
		instance.notifier = notifier;
		return instance;
	}

	/** Test hook: the user earned score on the wall. */
	public static synchronized void grantPoints(int amount) {
		score += amount;
	}

	public static synchronized int getCurrentScore() {
		return score;
	}

	public synchronized void showAdlist() {
		listShown++;
	}

	public synchronized int getListShown() {
		return listShown;
	}

	public void getScore() {
		int s;
		synchronized (ScoreWallSDK.class) {
			s = score;
		}
		notifier.updateScoreSuccess(CODE_GET, s, 0, "获取积分成功");
	}

	public void consumeScore(int amount) {
		int left;
		synchronized (ScoreWallSDK.class) {
			if (amount <= 0 || amount > score) {
				left = -1;
			} else {
				score -= amount;
				left = score;
			}
		}
		if (left < 0)
			notifier.updateScoreFailed(ERROR_LACK, CODE_CONSUME, "积分不足");
		else
			notifier.updateScoreSuccess(CODE_CONSUME, left, amount, "扣减积分成功");
	}
}
