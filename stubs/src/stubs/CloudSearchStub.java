// Stand-in for the cloud "around" search (url_ktvlist) and its venue images: answers
// /datasearch/around from stubs/data/venues.json (venues per tableid) by table, keyword,
// distance from center within radius and pages of 20, and serves a placeholder PNG per image.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves two handlers on a local HTTP server on 127.0.0.1. start loads venues.json from the
 * classpath and then binds the port. If the port is already bound, start returns without adding
 * handlers and leaves server null, so a later call loads and tries again. around turns the raw
 * query into decoded parameters and keeps the venues within the radius, using distances rounded to
 * whole metres. It then sorts them by that distance and returns one page, and any parse or JSON
 * failure gives an empty object. image paints a colour chosen by the name prefix, and send always
 * answers 200 with the body's exact length.
 */
public class CloudSearchStub {
	public static final int PORT = 18081;
	public static final int PAGE_SIZE = 20;
	private static HttpServer server;
	private static JSONObject tables;

	/** Starts the server once; later calls, or one from another class loader, find it running. */
	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		try (InputStream in = CloudSearchStub.class.getResourceAsStream("/venues.json")) {
			tables = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		} catch (BindException e) {
			return;
		}
		server.createContext("/datasearch/around", CloudSearchStub::around);
		server.createContext("/image/", CloudSearchStub::image);
		server.start();
	}

	private static void around(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		JSONObject reply = new JSONObject();
		try {
			String[] center = q.getOrDefault("center", "0,0").split(",");
			double lng = Double.parseDouble(center[0]), lat = Double.parseDouble(center[1]);
			double radius = Double.parseDouble(q.getOrDefault("radius", "3000"));
			String keywords = q.getOrDefault("keywords", "").trim();
			int page = Integer.parseInt(q.getOrDefault("page", "1"));
			JSONArray table = tables.optJSONArray(q.getOrDefault("tableid", ""));
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (int i = 0; table != null && i < table.length(); i++) {
				JSONObject venue = table.getJSONObject(i);
				String[] at = venue.getString("_location").split(",");
				long distance = Math.round(distance(lng, lat, Double.parseDouble(at[0]), Double.parseDouble(at[1])));
				if (distance <= radius && (venue.getString("_name").contains(keywords) || venue.getString("_address").contains(keywords))) {
					JSONObject copy = new JSONObject(venue.toString());
					copy.put("_distance", String.valueOf(distance));
					found.add(copy);
				}
			}
			found.sort(Comparator.comparingLong(v -> Long.parseLong(v.optString("_distance"))));
			JSONArray datas = new JSONArray();
			for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < found.size() && i < page * PAGE_SIZE; i++)
				datas.put(found.get(i));
			reply.put("count", String.valueOf(found.size())).put("datas", datas);
		} catch (JSONException | RuntimeException e) {
			reply = new JSONObject(); // a bad query finds nothing
		}
		send(ex, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** A solid 120x90 placeholder, blue for KTV, green for cinema, orange for restaurants. */
	private static void image(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/image/".length());
		Color color = name.startsWith("cinema") ? new Color(0x2E7D32) : name.startsWith("repast") ? new Color(0xEF6C00) : new Color(0x1565C0);
		BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < img.getWidth(); x++)
			for (int y = 0; y < img.getHeight(); y++)
				img.setRGB(x, y, color.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		send(ex, "image/png", out.toByteArray());
	}

	/** Great-circle distance in metres between two lng,lat points. */
	static double distance(double lng1, double lat1, double lng2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return q;
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
