/*
 * Binding for the SAML response returned by the identity provider. JAXB fills it from XML. Callers
 * read the status to see the outcome, and read the assertion list for plain or encrypted
 * assertions, along with the extensions block and the signature. Issuer, Signature and the
 * assertions carry explicit namespaces, while Status and Extensions take the package default. ID,
 * InResponseTo, Version, IssueInstant and Destination arrive as attributes.
 */
package com.ib.system.saml.jaxb2_0.protocol;

import com.ib.system.saml.jaxb2_0.assertion.AssertionType;
import com.ib.system.saml.jaxb2_0.assertion.EncryptedElementType;
import com.ib.system.saml.jaxb2_0.assertion.NameIDType;
import com.ib.system.saml.jaxb2_0.signature.SignatureType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Тип ResponseType - отговорът на доставчика на идентичност (samlp:Response). Кореновият елемент се
 * разчита през {@link ObjectFactory#createResponse(ResponseType)}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ResponseType", propOrder = { "issuer", "signature", "extensions", "status",
	"assertionOrEncryptedAssertion" })
public class ResponseType {

	@XmlElement(name = "Issuer", namespace = "urn:oasis:names:tc:SAML:2.0:assertion")
	protected NameIDType issuer;
	@XmlElement(name = "Signature", namespace = "http://www.w3.org/2000/09/xmldsig#")
	protected SignatureType signature;
	@XmlElement(name = "Extensions")
	protected ExtensionsType extensions;
	@XmlElement(name = "Status", required = true)
	protected StatusType status;
	// Assertion and EncryptedAssertion share one list in document order. Each entry is an
	// AssertionType or an EncryptedElementType and must be told apart with instanceof.
	@XmlElements({
		@XmlElement(name = "Assertion", namespace = "urn:oasis:names:tc:SAML:2.0:assertion", type = AssertionType.class),
		@XmlElement(name = "EncryptedAssertion", namespace = "urn:oasis:names:tc:SAML:2.0:assertion", type = EncryptedElementType.class) })
	protected List<Object> assertionOrEncryptedAssertion;
	@XmlAttribute(name = "ID", required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlID
	@XmlSchemaType(name = "ID")
	protected String id;
	// Carries the ID of the request this response answers, when the provider supplies it.
	@XmlAttribute(name = "InResponseTo")
	protected String inResponseTo;
	@XmlAttribute(name = "Version", required = true)
	protected String version;
	@XmlAttribute(name = "IssueInstant", required = true)
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar issueInstant;
	@XmlAttribute(name = "Destination")
	@XmlSchemaType(name = "anyURI")
	protected String destination;

	public SignatureType getSignature() {
		return signature;
	}

	public ExtensionsType getExtensions() {
		return extensions;
	}

	// Returns the Status element, whose nested code holds the outcome. It is null if the element
	// was missing from the parsed XML.
	public StatusType getStatus() {
		return status;
	}

	/**
	 * @return живият списък с {@link AssertionType} и {@link EncryptedElementType}
	 */
	public List<Object> getAssertionOrEncryptedAssertion() {
		// Lazy creation means a response with no assertions yields an empty list rather than null.
		if (assertionOrEncryptedAssertion == null) {
			assertionOrEncryptedAssertion = new ArrayList<>();
		}
		return this.assertionOrEncryptedAssertion;
	}
}
