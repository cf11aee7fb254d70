/*
 * Binding for SAML Conditions, holding the NotBefore and NotOnOrAfter bounds of the assertion as
 * XML dateTime values.
 */
package com.ib.system.saml.jaxb2_0.assertion;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Тип ConditionsType - срок на валидност на твърдението.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ConditionsType")
public class ConditionsType {

	/**
	 * Both bounds are optional attributes and stay null when the XML leaves them out.
	 */
	@XmlAttribute(name = "NotBefore")
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar notBefore;
	@XmlAttribute(name = "NotOnOrAfter")
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar notOnOrAfter;
}
