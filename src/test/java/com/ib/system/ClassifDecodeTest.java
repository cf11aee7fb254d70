/*
 * Checks decoding, lists, search and logical classifications from the cache, using the data from
 * TestSystemData.start. In that data, city classification 1001 has two versions of code 2, split
 * at 2020, and Варна closes in 2021. 1002 is a logical classification over 1001, 1003 is built by
 * the adapter, and list 1001 maps cities to phone codes. A null date gives the versions valid
 * today, while D2010 picks the historical ones. One static container serves all tests.
 */
package com.ib.system;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ib.system.db.dto.SystemClassif;
import com.ib.system.utils.X;

import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Декодиране, списъци, търсене и логически класификации от кеша на BaseSystemData (данните - в TestSystemData). */
class ClassifDecodeTest {

	/**
	 * Mid-2010 falls inside the 2000-2020 validity of Стара София and before Варна closes in 2021.
	 */
	private static final Date D2010 = date(2010, 6, 1);
	private static TestSystemData sd;

	@BeforeAll
	static void start() throws Exception {
		sd = TestSystemData.start();
	}

	@AfterAll
	static void stop() throws Exception {
		TestSystemData.stop(sd);
	}

	private static Date date(int y, int m, int d) {
		// GregorianCalendar counts months from zero, so m - 1 turns 6 into June.
		return new GregorianCalendar(y, m - 1, d).getTime();
	}

	/** @return кодовете в реда на списъка */
	private static List<Integer> codes(List<SystemClassif> items) {
		// Keeps the cache order, for checks where order matters.
		return items.stream().map(SystemClassif::getCode).collect(Collectors.toList());
	}

	/** @return кодовете, подредени по големина */
	private static List<Integer> sorted(List<SystemClassif> items) {
		// Ignores order, for checks on which codes are present.
		return items.stream().map(SystemClassif::getCode).sorted().collect(Collectors.toList());
	}

	@Test
	void decodeInTwoLanguagesAtTwoDates() throws Exception {
		// Code 2 has two rows: ID 1002 valid 2000-2020 and ID 1003 valid from 2020 on. The date
		// chooses between them.
		assertEquals("Стара София", sd.decodeItem(1001, 2, 1, D2010));
		assertEquals("София", sd.decodeItem(1001, 2, 1, null));
		assertEquals("Old Sofia", sd.decodeItem(1001, 2, 2, D2010));
		assertEquals("Sofia", sd.decodeItem(1001, 2, 2, null));
		// The string packs classification, code, date and code kind. INT reads the second part as
		// the internal code, EXT reads it as CODE_EXT, and NULL as the date gives today's version.
		assertEquals("Стара София", sd.decodeItem("{1001,2,01.06.2010,INT}", 1));
		assertEquals("Sofia", sd.decodeItem("{1001,SOF,NULL,EXT}", 2));
		assertEquals("Old Sofia", sd.decodeByExtCode(1001, "SOF", 2, D2010));
		assertEquals("столица", sd.decodeItemDopInfo(1001, 2, 1, null));
		// Only the newer Sofia row carries DOP_INFO 'столица', so the 2010 version has none.
		assertNull(sd.decodeItemDopInfo(1001, 2, 1, D2010));
		assertEquals("държава", sd.decodeDopInfoByExtCode(1001, "BG", 1, null));

		SystemClassif old = sd.decodeItemFull(1001, 2, 2, D2010, false);
		assertEquals(1002, old.getId());
		assertEquals("Old Sofia", old.getTekst());
		// The old row ends on 2020-01-01, the day the newer row starts.
		assertEquals(date(2020, 1, 1), old.getDateDo());
		// Варна е закрита от 01.01.2021: Lite не я намира на тази дата, GTE - да
		assertNull(sd.decodeItemLite(1001, 4, 1, date(2021, 1, 1), false));
		assertEquals("Варна", sd.decodeItemLiteGTE(1001, 4, 1, date(2021, 1, 1)).getTekst());
		// Младост (code 5) has CODE_PARENT 2, which is Sofia.
		assertEquals(2, sd.getItemParentCode(1001, 5, null));

		// With the last flag true, the item keeps the specifics the adapter gave code 2, {2,
		// "студен"}.
		assertArrayEquals(new Object[] { 2, "студен" }, sd.decodeItemLite(1003, 2, 1, null, true).getSpecifics());
		// втори контейнер в JVM, когато H2 вече е създадена, чете същия елемент на SPECIFICS
		TestSystemData second = new TestSystemData();
		// Index 1 selects the second element of the specifics array.
		assertEquals("студен", second.getItemSpecific(1003, 2, 1, null, 1));
		assertArrayEquals(new Object[] { 2, "студен" }, (Object[]) second.getItemSpecifics(1003, 2, 1, null));
	}

