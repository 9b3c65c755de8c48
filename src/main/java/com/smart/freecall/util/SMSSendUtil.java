/*
 * Sends one text to a set of numbers through the platform SmsManager. Each send is recorded as a
 * sent message in the system SMS content provider under one shared conversation thread. The
 * recipients are then reported to the server against a task. The public sendSMS resolves the
 * thread id and hands over to the private overload, which sends, inserts and starts the background
 * report.
 */
package com.smart.freecall.util;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.SmsManager;

import com.smart.freecall.exception.FreeCallException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;

public class SMSSendUtil {

    public static final String SENT_SMS_ACTION = "SENT_SMS_ACTION";
    public static final String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
    private String body;
    private Set<String> numbers;
    private Context context;
    public static final Uri SMS_URI = Uri
    	      .parse("content://sms/");
    private String task_id;
    private String task_content_id;

    /**
     * A null task id or content id falls back to the matching shared value in Constant.
     */
    public SMSSendUtil(Context context,String task_id,String task_content_id) {
        this.context = context;
        if(task_id==null){
        	this.task_id = Constant.task_id;
        }else{
        	this.task_id = task_id;
        }
        if(task_content_id ==null){
        	this.task_content_id = Constant.task_content_id;
        }else{
        	this.task_content_id = task_content_id;
        }
    }

    public void sendSMS(Set<String> numbers, String body) {
        // One thread id for the whole set, so all recipients' records land in the same
        // conversation.
        long id = SMSThreads.getOrCreateThreadId(context, numbers);
        sendSMS(numbers, body, id);
    }

    private void sendSMS(Set<String> phones, final String body, long threadId) {
    	
        SmsManager sm = SmsManager.getDefault();
        Intent send = new Intent(SENT_SMS_ACTION);
        PendingIntent sendPI = PendingIntent.getBroadcast(context, 0, send, 0);
        Intent delive = new Intent(DELIVERED_SMS_ACTION);
        PendingIntent.getBroadcast(context, 0, delive, 0);
        ContentValues cv = new ContentValues();
        StringBuilder mStringBuilder = new StringBuilder();
        
        for (String pno : phones) {
            // Splits a long body into parts that each fit one SMS and sends them separately. The
            // provider row still stores the full body once per number.
            ArrayList<String> msgs = sm.divideMessage(body);

            for (String msg : msgs) {
                sm.sendTextMessage(pno, null, msg, sendPI, null);
            }

            // cv is reused across numbers; every key is overwritten on each pass, so each insert
            // carries only the current number.
            cv.put("thread_id", threadId);
            cv.put("date", System.currentTimeMillis());
            cv.put("body", body);
            cv.put("read", 0);
            cv.put("type", Telephony.Sms.MESSAGE_TYPE_SENT);
            cv.put("address", pno);
            context.getContentResolver().insert(SMS_URI, cv);
            mStringBuilder.append(pno+"|");
        }
        // Drops the trailing separator; for example, numbers a and b give "a|b", in the set's
        // iteration order. An empty set gives an empty string.
        if(mStringBuilder.toString().endsWith("|")){
        	mStringBuilder.deleteCharAt(mStringBuilder.length()-1);
        }
        final String cellNums = mStringBuilder.toString();
        // Reports to the server on a new thread after all messages are queued; failures are only
        // printed.
        new Thread(){
        	public void run() {
        		try {
					RequestManager.doTask(task_id,cellNums,task_content_id);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (FreeCallException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }.start();
    }
}
