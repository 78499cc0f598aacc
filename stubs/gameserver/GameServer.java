/*
 * Stand-in for the game's server (not rebuilt here), on the JDK's com.sun.net.httpserver.
 * GET /code?code=C answers {"result":"true","coins":"N"} the first time a known gift code
 * is redeemed, {"result":"false"} after that or for an unknown code.
 * GET /comp?qq=Q&cont=C&exchid=E answers {"result":"true"} (and prints the request) when all
 * three are non-empty, else {"result":"false"}.
 * By hand: java stubs/gameserver/GameServer.java 8080 GIFT200=200 [CODE=COINS ...]
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class GameServer {
	private final HttpServer server;
	private final Map<String, String> giftCodes = new HashMap<>();

	/** Starts on port (0: a free one) with gift codes given as CODE=COINS. */
	public GameServer(int port, String... codes) throws IOException {
		for (String code : codes) {
			String[] pair = code.split("=", 2);
			giftCodes.put(pair[0], pair[1]);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/code", exchange -> {
			String coins;
			synchronized (giftCodes) {
				coins = giftCodes.remove(query(exchange).getOrDefault("code", ""));
			}
			answer(exchange, coins == null ? "{\"result\":\"false\"}"
					: "{\"result\":\"true\",\"coins\":\"" + coins + "\"}");
		});
		server.createContext("/comp", exchange -> {
			Map<String, String> query = query(exchange);
			boolean complete = !query.getOrDefault("qq", "").isEmpty()
					&& !query.getOrDefault("cont", "").isEmpty()
					&& !query.getOrDefault("exchid", "").isEmpty();
			if (complete) {
				System.out.println("compensation request: " + query);
			}
			answer(exchange, "{\"result\":\"" + complete + "\"}");
		});
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
		Map<String, String> values = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String part : raw.split("&")) {
				String[] pair = part.split("=", 2);
				values.put(URLDecoder.decode(pair[0], "UTF-8"),
						pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
			}
		}
		return values;
	}

	private static void answer(HttpExchange exchange, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		String[] codes = new String[args.length - 1];
		System.arraycopy(args, 1, codes, 0, codes.length);
		GameServer server = new GameServer(Integer.parseInt(args[0]), codes);
		System.out.println("game server on http://127.0.0.1:" + server.port() + "/");
	}
}
