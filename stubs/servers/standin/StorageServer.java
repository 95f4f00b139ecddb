// Stand-in for the storage server (the service's REST server can't be had here). A small HTTPS
// server on 127.0.0.1 that keeps My Folder, the shared folders, chat rooms, binders, schedules,
// the phonebook, logs, tokens and web links in a data folder, and answers every call of
// asia.proxure.shareserver.CommCoreSubUser in the XML / CSV its parsers read. Every reply carries
// the x-pps-* headers of the settings file <data>/standin.properties (written on first start).
// Start: java standin.StorageServer [port=8443] [dataDir=target/storage]
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StorageServer implements HttpHandler {

	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	/** Settings written on first start; every x-pps-* key is sent as a response header. */
	private static final String[] DEFAULTS = {
		"x-pps-usecache", "0", "x-pps-autodevice-regist", "1", "x-pps-auto-logout", "0",
		"x-pps-use-session-expiretime", "0", "x-pps-use-save-password", "1", "x-pps-use-change-password", "1",
		"x-pps-enable-mail", "1", "x-pps-file-web-publish-max-file-size", "512", "x-pps-file-web-publish-max-day", "90",
		"x-pps-file-web-publish-init-day", "7", "x-pps-file-web-publish-max-count", "100",
		"x-pps-file-web-publish-init-count", "10", "x-pps-enable-pdf-viewer", "1", "x-pps-disableOfflineLog", "0",
		"x-pps-disableSendFileToOtherApp", "0", "x-pps-disableKingSoftOfficeSmartBiz", "1",
		"x-pps-disableAcceptFileFromOtherApp", "0", "x-pps-disableWebDownload", "0", "x-pps-disableCalendar", "0",
		"x-pps-disablePhoneBookAndGroup", "0", "x-pps-disableAlbum", "0", "x-pps-disableBinder", "0",
		"x-pps-disableMemo", "0", "x-pps-disableRecord", "0", "x-pps-disableCallLog", "0", "x-pps-disableShare", "0",
		"x-pps-disableChat", "0", "x-pps-trial", "0", "x-pps-notification", "1",
		"x-pps-accept-api-version", "1.0,2.0,2.1,2.2,2.3,2.6", "x-pps-password-policy", "0,0,0,0,0,0",
		"x-pps-required-call-recording", "0", "x-pps-disableOffline", "0", "x-pps-usecache-expire", "0",
		"x-pps-use-offline-myfolder", "1", "x-pps-use-offline-sharefolder", "1",
		"storage.quota", "10737418240", "user.id", "user01", "user.name", "User 01",
		"share.folders", "Sales,General", "share.readonly", "",
		"chat.rooms", "/Sales/Sales team,/General/Everyone", "chat.members", "user01:User 01,user02:User 02",
		"version", "1.0"};
	/** Request prefix -> area on disk, prefix of folder resource names, prefix of file resource names. */
	private static final String[] PREFIXES = {
		"FOLDER FILE OBJECT SEARCH LOCKFOLDER LOCKFILE:my:/FOLDER:/FILE",
		"MEMOCAT MEMOFILE MEMOSEARCH:my:/FOLDER:/MEMOFILE",
		"SHAREFOLDER SHAREFILE SHAREOBJECT SHARESEARCH SHAREPERMISSION LOCKSHAREFOLDER LOCKSHAREFILE:share:/SHAREFOLDER:/SHAREFILE",
		"CHATROOM CHATPLAIN CHATSEARCH ACL:share:/CHATROOM:/CHATPLAIN"};
	/** Listing fields in the CSV column order of XmlAndCsvParser.csvDataParser, named as its XML tags. */
	private static final String[] TAGS = {"editpermission", "LastModified", "Name", "Size", "Type", "author",
		"authorname", "creationdate", "fullpath", "owner", "ownername", "timestamp", "resourcename", "folderid", "MD5",
		"lockUserId", "lockUserName", "lockStartTime"};

	private final File dir, store;
	private final Properties conf = new Properties(), meta = new Properties(), names = new Properties();
	private HttpsServer server;
	private long confStamp;

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8443, new File(args.length > 1 ? args[1] : "target/storage"));
		System.out.println("storage stand-in on https://127.0.0.1:" + (args.length > 0 ? args[0] : "8443"));
	}

	public static StorageServer start(int port, File dataDir) throws Exception {
		StorageServer s = new StorageServer(dataDir);
		s.server = https(port, new File(dataDir, "standin.p12"));
		s.server.createContext("/", s);
		s.server.start();
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** An HTTPS server on 127.0.0.1 with a self-signed certificate, made by keytool when the keystore is missing. */
	static HttpsServer https(int port, File keystore) throws Exception {
		if (!keystore.exists()) {
			keystore.getAbsoluteFile().getParentFile().mkdirs();
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "standin",
					"-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=127.0.0.1",
					"-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12", "-keystore", keystore.getPath(),
					"-storepass", "standin", "-keypass", "standin").redirectErrorStream(true).start();
			p.getInputStream().readAllBytes();
			if (p.waitFor() != 0) throw new IOException("keytool failed");
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore)) {
			ks.load(in, "standin".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "standin".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.setHttpsConfigurator(new HttpsConfigurator(ctx));
		s.setExecutor(Executors.newCachedThreadPool(task -> {
			Thread t = new Thread(task, "standin");
			t.setDaemon(true);
			return t;
		}));
		return s;
	}

	/** A reply other than 2xx, with the error XML the client reads through xmlErrorParser. */
	private static class Fail extends RuntimeException {
		final int code;
		final String body;

		Fail(int code, String errCode) {
			this(code, XML + "<Error><Code>" + errCode + "</Code><Message>" + errCode + "</Message></Error>", true);
		}

		Fail(int code, String body, boolean raw) {
			super(body);
			this.code = code;
			this.body = body;
		}
	}

	/** A request path resolved to an area on disk: path is "" for the area root, else "/a/b". */
	private static class Res {
		String seg, area, fp, ff, path;

		String key() {
			return area + ":" + path;
		}

		String name() {
			return path.substring(path.lastIndexOf('/') + 1);
		}
	}

	private class Req {
		final HttpExchange ex;
		final String method, path;
		final Map<String, String> q = new HashMap<String, String>();
		final Map<String, String> out = new LinkedHashMap<String, String>();
		final byte[] body;

		Req(HttpExchange ex) throws IOException {
			this.ex = ex;
			// Read first, so that a refusal never leaves an unread body (the JDK server then resets the connection).
			body = ex.getRequestBody().readAllBytes();
			method = ex.getRequestMethod();
			String p = ex.getRequestURI().getRawPath();
			path = p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
			String raw = ex.getRequestURI().getRawQuery();
			if (raw != null) {
				// A query key may come with a second "?" (e.g. "?pageno=2?thumbnail=..."), so both split it.
				for (String kv : raw.split("[&?]")) {
					int i = kv.indexOf('=');
					if (i > 0) q.put(kv.substring(0, i), dec(kv.substring(i + 1)));
				}
			}
		}

		String h(String name) {
			String v = ex.getRequestHeaders().getFirst(name);
			return v == null ? "" : v;
		}
	}

	private StorageServer(File dataDir) throws IOException {
		dir = dataDir;
		store = new File(dir, "files");
		File cf = new File(dir, "standin.properties");
		if (cf.exists()) load(conf, cf);
		boolean changed = !cf.exists();
		for (int i = 0; i < DEFAULTS.length; i += 2) {
			if (conf.getProperty(DEFAULTS[i]) == null) {
				conf.setProperty(DEFAULTS[i], DEFAULTS[i + 1]);
				changed = true;
			}
		}
		if (changed) save(conf, cf, "storage stand-in settings: x-pps-* keys are sent as response headers");
		confStamp = cf.lastModified();
		load(meta, new File(dir, "meta.properties"));
		load(names, new File(dir, "names.properties"));
		for (String d : list(conf.getProperty("share.folders"))) file("share", "/" + d).mkdirs();
		for (String r : list(conf.getProperty("chat.rooms"))) file("share", r + "/.CHAT.").mkdirs();
		file("my", "").mkdirs();
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		Req r = new Req(ex);
		int before = meta.size();
		File cf = new File(dir, "standin.properties");
		if (cf.lastModified() != confStamp) {
			// The settings file is read again when it changes, so a switch can be turned while running.
			load(conf, cf);
			confStamp = cf.lastModified();
		}
		try {
			route(r);
		} catch (Fail f) {
			send(r, f.code, "application/xml", f.body.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(r, 500, "application/xml", new Fail(500, "InternalError").body.getBytes(StandardCharsets.UTF_8));
		} finally {
			if (!"GET".equals(r.method) || meta.size() != before) save(meta, new File(dir, "meta.properties"), null);
			ex.close();
		}
	}

	private void route(Req r) throws Exception {
		String[] s = r.path.split("/");
		String seg = s.length > 1 ? s[1] : "";
		String m = r.method;
		if ("Version".equals(seg)) {
			xml(r, XML + "<Version>" + esc(conf.getProperty("version")) + "</Version>");
		} else if ("SCHEDULE".equals(seg)) {
			schedule(r, s);
		} else if ("PHONEBOOK".equals(seg) || "PHONEBOOKGROUP".equals(seg)) {
			phonebook(r, s, "PHONEBOOK".equals(seg));
		} else if ("LOG".equals(seg)) {
			getLog(r, s);
		} else if ("CALLOUT".equals(seg) || "CALLIN".equals(seg)) {
			Element e = parse(r.body);
			set(e, "acttime", gmt(now()));
			log(text(e, "Type"), "call", xml(e));
			ok(r);
		} else if ("OFFLINE_LOG".equals(seg)) {
			append("offline_log.txt", new String(r.body, StandardCharsets.UTF_8).replace("\n", " "));
			ok(r);
		} else if ("TOKENREGIST".equals(seg) || "UNTOKENREGIST".equals(seg)) {
			token(r, r.path.substring(seg.length() + 1), "TOKENREGIST".equals(seg));
		} else if ("MAKEURL".equals(seg)) {
			makeUrl(r);
		} else if ("NETPRINT".equals(seg)) {
			File f = file(resolve(r.h("x-pps-netprint-file")));
			if (!f.isFile()) throw new Fail(404, "NoSuchKey");
			String key = String.valueOf(10000000 + new SecureRandom().nextInt(90000000));
			append("netprint.txt", key + "\t" + r.h("x-pps-netprint-file") + "\t" + r.h("x-pps-netprint-keepday"));
			xml(r, XML + "<NetPrint><fileKey>" + key + "</fileKey><detail>0</detail></NetPrint>");
		} else if ("CHATROOMLIST".equals(seg)) {
			List<String[]> rooms = new ArrayList<String[]>();
			findRooms(file("share", ""), "", rooms);
			entries(r, rooms, "csv".equals(r.q.get("output")), "share");
		} else if ("PDF".equals(seg) || "SHAREPDF".equals(seg)) {
			pdfPage(r, resolve(r.path.substring(seg.length() + 1)));
		} else if ("GET".equals(m)) {
			get(r, resolve(r.path));
		} else if ("POST".equals(m)) {
			Res res = resolve(r.path);
			if (r.q.containsKey("md5")) {
				chunk(r, res);
			} else {
				makeFolder(r, res);
			}
		} else if ("PUT".equals(m)) {
			put(r, resolve(r.path));
		} else if ("DELETE".equals(m)) {
			delete(r, resolve(r.path));
		} else {
			throw new Fail(400, "InvalidArgument");
		}
	}

	// ---- files and folders ----------------------------------------------------------------------

	private Res resolve(String path) {
		String p = dec(path.indexOf('?') >= 0 ? path.substring(0, path.indexOf('?')) : path);
		if (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
		String seg = p.length() > 1 ? p.substring(1).split("/")[0] : "";
		for (String pre : PREFIXES) {
			String[] t = pre.split(":");
			if (Arrays.asList(t[0].split(" ")).contains(seg)) {
				Res res = new Res();
				res.seg = seg;
				res.area = t[1];
				res.fp = t[2];
				res.ff = t[3];
				res.path = p.substring(seg.length() + 1);
				if (res.path.contains("/../") || res.path.endsWith("/..")) break;
				if (res.path.matches("/\\d+") && !file(res).exists()) res.path = byId(res.area, res.path.substring(1), res.path);
				return res;
			}
		}
		throw new Fail(404, "NoSuchKey");
	}

	/** The path of the entry with this id ("<prefix>/<id>" is how a file's resource name reads), or else the given path. */
	private String byId(String area, String id, String path) {
		for (String k : meta.stringPropertyNames()) {
			if (k.startsWith(area + ":") && k.endsWith("|id") && id.equals(meta.getProperty(k))) return k.substring(area.length() + 1, k.length() - 3);
		}
		return path;
	}

	/** The disk file of a path: names too long for the file system are stored under a hash. */
	private File file(String area, String path) {
		File f = new File(store, area);
		for (String n : path.split("/")) {
			if (n.isEmpty()) continue;
			if (n.getBytes(StandardCharsets.UTF_8).length > 200) {
				String h = "~" + hex("SHA-1", n.getBytes(StandardCharsets.UTF_8));
				if (names.getProperty(h) == null) {
					names.setProperty(h, n);
					save(names, new File(dir, "names.properties"), null);
				}
				n = h;
			}
			f = new File(f, n);
		}
		return f;
	}

	private File file(Res res) {
		return file(res.area, res.path);
	}

	private String logical(String diskName) {
		return names.getProperty(diskName, diskName);
	}

	private String m(String key, String field) {
		return meta.getProperty(key + "|" + field, "");
	}

	private void m(String key, String field, String value) {
		if (value != null && !value.isEmpty()) meta.setProperty(key + "|" + field, value);
	}

	private long nextSeq() {
		long seq = Long.parseLong(meta.getProperty("#seq", "0")) + 1;
		meta.setProperty("#seq", String.valueOf(seq));
		return seq;
	}

	/** Moves (to != null, copy false), copies or (to == null) drops the metadata of a path and everything below it. */
	private void moveMeta(String from, String to, boolean copy) {
		for (String k : new ArrayList<String>(meta.stringPropertyNames())) {
			int bar = k.lastIndexOf('|');
			String p = bar < 0 ? "" : k.substring(0, bar);
			if (!p.equals(from) && !p.startsWith(from + "/")) continue;
			if (to != null && !(copy && (k.endsWith("|id") || k.contains("|lock") || k.contains("|del.")))) {
				meta.setProperty(to + k.substring(from.length()), meta.getProperty(k));
			}
			if (!copy) meta.remove(k);
		}
	}

	/** One listing row, in TAGS order. */
	private String[] entry(String area, String path, File f, String fp, String ff) {
		String k = area + ":" + path;
		String id = m(k, "id");
		if (id.isEmpty()) m(k, "id", id = String.valueOf(nextSeq()));
		String modified = m(k, "modified").isEmpty() ? gmt(f.lastModified()) : m(k, "modified");
		String owner = m(k, "owner").isEmpty() ? conf.getProperty("user.id") : m(k, "owner");
		String ownerName = m(k, "ownername").isEmpty() ? conf.getProperty("user.name") : m(k, "ownername");
		return new String[] {m(k, "perm").isEmpty() ? "0" : m(k, "perm"), modified, path.substring(path.lastIndexOf('/') + 1),
				String.valueOf(f.isFile() ? f.length() : 0), f.isDirectory() ? "folder" : "file",
				m(k, "author").isEmpty() ? owner : m(k, "author"), m(k, "authorname").isEmpty() ? ownerName : m(k, "authorname"),
				m(k, "created").isEmpty() ? modified : m(k, "created"), path, owner, ownerName, String.valueOf(f.lastModified()),
				f.isDirectory() ? fp + path : ff + (ff.endsWith("/FILE") || ff.endsWith("/SHAREFILE") ? "/" + id : path), id, m(k, "md5"), m(k, "lockid"), m(k, "lockname"), m(k, "locktime")};
	}

	private String[] entry(Res res) {
		return entry(res.area, res.path, file(res), res.fp, res.ff);
	}

	private String xmlEntry(String[] e, String area) {
		StringBuilder sb = new StringBuilder("<Contents>");
		for (int i = 0; i < TAGS.length; i++) sb.append('<').append(TAGS[i]).append('>').append(esc(e[i])).append("</").append(TAGS[i]).append('>');
		boolean ro = "share".equals(area) && e[8].lastIndexOf('/') == 0 && list(conf.getProperty("share.readonly")).contains(e[8].substring(1));
		return sb.append("<isReadOnly>").append(ro ? "1" : "0").append("</isReadOnly><isConfidential>0</isConfidential>")
				.append("<offlineflg>1</offlineflg><expiretime>0</expiretime></Contents>").toString();
	}

	/** Sends rows as the XML listing (xmlFileDataParser) or as CSV (csvFileDataParser / currCsvDataParser), chunked. */
	private void entries(Req r, List<String[]> rows, boolean csv, String area) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (csv) {
			for (String[] e : rows) {
				for (int i = 0; i < e.length; i++) sb.append(i > 0 ? "," : "").append('"').append(e[i].replace("\"", "\"\"")).append('"');
				sb.append('\n');
			}
			r.out.put("Content-Type", "text/csv; charset=UTF-8");
			headers(r);
			r.ex.sendResponseHeaders(200, 0);
			try (OutputStream os = r.ex.getResponseBody()) {
				os.write(sb.toString().getBytes(StandardCharsets.UTF_8));
			}
			return;
		}
		sb.append(XML).append("<ListBucketResult>");
		for (String[] e : rows) sb.append(xmlEntry(e, area));
		xml(r, sb.append("</ListBucketResult>").toString());
	}

	private List<String[]> children(Res res) {
		File d = file(res);
		if (!d.isDirectory()) throw new Fail(404, "NoSuchKey");
		List<String[]> rows = new ArrayList<String[]>();
		File[] fs = d.listFiles();
		Arrays.sort(fs, Comparator.comparing(File::getName));
		for (File c : fs) rows.add(entry(res.area, res.path + "/" + logical(c.getName()), c, res.fp, res.ff));
		return rows;
	}

	private void get(Req r, Res res) throws Exception {
		File f = file(res);
		String seg = res.seg;
		if (seg.endsWith("OBJECT")) {
			if (res.path.isEmpty() || !f.exists()) throw new Fail(404, "NoSuchKey");
			entries(r, java.util.Collections.singletonList(entry(res)), false, res.area);
		} else if (seg.endsWith("SEARCH")) {
			search(r, res);
		} else if ("SHAREPERMISSION".equals(seg)) {
			if (!f.exists()) throw new Fail(404, "NoSuchKey");
			String k = res.key();
			String[] e = entry(res);
			xml(r, XML + "<Permission><editpermission>" + esc(e[0]) + "</editpermission><ownerid>" + esc(e[9]) + "</ownerid><ownername>"
					+ esc(e[10]) + "</ownername><UserId>" + esc(m(k, "lockid")) + "</UserId><UserName>" + esc(m(k, "lockname"))
					+ "</UserName><lockStartTime>" + esc(m(k, "locktime")) + "</lockStartTime></Permission>");
		} else if ("ACL".equals(seg)) {
			if (!f.isDirectory()) throw new Fail(404, "NoSuchKey");
			StringBuilder sb = new StringBuilder(XML + "<ACL>");
			for (String u : list(conf.getProperty("chat.members"))) {
				String[] p = (u + ":").split(":", -1);
				sb.append("<user><id>").append(esc(p[0])).append("</id><key>").append(esc(p[0])).append("</key><flg>1</flg><name>")
						.append(esc(p[1])).append("</name></user>");
			}
			xml(r, sb.append("</ACL>").toString());
		} else if (r.q.containsKey("md5")) {
			// How much of this file (by its MD5) is already here: the partial upload, or all of an identical file.
			File part = part(res, r.q.get("md5"));
			long offset = part.exists() ? part.length() : f.isFile() && r.q.get("md5").equalsIgnoreCase(m(res.key(), "md5")) ? f.length() : 0;
			xml(r, XML + "<Result><offset>" + offset + "</offset></Result>");
		} else if (r.q.containsKey("thumbnail")) {
			thumbnail(r, f, r.q.get("thumbnail"));
		} else if (f.isDirectory() || "CHATROOM".equals(seg) && res.path.contains("/.CHAT.") && file(res.area,
				res.path.substring(0, res.path.indexOf("/.CHAT.") + 7)).isDirectory()) {
			// A chat room's month folder that has no message yet lists as empty.
			List<String[]> rows = f.isDirectory() ? children(res) : new ArrayList<String[]>();
			if ("CHATROOM".equals(seg)) {
				// Chat polling: with x-pps-last-access-time only what came (or was deleted) after it.
				long since = r.h("x-pps-last-access-time").isEmpty() ? -1 : Long.parseLong(r.h("x-pps-last-access-time"));
				if (since >= 0) {
					rows.removeIf(e -> !"file".equals(e[4]) || seq(res.area + ":" + e[8]) <= since);
					String pre = res.key() + "|del.";
					for (String k : meta.stringPropertyNames()) {
						if (k.startsWith(pre) && Long.parseLong(meta.getProperty(k)) > since) {
							rows.add(new String[] {"0", "", "DELETEED_RESNAME_CHATPLAIN_" + k.substring(pre.length()), "0", "file", "", "", "",
									res.path, "", "", "", res.ff + res.path, "", "", "", "", ""});
						}
					}
				}
				r.out.put("x-pps-access-time", meta.getProperty("#seq", "0"));
			}
			entries(r, rows, "csv".equals(r.q.get("output")), res.area);
		} else if (f.isFile() && (seg.endsWith("FILE") || "CHATPLAIN".equals(seg))) {
			download(r, res, f);
		} else {
			throw new Fail(404, "NoSuchKey");
		}
	}

	private long seq(String key) {
		String s = m(key, "seq");
		return s.isEmpty() ? 0 : Long.parseLong(s);
	}

	private void download(Req r, Res res, File f) throws IOException {
		long len = f.length(), from = 0, to = len - 1;
		int code = 200;
		String range = r.h("Range");
		if (range.startsWith("bytes=") && len > 0) {
			String[] p = range.substring(6).split("-", -1);
			from = p[0].isEmpty() ? Math.max(0, len - Long.parseLong(p[1])) : Long.parseLong(p[0]);
			if (!p[0].isEmpty() && !p[1].isEmpty()) to = Math.min(len - 1, Long.parseLong(p[1]));
			if (from >= len) {
				r.out.put("Content-Range", "bytes */" + len);
				throw new Fail(416, "InvalidRange");
			}
			r.out.put("Content-Range", "bytes " + from + "-" + to + "/" + len);
			code = 206;
		}
		if (from == 0) fileLog(res, "download", "get");
		r.out.put("Content-Type", "application/octet-stream");
		r.out.put("Last-Modified", gmt(f.lastModified()));
		headers(r);
		long n = len == 0 ? 0 : to - from + 1;
		r.ex.sendResponseHeaders(code, n == 0 ? -1 : n);
		if (n == 0) return;
		try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream os = r.ex.getResponseBody()) {
			in.seek(from);
			byte[] buf = new byte[65536];
			for (long left = n; left > 0; ) {
				int got = in.read(buf, 0, (int) Math.min(buf.length, left));
				if (got < 0) break;
				os.write(buf, 0, got);
				left -= got;
			}
		}
	}

	private void thumbnail(Req r, File f, String size) throws Exception {
		if (!f.isFile()) throw new Fail(404, "NoSuchKey");
		BufferedImage img = f.getName().toLowerCase(Locale.ROOT).endsWith(".pdf") ? pdf(f, 1, 72, null) : ImageIO.read(f);
		if (img == null) throw new Fail(404, "NoSuchKey");
		String[] wh = size.split("x");
		double scale = Math.min(1.0, Math.min(Double.parseDouble(wh[0]) / img.getWidth(), Double.parseDouble(wh[1]) / img.getHeight()));
		int w = Math.max(1, (int) (img.getWidth() * scale)), h = Math.max(1, (int) (img.getHeight() * scale));
		BufferedImage t = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = t.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(img, 0, 0, w, h, java.awt.Color.WHITE, null);
		g.dispose();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ImageIO.write(t, "jpg", bo);
		send(r, 200, "image/jpeg", bo.toByteArray());
	}

	/** Page (1-based) of a stored PDF as an image; the page count goes to x-pps-pdf-page-count when r is given. */
	private BufferedImage pdf(File f, int page, float dpi, Req r) throws IOException {
		try (PDDocument doc = Loader.loadPDF(f)) {
			if (page < 1 || page > doc.getNumberOfPages()) throw new Fail(404, "NoSuchKey");
			if (r != null) r.out.put("x-pps-pdf-page-count", String.valueOf(doc.getNumberOfPages()));
			return new PDFRenderer(doc).renderImageWithDPI(page - 1, dpi);
		} catch (IOException e) {
			throw new Fail(404, "NoSuchKey");
		}
	}

	private void pdfPage(Req r, Res res) throws Exception {
		File f = file(res);
		if (!f.isFile()) throw new Fail(404, "NoSuchKey");
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ImageIO.write(pdf(f, num(r.q.getOrDefault("pageno", "1")), 96, r), "png", bo);
		send(r, 200, "image/png", bo.toByteArray());
	}

	private void search(Req r, Res res) throws IOException {
		File root = file(res);
		if (!root.isDirectory()) throw new Fail(404, "NoSuchKey");
		String byName = r.q.get("filename"), byAuthor = r.q.get("authname");
		String key = (byName != null ? byName : byAuthor != null ? byAuthor : "").toLowerCase(Locale.ROOT);
		List<String[]> hits = new ArrayList<String[]>();
		walk(res, root, res.path, key, byName != null, hits);
		entries(r, hits, true, res.area);
	}

	private void walk(Res res, File d, String path, String key, boolean byName, List<String[]> hits) {
		File[] fs = d.listFiles();
		Arrays.sort(fs, Comparator.comparing(File::getName));
		for (File c : fs) {
			String name = logical(c.getName()), p = path + "/" + name;
			if (c.isDirectory() && name.startsWith(".") && name.endsWith(".")) continue;
			String[] e = entry(res.area, p, c, res.fp, res.ff);
			String hay = byName ? name + "\n" + dec(name) : e[6];
			if (!key.isEmpty() && hay.toLowerCase(Locale.ROOT).contains(key)) hits.add(e);
			if (c.isDirectory()) walk(res, c, p, key, byName, hits);
		}
	}

	private void findRooms(File d, String path, List<String[]> rooms) {
		for (File c : d.listFiles()) {
			if (!c.isDirectory() || c.getName().equals(".CHAT.")) continue;
			String p = path + "/" + logical(c.getName());
			if (new File(c, ".CHAT.").isDirectory()) rooms.add(entry("share", p, c, "/SHAREFOLDER", "/SHAREFILE"));
			findRooms(c, p, rooms);
		}
	}

	private File part(Res res, String md5) {
		return new File(dir, "parts/" + hex("SHA-1", res.key().getBytes(StandardCharsets.UTF_8)) + "-" + md5.replaceAll("[^0-9A-Za-z]", ""));
	}

	/** One chunk of a resumable upload (POST: new file, PUT: overwrite), x-pps-file-write-range start-end. */
	private void chunk(Req r, Res res) throws Exception {
		File target = file(res), part = part(res, r.q.get("md5"));
		long size = Long.parseLong(r.q.getOrDefault("size", "0"));
		long cur = part.exists() ? part.length() : 0;
		String[] range = r.h("x-pps-file-write-range").split("-");
		long start = range[0].isEmpty() ? 0 : Long.parseLong(range[0]);
		boolean isNew = "POST".equals(r.method);
		if (res.path.isEmpty() || target.isDirectory()) throw new Fail(409, "AlreadyExists");
		if (!isNew && !target.isFile()) throw new Fail(410, "Gone");
		if (start != cur) {
			r.out.put("x-pps-offset-in-database", String.valueOf(cur));
			r.out.put("x-pps-offset-in-client-argument", String.valueOf(start));
			throw new Fail(416, "InvalidRange");
		}
		if (cur == 0 && isNew && target.exists() && "1".equals(r.h("x-pps-uptype"))) throw new Fail(409, "AlreadyExists");
		byte[] data = r.body;
		if (range.length > 1 && Long.parseLong(range[1]) - start + 1 != data.length) throw new Fail(400, "InvalidArgument");
		part.getParentFile().mkdirs();
		try (FileOutputStream os = new FileOutputStream(part, true)) {
			os.write(data);
		}
		if (part.length() >= size) {
			String md5 = hex("MD5", Files.readAllBytes(part.toPath()));
			if (!md5.equalsIgnoreCase(r.q.get("md5"))) {
				part.delete();
				throw new Fail(400, "InvalidArgument");
			}
			boolean existed = target.exists();
			String k = res.key();
			if (!existed) {
				moveMeta(k, null, false);
				m(k, "owner", r.h("x-pps-owner"));
				m(k, "ownername", dec(r.h("x-pps-ownername")));
				m(k, "created", r.h("x-pps-creationdate").isEmpty() ? gmt(now()) : r.h("x-pps-creationdate"));
			}
			target.getParentFile().mkdirs();
			Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			stamp(r, k);
			m(k, "md5", md5);
			m(k, "seq", String.valueOf(nextSeq()));
			fileLog(res, existed ? "mod" : "upload", "");
		}
		ok(r);
	}

	/** Author, date and permission headers of a write, kept on the path. */
	private void stamp(Req r, String k) {
		m(k, "author", r.h("x-pps-author"));
		m(k, "authorname", dec(r.h("x-pps-authorname")));
		m(k, "modified", r.h("x-pps-modifydate").isEmpty() ? gmt(now()) : r.h("x-pps-modifydate"));
		m(k, "perm", r.h("x-pps-editpermission"));
	}

	private void makeFolder(Req r, Res res) throws IOException {
		File f = file(res);
		if (res.path.isEmpty() || f.exists()) throw new Fail(409, "AlreadyExists");
		f.mkdirs();
		moveMeta(res.key(), null, false);
		m(res.key(), "created", gmt(now()));
		fileLog(res, "add", "");
		ok(r);
	}

	private void put(Req r, Res res) throws Exception {
		File f = file(res);
		String k = res.key();
		if (res.seg.startsWith("LOCK")) {
			if (!f.exists()) throw new Fail(404, "NoSuchKey");
			String holder = m(k, "lockid"), uid = r.h("x-pps-lock-userid");
			if (!holder.isEmpty() && !holder.equals(uid)) {
				throw new Fail(409, XML + "<Error><Code>FileStatusError_locked</Code><UserId>" + esc(holder) + "</UserId><UserName>"
						+ esc(m(k, "lockname")) + "</UserName><lockStartTime>" + esc(m(k, "locktime")) + "</lockStartTime></Error>", true);
			}
			boolean lock = "1".equals(r.h("x-pps-lock-flg"));
			for (String field : new String[] {"lockid", "lockname", "locktime"}) meta.remove(k + "|" + field);
			if (lock) {
				m(k, "lockid", uid);
				m(k, "lockname", dec(r.h("x-pps-lock-username")));
				m(k, "locktime", gmt(now()));
			}
			fileLog(res, lock ? "lock" : "unlock", "");
		} else if (r.q.containsKey("md5")) {
			chunk(r, res);
			return;
		} else if (!r.h("x-pps-copy-src").isEmpty()) {
			copy(r, resolve(r.h("x-pps-copy-src")), res);
		} else if (!r.h("x-pps-move-src").isEmpty() || !r.h("x-pps-folder-rename-src").isEmpty()) {
			move(r, resolve(r.h("x-pps-move-src").isEmpty() ? r.h("x-pps-folder-rename-src") : r.h("x-pps-move-src")), res);
		} else if (!r.h("x-pps-editpermission").isEmpty()) {
			if (!f.exists()) throw new Fail(404, "NoSuchKey");
			m(k, "perm", r.h("x-pps-editpermission"));
			fileLog(res, "mode", "");
		} else {
			throw new Fail(400, "InvalidArgument");
		}
		ok(r);
	}

	/** Moves or renames src to the full path dst; x-pps-uptype 0 overwrites, anything else refuses an existing dst. */
	private void move(Req r, Res src, Res dst) throws IOException {
		File sf = file(src), df = file(dst);
		if (src.path.isEmpty() || !sf.exists()) throw new Fail(404, "NoSuchKey");
		String sk = src.key(), dk = dst.key();
		if (sk.equals(dk)) return;
		if (dk.startsWith(sk + "/") || dst.path.isEmpty()) throw new Fail(409, "FileStatusError_isCopyDest");
		if (df.exists()) {
			if (!"0".equals(r.h("x-pps-uptype"))) throw new Fail(409, "AlreadyExists");
			drop(dst, df);
		}
		String act = src.area.equals(dst.area) && src.path.substring(0, src.path.lastIndexOf('/'))
				.equals(dst.path.substring(0, dst.path.lastIndexOf('/'))) ? "rename" : "move";
		df.getParentFile().mkdirs();
		Files.move(sf.toPath(), df.toPath());
		moveMeta(sk, dk, false);
		m(dk, "author", r.h("x-pps-author"));
		m(dk, "authorname", dec(r.h("x-pps-authorname")));
		m(dk, "modified", r.h("x-pps-modifydate"));
		m(dk, "perm", r.h("x-pps-editpermission"));
		fileLog(dst, act, "");
	}

	/** Copies src into the folder dst under its own name. */
	private void copy(Req r, Res src, Res dst) throws IOException {
		File sf = file(src), folder = file(dst);
		if (src.path.isEmpty() || !sf.exists() || !folder.isDirectory()) throw new Fail(404, "NoSuchKey");
		Res t = new Res();
		t.seg = dst.seg;
		t.area = dst.area;
		t.fp = dst.fp;
		t.ff = dst.ff;
		t.path = dst.path + "/" + src.name();
		File tf = file(t);
		if (t.key().startsWith(src.key() + "/")) throw new Fail(409, "FileStatusError_isCopyDest");
		if (tf.exists()) {
			if (!"0".equals(r.h("x-pps-uptype"))) throw new Fail(409, "AlreadyExists");
			if (t.key().equals(src.key())) return;
			drop(t, tf);
		}
		try (Stream<Path> paths = Files.walk(sf.toPath())) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				Path to = tf.toPath().resolve(sf.toPath().relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(to); else Files.copy(p, to, StandardCopyOption.COPY_ATTRIBUTES);
			}
		}
		String tk = t.key();
		moveMeta(src.key(), tk, true);
		m(tk, "owner", r.h("x-pps-owner"));
		m(tk, "ownername", dec(r.h("x-pps-ownername")));
		m(tk, "created", r.h("x-pps-creationdate"));
		stamp(r, tk);
		fileLog(t, "copy", "");
	}

	private void delete(Req r, Res res) throws IOException {
		File f = file(res);
		if (res.path.isEmpty()) throw new Fail(400, "InvalidArgument");
		if (!f.exists()) throw new Fail(404, "NoSuchKey");
		fileLog(res, "del", "");
		String id = entry(res)[13];
		drop(res, f);
		if (res.path.contains("/.CHAT./")) {
			// A deleted chat message is reported to the next polls of its month folder.
			meta.setProperty(res.key().substring(0, res.key().lastIndexOf('/')) + "|del." + id, String.valueOf(nextSeq()));
		}
		ok(r);
	}

	private void drop(Res res, File f) throws IOException {
		try (Stream<Path> paths = Files.walk(f.toPath())) {
			paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
		moveMeta(res.key(), null, false);
	}

	// ---- tokens, web links ----------------------------------------------------------------------

	private void token(Req r, String rest, boolean add) throws IOException {
		File tf = new File(dir, "tokens.txt");
		List<String> tokens = tf.exists() ? new ArrayList<String>(Files.readAllLines(tf.toPath())) : new ArrayList<String>();
		String t = dec(rest.substring(1));
		if (add) {
			if (!tokens.contains(t)) tokens.add(t);
		} else if (!tokens.remove(t)) {
			throw new Fail(404, "NoSuchKey");
		}
		Files.write(tf.toPath(), tokens);
		ok(r);
	}

	private void makeUrl(Req r) throws IOException {
		List<String> items = new ArrayList<String>(list(r.h("x-pps-makeurl-file")));
		items.addAll(list(r.h("x-pps-makeurl-folder")));
		if (items.isEmpty()) throw new Fail(400, "InvalidArgument");
		for (String it : items) {
			if (!file(resolve(it)).exists()) throw new Fail(404, "NoSuchKey");
		}
		SecureRandom rnd = new SecureRandom();
		String key = Long.toString(Math.abs(rnd.nextLong()), 36);
		String pass = "1".equals(r.h("x-pps-makeurl-needpass")) ? Long.toString(10000000 + rnd.nextInt(90000000)) : "";
		int days = r.h("x-pps-makeurl-valid-day").matches("\\d+") ? Integer.parseInt(r.h("x-pps-makeurl-valid-day")) : 1;
		String valid = gmt(now() + days * 86400000L);
		append("weblinks.txt", key + "\t" + dec(String.join(",", items)) + "\t" + valid + "\t" + r.h("x-pps-makeurl-download-limit") + "\t" + pass);
		for (String it : items) fileLog(resolve(it), "weblink", "");
		xml(r, XML + "<MakeUrl><valid-day>" + valid + "</valid-day><download-key>/WebDownload/" + key
				+ "</download-key><download-password>" + pass + "</download-password></MakeUrl>");
	}

	// ---- schedules, phonebook, logs ---------------------------------------------------------------

	private File recDir(String kind) {
		File d = new File(dir, kind);
		d.mkdirs();
		return d;
	}

	private List<Element> recs(String kind) throws Exception {
		List<Element> out = new ArrayList<Element>();
		File[] fs = recDir(kind).listFiles();
		Arrays.sort(fs, Comparator.comparing(f -> Long.parseLong(f.getName().replace(".xml", ""))));
		for (File f : fs) out.add(parse(Files.readAllBytes(f.toPath())));
		return out;
	}

	private File rec(String kind, String key) {
		File f = new File(recDir(kind), key + ".xml");
		if (!key.matches("\\d+") || !f.isFile()) throw new Fail(404, "NoSuchKey");
		return f;
	}

	/** Stores a posted record under a new key (key null) or its own key, with the fields the server adds. */
	private Element saveRec(String kind, String key, Element e) throws Exception {
		if (key == null) key = String.valueOf(nextSeq());
		set(e, "keyid", key);
		set(e, "isowner", "1");
		set(e, "authorname", conf.getProperty("user.name"));
		Files.write(new File(recDir(kind), key + ".xml").toPath(), xml(e).getBytes(StandardCharsets.UTF_8));
		return e;
	}

	private void schedule(Req r, String[] s) throws Exception {
		if ("GET".equals(r.method)) {
			if (s.length < 4) throw new Fail(400, "InvalidArgument");
			int y = Integer.parseInt(s[2]), mo = Integer.parseInt(s[3]);
			StringBuilder sb = new StringBuilder(XML + "<Schedule>");
			List<Element> events = recs("schedule");
			if (s.length > 4) {
				int d = Integer.parseInt(s[4]);
				for (Element e : events) if (covers(e, y, mo, d)) sb.append(xml(e));
			} else {
				Calendar c = Calendar.getInstance();
				c.clear();
				c.set(y, mo - 1, 1);
				for (int d = 1; d <= c.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
					boolean am = false, pm = false;
					for (Element e : events) {
						if (!covers(e, y, mo, d)) continue;
						boolean allDay = "1".equals(text(e, "isAllday"));
						am |= allDay || num(text(e, "beginHour")) < 12;
						pm |= allDay || num(text(e, "beginHour")) >= 12;
					}
					if (am || pm) sb.append("<Day>").append(d).append(am ? "<AM/>" : "").append(pm ? "<PM/>" : "").append("</Day>");
				}
			}
			xml(r, sb.append("</Schedule>").toString());
			return;
		}
		String key = "POST".equals(r.method) ? null : s[s.length - 1];
		Element old = key == null ? null : parse(Files.readAllBytes(rec("schedule", key).toPath()));
		if ("DELETE".equals(r.method)) {
			rec("schedule", key).delete();
			log("schedule", "del", "", old);
		} else {
			Element e = parse(r.body);
			set(e, "half", num(text(e, "beginHour")) < 12 ? "AM" : "PM");
			set(e, "author", conf.getProperty("user.id"));
			set(e, "owner", old == null ? conf.getProperty("user.id") : text(old, "owner"));
			set(e, "ownername", old == null ? conf.getProperty("user.name") : text(old, "ownername"));
			log("schedule", old == null ? "add" : "mod", "", saveRec("schedule", key, e));
		}
		ok(r);
	}

	private static boolean covers(Element e, int y, int mo, int d) {
		int day = y * 10000 + mo * 100 + d;
		int start = num(text(e, "startyear")) * 10000 + num(text(e, "startmonth")) * 100 + num(text(e, "startday"));
		int end = text(e, "endyear").isEmpty() ? start : num(text(e, "endyear")) * 10000 + num(text(e, "endmonth")) * 100 + num(text(e, "endday"));
		return start <= day && day <= Math.max(start, end);
	}

	private void phonebook(Req r, String[] s, boolean book) throws Exception {
		String kind = book ? "phonebook" : "pbgroup", item = book ? "PhoneBookItem" : "PhoneGroupItem", root = book ? "PhoneBook" : "PhoneGroup";
		String key = s.length > 2 ? s[2] : null;
		if ("GET".equals(r.method)) {
			StringBuilder sb = new StringBuilder(XML + "<" + root + ">");
			String num = r.q.getOrDefault("num", "").replaceAll("[^0-9]", "");
			boolean extension = "extension".equals(r.h("x-pps-pb-type"));
			int hits = 0;
			if (key != null) {
				sb.append(xml(parse(Files.readAllBytes(rec(kind, key).toPath()))));
				hits++;
			} else if (!extension) {
				for (Element e : recs(kind)) {
					boolean match = num.isEmpty();
					for (int i = 1; i <= 3 && !match; i++) match = num.equals(text(e, "phonenumber" + i).replaceAll("[^0-9]", ""));
					if (match) {
						sb.append(xml(e));
						hits++;
					}
				}
			}
			if (r.q.containsKey("num") && hits == 0) throw new Fail(404, "NoSuchKey");
			xml(r, sb.append("</").append(root).append(">").toString());
			return;
		}
		Element old = key == null ? null : parse(Files.readAllBytes(rec(kind, key).toPath()));
		if ("DELETE".equals(r.method)) {
			rec(kind, key).delete();
			log(kind, "del", "", old);
		} else {
			Element e = parse(r.body);
			if (!item.equals(e.getTagName())) throw new Fail(400, "InvalidArgument");
			if (book) {
				String kana = text(e, "name_kana").isEmpty() ? text(e, "name_sei") : text(e, "name_kana");
				set(e, "kanaIndex", kana.isEmpty() ? "" : kana.substring(0, 1));
			}
			log(kind, old == null ? "add" : "mod", "", saveRec(kind, key, e));
		}
		ok(r);
	}

	private void fileLog(Res res, String act, String category) {
		File f = file(res);
		String[] e = entry(res.area, res.path, f, "my".equals(res.area) ? "/FOLDER" : "/SHAREFOLDER", "my".equals(res.area) ? "/FILE" : "/SHAREFILE");
		if (res.path.contains("/.MEMO.")) category = "binder";
		if (res.path.contains("/.CHAT.")) category = "chat";
		log(e[4], category, "<Log><Type>" + e[4] + "</Type><act>" + act + "</act><acttime>" + gmt(now())
				+ "</acttime><fullpath>" + esc(e[8]) + "</fullpath><LastModified>" + esc(e[1]) + "</LastModified><Name>" + esc(e[2])
				+ "</Name><Size>" + e[3] + "</Size><folderid>" + e[13] + "</folderid><timestamp>" + e[11] + "</timestamp><resourcename>"
				+ esc(e[12]) + "</resourcename><authorname>" + esc(e[6]) + "</authorname><owner>" + esc(e[9]) + "</owner></Log>");
	}

	/** A log entry made of a record's fields (schedule, phonebook, group). */
	private void log(String type, String act, String category, Element e) throws Exception {
		Element l = parse(("<Log><Type>" + type + "</Type><act>" + act + "</act><acttime>" + gmt(now())
				+ "</acttime></Log>").getBytes(StandardCharsets.UTF_8));
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && !"Type".equals(n.getNodeName())) l.appendChild(l.getOwnerDocument().importNode(n, true));
		}
		log(type, category, xml(l));
	}

	private void log(String type, String category, String xml) {
		append("log.txt", now() + "\t" + category + "\t" + type + "\t" + xml.replace("\n", "&#10;").replace("\r", "&#13;"));
	}

	/** GET /LOG/CALLOUT|CALLIN (call history) or /LOG/y[/m[/d]]?max=&except=a|b (newest first). */
	private void getLog(Req r, String[] s) throws IOException {
		File lf = new File(dir, "log.txt");
		List<String> lines = lf.exists() ? Files.readAllLines(lf.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
		String sel = s.length > 2 ? s[2] : "";
		List<String> except = Arrays.asList(r.q.getOrDefault("except", "").split("\\|"));
		String datePrefix = String.join("", Arrays.asList(s).subList(2, s.length));
		int max = r.q.containsKey("max") ? Integer.parseInt(r.q.get("max")) : Integer.MAX_VALUE;
		SimpleDateFormat ymd = new SimpleDateFormat("yyyyMMdd", Locale.US);
		StringBuilder sb = new StringBuilder(XML + "<LogList>");
		for (int i = lines.size() - 1, n = 0; i >= 0 && n < max; i--) {
			String[] p = lines.get(i).split("\t", 4);
			boolean call = "call".equals(p[1]);
			boolean keep = "CALLOUT".equals(sel) ? call && "callout".equalsIgnoreCase(p[2])
					: "CALLIN".equals(sel) ? call && p[2].toLowerCase(Locale.ROOT).startsWith("callin")
					: ymd.format(Long.parseLong(p[0])).startsWith(datePrefix) && !except.contains(p[1]);
			if (keep) {
				sb.append(p[3]);
				n++;
			}
		}
		xml(r, sb.append("</LogList>").toString());
	}

	// ---- replies and helpers -----------------------------------------------------------------------

	/**
	 * The JDK server writes header names capitalised ("X-pps-disablechat"), but the client compares
	 * the x-pps-* names exactly, so they are written as raw lines after one carrier header.
	 */
	private void headers(Req r) throws IOException {
		Map<String, String> xpps = new LinkedHashMap<String, String>();
		for (String k : conf.stringPropertyNames()) {
			if (k.startsWith("x-pps-") && !conf.getProperty(k).isEmpty()) xpps.put(k, conf.getProperty(k));
		}
		xpps.put("x-pps-storage", used(store) + "/" + conf.getProperty("storage.quota"));
		StringBuilder carrier = new StringBuilder("standin");
		for (Map.Entry<String, String> e : r.out.entrySet()) {
			if (e.getKey().startsWith("x-pps-")) xpps.put(e.getKey(), e.getValue());
			else r.ex.getResponseHeaders().set(e.getKey(), e.getValue());
		}
		for (Map.Entry<String, String> e : xpps.entrySet()) carrier.append("\r\n").append(e.getKey()).append(": ").append(e.getValue());
		r.ex.getResponseHeaders().remove("Server");
		r.ex.getResponseHeaders().add("Server", "standin");
		r.ex.getResponseHeaders().get("Server").set(0, carrier.toString());
	}

	private static long used(File f) {
		long n = f.isFile() ? f.length() : 0;
		File[] cs = f.listFiles();
		if (cs != null) for (File c : cs) n += used(c);
		return n;
	}

	private void send(Req r, int code, String type, byte[] body) throws IOException {
		r.out.putIfAbsent("Content-Type", type);
		headers(r);
		r.ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream os = r.ex.getResponseBody()) {
				os.write(body);
			}
		}
	}

	private void xml(Req r, String xml) throws IOException {
		send(r, 200, "application/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	private void ok(Req r) throws IOException {
		send(r, 200, "application/xml", new byte[0]);
	}

	private void append(String name, String line) {
		try {
			Files.write(new File(dir, name).toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
					java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
		} catch (IOException e) {
			throw new Fail(507, "InsufficientStorage");
		}
	}

	private static void load(Properties p, File f) throws IOException {
		if (!f.exists()) return;
		try (InputStream in = new FileInputStream(f)) {
			p.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
		}
	}

	private static void save(Properties p, File f, String comment) {
		f.getParentFile().mkdirs();
		try (java.io.Writer w = new java.io.OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8)) {
			p.store(w, comment);
		} catch (IOException e) {
			throw new Fail(507, "InsufficientStorage");
		}
	}

	private static List<String> list(String csv) {
		List<String> out = new ArrayList<String>();
		for (String s : csv == null ? new String[0] : csv.split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
		return out;
	}

	/** Percent-decoding as the client's pathUrlEncode encodes ('+' stays '+'). */
	static String dec(String s) {
		try {
			return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** Wall-clock time, also inside a Robolectric sandbox (which fakes System.currentTimeMillis in the code it loads). */
	private static long now() {
		return java.time.Instant.now().toEpochMilli();
	}

	static String gmt(long t) {
		SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(t);
	}

	private static String hex(String algorithm, byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance(algorithm).digest(data)) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static Element parse(byte[] xml) throws Exception {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
		} catch (org.xml.sax.SAXException e) {
			throw new Fail(400, "InvalidArgument");
		}
	}

	private static String text(Element e, String tag) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (tag.equals(n.getNodeName())) return n.getTextContent();
		}
		return "";
	}

	private static void set(Element e, String tag, String value) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (tag.equals(n.getNodeName())) {
				n.setTextContent(value);
				return;
			}
		}
		e.appendChild(e.getOwnerDocument().createElement(tag)).setTextContent(value);
	}

	private static String xml(Element e) throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter w = new StringWriter();
		t.transform(new DOMSource(e), new StreamResult(w));
		return w.toString();
	}
}
