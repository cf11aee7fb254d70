package com.ib.system.utils;

import com.ib.system.SysConstants;
import com.ib.system.db.AuditExt;
import com.ib.system.db.JPA;
import com.ib.system.db.dto.SystemJournal;
import com.ib.system.exceptions.DbErrorException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchUtils {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(SearchUtils.class);

	/**
	 * Конвертира обект към Boolean
	 * 
	 * @param object
	 * @return
	 * @throws IllegalArgumentException
	 */
	public static Boolean asBoolean(Object object) {
		if (object == null) {
			return null;
		}
		try {
			return (Boolean) object;
		} catch (ClassCastException e) {
			try {
				// Non-Boolean numbers become true when their int value is nonzero, so 0.5 gives
				// false; non-numbers throw IllegalArgumentException.
				return SearchUtils.asInteger(object) != 0;
			} catch (IllegalArgumentException e1) {
				throw e1;
			} catch (Exception e1) {
				throw new IllegalArgumentException("Object: " + object + " can not be cast to Boolean", e1);
			}
		}
	}

	/**
	 * Конвертира обект към Date
	 * 
	 * @param object
	 * @return
	 * @throws IllegalArgumentException
	 */
	public static Date asDate(Object object) {
		if (object == null) {
			return null;
		}
		try {
			// Subclasses of Date such as java.sql.Timestamp pass unchanged.
			return (Date) object;
		} catch (Exception e) {
			throw new IllegalArgumentException("Object: " + object + " can not be cast to Date", e);
		}
	}

	/**
	 * Конвертира обект към Double
	 * 
	 * @param object
	 * @return
	 * @throws IllegalArgumentException
	 */
	public static Double asDouble(Object object) {
		if (object == null) {
			return null;
		}
		try {
			return (((Number) (object)).doubleValue());
		} catch (Exception e) {
			throw new IllegalArgumentException("Object: " + object + " can not be cast to Double", e);
		}
	}

	/**
	 * Конвертира обект към Integer
	 * 
	 * @param object
	 * @return
	 * @throws IllegalArgumentException
	 */
	public static Integer asInteger(Object object) {
		if (object == null) {
			return null;
		}
		try {
			// Any Number is narrowed with intValue: 3.9 becomes 3.
			return (((Number) (object)).intValue());
		} catch (Exception e) {
			throw new IllegalArgumentException("Object: " + object + " can not be cast to Integer", e);
		}
	}

	/**
	 * Конвертира обект към Long
	 * 
	 * @param object
	 * @return
	 * @throws IllegalArgumentException
	 */
	public static Long asLong(Object object) {
		if (object == null) {
			return null;
		}
		try {
			return (((Number) (object)).longValue());
		} catch (Exception e) {
			throw new IllegalArgumentException("Object: " + object + " can not be cast to Long", e);
		}
	}

	/**
	 * Конвертира обект към String
	 * 
	 * @param object
	 * @return
	 * @throws IllegalArgumentException
	 */
	public static String asString(Object object) {
		if (object == null) {
			return null;
		}
		try {
			return String.valueOf(object);
		} catch (Exception e) {
			throw new IllegalArgumentException("Object: " + object + " can not be cast to String", e);
		}
	}

	/**
	 * Case-insensetive сравнение
	 * 
	 * @param s1
	 * @param s2
	 * @return true ако са равни
	 */
	public static boolean equalsCI(String s1, String s2) {
		// Blank or null strings never compare equal, not even to each other.
		if (isEmpty(s1) || isEmpty(s2)) {
			return false;
		}
		return s1.trim().equalsIgnoreCase(s2.trim());
	}

	/**
	 * Метод който почиства whitespaces от двата края на параметъра, ако той не
	 * е NULL
	 * 
	 * @param attr
	 * @return
	 */
	public static String exactly(String attr) {
		return (attr != null ? attr.trim() : "");
	}

	/**
	 * Символи, които трябва да се keywords, ако трябва да пишат някои операции
	 * в хибернейта напр like %
	 * 
	 * @param attr
	 * @return
	 */
	public static String incomplete(String attr) {
		// A null attr gives "%%", which in a LIKE matches every non-null value.
		return "%" + exactly(attr) + "%";
	}

	public static String incompleteLeft(String attr) {
		return "%" + exactly(attr);
	}

	public static String incompleteRight(String attr) {
		return exactly(attr) + "%";
	}

	/**
	 * Проверка дали стринг е NULL or Empty sudo метод -
	 * org.apache.commons.lang3.StringUtils.isBlank
	 * 
	 * @param s
	 * @return
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0 || s.trim().length() == 0;
	}

	public static String trimToNULL(String s) {
		return isEmpty(s) ? null : s.trim();
	}

	public static String trimToNULL_Upper(String s) {
		// toUpperCase uses the default locale.
		return isEmpty(s) ? null : s.trim().toUpperCase();
	}

	private SearchUtils() {
	}

	public static String clobToString(Clob data) {
		if (data == null) {
			return null;
		}
		try (Reader reader = data.getCharacterStream(); BufferedReader br = new BufferedReader(reader)) {
			StringBuilder sb = new StringBuilder();

			String line;
			// readLine drops "\r\n", "\r" or "\n"; every line, the last included, is rejoined with
			// "\n", and an empty Clob gives "".
			while (null != (line = br.readLine())) {
				sb.append(line);
				sb.append("\n");
			}
			return sb.toString();

		} catch (SQLException | IOException e) {
			throw new IllegalArgumentException("Clob can not be cast to String", e);
		}
	}
	
	/**
	 * Log-ва обект
	 * 
	 * @param entity
	 * @param codeAction
	 * @param userId
	 * @throws DbErrorException
	 */
	public static void auditSearch(AuditExt entity, int codeAction, int userId) throws DbErrorException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("BEGIN Запис в журнала на обект от тип:{}", entity.getClass());
		}
		try {
			// Flushing first makes a pending database error surface here, wrapped in
			// DbErrorException, before anything is journaled.
			JPA.getUtil().getEntityManager().flush();
			String objectXml = JAXBHelper.objectToXml(entity, true);

			SystemJournal journal = entity.toSystemJournal();
			// An entity with no journal form is skipped silently; the XML is discarded and the
			// success debug line is not written.
			if (journal == null) {
				return;
			}

			journal.setObjectXml(objectXml);
			journal.setIdUser(userId);
			journal.setCodeAction(codeAction);
			journal.setDateAction(new Date());

			JPA.getUtil().getEntityManager().persist(journal);

			if (SysConstants.SYSTEM_JOURNAL_FILESYSTEM_PATH != null) {
				byte[] data = Serializator.serialize2BArray(journal);
				// The path is joined as is, so it needs its own trailing separator: path plus
				// "id_42".
				String fileName = SysConstants.SYSTEM_JOURNAL_FILESYSTEM_PATH + "id_" + journal.getId();
				FileUtils.writeBytesToFile(fileName, data);
			}

		} catch (Exception e) {
			// Any failure, the file write included, is reported as DbErrorException.
			throw new DbErrorException(e);
		}
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("SUCCESSFUL Запис в журнала на обект от тип:{}", entity.getClass());
		}
	}
	
}
