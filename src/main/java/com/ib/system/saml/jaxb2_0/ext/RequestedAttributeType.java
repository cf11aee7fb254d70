/*
 * Binding for one attribute requested from eAuthentication in the request extensions. It carries
 * the required Name and NameFormat, an optional FriendlyName and isRequired flag, and any
 * AttributeValue strings. The object is filled through the setters and the live value list before
 * marshalling.
 */
package com.ib.system.saml.jaxb2_0.ext;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Тип RequestedAttributeType - един заявен атрибут. Стойностите са низове: при List&lt;Object&gt; JAXB
 * добавя xsi:type="xs:string" и еАвтентикация губи стойността.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RequestedAttributeType", propOrder = { "attributeValue" })
public class RequestedAttributeType {

	@XmlElement(name = "AttributeValue")
	protected List<String> attributeValue;
	@XmlAttribute(name = "FriendlyName")
	protected String friendlyName;
	@XmlAttribute(name = "Name", required = true)
	protected String name;
	@XmlAttribute(name = "NameFormat", required = true)
	protected String nameFormat;
	// Boolean rather than boolean, so leaving it null omits the isRequired attribute from the XML
	// entirely.
	@XmlAttribute(name = "isRequired")
	protected Boolean isRequired;

	/**
	 * @return живият списък със стойности
	 */
	public List<String> getAttributeValue() {
		// Lazy creation; callers add values to the returned list, since no setter exists for this
		// field.
		if (attributeValue == null) {
			attributeValue = new ArrayList<>();
		}
		return this.attributeValue;
	}

	public void setFriendlyName(String value) {
		this.friendlyName = value;
	}

	public void setName(String value) {
		this.name = value;
	}

	public void setNameFormat(String value) {
		this.nameFormat = value;
	}

	public void setIsRequired(Boolean value) {
		this.isRequired = value;
	}
}
