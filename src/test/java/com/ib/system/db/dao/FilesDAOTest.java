/*
 * Tests FilesDAO against the database. A FILES row can be linked to several objects through
 * FILE_OBJECTS rows, each write is journaled, updates can touch either table or both, and the file
 * row goes away with its last link. save() and select() wrap the DAO calls in runInTransaction and
 * runWithClose, and one-element arrays carry results out of the lambdas. Objects use code 5000 and
 * ids from 5001 up, and user 5000 writes every row, which is how cleanUp finds them.
 */
package com.ib.system.db.dao;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ib.system.BaseUserData;
import com.ib.system.TestDb;
import com.ib.system.db.JPA;
import com.ib.system.db.dto.Files;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** Файлове, прикачени към обекти (FILES, FILE_OBJECTS) и експортът им за редакция. */
class FilesDAOTest {

	/**
	 * Object code for every link; cleanUp also deletes FILE_OBJECTS rows by this value.
	 */
	private static final int CODE = 5000; // код на обектите
	/**
	 * The DAO acts as user 5000, so USER_REG and EXPORT_USER on the rows it writes carry that id.
	 */
	private final FilesDAO dao = new FilesDAO(new BaseUserData(5000, "files", 1));

	/** Нов файл, прикачен към обект objectId. */
	private Files save(String name, int objectId) throws Exception {
		Files f = new Files();
		f.setFilename(name);
		f.setContentType("text/plain");
		f.setContent(name.getBytes());
		f.setFileType(2);
		f.setFileInfo("инфо");
		Files[] r = { null };
		// The returned file carries its id and, through getFileObjectId, the id of the link just
		// made; the tests below rely on both.
		JPA.getUtil().runInTransaction(() -> r[0] = dao.saveFileObject(f, objectId, CODE));
		return r[0];
	}

	private static int count(String sql, Object... params) throws Exception {
		return ((Number) TestDb.one(sql, params)).intValue();
	}

	private List<Files> select(int objectId, boolean dop) throws Exception {
		Object[] r = { null };
		// selectByFileObjectDop also fills the file type and info, while selectByFileObject leaves
		// the content unloaded, as the tests check.
		JPA.getUtil().runWithClose(() -> r[0] = dop ? dao.selectByFileObjectDop(objectId, CODE) : dao.selectByFileObject(objectId, CODE));
		return (List<Files>) r[0];
	}

	@AfterAll
	static void cleanUp() throws Exception {
		TestDb.exec("delete from LOCK_OBJECTS where USER_ID = 5000");
		TestDb.exec("delete from ADM_USERS where USER_ID = 5000");
		TestDb.exec("delete from FILE_OBJECTS where OBJECT_CODE = 5000");
		TestDb.exec("delete from FILES where USER_REG = 5000");
	}

	@Test
	void saveFileObjectLinksOneFileToTwoObjects() throws Exception {
		Files f = save("a.txt", 5001);
		// Saving the already saved file for a second object adds a second link, not a second FILES
		// row.
		JPA.getUtil().runInTransaction(() -> dao.saveFileObject(f, 5002, CODE));

		assertArrayEquals("a.txt".getBytes(), (byte[]) TestDb.one("select CONTENT from FILES where FILE_ID = ?1", f.getId()));
		assertEquals(2, count("select count(*) from FILE_OBJECTS where FILE_ID = ?1 and USER_REG = 5000 and FILE_TYPE = 2", f.getId()));
		// One journal entry per link, so two.
		assertEquals(2, count("select count(*) from SYSTEM_JOURNAL where CODE_OBJECT = 13 and ID_OBJECT = ?1 and CODE_ACTION = 1", f.getId()));
	}

	@Test
	void selectByFileObject() throws Exception {
		Files f = save("b.txt", 5003);
		List<Files> list = select(5003, false);
		assertEquals(1, list.size());
		Files x = list.get(0);
		// getParrentID is the object the file is linked to and getParentObjCode is that object's
		// code.
		assertEquals(List.of(f.getId(), "b.txt", f.getFileObjectId(), 5003, CODE, 5000),
				List.of(x.getId(), x.getFilename(), x.getFileObjectId(), x.getParrentID(), x.getParentObjCode(), x.getUploadUser()));
		// List queries do not load the content bytes.
		assertNull(x.getContent());
	}

