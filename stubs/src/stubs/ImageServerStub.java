// Stand-in for the head image upload/download server (R.string.upload_head_url, download_head_url):
// keeps uploaded files in memory under a new id on http://127.0.0.1:18082.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ImageServerStub {

	public static final int PORT = 18082;
	private static final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private static HttpServer server;

	/** Starts the server once; a server already bound to the port (another class loader) is used as it is. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		} catch (BindException e) {
			return;
		}
		server.createContext("/upload", ImageServerStub::upload);
		server.createContext("/download/", ImageServerStub::download);
		server.start();
		System.out.println("image server stand-in on http://127.0.0.1:" + PORT);
	}

	/** Multipart upload: stores the first file part and answers "0*<id>.<ext>", or "1" without one. */
	private static void upload(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		String reply = "1";
		int b = type.indexOf("boundary=");
		if (b >= 0) {
			String boundary = "--" + type.substring(b + 9).replace("\"", "");
			for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
				int head = part.indexOf("\r\n\r\n");
				int f = head < 0 ? -1 : part.substring(0, head).indexOf("filename=\"");
				if (f < 0 || !part.endsWith("\r\n")) {
					continue;
				}
				String name = part.substring(f + 10, part.indexOf('"', f + 10));
				String id = UUID.randomUUID().toString().replace("-", "");
				files.put(id, part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
				reply = "0*" + id + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg");
				break;
			}
		}
		send(ex, 200, reply.getBytes(StandardCharsets.UTF_8), "text/plain");
	}

	/** GET /download/?resourceId=<id> serves the stored file, or a seeded one. */
	private static void download(HttpExchange ex) throws IOException {
		String query = String.valueOf(ex.getRequestURI().getQuery());
		byte[] data = query.startsWith("resourceId=") ? files.get(query.substring(11)) : null;
		if (data == null && query.startsWith("resourceId=")) {
			// the seeded users' heads and the commodities' pictures: stubs/data/images/<id>.png
			java.io.InputStream seeded = ImageServerStub.class.getResourceAsStream("/images/" + query.substring(11) + ".png");
			data = seeded == null ? null : seeded.readAllBytes();
		}
		if (data == null) {
			send(ex, 404, new byte[0], "text/plain");
		} else {
			send(ex, 200, data, "image/jpeg");
		}
	}

	private static void send(HttpExchange ex, int code, byte[] data, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}
}
