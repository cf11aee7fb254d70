/*
 * Unchecked exception that carries a numeric reason code and the id of the user involved, so
 * callers can branch on getCode instead of parsing the message. Coded failures get the message
 * "CODE=" plus the code, for example "CODE=2"; free-text and wrapped-cause failures report
 * CODE_FREE_TEXT.
 */
package com.ib.system.exceptions;

public class AuthenticationException extends RuntimeException {

	private static final long serialVersionUID = -8580848062374140799L;

	public static final int CODE_FREE_TEXT = 0;
	public static final int CODE_USER_UNKNOWN = 1;
	public static final int CODE_WRONG_PASSWORD = 2;
	public static final int CODE_USER_LOCKED = 3;
	public static final int CODE_UNAUTHORIZED_STATUS = 4;

	public static final int CODE_CHANGE_PASSWORD = 9;
	public static final int CODE_CHANGE_CODE_FROM_MAIL = 10;
	public static final int CODE_INVALID_TOKEN = 11;

	private final int code;

	private final Integer userId;

	public AuthenticationException(Throwable cause) {
		super(cause);
		// A wrapped cause has no known user, so userId is set to -1 instead of being left null.
		this.userId=-1;
		this.code=CODE_FREE_TEXT;
	}

	public AuthenticationException(int code,Integer userId) {
		 super("CODE="+code);
		 this.code=code;
		 this.userId=userId;
	}

	public AuthenticationException(String message, Integer userId) {
		 super(message);
		 this.code=CODE_FREE_TEXT;
		 this.userId=userId;
	}

	public int getCode() {
		return code;
	}

	public Integer getUserId() {
		return userId;
	}

}
