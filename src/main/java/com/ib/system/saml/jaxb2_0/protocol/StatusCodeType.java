package com.ib.system.saml.jaxb2_0.protocol;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Тип StatusCodeType - код на статуса, с вложен подкод (отказът на еАвтентикация е Responder с
 * вложен AuthnFailed).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StatusCodeType", propOrder = { "statusCode" })
public class StatusCodeType {

	@XmlElement(name = "StatusCode")
	protected StatusCodeType statusCode;
	@XmlAttribute(name = "Value", required = true)
	@XmlSchemaType(name = "anyURI")
	protected String value;

	public String getValue() {
		return value;
	}
}
