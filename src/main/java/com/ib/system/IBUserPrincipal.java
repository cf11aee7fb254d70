/*
 * Carries the logged-in user's BaseUserData inside a Jakarta Security caller principal.
 */
package com.ib.system;

import javax.security.enterprise.CallerPrincipal;

/**
 * Principal на влезлия потребител, който носи неговите данни.
 */
public class IBUserPrincipal extends CallerPrincipal {

	private static final long serialVersionUID = 4512436788923461045L;

	private final BaseUserData userData;

	public IBUserPrincipal(BaseUserData userData) {
		// A null userData fails here, and the login name becomes the principal's name.
		super(userData.getLoginName());
		this.userData = userData;
	}

	public BaseUserData getUserData() {
		return userData;
	}
}
