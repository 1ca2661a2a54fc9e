/*
 * Runs Requester chains end to end against a JDK HttpServer on a loopback port. The handler
 * records the method, URI, Content-Type, Accept header and body of each request in static fields.
 * It replies with the status, type and body that answer() last set. Each test therefore calls
 * answer() before a request and asserts on the recorded fields after it. startServer registers the
 * server's /base address as defaultConfiguration, which Requester.request() with no name uses. The
 * fields are shared, so the tests depend on requests running one at a time.
 */
package com.cc.rest.client;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.cc.rest.client.Requester.MEDIA_TYPE;
import com.cc.rest.client.enumerators.IREST_PATH;
import com.cc.rest.error.CCRestException;
import com.cc.rest.error.RestError;
import com.cc.rest.example.Example.Item;
import com.cc.rest.example.Example.PARAM;
import com.cc.rest.http.HttpStatus;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.ws.rs.core.MultivaluedHashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs Requester chains against a local server that records what arrived and answers what the
 * test sets.
 */
public class RequesterTest {
	/**
	 * These fields are written on the server's thread and read by the test after the request call
	 * has returned.
	 */
	private static HttpServer server;
	private static String method, uri, contentType, accept, body;
	private static int status;
	private static String replyType, reply;

	/**
	 * getPath gives the lower-case name, so ITEMS puts items into the URI.
	 */
	enum PATH implements IREST_PATH {
		ITEMS, NAMES;

