/*
 * Checked BaseException subtype for invalid input. Unlike its siblings, it has no cause-only
 * constructor.
 */
package com.ib.system.exceptions;

/**
 * Невалиден входен параметър.
 */
public class InvalidParameterException extends BaseException {

	private static final long serialVersionUID = -1553297386218463715L;

	public InvalidParameterException(String message) {
		super(message);
	}

	public InvalidParameterException(String message, Throwable cause) {
		super(message, cause);
	}
}
