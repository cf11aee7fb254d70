/*
 * Checks SearchUtils: the as* methods that turn native query column values into Java types, where
 * null stays null and a wrong type throws IllegalArgumentException, and the string helpers used
 * for search criteria.
 */
package com.ib.system.utils;

import static com.ib.system.utils.SearchUtils.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

/**
 * SearchUtils: преобразуванията на стойностите от native заявките и текстовите помощници на DAO-тата.
 */
class SearchUtilsTest {

	@Test
	void testAsConversions() {
		// 5.7 is truncated to 5, not rounded.
		assertEquals(5, asInteger(new BigDecimal("5.7")));
		assertEquals(7L, asLong(BigInteger.valueOf(7)));
		assertEquals(2.5, asDouble(new BigDecimal("2.5")));
		// Booleans are taken as they are; numbers are true when non-zero.
		assertTrue(asBoolean(Boolean.TRUE) && asBoolean((short) 1) && !asBoolean(BigDecimal.ZERO));
		Timestamp ts = new Timestamp(0);
		// A Timestamp is returned as the same instance.
		assertSame(ts, asDate(ts));
		assertEquals("12", asString(12));
		assertNull(asInteger(null));
		assertNull(asBoolean(null));
		assertNull(asString(null));
		// Strings are not parsed: even "5" and a date text throw.
		assertThrows(IllegalArgumentException.class, () -> asBoolean("да"));
		assertThrows(IllegalArgumentException.class, () -> asInteger("5"));
		assertThrows(IllegalArgumentException.class, () -> asDate("01.01.2020"));
	}

	@Test
	void testStringHelpers() {
		// Trims and ignores case, Cyrillic included.
		assertTrue(equalsCI(" Абв ", "аБВ"));
		// Empty or null values are never equal.
		assertFalse(equalsCI("", "") || equalsCI(null, "a"));
		assertEquals("", exactly(null));
		// Trims and wraps the text in % for a LIKE match.
		assertEquals("%ив%", incomplete(" ив "));
		assertTrue(isEmpty(" ") && isEmpty(null) && !isEmpty("a"));
		assertNull(trimToNULL("  "));
		assertEquals("a", trimToNULL(" a "));
		assertEquals("АБ", trimToNULL_Upper(" аб "));
	}
}
