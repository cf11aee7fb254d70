package com.ib.system.utils;

import com.ib.system.exceptions.InvalidParameterException;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Клас с utility методи за валидация.
 */
public class ValidationUtils {
	
	
	/**
	 * Стартира validation метод по име чрез reflection
	 * @param methodName
	 * @param value
	 * @return успешна проверка
	 * @throws InvalidParameterException - при грешка в извикването
	 */
	public static boolean invokeValidation( String methodName, String value) throws InvalidParameterException {

		// When trimToNULL yields null, no check runs and the value passes.
		methodName = SearchUtils.trimToNULL(methodName);
		if(methodName == null) {
			return true; // null е ок
		}
		
		try {
			// Only a method declared here with exactly one String parameter can be found. It is
			// invoked with a null target, so it must be static.
			Method method = ValidationUtils.class.getDeclaredMethod(methodName, String.class);
			// Any exception from the lookup or from the check itself, such as a
			// NullPointerException on a null value, is wrapped below.
			return (boolean) method.invoke(null, value);
		}
		catch (Exception e) {
			throw new  InvalidParameterException("Грешка при извикване на метод:" + methodName + " с аргумент:" + value, e);
		}
	}	
	
	
	/**
	 * Проверява дали аргумента е кирилица
	 * @param text
	 * @return истина ако целия стринг е кирилица
	 */
	public static boolean isBg(String text) {
		
	    // The а-я and А-Я ranges cover only U+0410 to U+044F, so letters outside that block, such
	    // as ѝ, do not match. "+" makes an empty string fail, and null throws. The same holds for
	    // all the pattern checks below.
	    Pattern pattern = Pattern.compile("^[а-яА-Я]+$");
	    Matcher matcher = pattern.matcher(text);

	    if (!matcher.matches()) {
	    	return false;
	    }
	    return true;
	}
	
	
	
	
	/**
	 * Проверява дали аргумента е български мобилен номер
	 * @param text
	 * @return
	 */
	public static boolean isBgMobile(String text) {
		
	    // An optional "+", then 359 or 0, then 87, 88 or 89, one digit, and two groups of three
	    // digits. Each group may be preceded by nothing, a dash or a space, for example "0887 123
	    // 456".
	    Pattern pattern = Pattern.compile("^(\\+)?(359|0)8[789]\\d{1}(|-| )\\d{3}(|-| )\\d{3}$");
	    Matcher matcher = pattern.matcher(text);

	    if (!matcher.matches()) {
	    	return false;
	    }
	    return true;
	}
	
	
	
	
	/**
	 * Проверява дали аргумента е кирилица с тире
	 * @param text
	 * @return
	 */
	public static boolean isBgWithDash(String text) {
		
		Pattern pattern = Pattern.compile("^[а-яА-Я\\-]+$");
		Matcher matcher = pattern.matcher(text);
		if (!matcher.matches()) {
			return false;
		}
		return true;
	}
	
	
	
	/**
	 * Проверява дали аргумента е кирилица с тире и разстояние
	 * @param text
	 * @return
	 */
	public static boolean isBgWithDashAndSpaces(String text) {
		
		Pattern pattern = Pattern.compile("^[а-яА-Я \\-]+$");
		Matcher matcher = pattern.matcher(text);
		if (!matcher.matches()) {
			return false;
		}
		return true;
	}
	
	
	
	/**
	 * Проверява дали аргумента е кирилица с тире разстояние и запетаи
	 * @param text
	 * @return
	 */
	public static boolean isBgWithDashSpacesAndComma(String text) {
		
		Pattern pattern = Pattern.compile("^[а-яА-Я \\-,]+$");
		Matcher matcher = pattern.matcher(text);
		if (!matcher.matches()) {
			return false;
		}
		return true;
	}
	
	
	/**
	 * 
	 * @param text
	 * @return
	 */
	public static boolean isBigBg(String text) {
		
		Pattern pattern = Pattern.compile("^[А-Я]+$");
		Matcher matcher = pattern.matcher(text);
		if (!matcher.matches()) {
			return false;
		}
		return true;
	}
	
	
	
