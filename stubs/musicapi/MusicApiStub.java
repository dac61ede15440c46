// Stand-in for the music API at http://music-api.example/, which can't be had here: a small
// working server on this machine, reached through the JVM's http proxy properties. It answers
// search.php, singerinfo.php and app/more.php from catalogue.txt and serves every other path
// from the files/ folder beside it.
// Run by itself: java stubs/musicapi/MusicApiStub.java PORT
package musicapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicApiStub {

	static final File HOME = new File("stubs/musicapi");

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("http.proxyPort", "8089"));
		start(port);
		System.out.println("Music API stand-in listening on 127.0.0.1:" + port);
	}

	/**
	 * Starts the server once per JVM: Robolectric loads this class again in each sandbox, so the
	 * flag is kept in a system property, which all class loaders share.
	 */
	public static synchronized void start(int port) throws IOException {
		if (System.getProperty("musicapi.port") != null) {
			return;
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", MusicApiStub::handle);
		server.start();
		System.setProperty("musicapi.port", String.valueOf(port));
	}

	static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		byte[] body = null;
		if (path.equals("/search.php")) {
			body = answer("song", query.get("key"), Integer.parseInt(query.getOrDefault("num", "-1")));
		} else if (path.equals("/singerinfo.php")) {
			body = answer("info", query.get("key"), -1);
		} else if (path.equals("/app/more.php")) {
			body = answer("app", null, -1);
		} else {
			File file = new File(HOME, "files" + path);
			if (file.isFile()) {
				body = Files.readAllBytes(file.toPath());
			}
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	/** The app sends its key URL-encoded, with each ' written as \'. */
	static Map<String, String> query(String raw) {
		Map<String, String> values = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					values.put(pair.substring(0, eq),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8).replace("\\'", "'"));
				}
			}
		}
		return values;
	}

	/**
	 * The catalogue rows of one kind, as &lt;li&gt; items; rows of songs and information are kept
	 * to the singer named by key, and at most num are given unless num is -1.
	 */
	static byte[] answer(String kind, String key, int num) throws IOException {
		List<String> rows = Files.readAllLines(new File(HOME, "catalogue.txt").toPath(), StandardCharsets.UTF_8);
		StringBuilder out = new StringBuilder("<ul>\n");
		int count = 0;
		for (String row : rows) {
			String[] f = row.split("\t", -1);
			if (!f[0].equals(kind) || (key != null && !f[1].equalsIgnoreCase(key)) || count == num) {
				continue;
			}
			if (kind.equals("song")) {
				out.append("<li><s>").append(f[1]).append("</s><n>").append(f[2]).append("</n><u>").append(f[3])
						.append("</u><t>").append(f[4]).append("</t></li>\n");
			} else if (kind.equals("info")) {
				out.append("<li><t>").append(f[2]).append("</t><c>").append(f[3]).append("</c><p>").append(f[4])
						.append("</p></li>\n");
			} else {
				out.append("<li><t>").append(f[1]).append("</t><pname>").append(f[2]).append("</pname><p>")
						.append(f[3]).append("</p></li>\n");
			}
			count++;
		}
		return out.append("</ul>\n").toString().getBytes(StandardCharsets.UTF_8);
	}
}