	@Test
	void listsAndHierarchy() throws Exception {
		// Without a date, only current items come back, so the closed Варна (4) is missing. At
		// D2010 it is still valid and appears on the next line.
		assertEquals(List.of(1, 2, 3, 5), sorted(sd.getSysClassification(1001, null, 1)));
		assertEquals(List.of(1, 2, 3, 4, 5), sd.getSysClassificationCodes(1001, D2010, 1).stream().sorted().collect(Collectors.toList()));

		// The access map grants codes 1, 3 and 5 of 1001, so the list is filtered down to them.
		BaseUserData user = new BaseUserData(1001, "granted", 1);
		user.getAccessValues().put(1001, Map.of(1, true, 3, true, 5, true));
		List<SystemClassif> granted = sd.getSysClassification(user, 1001, null, 1, true);
		assertEquals(List.of(1, 3, 5), sorted(granted));
		// София е махната, затова Пловдив става първи под България
		assertEquals(0, granted.stream().filter(c -> c.getCode() == 3).findFirst().get().getCodePrev());
		// A user with no access entry for 1001 gets an empty list when filtering is on.
		assertTrue(sd.getSysClassification(new BaseUserData(1002, "nogrants", 1), 1001, null, 1, true).isEmpty());

		Map<Integer, SystemClassif> pored = sd.getSysClassificationPored(1001, null, 1);
		// The order is depth first: България 1, then София 2 and its child Младост 5, then Пловдив
		// 3, whose previous sibling is 2. Варна is left out because it is closed today.
		assertEquals(List.of(1, 2, 5, 3), pored.values().stream().sorted(Comparator.comparing(SystemClassif::getPored))
				.map(SystemClassif::getCode).collect(Collectors.toList()));

		// All six rows of 1001 are counted, IDs 1001-1006, including both versions of Sofia.
		assertEquals(6, sd.getFullClassification(1001, 1, false).size());
		assertEquals(List.of(2, 3, 5), sorted(sd.getChildren(1001, 1, null, 1)));
		// Only the direct children of 1 count here; Младост is a grandchild. At D2010 Варна joins
		// them on the next line.
		assertEquals(List.of(2, 3), sorted(sd.getChildrenOnNextLevel(1001, 1, null, 1)));
		assertEquals(List.of(2, 3, 4), sd.getCodesOnNextLevel(1001, 1, D2010, 1).stream().sorted().collect(Collectors.toList()));
		// The walk goes from the item itself up to the root: Младост, София, България.
		assertEquals(List.of(5, 2, 1), codes(sd.getParents(1001, 5, null, 1)));
		// The lowercase 'пловдив' still finds Пловдив, so the text search ignores case. The
		// external-code search behaves the same with 'pdv'.
		assertEquals(List.of(3), codes(sd.getItemsByTekst(1001, "пловдив", 1, null)));
		assertEquals(List.of(3), codes(sd.getItemsByCodeExt(1001, "pdv", 1, null)));
		// Варна is valid in 2010 but closed today.
		assertTrue(sd.matchClassifItems(1001, 4, D2010));
		assertFalse(sd.matchClassifItems(1001, 4, null));
	}

	@Test
	void searchByTextExcludedCodesAndSpecifics() throws Exception {
		// system.maxClassifQueryResult = 2: най-много 2 + 1 (за да се види, че има още), по азбучен ред
		assertEquals(List.of(1, 4, 5), codes(sd.queryClassification(1001, "а", D2010, 1)));
		// With 1 and 4 excluded, only Младост and Стара София remain, which is within the limit.
		assertEquals(List.of(5, 2), codes(sd.queryClassification(1001, "а", D2010, 1, List.of(1, 4))));

		// The map key is an index into the specifics array. Element 0 equal to 1 matches only
		// Червен.
		assertEquals(List.of(1), codes(sd.queryClassification(1003, null, null, 1, Map.of(0, 1))));
		// The test expects Жълт, whose element 1 is null, next to Червен's 'топъл', in
		// alphabetical order. Син's 'студен' is excluded.
		assertEquals(List.of(3, 1), codes(sd.queryClassification(1003, null, null, 1, Map.of(1, Optional.of("топъл")))));
		// X се прилага само при търсене по текст
		assertEquals(3, sd.queryClassification(1003, null, null, 1, Map.of(0, new X<>(1))).size());
		// Only Червен contains 'е', and its element 0 is 1, so it passes the X filter.
		assertEquals(List.of(1), codes(sd.queryClassification(1003, "е", null, 1, Map.of(0, new X<>(1)))));
	}

	@Test
	void logicalClassifAndList() throws Exception {
		// The rows of 1002 have TEKST_KEY 0 and codes 1 and 3. The text comes from the same code
		// in source classification 1001.
		assertEquals("Пловдив", sd.decodeItem(1002, 3, 1, null));
		assertEquals(List.of(1, 3), sorted(sd.getSysClassification(1002, null, 1)));
		// Младост няма ред в списъка: взима се този на родителя ѝ София
		assertEquals(List.of("02"), sd.getClassifByListVod(1001, 5, 1, null).stream().map(SystemClassif::getTekst)
				.collect(Collectors.toList()));
		// The Plovdiv list row maps 3 to code 2, so the pair (3, 2) matches and (3, 1) does not.
		assertTrue(sd.matchListItems(1001, 3, 2, null));
		assertFalse(sd.matchListItems(1001, 3, 1, null));
		// The list name is the text of TEKST_KEY 1006 in language 1.
		assertEquals("Код по град", sd.getNameList(1001, 1));
	}
}