	/**
	 * 
	 * @param text
	 * @return
	 */
	public static boolean isBigBgWithDash(String text) {
		
		Pattern pattern = Pattern.compile("^[А-Я\\-]+$");
		Matcher matcher = pattern.matcher(text);
		if (!matcher.matches()) {
			return false;
		}
		return true;
	}
	
	
	/**
	 * 
	 * @param text
	 * @return
	 */
	public static boolean isBigBgWithDashAndSpace(String text) {
		
		Pattern pattern = Pattern.compile("^[А-Я \\-]+$");
		Matcher matcher = pattern.matcher(text);
		if (!matcher.matches()) {
			return false;
		}
		return true;
	}
	
	
	
	/**
	 * @param text
	 * @return истина ако целия стринг е малки кирилски букви
	 */
	public static boolean isSmallBg(String text) {
		
		Pattern pattern = Pattern.compile("^[а-я]+$");
		Matcher matcher = pattern.matcher(text);
		if (!matcher.matches()) {
			return false;
		}
		return true;
	}
	
	
	/**
	 * 
	 * @param text
	 * @return
	 */
	public static boolean isSmallBgWithDash(String text) {
		
		Pattern pattern = Pattern.compile("^[а-я\\-]+$");
		Matcher matcher = pattern.matcher(text);
		if (!matcher.matches()) {
			return false;
		}
		return true;
	}
	
	
	
	/**
	 * 
	 * @param text
	 * @return
	 */
	public static boolean isSmallBgWithDashAndSpace(String text) {
		
		Pattern pattern = Pattern.compile("^[а-я \\-]+$");
		Matcher matcher = pattern.matcher(text);
		if (!matcher.matches()) {
			return false;
		}
		return true;
	}
	
	
	
	/**
	 * Проверява дали даден стринг е на латиница
	 * @param text
	 * @return
	 */
	public static boolean isLat(String text) {
		
		// An empty string returns true, since the loop never runs.
		String tmp = text.toUpperCase();
		for(int i=0; i<tmp.length(); i++) {
			if(tmp.charAt(i) < 'A'  ||  tmp.charAt(i) > 'Z') {
				return false;
			}
		}
		return true;
	}
	
	
	
	/**
	 * @param text
	 * @return
	 */
	public static boolean isLettersAndNumbers(String text) {

		Pattern pattern = Pattern.compile("^[а-яА-Яa-zA-Z0-9]+$");
		Matcher matcher = pattern.matcher(text);
				
		if (!matcher.matches()) {
			return false;
		}
		return true;
	}
	
	
	/**
	 * 
	 * @param text
	 * @return
	 */
	public static boolean isBigLettersAndNumbers(String text) {

		Pattern pattern = Pattern.compile("^[А-ЯA-Z0-9]+$");
		Matcher matcher = pattern.matcher(text);
				
		if (!matcher.matches()) {
			return false;
		}
		return true;
	}
	
	
	/**
	 * @param text
	 * @return
	 */
	public static boolean isSmallLettersAndNumbers(String text) {

		Pattern pattern = Pattern.compile("^[а-яa-z0-9]+$");
		Matcher matcher = pattern.matcher(text);
				
		if (!matcher.matches()) {
			return false;
		}
		return true;
	}
	
	
	
