/*
 * Table-driven check of NumberToWords: numberToText in masculine and feminine gender, including
 * negative numbers and the "и" before the last group, and numberToLev for sums in leva and
 * stotinki with rounding and an upper limit.
 */
package com.ib.system.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/**
 * NumberToWords: числа с думи в мъжки и женски род и суми в лева.
 */
class NumberToWordsTest {

	@Test
	void testNumberToText() {
		// Thousands stay feminine in both genders ("двадесет и една хиляди"); only the units group
		// follows the flag, e.g. 21000001 ends "и един" versus "и една".
		Object[][] cases = { // число, мъжки род, женски род
			{ 0L, "нула", "нула" }, { 2L, "два", "две" }, { 15L, "петнадесет", "петнадесет" },
			{ 21L, "двадесет и един", "двадесет и една" }, { 110L, "сто и десет", "сто и десет" },
			{ 121L, "сто двадесет и един", "сто двадесет и една" }, { 1002L, "хиляда и два", "хиляда и две" },
			{ 2000L, "две хиляди", "две хиляди" }, { 21000L, "двадесет и една хиляди", "двадесет и една хиляди" },
			{ 2000000L, "два милиона", "два милиона" }, { 1000100L, "един милион и сто", "един милион и сто" },
			{ 21000001L, "двадесет и един милиона и един", "двадесет и един милиона и една" },
			{ 1234567890L, "един милиард двеста тридесет и четири милиона петстотин шестдесет и седем хиляди осемстотин и деветдесет", null },
			{ -5L, "минус пет", "минус пет" } };
		for (Object[] c : cases) {
			assertEquals(c[1], NumberToWords.numberToText((Long) c[0], false));
			// A null third column skips the feminine check.
			if (c[2] != null) {
				assertEquals(c[2], NumberToWords.numberToText((Long) c[0], true));
			}
		}
	}

	@Test
	void testNumberToLev() {
		assertEquals("четиристотин петдесет и шест лева и шестдесет и една стотинки", NumberToWords.numberToLev(456.61));
		assertEquals("един лев и една стотинка", NumberToWords.numberToLev(1.01));
		// 1.995 leva is 199.5 stotinki, rounded to 200, i.e. two leva with no stotinki part.
		assertEquals("два лева", NumberToWords.numberToLev(1.995)); // 99,5 стотинки се закръглят до лев
		assertEquals("две хиляди лева", NumberToWords.numberToLev(2000));
		// Two billion leva is rejected with NumberFormatException.
		assertThrows(NumberFormatException.class, () -> NumberToWords.numberToLev(2e9));
	}
}
