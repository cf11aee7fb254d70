/*
 * Exercises cache upkeep on the container from TestSystemData.start. It covers dynamic
 * classifications built by an adapter method and by an HTTP endpoint, and merging single items
 * into the cache. It also covers reloading classifications and lists after DATE_LAST_MOD moves
 * forward, emptying and resetting H2, and transcoding by external code. The tests change shared
 * rows and cache state, so most of them reload what they changed before ending, such as the
 * Plovdiv text and the options.
 */
package com.ib.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ib.system.db.dto.SystemClassif;
import com.ib.system.db.dto.SystemTranscode;
import com.ib.system.utils.DateUtils;
import com.ib.system.utils.JSonUtils;
import com.ib.system.utils.SearchUtils;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Динамични класификации, поддръжка на кеша и прекодиране през наследник на BaseSystemData. */
class ClassifUpkeepTest {

	private static TestSystemData sd;

	@BeforeAll
	static void start() throws Exception {
		sd = TestSystemData.start();
	}

	@AfterAll
	static void stop() throws Exception {
		TestSystemData.stop(sd);
	}

	@Test
	void dynamicClassifsByAdapterMethodAndByWebService() throws Exception {
		// 1003 is dynamic with DYNAMIC_METHOD 'colors', so the adapter builds it; code 2 there is
		// Син.
		assertEquals("Син", sd.decodeItem(1003, 2, 1, null));

		List<String> queries = new ArrayList<>();
		// Port 0 lets the system pick a free port. It is read back through getAddress when the URL
		// is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/classif", exchange -> {
			// Records each request's query string, to check what the container sent.
			queries.add(exchange.getRequestURI().getQuery());
			SystemClassif north = new SystemClassif(1004, 1, 0, 0, "Север", 1, "N", null);
			// Only the listed properties go into the JSON that the container parses.
			byte[] body = JSonUtils.object2json(List.of(north), new String[] { "code", "codePrev", "codeParent", "tekst", "levelNumber",
					"codeExt" }).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			// Here DYNAMIC_METHOD is a URL, so 1004 is fetched over HTTP. The recorded query shows
			// that ';src=test' reaches the server as an extra query parameter.
			TestDb.exec("insert into SYSTEM_CLASSIF_OPIS (ID, TEKST_KEY, DNAMIC, DYNAMIC_METHOD) values (1004, 1004, true, ?)",
					"http://127.0.0.1:" + server.getAddress().getPort() + "/classif;src=test");
			// The description row of 1004 exists only from the insert above, so it has to be
			// reloaded before decoding.
			sd.reloadClassif(1004, true, true);
			assertEquals("Север", sd.decodeItem(1004, 1, 1, null));
			// Exactly one request was made, carrying the classification code, the language and
			// src=test.
			assertEquals(List.of("codeClassif=1004&lang=1&src=test"), queries);
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	void mergeClassifItemAddsChangesOneLanguageAndDeletes() throws Exception {
		// Бургас is code 6 under България, after Пловдив, at level 2. ID 1007 is not in the seeded
		// data.
		SystemClassif burgas = new SystemClassif(1001, 6, 3, 1, "Бургас", 2, "BGS", null);
		burgas.setId(1007);
		burgas.setDateOt(DateUtils.systemMinDate());
		// The false flag adds or updates the item in the cache only.
		sd.mergeClassifItem(burgas, 1, false);
		assertEquals("Бургас", sd.decodeItem(1001, 6, 1, null));

		assertEquals("Plovdiv", sd.decodeItem(1001, 3, 2, null));
		SystemClassif plovdiv = sd.decodeItemFull(1001, 3, 1, null, false);
		plovdiv.setTekst("Пловдив-град");
		// Only the language-1 text changes; the English text stays Plovdiv.
		sd.mergeClassifItem(plovdiv, 1, false);
		assertEquals("Пловдив-град", sd.decodeItem(1001, 3, 1, null));
		assertEquals("Plovdiv", sd.decodeItem(1001, 3, 2, null));

		// The true flag removes the item, so code 6 no longer matches.
		sd.mergeClassifItem(burgas, 1, true);
		assertFalse(sd.matchClassifItems(1001, 6, null));
		// The merges touched only the cache, so reloading 1001 from the database brings back
		// Пловдив.
		sd.reloadClassif(1001, false, true);
		assertEquals("Пловдив", sd.decodeItem(1001, 3, 1, null));
	}

	@Test
	void reloadAndResetFollowTheDatabase() throws Exception {
		sd.reloadList(1001, false, true);
		// The newest DATE_LAST_MOD in the data is 2090-01-01, on classification row 1004 and list
		// row 1002.
		assertEquals(Timestamp.valueOf("2090-01-01 00:00:00"), sd.findClassifH2MaxLastTime());
		assertEquals(Timestamp.valueOf("2090-01-01 00:00:00"), sd.findListH2MaxLastTime());

		// Moving DATE_LAST_MOD past the cached maximum lets the reloads pick up the changed rows.
		TestDb.exec("update SYSTEM_CLASSIF set CODE_EXT = 'PLV', DATE_LAST_MOD = '2091-01-01' where ID = 1004");
		// List row 1002 now maps Plovdiv to phone code 1 instead of 2.
		TestDb.exec("update SYSLOGIC_LIST set CODE_POD = 1, DATE_LAST_MOD = '2091-01-01' where ID = 1002");
		sd.reloadClassif(1001, false, true);
		sd.reloadList(1001, false, true);
		assertEquals(Timestamp.valueOf("2091-01-01 00:00:00"), sd.findClassifH2MaxLastTime());
		assertEquals(Timestamp.valueOf("2091-01-01 00:00:00"), sd.findListH2MaxLastTime());
		assertEquals("Пловдив", sd.decodeByExtCode(1001, "PLV", 1, null));
		assertTrue(sd.matchListItems(1001, 3, 1, null));

		TestDb.exec("update SYSTEM_OPTIONS set OPTION_VALUE = 'нова' where ID = 1001");
		// Empties the cache without reloading it.
		sd.resetH2DC();
		assertNull(sd.getSettingsValue("test.option")); // кешът е празен до reset
		// Reloads everything from the database, including the new option value 'нова'.
		sd.reset(true);
		assertEquals("нова", sd.getSettingsValue("test.option"));
	}

	@Test
	void transcodeByExternalCode() throws Exception {
		// Adds two transcodes for external system 1001: 2 as 'SOF-X' and 3 as 'PDV-X'.
		TestDb.exec("insert into SYSTEM_TRANSCODE values (1001, 2, 'SOF-X', 1001), (1001, 3, 'PDV-X', 1001)");
		List<SystemTranscode> items = new ArrayList<>();
		// Builds the transcodes from database rows by hand and hands them straight to H2.
		for (Object[] row : TestDb.rows("select CODE_CLASSIF, CODE_NATIVE, CODE_EXT, CODE_EXT_SYSTEM from SYSTEM_TRANSCODE"
				+ " where CODE_CLASSIF = 1001")) {
			SystemTranscode item = new SystemTranscode();
			item.setCodeClassif(SearchUtils.asInteger(row[0]));
			item.setCodeNative(SearchUtils.asInteger(row[1]));
			item.setCodeExt((String) row[2]);
			item.setCodeExtSystem(SearchUtils.asInteger(row[3]));
			items.add(item);
		}
		// Transcodes are not in H2 until they are added.
		assertFalse(sd.h2dc.isTranscodeLoaded());
		sd.h2dc.addSystemTranscodeList(items);
		assertTrue(sd.h2dc.isTranscodeLoaded());
		// The lowercase 'sof-x' still finds code 2, so the lookup ignores case. The same code
		// under system 1002 finds nothing.
		assertEquals(2, sd.h2dc.transcodeByExtCode(1001, "sof-x", 1001).get(0).getCodeNative());
		assertTrue(sd.h2dc.transcodeByExtCode(1001, "SOF-X", 1002).isEmpty());
	}
}
