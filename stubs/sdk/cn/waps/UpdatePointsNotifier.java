// Stand-in for the Waps ad SDK's points callback (cn.waps.UpdatePointsNotifier).
package cn.waps;

public interface UpdatePointsNotifier {
	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String error);
}
