/*
 * Tests the eAuthentication 2.0 login round trip: SamlProvider2_0 builds a signed request from the
 * properties made by SamlTestKeys, and it turns Base64 responses back into SamlUserInfo.
 * testSignedLoginRequest reads the request DOM and checks its attributes, the Issuer, the
 * enveloped signature against the test certificate and the extension elements. testResponses
 * passes in responses that EAuthService builds for the encoded request. testBadResponses expects
 * SamlException for bad input. Each test makes its own SamlTestKeys, so the tests share no state.
 */
package com.ib.system.saml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bg.egov.eauth.EAuthService;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Заявката и отговорът на еАвтентикация 2.0 през SamlProvider2_0 и SamlBuilder2_0.
 */
class SamlProvider2_0Test {

	/**
	 * Namespace of Issuer; the extension elements (Service, Provider, LevelOfAssurance,
	 * RequestedAttribute) are looked up in NS_X through text().
	 */
	private static final String NS_A = "urn:oasis:names:tc:SAML:2.0:assertion";
	private static final String NS_X = "urn:bg:egov:eauth:2.0:saml:ext";

	/** Съдържание на подписаната заявка; подписът е след Issuer и се проверява със сертификата. */
	@Test
	void testSignedLoginRequest() throws Exception {
		// "0" goes to oauth.xml.willUseNapNoi, which gives level HIGH here; "1" later gives
		// SUBSTANTIAL.
		SamlTestKeys keys = new SamlTestKeys("0");
		Element root = new SamlProvider2_0(keys.properties).sendSamlLoginRequest().getDocumentElement();

		// Only the prefix is checked because the rest of the ID changes on every call; an XML ID
		// may not begin with a digit.
		assertTrue(root.getAttribute("ID").startsWith("_"));
		assertFalse(root.getAttribute("IssueInstant").isEmpty());
		// Both URLs are copied from oauth.provider.address and oauth.callback.url set in
		// SamlTestKeys.
		assertEquals("https://eauth.test/SAML/SSO/POST", root.getAttribute("Destination"));
		assertEquals("http://localhost:8080/app/rest/eauth/login-saml-response2", root.getAttribute("AssertionConsumerServiceURL"));

		Element issuer = (Element) root.getElementsByTagNameNS(NS_A, "Issuer").item(0);
		// The text comes from oauth.spprovided.id.value and SPProvidedID from oauth.spprovided.id.
		assertEquals("http://localhost:8080/app/metadata.xml", issuer.getTextContent());
		assertEquals("app.test", issuer.getAttribute("SPProvidedID"));
		// getNextSibling finds the Signature only if the request has no whitespace text node
		// between Issuer and Signature.
		Node signature = issuer.getNextSibling();
		assertEquals("Signature", signature.getLocalName());
		// The signature is checked with the public key of the self-signed certificate whose
		// private key is in the keystore file.
		DOMValidateContext ctx = new DOMValidateContext(keys.certificate.getPublicKey(), signature);
		// validate checks the reference digests and the signature value, so any change to the
		// signed content after signing makes it false.
		assertTrue(XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(ctx).validate(ctx));

		// These OIDs come from oauth.service.oid and oauth.provider.oid.
		assertEquals("2.16.100.1.1.1.1.13.1.1.2", text(root, "Service"));
		assertEquals("2.16.100.1.1.1.1.13", text(root, "Provider"));
		assertEquals("HIGH", text(root, "LevelOfAssurance"));
		// Only the first RequestedAttribute is checked.
		Element attribute = (Element) root.getElementsByTagNameNS(NS_X, "RequestedAttribute").item(0);
		assertEquals("urn:egov:bg:eauth:2.0:attributes:email", attribute.getAttribute("Name"));
		assertEquals("false", attribute.getAttribute("isRequired"));
		Element value = (Element) attribute.getElementsByTagNameNS(NS_X, "AttributeValue").item(0);
		assertEquals("urn:egov:bg:eauth:2.0:attributes:email", value.getTextContent());
		assertFalse(value.hasAttributes(), "без xsi:type, иначе еАвтентикация губи стойността");

		// A new provider is built after the property changes, so the second request uses "1".
		keys.properties.setProperty("oauth.xml.willUseNapNoi", "1");
		assertEquals("SUBSTANTIAL", text(new SamlProvider2_0(keys.properties).sendSamlLoginRequest().getDocumentElement(), "LevelOfAssurance"));
	}

