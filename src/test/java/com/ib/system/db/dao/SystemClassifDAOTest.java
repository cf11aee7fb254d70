/*
 * Tests SystemClassifDAO on classification values that form ordered, nested chains: CODE_PREV
 * names the value before at the same level, with 0 for the first, CODE_PARENT names the parent,
 * and LEVEL_NUMBER follows the depth. A change dated another day closes the old row with DATE_DO
 * and opens a new one, while a same-day change edits the row in place; texts live in
 * SYSCLASSIF_MULTILANG under a TEKST_KEY. The static helpers insert descriptions, build items,
 * read rows and rebuild a BaseSystemData cache, and SyslogicListOpisDAOTest reuses them.
 * Classification ids 2000-2999 and user 2000 mark every test row.
 */
package com.ib.system.db.dao;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ib.system.ActiveUser;
import com.ib.system.BaseSystemData;
import com.ib.system.BaseUserData;
import com.ib.system.TestDb;
import com.ib.system.db.JPA;
import com.ib.system.db.dto.SystemClassif;
import com.ib.system.exceptions.ObjectInUseException;
import com.ib.system.utils.DateUtils;
import com.ib.system.utils.Multilang;
import com.ib.system.utils.SearchUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** Значенията на класификациите (SystemClassifDAO) и текстовете им (MultilangDAO). Кодове 2001-2009, потребител 2000. */
class SystemClassifDAOTest {

	/**
	 * User 2000 reading language 1; cleanUp deletes journal rows by this id.
	 */
	static final ActiveUser USER = new BaseUserData(2000, "classif", 1);
	/**
	 * Midnight today, the form in which assertRow compares DATE_OT and DATE_DO.
	 */
	static final Date TODAY = DateUtils.startDate(new Date());
	/**
	 * Ten days of 86,400,000 ms each before TODAY, the date for older versions.
	 */
	static final Date PAST = new Date(TODAY.getTime() - 10 * 86400000L);

	final SystemClassifDAO dao = new SystemClassifDAO(USER);

	@AfterAll
	static void cleanUp() throws Exception {
		// Texts are deleted first, while the SYSTEM_CLASSIF and SYSTEM_CLASSIF_OPIS rows that
		// point to their keys still exist; keys 2000-2999 also catch the texts opis inserts
		// directly.
		TestDb.exec("delete from SYSCLASSIF_MULTILANG where TEKST_KEY in (select TEKST_KEY from SYSTEM_CLASSIF where CODE_CLASSIF between 2000 and 2999)"
				+ " or TEKST_KEY in (select TEKST_KEY from SYSTEM_CLASSIF_OPIS where ID between 2000 and 2999) or TEKST_KEY between 2000 and 2999");
		TestDb.exec("delete from SYSTEM_CLASSIF where CODE_CLASSIF between 2000 and 2999");
		TestDb.exec("delete from SYSTEM_CLASSIF_OPIS where ID between 2000 and 2999");
		TestDb.exec("delete from SYSLOGIC_LIST where CODE_LIST between 2000 and 2999");
		TestDb.exec("delete from SYSLOGIC_LIST_OPIS where ID between 2000 and 2999");
		TestDb.exec("delete from SYSTEM_JOURNAL where ID_USER = 2000");
	}

	/** Описание на класификация с текст на български (логическа, ако source не е null). */
	static void opis(int id, String name, Integer source) throws Exception {
		// TEKST_KEY equals the id; a non-logical description is inserted with LOGICAL_SOURCE_ID -1
		// and then updated to null, so the insert parameter is never a null value.
		TestDb.exec("insert into SYSTEM_CLASSIF_OPIS (ID, TEKST_KEY, LOGICAL, LOGICAL_SOURCE_ID) values (?, ?, ?, ?)", id, id,
				source != null, source == null ? -1 : source);
		if (source == null) {
			TestDb.exec("update SYSTEM_CLASSIF_OPIS set LOGICAL_SOURCE_ID = null where ID = ?", id);
		}
		TestDb.exec("insert into SYSCLASSIF_MULTILANG (TEKST_KEY, LANG, TEKST) values (?, 1, ?)", id, name);
	}