	/**
	 * Проверява първите 6 символа като дата във формат yyMMdd,
	 * като месецът може да е увеличен с 20 или 40 (както в ЕГН)
	 * @param date 
	 * @return
	 */
	public static boolean isDate(String date) {

		   int li_year;
		   int li_mon;
		   int li_day;

		   int[] dayspermon = {31,28,31,30,31,30,31,31,30,31,30,31};

		   try {

		     li_year = Integer.parseInt(date.substring(0,2));
		     li_mon  = Integer.parseInt(date.substring(2,4));
		     li_day  = Integer.parseInt(date.substring(4,6));
	     
		     // parseInt accepts a leading minus sign, so a negative year such as "-1" can reach
		     // this check.
		     if (li_year < 0 
		     		|| li_mon < 1 
		     		|| li_day < 1 
		     		|| (li_mon >= 13  && li_mon <= 20)
					|| (li_mon >= 33  && li_mon <= 40)
					|| li_mon > 52
					) {
		    	 return false;
		     }
			
			// Months 21 to 32 and 41 to 52 are shifted back by 20 or 40. For "052315", month 23
			// becomes 3 and day 15 is accepted.
			if (li_mon >= 21  &&  li_mon <= 32) {
				li_mon -= 20;
			}
			if (li_mon >= 41  &&  li_mon <= 52) {
				li_mon -= 40;
			}
		     
			// Only two year digits are seen, so every year divisible by 4, 00 included, counts as
			// leap. dayspermon is local, so the 29 does not carry over to the next call.
			if (li_mon == 2  &&  li_year % 4 == 0){
			    dayspermon[1] = 29;
			}
		     
		     if (li_day > dayspermon[li_mon-1]) {
		    	 return false;
		     }
		     else {
		    	 return true;
		     }
	     
		   } catch (NumberFormatException | StringIndexOutOfBoundsException nfe) {
		     return false;
		   }
	}
	
	   /**
	    * 
	    * @param email
	    * @return
	    */
	    public static boolean isEmailValid(String email){
	        boolean lbReturn = true;

	        String sp = "\\.\\!\\#\\$\\%\\&\\'\\*\\+\\-\\/\\=\\?\\^\\_\\`\\{\\|\\}\\~";
	        // atext includes the dot, so dots are allowed anywhere in the local part.
	        String atext = "[a-zA-Z0-9"+sp+"]";
	        String atom = atext + "+";
	        String dotAtom = "\\." + atom;
	        String localPart = atom + "(" + dotAtom + ")*";
	        String letter = "[a-zA-Z]";
	        String letDig = "[a-zA-Z0-9]";
	        String letDigHyp = "[a-zA-Z0-9-]";
	        // A label is one character, or 2 to 63 characters that start and end with a letter or
	        // digit. The last label must be 2 to 6 letters.
	        String rfcLabel =  letDig + "(" + letDigHyp + "{0,61}" + letDig + ")?";
	        String domain = rfcLabel + "(\\." + rfcLabel + ")*\\." + letter + "{2,6}";
	        String addrSpec = "^" + localPart + "@" + domain + "$";
	        Pattern p = Pattern.compile(addrSpec);
	        lbReturn = p.matcher(email).matches();
	        return lbReturn;     

	    }
	    
	    
	    /**
	     * 
	     * @param tempDomain
	     * @return
	     */
	    public static boolean isDomainValid(String tempDomain){
	        boolean lbReturn = true;     

	        String letter = "[a-zA-Z]";
	        String letDig = "[a-zA-Z0-9]";
	        String letDigHyp = "[a-zA-Z0-9-]";
	        String rfcLabel =  letDig + "(" + letDigHyp + "{0,61}" + letDig + ")?";
	        String domain = rfcLabel + "(\\." + rfcLabel + ")*\\." + letter + "{2,6}";
	        String addrSpec = "^" + domain + "$";
	        Pattern p = Pattern.compile(addrSpec);
	        lbReturn = p.matcher(tempDomain).matches();
	        return lbReturn;     

	    }
		
    

