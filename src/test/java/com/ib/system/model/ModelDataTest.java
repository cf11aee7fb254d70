/*
 * Seeds information-model tables into the test database once, then builds a BaseSystemData
 * subclass and keeps its ModelData in static fields that every test reads. The seed holds two AIS
 * entries, three tables, four objects, seven attributes, two attribute specs, two joins, texts in
 * two languages and the options that switch the model on. The assertions show that a null AIS
 * argument resolves to the main AIS 1, while 2 selects the second one. testAttrSpec and testReset
 * change options or rows, so each rebuilds or resets before finishing to give later tests the
 * seeded state back.
 */
package com.ib.system.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ib.system.BaseSystemData;
import com.ib.system.TestDb;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.exceptions.InvalidParameterException;
import com.ib.system.utils.ValidationUtils;

/**
 * Информационният модел през BaseSystemData.getModel() върху данни в PostgreSQL.
 */
class ModelDataTest {

	/**
	 * Object code 1 exists in both AIS (rows 1000 and 2000). Attribute 5003 is inactive and has no
	 * table or column. Attribute 5001 uses classification 3101, whose logical source is 3100.
	 * Option and classification IDs stay in 3000–3999 so tearDown can delete them by range.
	 */
	private static final String[] DATA = {
		"insert into MODEL_AIS values (1,'hibernate'),(2,'otherPU')",
		"insert into SYSTEM_CLASSIF_OPIS (ID, TEKST_KEY, LOGICAL_SOURCE_ID) values (3100,3100,null),(3101,3101,3100)",
		"insert into SYSCLASSIF_MULTILANG (TEKST_KEY, LANG, TEKST) values (3100,1,'Населени места'),(3101,1,'Пол')",
		"insert into MODEL_TABLES values (10,1,'PERSON','ID','DATE_OT','DATE_DO',null),(11,1,'ADDRESS','ID',null,null,'LANG'),"
			+ "(20,2,'EXT_T','EXT_ID',null,null,null)",
		"insert into MODEL_OBJECTS values (1000,1,1,9001,1,'person',1000,10,'P.STATUS = 1'),(1001,1,2,null,1,'address',1001,11,null),"
			+ "(1002,1,3,null,3,'person_tbl',1002,null,null),(2000,2,1,null,1,'ext_obj',2000,20,null)",
		"insert into MODEL_ATTRIBUTES (ATTR_ID,OBJECT_ID,CODE,CODE_GLOBAL,ATTR_TYPE,SYSNAME,TEKST_KEY,CODE_CLASSIF,ACTIVE,ATTR_OBJECT,"
			+ "TABLE_ID,COLUMN_NAME,CLASSIF_DATA_LEVEL,VALUE_FUNC) values (5000,1000,11,9011,1,'fzl_egn',5000,null,1,null,10,'EGN',null,null),"
			+ "(5001,1000,12,null,2,'gender',5001,3101,1,null,10,'GENDER',1,null),(5002,1000,13,null,3,'address',5002,null,1,2,10,'ADDRESS_ID',null,null),"
			+ "(5003,1000,14,null,1,'old_field',5003,null,0,null,null,null,null,null),(5100,1001,21,null,2,'city',5100,3100,1,null,11,'CITY',null,'cityName(CITY)'),"
			+ "(5101,1001,22,null,3,'owner',5101,null,1,1,11,'PERSON_ID',null,null),(6000,2000,11,null,1,'field',6000,null,1,null,20,'F',null,null)",
		"insert into MODEL_ATTR_SPEC values (5000,1,1,'##########',null,null,null,'isValidEGN'),(5001,0,0,null,'1','2','1',null)",
		"insert into MODEL_TABLE_JOINS values (1,10,'ADDRESS_ID',11,'ID'),(2,20,'EXT_ID',20,'PARENT_ID')",
		"insert into MODEL_MULTILANG values (1000,1,'Лице'),(1000,2,'Person'),(1001,1,'Адрес'),(1001,2,'Address'),(1002,1,'Таблица лица'),"
			+ "(1002,2,'Person table'),(2000,1,'Външен'),(2000,2,'External'),(5000,1,'ЕГН'),(5000,2,'EGN'),(5001,1,'Пол'),(5001,2,'Gender'),"
			+ "(5002,1,'Адрес'),(5002,2,'Address'),(5003,1,'Старо'),(5003,2,'Old'),(5100,1,'Град'),(5100,2,'City'),(5101,1,'Собственик'),"
			+ "(5101,2,'Owner'),(6000,1,'Поле'),(6000,2,'Field')",
		"insert into SYSTEM_OPTIONS (ID, OPTION_LABEL, OPTION_VALUE) values (3000,'system.infoModelsExist','1'),(3001,'system.model.id','1'),"
			+ "(3002,'system.useModeAttrSpec','1')" };

