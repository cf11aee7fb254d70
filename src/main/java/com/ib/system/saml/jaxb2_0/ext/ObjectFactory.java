/*
 * JAXB registry that lets a context built for this package find the requested-service,
 * requested-attributes, requested-attribute and SPContext types. Each method returns a new empty
 * instance.
 */
package com.ib.system.saml.jaxb2_0.ext;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Фабрика на типовете от разширенията на еАвтентикация 2.0 (urn:bg:egov:eauth:2.0:saml:ext).
 */
@XmlRegistry
public class ObjectFactory {

	public ObjectFactory() {
	}

	public RequestedServiceType createRequestedServiceType() {
		return new RequestedServiceType();
	}

	public RequestedAttributesType createRequestedAttributesType() {
		return new RequestedAttributesType();
	}

	public RequestedAttributeType createRequestedAttributeType() {
		return new RequestedAttributeType();
	}

	public SPContextType createSPContextType() {
		return new SPContextType();
	}
}
