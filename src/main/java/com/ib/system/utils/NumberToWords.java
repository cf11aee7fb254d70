/*
 * Spells numbers out as Bulgarian words, either as a plain count or as a money amount in leva and
 * stotinki. The static entry points each build a fresh instance whose two maps hold the irregular
 * words. number2Text picks one magnitude band (0, 1–19, 20–99, hundreds, thousands, millions or
 * billions) and writes the leading part. It then recurses on the remainder and inserts the
 * conjunction "и" according to digit rules. The gender flag selects feminine forms for one and
 * two.
 */
package com.ib.system.utils;

import java.util.Map;
import java.util.TreeMap;

public class NumberToWords {

	public static void main(String[] args) {
		System.out.println(numberToLev(456.61));
		System.out.println(numberToLev(1.5));
		System.out.println(numberToLev(2.00000000000000000001));
		System.out.println(numberToLev(1526985));
		System.out.println("");
		System.out.println(numberToText(1059,false));
		System.out.println(numberToText(91645526L,false));
		System.out.println(numberToText(1L,true));
		System.out.println(numberToText(1L,false));
	}
	
	public static String numberToLev(double n){
		NumberToWords converter = new NumberToWords();
		return converter.number2Lev(n);
	}
	
	public static String numberToText(long n, boolean femaleGender){
		NumberToWords converter = new NumberToWords();
		return converter.number2Text(n, femaleGender);
	}
	
	/**
	 * num0 holds the words for 0–12, and 13–19 are built from the unit word. num100 holds only
	 * 100–300; other hundreds append "стотин" to the digit word.
	 */
	private Map<Long, String> num0 = new TreeMap<Long, String>();
	private Map<Long, String> num100 = new TreeMap<Long, String>();

	private NumberToWords() {

		num0.put(0L, "нула");
		num0.put(1L, "един");
		num0.put(2L, "две");
		num0.put(3L, "три");
		num0.put(4L, "четири");
		num0.put(5L, "пет");
		num0.put(6L, "шест");
		num0.put(7L, "седем");
		num0.put(8L, "осем");
		num0.put(9L, "девет");
		num0.put(10L, "десет");
		num0.put(11L, "единадесет");
		num0.put(12L, "дванадесет");

		num100.put(1L, "сто");
		num100.put(2L, "двеста");
		num100.put(3L, "триста");

	}

	private String num0(Long key) {
		return num0.get(key);
	}

	private String num100(Long key) {
		return num100.get(key);
	}

	private String number2Lev(double n) {

		double f = Math.floor(n);
		long lv = Math.round(f);
		// The fractional part is turned into whole stotinki. For example, 1.5 gives lv=1 and
		// st=50, which reads "един лев и петдесет стотинки".
		int st = (int)Math.round((n - f)*100);
		// Rounding can reach a full lev. For example, 2.999 gives st=round(99.9)=100, which
		// becomes lv=3 and st=0.
		if (st == 100) { lv++; st = 0; } // закръглените стотинки стават лев
		if (lv >= 2000000000L) {
			throw new NumberFormatException("Твърде голямо число");
		}

		StringBuilder res = new StringBuilder();
		// лева
		res.append(number2Text(lv, false));
		res.append(" ");
		res.append(lv == 1 ? "лев" : "лева");
		// стотинки
		if (st != 0) {
			res.append(" и ");
			// Stotinki are counted in feminine forms, so 1 becomes "една" and 2 becomes "две".
			res.append(number2Text(st, true));
			res.append(" ");
			res.append(st == 1 ? "стотинка" : "стотинки");
		}

		return res.toString();
	}