	@Test
	void selectByFileObjectDop() throws Exception {
		Files f = save("c.txt", 5004);
		Files x = select(5004, true).get(0);
		assertEquals(List.of(f.getId(), f.getFileObjectId(), 2, "инфо"), List.of(x.getId(), x.getFileObjectId(), x.getFileType(), x.getFileInfo()));
	}

	@Test
	void updateFileObjectByParts() throws Exception {
		Files f = save("d.txt", 5005);
		// The join reads the name from FILES and the type from FILE_OBJECTS, so each assertion
		// shows which table an update wrote.
		String sql = "select f.FILENAME, fo.FILE_TYPE from FILES f join FILE_OBJECTS fo on fo.FILE_ID = f.FILE_ID where fo.ID = ?1";
		f.setFilename("d2.txt");
		f.setFileType(7);
		JPA.getUtil().runInTransaction(() -> dao.updateFileObject(f, false)); // само FILE_OBJECTS
		assertArrayEquals(new Object[] { "d.txt", 7 }, TestDb.rows(sql, f.getFileObjectId()).get(0));
		f.setFileType(8);
		JPA.getUtil().runInTransaction(() -> dao.updateFileObject(f, true)); // само FILES
		// The type stays 7 although 8 was set, because true writes only the FILES row; null then
		// writes both.
		assertArrayEquals(new Object[] { "d2.txt", 7 }, TestDb.rows(sql, f.getFileObjectId()).get(0));
		f.setFilename("d3.txt");
		JPA.getUtil().runInTransaction(() -> dao.updateFileObject(f, null)); // и двете
		assertArrayEquals(new Object[] { "d3.txt", 8 }, TestDb.rows(sql, f.getFileObjectId()).get(0));
	}

	@Test
	void updateFileContentJournalsEveryLinkedObject() throws Exception {
		Files f = save("e.txt", 5006);
		JPA.getUtil().runInTransaction(() -> dao.saveFileObject(f, 5007, CODE));
		// The new content replaces the bytes and stores the last argument, here 1, in SIGNED.
		JPA.getUtil().runInTransaction(() -> dao.updateFileContent(f.getId(), new byte[] { 1, 2 }, 1));

		assertArrayEquals(new Object[] { new byte[] { 1, 2 }, 1 },
				TestDb.rows("select CONTENT, SIGNED from FILES where FILE_ID = ?1", f.getId()).get(0));
		// One journal entry for each linked object, each with object code 5000, so both 5006 and
		// 5007 appear.
		assertEquals(List.of(5006, 5007), TestDb.rows("select JOINED_ID_OBJECT1 from SYSTEM_JOURNAL where CODE_OBJECT = 13 "
				+ "and ID_OBJECT = ?1 and CODE_ACTION = 10 and JOINED_CODE_OBJECT1 = 5000 order by 1", f.getId()));
	}

	@Test
	void updatesWithoutUser() throws Exception { // null за потребител се подава типизиран (PostgreSQL)
		Files f = save("k.txt", 5013);
		FilesDAO noUser = new FilesDAO(null);
		JPA.getUtil().runInTransaction(() -> noUser.updateFileObject(f, null));
		JPA.getUtil().runInTransaction(() -> noUser.updateFileContent(f.getId(), new byte[] { 3 }, 0));
		// With no user, USER_LAST_MOD is left null.
		assertNull(TestDb.one("select USER_LAST_MOD from FILES where FILE_ID = ?1", f.getId()));
	}

	@Test
	void findByIdMetaData() throws Exception {
		Files f = save("f.txt", 5008);
		Integer first = f.getFileObjectId();
		JPA.getUtil().runInTransaction(() -> dao.saveFileObject(f, 5014, CODE)); // и към втори обект
		Files[] r = { null };
		JPA.getUtil().runWithClose(() -> r[0] = dao.findByIdMetaData(f.getId()));
		// With two links, findByIdMetaData reports the first link made, to object 5008.
		assertEquals(List.of("f.txt", first, 5008), List.of(r[0].getFilename(), r[0].getFileObjectId(), r[0].getParrentID()));
	}

