/*
 * Binding for a SAML AttributeStatement that holds the attributes the provider asserted about the
 * person. Plain and encrypted attributes share one list in document order and differ only by their
 * runtime class.
 */
package com.ib.system.saml.jaxb2_0.assertion;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * Тип AttributeStatementType - атрибутите на разпознатото лице.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AttributeStatementType", propOrder = { "attributeOrEncryptedAttribute" })
public class AttributeStatementType extends StatementAbstractType {

	// Each child element is bound by its name to a class, so readers must check instanceof
	// AttributeType before reading names and values.
	@XmlElements({ @XmlElement(name = "Attribute", type = AttributeType.class),
		@XmlElement(name = "EncryptedAttribute", type = EncryptedElementType.class) })
	protected List<Object> attributeOrEncryptedAttribute;

	/**
	 * @return живият списък с {@link AttributeType} и {@link EncryptedElementType}
	 */
	public List<Object> getAttributeOrEncryptedAttribute() {
		if (attributeOrEncryptedAttribute == null) {
			attributeOrEncryptedAttribute = new ArrayList<>();
		}
		return this.attributeOrEncryptedAttribute;
	}
}
