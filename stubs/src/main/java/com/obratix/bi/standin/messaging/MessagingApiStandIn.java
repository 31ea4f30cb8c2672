package com.obratix.bi.standin.messaging;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * Stand-in for the enterprise messaging API at apis.example (HTTP), to which the mq job posts its
 * batches. POST /framework/v1/enterprise-messaging/message appends the request body as one line
 * to an outbox file and answers 200; when the line cannot be written it answers 500, which the
 * job takes as a refused batch.
 *
 * Arguments, all optional: outbox file (default messaging-outbox.jsonl in the working directory),
 * host (default 127.0.0.3), port (default 80).
 */
public class MessagingApiStandIn {
	static final String PATH = "/framework/v1/enterprise-messaging/message";

	public static void main(String[] args) throws IOException {
		String outbox = args.length > 0 ? args[0] : "messaging-outbox.jsonl";
		String host = args.length > 1 ? args[1] : "127.0.0.3";
		int port = args.length > 2 ? Integer.parseInt(args[2]) : 80;

		HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
		server.createContext(PATH, exchange -> {
			int status = 404;
			String answer = "no such resource";
			if (exchange.getRequestMethod().equals("POST") && exchange.getRequestURI().getPath().equals(PATH)) {
				try (InputStream in = exchange.getRequestBody()) {
					String line = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim() + "\n";
					Files.write(Paths.get(outbox), line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
					status = 200;
					answer = "";
				} catch (IOException e) {
					status = 500;
					answer = e.toString();
				}
			}
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		System.out.println("Messaging API stand-in up at http://" + host + ":" + port + PATH + ", outbox " + outbox);
	}
}
