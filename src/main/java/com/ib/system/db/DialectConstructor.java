package com.ib.system.db;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Constructs some SQL strings, depending of SQL dialect. Manage functions and operations, which are not the same or absent in different
 * SQL-servers.
 * 
 */
public class DialectConstructor {

	/**
	 * Logging
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(DialectConstructor.class);

	/**
	 * Dialect names are matched as case-sensitive substrings of the caller's dialect string, so
	 * any value containing one of these words in upper case selects that branch.
	 */
	private static final String POSTGRESQL_DIALECT = "POSTGRESQL";
	private static final String SQLSERVER_DIALECT = "SQLSERVER";
	private static final String INFORMIX_DIALECT = "INFORMIX";
	private static final String ORACLE_DIALECT = "ORACLE";

	/**
	 * Build a SQL string, which concatenates two arguments.
	 * 
	 * @param dialect SQL server dialect
	 * @param value1 first argument
	 * @param value2 second argument value
	 * @return SQL string
	 */
	public static String concatSQLStr(String dialect, String value1, String value2) {

		// A null dialect yields null, and an unrecognised one logs an error and also yields null.
		// Callers that build SQL from the result must handle null.
		if (dialect == null) {
			return null;
		}

		LOGGER.debug("concatSQLStr.dialect={}", dialect);
		String rezult = null;

		// Branches are tested in the order Oracle, Informix, SQL Server, PostgreSQL, so a dialect
		// string containing several names takes the first match. Only the PostgreSQL form wraps
		// each operand in coalesce, so there a NULL operand acts as an empty string instead of
		// turning the whole result into NULL.
		if (dialect.indexOf(ORACLE_DIALECT) != -1) {
			// Oracle
			rezult = value1 + " || " + value2;
		} else if (dialect.indexOf(INFORMIX_DIALECT) != -1) {
			// Informix
			rezult = value1 + " || " + value2;
		} else if (dialect.indexOf(SQLSERVER_DIALECT) != -1) {
			// MS SQL Server
			rezult = value1 + " + " + value2;
		} else if (dialect.indexOf(POSTGRESQL_DIALECT) != -1) {
			// PostgreSQL
			rezult = "coalesce(" + value1 + ",'') || coalesce(" + value2 + ", '')";
		} else {
			LOGGER.error("concatSQLStr.UNSUPPORTED.dialect");
		}

		return rezult;
	}

	/**
	 * Build a SQL string, which represents a date only.
	 * 
	 * @param dialect SQL server dialect
	 * @param dat the DATE object
	 * @return SQL string
	 */
	public static String convertDateOnlyToSQLString(String dialect, Date dat) {

		if (dialect == null) {
			return null;
		}

		LOGGER.debug("convertDateOnlyToSQLString.dialect={}", dialect);
		String rezult = null;

		// Each call creates its own SimpleDateFormat because that class is not thread-safe. The
		// date is formatted in the JVM default time zone.
		if (dialect.indexOf(ORACLE_DIALECT) != -1) {
			// Oracle
			SimpleDateFormat sdtf = new SimpleDateFormat("yyyy-MM-dd");
			rezult = "TO_DATE('" + sdtf.format(dat) + "','yyyy-mm-dd')";
		} else if (dialect.indexOf(INFORMIX_DIALECT) != -1) {
			// Informix
			SimpleDateFormat sdtf = new SimpleDateFormat("yyyy-MM-dd");
			rezult = "TO_DATE('" + sdtf.format(dat) + "', '%Y-%m-%d')";
		} else if (dialect.indexOf(SQLSERVER_DIALECT) != -1) {
			// MS SQL Server
			SimpleDateFormat sdtf = new SimpleDateFormat("yyyy-MM-dd");
			rezult = "CAST('" + sdtf.format(dat) + "' AS date)";
		} else if (dialect.indexOf(POSTGRESQL_DIALECT) != -1) {
			// PostgreSQL
			SimpleDateFormat sdtf = new SimpleDateFormat("yyyy-MM-dd");
			rezult = "TO_DATE('" + sdtf.format(dat) + "','yyyy-mm-dd')";
		} else {
			LOGGER.error("convertDateOnlyToSQLString.UNSUPPORTED.dialect");
		}

		return rezult;
	}