	private String number2Text(long nn, boolean femaleGender) {
		long n = Math.abs(nn);// само положителни
		
		// These are whole quotients and remainders. For example, n=1059 gives div1000=1,
		// mod1000=59 and mod100=59.
		long div10 = (n - n % 10)/10;
		long mod10 = n % 10;
		long div100 = (n - n % 100)/100;
		long mod100 = n % 100;
		long div1000 = (n - n % 1000)/1000;
		long mod1000 = n % 1000;
		long div1000000 = (n - n % 1000000)/1000000;
		long mod1000000 = n % 1000000;
		long div1000000000 = (n - n % 1000000000)/1000000000;
		long mod1000000000 = n % 1000000000;
		
		StringBuilder res = new StringBuilder();
		
		// пише минус
		if (nn < 0) {
			res.append("минус ");
		}
		
		if (n == 0) {
			res.append(num0(n));
		}

		// 1-19
		if ((n > 0) && (n < 20)) {
			boolean special = false;
			if(femaleGender){
				if (n == 1) {
					res.append("една");
					special = true;
				}
				if (n == 2) {
					res.append("две");
					special = true;
				}
			}
			if (!special && n == 2) {
				res.append("два");
				special = true;
			}
			if (!special) {
				// For 15, num0 has no entry, so the unit word for 5 gets "надесет" appended,
				// giving "петнадесет".
				res.append(num0(n) != null ? num0(n) : (num0(mod10)).concat("надесет"));
			}
		}

		// 20-99
		if ((n > 19) && (n < 100)) {
			// Twenty is irregular. Other tens join the digit word with "десет", so 45 reads
			// "четиридесет и пет".
			res.append(div10 == 2 ? "двадесет" : (num0(div10)).concat("десет"));
			if (mod10 > 0) {
				res.append(" и ");
				res.append(number2Text(mod10, femaleGender));
			}
		}

		// от 100 до 999
		if ((n > 99) && (n < 1000)) {
			res.append(num100(div100) != null ? num100(div100) : (num0(div100)).concat("стотин"));

			// "и" goes before a final part that is one word, meaning round tens or below 20. So
			// 110 reads "сто и десет", while 456 adds none before "петдесет и шест".
			if (((mod100 % 10 == 0) || (mod100 < 20)) && (mod100 != 0)) {
				res.append(" и");
			}
			if (mod100 > 0) {
				res.append(" ");
				res.append(number2Text(mod100, femaleGender));
			}
		}
		
		// 1000 - 999999
		if ((n > 999) && (n < 1000000)) {
			num0.put(2L, "две");
			// The thousands count uses feminine forms, so 2000 reads "две хиляди".
			res.append(div1000 == 1 ? "хиляда" : number2Text(div1000, true).concat(" хиляди"));
			num0.put(2L, "две");
			// Case 1200: mod1000=200 and mod100=0 add " и", giving "хиляда и двеста". Case 1250
			// adds nothing, because the inner call already puts "и" before "петдесет".
			if (((mod1000 % 10 == 0) || (mod1000 < 20)) && (mod1000 != 0) && ((mod100 % 10 != 0) && (mod100 >= 20) || (mod100 == 0))) {
				res.append(" и");
			}
			// Case 1010: mod1000=10 is below 100, which gives "хиляда и десет".
			if (((mod1000 % 10 == 0) || (mod1000 < 20)) && (mod1000 != 0) && (mod1000 < 100)) {
				res.append(" и");
			}
			if (mod1000 != 0) {
				res.append(" ");
				res.append(number2Text(mod1000, femaleGender));
			}
		}

		// 1000000 - 999999999
		if ((n > 999999) && (n < 1000000000)) {
			// The millions count uses masculine forms, so 2,000,000 reads "два милиона".
			res.append(div1000000 == 1 ? "един милион" : (number2Text(div1000000, false)).concat(" милиона"));
			if (((mod1000000 % 10 == 0) || (mod1000000 < 20)) && (mod1000000 != 0) && ((mod1000 % 10 != 0) && (mod1000 >= 20) || (mod1000 == 0)) && ((mod100 % 10 != 0) && (mod100 >= 20) || (mod100 == 0))) {
				res.append(" и");
			}
			if (((mod1000000 % 10 == 0) || (mod1000000 < 20)) && (mod1000000 != 0) && (mod1000000 < 1000) && ((mod1000 % 10 == 0) || (mod1000 < 20)) && (mod1000 != 0) && ((mod1000 < 100) || (mod100 == 0))) {
				res.append(" и");
			}
			if (mod1000000 > 0) {
				res.append(" ");
				res.append(number2Text(mod1000000, femaleGender));
			}
		}

		// 1000000000 - 2000000000
		if ((n > 999999999) && (n <= 2000000000)) {
			// Only one or two billions are worded, which matches the 2000000000 limit that
			// number2Lev enforces.
			res.append(div1000000000 == 1 ? "един милиард" : "");
			res.append(div1000000000 == 2 ? "два милиарда" : "");
			if (mod1000000000 > 0) {
				res.append(" ");
				res.append(number2Text(mod1000000000, femaleGender));
			}			
		}

		return res.toString();

	}
}
