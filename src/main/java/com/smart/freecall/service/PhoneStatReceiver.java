/*
 * Tracks whether a ringing incoming call arrives within 120 seconds of the callback request time
 * stored on CallApplication.ticket. If it does, the ticket's start time is stamped when the call
 * is answered and its end time when the line goes idle; the ticket is then passed to
 * TicketManager.delTicket and cleared. The two flags are static so their values carry over between
 * separate onReceive calls.
 */
package com.smart.freecall.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.smart.freecall.activity.CallApplication;
import com.smart.freecall.util.CommonUtil;
import com.smart.freecall.util.TicketManager;

/**
 * 
 * 
 * @ClassName: PhoneStatReceiver
 * @Description: 监听电话状态服务 
 * 
 */
public class PhoneStatReceiver extends BroadcastReceiver {
	private static final String TAG = "PhoneStatReceiver";
	private static boolean incomingFlag = false;
	private static boolean isCallBackFlag = false;
	@Override
	public void onReceive(Context context, Intent intent) {
		// 呼出电话
		if (intent.getAction().equals(
				"android.intent.action.NEW_OUTGOING_CALL")) {
			// An outgoing call clears both flags, so its OFFHOOK and IDLE states are not mistaken
			// for a callback.
			incomingFlag = false;
			isCallBackFlag = false;
		} else {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// The state is read from TelephonyManager at the moment of the broadcast rather than
			// from the intent extras.
			switch (tm.getCallState()) {
			case TelephonyManager.CALL_STATE_RINGING:
				incomingFlag = true;
				isCallBackFlag = false;
				if(CallApplication.ticket != null){
					String requestStr = CallApplication.ticket.getRequest_time();
					if(requestStr != null){
						long requestLong = CommonUtil.transDateToLong(requestStr);
						// A parsed time of 0 is skipped, so the call is not treated as a callback.
						if(requestLong != 0){
							// Example: request at 12:00:00 and ringing at 12:01:30 gives 90 000
							// ms, under 120 000, so the call counts as a callback.
							if((System.currentTimeMillis() - requestLong)< 120 * 1000){//请求回拨后120s以内来电
								isCallBackFlag = true;
							}
						}
					}
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if (incomingFlag && isCallBackFlag) {
					String startTime = CommonUtil.getCurDate();
					if(CallApplication.ticket != null){
						CallApplication.ticket.setStart_time(startTime);
					}
				}
				
				
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				// This also runs when a callback rang but was never answered; the end time is then
				// set while the start time stays unset.
				if (incomingFlag && isCallBackFlag) {
					String endTime = CommonUtil.getCurDate();
					if(CallApplication.ticket != null){
						CallApplication.ticket.setEnd_time(endTime);
						TicketManager.newInstance().delTicket(CallApplication.ticket);
						CallApplication.ticket = null;
					}
					isCallBackFlag = false;

				}
				break;
			}
		}
	}
}
