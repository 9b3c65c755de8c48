/*
 * Looks up the SMS conversation id for a set of recipients through the platform Telephony
 * provider.
 */
package com.smart.freecall.util;

import android.content.Context;
import android.provider.Telephony;

import java.util.Set;

/**
 * 短信会话(thread)
 */
public class SMSThreads {

	/** 取得这些号码的短信会话id, 没有时由系统新建 */
	public static long getOrCreateThreadId(Context context, Set<String> recipients) {
		return Telephony.Threads.getOrCreateThreadId(context, recipients);
	}
}
