/*
 * Checks how IBIdentityStore.validate turns the subclass lookups into results, for each credential
 * type. The lookups are driven by the caller name. A found user gives a VALID result whose
 * principal is an IBUserPrincipal. An empty lookup or CODE_CHANGE_CODE_FROM_MAIL gives
 * INVALID_RESULT. Other AuthenticationException codes are thrown on, and other runtime exceptions
 * arrive wrapped in AuthenticationException, with the original as the cause.
 */
package com.ib.system.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ib.system.BaseUserData;
import com.ib.system.IBUserPrincipal;
import com.ib.system.exceptions.AuthenticationException;

import java.util.Optional;
import java.util.Set;

import javax.security.enterprise.credential.Credential;
import javax.security.enterprise.identitystore.CredentialValidationResult;

import org.junit.jupiter.api.Test;

/**
 * IBIdentityStore.validate през наследник, какъвто прави приложението.
 */
class IBIdentityStoreTest {

	/** Хранилището на приложението: познава потребителя "ivan"; "locked" и "broken" дават грешки. */
	static class AppIdentityStore extends IBIdentityStore {

		/**
		 * Every lookup goes through this method, so each credential type meets the same outcomes.
		 * Any other name gives an empty result.
		 */
		private static Optional<BaseUserData> find(String name) {
			if ("code10".equals(name)) {
				// The test expects this code to turn into INVALID_RESULT rather than an exception.
				throw new AuthenticationException(AuthenticationException.CODE_CHANGE_CODE_FROM_MAIL, 8001);
			}
			if ("locked".equals(name)) {
				throw new AuthenticationException(AuthenticationException.CODE_USER_LOCKED, 8001);
			}
			if ("broken".equals(name)) {
				throw new IllegalStateException("няма връзка");
			}
			return "ivan".equals(name) ? Optional.of(new BaseUserData(8001, "ivan", 1)) : Optional.empty();
		}

		@Override
		protected Optional<BaseUserData> findUserDB(DBCredential credential) {
			return find(credential.getCaller());
		}

		@Override
		protected Optional<BaseUserData> findUserLDAP(LDAPCredential credential) {
			return find(credential.getCaller());
		}

		@Override
		protected Optional<BaseUserData> findUserREST(RestCredential credential) {
			return find(credential.getCaller());
		}

		@Override
		protected Optional<BaseUserData> findUserEAuth(EAuthCredential credential) {
			// eAuth identifies the user by ID, and only 8001 maps to ivan.
			return credential.getUserId() == 8001 ? find("ivan") : Optional.empty();
		}

		@Override
		protected Optional<BaseUserData> findUserToken(TokenCredential credential) {
			// The token text is used as the caller name.
			return find(credential.getToken());
		}
	}

	/**
	 * JUnit creates a new test instance for each test method, so each test gets its own store.
	 */
	private final AppIdentityStore store = new AppIdentityStore();

	/** Всеки вид credential дава потребителя с групата си. */
	@Test
	void testValidCredentials() {
		// DB, LDAP and eAuth logins get the group authenticated-user; REST and token logins get
		// api-user.
		assertValid(new DBCredential("ivan", "pass"), "authenticated-user");
		assertValid(new LDAPCredential("ivan", "pass"), "authenticated-user");
		assertValid(new EAuthCredential(8001), "authenticated-user");
		assertValid(new RestCredential("ivan", "pass"), "api-user");
		assertValid(new TokenCredential("ivan"), "api-user");
	}

	/** Непознат потребител и код 10 - невалиден резултат; другите кодове и грешки - AuthenticationException. */
	@Test
	void testInvalidAndErrors() {
		assertSame(CredentialValidationResult.INVALID_RESULT, store.validate(new DBCredential("petar", "pass")));
		// An unknown eAuth user ID gives an empty lookup, and so an invalid result.
		assertSame(CredentialValidationResult.INVALID_RESULT, store.validate(new EAuthCredential(8999)));
		assertSame(CredentialValidationResult.INVALID_RESULT, store.validate(new DBCredential("code10", "pass")));

		AuthenticationException locked = assertThrows(AuthenticationException.class,
			() -> store.validate(new LDAPCredential("locked", "pass")));
		assertEquals(AuthenticationException.CODE_USER_LOCKED, locked.getCode());

		AuthenticationException broken = assertThrows(AuthenticationException.class,
			() -> store.validate(new RestCredential("broken", "pass")));
		// The IllegalStateException from the lookup is kept as the cause.
		assertEquals(IllegalStateException.class, broken.getCause().getClass());
	}

	private void assertValid(Credential credential, String group) {
		CredentialValidationResult result = store.validate(credential);
		assertEquals(CredentialValidationResult.Status.VALID, result.getStatus());
		// The principal carries the BaseUserData returned by the lookup.
		assertEquals(8001, ((IBUserPrincipal) result.getCallerPrincipal()).getUserData().getUserId());
		assertEquals("ivan", result.getCallerPrincipal().getName());
		// Exactly one group per credential type.
		assertEquals(Set.of(group), result.getCallerGroups());
	}
}
