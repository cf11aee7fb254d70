/*
 * Checked BaseException subtype that SystemRestClient throws for configuration, connection, HTTP
 * status and serialization failures.
 */
package com.ib.system.exceptions;

/**
 * Грешка при извикване на REST услуга.
 */
public class RestClientException extends BaseException {

	private static final long serialVersionUID = -6634186016620951842L;

	public RestClientException(String message) {
		super(message);
	}

	public RestClientException(Throwable cause) {
		super(cause);
	}

	public RestClientException(String message, Throwable cause) {
		super(message, cause);
	}
}
