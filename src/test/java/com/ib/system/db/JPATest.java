/*
 * Exercises JPA, which holds one instance per persistence unit name. The main unit must be the
 * PostgreSQL one. runInTransaction must commit on success and roll back on failure, and
 * runWithClose must close the EntityManager used inside it. A secondary unit is assembled from
 * rows written into MODEL_AIS and MODEL_PERSISTENCE that copy the main unit's JDBC URL, and is
 * then shut down. All tests use user ids 4001 to 4010 and AIS id 4001, which cleanUp removes after
 * all tests.
 */
package com.ib.system.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ib.system.TestDb;
import com.ib.system.exceptions.BaseException;
import com.ib.system.exceptions.DbErrorException;

import javax.persistence.EntityManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** JPA: основният unit, транзакциите и secondary unit от MODEL_AIS / MODEL_PERSISTENCE. */
class JPATest {

	/**
	 * Unit name shared by the MODEL_AIS row and every getUtil, checkConnection and shutdown call
	 * for the secondary unit.
	 */
	private static final String SEC = "secondary";

	@AfterAll
	static void cleanUp() throws Exception {
		// The secondary unit is shut down before the rows that configure it are deleted.
		JPA.shutdown(SEC);
		TestDb.exec("delete from MODEL_PERSISTENCE where AIS_ID = 4001");
		TestDb.exec("delete from MODEL_AIS where AIS_ID = 4001");
		TestDb.exec("delete from ADM_USERS where USER_ID between 4001 and 4010");
	}

	@Test
	void mainUnit() throws Exception {
		JPA jpa = JPA.getUtil();
		// getUtil() with no argument returns the same instance as the main unit looked up by name.
		assertSame(jpa, JPA.getUtil(JPA.MAIN_UNIT_NAME));
		assertEquals("POSTGRESQL", jpa.getDbVendorName());
		assertEquals("org.hibernate.dialect.PostgreSQL10Dialect", jpa.getProperty("hibernate.dialect"));
		// checkConnection returns null when the unit connects; secondaryUnit shows that an unknown
		// unit gives a non-null value.
		assertNull(JPA.checkConnection(JPA.MAIN_UNIT_NAME));

		jpa.runInTransaction(() -> insertUser(4001));
		assertEquals(1, count(4001));

		// A one-element array lets the lambda hand the EntityManager out, so it can be checked
		// after runWithClose returns.
		EntityManager[] used = new EntityManager[1];
		jpa.runWithClose(() -> used[0] = jpa.getEntityManager());
		assertFalse(used[0].isOpen());
		// Once the manager is closed, getEntityManager hands out a different instance.
		assertNotSame(used[0], jpa.getEntityManager());
	}

	/** Грешка в транзакцията връща промените; непроверяваните грешки се обвиват в BaseException. */
	@Test
	void rollback() throws Exception {
		DbErrorException err = new DbErrorException("отказ");
		// A DbErrorException is rethrown as the very same object, while the IllegalStateException
		// below comes back wrapped in a BaseException with it as the cause.
		assertSame(err, assertThrows(DbErrorException.class, () -> JPA.getUtil().runInTransaction(() -> {
			insertUser(4002);
			throw err;
		})));
		BaseException wrapped = assertThrows(BaseException.class, () -> JPA.getUtil().runInTransaction(() -> {
			insertUser(4003);
			throw new IllegalStateException("отказ");
		}));
		assertTrue(wrapped.getCause() instanceof IllegalStateException);
		// Both inserts were rolled back, so neither id is counted.
		assertEquals(0, count(4002) + count(4003));
	}

	/** Unit без собствен persistence-unit се създава от редовете на MODEL_PERSISTENCE, без да пресъздава схемата. */
	@Test
	void secondaryUnit() throws Exception {
		// An unknown unit name gives a non-null result from checkConnection.
		assertNotNull(JPA.checkConnection("no_such_unit"));

		TestDb.exec("insert into MODEL_AIS (AIS_ID, UNIT_NAME) values (4001, ?)", SEC);
		prop("javax.persistence.jdbc.url", JPA.getUtil().getProperty("javax.persistence.jdbc.url"));
		// Schema-generation action none keeps the new unit from recreating tables on the shared
		// database.
		prop("javax.persistence.schema-generation.database.action", "none");
		prop("db.vendor.name", "postgresql");
		TestDb.exec("insert into ADM_USERS (USER_ID, USERNAME) values (4004, 'jpa')");

		assertNull(JPA.checkConnection(SEC));
		JPA sec = JPA.getUtil(SEC);
		assertNotSame(JPA.getUtil(), sec);
		assertEquals("postgresql", sec.getProperty("db.vendor.name"));
		assertEquals("POSTGRESQL", sec.getDbVendorName());
		Object[] name = new Object[1];
		sec.runWithClose(() -> name[0] = sec.getEntityManager()
			.createNativeQuery("select USERNAME from ADM_USERS where USER_ID = 4004").getSingleResult());
		assertEquals("jpa", name[0]);

		JPA.shutdown(SEC);
		// After shutdown, getUtil builds a new instance instead of returning the old one.
		assertNotSame(sec, JPA.getUtil(SEC));
	}

	private static void insertUser(int id) {
		// Runs on the main unit's current EntityManager, so it is committed only when called
		// inside runInTransaction.
		JPA.getUtil().getEntityManager().createNativeQuery("insert into ADM_USERS (USER_ID, USERNAME) values (?, 'jpa')")
			.setParameter(1, id).executeUpdate();
	}

	private static int count(int id) throws Exception {
		return ((Number) TestDb.one("select count(*) from ADM_USERS where USER_ID = ?", id)).intValue();
	}

	private static void prop(String key, String val) throws Exception {
		TestDb.exec("insert into MODEL_PERSISTENCE (AIS_ID, PROP_KEY, PROP_VAL) values (4001, ?, ?)", key, val);
	}
}
