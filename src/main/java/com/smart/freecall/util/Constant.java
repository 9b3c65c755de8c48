/*
 * Holds app-wide settings in two forms: static fields filled by the init methods from
 * configuration objects the server sends, and two values kept in the default SharedPreferences.
 * Each init method ignores a null argument, and initAdWall also skips any platform whose entry is
 * missing, so those fields keep their earlier value or stay null. The preference accessors need
 * CallApplication.context, which CallApplication.onCreate sets, before their first call.
 */
package com.smart.freecall.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.smart.freecall.activity.CallApplication;
import com.smart.freecall.domain.AdWallConfig;
import com.smart.freecall.domain.Adwalls;
import com.smart.freecall.domain.CellNums;
import com.smart.freecall.domain.SystemWord;
import com.smart.freecall.domain.TaskDefine;

/**
 * 全局常量和服务器初始化下发的配置
 */
public class Constant {

	/** 通讯录索引, "#" 为收藏 */
	public static final String[] KEYS = { "#", "A", "B", "C", "D", "E", "F",
			"G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
			"T", "U", "V", "W", "X", "Y", "Z" };

	/** 当前日志文件(日期)的配置项 */
	public static final String LOG_FILE = "log_file";

	/**
	 * Keys into the default SharedPreferences; renaming one loses any value saved under the old
	 * key.
	 */
	private static final String KEY_CELL = "bind_cell";
	private static final String KEY_SHOW_PN = "show_phone_num";

	/** 短信分享内容 */
	public static String SMS;
	/** 挂机分享内容 */
	public static String HANDUP;
	/** 客服电话 */
	public static String SERIVE_PHONE_NUM;

	/** 剩余通话时长(服务器的 balance_word) */
	public static String timelong;

	/** 短信推荐任务 */
	public static String task_id;
	public static String task_content_id;

	/** 接收短信的号码(移动/联通/电信) */
	public static String SMS_CHINAMOBILE;
	public static String SMS_CHINAUNICOM;
	public static String SMS_CHINATELCOM;

	// 广告平台
	public static String WANPU_APPID;
	public static String WANPU_APPKEY;
	public static String YJF_APPID;
	public static String YJF_APPKEY;
	public static String YJF_DEV_ID;
	public static String DIANJI_APPID;
	public static String DIANJIN_APPKEY;
	public static String DOMOB_APPID;
	public static String DOMOB_PLACE_ID;
	public static String INMOBI_APPID;

	/**
	 * Each platform is copied only when present. For example, walls holding just a wanpu entry set
	 * the two WANPU fields and leave every other field untouched.
	 */
	public static void initAdWall(Adwalls walls) {
		if (walls == null) {
			return;
		}
		AdWallConfig c = walls.getWanpu();
		if (c != null) {
			WANPU_APPID = c.getAppid();
			WANPU_APPKEY = c.getAppkey();
		}
		c = walls.getYjf();
		if (c != null) {
			YJF_APPID = c.getAppid();
			YJF_APPKEY = c.getAppkey();
			YJF_DEV_ID = c.getDev_id();
		}
		c = walls.getDianjin();
		if (c != null) {
			DIANJI_APPID = c.getAppid();
			DIANJIN_APPKEY = c.getAppkey();
		}
		c = walls.getDomobBanner();
		if (c != null) {
			DOMOB_APPID = c.getAppid();
			DOMOB_PLACE_ID = c.getPlace_id();
		}
		c = walls.getInmobiBanner();
		if (c != null) {
			INMOBI_APPID = c.getAppid();
		}
	}

	public static void initSMS(SystemWord word) {
		if (word != null) {
			SMS = word.getSms();
			HANDUP = word.getHangup();
			SERIVE_PHONE_NUM = word.getService_call();
		}
	}

	public static void initTaskId(TaskDefine define) {
		if (define != null) {
			task_id = define.getSms_recommend_task_id();
			task_content_id = define.getSms_recommend_task_content_id();
		}
	}

	public static void initSendMessage(CellNums nums) {
		if (nums != null) {
			SMS_CHINAMOBILE = nums.getPhone_chinamobile();
			SMS_CHINAUNICOM = nums.getPhone_chinaunicom();
			SMS_CHINATELCOM = nums.getPhone_chinatelcom();
		}
	}

	/**
	 * Goes through the application context, so it works from any component once CallApplication
	 * has started.
	 */
	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(CallApplication.context);
	}

	/** 绑定的本机号码 */
	public static String getCell() {
		// Null when no number has been bound; BindLocalPhoneNumber treats null or empty as
		// unbound.
		return prefs().getString(KEY_CELL, null);
	}

	public static void setCell(String cell) {
		// commit writes synchronously, so the value is stored when setCell returns.
		prefs().edit().putString(KEY_CELL, cell).commit();
	}

	/** 是否显示主叫号码 */
	public static boolean isShowPN() {
		// false until setShowPN stores a value.
		return prefs().getBoolean(KEY_SHOW_PN, false);
	}

	public static void setShowPN(boolean show) {
		prefs().edit().putBoolean(KEY_SHOW_PN, show).commit();
	}
}
