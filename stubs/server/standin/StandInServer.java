/*
 * Stand-in for the free-call service's server (https://api.example/client/client.php and the
 * APK files beside it), which cannot be had. It answers every action/switch RequestManager posts,
 * keeps each user's state in memory and computes every answer from that state and the request.
 * The app reaches it through the JVM proxy setting (useAsProxy): requests arrive with the path
 * /client/client.php and the query action=...&switch=... HTTPS comes as CONNECT to a tunnel that
 * relays the bytes to a TLS listener with the same handler, whose certificate for api.example is
 * self-signed, made once per JVM with the JDK's keytool (certificate() is what a device trusts).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

	static final String APK_URL = "http://api.example/client/freecall.apk";
	/** versionCode of the release this server offers; clients with an older cver are offered it */
	static final int RELEASE_CVER = 2;
	static final String UNIT = "分钟";

	/** task catalogue: id, section, name, intro, type, award (max; sms pays 1 per number), appid (an app's package), url, tip */
	static final String[][] TASKS = {
			{ "1", "每日签到", "摇一摇签到", "每天摇一摇签到一次", "shake", "1", "", "", "" },
			{ "2", "每日签到", "广告签到", "每天点开一次广告签到", "adv", "1", "domob", "", "" },
			{ "3", "推荐好友", "短信推荐", "短信推荐给好友, 每个号码奖励1分钟", "sms_recommend", "10", "", "", "" },
			{ "4", "推荐好友", "绑定手机号", "绑定本机号码", "bind_telnum", "5", "", "", "" },
			{ "5", "积分墙", "万普积分墙", "下载应用赚积分", "cpa_wall", "100", "wanpu", "", "积分到账后按1积分1分钟换成通话时长" },
			{ "6", "积分墙", "点金积分墙", "下载应用赚积分", "cpa_wall", "100", "dianjin", "", "积分到账后按1积分1分钟换成通话时长" },
			{ "7", "积分墙", "易积分墙", "下载应用赚积分", "cpa_wall", "100", "yijifen", "", "积分到账后按1积分1分钟换成通话时长" },
			{ "8", "更多任务", "活动页面", "打开活动页面", "open_url", "2", "", "http://api.example/client/help.html", "" },
			{ "9", "更多任务", "问卷调查", "完成一份问卷", "investigate", "3", "", "http://api.example/client/sev.html", "" },
			{ "10", "更多任务", "升级客户端", "下载最新版本", "upgrade_freecall", "2", "", APK_URL, "" },
			{ "11", "更多任务", "下载应用", "下载推荐应用", "app_download", "2", "com.example.app", "http://api.example/client/app.apk", "" } };

	static class User {
		String identity, guid, sipUser, sipPass, cell;
		boolean showPN;
		int minutes, delivered;
		/** 待生效余额: app tasks done, by package, whose award waits until the installed apps report lists the app */
		Map<String, String[]> pending = new HashMap<String, String[]>();
		List<Map<String, Object>> earn = new ArrayList<Map<String, Object>>(), spend = new ArrayList<Map<String, Object>>();
		Map<String, String> doneDay = new HashMap<String, String>();
		Map<String, List<String>> signins = new HashMap<String, List<String>>();
		List<String> feedback = new ArrayList<String>(), callbacks = new ArrayList<String>();
		List<byte[]> logs = new ArrayList<byte[]>();
		Set<String> packages = new HashSet<String>(), tickets = new HashSet<String>();
	}

	private static KeyStore keys;
	private final HttpServer http;
	private final HttpsServer https;
	private final ServerSocket tunnel;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Random random = new Random();
	private final Map<String, User> users = new HashMap<String, User>(), byGuid = new HashMap<String, User>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
	private String disableInfo;
	private volatile boolean down;
	private List<String> seen;

	private StandInServer() throws IOException {
		System.setProperty("sun.net.httpserver.nodelay", "true");// no 40 ms Nagle/delayed-ACK stalls through the tunnel
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> handle(ex));
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls()));
		https.createContext("/", ex -> handle(ex));
		tunnel = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
	}

	public static StandInServer start() throws IOException {
		StandInServer s = new StandInServer();
		s.http.start();
		s.https.start();
		new Thread(() -> s.accept()).start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** routes the JVM's HTTP and HTTPS (HttpURLConnection) through this server */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
	}

	/** the self-signed certificate (SAN dns:api.example) the TLS listener presents */
	public X509Certificate certificate() throws Exception {
		return (X509Certificate) keys.getCertificate("api.example");
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
		try {
			tunnel.close();
		} catch (IOException e) {
		}
	}

	/** the TLS listener's context: the key for api.example, made once with the JDK's keytool */
	private static synchronized SSLContext tls() throws IOException {
		try {
			if (keys == null) {
				File f = new File(System.getProperty("java.io.tmpdir"), "standin-" + System.nanoTime() + ".p12");
				Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
						"-alias", "api.example", "-keyalg", "RSA", "-dname", "CN=api.example", "-ext", "SAN=dns:api.example",
						"-storetype", "PKCS12", "-keystore", f.getPath(), "-storepass", "standin", "-keypass", "standin")
						.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
				if (p.waitFor() != 0) {
					throw new IOException("keytool failed");
				}
				keys = KeyStore.getInstance(f, "standin".toCharArray());
				f.delete();
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, "standin".toCharArray());
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(kmf.getKeyManagers(), null, null);
			return tls;
		} catch (GeneralSecurityException | InterruptedException e) {
			throw new IOException(e);
		}
	}

	// ---- CONNECT tunnel: the HTTPS proxy side ----

	private void accept() {
		try {
			while (true) {
				Socket c = tunnel.accept();
				new Thread(() -> relay(c)).start();
			}
		} catch (IOException e) {
			// closed by stop()
		}
	}

	/** reads the CONNECT request to its blank line, answers 200 and relays the bytes to the TLS listener */
	private void relay(Socket c) {
		// The host and port named in the CONNECT request are never read, so every tunnel ends at
		// this server's own TLS listener, whereas a real HTTPS proxy opens a connection to the
		// host the request names.
		try (Socket client = c; Socket tls = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
			client.setTcpNoDelay(true);
			tls.setTcpNoDelay(true);
			InputStream in = client.getInputStream();
			for (int n = 0, b; n < 4 && (b = in.read()) != -1;) {
				n = b == '\r' || b == '\n' ? n + 1 : 0;
			}
			client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
			new Thread(() -> pipe(in, tls)).start();
			pipe(tls.getInputStream(), client);
		} catch (IOException e) {
		}
	}

	private static void pipe(InputStream in, Socket to) {
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				to.getOutputStream().write(buf, 0, n);
			}
			to.shutdownOutput();
		} catch (IOException e) {
		}
	}

	// ---- test hooks ----

	/** while down, every request is answered 503, as a server out of service */
	public void down(boolean down) {
		this.down = down;
	}

	/** from now on keeps each request in seen, as its raw query, a new line and its body (ISO-8859-1) */
	public synchronized void record(List<String> seen) {
		this.seen = seen;
	}

	/** the last verification code getCode sent for this number, null if none is pending */
	public synchronized String lastCode(String cell) {
		return codes.get(cell);
	}

	/** from now on init answers disable_client "1" with this text and the upgrade address */
	public synchronized void disableClients(String info) {
		disableInfo = info;
	}

	/** queues a message (type Msg_Note, Msg_Upgrade, ...) that getmsg delivers once to every user */
	public synchronized void queueMessage(String type, String title, String content) {
		Map<String, Object> meta = new LinkedHashMap<String, Object>();
		meta.put("note", content);
		if ("Msg_Upgrade".equals(type)) {
			meta.put("apk_url", APK_URL);
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("type", type);
		m.put("title", title);
		m.put("content", content);
		m.put("time", now());
		m.put("meta_data", meta);
		messages.add(m);
	}

	// ---- HTTP ----

	private synchronized void handle(HttpExchange ex) throws IOException {
		byte[] body = readAll(ex.getRequestBody());
		if (seen != null) {
			seen.add(ex.getRequestURI().getRawQuery() + "\n" + new String(body, "ISO-8859-1"));
		}
		String path = ex.getRequestURI().getPath();
		byte[] out;
		String type = "application/json; charset=UTF-8";
		if (down) {
			ex.sendResponseHeaders(503, -1);
			ex.close();
			return;
		} else if (path.endsWith(".apk")) {
			// Any path ending in .apk gets a short text body, "dummy apk" plus the path, in place
			// of a package file, so a download succeeds but what it saves is not an installable
			// APK.
			out = ("dummy apk " + path).getBytes("UTF-8");
			type = "application/vnd.android.package-archive";
		} else if ("/client/client.php".equals(path)) {
			Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) {
				p.putAll(parse(new String(body, "UTF-8")));
			}
			out = gson.toJson(answer(p, body)).getBytes("UTF-8");
		} else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private Map<String, Object> answer(Map<String, String> p, byte[] body) {
		String action = p.get("action") + "/" + (p.containsKey("switch") ? p.get("switch") : "");
		User u = find(p);
		if ("init/".equals(action)) {
			if (u == null) {
				u = create(p.get("guid"));
			}
			return init(u);
		}
		if (u == null) {
			return fail("401", "用户不存在, 请重新启动客户端");
		}
		Map<String, Object> r = ok();
		if ("call/callinit".equals(action)) {
			r.put("time_limit", String.valueOf(u.minutes));
		} else if ("call/call".equals(action)) {
			if (u.minutes <= 0) {
				return fail("301", "通话时长不足, 请先赚取通话时长");
			}
			u.callbacks.add(p.get("callnum") + "|" + p.get("name") + "|" + now());
			Map<String, Object> res = new LinkedHashMap<String, Object>();
			res.put("status", u.callbacks.size());
			r.put("result", res);
		} else if ("call/callresult".equals(action)) {
			return ticket(u, p);
		} else if ("call/limit".equals(action)) {
			r.putAll(restTime(u));
		} else if ("user/info".equals(action)) {
			r.putAll(user(u));
		} else if ("user/historyadd".equals(action)) {
			r.put("history_add", u.earn);
		} else if ("user/historysub".equals(action)) {
			r.put("history_sub", u.spend);
		} else if ("user/showphonenum".equals(action)) {
			u.showPN = "1".equals(p.get("type"));
		} else if ("user/getCode".equals(action)) {
			String cell = p.get("cell");
			if (cell == null || !cell.matches("1\\d{10}")) {
				return fail("101", "请输入正确的手机号码");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(cell, code);
			// The code is only printed to standard output and kept in codes for lastCode(); no SMS
			// is sent to the number, unlike a real verification service.
			System.out.println("[stand-in sms] verification code for " + cell + ": " + code);
		} else if ("user/verifyCode".equals(action)) {
			String cell = p.get("cell");
			String code = codes.get(cell);
			if (code == null || !code.equals(p.get("code"))) {
				return fail("102", "验证码错误");
			}
			codes.remove(cell);
			u.cell = cell;
			String[] bind = task("4");
			if (!done(u, bind)) {
				credit(u, bind, Integer.parseInt(bind[5]));
			}
		} else if ("getmsg/".equals(action)) {
			r.put("msg_list", new ArrayList<Map<String, Object>>(messages.subList(u.delivered, messages.size())));
			u.delivered = messages.size();
			r.put("flag", String.valueOf(u.delivered));
		} else if ("system/upgrade".equals(action)) {
			if (toInt(p.get("cver")) < RELEASE_CVER) {
				Map<String, Object> info = new LinkedHashMap<String, Object>();
				info.put("content", "发现新版本(" + RELEASE_CVER + ")<##>通话更清晰<##>任务更丰富");
				info.put("apk_url", APK_URL);
				r.put("system_info", info);
			}
		} else if ("cs/submit".equals(action)) {
			if (isEmpty(p.get("content"))) {
				return fail("103", "反馈内容不能为空");
			}
			u.feedback.add(p.get("content"));
		} else if ("behavior/".equals(action)) {
			u.logs.add(body);
			Map<String, Object> up = new LinkedHashMap<String, Object>();
			up.put("status", "1");
			r.put("upload", up);
		} else if ("scan/android".equals(action)) {
			for (String pkg : String.valueOf(p.get("packages")).split("\\|")) {
				if (pkg.length() > 0) {
					u.packages.add(pkg);
					String[] t = u.pending.remove(pkg);
					if (t != null) {
						credit(u, t, Integer.parseInt(t[5]));
					}
				}
			}
		} else if ("task/getlist".equals(action)) {
			r.put("task_obj_arr", sections(u));
		} else if ("task/detail".equals(action)) {
			String[] t = task(p.get("task_id"));
			if (t == null) {
				return fail("201", "任务不存在");
			}
			r.put("task_obj", taskJson(u, t));
			r.put("user_task_status", done(u, t) ? "1" : "0");
			List<String> days = u.signins.containsKey(t[0]) ? u.signins.get(t[0]) : new ArrayList<String>();
			r.put("task_record", days.subList(Math.max(0, days.size() - 7), days.size()));
		} else if ("task/dotask".equals(action)) {
			return doTask(u, task(p.get("task_id")), p.get("cellnums"));
		} else if ("task/finish".equals(action)) {
			String[] t = task(p.get("task_id"));
			int amount = toInt(p.get("amount"));
			if (t == null || !"cpa_wall".equals(t[4])) {
				return fail("201", "任务不存在");
			}
			if (amount <= 0) {
				return fail("205", "积分无效");
			}
			credit(u, t, amount);
		} else {
			return fail("404", "未知接口 " + action);
		}
		return r;
	}

	private Map<String, Object> init(User u) {
		Map<String, Object> r = ok();
		r.put("identity", u.identity);
		Map<String, Object> word = new LinkedHashMap<String, Object>();
		word.put("register_tip", "欢迎使用免费电话, 做任务赚通话时长");
		word.put("service_call", "4000000000");
		word.put("hangup", "刚用免费电话给你打的, 你也来试试吧");
		word.put("sms", "我在用免费电话, 做任务就能免费打电话, 快来试试");
		r.put("system_word", word);
		Map<String, Object> sys = new LinkedHashMap<String, Object>();
		sys.put("disable_client", disableInfo == null ? "0" : "1");
		sys.put("disable_info", disableInfo == null ? "" : disableInfo);
		sys.put("upgrade_url", disableInfo == null ? "" : APK_URL);
		r.put("system_init", sys);
		Map<String, Object> sip = new LinkedHashMap<String, Object>();
		sip.put("username", u.sipUser);
		sip.put("password", u.sipPass);
		sip.put("server", "sip.api.example");
		sip.put("port", "5060");
		r.put("sp_info", sip);
		Map<String, Object> adv = new LinkedHashMap<String, Object>();
		adv.put("wanpu", map("appid", "wanpu-app-1", "appkey", "wanpu-key-1"));
		adv.put("yjf", map("appid", "yjf-app-1", "appkey", "yjf-key-1", "dev_id", "yjf-dev-1"));
		adv.put("dianjin", map("appid", "10001", "appkey", "dianjin-key-1"));
		adv.put("domob_banner", map("appid", "domob-app-1", "place_id", "domob-place-1"));
		adv.put("inmobi_banner", map("appid", "inmobi-app-1"));
		r.put("adv", adv);
		r.put("user_info", restTime(u));
		Map<String, Object> data = ok();
		data.putAll(user(u));
		r.put("userdata", data);
		r.put("task_define", map("sms_recommend_task_id", "3", "sms_recommend_task_content_id", "31"));
		r.put("receive_sms_mobile", map("phone_chinamobile", "10657000001", "phone_chinaunicom", "10655000001",
				"phone_chinatelcom", "10659000001"));
		return r;
	}

	/** a call's ticket: the minutes from start to end (begun minutes count) come off the balance */
	private Map<String, Object> ticket(User u, Map<String, String> p) {
		long start = time(p.get("start_time")), end = time(p.get("end_time"));
		if (start == 0 || end < start) {
			return fail("206", "话单时间无效");
		}
		if (u.tickets.add(p.get("callnum") + "|" + p.get("start_time"))) {
			int min = (int) ((end - start + 59999) / 60000);
			if (min > 0) {
				u.minutes = Math.max(0, u.minutes - min);
				u.spend.add(0, history(("2".equals(p.get("type")) ? "回拨通话 " : "直拨通话 ") + p.get("callnum"), "-" + min));
			}
		}
		return ok();
	}

	private Map<String, Object> doTask(User u, String[] t, String cellnums) {
		if (t == null) {
			return fail("201", "任务不存在");
		}
		Map<String, Object> r = ok();
		if ("cpa_wall".equals(t[4])) {
			r.put("award", "");// 积分墙的奖励在 finish 时按积分发放
			return r;
		}
		if ("bind_telnum".equals(t[4]) && u.cell == null) {
			return fail("203", "请先绑定手机号码");
		}
		if (done(u, t)) {
			return fail("202", "今天已经完成该任务");
		}
		int award = Integer.parseInt(t[5]);
		if ("sms_recommend".equals(t[4])) {
			award = isEmpty(cellnums) ? 0 : Math.min(award, cellnums.split("\\|").length);
			if (award == 0) {
				return fail("204", "没有推荐号码");
			}
		}
		if ("app_download".equals(t[4])) {
			u.doneDay.put(t[0], now().substring(0, 10));
			u.pending.put(t[6], t);
		} else {
			credit(u, t, award);
		}
		r.put("award", award + UNIT);
		return r;
	}

	private void credit(User u, String[] t, int minutes) {
		u.minutes += minutes;
		u.doneDay.put(t[0], now().substring(0, 10));
		if ("shake".equals(t[4]) || "adv".equals(t[4])) {
			if (!u.signins.containsKey(t[0])) {
				u.signins.put(t[0], new ArrayList<String>());
			}
			u.signins.get(t[0]).add(minutes + UNIT);
		}
		u.earn.add(0, history(t[2], "+" + minutes));
	}

	/** daily tasks are done for today, one-off tasks once; offer walls never close */
	private boolean done(User u, String[] t) {
		String day = u.doneDay.get(t[0]);
		if (day == null || "cpa_wall".equals(t[4])) {
			return false;
		}
		boolean daily = "shake".equals(t[4]) || "adv".equals(t[4]) || "sms_recommend".equals(t[4]);
		return !daily || day.equals(now().substring(0, 10));
	}

	private List<Map<String, Object>> sections(User u) {
		Map<String, Map<String, Object>> secs = new LinkedHashMap<String, Map<String, Object>>();
		for (String[] t : TASKS) {
			if (!secs.containsKey(t[1])) {
				Map<String, Object> s = new LinkedHashMap<String, Object>();
				s.put("section_name", t[1]);
				s.put("task_list", new ArrayList<Object>());
				secs.put(t[1], s);
			}
			((List<Object>) secs.get(t[1]).get("task_list")).add(taskJson(u, t));
		}
		return new ArrayList<Map<String, Object>>(secs.values());
	}

	private Map<String, Object> taskJson(User u, String[] t) {
		boolean daily = "shake".equals(t[4]) || "adv".equals(t[4]) || "sms_recommend".equals(t[4]);
		Map<String, Object> m = map("id", t[0], "task_content_id", t[0] + "1", "task_name", t[2], "task_intro", t[3],
				"task_type", t[4], "task_type_name", t[1], "unit", UNIT, "appid", t[6], "url", t[7], "tip", t[8]);
		m.put("min", "sms_recommend".equals(t[4]) || "cpa_wall".equals(t[4]) ? "1" : t[5]);
		m.put("max", t[5]);
		m.put("task_status", done(u, t) ? "1" : "0");
		m.put("type_obj", map("type", t[4], "type_name", t[1], "repeat_count", "1", "repeat_period", daily ? "day" : "once"));
		return m;
	}

	private Map<String, Object> user(User u) {
		Map<String, Object> p = map("user_id", u.identity, "phone_num", u.cell, "is_show_phonenum", u.showPN ? "1" : "0",
				"product_balance", String.valueOf(u.minutes), "product_balance_word", "剩余" + u.minutes + UNIT, "status", "1");
		int pending = 0;
		for (String[] t : u.pending.values()) {
			pending += Integer.parseInt(t[5]);
		}
		List<Object> accounts = new ArrayList<Object>();
		accounts.add(map("account_type", "1", "account_class", "1", "balance", String.valueOf(u.minutes)));
		accounts.add(map("account_type", "1", "account_class", "2", "balance", String.valueOf(pending)));
		p.put("arr_accounts_obj", accounts);
		Map<String, Object> r = map("user_id", u.identity, "identity", u.identity, "name", u.sipUser,
				"total_balance", String.valueOf(u.minutes));
		r.put("product_user_obj", p);
		return r;
	}

	private Map<String, Object> restTime(User u) {
		return map("balance", String.valueOf(u.minutes), "balance_word", "剩余" + u.minutes + UNIT);
	}

	private User find(Map<String, String> p) {
		User u = isEmpty(p.get("identity")) ? null : users.get(p.get("identity"));
		return u != null ? u : isEmpty(p.get("guid")) ? null : byGuid.get(p.get("guid"));
	}

	private User create(String guid) {
		User u = new User();
		u.identity = "U" + (100000 + users.size() + 1);
		u.guid = guid;
		u.sipUser = String.valueOf(8000000 + users.size() + 1);
		u.sipPass = Long.toHexString(random.nextLong() & 0xffffffffffL);
		users.put(u.identity, u);
		if (!isEmpty(guid)) {
			byGuid.put(guid, u);
		}
		return u;
	}

	// ---- helpers ----

	private static String[] task(String id) {
		for (String[] t : TASKS) {
			if (t[0].equals(id)) {
				return t;
			}
		}
		return null;
	}

	private static Map<String, Object> history(String reason, String num) {
		return map("reason", reason, "time", now(), "num", num, "unit", UNIT);
	}

	private static Map<String, Object> map(String... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	private static Map<String, Object> ok() {
		return map("code", "0");
	}

	private static Map<String, Object> fail(String code, String msg) {
		return map("code", code, "error_msg", msg);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static long time(String s) {
		try {
			return s == null ? 0 : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	private static int toInt(String s) {
		try {
			return (int) Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	private static Map<String, String> parse(String form) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		if (form != null) {
			for (String kv : form.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
				}
			}
		}
		return m;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}
}
