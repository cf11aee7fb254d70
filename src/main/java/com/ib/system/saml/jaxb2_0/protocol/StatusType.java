/*
 * Binding for the SAML Status element: a required top-level status code, which may nest further
 * codes, and an optional human-readable message.
 */
package com.ib.system.saml.jaxb2_0.protocol;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Тип StatusType - статусът на отговора.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StatusType", propOrder = { "statusCode", "statusMessage" })
public class StatusType {

	@XmlElement(name = "StatusCode", required = true)
	protected StatusCodeType statusCode;
	@XmlElement(name = "StatusMessage")
	protected String statusMessage;

	// Returns the top-level code; any nested subcode hangs below it.
	public StatusCodeType getStatusCode() {
		return statusCode;
	}
}
