// Stand-in for the offers servers (not reachable here): the offers feed
// (promo-feed.example / offers.example, port 80: GET /offers/offersfeed), the offer images
// (GET /offers/images/<id>.png, solid-colour PNGs) and the conversion tracker
// (tracker.example / conversion.example, port 8080: GET /ConversionTracker/conversionTracker/
// startEvent and storeEvent). The feed is built from the request headers: the store offer has the
// store type asked for, the country is the one sent (GB when none), the game name is the bundle
// id. The tracker keeps the store events it was sent; a start event answers the source of the
// last store event of that tracking id for that target, or 404 when there is none.
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class OffersServer {
	private static final String IMAGES = "http://offers.example/offers/images/";
	/** Store events received: { trackingId, sourceBundleId, targetBundleId }. */
	private static final List<String[]> storeEvents = new ArrayList<String[]>();

	private OffersServer() {
	}

	public static void register() {
		LocalServer.route("/offers/offersfeed", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				feed(exchange);
			}
		});
		LocalServer.route("/offers/images/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				image(exchange);
			}
		});
		LocalServer.route("/ConversionTracker/conversionTracker/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				conversion(exchange);
			}
		});
	}

	private static void feed(HttpExchange exchange) throws IOException {
		Headers headers = exchange.getRequestHeaders();
		String store = headers.getFirst("x-crystal-storetype");
		String bundleId = headers.getFirst("x-crystal-bundleid");
		for (String name : new String[] { "x-crystal-uname", "x-crystal-userid", "x-crystal-bundleid",
				"x-crystal-screensize", "x-crystal-sdk", "x-crystal-storetype" })
			if (headers.getFirst(name) == null || headers.getFirst(name).isEmpty()) {
				LocalServer.send(exchange, 400, "text/plain", "missing header " + name);
				return;
			}
		String country = headers.getFirst("x-crystal-countrycode");
		if (country == null)
			country = "GB";
		String storeLink = "amazon".equals(store) ? "amazon" : "samsung".equals(store) ? "samsung" : "googleplay";
		String json = "{\"data\":{\"offerConfig\":{"
				+ "\"gameName\":" + quote(bundleId) + ",\"enforceOrder\":false,\"numberOfOffers\":3,"
				+ "\"numberOfOffersCornerTap\":1,\"numberOfOffersAutoReleased\":2,\"countryCode\":" + quote(country) + ","
				+ "\"telemetryStreams\":\"evo\",\"telemetryThrottle\":0,\"greyBackground\":true,"
				+ "\"enableGreyBackgroundAfterAutoRelease\":false,\"latestVersion\":\"2.42\",\"firstOfferWait\":0,"
				+ "\"googleAccount\":\"UA-00000000-1\",\"disableEmbeddedAppStore\":false,\"bubbleSizeAdjust\":1.0,"
				+ "\"cornerPositionAdjust\":1.0,\"rotationAlgorithm\":\"ORDERED_LIST\"},"
				+ "\"offers\":["
				+ offer(1, storeLink, "Joint Ops", "\"targetBundleId\":\"com.example.jointops\"", 0.7) + ","
				+ offer(2, "weblink", "Our games on the web", "\"href\":\"http://www.example.com/games?country=" + country + "\"", 0.3) + ","
				+ offer(3, "interstitial", "Game trailer", "\"href\":\"http://www.example.com/trailer\"", 0.5)
				+ "]}}";
		LocalServer.send(exchange, 200, "application/json", json);
	}

	private static String offer(int id, String type, String name, String target, double priority) {
		return "{\"id\":" + id + ",\"type\":\"" + type + "\",\"name\":" + quote(name) + "," + target
				+ ",\"image\":\"" + IMAGES + id + ".png\",\"imageName\":\"offer_" + id + "_" + type + ".png\""
				+ ",\"weightedPriority\":" + priority + "}";
	}

	/** A 64x64 PNG of one colour, picked by the image's number. */
	private static void image(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/offers/images/".length());
		if (!name.matches("\\d+\\.png")) {
			LocalServer.send(exchange, 404, "text/plain", "no image " + name);
			return;
		}
		int[] colours = { 0xFF2E7D32, 0xFF1565C0, 0xFFC62828, 0xFF6A1B9A };
		int id = Integer.parseInt(name.substring(0, name.length() - 4));
		LocalServer.send(exchange, 200, "image/png", LocalServer.png(64, 64, colours[id % colours.length]));
	}

	private static void conversion(HttpExchange exchange) throws IOException {
		String event = exchange.getRequestURI().getPath().substring("/ConversionTracker/conversionTracker/".length());
		Map<String, String> query = LocalServer.query(exchange);
		String trackingId = query.get("trackingId");
		String target = query.get("targetBundleId");
		if (trackingId == null || trackingId.isEmpty() || target == null || target.isEmpty()) {
			LocalServer.send(exchange, 400, "text/plain", "trackingId and targetBundleId needed");
			return;
		}
		if (event.equals("storeEvent")) {
			String source = query.get("sourceBundleId");
			if (source == null || source.isEmpty()) {
				LocalServer.send(exchange, 400, "text/plain", "sourceBundleId needed");
				return;
			}
			int count;
			synchronized (storeEvents) {
				storeEvents.add(new String[] { trackingId, source, target });
				count = storeEvents.size();
			}
			LocalServer.send(exchange, 200, "text/plain", "stored " + trackingId + " " + source + "->" + target + " #" + count);
		} else if (event.equals("startEvent")) {
			String source = null;
			synchronized (storeEvents) {
				for (String[] stored : storeEvents)
					if (stored[0].equals(trackingId) && stored[2].equals(target))
						source = stored[1];
			}
			if (source == null)
				LocalServer.send(exchange, 404, "text/plain", "no conversion for " + trackingId);
			else
				LocalServer.send(exchange, 200, "application/json", "{\"trackingId\":" + quote(trackingId)
						+ ",\"sourceId\":" + quote(source) + ",\"targetId\":" + quote(target) + "}");
		} else {
			LocalServer.send(exchange, 404, "text/plain", "no event " + event);
		}
	}

	private static String quote(String text) {
		return text == null ? "null" : "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
