/*
 * Runs the library end to end against the test database. It finds or creates a two-language
 * "Colours" classification with one item, then decodes the classification and the item through a
 * system-data cache in both languages. It then saves a system option and prints the newest journal
 * row for it. The codes array carries the classification and item codes out of the transaction
 * lambda, and the connection and JPA are shut down at the end.
 */
package com.ib.system.example;

import com.ib.system.ActiveUser;
import com.ib.system.BaseSystemData;
import com.ib.system.SysConstants;
import com.ib.system.db.JPA;
import com.ib.system.db.dao.SystemClassifDAO;
import com.ib.system.db.dao.SystemClassifOpisDAO;
import com.ib.system.db.dao.SystemOptionDAO;
import com.ib.system.db.dto.SystemClassifOpis;
import com.ib.system.db.dto.SystemOption;
import com.ib.system.utils.Multilang;
import com.ib.system.utils.SearchUtils;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Пример: това, което приложението прави първо - системните данни, декодиране на два езика и запис с журнал.
 * Ползва persistence unit-а на тестовете (PostgreSQL, база ib).
 */
public class Example {

	/** Системните данни на приложението. */
	static class ExampleSystemData extends BaseSystemData {
		private static final long serialVersionUID = 1L;
	}

	public static void main(String[] args) throws Exception {
		PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
		int[] codes = new int[2]; // код на класификацията, код на значението

		// малка класификация "Цветове" / "Colours" със значение "Червен" / "Red", ако липсва
		JPA.getUtil().runInTransaction(() -> {
			// Looking the classification up by its Bulgarian name lets the program run again
			// without creating a duplicate. When it is found, item code 1 is taken as given.
			List<?> found = JPA.getUtil().getEntityManager().createNativeQuery("select o.ID from SYSTEM_CLASSIF_OPIS o"
				+ " join SYSCLASSIF_MULTILANG m on m.TEKST_KEY = o.TEKST_KEY where m.LANG = 1 and m.TEKST = 'Цветове'").getResultList();
			if (!found.isEmpty()) {
				// The native query returns the id in the database's numeric type, hence asInteger.
				codes[0] = SearchUtils.asInteger(found.get(0));
				codes[1] = 1;
				return;
			}
			SystemClassifOpis opis = new SystemClassifOpis();
			opis.getTranslations().add(new Multilang(null, SysConstants.CODE_LANG_BG, "Цветове", null));
			opis.getTranslations().add(new Multilang(null, SysConstants.CODE_LANG_EN, "Colours", null));
			new SystemClassifOpisDAO(ActiveUser.DEFAULT).doSimpleSave(opis);
			codes[0] = opis.getId();
			// The code of the new item is the value addNewItem returns.
			codes[1] = new SystemClassifDAO(ActiveUser.DEFAULT).addNewItem(codes[0], Arrays.asList(
				new Multilang(null, SysConstants.CODE_LANG_BG, "Червен", null),
				new Multilang(null, SysConstants.CODE_LANG_EN, "Red", null)), null, "RED");
		});

		// The reads below run after the transaction above has committed, so the cache can find a
		// classification that was just created.
		BaseSystemData sd = new ExampleSystemData();
		out.println("Класификация " + codes[0] + ": " + sd.getNameClassification(codes[0], SysConstants.CODE_LANG_BG)
			+ " / " + sd.getNameClassification(codes[0], SysConstants.CODE_LANG_EN));
		out.println("Значение " + codes[1] + " (bg): " + sd.decodeItem(codes[0], codes[1], SysConstants.CODE_LANG_BG, new Date()));
		out.println("Значение " + codes[1] + " (en): " + sd.decodeItem(codes[0], codes[1], SysConstants.CODE_LANG_EN, new Date()));

		// запис на настройка през DAO-то и нейният ред в журнала
		SystemOption option = new SystemOption("example.lastRun", String.valueOf(new Date()), "Example");
		// save runs in its own transaction, so the journal row is committed before the query below
		// reads it.
		JPA.getUtil().runInTransaction(() -> new SystemOptionDAO(ActiveUser.DEFAULT).save(option));
		// Ordering by ID descending with one result picks the latest journal entry for this option
		// if it has several.
		Object[] row = (Object[]) JPA.getUtil().getEntityManager().createNativeQuery("select ID, DATE_ACTION, CODE_ACTION,"
			+ " CODE_OBJECT, ID_OBJECT, IDENT_OBJECT from SYSTEM_JOURNAL where CODE_OBJECT = ? and ID_OBJECT = ? order by ID desc")
			.setParameter(1, option.getCodeMainObject()).setParameter(2, option.getId()).setMaxResults(1).getSingleResult();
		JPA.getUtil().closeConnection();
		out.println("Журнал: ID=" + row[0] + ", дата=" + row[1] + ", действие=" + row[2] + ", обект=" + row[3]
			+ ", ИД=" + row[4] + ", " + row[5]);

		JPA.shutdown();
	}
}
