/*
 * Checks the SQL fragments DialectConstructor builds for each vendor. PostgreSQL fragments are
 * placed into a SELECT through sql() and run on the test database, so the tests assert their
 * results. Oracle, SQL Server and Informix fragments are compared as text through check(), which
 * also requires null for a missing or unknown vendor name. A third test asks
 * IndexSQLServerDialect, a Hibernate Dialect, for the column types and Hibernate types it maps to
 * national-character JDBC types.
 */
package com.ib.system.db;

import static com.ib.system.db.DialectConstructor.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ib.system.IndexSQLServerDialect;
import com.ib.system.TestDb;

import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.function.Function;

import org.hibernate.dialect.Dialect;
import org.junit.jupiter.api.Test;

/**
 * DialectConstructor (PostgreSQL - изпълнено в базата; Oracle, SQL Server, Informix - текстът) и IndexSQLServerDialect.
 */
class DialectConstructorTest {

	/**
	 * GregorianCalendar months start at zero, so month 2 is March: D is 5 March 2024 10:20:30 in
	 * the default time zone, which is why every expected literal reads 2024-03-05.
	 */
	private static final Date D = new GregorianCalendar(2024, 2, 5, 10, 20, 30).getTime();
	/**
	 * The same moment as D, written as a PostgreSQL timestamp literal, for the methods that take
	 * an SQL expression rather than a Java Date.
	 */
	private static final String TS = "CAST('2024-03-05 10:20:30' AS timestamp)";

	/**
	 * Prefixes the fragment with SELECT and returns the single value TestDb.one reads back, so
	 * each fragment must form one complete select-list expression.
	 */
	private static Object sql(String select) throws Exception {
		return TestDb.one("SELECT " + select);
	}

	@Test
	void testPostgreSqlFormsOnTheDatabase() throws Exception {
		// The vendor name comes from the main JPA unit, so these assertions hold only while that
		// unit points at PostgreSQL.
		String pg = JPA.getUtil().getDbVendorName();
		assertEquals("ab", sql(concatSQLStr(pg, "'a'", "'b'")));
		// Concatenating with NULL still yields 'a', so the PostgreSQL form does not let a NULL
		// operand turn the whole result into NULL.
		assertEquals("a", sql(concatSQLStr(pg, "'a'", "NULL")));
		assertEquals("ab", sql("'a'" + getConcatSymbol(pg) + "'b'"));
		assertEquals("2024-03-05", sql(convertDateOnlyToSQLString(pg, D)).toString());
		// The date and time literals are cast back to timestamp and time, so the comparison uses
		// JDBC value types rather than the literal's text layout.
		assertEquals(Timestamp.valueOf("2024-03-05 10:20:30"), sql("CAST(" + convertDateToSQLString(pg, D) + " AS timestamp)"));
		assertEquals(Time.valueOf("10:20:30"), sql("CAST(" + convertTimeToSQLString(pg, D) + " AS time)"));
		assertEquals("05.03.2024 10:20:30", sql(convertSQLDateTimeToString(pg, TS)));
		assertEquals("05.03.2024", sql(convertSQLDateToString(pg, TS)));
		assertEquals("10:20:30", sql(convertSQLTimeToString(pg, TS)));
		// The mail form is a LIKE pattern with % on both sides of the value, so 'mail' matches
		// anywhere inside the address.
		assertEquals(true, sql("'ivan@mail.bg' LIKE " + convertSQLMail(pg, "'mail'")));
		// Start 2 and end 3 are inclusive 1-based positions, so the length passed on is 3 - 2 + 1
		// = 2 and 'abcdef' gives 'bc'; the Informix form keeps them as c[2,3].
		assertEquals("bc", sql(convertSQLSubstring(pg, "'abcdef'", 2, 3)));
		// The values arrive as 3, 1, 2 but are joined in the order of the last argument, giving
		// 1,2,3.
		assertEquals("1,2,3", sql(convertToDelimitedString(pg, "x", "(VALUES (3),(1),(2)) v(x)", "x")));
		assertEquals(true, sql(getDefaultSysdate(pg) + " = current_timestamp")); // с часа
		assertEquals(sql("current_date"), sql(returnSystemDate(pg)));
		// Longer than the limit of 3, so it is cut to 3 characters and '...' is appended; the next
		// assertion shows that exactly 3 characters come back unchanged.
		assertEquals("abc...", sql(limitBigString(pg, "'abcdef'", 3)));
		assertEquals("abc", sql(limitBigString(pg, "'abc'", 3)));
		assertEquals("x", sql(nvl(pg, "NULL", "'x'")));
		assertEquals("a b", sql(trim(pg, "'  a b '")));
	}

	/** Oracle, SQL Server, Informix; без диалект и с непознат - null */
	private static void check(Function<String, String> f, String oracle, String sqlServer, String informix) {
		// Each function is applied to the three vendor names in turn, then to null and to an
		// unknown name, and both of those must give null.
		assertEquals(oracle, f.apply("ORACLE"));
		assertEquals(sqlServer, f.apply("SQLSERVER"));
		assertEquals(informix, f.apply("INFORMIX"));
		assertNull(f.apply(null));
		assertNull(f.apply("MYSQL"));
	}