	static SystemClassif item(int cc, int code, int prev, int parent, String... texts) {
		// Arguments are classification, code, previous code and parent; translations get languages
		// 1, 2 and so on in argument order.
		SystemClassif item = new SystemClassif(cc, code, prev, parent, null, 1, null, null);
		for (int i = 0; i < texts.length; i++) {
			item.getTranslations().add(new Multilang(null, i + 1, texts[i], null));
		}
		return item;
	}

	/** Класификацията в кеша на BaseSystemData, презаредена от базата. */
	static BaseSystemData cache(int... codes) throws Exception {
		BaseSystemData sd = new BaseSystemData() {
			private static final long serialVersionUID = 1L;
		};
		for (int cc : codes) {
			sd.reloadClassif(cc, true, false);
		}
		return sd;
	}

	static List<Object[]> rows(int cc) throws Exception {
		// Ordered by code then DATE_OT, so a closed version sits just before the current version
		// of the same code.
		return TestDb.rows("select CODE, CODE_PREV, CODE_PARENT, LEVEL_NUMBER, DATE_OT, DATE_DO from SYSTEM_CLASSIF where CODE_CLASSIF = ?"
				+ " order by CODE, DATE_OT", cc);
	}

	static void assertRow(Object[] row, int code, int prev, int parent, int level, Date ot, Date d) {
		// Both dates go through SearchUtils.asDate and DateUtils.startDate, so only the day is
		// compared.
		assertArrayEquals(new Object[] { code, prev, parent, level, ot, d }, new Object[] { row[0], row[1], row[2], row[3],
				DateUtils.startDate(SearchUtils.asDate(row[4])), DateUtils.startDate(SearchUtils.asDate(row[5])) });
	}