	/**
	 * Валидация на булстат.
	 * 
	 * @param strBulstat
	 *            булстата
	 * @return дали е коректен
	 */
	public static boolean isValidBULSTAT(String strBulstat) {
		int cif0 = Character.getNumericValue('0');
		int cif9 = Character.getNumericValue('9');
		int[] digits = new int[13];

		int sum = 0;
		strBulstat = strBulstat.trim();
		int leng = strBulstat.length();
		if (!(leng == 9 || leng == 13)) {
			return false;
		}

		char[] chars = strBulstat.toCharArray();

		// пълним дигитите
		for (int i = 0; i < chars.length; i++) {
			digits[i] = Character.getNumericValue(chars[i]);

			// проверка за цифра
			if (digits[i] < cif0 || digits[i] > cif9) {
				return false;
			}

			// контролна сума за 9-тата цифра, важи за 9 и 13
			if (i < 8) {
				// Each of the first eight digits is weighted by its position, 1 to 8. For
				// "123456786" the sum is 1+4+9+16+25+36+49+64 = 204, and 204 % 11 = 6, which
				// matches the ninth digit.
				sum += (i + 1) * digits[i];
			}
		}

		sum = sum % 11;
		if (sum == 10) {
			sum = 0;

			// при остатък 10 сумата се смята отново с тегла 3..10
			for (int i = 0; i < 8; i++) {
				sum += (i + 3) * digits[i];
			}

			sum = sum % 11;
			if (sum == 10) {
				sum = 0;
			}
		}
		if (sum != digits[8]) {
			return false;
		}

		// контролна цифра на 13-цифрения БУЛСТАТ
		if (leng == 13) {
			// The 13-digit form adds a second check over digits 9 to 12 with weights 2,7,3,5. On a
			// remainder of 10 the weights become 4,9,5,7, and a second 10 gives 0.
			sum = 2 * digits[8] + 7 * digits[9] + 3 * digits[10] + 5
					* digits[11];
			sum = sum % 11;

			if (sum == 10) {
				sum = 4 * digits[8] + 9 * digits[9] + 5 * digits[10] + 7
						* digits[11];
				sum = sum % 11;
			}

			if (sum == 10) {
				sum = 0;
			}
			if (sum != digits[12]) {
				return false;
			}
		}

		return true;
	}
	
	
    /**
     * Проверка дали датата не е след днешната дата (по-малка или равна).
     * @param str дата във формат ddMMyyyy
     * @return true ако датата не е след днес
     */
	public static boolean isValidDateNotAfterToday(String str) {

    	// The input must be exactly 8 digits with month tens 0 or 1. It is reordered to yyMMdd
    	// from the last two year digits, for example "29022024" becomes "240229", so isDate can
    	// reject impossible days before parsing.
    	if(str.matches("\\d\\d[01]\\d{5}")  &&  isDate(str.substring(6) + str.substring(2, 4) + str.substring(0, 2))) { // ddMMyyyy като yyMMdd
    		
	    	// A new SimpleDateFormat is made per call because instances are not thread-safe.
	    	DateFormat format = new SimpleDateFormat("ddMMyyyy");
		    Date date;	    
		    
			try {
				date = format.parse(str);
			    // The parsed date is compared with whatever DateUtils.startDate returns for the
			    // current moment.
			    if(!date.after(DateUtils.startDate(new Date()))) { //new Date() - днес
			    	return true;
			    }
			    else {
			    	return false;
			    }
			}
			catch (ParseException e) {
				return true;
			}
	    }
		else {
			return false;
		}
	}
	
	
	  
    /**
     * Проверка дали датата не е преди днешната дата (по-голяма или равна).
     * @param str дата във формат ddMMyyyy
     * @return true ако датата не е преди днес
     */
	public static boolean isValidDateNotBeforeToday(String str) {
	    	
    	if(str.matches("\\d\\d[01]\\d{5}")  &&  isDate(str.substring(6) + str.substring(2, 4) + str.substring(0, 2))) { // ddMMyyyy като yyMMdd
    	
	    	DateFormat format = new SimpleDateFormat("ddMMyyyy");
		    Date date;	    
		    
			try {
				date = format.parse(str);
					
			    if(!date.before(DateUtils.startDate(new Date()))) {
			    	return true;
			    }
			    else {
			    	return false;
			    }
			}
			catch (ParseException e) {
				return true;
			}
	    }
		else {
			return false;
		}
	}
	  
	
	  
