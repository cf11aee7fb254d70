/*
 * A test container that subclasses BaseSystemData, supplies an adapter for dynamic
 * classifications, and seeds the database rows the cache tests read. start inserts options, texts,
 * classification descriptions, items and one list, then builds a container and reloads H2 from
 * them. stop deletes every row in the 1000-1999 ranges and reloads again. Each test class calls
 * start once before its tests and stop once after, so the rows exist only while that class runs.
 */
package com.ib.system;

import com.ib.system.db.dto.SystemClassif;
import com.ib.system.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Приложението в тестовете на кеша: наследник на BaseSystemData с адаптер за динамичните класификации, и данните му в
 * PostgreSQL (кодове и ИД 1000-1999).
 */
public class TestSystemData extends BaseSystemData {

	private static final long serialVersionUID = 1L;

	@Override
	protected Object createDynamicAdapterInstance() {
		// The container calls this instance for dynamic methods such as colors, the value stored
		// in DYNAMIC_METHOD for 1003.
		return new Adapter(this);
	}

	/** Адаптерът на приложението: методът colors строи динамичната класификация 1003 (със специфики). */
	public static class Adapter extends SysClassifAdapter {

		public Adapter(BaseSystemData sd) {
			super(sd);
		}

		/**
		 * Builds three root items in a fixed order: codes 1-3, each with codePrev i (0 for the
		 * first, then the previous code), and IDs 1100-1102.
		 */
		public List<SystemClassif> colors(Integer codeClassif, Integer lang) {
			String[] names = { "Червен", "Син", "Жълт" };
			// Row i holds the specifics for code i + 1. Жълт's second element is null, which
			// searches on element 1 rely on.
			Object[][] specifics = { { 1, "топъл" }, { 2, "студен" }, { 2, null } };
			List<SystemClassif> items = new ArrayList<>();
			for (int i = 0; i < names.length; i++) {
				SystemClassif item = new SystemClassif(codeClassif, i + 1, i, 0, names[i], 1, null, null);
				item.setId(1100 + i);
				// systemMinDate as the start date makes the items valid at any date.
				item.setDateOt(DateUtils.systemMinDate());
				item.setSpecifics(specifics[i]);
				items.add(item);
			}
			return items;
		}
	}

