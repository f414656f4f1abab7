/*
 * Stand-in for the Subversion server's web listing of cisco.repo, which is not to be had here.
 * It serves a folder as the repo under /svn/cisco.repo/, in the older listing form that the
 * crawlers read: a folder is a page of links ("../" first below the root, then each entry,
 * sorted, a folder as "name/"), ending in the Subversion footer link; a file is its bytes.
 *
 * Run: java stubs/SvnListing.java <folder> <port>
 * then point a JVM at it with -Dhttp.proxyHost=localhost -Dhttp.proxyPort=<port>.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class SvnListing {

	private static final String ROOT = "/svn/cisco.repo/";

	public static void main(String[] args) throws IOException {
		File folder = new File(args[0]);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[1])), 0);
		server.createContext("/", exchange -> serve(folder, exchange));
		server.start();
		System.out.println("Serving " + folder + " as " + ROOT + " on port " + args[1]);
	}

	private static void serve(File folder, HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File file = path.startsWith(ROOT) ? new File(folder, path.substring(ROOT.length())) : null;
		if (file != null && file.isDirectory()) {
			send(exchange, 200, "text/html", listing(path, file).getBytes(StandardCharsets.UTF_8));
		} else if (file != null && file.isFile()) {
			send(exchange, 200, "text/plain", Files.readAllBytes(file.toPath()));
		} else {
			send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String listing(String path, File dir) {
		StringBuilder html = new StringBuilder("<html><head><title>cisco.repo: " + path + "</title></head>\n<body>\n<ul>\n");
		if (!path.equals(ROOT)) {
			html.append("<li><a href=\"../\">..</a></li>\n");
		}
		String[] names = dir.list();
		Arrays.sort(names);
		for (String name : names) {
			String entry = new File(dir, name).isDirectory() ? name + "/" : name;
			html.append("<li><a href=\"" + entry + "\">" + entry + "</a></li>\n");
		}
		html.append("</ul>\n<hr><em>Powered by <a href=\"http://subversion.tigris.org/\">Subversion</a></em>\n</body></html>\n");
		return html.toString();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

}