    /**
     * Строга проверка дали датата е след днешната дата <br>
     * при равни - false<br>
     * по-малка - false
     * @param str дата във формат ddMMyyyy
     * @return true ако датата е след днес
     */
	public static boolean isValidDateOnlyAfterToday(String str) {

    	if(str.matches("\\d\\d[01]\\d{5}")  &&  isDate(str.substring(6) + str.substring(2, 4) + str.substring(0, 2))) { // ddMMyyyy като yyMMdd
    		
	    	DateFormat format = new SimpleDateFormat("ddMMyyyy");
		    Date date;	    
		    
			try {
				date = format.parse(str);
			    // Unlike the other three checks, this one compares with DateUtils.endDate.
			    if(date.after(DateUtils.endDate(new Date()))) { //new Date() - днес
			    	return true;
			    }
			    else {
			    	return false;
			    }
			}
			catch (ParseException e) {
				return true;
			}
	    }
		else {
			return false;
		}
	}
	

	  
    /**
     * Строга проверка дали датата е преди днешната дата, без да е равна на нея <br>
     * по-малка - true<br>
     * равна - false<br>
     * по-голяма - false
     * @param str дата във формат ddMMyyyy
     * @return true ако датата е преди днес
     */
	public static boolean isValidDateOnlyBeforeToday(String str) {
	    	
    	if(str.matches("\\d\\d[01]\\d{5}")  &&  isDate(str.substring(6) + str.substring(2, 4) + str.substring(0, 2))) { // ddMMyyyy като yyMMdd
    	
	    	DateFormat format = new SimpleDateFormat("ddMMyyyy");
		    Date date;	    
		    
			try {
				date = format.parse(str);
					
			    if(date.before(DateUtils.startDate(new Date()))) {
			    	return true;
			    }
			    else {
			    	return false;
			    }
			}
			catch (ParseException e) {
				return true;
			}
	    }
		else {
			return false;
		}
	}
	 
	  
	/**
	 * Валидация на ЕГН. 
	 * @param egn егн-то
	 * @return true ако е коректно
	 */
	public static boolean isValidEGN(String egn) {
		
		// The date test runs before any digit check. A sign such as "+1" in the first six
		// characters gets past parseInt inside isDate, but the digit loop below rejects it.
		if(egn == null  ||  egn.trim().length() != 10  ||  !isDate(egn.trim().substring(0,6))) { // първите 6 цифри трябва да са валидна дата yyMMdd
			return false;
		}
		
		egn = egn.trim();
		int[] arrTegla = { 2, 4, 8, 5, 10, 9, 7, 3, 6 };	
		int[] digits = new int[10];
		
		char[] chars = egn.toCharArray();
		int b9 = Character.getNumericValue(chars[9]);
		if (b9 < 0  ||  b9 > 9) {
			return false;
		}
		
		int sum = 0;
		for (int i = 0; i < 9; i++) { // 10-тата цифра е контролна
			digits[i] = Character.getNumericValue(chars[i]); 
			if (digits[i] < 0  ||  digits[i] > 9) {
				return false;
			}
			
			// For "7501010010" the sum is 14+20+0+5+0+9+0+0+6 = 54, and 54 % 11 = 10, which
			// becomes 0. That matches the last digit.
			sum += arrTegla[i] * digits[i];
		}
		
		sum = sum % 11;
		if (sum == 10) {
			sum = 0;
		}
		
		if(sum != Character.getNumericValue(chars[9])) {
			return false;
		}

		return true;
	}
	

