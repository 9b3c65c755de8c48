/*
 * Sends every server call as a UTF-8 POST. post builds a form body from the shared common
 * parameters followed by the call's own name/value pairs, send writes it over HttpURLConnection
 * and returns the reply text, and ModelParser turns that text into the requested type. Some calls
 * also update app-wide state in Constant, CallApplication or preferences, but only when the
 * reply's code is "0" or a field is present. form copies nameValuePairs on each call, so
 * updateIdentity affects only requests built after it. The log upload instead puts the form in the
 * URL and the file bytes in the body.
 */
package com.smart.freecall.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.smart.freecall.activity.CallApplication;
import com.smart.freecall.domain.Balance;
import com.smart.freecall.domain.HistoryList;
import com.smart.freecall.domain.Identity;
import com.smart.freecall.domain.InitClientInfo;
import com.smart.freecall.domain.MessageList;
import com.smart.freecall.domain.ModelParser;
import com.smart.freecall.domain.Resp;
import com.smart.freecall.domain.RestTime;
import com.smart.freecall.domain.Result;
import com.smart.freecall.domain.SipInfo;
import com.smart.freecall.domain.TaskInfo;
import com.smart.freecall.domain.TaskList;
import com.smart.freecall.domain.Ticket;
import com.smart.freecall.domain.Update;
import com.smart.freecall.domain.UploadResult;
import com.smart.freecall.domain.User;
import com.smart.freecall.exception.FreeCallException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 服务端接口: 每个请求都带上公共参数 nameValuePairs, 以表单(UTF-8)方式 POST 到 RequestUrls 中的地址,
 * 应答经 ModelParser 解析为调用方需要的类型
 */
public class RequestManager {

	// 公共参数, 由 DeviceUtil 填入, updateIdentity 加入 identity
	public static List<NameValuePair> nameValuePairs = new CopyOnWriteArrayList<NameValuePair>();

	/** 客户端初始化, 保存 SIP 账号、绑定号码、来电显示和剩余通话时间 */
	public static InitClientInfo initClient() throws FreeCallException, IOException {
		// Settings are saved only for a non-null reply with code "0"; the reply is returned either
		// way so the caller can read a failure.
		InitClientInfo info = post(RequestUrls.INIT_SERVER, InitClientInfo.class);
		if (info != null && "0".equals(info.getCode())) {
			SipInfo sip = info.getSip_info();
			if (sip != null) {
				// Credentials go to a private preferences file named after the package plus
				// "_preferences_sip". commit writes synchronously, before sip_username is set.
				SharedPreferences.Editor edit = CallApplication.context.getSharedPreferences(
						CallApplication.context.getPackageName() + "_preferences_sip", Context.MODE_PRIVATE).edit();
				edit.putString("username", sip.getUsername());
				edit.putString("password", sip.getPassword());
				edit.putString("server", sip.getServer());
				edit.putString("port", sip.getPort());
				edit.commit();
				CallApplication.sip_username = sip.getUsername();
			}
			// Both user and puser are checked because either may be absent from the reply.
			if (info.getUser() != null && info.getUser().getPuser() != null) {
				Constant.setCell(info.getUser().getPuser().getPhone_num());
				Constant.setShowPN("1".equals(info.getUser().getPuser().getIs_show_phonenum()));
			}
			if (info.getRestTime() != null) {
				Constant.timelong = info.getRestTime().getBalance_word();
			}
		}
		return info;
	}

	/** 更新用户标识, 之后的请求都带上它 */
	public static void updateIdentity(String identity) {
		// The loop walks a copy-on-write snapshot, so removing inside it does not throw. Dropping
		// every "identity" pair before adding leaves a single one.
		RequestParm.identity = identity;
		for (NameValuePair pair : nameValuePairs) {
			if ("identity".equals(pair.getName())) {
				nameValuePairs.remove(pair);
			}
		}
		nameValuePairs.add(new BasicNameValuePair("identity", identity));
	}

	/** 剩余通话时间 */
	public static RestTime callinfo() throws FreeCallException, IOException {
		// timelong changes only when the reply carries a balance word; otherwise the old value
		// stays.
		RestTime rest = post(RequestUrls.CALL_LIMIT, RestTime.class);
		if (rest != null && rest.getBalance_word() != null) {
			Constant.timelong = rest.getBalance_word();
		}
		return rest;
	}

	public static Update updateApk() throws FreeCallException, IOException {
		return post(RequestUrls.UPDATE, Update.class);
	}

	/** 直拨前查询可通话分钟数 */
	public static Balance getBalance(String number) throws FreeCallException, IOException {
		return post(RequestUrls.USER_CALL_INIT, Balance.class, "callnum", number);
	}

	/** 回拨 */
	public static Result userCall(String number, String name) throws FreeCallException, IOException {
		return post(RequestUrls.USER_CALL, Result.class, "callnum", number, "name", name);
	}

	/** 上报话单 */
	public static Resp order(Ticket t) throws FreeCallException, IOException {
		// Ticket fields go out as form fields; a null field is sent as an empty string by form.
		return post(RequestUrls.CALL_RESULT_URL, Resp.class, "callnum", t.getCallNum(), "type", t.getType(),
				"request_time", t.getRequest_time(), "start_time", t.getStart_time(), "end_time", t.getEnd_time());
	}

	public static Resp commitQuestion(String text) throws FreeCallException, IOException {
		return post(RequestUrls.CS_SUBMIT, Resp.class, "content", text);
	}

	public static MessageList getMsg() throws FreeCallException, IOException {
		return post(RequestUrls.GET_MSG, MessageList.class);
	}

