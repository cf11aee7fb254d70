package com.ib.system.auth;

import javax.security.enterprise.credential.AbstractClearableCredential;

/**
 * Credential на потребител, разпознат от еАвтентикация 2.0.
 */
public class EAuthCredential extends AbstractClearableCredential {

	private final Integer userId;

	public EAuthCredential(Integer userId) {
		this.userId = userId;
	}

	@Override
	protected void clearCredential() {
	}

	/**
	 * @return ИД на намерения потребител
	 */
	public Integer getUserId() {
		return this.userId;
	}
}
