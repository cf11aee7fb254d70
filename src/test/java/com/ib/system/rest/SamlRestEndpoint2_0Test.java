/*
 * Drives an eAuthentication 2.0 SAML login through a subclass of SamlRestEndpoint2_0 that supplies
 * provider properties, journal writing, user lookup by e-mail, its own SecurityContext and a proxy
 * request. samlLogin produces JSON with a signed SAMLRequest, and EAuthService builds answers to
 * that request, which go to loginRequestResponse2. A valid answer must end in a 303 to the success
 * page with the caller principal set, and every failure must end in a 303 to the error page.
 * Journal checks count only rows with an ID above the maximum recorded in setUp and with
 * CODE_OBJECT 8.
 */
package com.ib.system.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import bg.egov.eauth.EAuthService;

import com.ib.system.BaseSystemData;
import com.ib.system.BaseUserData;
import com.ib.system.TestDb;
import com.ib.system.auth.EAuthCredential;
import com.ib.system.auth.IBIdentityStore;
import com.ib.system.db.JPA;
import com.ib.system.db.dao.SystemOptionDAO;
import com.ib.system.db.dto.SystemJournal;
import com.ib.system.saml.SamlTestKeys;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.security.Principal;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;

import javax.json.Json;
import javax.json.JsonObject;
import javax.persistence.EntityManager;
import javax.security.enterprise.AuthenticationStatus;
import javax.security.enterprise.SecurityContext;
import javax.security.enterprise.authentication.mechanism.http.AuthenticationParameters;
import javax.security.enterprise.credential.Credential;
import javax.security.enterprise.identitystore.CredentialValidationResult;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Вход през еАвтентикация 2.0 през наследник на SamlRestEndpoint2_0, какъвто прави приложението.
 */
class SamlRestEndpoint2_0Test {

	/** Хранилището на приложението: потребителят по ИД от ADM_USERS. */
	static class AppIdentityStore extends IBIdentityStore {
		/**
		 * Looks up the username by the credential's user ID and returns an empty Optional when no
		 * row exists; the connection is closed in finally on both paths.
		 */
		@Override
		protected Optional<BaseUserData> findUserEAuth(EAuthCredential credential) {
			try {
				List<?> names = JPA.getUtil().getEntityManager()
					.createNativeQuery("SELECT USERNAME FROM ADM_USERS WHERE USER_ID = ?1")
					.setParameter(1, credential.getUserId()).getResultList();
				return names.isEmpty() ? Optional.empty() : Optional.of(new BaseUserData(credential.getUserId(), (String) names.get(0), 1));
			} finally {
				JPA.getUtil().closeConnection();
			}
		}
	}

	/** Заместител на SecurityContext на сървъра: пуска хранилището на приложението. */
	static class ServerSecurityContext implements SecurityContext {
		/**
		 * Each context owns its store; caller stays null until a validation returns VALID.
		 */
		private final IBIdentityStore store = new AppIdentityStore();
		private Principal caller;

		@Override
		public AuthenticationStatus authenticate(HttpServletRequest request, HttpServletResponse response, AuthenticationParameters parameters) {
			// Any status other than VALID gives SEND_FAILURE and leaves the earlier caller in
			// place.
			CredentialValidationResult result = this.store.validate(parameters.getCredential());
			if (result.getStatus() != CredentialValidationResult.Status.VALID) {
				return AuthenticationStatus.SEND_FAILURE;
			}
			this.caller = result.getCallerPrincipal();
			return AuthenticationStatus.SUCCESS;
		}

		@Override
		public Principal getCallerPrincipal() {
			return this.caller;
		}

		/**
		 * No roles or web resources are granted; the tests only read the caller principal.
		 */
		@Override
		public <T extends Principal> Set<T> getPrincipalsByType(Class<T> type) {
			return Set.of();
		}

		@Override
		public boolean isCallerInRole(String role) {
			return false;
		}

		@Override
		public boolean hasAccessToWebResource(String resource, String... methods) {
			return false;
		}
	}

	/** Ресурсът на приложението. */
	@Path("/eauth")
	static class AppEAuthEndpoint extends SamlRestEndpoint2_0 {
		final ServerSecurityContext securityContext = new ServerSecurityContext();

		@Override
		protected Properties loadSamlProviderPropeties() {
			// Reads the static keys created in setUp, so an endpoint must only be used after setUp
			// has run.
			return keys.properties;
		}

