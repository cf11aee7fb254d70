/*
 * Binding for a SAML encrypted element, shared by encrypted assertions and encrypted attributes,
 * wrapping one EncryptedData child.
 */
package com.ib.system.saml.jaxb2_0.assertion;

import com.ib.system.saml.jaxb2_0.xmlenc.EncryptedDataType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Тип EncryptedElementType - криптиран елемент (saml2:EncryptedAssertion, saml2:EncryptedAttribute).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EncryptedElementType", propOrder = { "encryptedData" })
public class EncryptedElementType {

	// The explicit namespace overrides the package's SAML assertion default, because EncryptedData
	// belongs to XML Encryption.
	@XmlElement(name = "EncryptedData", namespace = "http://www.w3.org/2001/04/xmlenc#", required = true)
	protected EncryptedDataType encryptedData;
}
