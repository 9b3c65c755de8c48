/*
 * String identifiers for merchant task types, one public constant for each type. The values are
 * lower-case words joined by underscores, so any comparison against them has to match exactly,
 * including case.
 */
package com.smart.freecall.util;

/**
 * 商家任务类型常量类
 */
public class TaskTypeConstant {
	public static final String SMS_RECOMMEND = "sms_recommend";    //推荐短信
	public static final String CPA_WALL = "cpa_wall";			   //CPA广告墙,或者是剧集点播
	public static final String BIND_TELNUM = "bind_telnum";		   //绑定手机号	
	public static final String OPEN_URL = "open_url";			   //打开url
	public static final String APP_DOWNLOAD = "app_download";	   //app下载
	public static final String INVESTIGAGE = "investigate";        //开调查
	public static final String UPGRADE_FREECALL = "upgrade_freecall";//自由打版本升级
	public static final String APP_ACTIVIE = "app_active";          //app激活
	public static final String ADV = "adv";                         //广告
	public static final String SHAKE = "shake";                         //摇一摇
}
