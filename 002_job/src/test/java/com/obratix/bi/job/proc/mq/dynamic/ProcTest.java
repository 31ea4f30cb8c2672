package com.obratix.bi.job.proc.mq.dynamic;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obratix.bi.ignite.ModuleClassPriceGrabber;
import com.obratix.bi.job.Jobs;
import com.obratix.bi.utils.common.DateUtils;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.ignite.Ignite;
import org.apache.ignite.IgniteCache;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ProcTest {
	private static Ignite server;

	@BeforeClass
	public static void start() {
		Jobs.settings("mqDynamic", "ignite.script", "inDate >= ? and inDate < ? order by itemNumber", "mq.message.batch.size", "2");
		server = Jobs.server();
	}

	@AfterClass
	public static void stop() {
		server.close();
	}

	@Test
	public void postsSelectedRowsInBatchesAndResendsRefusedOnes() throws Exception {
		IgniteCache<String, ModuleClassPriceGrabber> cache = server.cache("priceGrabber");
		for (String item : new String[] { "A", "BΩ", "C" })
			cache.put(item, price(item, new Date()));
		// No expected batch holds OLD, so this row, made with DateUtils.getDateStart(-2), must
		// fall outside the range the job binds to the script's two parameters.
		cache.put("OLD", price("OLD", DateUtils.getDateStart(-2)));

		// Messaging API in the test: refuses the first batch with A, and every batch with C
		List<String> tried = new ArrayList<>();
		List<String> accepted = new ArrayList<>();
		HttpServer api = HttpServer.create(new InetSocketAddress("127.0.0.3", 80), 0);
		api.createContext("/framework/v1/enterprise-messaging/message", exchange -> {
			JsonObject message = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			String items = "";
			for (JsonElement row : JsonParser.parseString(message.get("MessageBody").getAsString()).getAsJsonArray())
				items += row.getAsJsonObject().get("itemNumber").getAsString();
			// && binds before ||, so a batch is refused if it holds C, or if it holds A and no
			// earlier attempt did. Ordered by itemNumber, the batches are ABΩ and C: the first ABΩ
			// attempt is refused and its resend accepted, while C is refused every time.
			boolean refuse = items.contains("C") || items.contains("A") && !tried.toString().contains("A");
			tried.add(items);
			if (!refuse)
				accepted.add(message.get("MessageName").getAsString() + ":" + items);
			exchange.sendResponseHeaders(refuse ? 500 : 200, -1);
			exchange.close();
		});
		api.start();
		try {
			assertEquals(0, Jobs.run(Proc.class.getName()));
		} finally {
			api.stop(0);
		}

		// the first send and mq.message.retry (2) resends of what was refused
		assertEquals(List.of("ABΩ", "C", "ABΩ", "C", "C"), tried);
		assertEquals(List.of("PriceGrabber:ABΩ"), accepted);
	}

	private static ModuleClassPriceGrabber price(String item, Date inDate) {
		ModuleClassPriceGrabber p = new ModuleClassPriceGrabber();
		p.setItemNumber(item);
		p.setCompetitor("shop.example");
		p.setPrice(9.5);
		p.setInDate(inDate);
		return p;
	}
}