	public static HistoryList award() throws FreeCallException, IOException {
		return post(RequestUrls.AWARD_CALL, HistoryList.class);
	}

	public static HistoryList consumeCall() throws FreeCallException, IOException {
		return post(RequestUrls.CONSUME_CALL, HistoryList.class);
	}

	public static User getUserInfo() throws FreeCallException, IOException {
		return post(RequestUrls.USER_INFO, User.class);
	}

	/** 来电显示本机号码: type "1" 显示, "0" 不显示 */
	public static Resp setOutComing(String type) throws FreeCallException, IOException {
		Resp resp = post(RequestUrls.SHOW_CELLPHONE, Resp.class, "type", type);
		// The local flag follows the server only on code "0", e.g. a successful setOutComing("1")
		// sets it true.
		if (resp != null && "0".equals(resp.getCode())) {
			Constant.setShowPN("1".equals(type));
		}
		return resp;
	}

	public static TaskList tasks() throws FreeCallException, IOException {
		return post(RequestUrls.TASK_LIST_URL, TaskList.class);
	}

	public static TaskInfo getTaskDetail(String taskId, String contentId) throws FreeCallException, IOException {
		return post(RequestUrls.TASK_DETAIL_URL, TaskInfo.class, "task_id", taskId, "task_content_id", contentId);
	}

	/** 完成任务; cellNums 为短信推荐的号码, 以 "|" 分隔 */
	public static Identity doTask(String taskId, String cellNums, String contentId)
			throws FreeCallException, IOException {
		// The form order (task, content, numbers) differs from the argument order, which does not
		// matter to a form body.
		return post(RequestUrls.DO_TASK_URL, Identity.class, "task_id", taskId, "task_content_id", contentId,
				"cellnums", cellNums);
	}

	/** 广告墙积分回馈 */
	public static Resp finishTask(String wall, String amount, String taskId, String contentId)
			throws FreeCallException, IOException {
		return post(RequestUrls.TASK_FINISH, Resp.class, "wall", wall, "amount", amount, "task_id", taskId,
				"task_content_id", contentId);
	}

	public static Resp getCode(String cell) throws FreeCallException, IOException {
		return post(RequestUrls.USER_GET_CODE, Resp.class, "cell", cell);
	}

	/** 验证码正确则绑定号码 */
	public static Resp verifyCode(String cell, String code) throws FreeCallException, IOException {
		Resp resp = post(RequestUrls.USER_VERIFY_CODE, Resp.class, "cell", cell, "code", code);
		// The cell is stored locally only after the server accepts the code.
		if (resp != null && "0".equals(resp.getCode())) {
			Constant.setCell(cell);
		}
		return resp;
	}

	/** 已安装的应用包名, 以 "|" 分隔 */
	public static Resp scanPackages(String packages) throws FreeCallException, IOException {
		return post(RequestUrls.TASK_SCAN_PROCESS, Resp.class, "packages", packages);
	}

	/** 上传日志文件: 公共参数和文件名在地址中, 文件内容为请求体 */
	public static UploadResult sendLog(String path) throws FreeCallException, IOException {
		// The whole file is read into memory before any connection opens. The stream is closed
		// even if reading fails.
		File file = new File(path);
		InputStream in = new FileInputStream(file);
		byte[] data;
		try {
			data = readAll(in);
		} finally {
			in.close();
		}
		// The file name is URL-encoded with the common parameters ahead of it, e.g. "a b.log"
		// becomes "file=a+b.log".
		String url = RequestUrls.UPLOAD_LOG + "&" + form("file", file.getName());
		return ModelParser.getObjectfromJson(send(url, data, "application/octet-stream"), UploadResult.class);
	}

	/**
	 * The form string is encoded to UTF-8 bytes to match the charset declared in the content type.
	 */
	private static <T> T post(String url, Class<T> type, String... params) throws FreeCallException, IOException {
		return ModelParser.getObjectfromJson(
				send(url, form(params).getBytes("UTF-8"), "application/x-www-form-urlencoded; charset=UTF-8"), type);
	}

	/** 公共参数加上 name/value 交替给出的参数, 值为 null 时发空串 */
	private static String form(String... params) throws IOException {
		// A fresh list keeps per-call pairs out of the shared nameValuePairs, and the common
		// parameters always come first.
		List<NameValuePair> pairs = new ArrayList<NameValuePair>(nameValuePairs);
		// Pairs are read two at a time; a trailing name without a value is dropped, so three
		// strings give one pair.
		for (int i = 0; i + 1 < params.length; i += 2) {
			pairs.add(new BasicNameValuePair(params[i], params[i + 1]));
		}
		StringBuilder sb = new StringBuilder();
		for (NameValuePair p : pairs) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// Both name and value are URL-encoded, so "a|b" is sent as "a%7Cb".
			sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	private static String send(String url, byte[] body, String contentType) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Waits up to 15 s to connect and 30 s for each read before the call fails with an
			// IOException.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", contentType);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int status = conn.getResponseCode();
			// Any status other than 200, even another 2xx, becomes an IOException naming the
			// status and URL.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status + " " + url);
			}
			InputStream in = conn.getInputStream();
			try {
				// The reply body is decoded as UTF-8 whatever charset the server declares.
				return new String(readAll(in), "UTF-8");
			} finally {
				in.close();
			}
		} finally {
			// Disconnecting in finally releases the connection on success and on every exception.
			conn.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Copies in 4096-byte chunks until read returns -1 at end of stream.
		for (int n; (n = in.read(buf)) != -1;) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}
}
