/*
 * Checks the static validators of ValidationUtils with JUnit 5, pairing inputs that must pass with
 * near misses that must fail. Checks against today take their inputs from day(), so they follow
 * the run date. The last test reaches the same validators by type number through validateText and
 * by method name through invokeValidation.
 */
package com.ib.system.utils;

import static com.ib.system.utils.ValidationUtils.*;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ib.system.exceptions.InvalidParameterException;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.jupiter.api.Test;

/**
 * ValidationUtils. Валидните номера са сметнати отделно по контролните им суми.
 */
class ValidationUtilsTest {

	/**
	 * Gives today shifted by offset days as ddMMyyyy; Calendar.add carries over month and year
	 * ends, so day(1) on 31 December gives 01 January of the next year.
	 */
	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return new SimpleDateFormat("ddMMyyyy").format(c.getTime());
	}

	@Test
	void testIdentifiers() {
		assertTrue(isValidEGN("7501020018"));
		assertTrue(isValidEGN(" 0145234560 ")); // 2001 г. (месец + 40), с интервали
		assertFalse(isValidEGN("7501020017")); // грешна контролна цифра
		assertFalse(isValidEGN("7513020018")); // месец 13
		assertFalse(isValidEGN("750102001a"));
		assertFalse(isValidEGN(null));
		assertTrue(isValidLNCH("1001000004"));
		assertFalse(isValidLNCH("1001000005"));
		assertFalse(isValidLNCH("10010a0004"));
		assertTrue(isValidBULSTAT("831641791"));
		assertTrue(isValidBULSTAT("121759234")); // остатък 10 - второ смятане с тегла 3..10
		// The 13-digit form fails when only its last digit changes, so that digit is checked on
		// its own.
		assertTrue(isValidBULSTAT("8316417911238"));
		assertTrue(isValidBULSTAT("8316417911090")); // 13-та цифра: два пъти остатък 10 -> 0
		assertFalse(isValidBULSTAT("831641792"));
		assertFalse(isValidBULSTAT("8316417911239"));
		assertFalse(isValidBULSTAT("83164179A"));
		assertFalse(isValidBULSTAT("83164179"));
	}

	@Test
	void testTextChecks() {
		assertTrue(isBg("Иван") && !isBg("Ivan") && !isBg("Иван Петров"));
		assertTrue(isBgWithDash("Петрова-Иванова") && !isBgWithDash("Петрова Иванова"));
		assertTrue(isBgWithDashAndSpaces("Мария Петрова-Иванова") && !isBgWithDashAndSpaces("Мария, Петрова"));
		assertTrue(isBgWithDashSpacesAndComma("София, Младост-Дружба") && !isBgWithDashSpacesAndComma("София, Младост-1"));
		assertTrue(isBigBg("ИВАН") && !isBigBg("Иван"));
		assertTrue(isBigBgWithDash("ИВ-АН") && !isBigBgWithDash("ИВ АН"));
		assertTrue(isBigBgWithDashAndSpace("ИВ АН-ОВ") && !isBigBgWithDashAndSpace("ИВ ан"));
		assertTrue(isSmallBg("иван") && !isSmallBg("Иван"));
		assertTrue(isSmallBgWithDash("ив-ан") && !isSmallBgWithDash("ив ан"));
		assertTrue(isSmallBgWithDashAndSpace("ив ан-ов") && !isSmallBgWithDashAndSpace("Ив ан"));
		assertTrue(isLat("Ivan") && !isLat("Иван") && !isLat("Ivan1"));
		assertTrue(isLettersAndNumbers("Иван1Ivan") && !isLettersAndNumbers("Иван 1"));
		assertTrue(isBigLettersAndNumbers("АБ12CD") && !isBigLettersAndNumbers("Аб12"));
		assertTrue(isSmallLettersAndNumbers("аб12cd") && !isSmallLettersAndNumbers("АБ12"));
		// Numbers pass with a leading 0 or +359 and with spaces or dashes between groups, while
		// numbers starting 02 or 086 fail.
		assertTrue(isBgMobile("0888123456") && isBgMobile("+359898 123 456") && isBgMobile("0878-123-456"));
		assertFalse(isBgMobile("028123456") || isBgMobile("0868123456"));
		assertTrue(isEmailValid("ivan.petrov@mail.example.bg") && !isEmailValid("ivan@") && !isEmailValid("ivan petrov@mail.bg"));
		assertTrue(isDomainValid("mail.example.bg") && !isDomainValid("mail") && !isDomainValid("-mail.bg"));
		assertTrue(isNumber("-12.5") && !isNumber("12,5"));
		assertTrue(isNotBlank(" a") && !isNotBlank("  ") && !isNotBlank(null));
		// Surrounding spaces don't count, so " абв " has length 3; bounds that don't parse, "x"
		// and null, leave the length unchecked.
		assertTrue(isValidLength(" абв ", "2", "3") && !isValidLength("абвг", "2", "3") && isValidLength("абвг", "x", null));
		assertTrue(isValidValue("5.5", "1", "10") && !isValidValue("11", "1", "10") && !isValidValue("пет", null, null));
		// A decimal upper bound is accepted here, but a decimal value or an unparsable lower bound
		// fails, unlike isValidLength.
		assertTrue(isValidValueInteger("5", "1", "10.5") && !isValidValueInteger("5.5", "1", "10") && !isValidValueInteger("5", "a", null));
		// In yyMMdd, 29 February passes for year 00 but not for 01, month 51 passes as 11 plus 40,
		// and month 13 fails.
		assertTrue(isDate("000229") && !isDate("010229") && isDate("755102") && !isDate("751302") && !isDate("75ab02") && !isDate("7501"));
	}

	@Test
	void testDatesAgainstToday() {
		// Today satisfies the NotAfter and NotBefore checks but not OnlyAfter or OnlyBefore.
		assertTrue(isValidDateNotAfterToday(day(0)) && isValidDateNotAfterToday(day(-1)) && !isValidDateNotAfterToday(day(1)));
		assertTrue(isValidDateNotBeforeToday(day(0)) && isValidDateNotBeforeToday(day(1)) && !isValidDateNotBeforeToday(day(-1)));
		assertTrue(isValidDateOnlyAfterToday(day(1)) && !isValidDateOnlyAfterToday(day(0)));
		assertTrue(isValidDateOnlyBeforeToday(day(-1)) && !isValidDateOnlyBeforeToday(day(0)));
		assertFalse(isValidDateNotAfterToday("32132020")); // не е дата
		assertFalse(isValidDateNotAfterToday("31022020") || isValidDateNotAfterToday("01252020")); // 31 февруари, месец 25
	}

	@Test
	void testValidateTextInvokeAndList() throws Exception {
		// The index is the type number; the nulls at 0 and 20 mark types the loop skips.
		String[] good = { null, "7501020018", "1001000004", "831641791", "a@b.bg", "b.bg", "750102", "12", "x", "Ivan", "Иван", "Ив-ан",
			"Ив ан", "ИВ", "И-В", "И В", "ив", "и-в", "и в", day(-1), null, day(-1), day(1), "Иa1", "ИA1", "иa1", "0888123456" };
		for (int type = 1; type < good.length; type++) {
			if (good[type] != null) {
				assertTrue(validateText(good[type], type), "тип " + type);
				// Each checked type must reject the mixed string; type 8 gets a lone space
				// instead.
				assertFalse(validateText(type == 8 ? " " : "#1-@ x,йЙ", type), "тип " + type);
			}
		}
		assertTrue(validateText("@ !", 99)); // непознат тип - без проверка
		// Even an unchecked type rejects null.
		assertFalse(validateText(null, 99));

		assertTrue(invokeValidation("isValidEGN", "7501020018"));
		// Spaces around the name are ignored, so isValidEGN still runs and returns false.
		assertFalse(invokeValidation(" isValidEGN ", "7501020017"));
		assertTrue(invokeValidation(" ", "каквото и да е")); // без метод
		// An unknown name or a null value throws instead of returning false.
		assertThrows(InvalidParameterException.class, () -> invokeValidation("isUnknown", "x"));
		assertThrows(InvalidParameterException.class, () -> invokeValidation("isBg", null));

		// Each row's index 1 must name a public method of ValidationUtils.
		for (Object[] m : new ValidationUtils().getValidationMethodsList()) {
			assertTrue(Arrays.stream(ValidationUtils.class.getMethods()).anyMatch(x -> x.getName().equals(m[1])), (String) m[1]);
		}
	}
}
