// Stand-in for the terms server of the terms library (com.velteno.libterms), at
// http://service-host.example (port 80): GET /getLatest/{countryCode}/{currentVersion}/{sdkVersion}/
// {appId}/{platform}/{isPreCoppa}/{ageWhenAccepted}/{complianceLevel} with header accept-language
// answers the terms config as JSON, worked out from the request: the country ("unknown" → the
// region of accept-language, else US; anything but an ISO 3166 two-letter code → 400), the minimum
// age of that country, the latest terms version and whether the version the player accepted needs
// a re-accept. The documents' URLs point at /legal/{tos|privacy|eula}, which it serves as small pages.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class TermsServer {
	/** The version of the terms the server holds now. */
	private static final int LATEST_VERSION = 2;
	private static final int DEFAULT_MINIMUM_AGE = 13;
	private static final int AGE_FAILURE_WAIT_SECONDS = 600;
	private static final Map<String, Integer> MINIMUM_AGES = new HashMap<String, Integer>();
	static {
		MINIMUM_AGES.put("DE", 16);
		MINIMUM_AGES.put("NL", 16);
		MINIMUM_AGES.put("IE", 16);
		MINIMUM_AGES.put("FR", 15);
		MINIMUM_AGES.put("KR", 14);
		MINIMUM_AGES.put("CN", 14);
	}
	private static final Map<String, String> DOCUMENTS = new HashMap<String, String>();
	static {
		DOCUMENTS.put("tos", "Terms of Service");
		DOCUMENTS.put("privacy", "Privacy Policy");
		DOCUMENTS.put("eula", "End User License Agreement");
	}

	private TermsServer() {
	}

	public static void register() {
		LocalServer.route("/getLatest/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				getLatest(exchange);
			}
		});
		LocalServer.route("/legal/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String name = DOCUMENTS.get(exchange.getRequestURI().getPath().substring("/legal/".length()));
				if (name == null) {
					LocalServer.send(exchange, 404, "text/plain", "no such document");
					return;
				}
				Map<String, String> q = LocalServer.query(exchange);
				LocalServer.send(exchange, 200, "text/html; charset=utf-8", "<html><body><h1>" + name + "</h1><p>Country: "
						+ q.get("country") + ", language: " + q.get("lang") + "</p></body></html>");
			}
		});
	}

	private static void getLatest(HttpExchange exchange) throws IOException {
		String[] p = exchange.getRequestURI().getPath().substring("/getLatest/".length()).split("/");
		if (p.length != 8) {
			LocalServer.send(exchange, 404, "text/plain", "expected 8 path segments");
			return;
		}
		Locale language = Locale.forLanguageTag(String.valueOf(exchange.getRequestHeaders().getFirst("accept-language")).split(",")[0].trim());
		String country = p[0];
		if (country.equals("unknown"))
			country = language.getCountry().isEmpty() ? "US" : language.getCountry();
		if (!Arrays.asList(Locale.getISOCountries()).contains(country)) {
			LocalServer.send(exchange, 400, "text/plain", "bad country code " + country);
			return;
		}
		int accepted;
		try {
			accepted = Integer.parseInt(p[1]);
		} catch (NumberFormatException e) {
			LocalServer.send(exchange, 400, "text/plain", "bad version " + p[1]);
			return;
		}
		Integer age = MINIMUM_AGES.get(country);
		String docs = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/legal/";
		String query = "?country=" + country + "&lang=" + (language.getLanguage().isEmpty() ? "en" : language.getLanguage());
		String json = "{\"termsOfService\":\"" + docs + "tos" + query + "\",\"eula\":\"" + docs + "eula" + query
				+ "\",\"privacyPolicy\":\"" + docs + "privacy" + query + "\",\"version\":" + LATEST_VERSION
				+ ",\"requiresReaccept\":" + (accepted > 0 && accepted < LATEST_VERSION) + ",\"ageRequired\":"
				+ (age != null ? age : DEFAULT_MINIMUM_AGE) + ",\"countryCode\":\"" + country + "\",\"requiresTermsAccept\":"
				+ (accepted < LATEST_VERSION) + ",\"ageFailureWaitTime\":" + AGE_FAILURE_WAIT_SECONDS + "}";
		LocalServer.send(exchange, 200, "application/json", json);
	}
}
