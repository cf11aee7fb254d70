package com.ib.system.auth;

import javax.security.enterprise.credential.UsernamePasswordCredential;

/**
 * Credential за вход с потребителско име и парола, проверявани в базата данни.
 */
public class DBCredential extends UsernamePasswordCredential {

	public DBCredential(String callerName, String password) {
		super(callerName, password);
	}
}