	/**
	 * Build a SQL string, which represents a date (calendar day) with time.
	 * 
	 * @param dialect SQL server dialect
	 * @param dat the DATE object
	 * @return SQL string
	 */
	public static String convertDateToSQLString(String dialect, Date dat) {

		if (dialect == null) {
			return null;
		}

		LOGGER.debug("convertDateToSQLString.dialect={}", dialect);
		String rezult = null;

		if (dialect.indexOf(ORACLE_DIALECT) != -1) {
			// Oracle
			SimpleDateFormat sdtf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Java HH is the 0-23 hour, matching HH24. In the Oracle and PostgreSQL patterns mm is
			// month and MI is minutes, while in the Java pattern MM is month and mm is minutes.
			rezult = "TO_DATE('" + sdtf.format(dat) + "','yyyy-mm-dd HH24:MI:SS')";
		} else if (dialect.indexOf(INFORMIX_DIALECT) != -1) {
			// Informix
			SimpleDateFormat sdtf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			rezult = "TO_DATE('" + sdtf.format(dat) + "', '%Y-%m-%d %H:%M:%S')";
		} else if (dialect.indexOf(SQLSERVER_DIALECT) != -1) {
			// MS SQL Server
			SimpleDateFormat sdtf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			rezult = "CAST('" + sdtf.format(dat) + "' AS datetime)";
		} else if (dialect.indexOf(POSTGRESQL_DIALECT) != -1) {
			// PostgreSQL
			SimpleDateFormat sdtf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// PostgreSQL gets a bare quoted literal, so its type comes from the surrounding
			// expression, for example a comparison with a timestamp column.
			rezult = "'" + sdtf.format(dat) + "'";
		} else {
			LOGGER.error("convertDateToSQLString.UNSUPPORTED.dialect");
		}

		return rezult;
	}

	/**
	 * Build a SQL string, which converts date, time value to string like 'dd.mm.yyyy hh:mi:ss'
	 * 
	 * @param dialect SQL server dialect
	 * @param columnName the column name (can be SQL expression)
	 * @return SQL string
	 */
	public static String convertSQLDateTimeToString(String dialect, String columnName) {

		if (dialect == null) {
			return null;
		}

		LOGGER.debug("convertSQLDateTimeToString.dialect={}", dialect);
		String rezult = null;

		// SQL Server style 104 gives dd.mm.yyyy and style 108 gives hh:mi:ss, and joining them
		// with a space matches the other dialects. columnName is written into the SQL twice, so
		// the expression is evaluated twice.
		if (dialect.indexOf(ORACLE_DIALECT) != -1) {
			// Oracle
			rezult = "TO_CHAR(" + columnName + ", 'dd.mm.yyyy HH24:MI:SS')";
		} else if (dialect.indexOf(INFORMIX_DIALECT) != -1) {
			// Informix
			rezult = "TO_CHAR(" + columnName + ", '%d.%m.%Y %H:%M:%S')";
		} else if (dialect.indexOf(SQLSERVER_DIALECT) != -1) {
			// MS SQL Server
			rezult = "CONVERT (varchar ," + columnName + " ,104)+' '+CONVERT (varchar ," + columnName + " ,108)";
		} else if (dialect.indexOf(POSTGRESQL_DIALECT) != -1) {
			// PostgreSQL
			rezult = "TO_CHAR(" + columnName + ", 'dd.mm.yyyy HH24:MI:SS')";
		} else {
			LOGGER.error("convertSQLDateTimeToString.UNSUPPORTED.dialect");
		}

		return rezult;
	}

	/**
	 * Build a SQL string, which converts date value to string like 'dd.mm.yyyy'
	 * 
	 * @param dialect SQL server dialect
	 * @param columnName the column name (can be SQL expression)
	 * @return SQL string
	 */
	public static String convertSQLDateToString(String dialect, String columnName) {

		if (dialect == null) {
			return null;
		}

		LOGGER.debug("convertSQLDateToString.dialect={}", dialect);
		String rezult = null;

		if (dialect.indexOf(ORACLE_DIALECT) != -1) {
			// Oracle
			rezult = "TO_CHAR(" + columnName + ", 'dd.mm.yyyy')";
		} else if (dialect.indexOf(INFORMIX_DIALECT) != -1) {
			// Informix
			rezult = "TO_CHAR(" + columnName + ", '%d.%m.%Y')";
		} else if (dialect.indexOf(SQLSERVER_DIALECT) != -1) {
			// MS SQL Server
			rezult = "CONVERT (varchar ," + columnName + " ,104)";
		} else if (dialect.indexOf(POSTGRESQL_DIALECT) != -1) {
			// PostgreSQL
			rezult = "to_char(" + columnName + " , 'dd.mm.yyyy')";
		} else {
			LOGGER.error("convertSQLDateToString.UNSUPPORTED.dialect");
		}

		return rezult;
	}