	/** Системните данни на приложението. */
	static class SystemData extends BaseSystemData {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Shared by all tests; start() replaces both, so the order in which tests run does not change
	 * which instance a later test reads.
	 */
	private static BaseSystemData sd;
	private static ModelData model;

	/**
	 * The rows must exist before start(), so the new system data finds the options and model in
	 * the database.
	 */
	@BeforeAll
	static void setUp() throws Exception {
		for (String sql : DATA) {
			TestDb.exec(sql);
		}
		start();
	}

	@AfterAll
	static void tearDown() throws Exception {
		// Options and classification rows are removed only in the 3000–3999 range used by the
		// seed; the model tables are emptied completely.
		TestDb.exec("delete from SYSTEM_OPTIONS where ID between 3000 and 3999");
		TestDb.exec("delete from SYSTEM_CLASSIF_OPIS where ID between 3000 and 3999");
		TestDb.exec("delete from SYSCLASSIF_MULTILANG where TEKST_KEY between 3000 and 3999");
		for (String table : new String[] { "MODEL_AIS", "MODEL_TABLES", "MODEL_OBJECTS", "MODEL_ATTRIBUTES", "MODEL_ATTR_SPEC",
			"MODEL_TABLE_JOINS", "MODEL_MULTILANG" }) {
			TestDb.exec("delete from " + table);
		}
		sd.resetH2DC(); // следващият BaseSystemData зарежда H2 наново, без нашите настройки
	}

	/** Нов BaseSystemData върху празна H2, за да прочете настройките от базата и да създаде модела. */
	private static void start() throws Exception {
		// The first, throwaway instance only clears the H2 state; the second instance is the one
		// whose model the tests use.
		new SystemData().resetH2DC();
		sd = new SystemData();
		model = sd.getModel();
	}

	/**
	 * Keeps the first column of each row, the code, so the order of a result can be compared with
	 * a plain list.
	 */
	private static List<Object> col(List<Object[]> rows) {
		return rows.stream().map(r -> r[0]).collect(Collectors.toList());
	}

	@Test
	void testDecode() throws Exception {
		// Code 1 with null AIS resolves to object 1000 of AIS 1; the same code with AIS 2 resolves
		// to object 2000, giving External in language 2.
		assertEquals("Лице", model.decodeObject(1, 1, null));
		assertEquals("Person", model.decodeObject(1, 2, 1));
		assertEquals("External", model.decodeObject(1, 2, 2));
		assertEquals("ЕГН", model.decodeAttribute(11, 1, null));
		assertEquals("Field", model.decodeAttribute(11, 2, 2));
		// An unknown code returns a not-found text ending in the code in parentheses, not null and
		// not an exception.
		assertEquals("Ненамерен Обект !!! (99)", model.decodeObject(99, 1, null));
		assertEquals("Ненамерен Атрибут !!! (99)", model.decodeAttribute(99, 1, null));
	}