	/**
	 * Валидация на ЛНЧ. 
	 * @param lnch лнч-то
	 * @return true ако е коректно
	 */
	public static boolean isValidLNCH(String lnch) {
		
		if(lnch == null  || lnch.trim().length() != 10) {
			return false;
		}
		
		lnch = lnch.trim();
		
		int[] tegla = {21, 19, 17, 13, 1, 9, 7, 3, 1};	
		int sum =0;
		
		for(int i=0;i < 9; i++){
			Character ch = lnch.charAt(i);
			if(ch < '0'  || ch > '9'){
				return false;
			}
			// The weights are 21,19,17,13,1,9,7,3,1 and the check digit is the sum mod 10. For
			// "1000000001" the sum is 21, which gives 1.
			sum+= Character.getNumericValue(ch)*tegla[i];
		}
		
		String s = String.valueOf(sum % 10);

		// The check digit is compared as a one-character string, so only a digit can match.
		if(!lnch.substring(9, 10).equalsIgnoreCase(s)){
			return false;
		}	

		return true;
	}
	
	/**
	 * Валидация до брой символи 
	 * @param text за валидиране
	 * @param minLenght минимален брой символи
	 * @param maxLenght максимален брой символи
	 * @return true ако е коректно
	 */
	public static boolean isValidLength(String text, String minLenght, String maxLenght) {
		
		// Length is measured after trimming, so surrounding spaces do not count. A null or
		// non-numeric bound is skipped.
		int length = text.trim().length();
		if(minLenght != null  && ValidationUtils.isNumber(minLenght.trim())) {
			int min = Integer.parseInt(minLenght.trim());
			if(length < min) {
				return false;
			}
		}
		if(maxLenght != null  && ValidationUtils.isNumber(maxLenght.trim())) {
			int max = Integer.parseInt(maxLenght.trim());
			if(length > max) {
				return false;
			}
		}	
		
		return true;
	}
	
	
	public static boolean isNotBlank(String text) {
		
		int strLen;
		// Null, empty and all-whitespace strings all return false.
		if (text == null  ||  (strLen = text.length()) == 0) {
			return false;
		}
		for (int i = 0; i < strLen; i++) {
			if (!Character.isWhitespace(text.charAt(i))) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Проверява дали стринга е число
	 * @param text за проверка
	 * @return
	 */
	public static boolean isNumber(String text) {
		
	  try {
		  // parseDouble also accepts surrounding whitespace, "NaN", "Infinity", exponents and a
		  // trailing d or f. A null input throws NullPointerException, which is not caught here.
		  Double.parseDouble(text);
		  return true;
	  } 
	  catch(NumberFormatException nfe) {
	  }
	  
	  return false;
	}
	
	
	/**
	 * Проверяваме стойността да бъде число в описания интервал
	 * @param number
	 * @param minValue
	 * @param maxValue
	 * @return
	 */
	public static boolean isValidValue(String number, String minValue, String maxValue) {  
		if (      (!isNumber(number))        ) {
			
			return false;
		}
		
		double num = Double.parseDouble(number);
		// A bound that is null or not a number is ignored, so two null bounds only require a
		// number.
		if (minValue != null  && isNumber(minValue.trim())) {
			double min = Double.parseDouble(minValue.trim());
			if (num < min) {
				return false;
			}
		}
		if(maxValue != null  && isNumber(maxValue.trim())) {
			double max = Double.parseDouble(maxValue.trim());
			if (num > max) {
				return false;
			}
		}
		
		return true;
	}	

	
	/**
	 * Проверяваме стойността да бъде цяло число в описания интервал
	 * @param text
	 * @param minValue
	 * @param maxValue
	 * @return
	 */
	public static boolean isValidValueInteger(String text, String minValue, String maxValue) {  
		try {
			// parseInt rejects whitespace and fractions, and null gives NumberFormatException, so
			// all three return false.
			Integer.parseInt(text);
		}
		catch(NumberFormatException nfe) {
			return false;
		}
		
		minValue = minValue != null ? minValue.trim() : null;
		maxValue = maxValue != null ? maxValue.trim() : null;
		
		// Bounds may be fractional and are compared as doubles. For example, "5" passes with min
		// "4.5".
		if (      (minValue != null && !isNumber(minValue))  ||  (maxValue != null && !isNumber(maxValue))      ) {   // границите може да са и дробни числа
			
			return false;
		}
		int num = Integer.parseInt(text);
		if (minValue != null) {
			double min = Double.parseDouble(minValue);
			if (num < min) {
				return false;
			}
		}
		if(maxValue != null) {
			double max = Double.parseDouble(maxValue);
			if (num > max) {
				return false;
			}
		}
		
		return true;
	}	
	
	
	/**
	 * Пуска валидация на подадения текст според типа
	 * @param textToValidate при null връща false
	 * @param typeOfValidation
	 * @return
	 */
	public static Boolean validateText(String textToValidate, int typeOfValidation) {
		
		// Null returns false before dispatch. Codes not listed below return true.
		if (textToValidate == null) {
			return false;
		}

		switch (typeOfValidation) {
		
		case 1: return isValidEGN(textToValidate); 
		case 2: return isValidLNCH(textToValidate);
		case 3: return isValidBULSTAT(textToValidate);
		case 4: return isEmailValid(textToValidate);
		case 5: return isDomainValid(textToValidate);
		case 6: return isDate(textToValidate);
		case 7: return isNumber(textToValidate);
		case 8: return isNotBlank(textToValidate);
		case 9: return isLat(textToValidate);
		case 10: return isBg(textToValidate);
		case 11: return isBgWithDash(textToValidate);
		case 12: return isBgWithDashAndSpaces(textToValidate);
		case 13: return isBigBg(textToValidate);
		case 14: return isBigBgWithDash(textToValidate);
		case 15: return isBigBgWithDashAndSpace(textToValidate);
		case 16: return isSmallBg(textToValidate);
		case 17: return isSmallBgWithDash(textToValidate);
		case 18: return isSmallBgWithDashAndSpace(textToValidate);
		case 19: return isValidDateNotAfterToday(textToValidate);
		case 21: return isValidDateOnlyBeforeToday(textToValidate);
		case 22: return isValidDateOnlyAfterToday(textToValidate);
		case 23: return isLettersAndNumbers(textToValidate);
		case 24: return isBigLettersAndNumbers(textToValidate);
		case 25: return isSmallLettersAndNumbers(textToValidate);
		case 26: return isBgMobile(textToValidate);
		default: return true;
		}
	}
	
	
	public List<Object[]> getValidationMethodsList() {
		List<Object[]> v = new ArrayList<Object[]>();
		
		// Index 0 is left null. Index 1 must match a declared method name exactly for a lookup by
		// name to find it.
		Object[] o = new Object[3];
		o[1] = "isValidEGN";
		o[2] = "Проверява дали подадената стойност е валидно ЕГН.";
		v.add(o);
		
		o = new Object[3];
		o[1] = "isValidLNCH";
		o[2] = "Проверява дали подадената стойност е валидно ЛНЧ.";		
		v.add(o);
		
		o = new Object[3];
		o[1] = "isValidBULSTAT";
		o[2] = "Проверява дали подадената стойност е валиден БУЛСТАТ.";
		v.add(o);
		
		o = new Object[3];
		o[1] = "isEmailValid";
		o[2] = "Проверява дали подадената стойност е валиден е-мейл.";
		v.add(o);
		
		o = new Object[3];
		o[1] = "isDomainValid";
		o[2] = "Проверява дали подадената стойност е валиден домейн.";
		v.add(o);
		
		o = new Object[3];
		o[1] = "isDate";
		o[2] = "Проверява дали подадената стойност е дата - формат ддММгггг.";
		v.add(o);
		
		o = new Object[3];
		o[1] = "isNumber";
		o[2] = "Проверява дали подадената стойност е число.";
		v.add(o);
		
		o = new Object[3];
		o[1] = "isNotBlank";
		o[2] = "Проверява дали подадената стойност не е празна.";
		v.add(o);
		
		o = new Object[3];
		o[1] = "isLat";
		o[2] = "Проверява дали подадената стойност е на латиница.";
		v.add(o);
		
		o = new Object[3];
		o[1] = "isBg";
		o[2] = "Проверява дали подадената стойност е на кирилица.";
		v.add(o);
		
		o = new Object[3];
		o[1] = "isBgWithDash";
		o[2] = "Проверява дали подадената стойност е на кирилица с тире.";
		v.add(o);
		
		o = new Object[3];
		o[1] = "isBgWithDashAndSpaces";
		o[2] = "Проверява дали подадената стойност е на кирилица с тире и интервал.";
		v.add(o);
		
		o = new Object[3];
		o[1] = "isBigBg";
		o[2] = "Проверява дали подадената стойност е на кирилица с големи букви.";
		v.add(o);
		
		o = new Object[3];
		o[1] = "isBigBgWithDash";
		o[2] = "Проверява дали подадената стойност е на кирилица с големи букви и тире.";
		v.add(o);
		
		o = new Object[3];
		o[1] = "isBigBgWithDashAndSpace";
		o[2] = "Проверява дали подадената стойност е на кирилица с големи букви, тире и интервал.";
		v.add(o);
		
		o = new Object[3];
		o[1] = "isSmallBg";
		o[2] = "Проверява дали подадената стойност е на кирилица с малки букви.";
		v.add(o);
		
		o = new Object[3];
		o[1] = "isSmallBgWithDash";
		o[2] = "Проверява дали подадената стойност е на кирилица с малки букви и тире.";
		v.add(o);
		
		o = new Object[3];
		o[1] = "isSmallBgWithDashAndSpace";
		o[2] = "Проверява дали подадената стойност е на кирилица с малки букви, тире и интервал.";
		v.add(o);
		
		o = new Object[3];
		o[1] = "isValidDateNotAfterToday";
		o[2] = "Проверява дали подадената стойност е валидна дата, по-малка или равна на днешната";
		v.add(o);
		
		o = new Object[3];
		o[1] = "isValidDateOnlyBeforeToday";
		o[2] = "Проверява дали подадената стойност е валидна дата, по-малка от днешната;";
		v.add(o);
		
		o = new Object[3];
		o[1] = "isValidDateOnlyAfterToday";
		o[2] = "Проверява дали подадената стойност е валидна дата, по-голяма от днешната";
		v.add(o);
		
		o = new Object[3];
		o[1] = "isLettersAndNumbers";
		o[2] = "Проверява дали подадената стойност съдържа само букви и цифри.";
		v.add(o);
		
		o = new Object[3];
		o[1] = "isBigLettersAndNumbers";
		o[2] = "Проверява дали подадената стойност съдържа само големи букви и цифри.";
		v.add(o);
		
		o = new Object[3];
		o[1] = "isSmallLettersAndNumbers";
		o[2] = "Проверява дали подадената стойност съдържа малки букви и цифри.";
		v.add(o);
		
		o = new Object[3];
		o[1] = "isValidValueInteger";
		o[2] = "Проверява дали подадената стойност е цяло число в определен интервал.";
		v.add(o);
		
		o = new Object[3];
		o[1] = "isValidValue";
		o[2] = "Проверява дали подадената стойност е число в определен интервал.";
		v.add(o);
		
		o = new Object[3];
		o[1] = "isValidLength";
		o[2] = "Проверява дали дължината на подадения стринг е в определени граници.";
		v.add(o);
		
		o = new Object[3];
		o[1] = "isBgMobile";
		o[2] = "Проверява дали подадения стринг е валиден български мобилен телефонен номер.";
		v.add(o);
				
		return v;
	}
	
	
}
