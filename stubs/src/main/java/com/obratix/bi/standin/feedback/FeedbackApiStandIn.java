package com.obratix.bi.standin.feedback;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the customer-feedback report API at feedback-api.example (HTTP), which the user
 * comment job queries. POST /customer-feedback/v1/report/response/query answers
 * {"ResultList":[...]} with the responses of a JSON file (an array of response objects) whose
 * InDate (M/d/yyyy h:mm:ss a) lies from DateFrom up to (not including) DateTo, oldest first, at
 * most PageSize of them. The query fields travel in the URL, as the job sends them; DateFrom and
 * DateTo are yyyy-MM-dd or yyyy-MM-dd HH:mm:ss. The file is read on every request.
 *
 * Arguments: responses file, then optionally host (default 127.0.0.2) and port (default 80).
 */
public class FeedbackApiStandIn {
	static final String PATH = "/customer-feedback/v1/report/response/query";
	static final DateTimeFormatter IN_DATE = DateTimeFormatter.ofPattern("M/d/yyyy h:mm:ss a", Locale.US);

	public static void main(String[] args) throws IOException {
		String file = args[0];
		String host = args.length > 1 ? args[1] : "127.0.0.2";
		int port = args.length > 2 ? Integer.parseInt(args[2]) : 80;

		HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
		server.createContext(PATH, exchange -> {
			try {
				if (!exchange.getRequestMethod().equals("POST") || !exchange.getRequestURI().getPath().equals(PATH)) {
					send(exchange, 404, "{}");
					return;
				}
				Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
				LocalDateTime from = dateTime(query.get("DateFrom"));
				LocalDateTime to = dateTime(query.get("DateTo"));
				int pageSize = Integer.parseInt(query.get("PageSize"));

				JsonArray all = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonArray();
				List<JsonObject> found = new ArrayList<>();
				for (JsonElement e : all) {
					LocalDateTime inDate = inDate(e.getAsJsonObject());
					if (!inDate.isBefore(from) && inDate.isBefore(to)) found.add(e.getAsJsonObject());
				}
				found.sort(Comparator.comparing(FeedbackApiStandIn::inDate));

				JsonArray list = new JsonArray();
				found.stream().limit(pageSize).forEach(list::add);
				JsonObject result = new JsonObject();
				result.add("ResultList", list);
				send(exchange, 200, result.toString());
			} catch (Exception e) {
				send(exchange, 500, e.toString());
			}
		});
		server.start();
		System.out.println("Feedback API stand-in up at http://" + host + ":" + port + PATH + ", responses from " + file);
	}

	static LocalDateTime inDate(JsonObject response) {
		return LocalDateTime.parse(response.get("InDate").getAsString(), IN_DATE);
	}

	static LocalDateTime dateTime(String text) {
		return text.length() > 10
				? LocalDateTime.parse(text, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
				: LocalDate.parse(text).atStartOfDay();
	}

	static Map<String, String> query(String raw) throws IOException {
		Map<String, String> map = new HashMap<>();
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return map;
	}

	static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