	@Test
	void testOtherDialects() {
		// Oracle and Informix concatenate with ||, SQL Server with +.
		check(d -> concatSQLStr(d, "a", "b"), "a || b", "a + b", "a || b");
		check(d -> convertDateOnlyToSQLString(d, D), "TO_DATE('2024-03-05','yyyy-mm-dd')", "CAST('2024-03-05' AS date)",
			"TO_DATE('2024-03-05', '%Y-%m-%d')");
		check(d -> convertDateToSQLString(d, D), "TO_DATE('2024-03-05 10:20:30','yyyy-mm-dd HH24:MI:SS')",
			"CAST('2024-03-05 10:20:30' AS datetime)", "TO_DATE('2024-03-05 10:20:30', '%Y-%m-%d %H:%M:%S')");
		check(d -> convertTimeToSQLString(d, D), "TO_DATE('10:20:30','HH24:MI:SS')", "CAST('10:20:30' AS datetime)",
			"TO_DATE('10:20:30', '%H:%M:%S')");
		check(d -> convertSQLDateTimeToString(d, "c"), "TO_CHAR(c, 'dd.mm.yyyy HH24:MI:SS')",
			"CONVERT (varchar ,c ,104)+' '+CONVERT (varchar ,c ,108)", "TO_CHAR(c, '%d.%m.%Y %H:%M:%S')");
		check(d -> convertSQLDateToString(d, "c"), "TO_CHAR(c, 'dd.mm.yyyy')", "CONVERT (varchar ,c ,104)", "TO_CHAR(c, '%d.%m.%Y')");
		check(d -> convertSQLTimeToString(d, "c"), "TO_CHAR(c, 'HH24:MI:SS')", "CONVERT (varchar ,c ,108)", "TO_CHAR(c, '%H:%M:%S')");
		check(d -> convertSQLMail(d, "v"), "'%'||v||'%'", "'%'+v+'%'", "'%'||v||'%'");
		check(d -> convertSQLSubstring(d, "c", 2, 3), "SUBSTR(c,2,2)", "SUBSTRING(c,2,2)", "c[2,3]");
		// The Informix form aggregates nothing: it returns the column expression alone and ignores
		// the table and the order.
		check(d -> convertToDelimitedString(d, "c", "t", "o"), " (select LISTAGG (c, ',') WITHIN GROUP (ORDER BY o) FROM t) ",
			" (STUFF((SELECT CONCAT (',' , c) FROM t ORDER BY o FOR XML PATH('')), 1, 1, '')) ", "c");
		check(d -> getDefaultSysdate(d), "sysdate", "SYSDATETIME()", "current");
		check(d -> returnSystemDate(d), "sysdate", "getdate()", "current");
		check(d -> limitBigString(d, "c", 3), " CASE WHEN LENGTH(c) > 3 THEN DBMS_LOB.SUBSTR(c,3,1) || '...' ELSE TO_CHAR(c) END ",
			" CASE WHEN LEN(c) > 3 THEN SUBSTRING(c,1,3) + '...' ELSE c END ", " CASE WHEN LENGTH(c) > 3 THEN SUBSTR(c,1,3) || '...' ELSE c END ");
		check(d -> nvl(d, "c", 0), "NVL(c,0)", "ISNULL(c,0)", "NVL(c,0)");
		check(d -> trim(d, "c"), "TRIM(c)", "LTRIM(RTRIM(c))", "TRIM(c)");
		// Unlike the other methods, getConcatSymbol falls back to || for a null vendor instead of
		// returning null.
		assertEquals(" + ", getConcatSymbol("SQLSERVER"));
		assertEquals(" || ", getConcatSymbol("ORACLE"));
		assertEquals(" || ", getConcatSymbol("INFORMIX"));
		assertEquals(" || ", getConcatSymbol(null));
	}

	@Test
	void testIndexSQLServerDialect() {
		// No connection or session is used here; the assertions read only the dialect's type
		// mappings.
		Dialect d = new IndexSQLServerDialect();
		assertEquals("nchar(1)", d.getTypeName(Types.NCHAR));
		// A length of 4000 keeps nvarchar(4000), while 4001 switches to nvarchar(max), the same as
		// NVARCHAR with no length.
		assertEquals("nvarchar(4000)", d.getTypeName(Types.NVARCHAR, 4000, 0, 0));
		assertEquals("nvarchar(max)", d.getTypeName(Types.NVARCHAR, 4001, 0, 0));
		assertEquals("nvarchar(max)", d.getTypeName(Types.NVARCHAR));
		assertEquals("nvarchar(max)", d.getTypeName(Types.LONGNVARCHAR));
		assertEquals("nvarchar(max)", d.getTypeName(Types.NCLOB));
		// getHibernateTypeName gives the Hibernate type name each national-character JDBC type
		// maps back to.
		assertEquals("character", d.getHibernateTypeName(Types.NCHAR));
		assertEquals("string", d.getHibernateTypeName(Types.NVARCHAR));
		assertEquals("text", d.getHibernateTypeName(Types.LONGNVARCHAR));
		assertEquals("clob", d.getHibernateTypeName(Types.NCLOB));
	}
}
