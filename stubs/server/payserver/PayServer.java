/*
 * Stand-in for the payment server (outside code that can't be had): plain Java on the JDK's HTTP server,
 * bound to 127.0.0.1. It takes the app's JSON requests {"method","vession","mac"|"signature","reqdata"},
 * checks the signature (md5 with the sign key over the string each protocol class builds) or the MAC
 * (X9.9 with the MAC key it issued at sign-in), keeps operators, merchants, cards and transactions from
 * request to request (seeded from server.properties beside it), and answers {"code","code_desc","respdata"}.
 *
 * Start: java payserver.PayServer [settings file], or PayServer.start(settingsFile) from a test.
 */
package payserver;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.newland.me.Des;
import com.newland.mtype.util.ISOUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class PayServer implements HttpHandler {

	/** a refusal, answered with its code and description */
	static class Refused extends Exception {
		final String code;

		Refused(String code, String desc) {
			super(desc);
			this.code = code;
		}
	}

	private static PayServer running;

	final Properties data = new Properties();
	/** the issued clear keys per terminal: pin, mac, track */
	final Map<String, byte[][]> keys = new HashMap<String, byte[][]>();
	final List<JsonObject> transactions = new ArrayList<JsonObject>();
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final SecureRandom random = new SecureRandom();
	private HttpServer http;
	private int refs;

	/** starts the server once per process with the given settings file; later calls give the one running */
	public static synchronized PayServer start(String settings) throws Exception {
		if (running == null) {
			PayServer s = new PayServer();
			InputStream in = new FileInputStream(settings);
			try {
				s.data.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			} finally {
				in.close();
			}
			s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(s.data.getProperty("port"))), 0);
			s.http.createContext("/", s);
			s.http.start();
			running = s;
		}
		return running;
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? args[0] : "stubs/server/server.properties");
		System.out.println("payment server stand-in on 127.0.0.1:" + running.data.getProperty("port"));
	}

	String get(String key) {
		return data.getProperty(key);
	}

	synchronized void set(String key, Object value) {
		data.setProperty(key, String.valueOf(value));
	}

	public void handle(HttpExchange ex) {
		JsonObject answer = new JsonObject();
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = ex.getRequestBody();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			JsonObject req = JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject();
			JsonObject reqdata = req.has("reqdata") ? req.getAsJsonObject("reqdata") : new JsonObject();
			JsonObject resp;
			synchronized (this) {
				resp = dispatch(str(req, "method"), req, reqdata);
			}
			answer.addProperty("code", "0");
			answer.addProperty("code_desc", "成功");
			answer.add("respdata", resp);
		} catch (Refused r) {
			answer.addProperty("code", r.code);
			answer.addProperty("code_desc", r.getMessage());
			answer.add("respdata", new JsonObject());
		} catch (Exception e) {
			answer.addProperty("code", "96");
			answer.addProperty("code_desc", "系统故障");
			answer.add("respdata", new JsonObject());
		}
		try {
			byte[] out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			ex.sendResponseHeaders(200, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			ex.close();
		}
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		return ISOUtils.hexString(d).toLowerCase();
	}

	private JsonObject dispatch(String method, JsonObject req, JsonObject d) throws Exception {
		if ("login".equals(method)) {
			return login(req, d);
		} else if ("signin".equals(method)) {
			return signin(req, d);
		} else if ("modifypwd".equals(method)) {
			return modifyPwd(req, d);
		} else if ("balance".equals(method)) {
			return balance(req, d);
		} else if ("txpay".equals(method)) {
			return pay(req, d, "01");
		} else if ("transfer".equals(method)) {
			return pay(req, d, "02");
		} else if ("wrcard".equals(method)) {
			return writeCard(req, d);
		} else if ("marketing".equals(method)) {
			return marketing(req, d);
		} else if ("qrytrans".equals(method)) {
			return queryTrans(req, d);
		} else if ("qrytranslist".equals(method)) {
			return queryList(req, d);
		} else if ("batchstlmt".equals(method)) {
			return settle(req, d);
		} else if ("creditload".equals(method)) {
			return creditLoad(req, d);
		} else if ("reverse".equals(method)) {
			return reverse(req, d);
		}
		throw new Refused("12", "无效交易");
	}

	/** how many uploads (txpay) the server has recorded for a card */
	public synchronized int uploadsOf(String account) {
		int n = 0;
		for (JsonObject t : transactions) {
			if ("txpay".equals(str(t, "method")) && account.equals(str(t, "account"))) {
				n++;
			}
		}
		return n;
	}

	/** the md5 signature over the string the protocol class built */
	private void checkSignature(JsonObject req, String query) throws Exception {
		String expected = md5(query + "&" + md5(get("signKey")));
		if (!expected.equals(str(req, "signature"))) {
			throw new Refused("A0", "签名错误");
		}
	}

	/** the X9.9 MAC that the reader computed over the md5 of the fields, with the MAC key issued to the terminal */
	private void checkMac(JsonObject req, JsonObject d, String... fields) throws Exception {
		byte[][] k = keys.get(str(d, "term_id"));
		if (k == null) {
			throw new Refused("A7", "终端未签到");
		}
		StringBuilder src = new StringBuilder();
		for (String f : fields) {
			src.append(str(d, f));
		}
		String mac = ISOUtils.hexString(Des.macX99(k[1], ISOUtils.hex2byte(md5(src.toString())))).substring(0, 8);
		if (!mac.equalsIgnoreCase(str(req, "mac"))) {
			throw new Refused("A0", "MAC校验错");
		}
	}

	private String merchantOf(JsonObject d) throws Refused {
		String mcht = str(d, "mcht_no");
		if (mcht == null || get("merchant." + mcht + ".name") == null) {
			throw new Refused("03", "无效商户");
		}
		if (!get("merchant." + mcht + ".term_id").equals(str(d, "term_id"))) {
			throw new Refused("A3", "无效终端");
		}
		return mcht;
	}

	private JsonObject login(JsonObject req, JsonObject d) throws Exception {
		String id = str(d, "login_id");
		checkSignature(req, "login_id=" + id);
		String mcht = get("operator." + id + ".mcht");
		if (mcht == null) {
			throw new Refused("14", "用户不存在");
		}
		String m = "merchant." + mcht + ".";
		JsonObject r = new JsonObject();
		r.addProperty("salt", get("operator." + id + ".salt"));
		r.addProperty("hash", get("operator." + id + ".hash"));
		r.addProperty("mcht_no", mcht);
		r.addProperty("mcht_name", get(m + "name"));
		r.addProperty("acct_pan", get(m + "acct_pan"));
		r.addProperty("acct_name", get(m + "acct_name"));
		r.addProperty("bank", get(m + "bank"));
		r.addProperty("balance", get(m + "balance"));
		JsonObject sup = new JsonObject();
		sup.addProperty("inst_id", get(m + "inst_id"));
		sup.addProperty("inst_name", get(m + "inst_name"));
		sup.addProperty("acct_pan", get(m + "inst_pan"));
		sup.addProperty("acct_name", get(m + "inst_acct"));
		r.add("superior", sup);
		return r;
	}

	private JsonObject modifyPwd(JsonObject req, JsonObject d) throws Exception {
		String id = str(d, "login_id");
		checkSignature(req, "hash=" + str(d, "hash") + "&login_id=" + id + "&salt=" + str(d, "salt"));
		if (get("operator." + id + ".mcht") == null) {
			throw new Refused("14", "用户不存在");
		}
		set("operator." + id + ".salt", str(d, "salt"));
		set("operator." + id + ".hash", str(d, "hash"));
		return new JsonObject();
	}

	private String keyPart(byte[] key) {
		byte[] enc = Des.encrypt(ISOUtils.hex2byte(get("masterKey")), key);
		return ISOUtils.hexString(enc) + ISOUtils.hexString(Des.checkValue(key)).substring(0, 8);
	}

	/** issues the terminal's PIN, MAC and track keys under the master key, with their check values */
	private JsonObject signin(JsonObject req, JsonObject d) throws Exception {
		String mcht = str(d, "mcht_no");
		checkSignature(req, "device_id=" + str(d, "device_id") + "&mcht_no=" + mcht);
		if (mcht == null || get("merchant." + mcht + ".name") == null) {
			throw new Refused("03", "无效商户");
		}
		byte[][] k = { new byte[8], new byte[8], new byte[16] };
		for (byte[] x : k) {
			random.nextBytes(x);
		}
		String termId = get("merchant." + mcht + ".term_id");
		keys.put(termId, k);
		JsonObject r = new JsonObject();
		r.addProperty("mcht_no", mcht);
		r.addProperty("mcht_name", get("merchant." + mcht + ".name"));
		r.addProperty("term_id", termId);
		r.addProperty("pmk", keyPart(k[0]) + keyPart(k[1]) + keyPart(k[2]));
		return r;
	}

	/** a bank card's PIN block checked under the terminal's PIN key */
	private void checkPin(JsonObject d, String pan) throws Refused {
		String pin = str(d, "pin");
		String want = get("card." + pan + ".pin");
		if (pin == null || pin.length() == 0 || want == null) {
			return;
		}
		byte[] block = Des.decrypt(keys.get(str(d, "term_id"))[0], ISOUtils.hex2byte(pin));
		if (!ISOUtils.hexString(block).equals(ISOUtils.hexString(Des.pinBlock(want, pan)))) {
			throw new Refused("55", "密码错误");
		}
	}

	private String card(JsonObject d) throws Refused {
		String pan = str(d, "account");
		if (pan == null || get("card." + pan + ".balance") == null) {
			throw new Refused("14", "无效卡号");
		}
		return pan;
	}

	private static long fen(JsonObject d) throws Refused {
		try {
			return Long.parseLong(str(d, "amount").trim());
		} catch (Exception e) {
			throw new Refused("13", "无效金额");
		}
	}

	private String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	private JsonObject answer(JsonObject d, String mcht, long balance, String bank) {
		JsonObject r = new JsonObject();
		r.addProperty("account", str(d, "account"));
		r.addProperty("amount", str(d, "amount"));
		r.addProperty("stlmt_type", d.has("stlmt_type") ? str(d, "stlmt_type") : "0");
		r.addProperty("trace_id", str(d, "trace_id"));
		r.addProperty("acq_time", str(d, "acq_time"));
		r.addProperty("stlmt_date", now("MMdd"));
		r.addProperty("ref_id", now("HHmmss") + String.format("%06d", ++refs));
		r.addProperty("mcht_no", mcht);
		r.addProperty("term_id", str(d, "term_id"));
		r.addProperty("isac_bank", bank == null ? "" : bank);
		r.addProperty("balance", String.valueOf(balance));
		r.addProperty("fee", "0");
		return r;
	}

	private JsonObject balance(JsonObject req, JsonObject d) throws Exception {
		String mcht = merchantOf(d);
		// the terminal signs a balance inquiry with an empty amount and settle type, which it does not send
		d.addProperty("amount", "");
		d.addProperty("stlmt_type", "");
		checkMac(req, d, "amount", "stlmt_type", "trace_id", "input_code", "mcht_no", "term_id", "pin");
		String pan = card(d);
		checkPin(d, pan);
		JsonObject r = answer(d, mcht, Long.parseLong(get("card." + pan + ".balance")), get("card." + pan + ".bank"));
		return r;
	}

	private JsonObject find(JsonObject d, String method) {
		for (JsonObject t : transactions) {
			if (method.equals(str(t, "method")) && str(d, "mcht_no").equals(str(t, "mcht_no"))
					&& String.valueOf(str(d, "trace_id")).equals(str(t, "trace_id"))
					&& String.valueOf(str(d, "acq_time")).equals(str(t, "acq_time"))) {
				return t;
			}
		}
		return null;
	}

	private void record(JsonObject d, JsonObject r, String method, String transType) {
		JsonObject t = r.deepCopy();
		t.addProperty("method", method);
		t.addProperty("trans_type", transType);
		// a withdrawal from the balance reads no card; a transfer sends no card type, its card is a bank card
		t.addProperty("input_code", d.has("input_code") ? str(d, "input_code") : "");
		t.addProperty("card_type", d.has("card_type") ? str(d, "card_type") : "batchstlmt".equals(method) ? "" : "0");
		transactions.add(0, t);
	}

	/**
	 * txpay and transfer: a bank card (card_type 0) is debited here; a wallet card was debited offline and
	 * only its upload is recorded. The merchant (or the payee of a transfer) is credited. A repeat of one
	 * trace is the same transaction.
	 */
	private JsonObject pay(JsonObject req, JsonObject d, String transType) throws Exception {
		String mcht = merchantOf(d);
		checkMac(req, d, "amount", "stlmt_type", "trace_id", "input_code", "mcht_no", "term_id", "pin");
		String method = "01".equals(transType) ? "txpay" : "transfer";
		JsonObject done = find(d, method);
		if (done != null) {
			return done;
		}
		long amount = fen(d);
		String pan = str(d, "account");
		long balance = 0;
		String bank = null;
		if (d.has("card_type") && !"0".equals(str(d, "card_type"))) {
			bank = "城市通卡";
		} else {
			pan = card(d);
			checkPin(d, pan);
			balance = Long.parseLong(get("card." + pan + ".balance"));
			if (balance < amount) {
				throw new Refused("51", "余额不足");
			}
			balance -= amount;
			set("card." + pan + ".balance", balance);
			bank = get("card." + pan + ".bank");
		}
		if ("01".equals(transType)) {
			String m = "merchant." + mcht + ".balance";
			set(m, Long.parseLong(get(m)) + amount);
		}
		JsonObject r = answer(d, mcht, balance, bank);
		String offer = get("offer." + pan);
		if (offer != null && d.has("adt_data") && str(d, "adt_data").startsWith(offer.split(",")[0])) {
			r.addProperty("red_paper", redPaper(offer));
		}
		record(d, r, method, transType);
		return r;
	}

	private static String redPaper(String offer) {
		String[] o = offer.split(",");
		return String.format("%012d%012d", Long.parseLong(o[2]), Long.parseLong(o[3]));
	}

	/**
	 * the online step of a wallet purchase: MAC1 for the card, from the card's random number and counter
	 * (field 58), the amount and the transaction type the terminal sends, under a session key of the card key
	 */
	private JsonObject writeCard(JsonObject req, JsonObject d) throws Exception {
		merchantOf(d);
		checkMac(req, d, "amount", "trace_id", "input_code", "mcht_no", "term_id");
		String data = str(d, "iccard_data");
		String randomNum, atc, flag;
		if (data.contains("&")) {
			// city card: area&card&type&terminal&flag&amount&counter&balance&time&random
			String[] f = data.split("&");
			randomNum = f[9];
			atc = f[6];
			flag = f[4];
		} else {
			// field 58: area, industry, flag, random (as text), counter, date, time
			randomNum = new String(ISOUtils.hex2byte(data.substring(10, 26)));
			atc = data.substring(26, 30);
			flag = data.substring(8, 10);
		}
		byte[] session = Des.encrypt(ISOUtils.hex2byte(get("cardKey")), ISOUtils.hex2byte(randomNum + atc + "8000"));
		String amount = String.format("%08X", fen(d));
		String mac1 = ISOUtils.hexString(Des.macX99(session, ISOUtils.hex2byte(amount + flag))).substring(0, 8);
		String trace = String.format("%06d", Long.parseLong(str(d, "trace_id").replace(".", "")) % 1000000);
		JsonObject r = new JsonObject();
		r.addProperty("iccard_data", "2".equals(str(d, "card_type")) ? mac1 + "&" + trace
				: trace + now("yyyyMMdd") + now("HHmmss") + mac1);
		return r;
	}

	private JsonObject marketing(JsonObject req, JsonObject d) throws Exception {
		merchantOf(d);
		checkMac(req, d, "amount", "trace_id", "input_code", "mcht_no", "term_id");
		String offer = get("offer." + str(d, "account"));
		JsonObject r = new JsonObject();
		if (offer == null) {
			r.addProperty("act_id", "");
			r.addProperty("act_name", "");
			r.addProperty("red_paper", String.format("%024d", 0));
		} else {
			String[] o = offer.split(",");
			r.addProperty("act_id", o[0]);
			r.addProperty("act_name", o[1]);
			r.addProperty("red_paper", redPaper(offer));
		}
		return r;
	}

	private static String typeLabel(String code) {
		return "02".equals(code) ? "转帐" : "03".equals(code) ? "圈存" : "51".equals(code) ? "提现" : "收款";
	}

	private JsonObject queryTrans(JsonObject req, JsonObject d) throws Exception {
		checkSignature(req, "acq_time=" + str(d, "acq_time") + "&mcht_no=" + str(d, "mcht_no") + "&term_id="
				+ str(d, "term_id") + "&trace_id=" + str(d, "trace_id") + "&trans_type=" + typeLabel(str(d, "trans_type")));
		JsonObject t = find(d, "txpay");
		if (t == null) {
			throw new Refused("25", "原交易不存在");
		}
		return t;
	}

	private JsonObject queryList(JsonObject req, JsonObject d) throws Exception {
		String pg = str(d, "_pg_");
		String[] p = pg.replace("[", "").replace("]", "").split(",");
		int page = Integer.parseInt(p[0].trim()), size = Integer.parseInt(p[1].trim());
		checkSignature(req, "_pg_=" + pg + "&end_time=" + str(d, "end_time") + "&mcht_no=" + str(d, "mcht_no")
				+ "&start_time=" + str(d, "start_time") + "&term_id=" + str(d, "term_id") + "&trans_type=" + str(d, "trans_type"));
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonObject t : transactions) {
			if (str(t, "mcht_no").equals(str(d, "mcht_no"))) {
				mine.add(t);
			}
		}
		int all = Math.max(1, (mine.size() + size - 1) / size);
		com.google.gson.JsonArray list = new com.google.gson.JsonArray();
		for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
			list.add(mine.get(i));
		}
		JsonObject r = new JsonObject();
		r.addProperty("_pg_", "[" + page + "," + all + "," + size + "," + mine.size() + "]");
		r.add("list", list);
		return r;
	}

	/** a withdrawal from the merchant's balance to its settlement account */
	private JsonObject settle(JsonObject req, JsonObject d) throws Exception {
		checkSignature(req, "account=" + str(d, "account") + "&acq_time=" + str(d, "acq_time") + "&amount="
				+ str(d, "amount") + "&device_id=" + str(d, "device_id") + "&mcht_no=" + str(d, "mcht_no")
				+ "&stlmt_type=" + str(d, "stlmt_type") + "&term_id=" + str(d, "term_id") + "&trace_id=" + str(d, "trace_id"));
		String mcht = merchantOf(d);
		JsonObject done = find(d, "batchstlmt");
		if (done != null) {
			return done;
		}
		long amount = fen(d);
		String m = "merchant." + mcht + ".balance";
		long balance = Long.parseLong(get(m));
		if (amount > balance) {
			throw new Refused("51", "余额不足");
		}
		set(m, balance - amount);
		JsonObject r = answer(d, mcht, balance - amount, get("merchant." + mcht + ".bank"));
		record(d, r, "batchstlmt", "51");
		return r;
	}

	/** an e-cash load: the card's account is debited and the issuer's answer goes back for the card */
	private JsonObject creditLoad(JsonObject req, JsonObject d) throws Exception {
		String mcht = merchantOf(d);
		checkMac(req, d, "amount", "trace_id", "input_code", "mcht_no", "term_id", "pin");
		String pan = card(d);
		checkPin(d, pan);
		long amount = fen(d);
		long balance = Long.parseLong(get("card." + pan + ".balance"));
		if (balance < amount) {
			throw new Refused("51", "余额不足");
		}
		set("card." + pan + ".balance", balance - amount);
		JsonObject r = answer(d, mcht, balance - amount, get("card." + pan + ".bank"));
		byte[] arpc = Des.macX99(ISOUtils.hex2byte(get("cardKey")), ISOUtils.hex2byte(String.format("%012d", amount)));
		r.addProperty("iccard_data", "910A" + ISOUtils.hexString(arpc) + "3030");
		record(d, r, "creditload", "03");
		return r;
	}

	/** reverses a load: the card's account gets the amount back, once */
	private JsonObject reverse(JsonObject req, JsonObject d) throws Exception {
		merchantOf(d);
		checkMac(req, d, "amount", "trace_id", "input_code", "mcht_no", "term_id");
		JsonObject load = find(d, "creditload");
		if (load != null && !load.has("reversed")) {
			String pan = str(load, "account");
			set("card." + pan + ".balance", Long.parseLong(get("card." + pan + ".balance")) + fen(d));
			load.addProperty("reversed", "1");
		}
		return new JsonObject();
	}
}
