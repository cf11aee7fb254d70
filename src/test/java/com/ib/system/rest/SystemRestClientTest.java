/*
 * Starts a local HTTP service on a fixed port through SystemRestService and checks
 * SystemRestClient error handling and the REST variants of FilesDAO methods. Each REST result is
 * compared with the same record read directly through JPA from the same database. Files are saved
 * under object code 5100 by user 5001, and stopService stops the server and deletes rows by those
 * values.
 */
package com.ib.system.rest;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ib.system.BaseUserData;
import com.ib.system.TestDb;
import com.ib.system.db.JPA;
import com.ib.system.db.dao.FilesDAO;
import com.ib.system.db.dto.Files;
import com.ib.system.db.dto.SystemJournal;
import com.ib.system.exceptions.RestClientException;
import com.ib.system.stubs.SystemRestService;

import com.sun.net.httpserver.HttpServer;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** SystemRestClient и REST двойниците на FilesDAO/AbstractDAO през заместителя на системната услуга. */
class SystemRestClientTest {

	private static final int PORT = 18089; // rest.client.system в src/test/resources/system.properties
	private static final int CODE = 5100; // код на обектите
	private static HttpServer server;
	/**
	 * User 5001 becomes USER_REG and the upload user of every saved file, as the assertions check.
	 */
	private final FilesDAO dao = new FilesDAO(new BaseUserData(5001, "rest", 1));

	@BeforeAll
	static void startService() throws Exception {
		server = SystemRestService.start(PORT);
	}

	@AfterAll
	static void stopService() throws Exception {
		server.stop(0);
		TestDb.exec("delete from FILE_OBJECTS where OBJECT_CODE = 5100");
		TestDb.exec("delete from FILES where USER_REG = 5001");
	}

	/**
	 * The content is the bytes of the name; the returned Files carries the new file ID and link
	 * ID.
	 */
	private Files saveRest(String name, int objectId) throws Exception {
		Files f = new Files();
		f.setFilename(name);
		f.setContent(name.getBytes());
		return dao.saveFileObjectRest(f, objectId, CODE);
	}

	@Test
	void clientErrorsAndEmptyAnswer() throws Exception {
		SystemRestClient client = SystemRestClient.getInstance();
		// An ID that does not exist yields null rather than an exception, while an unknown path
		// throws with 404 in the message.
		assertNull(client.getBinary("system/files/findById/null/-5000"));
		RestClientException e = assertThrows(RestClientException.class, () -> client.postBinary("system/none", new Object[0]));
		assertTrue(e.getMessage().contains("404"), e.getMessage());

		// Stopping the server makes the service unreachable; finally starts it again on the same
		// port for later tests and for stopService.
		server.stop(0); // недостъпна услуга
		try {
			assertThrows(RestClientException.class, () -> client.getBinary("system/files/findById/null/1"));
		} finally {
			server = SystemRestService.start(PORT);
		}
	}

	@Test
	void saveAuditRest() throws Exception {
		// Object code 5100 and object ID 5101 are the values the count below filters on.
		SystemJournal journal = new SystemJournal(5100, 5101, "rest");
		journal.setCodeAction(1);
		journal.setIdUser(5001);
		dao.saveAuditRest(journal);
		assertEquals(1, ((Number) TestDb.one("select count(*) from SYSTEM_JOURNAL where CODE_OBJECT = 5100 and ID_OBJECT = 5101")).intValue());
	}

	@Test
	void saveFileObjectRestAndFindByIdRest() throws Exception {
		Files f = saveRest("a.txt", 5102);
		Files[] local = { null };
		// The one-element array lets the lambda hand its result out, since it cannot assign a
		// local variable.
		JPA.getUtil().runWithClose(() -> local[0] = dao.findById(f.getId()));
		Files remote = dao.findByIdRest(f.getId());

		assertEquals(List.of(5102, CODE, 5001), List.of(f.getParrentID(), f.getParentObjCode(), f.getUploadUser()));
		assertEquals(1, ((Number) TestDb.one("select count(*) from FILE_OBJECTS where ID = ?1 and FILE_ID = ?2",
				f.getFileObjectId(), f.getId())).intValue());
		// The record read over REST must match the local one in name, registering user and content
		// bytes.
		assertEquals(List.of(local[0].getFilename(), 5001), List.of(remote.getFilename(), remote.getUserReg()));
		assertArrayEquals(local[0].getContent(), remote.getContent());
	}

	@Test
	void selectByFileObjectRest() throws Exception {
		Files f = saveRest("b.txt", 5103);
		Object[] local = { null };
		JPA.getUtil().runWithClose(() -> local[0] = dao.selectByFileObject(5103, CODE));
		List<Files> remote = dao.selectByFileObjectRest(5103, CODE);

		assertEquals(1, remote.size());
		Files l = ((List<Files>) local[0]).get(0);
		Files r = remote.get(0);
		// The upload date must arrive unchanged after passing through the REST transfer.
		assertEquals(List.of(f.getId(), f.getFileObjectId(), "b.txt", l.getUploadDate()),
				List.of(r.getId(), r.getFileObjectId(), r.getFilename(), r.getUploadDate()));
	}

	@Test
	void deleteFileObjectRest() throws Exception {
		Files f = saveRest("c.txt", 5104);
		// Deleting over REST must remove both the FILES row and its FILE_OBJECTS link.
		dao.deleteFileObjectRest(f);
		assertEquals(0, ((Number) TestDb.one("select count(*) from FILES where FILE_ID = ?1", f.getId())).intValue());
		assertEquals(0, ((Number) TestDb.one("select count(*) from FILE_OBJECTS where FILE_ID = ?1", f.getId())).intValue());
	}
}
