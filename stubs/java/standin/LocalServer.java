// Stand-in for the outside servers the app calls (pay reports and pay config, terms, offers, the
// account SDK's server): one HTTP server on loopback (setting standin.address, default 127.0.0.1),
// ports 80 and 8080. stubs/hosts points the code's host names here; each part's stand-in registers
// the paths it serves.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class LocalServer {
	private static final int[] PORTS = { 80, 8080 };
	/** Path prefix → handler; the longest matching prefix serves a request. */
	private static final Map<String, HttpHandler> routes = new ConcurrentHashMap<String, HttpHandler>();
	private static boolean started;

	private LocalServer() {
	}

	/** Starts the server once per class loader; a port already bound by an earlier start is kept. */
	public static synchronized void start() {
		if (started)
			return;
		started = true;
		// each part's stand-in registers its paths here
		TermsServer.register();
		PayServer.register();
		OffersServer.register();
		LorvoviaServer.register();
		String address = System.getProperty("standin.address", "127.0.0.1");
		for (int port : PORTS) {
			try {
				HttpServer server = HttpServer.create(new InetSocketAddress(address, port), 0);
				server.createContext("/", new HttpHandler() {
					@Override
					public void handle(HttpExchange exchange) throws IOException {
						dispatch(exchange);
					}
				});
				server.setExecutor(Executors.newCachedThreadPool());
				server.start();
			} catch (IOException e) {
				System.out.println("LocalServer: port " + port + " already served (" + e.getMessage() + ")");
			}
		}
	}

	public static void route(String prefix, HttpHandler handler) {
		routes.put(prefix, handler);
	}

	private static void dispatch(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String best = null;
		for (String prefix : routes.keySet())
			if (path.startsWith(prefix) && (best == null || prefix.length() > best.length()))
				best = prefix;
		try {
			if (best == null)
				send(exchange, 404, "text/plain", "no stand-in for " + path);
			else
				routes.get(best).handle(exchange);
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e));
		}
	}

	/** The query string's parameters, decoded. */
	public static Map<String, String> query(HttpExchange exchange) {
		return parse(exchange.getRequestURI().getRawQuery());
	}

	/** The request body as text. */
	public static String body(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
		return out.toString("UTF-8");
	}

	/** Parameters of a query string or an url-encoded form. */
	public static Map<String, String> parse(String encoded) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (encoded == null || encoded.isEmpty())
			return params;
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			try {
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} catch (Exception e) {
				params.put(pair, "");
			}
		}
		return params;
	}

	/** PNG bytes of a width x height placeholder image filled with one ARGB colour. */
	public static byte[] png(int width, int height, int argb) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				image.setRGB(x, y, argb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	public static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		send(exchange, status, contentType, body.getBytes("UTF-8"));
	}

	public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
