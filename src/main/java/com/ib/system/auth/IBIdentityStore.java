/*
 * Checks a Jakarta Security credential by choosing the lookup hook that matches its runtime type,
 * then wraps the found user in an IBUserPrincipal with one fixed group. Subclasses override only
 * the findUser hooks they support. Each default hook returns an empty Optional, so a credential
 * kind with no override, or an unrecognised kind, ends as INVALID_RESULT. Lookup failures reach
 * the caller as AuthenticationException.
 */
package com.ib.system.auth;

import com.ib.system.BaseUserData;
import com.ib.system.IBUserPrincipal;
import com.ib.system.exceptions.AuthenticationException;

import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import javax.security.enterprise.credential.Credential;
import javax.security.enterprise.identitystore.CredentialValidationResult;
import javax.security.enterprise.identitystore.IdentityStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Authentication - за IBIdentityStore
 */
public abstract class IBIdentityStore implements IdentityStore{

	final static Logger LOGGER = LoggerFactory.getLogger(IBIdentityStore.class);
	
	@Override
	public CredentialValidationResult validate(Credential credential) {
		LOGGER.debug("IBIdentityStore.validations was called!!!!");
		Optional<BaseUserData> optionalUser = Optional.empty();
		Set<String> groups = new HashSet<>();
		try {
			// These are separate ifs, not else-if chains. The group follows the branch taken: DB,
			// LDAP and EAuth give "authenticated-user", while REST and Token give "api-user".
			if (credential instanceof DBCredential) {
				optionalUser = findUserDB((DBCredential) credential);
				groups = new HashSet<>(Collections.singletonList("authenticated-user"));
			}
			if (credential instanceof RestCredential) {
				optionalUser = findUserREST((RestCredential) credential);
				groups = new HashSet<>(Collections.singletonList("api-user"));
			}
			if (credential instanceof LDAPCredential) {
				optionalUser = findUserLDAP((LDAPCredential) credential);
				groups = new HashSet<>(Collections.singletonList("authenticated-user"));
			}
			if (credential instanceof EAuthCredential) {
				optionalUser = findUserEAuth((EAuthCredential) credential);
				groups = new HashSet<>(Collections.singletonList("authenticated-user"));
			}
			if (credential instanceof TokenCredential) {
				optionalUser = findUserToken((TokenCredential) credential);
				groups = new HashSet<>(Collections.singletonList("api-user"));
			}
		} catch (AuthenticationException afe) {			
			LOGGER.info("Authentication error code:"+afe.getCode() + " Error Message:"+afe.getMessage() );
			
			// Only this code becomes a plain invalid result; any other AuthenticationException is
			// rethrown unchanged to the caller.
			if (afe.getCode() == AuthenticationException.CODE_CHANGE_CODE_FROM_MAIL) {
				// при код 10 се връща невалиден резултат, без да се хвърля изключение
				return CredentialValidationResult.INVALID_RESULT;
			}
			else
				throw afe;
		}
		catch ( Exception e) {			
			// Any other failure from a hook is logged and wrapped, so callers only ever see
			// AuthenticationException.
			LOGGER.info(e.getMessage());
			throw new AuthenticationException(e);
		}

		// Empty here means either that no hook matched the credential type or that the matching
		// hook found no user.
		if (optionalUser.isPresent()) {
			BaseUserData user = optionalUser.get();
			return new CredentialValidationResult(new IBUserPrincipal(user), groups);
		} 
		else {
			return CredentialValidationResult.INVALID_RESULT;
		}
	}

	/**
	 * Default hook returns empty, so this credential kind is rejected unless a subclass overrides
	 * it. The same holds for the hooks below.
	 */
	protected Optional<BaseUserData> findUserREST(RestCredential credential) throws AuthenticationException {
		return Optional.empty();
	}

	protected Optional<BaseUserData> findUserDB(DBCredential credential) throws AuthenticationException {
		return Optional.empty();
	}

	protected Optional<BaseUserData> findUserLDAP(LDAPCredential credential) throws AuthenticationException {
		return Optional.empty();
	}

	protected Optional<BaseUserData> findUserEAuth(EAuthCredential credential) throws AuthenticationException {
		return Optional.empty();
	}
	
	protected Optional<BaseUserData> findUserToken(TokenCredential credential) throws AuthenticationException {
		return Optional.empty();
	}	
}