	/**
	 * Build a SQL string, which modifies parameter and makes it suitable for case-insensive search.
	 * 
	 * @param dialect SQL server dialect
	 * @param value the argument value
	 * @return SQL string
	 */
	public static String convertSQLMail(String dialect, String value) {

		if (dialect == null) {
			return null;
		}

		LOGGER.debug("convertSQLMail.dialect={}", dialect);
		String rezult = null;

		// value is inserted as it stands, so it must already be a SQL expression or a quoted
		// literal. The result surrounds it with % wildcards for LIKE, joined with + on SQL Server
		// and || elsewhere.
		if (dialect.indexOf(ORACLE_DIALECT) != -1) {
			// Oracle
			rezult = "'%'||" + value + "||'%'";
		} else if (dialect.indexOf(INFORMIX_DIALECT) != -1) {
			// Informix
			rezult = "'%'||" + value + "||'%'";
		} else if (dialect.indexOf(SQLSERVER_DIALECT) != -1) {
			// MS SQL Server
			rezult = "'%'+" + value + "+'%'";
		} else if (dialect.indexOf(POSTGRESQL_DIALECT) != -1) {
			// PostgreSQL
			rezult = "'%'||" + value + "||'%'";
		} else {
			LOGGER.error("convertSQLMail.UNSUPPORTED.dialect");
		}

		return rezult;
	}

	/**
	 * Build SQL string to get a substring from a string argument.
	 * 
	 * @param dialect SQL server dialect
	 * @param columnName the column name (can be SQL expression)
	 * @param begin substring begin index
	 * @param end substring end index
	 * @return SQL string
	 */
	public static String convertSQLSubstring(String dialect, String columnName, int begin, int end) {

		if (dialect == null) {
			return null;
		}

		LOGGER.debug("convertSQLSubstring.dialect={}", dialect);
		String rezult = null;

		// begin and end are 1-based and both inclusive, so the length is end - begin + 1. For
		// example, begin 3 and end 7 gives SUBSTR(col,3,5), the same characters as the Informix
		// form col[3,7]. If end is less than begin, the length is zero or negative.
		if (dialect.indexOf(ORACLE_DIALECT) != -1) {
			// Oracle
			rezult = "SUBSTR(" + columnName + "," + begin + "," + (end - begin + 1) + ")";
		} else if (dialect.indexOf(INFORMIX_DIALECT) != -1) {
			// Informix
			rezult = columnName + "[" + begin + "," + end + "]";
		} else if (dialect.indexOf(SQLSERVER_DIALECT) != -1) {
			// MS SQL Server
			rezult = "SUBSTRING(" + columnName + "," + begin + "," + (end - begin + 1) + ")";
		} else if (dialect.indexOf(POSTGRESQL_DIALECT) != -1) {
			// PostgreSQL
			rezult = "SUBSTR(" + columnName + "," + begin + "," + (end - begin + 1) + ")";
		} else {
			LOGGER.error("convertSQLSubstring.UNSUPPORTED.dialect");
		}

		return rezult;
	}

	/**
	 * Build a SQL string, which converts time value to string like 'hh:mi:ss'
	 * 
	 * @param dialect SQL server dialect
	 * @param columnName the column name (can be SQL expression)
	 * @return the SQL string
	 */
	public static String convertSQLTimeToString(String dialect, String columnName) {

		if (dialect == null) {
			return null;
		}

		LOGGER.debug("convertSQLTimeToString.dialect={}", dialect);
		String rezult = null;

		if (dialect.indexOf(ORACLE_DIALECT) != -1) {
			// Oracle
			rezult = "TO_CHAR(" + columnName + ", 'HH24:MI:SS')";
		} else if (dialect.indexOf(INFORMIX_DIALECT) != -1) {
			// Informix
			rezult = "TO_CHAR(" + columnName + ", '%H:%M:%S')";
		} else if (dialect.indexOf(SQLSERVER_DIALECT) != -1) {
			// MS SQL Server
			rezult = "CONVERT (varchar ," + columnName + " ,108)";
		} else if (dialect.indexOf(POSTGRESQL_DIALECT) != -1) {
			// PostgreSQL
			rezult = "TO_CHAR(" + columnName + ", 'HH24:MI:SS')";
		} else {
			LOGGER.error("convertSQLTimeToString.UNSUPPORTED.dialect");
		}

		return rezult;
	}

