/*
 * Checked root exception of the system. Its three constructors take a message, a cause, or both,
 * and subclasses reuse them.
 */
package com.ib.system.exceptions;

/**
 * Базово (проверявано) изключение на системата.
 */
public class BaseException extends Exception {

	private static final long serialVersionUID = 7340417218345263231L;

	public BaseException(String message) {
		super(message);
	}

	public BaseException(Throwable cause) {
		super(cause);
	}

	public BaseException(String message, Throwable cause) {
		super(message, cause);
	}
}
