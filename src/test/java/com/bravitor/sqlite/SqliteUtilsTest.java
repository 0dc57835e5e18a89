/*
 * Checks the userinfo table that a fresh install starts with: a SqliteUtils on the Robolectric
 * application returns its rows, and the single row must hold id 1, first -1, auto false and an
 * empty token.
 */
package com.bravitor.sqlite;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SqliteUtilsTest {

	@Test
	public void firstStartHoldsOneRowMarkedFirstRun() {
		List<Map<String, Object>> rows = new SqliteUtils(RuntimeEnvironment.getApplication()).queryAll("userinfo");
		assertEquals(1, rows.size());
		Map<String, Object> row = rows.get(0);
		assertEquals("1", row.get("id"));
		assertEquals("-1", row.get("first"));
		assertEquals("false", row.get("auto"));
		assertEquals("", row.get("token"));
	}
}
