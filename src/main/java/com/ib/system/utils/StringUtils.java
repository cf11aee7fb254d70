package com.ib.system.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Помощни методи за работа с текст.
 */
public class StringUtils {

	private static final Pattern DIGITS = Pattern.compile("\\d+");

	private StringUtils() {
	}

	/** @return дали текстът е валиден e-mail адрес */
	public static boolean isEmailValid(String email) {
		return email != null && ValidationUtils.isEmailValid(email);
	}

	/** @return поредиците от цифри в текста, по реда им */
	public static ArrayList<String> getNumbersFromString(String text) {
		ArrayList<String> result = new ArrayList<>();
		if (text != null) {
			Matcher m = DIGITS.matcher(text);
			while (m.find()) {
				result.add(m.group());
			}
		}
		return result;
	}

	/** @return stack trace на грешката като текст */
	public static String stack2string(Throwable e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
