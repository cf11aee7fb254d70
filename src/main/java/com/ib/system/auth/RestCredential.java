package com.ib.system.auth;

import javax.security.enterprise.credential.UsernamePasswordCredential;

/**
 * Credential за вход с потребителско име и парола на REST клиент.
 */
public class RestCredential extends UsernamePasswordCredential {

	public RestCredential(String callerName, String password) {
		super(callerName, password);
	}
}
