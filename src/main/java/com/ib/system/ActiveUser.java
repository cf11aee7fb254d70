package com.ib.system;

import java.io.Serializable;

/**
 * Потребител, от чието име се изпълнява бизнес логиката (DAO-тата го ползват за журнала и езика).
 */
public interface ActiveUser extends Serializable {

	/** Системният потребител - ползва се, когато няма конкретен потребител (зареждане на кеша и т.н.). */
	ActiveUser DEFAULT = new BaseUserData(-1, "system", SysConstants.CODE_DEFAULT_LANG);

	/** @return ИД на потребителя */
	Integer getUserId();

	/** @return текущ език на потребителя */
	int getCurrentLang();
}
