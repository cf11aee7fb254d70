package com.ib.system;

import java.util.Locale;

/**
 * Константи 
 */
public class SysConstants {
	// за файла със системните пропъртита
	public static final String SYS_PROP_FILE = "system.properties";
	// -- locale -- за bg 
	public static final Locale LOCALE_BG = new Locale("bg", "BG");

	// кодове на системни класификатори
	/** Код на класификатора на езиците. */
	public static final int CODE_CLASSIF_LANG = 1;
	/**
	 * These are values of the language classifier. AbstractDAO.getUserLang falls back to
	 * CODE_DEFAULT_LANG, which is this BG code, whenever the DAO has no user.
	 */
	public static final int CODE_LANG_BG = 1;
	/**
	 * A code only has meaning together with its classifier. CODE_LANG_EN, CODE_CLASIF_OBJECTS and
	 * CODE_ZNACHENIE_JOB_STATUS_WARN are all 2, and CODE_LANG_BG and CODE_ZNACHENIE_DA are both 1,
	 * but none of these can stand in for another.
	 */
	public static final int CODE_LANG_EN = 2;
	/** За езика по default  - в момента BG.*/
	public static final int CODE_DEFAULT_LANG = CODE_LANG_BG;
	/** Код на класификатора на обектите. */
	public static final int CODE_CLASIF_OBJECTS = 2;
	/** Код на класификатора на дейностите за потребителя. */
	public static final int CODE_CLASIF_DEINOSTI = 6;
	/** Код на класификатора който описва възможните статуси на работна задача */
	public static final int CODE_CLASSIF_JOB_STATUS = 31;	
	/** Класификатор на ЕКАТТЕ. */
	public static final int CODE_CLASSIF_EKATTE = 15;
	/** Код на класификатора на потребителите. */
	public static final int CODE_CLASSIF_USERS = 16;	
	/** Код на класификатора на райони. */
	public static final int CODE_CLASSIF_RAIONI = 20;
	/** Код на класификатора Да/Не. */
	public static final int CODE_CLASSIF_DANE = 26;
	/** Код на класификатора за предназначение на файл. */
	public static final int CODE_CLASSIF_FILE_PURPOSE = 115;
	/** Код на класификатора за вид на прикачен документ. */
	public static final int CODE_CLASSIF_DOC_VID_ATTACH = 141;

	// ако е зададен, записите в журнала се записват и като файлове в тази директория
	public static String SYSTEM_JOURNAL_FILESYSTEM_PATH = null;

	// описание на стойностите от класификатора на дейностите
	/** Дейност записване в БД на данни */
	public static final int CODE_DEIN_ZAPIS = 1; 
	/** Дейност корекция в БД на данни */
	public static final int CODE_DEIN_KOREKCIA = 2; 
	/** Дейност изтриване обект от БД */
	public static final int CODE_DEIN_IZTRIVANE = 3; 
	/** Дейност входиране на потребител */
	public static final int CODE_DEIN_LOGIN = 4; 
	/** Дейност изходиране (излизане) на потребител */
	public static final int CODE_DEIN_LOGOUT = 5; 
	/** Дейност смяна на парола */
	public static final int CODE_DEIN_PASS_CHANGE = 6; 
	/** Дейност неуспешно входиране на потребител */
	public static final int CODE_DEIN_LOGIN_FAILED = 7; 
	/** Дейност неоторизиран достъп на потребител */
	public static final int CODE_DEIN_UNAUTHORIZED = 8; 
	/** Дейност изпълнение на ОКА */
	public static final int CODE_DEIN_SYS_OKA = 9; 
	/** Дейност електронно подписване на документ */
	public static final int CODE_DEIN_SIGN = 10; 
	/** Преглед (отваряне) на електронен документ */
	public static final int CODE_DEIN_OPEN = 11; 
	/** Извършено търсене, сортиране или пейджър */
	public static final int CODE_DEIN_SEARCH = 12; 
	/** Извършен експорт на файл (Excel, PDF,...) */
	public static final int CODE_DEIN_EXPORT = 13; 
	/** Извършено универсално търсене */
	public static final int CODE_DEIN_UNISEARCH = 14; 

	// описание на стойностите от класификатора на обектите за потребителя
	public static final int CODE_ZNACHENIE_JOURNAL_OPIS = 6;
	
	/**
	 * Елемент от класификацията, указващ запис в журнала за класификация
	 */ 
	public static final int CODE_ZNACHENIE_JOURNAL_CLASSIF = 7;

	/** Конкретен списъчен обект */
	public static final int CODE_ZNACHENIE_JOURNAL_LIST = 10; 
	/** Конкретен ред на списъчен обект */
	public static final int CODE_ZNACHENIE_JOURNAL_LISTROW = 11; 
	/** Конкретна опция на списъчен обект */
	public static final int CODE_ZNACHENIE_JOURNAL_OPTION = 12; 
	/** Конкретен файлов обект */
	public static final int CODE_ZNACHENIE_JOURNAL_FILE = 13; 
	/** Конкретен файлов обект */
	public static final int CODE_ZNACHENIE_JOURNAL_FILE_OBJECT = 14; 


	// описание на стойностите от класификатора на обектите за атрибут
	/** Конкретен обект от обект. */
	public static final int CODE_ZNACHENIE_ATTRIB_OBJECT = 1;
	/** Структура към конкретен обект. */
	public static final int CODE_ZNACHENIE_ATTRIB_STRUCT = 2;
	/** Събитие на процедура. */
	public static final int CODE_ZNACHENIE_ATTRIB_SABITIE = 3;
	/** Групова връзка. */
	public static final int CODE_ZNACHENIE_ATTRIB_VRAZKA = 4;
	
	/** Елемент с код 1 (Да) от класификацията, който указва, че даден режим/реквизит има стойност (Да) */
	public static final int CODE_ZNACHENIE_DA = 1;
	
	/** Елемент с код 2 (Не) от класификацията, който указва, че даден режим/реквизит има стойност (Не) */
	public static final int CODE_ZNACHENIE_NE = 2;

	// стойности на класификацията Статуси на JOB-ове
	public static final int CODE_ZNACHENIE_JOB_STATUS_OK = 1;
	/**
	 * These are entries of classifier 31 (CODE_CLASSIF_JOB_STATUS), matched by number. Changing a
	 * value makes it refer to a different entry of that classifier.
	 */
	public static final int CODE_ZNACHENIE_JOB_STATUS_WARN = 2;
	public static final int CODE_ZNACHENIE_JOB_STATUS_ERROR = 3;
	public static final int CODE_ZNACHENIE_JOB_STATUS_EMPTY = 4;

	// статуси на изпращане на mail
    public static final int CODE_ZNACHENIE_STATUS_MAIL_NOT_SEND = 1;
    /**
     * The mail statuses run 1 to 3. Like the job statuses, they are compared by number, so each
     * value must stay distinct within its group.
     */
    public static final int CODE_ZNACHENIE_STATUS_MAIL_SEND = 2;
    public static final int CODE_ZNACHENIE_STATUS_MAIL_ERROR = 3;
	

	// предотвратяваме инстанция
	protected SysConstants() {
	}	
}
