/*
 * Checked BaseException subtype for an unexpected result, built from a message, optionally with a
 * cause.
 */
package com.ib.system.exceptions;

/**
 * Неочакван резултат при изпълнение.
 */
public class UnexpectedResultException extends BaseException {

	private static final long serialVersionUID = 5082164737917732206L;

	public UnexpectedResultException(String message) {
		super(message);
	}

	public UnexpectedResultException(String message, Throwable cause) {
		super(message, cause);
	}
}
