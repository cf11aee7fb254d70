package com.ib.system.auth;

import javax.security.enterprise.credential.UsernamePasswordCredential;

/**
 * Credential за вход с потребителско име и парола, проверявани в LDAP.
 */
public class LDAPCredential extends UsernamePasswordCredential {

	public LDAPCredential(String callerName, String password) {
		super(callerName, password);
	}
}
