/*
 * Checks how the GET and POST helpers encode a map of values: null values are left out and the
 * rest are URL-encoded. send registers an /echo.action route that records the parameters and the
 * token header, starts the request, and waits until the reply callback runs, so the asserts after
 * it read what the server received.
 */
package com.bravitor.http;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.bravitor.BackendTest;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.canson.QLConstant;
import org.canson.utils.network.QLHttpUtil;
import org.junit.Test;

public class RequestEncodingTest extends BackendTest {
	private Map<String, String> received;
	private String method;
	private boolean replied;

	private void send(QLHttpUtil http) {
		backend.route("/echo.action", r -> {
			// Records what the server received; the field named method holds the token header's
			// value.
			received = new HashMap<String, String>(r.params);
			method = r.headers.get("token");
			return backend.ok();
		});
		LinkedHashMap<String, Object> entity = new LinkedHashMap<String, Object>();
		entity.put("name", "王 明&co=1");
		// A null value, which neither helper sends, so only two parameters arrive.
		entity.put("skipped", null);
		entity.put("page", 2);
		http.setUrl(System.getProperty("serverUrl") + "/echo.action");
		http.setEntity(entity);
		http.startConnection(reply -> replied = true);
		waitFor(() -> replied);
	}

	@Test
	public void getSendsNonNullValuesEncodedInTheQuery() throws Exception {
		HttpGet get = new HttpGet(RuntimeEnvironment.getApplication());
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("a", "1 2");
		m.put("b", null);
		m.put("c", "中");
		// The space becomes "+", the null b is dropped, and 中 is sent as its UTF-8 bytes E4 B8 AD,
		// each percent-encoded.
		assertEquals("a=1+2&c=%E4%B8%AD", get.resetEntity(m));
		QLConstant.token = "abc";
		send(get);
		assertEquals("王 明&co=1", received.get("name"));
		assertEquals("2", received.get("page"));
		assertEquals(2, received.size());
		assertEquals("abc", method);
	}

	@Test
	public void postSendsNonNullValuesAsAForm() {
		send(new HttpPost(RuntimeEnvironment.getApplication()));
		assertEquals("王 明&co=1", received.get("name"));
		assertEquals("2", received.get("page"));
		assertEquals(2, received.size());
	}
}
