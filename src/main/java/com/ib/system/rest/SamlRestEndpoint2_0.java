/*
 * REST base for SAML 2.0 login. samlLogin builds a signed login request and returns it as JSON for
 * the client to send to the identity provider. loginRequestResponse2 receives the provider's
 * response, maps the recognized person to local credentials and authenticates them through the
 * container's SecurityContext. Subclasses supply the provider properties, the request and
 * response, the security context, the page paths, the user lookup and the audit logging through
 * the abstract methods. Login outcomes end in a redirect to the success or error page, or in a 500
 * for unexpected errors.
 */
package com.ib.system.rest;

import com.ib.system.BaseSystemData;
import com.ib.system.auth.EAuthCredential;
import com.ib.system.db.JPA;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.saml.SamlException;
import com.ib.system.saml.SamlProvider2_0;
import com.ib.system.saml.SamlUserInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;

import javax.json.Json;
import javax.json.JsonObjectBuilder;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.security.enterprise.AuthenticationStatus;
import javax.security.enterprise.SecurityContext;
import javax.security.enterprise.authentication.mechanism.http.AuthenticationParameters;
import javax.security.enterprise.credential.Credential;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

public abstract class SamlRestEndpoint2_0 {
	public static final Long CODE_EAUTH_SUCCESS = 7L;	
	public static final Long CODE_EAUTH_FAIL = 7L;
	private static final Logger LOGGER = LoggerFactory.getLogger(SamlRestEndpoint2_0.class);