	@Test
	void testGetObjectAndAttribute() throws Exception {
		// Surrounding spaces and upper case still resolve to object 1.
		SystemObject person = model.getObject(" PERSON ", 1, null);
		assertEquals(1, person.getCode());
		assertEquals("PERSON", person.getTableName());
		assertEquals("P.STATUS = 1", person.getAddCondition());
		assertEquals("ext_obj", model.getObject(1, 2, 2).getSysname());
		// Global code 9001 is set only on object 1000, so the main AIS finds it and an explicit
		// AIS 2 returns null.
		assertEquals("person", model.getObjectByGlobalCode(9001, 2, null).getSysname());
		assertNull(model.getObjectByGlobalCode(9001, 2, 2));

		SystemAttribute gender = model.getAttribute(12, 1, null);
		assertEquals(3101, gender.getCodeClassif());
		// 3101's LOGICAL_SOURCE_ID is 3100, so decoding goes through 3100 rather than through the
		// attribute's own classification.
		assertEquals(3100, gender.getCodeDecode()); // LOGICAL_SOURCE_ID на класификацията
		assertEquals(1, gender.getCodeObject());
		SystemAttribute city = model.getAttribute("CITY", "address", 2, null);
		assertEquals("cityName(CITY)", city.getValueFunc());
		assertEquals(3100, city.getCodeDecode()); // без логически източник - самата класификация
		assertEquals("EGN", model.getAttributeByGlobalCode(9011, 2, null).getTekst());
		// city belongs to the address object, so looking it up under person returns null; an
		// unknown object name also returns null rather than throwing.
		assertNull(model.getAttribute("city", "person", 1, null));
		assertNull(model.getAttribute("city", "nobody", 1, null));
	}

	@Test
	void testLists() throws Exception {
		// All four rows of object 1000 are counted, including the inactive old_field.
		assertEquals(4, model.getObjectAttributes(1, 1, null).size()); // и неактивният
		assertEquals(Set.of("city", "owner"),
			model.getObjectAttributes("address", 1, null).stream().map(SystemAttribute::getSysname).collect(Collectors.toSet()));
		List<String> sysnames = model.getAttributeSysnames("person", 1, null);
		assertEquals(4, sysnames.size());
		// The set holds the three active attributes of person plus city of the address object; it
		// contains neither old_field nor owner.
		assertEquals(Set.of("address", "fzl_egn", "gender", "city"), Set.copyOf(sysnames));

		// Inactive code 14 is left out; 13, 11, 12 match the alphabetical order of their
		// language-1 texts Адрес, ЕГН, Пол.
		assertEquals(List.of(13, 11, 12), col(model.listAttributes(1, 1, null, null, false)));
		List<Object[]> related = model.listAttributes(1, 1, null, 11, true);
		// With 11 and true, code 11 drops out and owner (22) of the linked address object is added
		// after the person attributes.
		assertEquals(List.of(13, 12, 22), col(related));
		assertArrayEquals(new Object[] { 13, "Адрес", 3, true, 2, "Адрес", 0 }, related.get(0));
		assertArrayEquals(new Object[] { 22, "Собственик", 3, true, 2, "Адрес", null }, related.get(2));

		// 2, 1, 3 follows the alphabetical order of Адрес, Лице, Таблица лица; the third argument
		// 3 leaves only object 3.
		assertEquals(List.of(2, 1, 3), col(model.listObjects(1, null, null)));
		assertEquals(List.of(3), col(model.listObjects(1, null, 3)));
	}

