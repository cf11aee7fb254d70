/*
 * Binding for the wrapper that lists the attributes requested from eAuthentication, each a
 * RequestedAttributeType kept in insertion order.
 */
package com.ib.system.saml.jaxb2_0.ext;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Тип RequestedAttributesType - списъкът със заявените атрибути.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RequestedAttributesType", propOrder = { "requestedAttribute" })
public class RequestedAttributesType {

	// Each entry becomes one RequestedAttribute element, and an empty list writes no child
	// elements.
	@XmlElement(name = "RequestedAttribute", required = true)
	protected List<RequestedAttributeType> requestedAttribute;

	/**
	 * @return живият списък със заявените атрибути
	 */
	public List<RequestedAttributeType> getRequestedAttribute() {
		// Created on first access so callers can add entries directly.
		if (requestedAttribute == null) {
			requestedAttribute = new ArrayList<>();
		}
		return this.requestedAttribute;
	}
}
