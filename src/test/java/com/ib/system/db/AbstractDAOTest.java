/*
 * Exercises AbstractDAO through SystemOptionDAO and SystemClassifDAO and checks the audit rows
 * they write to SYSTEM_JOURNAL, read back through journal. saveChangeDelete follows an option
 * through insert, update, read and delete, and expects actions 1, 2 and 3 in that order.
 * journalXmlAndFiles sets SYSTEM_JOURNAL_FILESYSTEM_PATH and expects each journal row to be
 * written as a serialized file named id_<ID> as well. cleanUp removes the rows left by user 4001
 * and the test data.
 */
package com.ib.system.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ib.system.ActiveUser;
import com.ib.system.BaseUserData;
import com.ib.system.SysConstants;
import com.ib.system.TestDb;
import com.ib.system.db.dao.SystemClassifDAO;
import com.ib.system.db.dao.SystemOptionDAO;
import com.ib.system.db.dto.SystemClassif;
import com.ib.system.db.dto.SystemJournal;
import com.ib.system.db.dto.SystemOption;
import com.ib.system.utils.Multilang;
import com.ib.system.utils.SearchUtils;
import com.ib.system.utils.Serializator;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** AbstractDAO през DAO-тата на библиотеката и журналът SYSTEM_JOURNAL. */
class AbstractDAOTest {

	/**
	 * User 4001 is stamped as creator and modifier, and journal rows are filtered by it.
	 */
	private static final ActiveUser USER = new BaseUserData(4001, "dao", SysConstants.CODE_DEFAULT_LANG);

	@AfterAll
	static void cleanUp() throws Exception {
		// Clears the static path so tests that run later write no journal files.
		SysConstants.SYSTEM_JOURNAL_FILESYSTEM_PATH = null;
		TestDb.exec("delete from SYSTEM_JOURNAL where ID_USER = 4001");
		TestDb.exec("delete from SYSTEM_OPTIONS where OPTION_LABEL like 'dao.%'");
		// The texts are deleted first, because the subquery finds their keys through the
		// SYSTEM_CLASSIF rows deleted next.
		TestDb.exec("delete from SYSCLASSIF_MULTILANG where TEKST_KEY in (select TEKST_KEY from SYSTEM_CLASSIF where CODE_CLASSIF = 4001)");
		TestDb.exec("delete from SYSTEM_CLASSIF where CODE_CLASSIF = 4001");
	}

	/** Запис, промяна, четене и изтриване; всяко действие оставя ред в журнала със сериализирания обект. */
	@Test
	void saveChangeDelete() throws Exception {
		SystemOptionDAO dao = new SystemOptionDAO(USER);
		// The lambdas cannot assign local variables, so the results go through an array.
		SystemOption[] saved = new SystemOption[2];
		JPA.getUtil().runInTransaction(() -> {
			saved[0] = dao.save(new SystemOption("dao.opt", "1", null));
			saved[1] = dao.save(new SystemOption("dao.opt2", "1", null));
		});
		SystemOption opt = saved[0];
		assertEquals(4001, opt.getUserReg());
		assertNotNull(opt.getDateReg());
		// Rows are ordered by ID, so the first one is the insert. Options are journaled under
		// object code 12.
		List<Object[]> rows = journal(12, opt.getId());
		// IDENT_OBJECT holds 'Option=<label>', and OBJECT_CONTENT holds the object serialized as
		// saved, with value '1'.
		assertEquals("Option=dao.opt", rows.get(0)[1]);
		assertEquals("1", ((SystemOption) Serializator.deserialize((byte[]) rows.get(0)[2])).getOptionValue());

		opt.setOptionValue("2");
		// The second save of an entity that already has an ID is expected to fill userLastMod and
		// dateLastMod.
		JPA.getUtil().runInTransaction(() -> saved[0] = dao.save(opt));
		assertEquals(4001, saved[0].getUserLastMod());
		assertNotNull(saved[0].getDateLastMod());

		// The reads need an entity manager but no transaction.
		JPA.getUtil().runWithClose(() -> {
			assertEquals("2", dao.findById(opt.getId()).getOptionValue());
			assertTrue(dao.findAll().stream().anyMatch(o -> "dao.opt2".equals(o.getOptionLabel())));
		});
		JPA.getUtil().runInTransaction(() -> {
			dao.delete(opt);
			dao.deleteById(saved[1].getId());
		});
		assertEquals(0, ((Number) TestDb.one("select count(*) from SYSTEM_OPTIONS where OPTION_LABEL like 'dao.%'")).intValue());
		rows = journal(12, opt.getId());
		// Insert, update and delete give CODE_ACTION 1, 2 and 3.
		assertEquals(List.of(1, 2, 3), rows.stream().map(r -> SearchUtils.asInteger(r[0])).toList());
		// The second option was only inserted and deleted, so its second row is the delete.
		assertEquals(3, SearchUtils.asInteger(journal(12, saved[1].getId()).get(1)[0]));
	}

