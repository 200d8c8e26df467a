/*
 * Stand-in for the game's pay server, kept in memory: the URL table, a code for a uid, a token and ts for an appid,
 * a new order for one of three goods, and the notify of a paid order. main() listens on 8080.
 */
package payserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PayServer {
	static final Map<String, Integer> prices = Map.of("google_hougong_1", 500, "google_hougong_10", 200,
			"google_hougong_30", 150);// 分
	final Set<String> codes = new HashSet<String>();
	final Map<String, String> tokens = new HashMap<String, String>();// token -> ts
	final Map<String, Integer> orders = new HashMap<String, Integer>();// order -> price
	HttpServer server;

	public static void main(String[] args) throws IOException {
		new PayServer().start(8080);
	}

	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String answer = answer(exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery());
				byte[] body = (answer == null ? "{}" : answer).getBytes("UTF-8");
				exchange.sendResponseHeaders(answer == null ? 400 : 200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	synchronized String answer(String path, String rawQuery) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
			String[] nameValue = pair.split("=", 2);
			query.put(nameValue[0], URLDecoder.decode(nameValue.length > 1 ? nameValue[1] : "", "UTF-8"));
		}
		String base = "http://localhost:" + server.getAddress().getPort() + "/";
		String id = UUID.randomUUID().toString();
		String ts = tokens.get(query.get("token"));
		Integer price = prices.get(query.getOrDefault("goods_id", ""));
		if (path.equals("/urls")) {
			return "{\"code\":\"" + base + "code\",\"token\":\"" + base + "token\",\"generate\":\"" + base
					+ "generate\",\"notify\":\"" + base + "notify\"}";
		} else if (path.equals("/code") && !query.getOrDefault("uid", "").isEmpty()) {
			codes.add(id);
			return "{\"code\":\"" + id + "\"}";
		} else if (path.equals("/token") && !query.getOrDefault("appid", "").isEmpty()) {
			ts = String.valueOf(System.currentTimeMillis());
			tokens.put(id, ts);
			return "{\"token\":\"" + id + "\",\"ts\":\"" + ts + "\"}";
		} else if (path.equals("/generate") && codes.contains(query.get("code")) && ts != null
				&& ts.equals(query.get("ts")) && price != null) {
			orders.put(id, price);
			return "{\"order\":\"" + id + "\",\"price\":" + price + ",\"goods_name\":\"" + query.get("goods_id") + "\"}";
		} else if (path.equals("/notify")) {
			price = orders.get(query.get("order"));
			boolean paid = price != null && price.toString().equals(query.get("price"))
					&& !query.getOrDefault("google_id", "").isEmpty();
			return "{\"result\":" + (paid ? 1 : 0) + "}";
		}
		return null;
	}
}
