/*
 * Checks HttpUtils' cookie session against an HttpServer on a free loopback port that echoes each
 * request back. The login reply sets two cookies, which become the app's cookie string. Later GET
 * and POST requests send them after an inf device-info cookie. A reply without cookies leaves the
 * session as it was, and a request to a stopped server yields null.
 */
package com.solviro.reader.common.thread;

import com.solviro.reader.application.ReaderApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;

/** The session: a login reply's cookies become the session, and every request sends them. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
	private HttpServer server;
	private String url;

	@Before
	public void startServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// replies with the request it got: method, query, form body and Cookie header
		server.createContext("/", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// The whole body is read to end of stream before replying, so a POST's form data
			// appears in the echo.
			for (int b; (b = exchange.getRequestBody().read()) != -1; ) {
				body.write(b);
			}
			if (exchange.getRequestURI().getPath().equals("/login")) {
				exchange.getResponseHeaders().add("Set-Cookie", "sid=abc; Path=/; HttpOnly");
				exchange.getResponseHeaders().add("Set-Cookie", "uid=7");
			}
			// The echo format is "method query body | Cookie". A GET has an empty body, which
			// gives the double space in the expected GET reply. A POST has no query, which gives
			// the literal "null".
			byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " " + body
					+ " | " + exchange.getRequestHeaders().getFirst("Cookie")).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void loginCookiesBecomeTheSessionOfLaterRequests() {
		Map<String, Object> form = new HashMap<String, Object>();
		form.put("name", "a b");
		HttpUtils.doPost(url + "/login", form, true);
		ReaderApplication app = ReaderApplication.getInstance();
		// The attributes Path and HttpOnly are dropped. Only the name=value pairs are kept, joined
		// by semicolons.
		assertEquals("sid=abc;uid=7", app.getCookiesStr());

		String reply = HttpUtils.doGet(url + "/shelf", Collections.<String, Object>singletonMap("page", 2));
		assertEquals("GET page=2  | inf=" + app.getDeviceInfo() + ";sid=abc;uid=7;", reply);
		// The space in "a b" is form-encoded as %20. The sent Cookie header ends with a semicolon,
		// unlike the stored string.
		assertEquals("POST null name=a%20b | inf=" + app.getDeviceInfo() + ";sid=abc;uid=7;", HttpUtils.doPost(url + "/mark", form));
		HttpUtils.doGet(url + "/other", true);
		assertEquals("a reply without cookies keeps the session", "sid=abc;uid=7", app.getCookiesStr());

		// With the server stopped the connection fails, and doGet reports that by returning null
		// rather than throwing.
		server.stop(0);
		assertNull(HttpUtils.doGet(url + "/shelf", false));
	}
}
