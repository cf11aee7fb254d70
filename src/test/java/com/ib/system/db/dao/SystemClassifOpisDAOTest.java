/*
 * Tests the classification-description DAO against the test database. describeCopyDelete creates a
 * two-language classification with items, queries it several ways, copies it in full and
 * current-only form, and deletes everything. exportImport exports classifications 2010 and 2011 to
 * XML, wipes their items and imports the XML back. The ids created by the first test are kept in a
 * static array so that cleanUp can remove their rows even when an assertion fails. The shared
 * helpers PAST, USER, cache, item and opis, and the final cleanup, come from SystemClassifDAOTest.
 */
package com.ib.system.db.dao;

import static com.ib.system.db.dao.SystemClassifDAOTest.PAST;
import static com.ib.system.db.dao.SystemClassifDAOTest.USER;
import static com.ib.system.db.dao.SystemClassifDAOTest.cache;
import static com.ib.system.db.dao.SystemClassifDAOTest.item;
import static com.ib.system.db.dao.SystemClassifDAOTest.opis;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ib.system.BaseSystemData;
import com.ib.system.TestDb;
import com.ib.system.db.JPA;
import com.ib.system.db.dto.SystemClassif;
import com.ib.system.db.dto.SystemClassifOpis;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.exceptions.ObjectInUseException;
import com.ib.system.utils.Multilang;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** Описанията на класификациите (SystemClassifOpisDAO), експорт и импорт. Кодове 2010-2019. */
class SystemClassifOpisDAOTest {

	/**
	 * Both DAOs act as the shared test USER: dao works on descriptions and items works on the
	 * values inside them.
	 */
	final SystemClassifOpisDAO dao = new SystemClassifOpisDAO(USER);
	final SystemClassifDAO items = new SystemClassifDAO(USER);

	/**
	 * Three slots hold the original and its two copies. A slot left null, such as when the test
	 * stops before copying, is skipped in cleanUp.
	 */
	static Integer[] created = new Integer[3];

	@AfterAll
	static void cleanUp() throws Exception {
		for (Integer id : created) {
			if (id != null) {
				// Texts are deleted first because both subqueries read TEKST_KEY from the
				// description and item rows that the next two statements delete. The same id is
				// bound once for each subquery.
				TestDb.exec("delete from SYSCLASSIF_MULTILANG where TEKST_KEY in (select TEKST_KEY from SYSTEM_CLASSIF_OPIS where ID = ?)"
						+ " or TEKST_KEY in (select TEKST_KEY from SYSTEM_CLASSIF where CODE_CLASSIF = ?)", id, id);
				TestDb.exec("delete from SYSTEM_CLASSIF where CODE_CLASSIF = ?", id);
				TestDb.exec("delete from SYSTEM_CLASSIF_OPIS where ID = ?", id);
			}
		}
		// Removes the hidden-classifications row inserted by describeCopyDelete, then reloads the
		// options so the cache no longer carries the test's list.
		TestDb.exec("delete from SYSTEM_OPTIONS where OPTION_LABEL = 'system.hiddenClassifications'");
		cache().reloadSystemOptions();
		SystemClassifDAOTest.cleanUp();
	}

	/**
	 * Casts through Number so that whatever numeric type the database returns for count(*) ends up
	 * as a long.
	 */
	static long count(String sql, Object... params) throws Exception {
		return ((Number) TestDb.one(sql, params)).longValue();
	}

