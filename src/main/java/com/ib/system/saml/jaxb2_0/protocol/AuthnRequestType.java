/*
 * Binding for the SAML authentication request sent to the identity provider. A caller fills it
 * through the setters, wraps it as the AuthnRequest root element, and marshals it. Child elements
 * appear in the order issuer, signature, extensions, and every other field is an attribute. Issuer
 * and Signature carry explicit assertion and XML Signature namespaces, while Extensions uses the
 * package default.
 */
package com.ib.system.saml.jaxb2_0.protocol;

import com.ib.system.saml.jaxb2_0.assertion.NameIDType;
import com.ib.system.saml.jaxb2_0.signature.SignatureType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Тип AuthnRequestType - заявката за автентикация (samlp:AuthnRequest). Кореновият елемент се създава
 * през {@link ObjectFactory#createAuthnRequest(AuthnRequestType)}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AuthnRequestType", propOrder = { "issuer", "signature", "extensions" })
public class AuthnRequestType {

	// The explicit namespace makes Issuer render as an assertion-namespace element inside the
	// protocol message.
	@XmlElement(name = "Issuer", namespace = "urn:oasis:names:tc:SAML:2.0:assertion")
	protected NameIDType issuer;
	@XmlElement(name = "Signature", namespace = "http://www.w3.org/2000/09/xmldsig#")
	protected SignatureType signature;
	@XmlElement(name = "Extensions")
	protected ExtensionsType extensions;
	// ID is an xs:ID, so it must not start with a digit; UniqueSAMLGenerator's values begin with
	// an underscore for this reason. CollapsedStringAdapter normalises whitespace on read and
	// write.
	@XmlAttribute(name = "ID", required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlID
	@XmlSchemaType(name = "ID")
	protected String id;
	@XmlAttribute(name = "Version", required = true)
	protected String version;
	// Written as an xs:dateTime lexical value, and the calendar's timezone field decides whether
	// an offset appears.
	@XmlAttribute(name = "IssueInstant", required = true)
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar issueInstant;
	@XmlAttribute(name = "Destination")
	@XmlSchemaType(name = "anyURI")
	protected String destination;
	// The flags are Boolean objects, so leaving them null omits ForceAuthn and IsPassive from the
	// request.
	@XmlAttribute(name = "ForceAuthn")
	protected Boolean forceAuthn;
	@XmlAttribute(name = "IsPassive")
	protected Boolean isPassive;
	// ProtocolBinding and AssertionConsumerServiceURL tell the provider how and where to return
	// the response. Both are optional and left out when null.
	@XmlAttribute(name = "ProtocolBinding")
	@XmlSchemaType(name = "anyURI")
	protected String protocolBinding;
	@XmlAttribute(name = "AssertionConsumerServiceURL")
	@XmlSchemaType(name = "anyURI")
	protected String assertionConsumerServiceURL;
	@XmlAttribute(name = "ProviderName")
	protected String providerName;

	public void setIssuer(NameIDType value) {
		this.issuer = value;
	}

	public void setExtensions(ExtensionsType value) {
		this.extensions = value;
	}

	public void setID(String value) {
		this.id = value;
	}

	public void setVersion(String value) {
		this.version = value;
	}

	public void setIssueInstant(XMLGregorianCalendar value) {
		this.issueInstant = value;
	}

	public void setDestination(String value) {
		this.destination = value;
	}

	public void setForceAuthn(Boolean value) {
		this.forceAuthn = value;
	}

	public void setIsPassive(Boolean value) {
		this.isPassive = value;
	}

	public void setProtocolBinding(String value) {
		this.protocolBinding = value;
	}

	public void setAssertionConsumerServiceURL(String value) {
		this.assertionConsumerServiceURL = value;
	}

	public void setProviderName(String value) {
		this.providerName = value;
	}
}
