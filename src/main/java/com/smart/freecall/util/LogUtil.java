/*
 * Records user actions as gzip-compressed one-line entries in a per-day file in the app's files
 * directory, and sends finished days to the server. Each writelog call asks getLogFileName for
 * today's name. That method compares the name with the one saved in default shared preferences.
 * When the day has changed, it saves the new day, adds a .gz suffix to the previous day's file and
 * calls uploadFiles. uploadFiles sends each matching file from a background thread and deletes the
 * ones the server confirms. CallApplication.context must be set before any call.
 */
package com.smart.freecall.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.smart.freecall.activity.CallApplication;
import com.smart.freecall.domain.UploadModel;
import com.smart.freecall.domain.UploadResult;
import com.smart.freecall.exception.FreeCallException;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.GZIPOutputStream;

public class LogUtil {
	/**
	 * Day-level pattern, so the log file name is an eight-digit year-month-day string and changes
	 * once per calendar day.
	 */
	private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
	/**
	 * Action codes passed to writelog; each three-digit string is written unchanged into the
	 * entry's action field.
	 */
	public static String Action1 = "101";//启动登录
	public static String Action2 = "102";//注册注销
	public static String Action3 = "103";//绑定手机号
	public static String Action4 = "104";//获取奖励
	public static String Action5 = "105";//USSD拨号
	public static String Action6 = "106";//拨打中国移动电话
	public static String Action7 = "107";//拨打中国联通电话
	public static String Action8 = "108";//拨打中国电信电话
	public static String Action9 = "109";//通讯录添加
	public static String Action10 = "110";//发送短信
	public static String Action11 = "111";//安装软件
	public static String Action12 = "112";//接受短信
	public static String Action13 = "113";//扫描二维码
	public static String Action14 = "114";//访问网页
	public static String Action15 = "115";//摇一摇
	public static String Action16 = "116";//积分打电话
	public static String Action17 = "117";//积分兑换
	public static String Action18 = "118";//广告墙
	public static String Action19 = "119";//调查
	public static String Action20 = "120";//联系客服
	public static String Action21 = "121";//关于
	public static String Action22 = "122";//流量统计
	public static String Action23 = "123";//退出登录
	
	public static String Action24 = "124";//点击头像
	public static String Action25 = "125";//设置
	public static String Action26 = "126";//消息
	public static String Action27 = "127";//积分兑换记录
	public static String Action28 = "128";//系统设置
	public static String Action29 = "129";//天天推荐
	public static String Action30 = "130";//桌面快捷方式删除
	public static String Action31 = "131";//扫描二维码获取积分
	public static String Action32 = "132";//商家计划任务
	public static String Action33 = "133";//商家任务接口
	public static String Action34 = "134";//用户广告墙状态上传
	public static String Action35 = "135";//商家积分回馈
	public static String Action36 = "136";//自动注册/自动注销
	public static String Action37 = "137";//删除消息
	public static String Action38 = "138";//收藏短信/断开收藏

	/**
	 * Matches any name that contains .gz anywhere, not only at the end, so a name such as a.gz.tmp
	 * also passes.
	 */
	public static class GzFileFilter implements FileFilter{

		@Override
		public boolean accept(File pathname) {
			return (pathname.getName().indexOf(".gz")>-1);
		}
		
	}
	/**
	 * Returns the day name stored at the last rollover, or null before the first log entry is ever
	 * written.
	 */
	static String getLastLogFileName(){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(CallApplication.context);
		return settings.getString(Constant.LOG_FILE,null);
	}
	static String getLogFileName(){
		String dateTime = simpleDateFormat.format(new Date());
		String lastFileName = getLastLogFileName();
		// A new day, or the first call when nothing is stored yet, triggers a rollover. The new
		// name is committed synchronously before the old file is renamed.
		if(!dateTime.equals(lastFileName)){
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(CallApplication.context);
			SharedPreferences.Editor edit = settings.edit();
			edit.putString(Constant.LOG_FILE, dateTime);
			edit.commit();
			
			// On the first call there is no earlier file to rename or upload. Only the suffix
			// changes: the content was already compressed when it was written.
			if(lastFileName!=null){
				String mLogFileName = CallApplication.context.getFilesDir().getAbsolutePath()+File.separator+lastFileName;
				File logFile = new File(mLogFileName);
				logFile.renameTo(new File(mLogFileName+".gz"));
				// Lists every matching file, so files whose earlier upload failed are sent again
				// here.
				uploadFiles();
			}
			
		}
		
		return dateTime;
		
	}
	
	/**
	 * Appends one entry, after getLogFileName may have rolled the day over. Each call opens a
	 * fresh gzip stream in append mode, so a day file is a chain of gzip members, one per entry.
	 * Begin and end hold the same millisecond timestamp, and I/O errors are only printed.
	 */
	public static void writelog(String action)
	{
		
		String fileName = getLogFileName();
		String mLogFileName = CallApplication.context.getFilesDir().getAbsolutePath() + File.separator + fileName;
		String from = null;
		GZIPOutputStream gzout = null;
		try
		{
			gzout = new GZIPOutputStream(new FileOutputStream(mLogFileName,true));
			long time = System.currentTimeMillis();
			
			String content;
			if(from!=null && !"".equals(from)){
				content = "begin:[" + time + "]\tend:[" + time + "]\taction:[" + action + "]\tfrom:[" + from + "]\n";
			} else {
				content = "begin:[" + time + "]\tend:[" + time + "]\taction:[" + action + "]\n";
			}
			// getBytes with no argument uses the platform default charset.
			gzout.write(content.getBytes());
			gzout.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally {
			if(gzout!=null){
				try {
					gzout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * The lock only covers starting the thread; the uploads themselves run unlocked on the new
	 * thread.
	 */
	static synchronized void uploadFiles(){
		new Thread(){
			@Override
			public void run() {
				String logDir = CallApplication.context.getFilesDir().getAbsolutePath();
				File file = new File(logDir);
				File[] gzLogFiles = file.listFiles(new GzFileFilter());
				
				for(File f:gzLogFiles){
					try {
						UploadResult result = RequestManager.sendLog(logDir + File.separator + f.getName());
						if(result!=null){
							// A file is deleted only when the code is "0" and the upload status is
							// "1". Any other reply or any exception keeps it for the next rollover
							// to resend.
							if("0".equals(result.getCode())){
								UploadModel upload = result.getUpload();
								if(upload!=null && "1".equals(upload.getStatus())){
									f.delete();//上传成功需要删除本地文件
								}
							}
						}
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (FreeCallException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
				}
			}
		}.start();
	}
	
}
