/*
 * Binding for a SAML name identifier. The name is the element text, and three optional attributes
 * qualify it. Setters exist for the text value and SPProvidedID.
 */
package com.ib.system.saml.jaxb2_0.assertion;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Тип NameIDType (използва се за saml2:Issuer).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NameIDType", propOrder = { "value" })
public class NameIDType {

	// @XmlValue maps the element's text content, which is why propOrder lists only value while the
	// other fields are attributes.
	@XmlValue
	protected String value;
	@XmlAttribute(name = "NameQualifier")
	protected String nameQualifier;
	@XmlAttribute(name = "Format")
	protected String format;
	@XmlAttribute(name = "SPProvidedID")
	protected String spProvidedID;

	public void setValue(String value) {
		this.value = value;
	}

	public void setSPProvidedID(String value) {
		this.spProvidedID = value;
	}
}
