/*
 * Binding for the requested-service block of the eAuthentication request extensions. It holds
 * three text elements naming the service, its provider and the level of assurance, written in that
 * order as propOrder fixes.
 */
package com.ib.system.saml.jaxb2_0.ext;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Тип RequestedServiceType - заявената услуга, доставчикът ѝ и нивото на осигуреност.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RequestedServiceType", propOrder = { "service", "provider", "levelOfAssurance" })
public class RequestedServiceType {

	// All three are plain strings set by the caller. A null value omits the element from the
	// output, even though it is marked required.
	@XmlElement(name = "Service", required = true)
	protected String service;
	@XmlElement(name = "Provider", required = true)
	protected String provider;
	@XmlElement(name = "LevelOfAssurance", required = true)
	protected String levelOfAssurance;

	public void setService(String value) {
		this.service = value;
	}

	public void setProvider(String value) {
		this.provider = value;
	}

	public void setLevelOfAssurance(String value) {
		this.levelOfAssurance = value;
	}
}