	/**
	 * Записва данните в БД и връща приложение с кеш, зареден наново от БД. Градове 1001 (с история: София е "Стара София" до
	 * 2020, Варна е закрита от 2021), логическа 1002 над 1001, динамична 1003, телефонни кодове 1005, списък 1001 (град -&gt;
	 * код).
	 */
	static TestSystemData start() throws Exception {
		// Option 1004 caps text search results at 2. The database value of rest.client.system is
		// overridden by system.properties in the startup test, while its DOP_INFO 'от БД' is still
		// read.
		TestDb.exec("insert into SYSTEM_OPTIONS (ID, OPTION_LABEL, OPTION_VALUE, DOP_INFO) values (1001, 'test.option', 'стойност', 'описание'),"
				+ " (1002, 'test.classifs', '1001,1005', null), (1003, 'rest.client.system', 'http://db/', 'от БД'),"
				+ " (1004, 'system.maxClassifQueryResult', '2', null)");
		// Keys 1001-1006 name the classifications and the list; 1011-1018 name the items, some in
		// both languages.
		TestDb.exec("insert into SYSCLASSIF_MULTILANG (TEKST_KEY, LANG, TEKST) values (1001, 1, 'Градове'), (1001, 2, 'Cities'),"
				+ " (1002, 1, 'Големи градове'), (1003, 1, 'Цветове'), (1004, 1, 'Посоки'), (1005, 1, 'Телефонни кодове'),"
				+ " (1006, 1, 'Код по град'), (1011, 1, 'България'), (1011, 2, 'Bulgaria'), (1012, 1, 'Стара София'),"
				+ " (1012, 2, 'Old Sofia'), (1013, 1, 'София'), (1013, 2, 'Sofia'), (1014, 1, 'Пловдив'), (1014, 2, 'Plovdiv'),"
				+ " (1015, 1, 'Варна'), (1015, 2, 'Varna'), (1016, 1, 'Младост'), (1016, 2, 'Mladost'), (1017, 1, '02'), (1018, 1, '032')");
		// 1001 loads at startup with LEVEL_EXPAND 2. 1002 is logical over 1001, 1003 is dynamic
		// through colors, and 1005 is plain. 1004 has no description here; the web-service test
		// adds one.
		TestDb.exec("insert into SYSTEM_CLASSIF_OPIS (ID, TEKST_KEY, LEVEL_EXPAND, CACHE_STARTUP, DNAMIC, DYNAMIC_METHOD, LOGICAL,"
				+ " LOGICAL_SOURCE_ID) values (1001, 1001, 2, true, false, null, false, null), (1002, 1002, 1, false, false, null, true, 1001),"
				+ " (1003, 1003, 1, false, true, 'colors', false, null), (1005, 1005, 1, false, false, null, false, null)");
		// Code 2 of 1001 has two rows that split at 2020-01-01, and Варна ends on 2021-01-01. Row
		// 1004 carries the newest DATE_LAST_MOD, 2090-01-01. The rows of 1002 use TEKST_KEY 0 and
		// take their text from 1001.
		TestDb.exec("insert into SYSTEM_CLASSIF (ID, CODE, CODE_CLASSIF, TEKST_KEY, CODE_PREV, CODE_PARENT, LEVEL_NUMBER, CODE_EXT,"
				+ " DOP_INFO, DATE_OT, DATE_DO, DATE_REG, DATE_LAST_MOD) values"
				+ " (1001, 1, 1001, 1011, 0, 0, 1, 'BG', 'държава', '2000-01-01', null, '2024-01-01', null),"
				+ " (1002, 2, 1001, 1012, 0, 1, 2, 'SOF', null, '2000-01-01', '2020-01-01', '2024-01-01', null),"
				+ " (1003, 2, 1001, 1013, 0, 1, 2, 'SOF', 'столица', '2020-01-01', null, '2024-01-01', null),"
				+ " (1004, 3, 1001, 1014, 2, 1, 2, 'PDV', null, '2000-01-01', null, '2024-01-01', '2090-01-01'),"
				+ " (1005, 4, 1001, 1015, 3, 1, 2, 'VAR', null, '2000-01-01', '2021-01-01', '2024-01-01', null),"
				+ " (1006, 5, 1001, 1016, 0, 2, 3, null, null, '2000-01-01', null, '2024-01-01', null),"
				+ " (1011, 1, 1002, 0, 0, 0, 1, null, null, '2000-01-01', null, '2024-01-01', null),"
				+ " (1012, 3, 1002, 0, 1, 0, 1, null, null, '2000-01-01', null, '2024-01-01', null),"
				+ " (1021, 1, 1005, 1017, 0, 0, 1, null, null, '2000-01-01', null, '2024-01-01', null),"
				+ " (1022, 2, 1005, 1018, 1, 0, 1, null, null, '2000-01-01', null, '2024-01-01', null)");
		// List 1001 pairs cities from 1001 with phone codes from 1005.
		TestDb.exec("insert into SYSLOGIC_LIST_OPIS (ID, TEKST_KEY, CODE_CLASSIF_VOD, CODE_CLASSIF_POD) values (1001, 1006, 1001, 1005)");
		// Sofia (2) maps to phone code 1 ('02'), and Plovdiv (3) maps to code 2 ('032').
		TestDb.exec("insert into SYSLOGIC_LIST (ID, CODE_LIST, CODE_VOD, CODE_POD, DATE_OT, DATE_REG, DATE_LAST_MOD) values"
				+ " (1001, 1001, 2, 1, '2000-01-01', '2024-01-01', null), (1002, 1001, 3, 2, '2000-01-01', '2024-01-01', '2090-01-01')");
		TestSystemData sd = new TestSystemData();
		// The reset runs after all inserts, so the cache matches the seeded rows.
		sd.reset(true); // H2 е обща за JVM: зарежда се наново от БД
		return sd;
	}

	/** Изтрива данните от БД и зарежда кеша наново без тях. */
	static void stop(BaseSystemData sd) throws Exception {
		// The ranges cover everything start and the tests insert, including transcodes that only a
		// test adds.
		TestDb.exec("delete from SYSTEM_OPTIONS where ID between 1000 and 1999");
		TestDb.exec("delete from SYSCLASSIF_MULTILANG where TEKST_KEY between 1000 and 1999");
		TestDb.exec("delete from SYSTEM_CLASSIF_OPIS where ID between 1000 and 1999");
		TestDb.exec("delete from SYSTEM_CLASSIF where CODE_CLASSIF between 1000 and 1999");
		TestDb.exec("delete from SYSLOGIC_LIST_OPIS where ID between 1000 and 1999");
		TestDb.exec("delete from SYSLOGIC_LIST where CODE_LIST between 1000 and 1999");
		TestDb.exec("delete from SYSTEM_TRANSCODE where CODE_CLASSIF between 1000 and 1999");
		// Reloads so no test data stays in the shared H2 for later test classes.
		sd.reset(true);
	}
}