	/** Нова класификация с име на два езика, търсенията, копие (пълно и само актуалното) и изтриване. */
	@Test
	void describeCopyDelete() throws Exception {
		// Set one second back so rows written in this test fall after start when
		// findClassifModifiedList compares dates.
		Date start = new Date(System.currentTimeMillis() - 1000);
		SystemClassifOpis opis = new SystemClassifOpis();
		opis.setUserEditable(true);
		// Language 1 is the text that load later returns through getTekst, as the assertions below
		// check.
		opis.getTranslations().addAll(Arrays.asList(new Multilang(null, 1, "Видове Х2", null), new Multilang(null, 2, "H2 kinds", null)));
		JPA.getUtil().runInTransaction(() -> {
			dao.doSimpleSave(opis);
			SystemClassif old = item(opis.getId(), 0, 0, 0, "Стар вид", "Old kind");
			items.saveItem(old, PAST, false);
			items.saveItem(item(opis.getId(), 0, 1, 0, "Нов вид"), PAST, false);
			items.deleteItem(old, new Date(), false); // закрива 1, 2 получава нова версия
		});
		int id = created[0] = opis.getId();
		// Only the description save is expected to leave a row with this object and action code,
		// even though the items were saved in the same transaction.
		assertEquals(1L, count("select count(*) from SYSTEM_JOURNAL where CODE_OBJECT = 6 and ID_OBJECT = ? and CODE_ACTION = 1", id));

		TestDb.exec("insert into SYSTEM_OPTIONS (ID, OPTION_LABEL, OPTION_VALUE) values (nextval('SEQ_SYSTEM_OPTIONS'), 'system.hiddenClassifications', ?)",
				"2999," + (id + 1)); // скрити вместо 1 по подразбиране
		// The reload is needed after the insert, or the cache would keep the hidden list it read
		// earlier. The id itself is not in the list, so the searches below still find it.
		BaseSystemData sd = cache(id);
		sd.reloadSystemOptions();
		JPA.getUtil().runWithClose(() -> {
			SystemClassifOpis loaded = dao.load(id);
			assertEquals("Видове Х2", loaded.getTekst());
			assertEquals(2, loaded.getTranslations().size());
			// The old item was closed by deleteItem, so load returns one current item: the new
			// kind.
			assertEquals(1, loaded.getItems().size());
			assertEquals("Нов вид", loaded.getItems().get(0).getTekst());
			// The name check ignores case ('видове х2' against 'Видове Х2'). Passing the
			// classification's own id excludes it, so its own name is not counted as a clash.
			assertTrue(dao.equalsNameClassif("видове х2", null, 1));
			assertFalse(dao.equalsNameClassif("видове х2", id, 1));
			// With true, filterByName matches part of the name ('ове х'). With false, it matches
			// the id written as text.
			assertEquals(id, dao.filterByName("ове х", true, sd).get(0).getId());
			assertEquals("Видове Х2", dao.filterByName(String.valueOf(id), false, sd).get(0).getTekst());
			assertTrue(dao.filterClassifForLogicOpis().stream().anyMatch(x -> x.getId() == id && x.isUserEditable()));
			// Each result row is an int pair. The new classification is expected with 0 in its
			// second element.
			assertTrue(dao.findClassifModifiedList(start, start).stream().anyMatch(x -> x[0] == id && x[1] == 0));
			List<int[]> noLists = dao.findClassifModifiedList(start, null); // кеш без логически списъци
			assertTrue(noLists.stream().anyMatch(x -> x[0] == id && x[1] == 0));
			assertTrue(noLists.stream().noneMatch(x -> x[1] == 1));
		});

		SystemClassifOpis[] copies = { new SystemClassifOpis(), new SystemClassifOpis() };
		copies[0].getTranslations().add(new Multilang(null, 1, "Копие", null));
		JPA.getUtil().runInTransaction(() -> {
			// With true, every version is copied, including the closed old kind. With false, only
			// the current item is copied, as the counts below check.
			dao.saveFromSourceClassif(copies[0], id, true);
			dao.saveFromSourceClassif(copies[1], id, false);
		});
		created[1] = copies[0].getId();
		created[2] = copies[1].getId();
		// Three rows: the closed old kind (code 1), the closed first version of the new kind, and
		// its current version.
		assertEquals(3L, count("select count(*) from SYSTEM_CLASSIF where CODE_CLASSIF = ?", copies[0].getId()));
		assertEquals("Old kind", TestDb.one("select m.TEKST from SYSTEM_CLASSIF c join SYSCLASSIF_MULTILANG m on m.TEKST_KEY = c.TEKST_KEY"
				+ " where c.CODE_CLASSIF = ? and c.CODE = 1 and m.LANG = 2", copies[0].getId()));
		assertEquals("Копие", TestDb.one("select m.TEKST from SYSTEM_CLASSIF_OPIS o join SYSCLASSIF_MULTILANG m on m.TEKST_KEY = o.TEKST_KEY"
				+ " where o.ID = ?", copies[0].getId()));
		// The current-only copy keeps just the item with code 2.
		assertEquals(Arrays.asList(2), TestDb.rows("select CODE from SYSTEM_CLASSIF where CODE_CLASSIF = ?", copies[1].getId()));
		assertEquals(0L, count("select count(*) from SYSTEM_CLASSIF c join SYSTEM_CLASSIF s on s.TEKST_KEY = c.TEKST_KEY"
				+ " where c.CODE_CLASSIF = ? and s.CODE_CLASSIF = ?", copies[1].getId(), id)); // свои текстове

		// логическа класификация върху копието: изтриването му се отказва
		TestDb.exec("update SYSTEM_CLASSIF_OPIS set LOGICAL = true, LOGICAL_SOURCE_ID = ? where ID = ?", copies[1].getId(), copies[0].getId());
		// The refusal message lists the ids of the logical classifications built on the target,
		// each followed by a comma. Here that is one id and a comma.
		ObjectInUseException e = assertThrows(ObjectInUseException.class, () -> JPA.getUtil().runInTransaction(() -> dao.delete(copies[1])));
		assertEquals(copies[0].getId() + ",", e.getMessage());

		JPA.getUtil().runInTransaction(() -> dao.delete(dao.findById(copies[0].getId()))); // логическата не се проверява
		// The source is deleted after its copies. Its items, its name texts and a delete journal
		// row (action 3) are expected to follow.
		JPA.getUtil().runInTransaction(() -> dao.delete(dao.findById(id)));
		assertEquals(0L, count("select count(*) from SYSTEM_CLASSIF_OPIS where ID in (?, ?)", id, copies[0].getId()));
		assertEquals(0L, count("select count(*) from SYSTEM_CLASSIF where CODE_CLASSIF in (?, ?)", id, copies[0].getId()));
		assertEquals(0L, count("select count(*) from SYSCLASSIF_MULTILANG where TEKST_KEY = ?", opis.getTekstKey()));
		assertEquals(1L, count("select count(*) from SYSTEM_JOURNAL where CODE_OBJECT = 6 and ID_OBJECT = ? and CODE_ACTION = 3", id));
	}

