package com.ib.system.useractivity;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Оперативна карта на последно активните потребители: ИД на потребител -> момент на последното му действие.
 */
public class UserActivityMap extends ConcurrentHashMap<Integer, Date> {

	private static final long serialVersionUID = 5170260351487042143L;

	public UserActivityMap() {
		super();
	}
}