	protected abstract Properties loadSamlProviderPropeties() throws IllegalAccessException;

	
    /**
     * The signed DOM is serialized to XML text and Base64-encoded as UTF-8. It is returned
     * together with the provider address read from the oauth.provider.address property, so the
     * client can redirect with the SAMLRequest.
     */
    @GET
    @Path("/login-saml2")
    @Produces(MediaType.APPLICATION_JSON)
    public Response samlLogin() throws SamlException, FileNotFoundException, IOException {
    	LOGGER.info("Entering samlLogin ...");
		JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
    	   	
		try {
			Properties properties = loadSamlProviderPropeties();
	    	SamlProvider2_0 provider = new SamlProvider2_0(properties);
			Document signedSamlDocument = provider.sendSamlLoginRequest();

			StringWriter writer = new StringWriter();
			TransformerFactory tFactory = TransformerFactory.newInstance();
			Transformer transformer = tFactory.newTransformer();
			StreamResult result = new StreamResult(writer);
			transformer.transform(new DOMSource(signedSamlDocument), result);
			String samlRequest = Base64.getEncoder().encodeToString(writer.getBuffer().toString().getBytes(StandardCharsets.UTF_8));
			String samlProviderURL = provider.getSamlProperty("oauth.provider.address");

			jsonObjectBuilder.add("type", "redirect");
			jsonObjectBuilder.add("location", samlProviderURL);
			jsonObjectBuilder.add("SAMLRequest", samlRequest);
			LOGGER.info("Entering samlLogin ...done!");
			
			return Response.ok(jsonObjectBuilder.build().toString()).build();
		} catch (SamlException | TransformerFactoryConfigurationError | TransformerException | IllegalAccessException e) {
			throw new SamlException(e.getMessage(), e);
		}
    }

	
    /**
	 * Този метод приема заявка от eAuthentication 2.0 и сдържа информация за
	 * реализацията на успешния вход в приложение през защитена среда.
	 * 
	 * @param samlResponse - Security Assertion Markup Language Response, в която
	 *                     eAuthentication 2.0 ще ни предостави, ние да
	 *                     интерпретираме. Това е base64-encoded xml.
	 * @return пренасочване към страницата за успешен вход или към страницата
	 *         за грешка
	 */
    @POST
	@Path("/login-saml-response2")
	public Response loginRequestResponse2(@FormParam("SAMLResponse") String samlResponse, @FormParam("RelayState") String relayState) {

    	LOGGER.info("Entering SAML login response V2_0):");
		LOGGER.info("SAML login response V2_0 as BASE64, length:" + (samlResponse == null ? 0 : samlResponse.length()));
		LOGGER.info("RELAY STATE V2_0: " + relayState);

		HttpServletRequest request = getHttpServletRequest();
		String scheme = request.getScheme();
		String serverName = request.getServerName();
		int serverPort = request.getServerPort();
		String contextPath = request.getContextPath();
		
		String successPage = getSuccessPage();
		String errorPage = getErrorPage();
		String redirectURI = scheme + "://" + serverName + ":" + serverPort + contextPath;

		try {
			// A missing or blank response is logged and sent to the error page before any provider
			// work is done.
			if (samlResponse == null || "".equals(samlResponse.trim())) {
				LOGGER.error("Missing samlResponse");
				logOperation(CODE_EAUTH_FAIL, 8L, -1L, -1L, null,
						"Липсва отговор от еАвтентикация 2.0!");
				return Response.seeOther(new URL(redirectURI + errorPage).toURI()).build();					
			}

			Properties properties = loadSamlProviderPropeties();

			SamlProvider2_0 provider = new SamlProvider2_0(properties);

			// Any exception thrown while parsing the response is handled by the outer catch below.
			SamlUserInfo userInfo = provider.acceptSamlLoginResponse2(samlResponse);
			userInfo.getExtensions();

			Response restResponse = null;

			if (userInfo.getRecognized()) {
				LOGGER.info("Begin search for user by email in adm_user_certs.");

				EntityManager manager = JPA.getUtil().getEntityManager();
				Credential userCredentials;
				try {
					// The lookup key is the email, falling back to the EGN value when the email is
					// null or blank. The connection is closed in finally, so it is released even
					// when the lookup throws.
					userCredentials = findUserByEmail(manager,
							(userInfo.getEmail() == null) || (userInfo.getEmail().trim().isEmpty()) ? userInfo.getEgn()
									: userInfo.getEmail());
				} finally {
					JPA.getUtil().closeConnection();
				}

				// The cast requires findUserByEmail to return an EAuthCredential, whose user id
				// feeds the audit entries below.
				EAuthCredential userCredentialsEAuth = (EAuthCredential) userCredentials;
				LOGGER.info("Begin search for user by email in adm_user_certs - done!.");
				
				LOGGER.info("Start login into the system.");
				
				AuthenticationParameters authParms = AuthenticationParameters.withParams().credential(userCredentials);
				AuthenticationStatus authenticationStatus = 
						getSecurityContext().authenticate(getHttpServletRequest(), getHttpServletResponse(), authParms);

				// SEND_CONTINUE and SUCCESS redirect to the success page, and SEND_FAILURE and
				// NOT_DONE redirect to the error page. Only SEND_FAILURE and SUCCESS write an
				// audit entry, logging the user id or -1 when it is absent.
				switch (authenticationStatus) {
				case SEND_CONTINUE:
					LOGGER.debug("SEND_CONTINUE: GoTo:" + redirectURI + successPage);
					restResponse = Response.seeOther(new URL(redirectURI + successPage).toURI()).build();					
					break;

				case SEND_FAILURE:
					LOGGER.debug("SEND_FAILURE: GoTo:" + redirectURI + errorPage);
					logOperation(CODE_EAUTH_FAIL, 8L, -1L,
							userCredentialsEAuth.getUserId() == null ? Long.valueOf(-1L)
									: Long.valueOf(userCredentialsEAuth.getUserId()),
							null, "еАвтентикация2.0, e-mail:" + userInfo.getEmail());		
					restResponse = Response.seeOther(new URL(redirectURI + errorPage).toURI()).build();						
					break;
				case SUCCESS:
					LOGGER.debug("SUCCESS: GoTo:" + redirectURI + successPage);
		        	//Запис в журнала, че потребителя се е вписва успешно в системата.
		        	logOperation(4L, 8L, -1L,
							userCredentialsEAuth.getUserId() == null ? Long.valueOf(-1L)
									: Long.valueOf(userCredentialsEAuth.getUserId()),
							null, "еАвтентикация2.0, e-mail:" + userInfo.getEmail());
					restResponse = Response.seeOther(new URL(redirectURI + successPage).toURI()).build();
					// The hook runs only on SUCCESS, after the redirect response has been built.
					setUActiveUsersList();
					break;
				case NOT_DONE:
					LOGGER.debug("NOT_DONE: GoTo:" + redirectURI + errorPage);
					restResponse = Response.seeOther(new URL(redirectURI + errorPage).toURI()).build();
					break;
				default:
					break;
				}
			}
			else {
				// A person the provider did not recognize gets a failure audit entry and the error
				// page.
				logOperation(CODE_EAUTH_FAIL, 8L, -1L, -1L, null, "еАвтентикация2.0, лицето не е разпознато");
				restResponse = Response.seeOther(new URL(redirectURI + errorPage).toURI()).build();
			}
			return restResponse;
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			// Every caught exception is first logged and audited, with 1008 passed in the user id
			// argument.
			logOperation(CODE_EAUTH_FAIL, 8L, -1L, 1008L, null,
					"еАвтентикация2.0, " + e.getMessage());
			
			// SamlException, DbErrorException and NoResultException (for example, no user matches
			// the key) count as login failures and redirect to the error page. Any other exception
			// type returns HTTP 500.
			if ((e instanceof SamlException) || (e instanceof DbErrorException) || (e instanceof NoResultException)) {
				try {
					return Response.seeOther(new URL(redirectURI + errorPage).toURI()).build();					
				} catch (URISyntaxException | MalformedURLException e1) {
					LOGGER.error(e1.getMessage());
					logOperation(CODE_EAUTH_FAIL, 8L, -1L, 1008L, null,
							"еАвтентикация2.0, " + e1.getMessage());
					return Response.serverError().build();					
				}		
			}
			else {
				return Response.serverError().build();					
			}
		}
	}

    /**
     * Drains the stream in 16384-byte chunks until read returns -1, then returns all collected
     * bytes.
     */
    private byte[] readBytes(InputStream is) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] data = new byte[16384];
        int nRead;
        while ((nRead = is.read(data, 0, data.length)) != -1) {
          buffer.write(data, 0, nRead);
        }
        System.out.println(buffer.toByteArray());
        return buffer.toByteArray();
    }

	/**
	 * Audit hook implemented by subclasses. Every call in this class passes -1 as the object id
	 * and null as the data.
	 */
	protected abstract void logOperation(Long code, Long type, Long objectId, Long userId, byte[] data,	String message);	

	protected abstract BaseSystemData getSystemData();

	protected abstract SecurityContext getSecurityContext();

	protected abstract HttpServletRequest getHttpServletRequest();

	protected abstract HttpServletResponse getHttpServletResponse();

	protected abstract String getSuccessPage();
	protected abstract String getErrorPage();
	
	/**
	 * Default does nothing. It is invoked only after a SUCCESS authentication, so subclasses can
	 * override it to react to a new login.
	 */
	protected void setUActiveUsersList() {}	
	
	protected HttpSession getHttpSession() { return null; }
	

	/**
	 * Must return an EAuthCredential. Any other Credential type fails the cast in the caller, and
	 * that failure ends in the generic 500 branch.
	 */
	protected abstract Credential findUserByEmail(EntityManager manager, String email) throws DbErrorException;
	
}