	/** Експорт в XML с логическата класификация върху нея и импорт в празна база - същите значения и текстове. */
	@Test
	void exportImport() throws Exception {
		// 2011 is given 2010 as its third argument, and the export of 2010 below is expected to
		// carry both classifications.
		opis(2010, "Експорт", null);
		opis(2011, "Логическа на експорт", 2010);
		JPA.getUtil().runInTransaction(() -> {
			items.saveItem(item(2010, 0, 0, 0, "Ябълка", "Apple"), PAST, false);
			items.saveItem(item(2010, 0, 1, 0, "Круша", "Pear"), PAST, false);
			items.saveItem(item(2010, 0, 0, 1, "Шипка"), PAST, false);
			items.saveItem(item(2011, 2, 0, 0), PAST, true);
		});
		// Rows are ordered by classification, code and language so that before and after can be
		// compared position by position. The left join keeps the 2011 item, which has no texts.
		String sql = "select c.CODE_CLASSIF, c.CODE, c.CODE_PREV, c.CODE_PARENT, c.LEVEL_NUMBER, c.DATE_OT, m.LANG, m.TEKST from SYSTEM_CLASSIF c"
				+ " left join SYSCLASSIF_MULTILANG m on m.TEKST_KEY = c.TEKST_KEY where c.CODE_CLASSIF in (2010, 2011) order by 1, 2, 7";
		List<Object[]> before = TestDb.rows(sql);

		BaseSystemData sd = cache(2010);
		String[] xml = new String[1];
		JPA.getUtil().runWithClose(() -> {
			try {
				// The checked JAXBException is rewrapped in DbErrorException so it can leave the
				// lambda.
				xml[0] = dao.exportSystemClassif(2010, sd, 2000);
			} catch (JAXBException e) {
				throw new DbErrorException(e);
			}
		});
		assertTrue(xml[0].contains("Шипка"), xml[0]);
		assertEquals(2, dao.unmarshallOpisClassif(xml[0]).getNumberOfClassifications());

		// Only the items and their texts are wiped. The descriptions stay, so the import fills
		// existing classifications.
		TestDb.exec("delete from SYSCLASSIF_MULTILANG where TEKST_KEY in (select TEKST_KEY from SYSTEM_CLASSIF where CODE_CLASSIF in (2010, 2011))");
		TestDb.exec("delete from SYSTEM_CLASSIF where CODE_CLASSIF in (2010, 2011)");
		JPA.getUtil().runInTransaction(() -> {
			try {
				dao.importSystemClassif(xml[0], sd, 2000);
			} catch (JAXBException e) {
				throw new DbErrorException(e);
			}
		});

		List<Object[]> after = TestDb.rows(sql);
		// Six rows: Apple and Pear with two languages each, Шипка with one, and the 2011 item as
		// one row with null text.
		assertEquals(6, after.size());
		for (int i = 0; i < before.size(); i++) {
			assertEquals(Arrays.asList(before.get(i)), Arrays.asList(after.get(i)));
		}
		// A fresh cache over both codes must decode item 3 in language 1 to the imported text.
		assertEquals("Шипка", cache(2010, 2011).decodeItem(2010, 3, 1, null));
	}
}
