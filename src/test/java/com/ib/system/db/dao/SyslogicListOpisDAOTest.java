/*
 * Runs one round trip for logical lists, which pair values of the classification in codeClassifVod
 * with values of the one in codeClassifPod. The list description and three rows are saved, then
 * searched and loaded, exported to XML, and the rows deleted; after importing the XML the same
 * three pairs must come back. The anonymous DAO subclass saves the text key and translations with
 * the description. The static helpers and cleanup of SystemClassifDAOTest supply the user, the
 * dates and the classification descriptions.
 */
package com.ib.system.db.dao;

import static com.ib.system.db.dao.SystemClassifDAOTest.PAST;
import static com.ib.system.db.dao.SystemClassifDAOTest.USER;
import static com.ib.system.db.dao.SystemClassifDAOTest.opis;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ib.system.TestDb;
import com.ib.system.db.JPA;
import com.ib.system.db.dto.LogicalListContainer;
import com.ib.system.db.dto.SyslogicListEntity;
import com.ib.system.db.dto.SyslogicListOpisEntity;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.utils.Multilang;

import java.util.List;

import javax.xml.bind.JAXBException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** Логически списъци (SyslogicListOpisDAO, SyslogicListDAO). Класификации 2020-2021. */
class SyslogicListOpisDAOTest {

	/** Записва описанието на списъка с текстовете му, както го прави приложението. */
	final SyslogicListOpisDAO dao = new SyslogicListOpisDAO(USER) {
		// Takes a new text key before super.save so the stored description refers to it, then
		// writes the translations under that key.
		@Override
		public SyslogicListOpisEntity save(SyslogicListOpisEntity entity) throws DbErrorException {
			entity.setTekstKey(generateTekstKey());
			SyslogicListOpisEntity saved = super.save(entity);
			saveTranslations(entity);
			return saved;
		}
	};

	/**
	 * Static so cleanUp, which runs once after all tests, can find the list; it stays null if the
	 * save failed, and then only the shared cleanup runs.
	 */
	static Integer listId;

	@AfterAll
	static void cleanUp() throws Exception {
		if (listId != null) {
			TestDb.exec("delete from SYSCLASSIF_MULTILANG where TEKST_KEY in (select TEKST_KEY from SYSLOGIC_LIST_OPIS where ID = ?)", listId);
			TestDb.exec("delete from SYSLOGIC_LIST where CODE_LIST = ?", listId);
			TestDb.exec("delete from SYSLOGIC_LIST_OPIS where ID = ?", listId);
		}
		// The shared cleanup removes descriptions 2020 and 2021 and the journal entries of user
		// 2000.
		SystemClassifDAOTest.cleanUp();
	}

	static SyslogicListEntity row(int vod, int pod) {
		SyslogicListEntity row = new SyslogicListEntity();
		row.setCodeVod(vod);
		row.setCodePod(pod);
		// PAST lies ten days back, so each row is already valid today.
		row.setDateOt(PAST);
		return row;
	}

	/** Списък между две класификации с редовете му: търсене, зареждане, експорт и импорт с кирилица. */
	@Test
	void saveFindExportImport() throws Exception {
		opis(2020, "Области", null);
		opis(2021, "Общини", null);
		SyslogicListOpisEntity list = new SyslogicListOpisEntity();
		list.setCodeClassifVod(2020);
		list.setCodeClassifPod(2021);
		list.getTranslations().add(new Multilang(null, 1, "Общини по области", null));
		SyslogicListDAO rows = new SyslogicListDAO(USER);
		JPA.getUtil().runInTransaction(() -> {
			dao.save(list);
			for (SyslogicListEntity row : new SyslogicListEntity[] { row(1, 1), row(1, 2), row(2, 3) }) {
				row.setCodeList(list.getId());
				rows.save(row);
			}
		});
		listId = list.getId();
		// Four journal entries by user 2000: one for the description plus one for each of the
		// three rows.
		assertEquals(4L, ((Number) TestDb.one("select count(*) from SYSTEM_JOURNAL where ID_USER = 2000 and CODE_OBJECT in (10, 11)"
				+ " and ID_OBJECT in (select ? union select ID from SYSLOGIC_LIST where CODE_LIST = ?)", listId, listId)).longValue());

		String[] xml = new String[1];
		JPA.getUtil().runWithClose(() -> {
			// A fragment of the name finds the list, and the result carries the texts of both
			// classifications.
			SyslogicListOpisEntity found = dao.filterByName("по обл", 1).get(0);
			assertEquals(listId, found.getId());
			assertEquals("Области", found.getVodText());
			assertEquals("Общини", found.getPodText());
			// equalsNameLogic matches regardless of case and leaves out the list whose id is
			// passed, so the list does not clash with its own name.
			assertTrue(dao.equalsNameLogic("общини по области", null, 1));
			assertFalse(dao.equalsNameLogic("общини по области", listId, 1));
			SyslogicListOpisEntity loaded = dao.load(listId);
			assertEquals("Общини по области", loaded.getTekst());
			assertEquals(3, loaded.getItems().size());
			assertEquals(2021, loaded.getItems().get(0).getCodeClassifPod());
			try {
				// The JAXB failure is rethrown as DbErrorException, the exception type the lambdas
				// here throw.
				xml[0] = dao.exportLogicalList(listId, null, 2000);
			} catch (JAXBException e) {
				throw new DbErrorException(e);
			}
		});
		assertTrue(xml[0].contains("Общини по области"), xml[0]);

		// Deleting the rows first means the import has to recreate them.
		TestDb.exec("delete from SYSLOGIC_LIST where CODE_LIST = ?", listId);
		LogicalListContainer container = dao.unmarshallLogicalList(xml[0]);
		JPA.getUtil().runInTransaction(() -> {
			try {
				dao.importLogicalList(container, null, 2000);
			} catch (JAXBException e) {
				throw new DbErrorException(e);
			}
		});
		// Only open rows, with no end date, are read back.
		List<Object[]> back = TestDb.rows("select CODE_VOD, CODE_POD from SYSLOGIC_LIST where CODE_LIST = ? and DATE_DO is null order by 1, 2", listId);
		// Each row prints as [vod, pod], so the three pairs join into one string.
		assertEquals("[1, 1][1, 2][2, 3]", back.stream().map(java.util.Arrays::toString).reduce("", String::concat));
		JPA.getUtil().runWithClose(() -> assertEquals(3, rows.filterByListId(listId).size()));
	}
}
