package com.ib.system.saml.jaxb2_0.ext;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Тип SPContextType - произволно съдържание на доставчика на услугата, върнато в отговора.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SPContextType", propOrder = { "any" })
public class SPContextType {

	@XmlAnyElement(lax = true)
	protected List<Object> any;

	/**
	 * @return живият списък с елементите
	 */
	public List<Object> getAny() {
		if (any == null) {
			any = new ArrayList<>();
		}
		return this.any;
	}
}
