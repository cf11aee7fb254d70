/*
 * Binding for one SAML Attribute. It holds the required Name, the optional NameFormat and
 * FriendlyName, and the AttributeValue elements. Only Name and the values are exposed for reading.
 */
package com.ib.system.saml.jaxb2_0.assertion;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Тип AttributeType - един атрибут на лицето и стойностите му.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AttributeType", propOrder = { "attributeValue" })
public class AttributeType {

	// nillable lets an AttributeValue marked xsi:nil be read as a null entry, so elements of this
	// list may be null.
	@XmlElement(name = "AttributeValue", nillable = true)
	protected List<Object> attributeValue;
	@XmlAttribute(name = "Name", required = true)
	protected String name;
	@XmlAttribute(name = "NameFormat")
	protected String nameFormat;
	@XmlAttribute(name = "FriendlyName")
	protected String friendlyName;

	/**
	 * @return живият списък със стойности (xs:string стойностите идват като {@link String})
	 */
	public List<Object> getAttributeValue() {
		// Lazy creation returns an empty list when the attribute had no values, never null.
		if (attributeValue == null) {
			attributeValue = new ArrayList<>();
		}
		return this.attributeValue;
	}

	public String getName() {
		return name;
	}
}