	/**
	 * Build a SQL string, which represents a date (only clock time without date)
	 * 
	 * @param dialect dialect SQL server dialect
	 * @param dat the DATE object, which holds the clock time
	 * @return the SQL string
	 */
	public static String convertTimeToSQLString(String dialect, Date dat) {

		if (dialect == null) {
			return null;
		}

		LOGGER.debug("convertTimeToSQLString.dialect={}", dialect);
		String rezult = null;

		if (dialect.indexOf(ORACLE_DIALECT) != -1) {
			// Oracle
			SimpleDateFormat sdtf = new SimpleDateFormat("HH:mm:ss");
			rezult = "TO_DATE('" + sdtf.format(dat) + "','HH24:MI:SS')";
		} else if (dialect.indexOf(INFORMIX_DIALECT) != -1) {
			// Informix
			SimpleDateFormat sdtf = new SimpleDateFormat("HH:mm:ss");
			rezult = "TO_DATE('" + sdtf.format(dat) + "', '%H:%M:%S')";
		} else if (dialect.indexOf(SQLSERVER_DIALECT) != -1) {
			// MS SQL Server
			SimpleDateFormat sdtf = new SimpleDateFormat("HH:mm:ss");
			// The time-only text is cast to datetime, so the value also carries that type's
			// default base date.
			rezult = "CAST('" + sdtf.format(dat) + "' AS datetime)";
		} else if (dialect.indexOf(POSTGRESQL_DIALECT) != -1) {
			// PostgreSQL
			SimpleDateFormat sdtf = new SimpleDateFormat("HH:mm:ss");
			rezult = "'" + sdtf.format(dat) + "'";
		} else {
			LOGGER.error("convertTimeToSQLString.UNSUPPORTED.dialect");
		}

		return rezult;
	}

	/**
	 * Build select query for Uni-Group aggregate function. Returns SQL select query, which transforms set of rows to single string with
	 * delimiters. For example, if slq script is something like 'select ID, NAME from DOCUMENTS', the query itself returns string like:
	 * '10,11,12,13,14,15'
	 * 
	 * @param dialect SQL server dialect
	 * @param columnName names of columns to merge in one string
	 * @param from FROM part of SQL-string
	 * @param order an ORDER BY part of SQL string
	 * @return SQL string
	 */
	public static String convertToDelimitedString(String dialect, String columnName, String from, String order) {

		if (dialect == null) {
			return null;
		}

		LOGGER.debug("convertToDelimitedString.dialect={}", dialect);
		String rezult = null;

		// For SQL Server, FOR XML PATH('') joins the ',value' pieces into one string that starts
		// with a comma, and STUFF(..., 1, 1, '') deletes that first character, so ",10,11" becomes
		// "10,11". PostgreSQL casts to VARCHAR because STRING_AGG aggregates text. The order value
		// follows ORDER BY directly, so an empty value gives invalid SQL for Oracle, SQL Server
		// and PostgreSQL. Informix returns columnName unchanged and ignores from and order.
		if (dialect.indexOf(ORACLE_DIALECT) != -1) {
			// Oracle
			rezult = " (select LISTAGG (" + columnName + ", ',') WITHIN GROUP (ORDER BY " + order + ") FROM " + from + ") ";
		} else if (dialect.indexOf(INFORMIX_DIALECT) != -1) {
			// Informix
			rezult = columnName;
		} else if (dialect.indexOf(SQLSERVER_DIALECT) != -1) {
			// MS SQL Server
			rezult = " (STUFF((SELECT CONCAT (',' , " + columnName + ") FROM " + from + " ORDER BY " + order + " FOR XML PATH('')), 1, 1, '')) ";
		} else if (dialect.indexOf(POSTGRESQL_DIALECT) != -1) {
			// PostgreSQL
			rezult = " (select STRING_AGG (CAST (" + columnName + " AS VARCHAR), ',' ORDER BY " + order + " ) FROM " + from + ") ";
		} else {
			LOGGER.error("convertToDelimitedString.UNSUPPORTED.dialect");
		}

		return rezult;
	}