		@Override
		protected void logOperation(Long code, Long type, Long objectId, Long userId, byte[] data, String message) {
			SystemJournal journal = new SystemJournal(userId.intValue(), code.intValue(), type.intValue(), objectId.intValue(), message, data);
			// The journal is saved in its own transaction, and any failure is rethrown unchecked
			// so that it reaches the test.
			try {
				JPA.getUtil().runInTransaction(() -> new SystemOptionDAO(null).saveAudit(journal));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		protected Credential findUserByEmail(EntityManager manager, String email) {
			// getSingleResult throws NoResultException for an e-mail not in ADM_USERS;
			// testFailuresGoToErrorPage expects that case to end on the error page.
			Number userId = (Number) manager.createNativeQuery("SELECT USER_ID FROM ADM_USERS WHERE EMAIL = ?1")
				.setParameter(1, email).getSingleResult();
			return new EAuthCredential(userId.intValue());
		}

		@Override
		protected BaseSystemData getSystemData() {
			return null;
		}

		@Override
		protected SecurityContext getSecurityContext() {
			return this.securityContext;
		}

		@Override
		protected HttpServletRequest getHttpServletRequest() {
			return (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { HttpServletRequest.class },
				(proxy, method, args) -> switch (method.getName()) {
					case "getScheme" -> "http";
					case "getServerName" -> "localhost";
					case "getServerPort" -> 8080;
					case "getContextPath" -> "/app";
					default -> null;
				});
		}

		@Override
		protected HttpServletResponse getHttpServletResponse() {
			return null;
		}

		@Override
		protected String getSuccessPage() {
			return "/pages/index.xhtml";
		}

		@Override
		protected String getErrorPage() {
			return "/login.xhtml";
		}
	}

	/**
	 * The base address from the proxy request followed by getErrorPage.
	 */
	private static final URI ERROR_PAGE = URI.create("http://localhost:8080/app/login.xhtml");

	static SamlTestKeys keys;
	/**
	 * Highest SYSTEM_JOURNAL ID before the tests; only rows above it are counted or deleted.
	 */
	private static int lastJournalId;

	@BeforeAll
	static void setUp() throws Exception {
		keys = new SamlTestKeys("0");
		lastJournalId = ((Number) TestDb.one("SELECT COALESCE(MAX(ID), 0) FROM SYSTEM_JOURNAL")).intValue();
		// User 8001 is the one found by e-mail in the known-user test; tearDown removes the whole
		// 8000–8999 range.
		TestDb.exec("INSERT INTO ADM_USERS (USER_ID, USERNAME, NAMES, EMAIL) VALUES (8001, 'ivan8001', 'Иван Иванов', 'ivan8001@test.bg')");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDb.exec("DELETE FROM ADM_USERS WHERE USER_ID BETWEEN 8000 AND 8999");
		// Deletes only the journal rows added since setUp for CODE_OBJECT 8.
		TestDb.exec("DELETE FROM SYSTEM_JOURNAL WHERE ID > ?1 AND CODE_OBJECT = 8", lastJournalId);
	}

	/** GET login-saml2: JSON с адреса на еАвтентикация и подписаната заявка, която еАвтентикация приема. */
	@Test
	void testSamlLogin() throws Exception {
		// The response entity is a JSON string, so it is parsed before its fields are read.
		JsonObject json = Json.createReader(new StringReader((String) new AppEAuthEndpoint().samlLogin().getEntity())).readObject();

		assertEquals("redirect", json.getString("type"));
		assertEquals("https://eauth.test/SAML/SSO/POST", json.getString("location"));
		// заместителят проверява подписа на заявката със сертификата на доставчика
		EAuthService.success(json.getString("SAMLRequest"), keys.certificate, "8001010101", "Иван", "ivan8001@test.bg");
	}

	/** Познат потребител: вход и пренасочване (303) към началната страница, запис в журнала. */
	@Test
	void testKnownUser() throws Exception {
		AppEAuthEndpoint endpoint = new AppEAuthEndpoint();
		// The answer is built from a fresh request for the e-mail of the seeded user 8001.
		Response response = endpoint.loginRequestResponse2(eAuthAnswer(endpoint, "ivan8001@test.bg"), "state");

		assertEquals(303, response.getStatus());
		assertEquals(URI.create("http://localhost:8080/app/pages/index.xhtml"), response.getLocation());
		assertEquals("ivan8001", endpoint.securityContext.getCallerPrincipal().getName());
		// Exactly one row with action 4 for user 8001 is expected.
		assertEquals(1, journalRows("ID_USER = 8001 AND CODE_ACTION = 4"));
	}

	/** Непознат потребител, AuthnFailed и празен отговор: страницата за грешка и запис за неуспеха. */
	@Test
	void testFailuresGoToErrorPage() throws Exception {
		AppEAuthEndpoint endpoint = new AppEAuthEndpoint();
		// Counted beforehand because other tests can also add action-7 rows.
		int before = journalRows("CODE_ACTION = 7");

		// An unknown e-mail, an AuthnFailed answer and an empty string each must redirect to the
		// error page and add one action-7 row, so the count grows by three.
		assertError(endpoint.loginRequestResponse2(eAuthAnswer(endpoint, "nobody8002@test.bg"), null));
		assertError(endpoint.loginRequestResponse2(EAuthService.authnFailed(samlRequest(endpoint)), null));
		assertError(endpoint.loginRequestResponse2("", null));
		// None of the three failures may set a caller.
		assertNull(endpoint.securityContext.getCallerPrincipal());
		assertEquals(before + 3, journalRows("CODE_ACTION = 7"));
	}

	private static String samlRequest(AppEAuthEndpoint endpoint) throws Exception {
		// Each call runs samlLogin again and returns a new SAMLRequest.
		return Json.createReader(new StringReader((String) endpoint.samlLogin().getEntity())).readObject().getString("SAMLRequest");
	}

	private static String eAuthAnswer(AppEAuthEndpoint endpoint, String email) throws Exception {
		return EAuthService.success(samlRequest(endpoint), keys.certificate, "8001010101", "Иван Иванов", email);
	}

	private static void assertError(Response response) {
		assertEquals(303, response.getStatus());
		assertEquals(ERROR_PAGE, response.getLocation());
	}

	private static int journalRows(String where) throws Exception {
		// The given condition is appended after the fixed filters, so only newer rows with
		// CODE_OBJECT 8 are counted.
		return ((Number) TestDb.one("SELECT COUNT(*) FROM SYSTEM_JOURNAL WHERE ID > ?1 AND CODE_OBJECT = 8 AND " + where, lastJournalId)).intValue();
	}
}