	/** Криптиран отговор Success дава данните на лицето, AuthnFailed - неразпознато лице. */
	@Test
	void testResponses() throws Exception {
		SamlTestKeys keys = new SamlTestKeys("0");
		SamlProvider2_0 provider = new SamlProvider2_0(keys.properties);
		// Encodes the request as Base64 of the serialized XML, as the endpoint sends it, so
		// EAuthService can answer this exact request.
		String request = SamlTestKeys.encode(provider.sendSamlLoginRequest());

		// The response is encrypted for keys.certificate, so only this provider's private key can
		// read the person's data.
		SamlUserInfo user = provider.acceptSamlLoginResponse2(
			EAuthService.success(request, keys.certificate, "8001010101", "Иван Петров Иванов", "ivan@test.bg"));
		assertTrue(user.getRecognized());
		assertEquals("8001010101", user.getEgn());
		// getNamesLat returns the name exactly as given, Cyrillic here.
		assertEquals("Иван Петров Иванов", user.getNamesLat());
		assertEquals("ivan@test.bg", user.getEmail());

		// AuthnFailed does not throw; it yields a user with getRecognized false.
		assertFalse(provider.acceptSamlLoginResponse2(EAuthService.authnFailed(request)).getRecognized());
		// Hand-built AuthnFailed response with an empty Extensions element and no InResponseTo; it
		// must also give an unrecognized user, not an exception.
		String noContext = "<samlp:Response xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" ID=\"_1\" Version=\"2.0\"><samlp:Extensions/>"
			+ "<samlp:Status><samlp:StatusCode Value=\"urn:oasis:names:tc:SAML:2.0:status:AuthnFailed\"/></samlp:Status></samlp:Response>";
		assertFalse(provider.acceptSamlLoginResponse2(Base64.getEncoder().encodeToString(noContext.getBytes(StandardCharsets.UTF_8))).getRecognized());
	}

	/** Празен, некодиран, без статус или криптиран за друг ключ отговор дава SamlException. */
	@Test
	void testBadResponses() throws Exception {
		SamlTestKeys keys = new SamlTestKeys("0");
		SamlProvider2_0 provider = new SamlProvider2_0(keys.properties);

		// A blank string is rejected.
		assertThrows(SamlException.class, () -> provider.acceptSamlLoginResponse2(" "));
		// Not valid Base64.
		assertThrows(SamlException.class, () -> provider.acceptSamlLoginResponse2("%%%"));
		// Unlike the response at 77, this one has no Status, and that alone makes it an error.
		String noStatus = "<samlp:Response xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" ID=\"_1\" Version=\"2.0\"/>";
		assertThrows(SamlException.class, () -> provider.acceptSamlLoginResponse2(
			Base64.getEncoder().encodeToString(noStatus.getBytes(StandardCharsets.UTF_8))));

		// Separate key pair and keystore; the response is encrypted for other.certificate, which
		// provider's key cannot decrypt.
		SamlTestKeys other = new SamlTestKeys("0");
		String foreign = EAuthService.success(SamlTestKeys.encode(new SamlProvider2_0(other.properties).sendSamlLoginRequest()),
			other.certificate, "8001010101", "Иван", "ivan@test.bg");
		assertThrows(SamlException.class, () -> provider.acceptSamlLoginResponse2(foreign));
	}

	/**
	 * Text of the first element with this local name in NS_X; a missing element makes item(0) null
	 * and the test fails with NullPointerException.
	 */
	private static String text(Element root, String localName) {
		return root.getElementsByTagNameNS(NS_X, localName).item(0).getTextContent();
	}
}
