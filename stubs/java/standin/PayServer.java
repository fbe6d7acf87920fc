// Stand-in for the pay servers the game calls (not shipped here):
// - the pay config server (PayConfig, reached through the setting payconfig.url):
//   /pay/changeRecharge?...&ope=<0 none, 1 mobile, 2 unicom, 3 telecom>&support=<ydMG,ydMM,lt,dx,alipay,wx>
//   (each support flag 0 = supported, -1 = not). It answers
//   {"chinaMobile":m,"unicom":u,"telicom":t,"otherChargeType":o,"game":g} where m, u, t, o are 1 when the
//   flags say that way of paying is supported (mobile: ydMG or ydMM), else 0, and the rule for game is:
//   the SIM's carrier (ope) is supported → 1 (carrier SMS pay); otherwise alipay or weixin supported → 2
//   (the pay choice dialog); otherwise (no SIM, carrier not supported) → 3 (the 360 pay).
// - the pay vendor's report server on pay.vendor.example (PubUtils.Send, the CMCC and CT189 channels,
//   UpdateGame): payLog.do, yidongSPay.do, telecomSPay.do and updateGame.do. Each request's parameters
//   are kept in memory (received(path)). Reports answer {"code":0,"orderid":..,"reports":n,"paid":p}:
//   n the reports received so far for that order id, p the sum of the amounts (rmb or amount) of that
//   path's reports with status 2 (paid) and the same gameid (reports without one count as one game).
//   updateGame.do answers
//   {"code":0,"chinaMobile":c}: c is 1 (use the CMCC channel) for ope 1, else 0.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayServer {
	public static final String PAY_CONFIG = "/pay/changeRecharge";
	public static final String PAY_LOG = "/PayServer/payLog/payLog.do";
	public static final String CMCC_REPORT = "/PayServer/yidongSinglePay/yidongSPay.do";
	public static final String CT_REPORT = "/PayServer/telecomSinglePay/telecomSPay.do";
	public static final String UPDATE_GAME = "/PayServer/updateGame/updateGame.do";

	/** Path → parameters of each request received on it, oldest first. */
	private static final Map<String, List<Map<String, String>>> received = new HashMap<String, List<Map<String, String>>>();

	private PayServer() {
	}

	public static void register() {
		HttpHandler handler = new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				Map<String, String> params = LocalServer.query(exchange);
				JSONObject answer;
				try {
					synchronized (received) {
						List<Map<String, String>> list = received.get(path);
						if (list == null) {
							list = new ArrayList<Map<String, String>>();
							received.put(path, list);
						}
						list.add(params);
						answer = answer(path, params, list);
					}
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				LocalServer.send(exchange, 200, "application/json; charset=utf-8", answer.toString());
			}
		};
		for (String path : new String[] { PAY_CONFIG, PAY_LOG, CMCC_REPORT, CT_REPORT, UPDATE_GAME })
			LocalServer.route(path, handler);
	}

	/** The parameters of each request received on path so far, oldest first. */
	public static List<Map<String, String>> received(String path) {
		synchronized (received) {
			List<Map<String, String>> list = received.get(path);
			return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(list);
		}
	}

	private static JSONObject answer(String path, Map<String, String> params, List<Map<String, String>> list)
			throws JSONException {
		JSONObject json = new JSONObject();
		int ope = number(params.get("ope"));
		if (path.equals(PAY_CONFIG)) {
			String[] support = String.valueOf(params.get("support")).split(",");
			boolean mobile = supported(support, 0) || supported(support, 1);
			boolean unicom = supported(support, 2);
			boolean telecom = supported(support, 3);
			boolean other = supported(support, 4) || supported(support, 5);
			boolean carrier = ope == 1 ? mobile : ope == 2 ? unicom : ope == 3 && telecom;
			json.put("chinaMobile", mobile ? 1 : 0);
			json.put("unicom", unicom ? 1 : 0);
			json.put("telicom", telecom ? 1 : 0);
			json.put("otherChargeType", other ? 1 : 0);
			json.put("game", carrier ? 1 : other ? 2 : 3);
			return json;
		}
		json.put("code", 0);
		if (path.equals(UPDATE_GAME)) {
			json.put("chinaMobile", ope == 1 ? 1 : 0);
			return json;
		}
		String orderId = String.valueOf(params.get("orderid"));
		String gameId = String.valueOf(params.get("gameid"));
		int reports = 0;
		int paid = 0;
		for (Map<String, String> p : list) {
			if (orderId.equals(String.valueOf(p.get("orderid"))))
				reports++;
			if (number(p.get("status")) == 2 && gameId.equals(String.valueOf(p.get("gameid"))))
				paid += number(p.containsKey("rmb") ? p.get("rmb") : p.get("amount"));
		}
		json.put("orderid", orderId);
		json.put("reports", reports);
		json.put("paid", paid);
		return json;
	}

	private static boolean supported(String[] flags, int index) {
		return index < flags.length && flags[index].trim().equals("0");
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