	/** SystemClassif (AuditExt) се журналира като XML, търсенето и действията също; всеки ред е и файл id_<id>. */
	@Test
	void journalXmlAndFiles(@TempDir Path dir) throws Exception {
		// The separator at the end is needed because file names are appended straight to the path.
		SysConstants.SYSTEM_JOURNAL_FILESYSTEM_PATH = dir + File.separator;
		SystemClassifDAO dao = new SystemClassifDAO(USER);
		SystemClassif item = new SystemClassif(4001, 4001, 0, 0, "dao", 1, null, null);
		item.setDateOt(new Date());
		// The default-language translation is expected to be stored in SYSCLASSIF_MULTILANG under
		// the key the save assigns.
		item.getTranslations().add(new Multilang(null, SysConstants.CODE_DEFAULT_LANG, "dao", null));
		SystemJournal login = new SystemJournal(4001, SysConstants.CODE_DEIN_LOGIN, null, null, "dao login", null);
		try {
			JPA.getUtil().runInTransaction(() -> {
				dao.doSimpleSave(item);
				// Journals a search on the item under CODE_DEIN_SEARCH.
				SearchUtils.auditSearch(item, SysConstants.CODE_DEIN_SEARCH, 4001);
				// A login row not tied to the item, saved directly.
				dao.saveAudit(login);
			});
		} finally {
			// Reset in finally so a failure does not leave file output on.
			SysConstants.SYSTEM_JOURNAL_FILESYSTEM_PATH = null;
		}
		assertEquals("dao", TestDb.one("select TEKST from SYSCLASSIF_MULTILANG where TEKST_KEY = ?", item.getTekstKey()));

		List<Object[]> rows = journal(7, item.getId());
		// The classification item is journaled under object code 7: first the insert, then the
		// search.
		assertEquals(List.of(1, SysConstants.CODE_DEIN_SEARCH), rows.stream().map(r -> SearchUtils.asInteger(r[0])).toList());
		for (Object[] r : rows) {
			assertEquals("Code=4001", r[1]);
			// OBJECT_CONTENT is empty here because the item is journaled as XML instead.
			assertNull(r[2]);
			assertTrue(((String) r[3]).contains("<code>4001</code>"), (String) r[3]);
			// JOINED_ID_OBJECT1 holds the classification code 4001.
			assertEquals(4001, SearchUtils.asInteger(r[4]));
			// The file named after the row ID deserializes to a journal entry with the same XML.
			SystemJournal file = (SystemJournal) Serializator.deserialize(Files.readAllBytes(dir.resolve("id_" + r[5])));
			assertEquals(r[3], file.getObjectXml());
		}
		// saveAudit sets the login's ID, which names its file.
		SystemJournal file = (SystemJournal) Serializator.deserialize(Files.readAllBytes(dir.resolve("id_" + login.getId())));
		assertEquals("dao login", file.getIdentObject());
		assertEquals(SysConstants.CODE_DEIN_LOGIN,
			SearchUtils.asInteger(TestDb.one("select CODE_ACTION from SYSTEM_JOURNAL where ID = ?", login.getId())));
	}

	/** @return {CODE_ACTION, IDENT_OBJECT, OBJECT_CONTENT, OBJECT_XML, JOINED_ID_OBJECT1, ID} на реда от журнала */
	private static List<Object[]> journal(int codeObject, Integer id) throws Exception {
		// The columns are selected in the order the tests index them.
		return TestDb.rows("select CODE_ACTION, IDENT_OBJECT, OBJECT_CONTENT, OBJECT_XML, JOINED_ID_OBJECT1, ID from SYSTEM_JOURNAL"
			+ " where ID_USER = 4001 and CODE_OBJECT = ? and ID_OBJECT = ? order by ID", codeObject, id);
	}
}
