/*
 * Checked exception for database errors. Code that catches BaseException also catches this one.
 */
package com.ib.system.exceptions;

/**
 * Грешка при работа с базата данни.
 */
public class DbErrorException extends BaseException {

	private static final long serialVersionUID = 2469374816282309447L;

	public DbErrorException(String message) {
		super(message);
	}

	public DbErrorException(Throwable cause) {
		super(cause);
	}

	public DbErrorException(String message, Throwable cause) {
		super(message, cause);
	}
}
