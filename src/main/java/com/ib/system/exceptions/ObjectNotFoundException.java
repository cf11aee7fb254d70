/*
 * Checked BaseException subtype for an object that was not found, built from a message only.
 */
package com.ib.system.exceptions;

/**
 * Търсеният обект не е намерен.
 */
public class ObjectNotFoundException extends BaseException {

	private static final long serialVersionUID = 8812365418732960011L;

	public ObjectNotFoundException(String message) {
		super(message);
	}
}