	/** saveItem/addNewItem подреждат веригата и нивата; търсенията и кешът връщат значенията с текстовете им. */
	@Test
	void saveFindAndDecode() throws Exception {
		opis(2001, "Тестова", null);
		opis(2002, "Логическа", 2001);
		JPA.getUtil().runInTransaction(() -> {
			// Code 0 lets saveItem assign the next free code: this value gets 1, and the later
			// saves get 3 and 4.
			dao.saveItem(item(2001, 0, 0, 0, "Първи", "First"), new Date(), false);
			// addNewItem returns the code it assigned, 2, and places the value after code 1.
			assertEquals(2, dao.addNewItem(2001, Arrays.asList(new Multilang(null, 1, "Втори", null)), "доп", "E2"));
			dao.saveItem(item(2001, 0, 0, 1, "Дете"), new Date(), false);
			dao.saveItem(item(2001, 0, 0, 0, "Нулев"), new Date(), false); // пред първия
			// The logical classification 2002 takes code 2 from its source 2001 and has no texts
			// of its own.
			dao.saveItem(item(2002, 2, 0, 0), new Date(), true);
		});
		List<Object[]> rows = rows(2001);
		// Code 4 was saved with CODE_PREV 0, so it became first and code 1 now points back at 4;
		// code 3, a child of 1, is at level 2.
		assertRow(rows.get(0), 1, 4, 0, 1, TODAY, null);
		assertRow(rows.get(1), 2, 1, 0, 1, TODAY, null);
		assertRow(rows.get(2), 3, 0, 1, 2, TODAY, null);
		assertRow(rows.get(3), 4, 0, 0, 1, TODAY, null);
		assertEquals(Arrays.asList("Първи", "First"), TestDb.rows("select m.TEKST from SYSCLASSIF_MULTILANG m join SYSTEM_CLASSIF c"
				+ " on c.TEKST_KEY = m.TEKST_KEY where c.CODE_CLASSIF = 2001 and c.CODE = 1 order by m.LANG"));
		// The logical value keeps TEKST_KEY 0; its text is read through the source classification.
		assertEquals(0, TestDb.one("select TEKST_KEY from SYSTEM_CLASSIF where CODE_CLASSIF = 2002"));
		// 5 записа + пренареждане на значение 1
		assertEquals(6L, ((Number) TestDb.one("select count(*) from SYSTEM_JOURNAL where ID_USER = 2000 and CODE_OBJECT = 7"
				+ " and CODE_ACTION in (1, 2) and JOINED_ID_OBJECT1 in (2001, 2002)")).longValue());

		JPA.getUtil().runWithClose(() -> {
			// Language 2 returns the second translation.
			assertEquals("First", dao.filterByCodeClassif(2001, 2).get(0).getTekst());
			assertEquals(4, dao.filterByCodeClassif(2001, 1).size());
			SystemClassif first = dao.findByCode(2001, 1, true);
			assertEquals("Първи", first.getTekst());
			assertEquals(2, first.getTranslations().size());
			assertTrue(new HashSet<>(dao.getFullClassif(2001, 1)).contains(first)); // друг обект със същия код
			assertEquals(TODAY, dao.findMaxDate(2001));
			// A classification with no values gives DateUtils.systemMinDate() as its max date.
			assertEquals(DateUtils.systemMinDate(), dao.findMaxDate(2999));
			assertEquals(4, dao.getFullClassif(2001, 1).size());
			// Reads the logical 2002 through its source 2001, which supplies the text and the
			// extra info.
			List<SystemClassif> logical = dao.getFullClassifLogical(2002, 1, 2001);
			assertEquals("Втори", logical.get(0).getTekst());
			assertEquals("доп", logical.get(0).getDopInfo());
		});

		BaseSystemData sd = cache(2001, 2002);
		assertEquals("Дете", sd.decodeItem(2001, 3, 1, null));
		assertEquals("Втори", sd.decodeItem(2002, 2, 1, null));
		List<Integer> order = new ArrayList<>();
		// Each value is encoded as pored * 10 + code so one sorted list shows both: 4 is order 0
		// code 4, 11 is order 1 code 1, 23 is order 2 code 3, and 32 is order 3 code 2.
		sd.getSysClassificationPored(2001, null, 1).values().forEach(x -> order.add(x.getPored() * 10 + x.getCode()));
		order.sort(null);
		assertEquals(Arrays.asList(4, 11, 23, 32), order); // 4, 1, 3 (дете на 1), 2
		// getParents lists the value itself first, then its parent.
		assertEquals(Arrays.asList(3, 1), sd.getParents(2001, 3, null, 1).stream().map(SystemClassif::getCode).toList());
	}

