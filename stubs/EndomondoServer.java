/*
 * Stand-in for the workout service's mobile API (the server behind Endomondo.ENDOMONDO_BASE_URL),
 * which can't be reached from here. JDK only; start it from the project root:
 *
 *     java stubs/EndomondoServer.java 8089
 *
 * and point the app at it with -Dendomondo.url=http://localhost:8089/mobile/. It answers the three
 * calls that Endomondo makes, from the data in stubs/endomondo/:
 *   accounts.txt   one account a line: email, password, display name and workout ids, tab-separated
 *   workouts/ID.json   each workout as the service gives it
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class EndomondoServer {

	private static final Path DATA = Path.of("stubs", "endomondo");

	private record Account(String email, String password, String displayName, List<String> workoutIds) {
	}

	private final Map<String, Account> accounts = new HashMap<>();
	private final Map<String, Account> tokens = new ConcurrentHashMap<>();

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		EndomondoServer service = new EndomondoServer();
		for (String line : Files.readAllLines(DATA.resolve("accounts.txt"), StandardCharsets.UTF_8)) {
			String[] fields = line.split("\t");
			if (fields.length == 4) {
				service.accounts.put(fields[0], new Account(fields[0], fields[1], fields[2], Arrays.asList(fields[3].split(","))));
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/mobile/auth", exchange -> service.answer(exchange, service.auth(query(exchange))));
		server.createContext("/mobile/api/workout/list", exchange -> service.answer(exchange, service.list(query(exchange))));
		server.createContext("/mobile/api/workout/get", exchange -> service.answer(exchange, service.get(query(exchange))));
		server.start();
		System.out.println("Workout service stand-in on http://localhost:" + port + "/mobile/ with " + service.accounts.size() + " accounts");
	}

	/** "OK" and the new session's lines, displayName last, or one line that does not start with OK. */
	private String auth(Map<String, String> query) {
		Account account = accounts.get(query.get("email"));
		if (account == null || !account.password().equals(query.get("password"))) {
			return "AUTH_FAILED\n";
		}
		String token = UUID.randomUUID().toString();
		tokens.put(token, account);
		return "OK\nauthToken=" + token + "\nmeasure=METRIC\ndisplayName=" + account.displayName() + "\n";
	}

	private String list(Map<String, String> query) {
		Account account = tokens.get(query.get("authToken"));
		if (account == null) {
			return "{\"error\":{\"type\":\"AUTH_FAILED\"}}";
		}
		int max = query.containsKey("maxResults") ? Integer.parseInt(query.get("maxResults")) : account.workoutIds().size();
		return account.workoutIds().stream().limit(max).map(id -> "{\"id\":\"" + id + "\"}")
				.collect(Collectors.joining(",", "{\"data\":[", "]}"));
	}

	private String get(Map<String, String> query) throws IOException {
		Account account = tokens.get(query.get("authToken"));
		String id = query.get("workoutId");
		if (account == null || !account.workoutIds().contains(id)) {
			return "{}";
		}
		return Files.readString(DATA.resolve("workouts").resolve(id + ".json"), StandardCharsets.UTF_8);
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}

	private void answer(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