	/**
	 * For construction of SQL queries with text fields.
	 * <p>
	 * Gets a symbol, which SQL server uses to concatenate strings, for example, in SQL UPDATE query.
	 * 
	 * @param dialect SQL server dialect
	 * @return the concat symbol
	 */
	public static String getConcatSymbol(String dialect) {

		// Unlike the other methods, a null or unrecognised dialect gets " || " here instead of
		// null, and no error is logged. The spaces on both sides let callers place the symbol
		// directly between operands.
		if (dialect == null) {
			LOGGER.debug("getConcatSymbol.dialect=NULL");
			return " || ";
		}

		LOGGER.debug("getConcatSymbol.dialect={}", dialect);

		if (dialect.indexOf(ORACLE_DIALECT) != -1) {
			// Oracle
			return " || ";
		} else

			if (dialect.indexOf(INFORMIX_DIALECT) != -1) {
			// Informix
			return " || ";
		} else

			if (dialect.indexOf(SQLSERVER_DIALECT) != -1) {
			// MS SQL Server
			return " + ";
		} else if (dialect.indexOf(POSTGRESQL_DIALECT) != -1) {
			// PostgreSQL
			return " || ";
		}

		return " || ";
	}

	/**
	 * Build a SQL string, which gets the clock time from system. For example, in Oracle this is 'sysdate' keyword.
	 * 
	 * @param dialect SQL server dialect
	 * @return the SQl string
	 */
	public static String getDefaultSysdate(String dialect) {

		if (dialect == null) {
			return null;
		}

		LOGGER.debug("getDefaultSysdate.dialect={}", dialect);
		String rezult = null;

		if (dialect.indexOf(ORACLE_DIALECT) != -1) {
			// Oracle
			rezult = "sysdate";
		} else if (dialect.indexOf(INFORMIX_DIALECT) != -1) {
			// Informix
			rezult = "current";
		} else if (dialect.indexOf(SQLSERVER_DIALECT) != -1) {
			// MS SQL Server
			rezult = "SYSDATETIME()";
		} else if (dialect.indexOf(POSTGRESQL_DIALECT) != -1) {
			// PostgreSQL
			rezult = "current_timestamp";
		} else {
			LOGGER.error("getDefaultSysdate.UNSUPPORTED.dialect");
		}

		return rezult;
	}