	/** updateItem с история, moveItem на поддърво, deleteItem: отказ при логически връзки, после изтриване/закриване. */
	@Test
	void historyMoveDelete() throws Exception {
		opis(2004, "История", null);
		opis(2005, "Логическа от история", 2004);
		// A logical list from 2004 to itself, so values of 2004 can be in use through list rows.
		TestDb.exec("insert into SYSLOGIC_LIST_OPIS (ID, TEKST_KEY, CODE_CLASSIF_VOD, CODE_CLASSIF_POD) values (2006, 2006, 2004, 2004)");
		SystemClassif[] a = new SystemClassif[1];
		JPA.getUtil().runInTransaction(() -> {
			// Saved on PAST, so changes dated TODAY create new versions; a[0] keeps the saved
			// entity for the update below.
			dao.saveItem(a[0] = item(2004, 0, 0, 0, "Старо А"), PAST, false); // 1
			dao.saveItem(item(2004, 0, 1, 0, "Б"), PAST, false); // 2
			dao.saveItem(item(2004, 0, 0, 2, "В"), PAST, false); // 3 под 2
			dao.saveItem(item(2004, 0, 0, 3, "Г"), PAST, false); // 4 под 3
			dao.saveItem(item(2004, 0, 3, 2, "Д"), PAST, false); // 5 под 2 след 3
			dao.saveItem(item(2004, 0, 0, 5, "Е"), PAST, false); // 6 под 5
		});
		a[0].getTranslations().get(0).setTekst("Ново А");
		a[0].setDopInfo("ново");
		// Dated TODAY, the update closes the PAST version with DATE_DO TODAY and opens a new one.
		JPA.getUtil().runInTransaction(() -> dao.updateItem(a[0], TODAY, true));
		JPA.getUtil().runInTransaction(() -> {
			SystemClassif current = dao.findByCode(2004, 1, true);
			current.setDopInfo("днес");
			current.getTranslations().get(0).setTekst("Най-ново А");
			dao.updateItem(current, TODAY, true); // същия ден - на място
		});
		// премества 3 (с детето 4) на първо ниво след 1
		JPA.getUtil().runInTransaction(() -> dao.moveItem(dao.findByCode(2004, 3, false), 1, 0, TODAY, null));

		// Only values whose data changed got a TODAY version: codes 1 to 5 have two rows each and
		// 6 keeps one, 11 in all.
		List<Object[]> rows = rows(2004);
		assertEquals(11, rows.size());
		assertRow(rows.get(0), 1, 0, 0, 1, PAST, TODAY);
		assertRow(rows.get(1), 1, 0, 0, 1, TODAY, null);
		// Code 2 now follows 3, which moved to level 1 right after 1.
		assertRow(rows.get(3), 2, 3, 0, 1, TODAY, null);
		assertRow(rows.get(5), 3, 1, 0, 1, TODAY, null);
		// Moving 3 carried child 4 with it, so 4 stays under 3, now at level 2.
		assertRow(rows.get(7), 4, 0, 3, 2, TODAY, null);
		assertRow(rows.get(9), 5, 0, 2, 2, TODAY, null); // 3 вече не е пред него
		assertEquals("днес", TestDb.one("select DOP_INFO from SYSTEM_CLASSIF where CODE_CLASSIF = 2004 and CODE = 1 and DATE_DO is null"));
		assertNull(TestDb.one("select DOP_INFO from SYSTEM_CLASSIF where CODE_CLASSIF = 2004 and CODE = 1 and DATE_DO is not null")); // старата версия

		BaseSystemData sd = cache(2004);
		// The cache decodes by date: PAST gives the old text, TODAY the latest same-day update.
		assertEquals("Старо А", sd.decodeItem(2004, 1, 1, PAST));
		assertEquals("Най-ново А", sd.decodeItem(2004, 1, 1, TODAY));

		// 6 е в логическата класификация 2005 и във водещата част на списъка 2006
		TestDb.exec("insert into SYSTEM_CLASSIF (ID, CODE, CODE_CLASSIF, TEKST_KEY, DATE_OT) values (nextval('SEQ_SYSTEM_CLASSIF'), 6, 2005, 0, ?)", PAST);
		TestDb.exec("insert into SYSLOGIC_LIST (ID, CODE_LIST, CODE_VOD, CODE_POD, DATE_OT) values (nextval('SEQ_SYSLOGIC_LIST'), 2006, 6, 1, ?)", PAST);
		// Deleting 2 is refused because 6, inside its subtree through 5, is used in 2005 and in
		// list 2006; the message lists each use as classification:code, with ! before the list.
		ObjectInUseException e = assertThrows(ObjectInUseException.class, () -> JPA.getUtil().runInTransaction(
				() -> dao.deleteItem(dao.findByCode(2004, 2, false), TODAY, false)));
		assertEquals("2005:6,!2006:6,", e.getMessage());
		// The refusal rolled back, leaving all 11 rows.
		assertEquals(11, rows(2004).size());

		TestDb.exec("delete from SYSLOGIC_LIST where CODE_LIST = 2006");
		TestDb.exec("delete from SYSTEM_CLASSIF where CODE_CLASSIF = 2005");
		JPA.getUtil().runInTransaction(() -> dao.deleteItem(dao.findByCode(2004, 2, false), TODAY, false));
		rows = rows(2004);
		assertEquals(9, rows.size()); // днешните версии на 2 и 5 са изтрити, 6 е закрито
		assertRow(rows.get(2), 2, 1, 0, 1, PAST, TODAY);
		assertRow(rows.get(7), 5, 3, 2, 2, PAST, TODAY);
		assertRow(rows.get(8), 6, 0, 5, 3, PAST, TODAY);
		// The text of 2 stays, because its closed version still refers to it.
		assertEquals("Б", TestDb.one("select m.TEKST from SYSCLASSIF_MULTILANG m join SYSTEM_CLASSIF c on c.TEKST_KEY = m.TEKST_KEY"
				+ " where c.CODE_CLASSIF = 2004 and c.CODE = 2"));
		assertTrue(((Number) TestDb.one("select count(*) from SYSTEM_JOURNAL where ID_USER = 2000 and CODE_ACTION = 3"
				+ " and CODE_OBJECT = 7 and JOINED_ID_OBJECT1 = 2004")).intValue() >= 1);
	}

