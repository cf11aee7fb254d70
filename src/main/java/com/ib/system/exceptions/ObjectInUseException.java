package com.ib.system.exceptions;

/**
 * Обектът не може да бъде изтрит, защото се използва от други обекти.
 */
public class ObjectInUseException extends BaseException {

	private static final long serialVersionUID = -4196281731460927335L;

	public ObjectInUseException(String message) {
		super(message);
	}
}