	/**
	 * Build a SQL string, which returns string with limited length. If string, obtained from database has length, limited by some number,
	 * substring is returned. The lrngth of substring equals the limit.
	 * 
	 * @param dialect SQL server dialect
	 * @param columnName the column name with string value
	 * @param limit the limit
	 * @return SQL string
	 */
	public static String limitBigString(String dialect, String columnName, int limit) {

		if (dialect == null) {
			return null;
		}

		LOGGER.debug("limitBigString.dialect={}", dialect);
		String rezult = null;

		// A truncated value is limit characters plus '...', so it is up to limit + 3 long; limit
		// 10 on a 25-character text gives 13 characters. A value exactly limit long is returned
		// whole. DBMS_LOB.SUBSTR takes the amount before the offset, the reverse of SUBSTR.
		// TO_CHAR in the ELSE branch gives both branches a character type.
		if (dialect.indexOf(ORACLE_DIALECT) != -1) {
			// Oracle
			rezult = " CASE WHEN LENGTH(" + columnName + ") > " + limit + " THEN DBMS_LOB.SUBSTR(" + columnName + "," + limit
					+ ",1) || '...' ELSE TO_CHAR(" + columnName + ") END ";
		} else if (dialect.indexOf(INFORMIX_DIALECT) != -1) {
			// Informix
			rezult = " CASE WHEN LENGTH(" + columnName + ") > " + limit + " THEN SUBSTR(" + columnName + ",1," + limit + ") || '...' ELSE "
					+ columnName + " END ";
		} else if (dialect.indexOf(SQLSERVER_DIALECT) != -1) {
			// MS SQL Server
			rezult = " CASE WHEN LEN(" + columnName + ") > " + limit + " THEN SUBSTRING(" + columnName + ",1," + limit + ") + '...' ELSE "
					+ columnName + " END ";
		} else if (dialect.indexOf(POSTGRESQL_DIALECT) != -1) {
			// PostgreSQL
			rezult = " CASE WHEN LENGTH(" + columnName + ") > " + limit + " THEN SUBSTR(" + columnName + ",1," + limit + ") || '...' ELSE "
					+ columnName + " END ";
		} else {
			LOGGER.error("limitBigString.UNSUPPORTED.dialect");
		}

		return rezult;
	}
	
	
	/**
	 * Build a SQL string, which return value alternative for NULL. If value in columnName is NULL, the SQL returns value in parameter Object value.
	 * 
	 * @param dialect SQL server dialect
	 * @param columnName the column name with string value
	 * @param value the alternative value for NULL
	 * @return SQL string
	 */
	public static String nvl(String dialect, String columnName,  Object value) {

		if (dialect == null) {
			return null;
		}

		LOGGER.debug("nvl.dialect={}", dialect);
		String rezult = null;

		// value is appended through string conversion, so a string value must already carry its
		// own quotes. A Java null becomes the text null, which SQL reads as NULL.
		if (dialect.indexOf(ORACLE_DIALECT) != -1) {
			// Oracle
			rezult = "NVL(" + columnName + "," + value + ")";
		} else if (dialect.indexOf(INFORMIX_DIALECT) != -1) {
			// Informix
			rezult = "NVL(" + columnName + "," + value + ")";
		} else if (dialect.indexOf(SQLSERVER_DIALECT) != -1) {
			// MS SQL Server
			rezult = "ISNULL(" + columnName + "," + value + ")";
		} else if (dialect.indexOf(POSTGRESQL_DIALECT) != -1) {
			// PostgreSQL
			rezult = "COALESCE(" + columnName + "," + value + ")";
		} else {
			LOGGER.error("nvl.UNSUPPORTED.dialect");
		}

		return rezult;
	}
	
	
	/**
	 * Build a SQL string, which return system date of database server.
	 * 
	 * @param dialect SQL server dialect
	 * @return SQL string
	 */
	public static String returnSystemDate(String dialect) {

		if (dialect == null) {
			return null;
		}

		LOGGER.debug("returnSystemDate.dialect={}", dialect);
		String rezult = null;

		// Oracle sysdate and Informix current include the time of day, but PostgreSQL current_date
		// is a date only. getDefaultSysdate uses current_timestamp and SYSDATETIME() instead.
		if (dialect.indexOf(ORACLE_DIALECT) != -1) {
			// Oracle
			rezult = "sysdate";
		} else if (dialect.indexOf(INFORMIX_DIALECT) != -1) {
			// Informix
			rezult = "current";
		} else if (dialect.indexOf(SQLSERVER_DIALECT) != -1) {
			// MS SQL Server
			rezult = "getdate()";
		} else if (dialect.indexOf(POSTGRESQL_DIALECT) != -1) {
			// PostgreSQL
			rezult = "current_date";
		} else {
			LOGGER.error("returnSystemDate.UNSUPPORTED.dialect");
		}

		return rezult;
	}

	/**
	 * Build a SQL string, which trimm argument from blank characters at its begin and end.
	 * 
	 * @param dialect SQL server dialect
	 * @param columnName the column name (can be SQL expression)
	 * @return SQL string
	 */
	public static String trim(String dialect, String columnName) {

		if (dialect == null) {
			return null;
		}

		LOGGER.debug("trim.dialect={}", dialect);
		String rezult = null;

		if (dialect.indexOf(ORACLE_DIALECT) != -1) {
			// Oracle
			rezult = "TRIM(" + columnName + ")";
		} else if (dialect.indexOf(INFORMIX_DIALECT) != -1) {
			// Informix
			rezult = "TRIM(" + columnName + ")";
		} else if (dialect.indexOf(SQLSERVER_DIALECT) != -1) {
			// MS SQL Server
			rezult = "LTRIM(RTRIM(" + columnName + "))";
		} else if (dialect.indexOf(POSTGRESQL_DIALECT) != -1) {
			// PostgreSQL
			rezult = "TRIM(" + columnName + ")";
		} else {
			LOGGER.error("trim.UNSUPPORTED.dialect");
		}

		return rezult;
	}

	/**
	 * Default constructor (empty private), prevents creation of object.
	 */
	private DialectConstructor() {
		// empty private, prevents creation of object
	}
}