		@Override
		public String getPath() {
			return name().toLowerCase();
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system choose a free port; getAddress() reads it back when the base
		// address is built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			method = exchange.getRequestMethod();
			uri = exchange.getRequestURI().toString();
			contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			accept = exchange.getRequestHeaders().getFirst("Accept");
			body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
			if (replyType != null) {
				exchange.getResponseHeaders().set("Content-Type", replyType);
			}
			byte[] out = reply.getBytes(UTF_8);
			// A length of -1 tells HttpServer that no body follows, as for the 204 reply. A length
			// of 0 would instead mean a chunked body.
			exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		server.start();
		ClientConfigurator.clientConfigurations.put("defaultConfiguration",
				new ClientConfiguration("http://127.0.0.1:" + server.getAddress().getPort() + "/base"));
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	private static void answer(int status, String replyType, String reply) {
		RequesterTest.status = status;
		RequesterTest.replyType = replyType;
		RequesterTest.reply = reply;
	}

	@Test
	public void requestStartsWithTheNamedConfiguration() throws Exception {
		answer(200, "application/json", "{}");
		ClientConfigurator.clientConfigurations.put("other",
				new ClientConfiguration("http://127.0.0.1:" + server.getAddress().getPort() + "/other"));
		// This step is built before the default request runs and is sent after it. The check shows
		// that each chain keeps the configuration it started with.
		Requester.SubPathStep other = Requester.request("other").path(PATH.ITEMS);
		Requester.request().path(PATH.ITEMS).get(MEDIA_TYPE.JSON);
		assertEquals("/base/items", uri);
		other.get(MEDIA_TYPE.JSON);
		assertEquals("/other/items", uri);
		// An unknown name fails as soon as the chain starts, not when the request is sent.
		assertThrows(RuntimeException.class, () -> Requester.request("missing"));
	}

	@Test
	public void pathAndQueryBuildTheAddress() throws Exception {
		answer(200, "application/json", "{}");
		MultivaluedHashMap<String, String> params = new MultivaluedHashMap<>();
		params.addAll("a", "1", "2");
		// Date(0) becomes 1970-01-01T00:00:00.000+00:00, sent encoded as %3A and %2B. The null and
		// empty values add nothing, since only one name= appears. queryParams adds each value of a
		// name in turn, giving a=1&a=2.
		Requester.request().path(PATH.ITEMS).subPath(PATH.NAMES).pathParam(7).queryParam(PARAM.NAME, new Date(0))
				.queryParam(PARAM.NAME, null).queryParam(PARAM.NAME, "").queryParams(params).get(MEDIA_TYPE.JSON);
		assertEquals("/base/items/names/7?name=1970-01-01T00%3A00%3A00.000%2B00%3A00&a=1&a=2", uri);
		// A list of strings becomes consecutive path segments, here /x/y.
		Requester.request().path(Arrays.asList("x", "y")).get(MEDIA_TYPE.JSON);
		assertEquals("/base/x/y", uri);
	}

	@Test
	public void getReadsTheReplyAsObjectListOrString() throws Exception {
		// The reply includes a field that Item lacks, and the read must still succeed.
		answer(200, "application/json", "{\"id\":1,\"name\":\"a\",\"unknown\":true}");
		Requester.ResponseStep step = Requester.request().path(PATH.ITEMS).get(MEDIA_TYPE.JSON);
		assertEquals("a", step.getResponseObject(Item.class).name);
		// Reading a second time from the same step, as String.class, gives the raw body, so the
		// reply stays available after the first read.
		assertEquals(reply, step.getResponseObject(String.class));
		assertEquals("GET application/json", method + " " + accept);
		assertEquals(200, step.getResponse().getStatus());
		answer(200, "application/json", "[{\"id\":1,\"name\":\"a\"},{\"id\":2,\"name\":\"b\"}]");
		List<Item> items = Requester.request().path(PATH.ITEMS).get(MEDIA_TYPE.JSON).getResponseList(Item.class);
		assertEquals("b", items.get(1).name);
		answer(200, "application/xml", "<Item><id>3</id><name>c</name></Item>");
		assertEquals("c", Requester.request().path(PATH.ITEMS).get(MEDIA_TYPE.XML).getResponseObject(Item.class).name);
		// A JSON object can't be read as a List, and that failure is reported with status
		// BAD_REQUEST.
		CCRestException e = assertThrows(CCRestException.class,
				() -> Requester.request().path(PATH.ITEMS).get(MEDIA_TYPE.JSON).getResponseObject(List.class));
		assertEquals(HttpStatus.BAD_REQUEST, e.getRestError().getStatus());
	}

	@Test
	public void sendWritesTheEntityInTheRequestedType() throws Exception {
		Item item = new Item("a");
		answer(200, "application/json", "{\"id\":1,\"name\":\"a\"}");
		assertEquals(1L, (long) Requester.request().path(PATH.ITEMS).post(item).getResponseObject(Item.class).id);
		// post(entity) with no type sends JSON. Item's null id is written out as null.
		assertEquals("POST application/json {\"id\":null,\"name\":\"a\"}", method + " " + contentType + " " + body);
		Requester.request().path(PATH.ITEMS).put(item);
		assertEquals("PUT application/json {\"id\":null,\"name\":\"a\"}", method + " " + contentType + " " + body);
		answer(200, "application/xml", "<Item><id>2</id><name>a</name></Item>");
		// Both the sent type and the accepted type are XML here, as the Content-Type and Accept
		// checks below confirm.
		assertEquals(2L, (long) Requester.request().path(PATH.ITEMS).post(item, MEDIA_TYPE.XML, MEDIA_TYPE.XML)
				.getResponseObject(Item.class).id);
		assertEquals("application/xml application/xml", contentType + " " + accept);
		assertTrue(body, body.contains("<name>a</name>"));
		// A 204 reply with no type and no body makes getResponseObject return null.
		answer(204, null, "");
		assertNull(Requester.request().path(PATH.ITEMS).post().getResponseObject(Item.class));
		// post() with no entity sends an empty body.
		assertEquals("POST ", method + " " + body);
		assertNull(Requester.request().path(PATH.ITEMS).delete().getResponseObject(Item.class));
		assertEquals("DELETE", method);
	}

	@Test
	public void errorsThrowCCRestExceptionWithTheRestError() throws Exception {
		answer(404, "application/json", "{\"status\":\"NOT_FOUND\",\"code\":\"missing\",\"message\":\"No item\","
				+ "\"developerMessage\":\"No item 9\",\"moreInfoUrl\":\"/items/9\"}");
		CCRestException e = assertThrows(CCRestException.class,
				() -> Requester.request().path(PATH.ITEMS).get(MEDIA_TYPE.JSON).getResponseObject(Item.class));
		RestError error = e.getRestError();
		assertEquals("NOT_FOUND missing No item No item 9 /items/9 No item", error.getStatus() + " " + error.getCode()
				+ " " + error.getMessage() + " " + error.getDeveloperMessage() + " " + error.getMoreInfoUrl() + " "
				+ e.getMessage());
		// A charset parameter on the reply type still counts as JSON.
		answer(200, "application/json;charset=UTF-8", "{\"id\":1}");
		assertEquals(1L, (long) Requester.request().path(PATH.ITEMS).post(new Item()).getResponseObject(Item.class).id);
		answer(200, "text/plain", "{}");
		// A text/plain reply to a JSON post throws from post() itself, before anything is read.
		e = assertThrows(CCRestException.class, () -> Requester.request().path(PATH.ITEMS).post(new Item()));
		assertEquals(HttpStatus.UNMATCHING_RESPONSE_TYPE, e.getRestError().getStatus());
	}

	@Test
	public void printsTheReply() throws Exception {
		answer(200, "application/json", "{\"a\":[1]}");
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Output goes to a buffer, and the finally block puts the console back even if a print
		// fails.
		System.setOut(new PrintStream(out, true));
		try {
			Requester.request().path(PATH.ITEMS).get(MEDIA_TYPE.JSON).prettyPrint();
			Requester.request().path(PATH.ITEMS).get(MEDIA_TYPE.JSON).printEverything();
		} finally {
			System.setOut(console);
		}
		String printed = out.toString();
		// prettyPrint indents the JSON in Jackson's pretty style. printEverything ends with a line
		// ending in seconds, followed by the raw body.
		assertTrue(printed, printed.contains("{\n  \"a\" : [ 1 ]\n}\n") && printed.endsWith("seconds\n{\"a\":[1]}\n"));
	}
}