	/** MultilangDAO: ключ от SEQ_SYSCLASSIF_MULTILANG, четене на езика на потребителя, замяна, нов ключ при общ ключ, изтриване. */
	@Test
	void texts() throws Exception {
		SystemClassif[] x = { item(2007, 1, 0, 0, "Текст", "Text") };
		x[0].setDateOt(TODAY);
		JPA.getUtil().runInTransaction(() -> dao.doSimpleSave(x[0]));
		int key = x[0].getTekstKey();
		// doSimpleSave takes the text key from SEQ_SYSCLASSIF_MULTILANG, so the sequence's last
		// value equals the key.
		assertEquals(key, ((Number) TestDb.one("select last_value from SEQ_SYSCLASSIF_MULTILANG")).intValue());

		SystemClassif read = new SystemClassif();
		read.setTekstKey(key);
		// A DAO for the same user with language 2 puts the language-2 text in getTekst and still
		// loads both translations.
		JPA.getUtil().runWithClose(() -> new SystemClassifDAO(new BaseUserData(2000, "classif", 2)).setTranslations(read));
		assertEquals("Text", read.getTekst());
		assertEquals(2, read.getTranslations().size());

		x[0].setTranslations(new ArrayList<>(Arrays.asList(new Multilang(null, 1, "Заменен", null))));
		// While only this row uses the key, updateItem replaces the texts under the same key, so
		// only the new text remains.
		JPA.getUtil().runInTransaction(() -> dao.updateItem(x[0], TODAY, false));
		assertEquals(Arrays.asList("Заменен"), TestDb.rows("select TEKST from SYSCLASSIF_MULTILANG where TEKST_KEY = ?", key));

		// ключът се ползва и от стара версия: промяната получава нов ключ, старият текст остава
		TestDb.exec("insert into SYSTEM_CLASSIF (ID, CODE, CODE_CLASSIF, TEKST_KEY, DATE_OT, DATE_DO) values (nextval('SEQ_SYSTEM_CLASSIF'), 1, 2007, ?, ?, ?)",
				key, PAST, TODAY);
		x[0].getTranslations().get(0).setTekst("Още веднъж");
		JPA.getUtil().runInTransaction(() -> dao.updateItem(x[0], TODAY, false));
		// The current row now points to the new key.
		int newKey = ((Number) TestDb.one("select TEKST_KEY from SYSTEM_CLASSIF where ID = ?", x[0].getId())).intValue();
		assertNotEquals(key, newKey);
		assertEquals("Заменен", TestDb.one("select TEKST from SYSCLASSIF_MULTILANG where TEKST_KEY = ?", key));
		assertEquals("Още веднъж", TestDb.one("select TEKST from SYSCLASSIF_MULTILANG where TEKST_KEY = ?", newKey));

		// delete removes only the texts under the row's own key; the old key, still held by the
		// closed version, survives.
		JPA.getUtil().runInTransaction(() -> dao.delete(x[0]));
		assertEquals(0L, ((Number) TestDb.one("select count(*) from SYSCLASSIF_MULTILANG where TEKST_KEY = ?", newKey)).longValue());
		assertEquals(1L, ((Number) TestDb.one("select count(*) from SYSCLASSIF_MULTILANG where TEKST_KEY = ?", key)).longValue());
	}
}