	@Test
	void testAttrSpec() throws Exception {
		SysAttrSpec egn = model.getAttrSpec("fzl_egn", "person", 1, null);
		assertTrue(egn.isRequired() && egn.isIdent() && egn.isActive());
		assertEquals("##########", egn.getFormat());
		// The two values differ only in the last digit; the validation method named in the spec
		// accepts the first and rejects the second.
		assertTrue(ValidationUtils.invokeValidation(egn.getValidMethod(), "7501020018"));
		assertFalse(ValidationUtils.invokeValidation(egn.getValidMethod(), "7501020019"));

		SysAttrSpec gender = model.getAttrSpec("gender", "person", 1, null);
		assertFalse(gender.isRequired());
		// Minimum, maximum and default come from the spec row, while the classification and its
		// level come from the attribute row 5001.
		assertEquals(List.of("1", "2", "1", 3101, 1), List.of(gender.getMinValue(), gender.getMaxValue(), gender.getDefaultValue(),
			gender.getCodeClassif(), gender.getClassifDataLevel()));
		assertFalse(model.getAttrSpec("old_field", "person", 1, null).isActive());
		// An unknown attribute or object still yields an active, non-required spec instead of
		// null.
		SysAttrSpec unknown = model.getAttrSpec("nope", "person", 1, null);
		assertTrue(unknown.isActive() && !unknown.isRequired());
		assertTrue(model.getAttrSpec("nope", "nobody", 1, null).isActive());

		// The option is read when the system data is built, so start() must run after the update
		// for the change to take effect.
		TestDb.exec("update SYSTEM_OPTIONS set OPTION_VALUE = '0' where ID = 3002");
		try {
			start();
			InvalidParameterException e = assertThrows(InvalidParameterException.class,
				() -> model.getAttrSpec("fzl_egn", "person", 1, null));
			assertEquals("Не е включена системна настройка 'system.useModeAttrSpec'", e.getMessage());
		} finally {
			// Restoring the option and rebuilding keeps the exception from reaching tests that run
			// later.
			TestDb.exec("update SYSTEM_OPTIONS set OPTION_VALUE = '1' where ID = 3002");
			start();
		}
	}

	@Test
	void testTablesAndAis() throws Exception {
		// The name matches regardless of case; with null AIS only AIS 1 tables are searched, so
		// EXT_T of AIS 2 is not found.
		SystemTable person = model.getTable("person", null);
		assertEquals(List.of("ID", "DATE_OT", "DATE_DO"), List.of(person.getPkColName(), person.getDateOtColName(), person.getDateDoColName()));
		assertEquals("LANG", model.getTable("Address", 1).getLangColName());
		assertNull(model.getTable("EXT_T", null));
		assertEquals("EXT_ID", model.getTable("ext_t", 2).getPkColName());

		List<SystemTableJoin> joins = model.getTableJoins(null);
		// Only the join between AIS 1 tables is returned for the main AIS.
		assertEquals(1, joins.size());
		SystemTableJoin join = joins.get(0);
		assertEquals(List.of("PERSON", "ADDRESS_ID", "ADDRESS", "ID"),
			List.of(join.getTableName(), join.getJoinColumn(), join.getRelTableName(), join.getRelJoinColumn()));
		assertEquals("PARENT_ID", model.getTableJoins(2).get(0).getRelJoinColumn());

		assertEquals("otherPU", model.getConnectionName(2));
		// The main AIS 1 returns null, as does a null id; only AIS 2 returns its name.
		assertNull(model.getConnectionName(1));
		assertNull(model.getConnectionName(null));
		assertEquals(1, model.getMainAisId());
	}

	@Test
	void testReset() throws Exception {
		assertEquals("Лице", model.decodeObject(1, 1, null));
		// The text is changed directly in the database, so the model keeps serving the cached
		// value until reset(true).
		TestDb.exec("update MODEL_MULTILANG set TEKST = 'Физическо лице' where TEKST_KEY = 1000 and LANG = 1");
		try {
			assertEquals("Лице", model.decodeObject(1, 1, null)); // от кеша
			sd.reset(true);
			assertEquals("Физическо лице", model.decodeObject(1, 1, null));
			assertEquals("person", model.getObjectByGlobalCode(9001, 1, null).getSysname());
			// без таблицата на връзките зареждането пада след първите стъпки; после зарежда наново
			TestDb.exec("alter table MODEL_TABLE_JOINS rename to MODEL_TABLE_JOINS_OFF");
			// reset(true) does not throw here; the failure appears on the next lookup, and once
			// the table is back the next lookup loads the model again.
			sd.reset(true);
			assertThrows(DbErrorException.class, () -> model.decodeObject(1, 1, null));
			TestDb.exec("alter table MODEL_TABLE_JOINS_OFF rename to MODEL_TABLE_JOINS");
			assertEquals("Физическо лице", model.decodeObject(1, 1, null));
		} finally {
			// Restores the text and resets, so the cache matches the seed for later tests.
			TestDb.exec("update MODEL_MULTILANG set TEKST = 'Лице' where TEKST_KEY = 1000 and LANG = 1");
			sd.reset(true);
		}
	}
}
