/*
 * Checks that printObject on a SystemOption lists its registration and last-modification fields as
 * rows of null, label, field name and value, decoding user ids to names through the users
 * classification of a BaseSystemData cache. The fixture inserts two users and their texts. It adds
 * the description of classification 16 only when none exists and records that in ownOpis, so
 * cleanUp deletes only what the fixture created.
 */
package com.ib.system.db;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ib.system.BaseSystemData;
import com.ib.system.SysConstants;
import com.ib.system.TestDb;
import com.ib.system.db.dto.SystemOption;
import com.ib.system.utils.DateUtils;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** TrackableEntity.printObject: потребителите се декодират през класификация 16 на BaseSystemData. */
class TrackableEntityTest {

	private static boolean ownOpis;

	@BeforeAll
	static void fixture() throws Exception {
		ownOpis = ((Number) TestDb.one("select count(*) from SYSTEM_CLASSIF_OPIS where ID = 16")).intValue() == 0;
		if (ownOpis) {
			TestDb.exec("insert into SYSTEM_CLASSIF_OPIS (ID, TEKST_KEY) values (16, 4003)");
		}
		TestDb.exec("insert into SYSTEM_CLASSIF (ID, CODE, CODE_CLASSIF, TEKST_KEY, DATE_OT) values"
			+ " (4001, 4001, 16, 4001, '2000-01-01'), (4002, 4002, 16, 4002, '2000-01-01')");
		TestDb.exec("insert into SYSCLASSIF_MULTILANG (TEKST_KEY, LANG, TEKST) values (4001, 1, 'Иван Тестов'), (4002, 1, 'Мария Тестова'), (4003, 1, 'Потребители')");
	}

	@AfterAll
	static void cleanUp() throws Exception {
		TestDb.exec("delete from SYSCLASSIF_MULTILANG where TEKST_KEY in (4001, 4002, 4003)");
		TestDb.exec("delete from SYSTEM_CLASSIF where ID in (4001, 4002)");
		if (ownOpis) {
			TestDb.exec("delete from SYSTEM_CLASSIF_OPIS where ID = 16");
		}
	}

	@Test
	void printObject() throws Exception {
		// An anonymous subclass with no overrides gives a fresh cache holding only what is
		// reloaded below.
		BaseSystemData sd = new BaseSystemData() {
			private static final long serialVersionUID = 1L;
		};
		// Reloads the users classification from the database, so the users inserted by the fixture
		// can be decoded.
		sd.reloadClassif(SysConstants.CODE_CLASSIF_USERS, true, false);

		SystemOption opt = new SystemOption("test.print", "1", null);
		Date reg = new Date(946720800000L);
		opt.setUserReg(4001);
		opt.setDateReg(reg);
		List<Object[]> rows = opt.printObject(sd, SysConstants.CODE_DEFAULT_LANG, new Date());
		// With only the registration user and date set, two rows come back; the last-modification
		// rows appear once those fields are set below.
		assertEquals(2, rows.size());

		Date mod = new Date();
		opt.setUserLastMod(4002);
		opt.setDateLastMod(mod);
		rows = opt.printObject(sd, SysConstants.CODE_DEFAULT_LANG, new Date());
		// Date values are expected as the text DateUtils.printDateFull produces, and user values
		// as the decoded names.
		assertArrayEquals(new Object[] { null, "Потребител създал", "USER_REG", "Иван Тестов" }, rows.get(0));
		assertArrayEquals(new Object[] { null, "Дата на създаване", "DATE_REG", DateUtils.printDateFull(reg) }, rows.get(1));
		assertArrayEquals(new Object[] { null, "Потребител последно променил", "USER_LAST_MOD", "Мария Тестова" }, rows.get(2));
		assertArrayEquals(new Object[] { null, "Дата на последна промяна", "DATE_LAST_MOD", DateUtils.printDateFull(mod) }, rows.get(3));
	}
}
