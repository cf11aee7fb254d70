/*
 * JAXB registry for the SAML 2.0 protocol package. It offers no-argument creators for the bound
 * types and, through @XmlElementDecl, declares the AuthnRequest and Response root elements.
 * Neither type carries @XmlRootElement, so wrapping a value in the JAXBElement returned here is
 * what gives it a qualified root name when marshalling.
 */
package com.ib.system.saml.jaxb2_0.protocol;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Фабрика на типовете и кореновите елементи на протокола SAML 2.0 (urn:oasis:names:tc:SAML:2.0:protocol).
 */
@XmlRegistry
public class ObjectFactory {

	private static final String NS_PROTOCOL = "urn:oasis:names:tc:SAML:2.0:protocol";
	private static final QName AUTHN_REQUEST_QNAME = new QName(NS_PROTOCOL, "AuthnRequest");
	private static final QName RESPONSE_QNAME = new QName(NS_PROTOCOL, "Response");

	public ObjectFactory() {
	}

	public AuthnRequestType createAuthnRequestType() {
		return new AuthnRequestType();
	}

	public ResponseType createResponseType() {
		return new ResponseType();
	}

	public StatusType createStatusType() {
		return new StatusType();
	}

	public StatusCodeType createStatusCodeType() {
		return new StatusCodeType();
	}

	public ExtensionsType createExtensionsType() {
		return new ExtensionsType();
	}

	@XmlElementDecl(namespace = NS_PROTOCOL, name = "AuthnRequest")
	public JAXBElement<AuthnRequestType> createAuthnRequest(AuthnRequestType value) {
		// The null scope marks this as a global element declaration rather than one local to a
		// class.
		return new JAXBElement<>(AUTHN_REQUEST_QNAME, AuthnRequestType.class, null, value);
	}

	@XmlElementDecl(namespace = NS_PROTOCOL, name = "Response")
	public JAXBElement<ResponseType> createResponse(ResponseType value) {
		return new JAXBElement<>(RESPONSE_QNAME, ResponseType.class, null, value);
	}
}