	@Test
	void deleteFileObjectRemovesFileWithItsLastLink() throws Exception {
		Files f = save("g.txt", 5009);
		JPA.getUtil().runInTransaction(() -> dao.saveFileObject(f, 5010, CODE));

		Files link1 = select(5009, false).get(0);
		Files link2 = select(5010, false).get(0);
		// Removing one of two links leaves the file in place.
		JPA.getUtil().runInTransaction(() -> dao.deleteFileObject(link1));
		assertEquals(1, count("select count(*) from FILE_OBJECTS where FILE_ID = ?1", f.getId()));
		assertEquals(1, count("select count(*) from FILES where FILE_ID = ?1", f.getId()));

		JPA.getUtil().runInTransaction(() -> dao.deleteFileObject(link2));
		// Removing the last link deletes the FILES row as well.
		assertEquals(0, count("select count(*) from FILES where FILE_ID = ?1", f.getId()));

		// файл без връзка: null за връзката се подава типизиран (PostgreSQL)
		Files single = new Files();
		single.setFilename("j.txt");
		// Saved through dao.save alone, this file has no FILE_OBJECTS row; deleteFileObject still
		// removes it and writes one journal entry.
		JPA.getUtil().runInTransaction(() -> dao.save(single));
		JPA.getUtil().runInTransaction(() -> dao.deleteFileObject(single));
		assertEquals(0, count("select count(*) from FILES where FILE_ID = ?1", single.getId()));
		assertEquals(1, count("select count(*) from SYSTEM_JOURNAL where CODE_OBJECT = 13 and ID_OBJECT = ?1 and CODE_ACTION = 3", single.getId()));
	}

	@Test
	void markFileForExportLocksTheFile() throws Exception {
		// The user row supplies the name and username shown in the lock message of the second
		// call.
		TestDb.exec("insert into ADM_USERS (USER_ID, USERNAME, NAMES) values (5000, 'ipetrov', 'Иван Петров')");
		Files f = save("h.txt", 5011);
		String[] r = { "", "" };
		JPA.getUtil().runInTransaction(() -> r[0] = dao.markFileForExport(f.getId(), "127.0.0.1"));
		JPA.getUtil().runInTransaction(() -> r[1] = dao.markFileForExport(f.getId(), "127.0.0.1"));

		// The first call locks the file and returns null; the second returns a message naming who
		// holds the file, even though the same user asks.
		assertNull(r[0]);
		assertTrue(r[1].startsWith("Файлът се обработва от Иван Петров (ipetrov) на "), r[1]);
		// A successful mark stores a 32-character export GUID, the time and the user id.
		assertEquals(1, count("select count(*) from FILES where FILE_ID = ?1 and length(EXPORT_GUID) = 32 "
				+ "and EXPORT_TIME is not null and EXPORT_USER = 5000", f.getId()));
	}

	@Test
	void generateExportNameForEdit() throws Exception {
		ByteArrayOutputStream docx = new ByteArrayOutputStream();
		// Builds a minimal docx in memory, so the stored content is a real Word document.
		try (XWPFDocument doc = new XWPFDocument()) {
			doc.createParagraph().createRun().setText("текст");
			doc.write(docx);
		}
		Files f = save("i.docx", 5012);
		JPA.getUtil().runInTransaction(() -> {
			// Content and export mark are written in one transaction, so the file read back has
			// its export GUID set.
			dao.updateFileContent(f.getId(), docx.toByteArray(), 0);
			dao.markFileForExport(f.getId(), "127.0.0.1");
		});
		Files[] r = { null };
		JPA.getUtil().runWithClose(() -> r[0] = dao.findById(f.getId()));

		// The name joins fixed text, the second argument, the stored export GUID and 5012 with
		// dots, and keeps the docx extension.
		assertEquals("DocuWrk.0.2." + r[0].getExportGuid() + ".5012.docx", dao.generateExportNameForEdit(r[0], 2, 5012, null));
	}
}
