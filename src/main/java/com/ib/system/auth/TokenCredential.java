/*
 * Holds an access token string, set once at construction, which IBIdentityStore.validate passes to
 * findUserToken and maps to the "api-user" group.
 */
package com.ib.system.auth;

import javax.security.enterprise.credential.AbstractClearableCredential;

/**
 * Credential, съдържащ токен за достъп.
 */
public class TokenCredential extends AbstractClearableCredential {

	private final String token;
	
	public TokenCredential(String token) {
		this.token = token;
	}

	@Override
	protected void clearCredential() {
	}
	
	/**
	 * @return the token
	 */
	public String getToken() {
		return this.token;
	}

}
