/*
 * Stand-in for the company's JSP server that the app talks to (card check, contents' details, file
 * downloads, FAQ, terms, notice, video lists, FCM token, mp3+mp4 mix upload), for the YouTube
 * thumbnail hosts (i.ytimg.com, i1.ytimg.com) and for the YouTube upload address. It answers from
 * the data set in stubs/server/data. The placeholder host names reach it through
 * -Djdk.net.hosts.file=stubs/server/hosts, the mix upload through -Dsmc.upload.host=127.0.0.1.
 * Requests are dispatched on the last path segment; host and path prefix are ignored.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {
	static final File DATA = new File("stubs/server/data");
	/** Every request as "METHOD host/path {params}", for tests to check what the app sent. */
	public static final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	/** Videos reported through YouTube_OK.jsp; they join the users' video list. */
	static final List<Map<String, String>> reported = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	static final AtomicInteger seq = new AtomicInteger();
	static List<HttpServer> servers;
	static ExecutorService pool;
	static File uploads;

	public static synchronized void start() throws IOException {
		if (servers != null)
			return;
		pool = Executors.newCachedThreadPool();
		uploads = Files.createTempDirectory("standin-uploads").toFile();
		servers = new ArrayList<HttpServer>();
		for (int port : new int[] { 8030, 8088, 8090, 80 }) {
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			s.createContext("/", StandInServer::handle);
			s.setExecutor(pool);
			s.start();
			servers.add(s);
		}
	}

	public static synchronized void stop() {
		if (servers == null)
			return;
		for (HttpServer s : servers)
			s.stop(0);
		pool.shutdownNow();
		servers = null;
	}

	static void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getRawPath(), name = path.substring(path.lastIndexOf('/') + 1);
			String host = x.getRequestHeaders().getFirst("Host"), type = x.getRequestHeaders().getFirst("Content-Type");
			Map<String, String> p = params(x.getRequestURI().getRawQuery());
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			byte[] body = x.getRequestBody().readAllBytes();
			if (type != null && type.startsWith("multipart/"))
				multipart(body, type, p, files);
			else if (type != null && type.startsWith("application/x-www-form-urlencoded"))
				p.putAll(params(new String(body, UTF_8)));
			log.add(x.getRequestMethod() + " " + host + path + " " + p);
			String base = "http://" + host + path.substring(0, path.lastIndexOf('/') + 1), json;
			if (path.startsWith("/files/")) {
				file(x, new File(DATA, "files/" + name));
				return;
			} else if (path.startsWith("/ucc/")) {
				file(x, new File(uploads, name));
				return;
			} else if (path.startsWith("/vi/")) {
				String id = path.split("/")[2];
				boolean known = new File(uploads, id + ".mp4").isFile();
				for (Map<String, String> r : videos("ucc.tsv", "ALL"))
					known |= r.get("youtubeid").equals(id);
				for (Map<String, String> r : videos("mv.tsv", "ALL"))
					known |= r.get("youtubeid").equals(id);
				// Every id known from an upload or from ucc.tsv or mv.tsv gets the same
				// data/files/video.jpg, and the file name after the id in the path is ignored. The
				// real i.ytimg.com serves each video's own thumbnail, in the size that file name
				// asks for.
				file(x, known ? new File(DATA, "files/video.jpg") : null);
				return;
			}
			switch (name) {
			case "file_down.jsp":
				file(x, fileById(p.get("fileid")));
				return;
			case "Smc_TagID_Chk2.jsp": {
				Map<String, String> c = find(tsv("cards.tsv"), "tagid", p.get("tagid"));
				String d = c == null ? null : app(c.get("appID"));
				json = "{\"ErrorMSG\":\"OK\",\"Result\":" + q(c == null ? "invalid" : c.get("Result")) + ",\"appID\":" + q(c == null ? "" : c.get("appID"))
						+ ",\"artistNM\":" + q(val(d, "artist_nm")) + ",\"album_version\":" + q(val(d, "version")) + ",\"serialnum\":"
						+ q(c == null ? "" : c.get("serialnum")) + ",\"usesu\":" + q(c == null ? "0" : c.get("usesu")) + ",\"appType\":" + q(val(d, "app_type")) + "}";
				break;
			}
			case "album_Info.jsp":
			case "kihno_album_Info.jsp":
			case "kbook_Info.jsp": {
				String d = app(p.get("appid"));
				if (d == null) {
					json = "{\"ErrorMSG\":\"NO\",\"file_download_url\":\"\"}";
					break;
				}
				if (!name.equals("kbook_Info.jsp"))
					d = withPageSongs(d);
				json = "{\"ErrorMSG\":\"OK\",\"file_download_url\":" + q(base + "file_down.jsp?fileid=") + "," + d.substring(d.indexOf('{') + 1);
				break;
			}
			case "faq_List.jsp": {
				List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				for (Map<String, String> r : tsv("faq.tsv"))
					if (r.get("gubn").equals(p.get("gubn")))
						rows.add(r);
				json = list(rows, p, "FaqList", "boardid", "title", "step", "idate");
				break;
			}
			case "faq_View.jsp": {
				Map<String, String> r = find(tsv("faq.tsv"), "boardid", p.get("boardid"));
				json = r == null || !r.get("gubn").equals(p.get("gubn")) ? "{\"ErrorMSG\":\"NO\"}"
						: "{\"ErrorMSG\":\"OK\"," + obj(r, "title", "msgbody", "step", "idate").substring(1);
				break;
			}
			case "Notice_Chk.jsp": {
				Map<String, String> r = find(tsv("notice.tsv"), "gubn", p.get("gubn"));
				json = "{\"ErrorMSG\":\"OK\",\"Exist\":\"" + (r != null) + "\",\"noticsid\":" + q(r == null ? "" : r.get("noticsid")) + "}";
				break;
			}
			case "YouTube_List.jsp":
				json = list(videos("ucc.tsv", p.get("apptype")), p, "NewVideo", "youtubeid", "title", "idate");
				break;
			case "Smc_YouTube_List.jsp":
				json = list(videos("mv.tsv", p.get("apptype")), p, "NewVideo", "youtubeid", "title", "idate", "artist", "appid");
				break;
			case "YouTube_OK.jsp": {
				Map<String, String> r = new LinkedHashMap<String, String>();
				r.put("appid", p.get("apptype"));
				r.put("youtubeid", p.get("id"));
				r.put("title", p.get("title"));
				r.put("idate", String.format("%tF %<tT", System.currentTimeMillis()));
				reported.add(r);
				json = "{\"ErrorMSG\":\"OK\",\"QueryResult\":\"1\"}";
				break;
			}
			case "kihno_mp4_Info.jsp":
			case "mp4_info.jsp": {
				StringBuilder b = new StringBuilder("{\"ErrorMSG\":\"OK\",\"main_video\":[");
				for (Map<String, String> r : tsv("mp4.tsv"))
					if (r.get("appid").equals(p.get("appid")))
						b.append("{\"mp4_url\":").append(q("http://" + host + "/files/")).append(',')
								.append(obj(r, "mp4_filenm", "mp4_thumb_img", "mp4_main_img", "mp4_info1", "mp4_info2").substring(1)).append(',');
				json = trim(b) + "]}";
				break;
			}
			case "kihno_po_en.jsp":
			case "kihno_po_kr.jsp":
				json = "{\"ErrorMSG\":\"OK\",\"Po_Str\":" + q(read(new File(DATA, name.substring(6, 11) + ".txt"))) + "}";
				break;
			case "TongHab_FireBaseToken_Add.jsp": {
				Map<String, String> c = find(tsv("cards.tsv"), "tagid", p.get("tagID"));
				json = "{\"ErrorMSG\":\"" + (c != null && c.get("appID").equals(p.get("appID")) ? "OK" : "NO") + "\"}";
				break;
			}
			case "kihno_mp3mp4_mix_Ok.jsp": {
				String n = "mix" + seq.incrementAndGet();
				for (Map.Entry<String, byte[]> f : files.entrySet())
					Files.write(new File(uploads, n + "." + f.getKey().replace("file", "")).toPath(), f.getValue());
				json = files.containsKey("mp4file") ? "{\"ErrorMSG\":\"OK\",\"content_id\":" + q("http://" + host + "/ucc/" + n + ".mp4") + "}"
						: "{\"ErrorMSG\":\"NO\",\"content_id\":\"\"}";
				break;
			}
			// Answers with only the new id, while YouTube's video insert answers with a whole
			// video resource that carries kind, etag, snippet, status and more. The request body
			// is stored as it arrives, as the video's mp4.
			case "upload": {
				String id = String.format("up%09d", seq.incrementAndGet());
				Files.write(new File(uploads, id + ".mp4").toPath(), body);
				json = "{\"id\":\"" + id + "\"}";
				break;
			}
			default:
				file(x, null);
				return;
			}
			send(x, 200, "application/json; charset=UTF-8", json.getBytes(UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(x, 500, "text/plain", new byte[0]);
		}
	}

	/** A content's details: data/apps/<appID>.json, or the release named by -Dstandin.release.<appID>=<version>. */
	static String app(String id) throws IOException {
		String v = System.getProperty("standin.release." + id);
		File f = new File(DATA, "apps/" + id + (v == null ? "" : "-" + v) + ".json");
		return f.isFile() ? read(f) : null;
	}

	/** album_Info for a k-book (the repair asks it): the page mp3s join cp3list, cp3id = cp3Num = file_id, no .ass. */
	static String withPageSongs(String d) {
		StringBuilder b = new StringBuilder();
		Matcher a = Pattern.compile("\"mp3_\\w+\"\\s*:\\s*\\[(.*?)\\]", Pattern.DOTALL).matcher(d);
		while (a.find())
			for (Matcher f = Pattern.compile("\"file_id\"\\s*:\\s*(\\d+)").matcher(a.group(1)); f.find();)
				b.append("{\"cp3id\":\"").append(f.group(1)).append("\",\"cp3Num\":").append(f.group(1)).append(",\"assNum\":-2147483648},");
		Matcher c = Pattern.compile("\"cp3list\"\\s*:\\s*\\[\\s*(\\]?)").matcher(d);
		if (b.length() == 0 || !c.find())
			return d;
		return d.substring(0, c.start()) + "\"cp3list\":[" + (c.group(1).isEmpty() ? b : trim(b) + "]") + d.substring(c.end());
	}

	static File fileById(String id) throws IOException {
		for (Map<String, String> r : tsv("files.tsv")) {
			String[] a = r.get("id").split("-");
			if (id != null && id.matches("\\d+") && Long.parseLong(id) >= Long.parseLong(a[0]) && Long.parseLong(id) <= Long.parseLong(a[a.length - 1]))
				return new File(DATA, "files/" + r.get("file"));
		}
		return null;
	}

	/** Users' videos (ucc.tsv plus the reported ones) or music videos (mv.tsv) of one app, or of all for "ALL". */
	static List<Map<String, String>> videos(String file, String app) throws IOException {
		List<Map<String, String>> all = tsv(file), rows = new ArrayList<Map<String, String>>();
		if (file.equals("ucc.tsv"))
			all.addAll(reported);
		for (Map<String, String> r : all)
			if ("ALL".equals(app) || r.get("appid").equals(app))
				rows.add(r);
		return rows;
	}

	/** One page (pagenum from 1, rowcount rows; all when absent) with TotalCount over all pages. */
	static String list(List<Map<String, String>> rows, Map<String, String> p, String key, String... keys) {
		int n = rows.size(), size = p.containsKey("rowcount") ? Integer.parseInt(p.get("rowcount")) : n;
		int from = Math.min(n, (p.containsKey("pagenum") ? Integer.parseInt(p.get("pagenum")) - 1 : 0) * size);
		StringBuilder b = new StringBuilder("{\"ErrorMSG\":\"OK\",\"TotalCount\":" + n + ",\"" + key + "\":[");
		for (Map<String, String> r : rows.subList(from, Math.min(n, from + size)))
			b.append(obj(r, keys)).append(',');
		return trim(b) + "]}";
	}

	static String obj(Map<String, String> r, String... keys) {
		StringBuilder b = new StringBuilder("{");
		for (String k : keys)
			b.append(q(k)).append(':').append(q(r.get(k))).append(',');
		return trim(b) + "}";
	}

	static String trim(StringBuilder b) {
		return b.charAt(b.length() - 1) == ',' ? b.substring(0, b.length() - 1) : b.toString();
	}

	static String q(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray())
			b.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return b.append('"').toString();
	}

	/** A top-level string value of a content's details ("" when absent). */
	static String val(String d, String key) {
		Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(d == null ? "" : d);
		return m.find() ? m.group(1) : "";
	}

	static Map<String, String> find(List<Map<String, String>> rows, String key, String value) {
		for (Map<String, String> r : rows)
			if (r.get(key).equalsIgnoreCase(value))
				return r;
		return null;
	}

	/** A tab-separated table whose first line names the columns. */
	static List<Map<String, String>> tsv(String name) throws IOException {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		String[] lines = read(new File(DATA, name)).split("\n"), head = lines[0].split("\t");
		for (int i = 1; i < lines.length; i++) {
			if (lines[i].isEmpty())
				continue;
			String[] v = lines[i].split("\t", -1);
			Map<String, String> r = new LinkedHashMap<String, String>();
			for (int j = 0; j < head.length; j++)
				r.put(head[j], v[j]);
			rows.add(r);
		}
		return rows;
	}

	static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), UTF_8);
	}

	static Map<String, String> params(String query) {
		Map<String, String> p = new LinkedHashMap<String, String>();
		if (query != null)
			for (String kv : query.split("&"))
				if (!kv.isEmpty())
					p.put(URLDecoder.decode(kv.substring(0, kv.indexOf('=') < 0 ? kv.length() : kv.indexOf('=')), UTF_8),
							kv.indexOf('=') < 0 ? "" : URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), UTF_8));
		return p;
	}

	/** multipart/form-data: text parts go to p, file parts (those with a filename) to files. */
	static void multipart(byte[] body, String type, Map<String, String> p, Map<String, byte[]> files) {
		String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher m = Pattern.compile("name=\"([^\"]*)\"(; filename=\"[^\"]*\")?").matcher(h < 0 ? "" : part.substring(0, h));
			if (!m.find())
				continue;
			byte[] v = part.substring(h + 4, part.length() - 2).getBytes(ISO_8859_1);
			if (m.group(2) == null)
				p.put(m.group(1), new String(v, UTF_8));
			else
				files.put(m.group(1), v);
		}
	}

	/** The file's bytes, or 404 with no body when there is no such file. */
	static void file(HttpExchange x, File f) throws IOException {
		if (f == null || !f.isFile())
			send(x, 404, "text/plain", new byte[0]);
		else
			send(x, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
	}

	static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		x.getResponseBody().write(b);
		x.close();
	}
}
