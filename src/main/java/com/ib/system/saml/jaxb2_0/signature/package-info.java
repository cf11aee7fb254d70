/**
 * Binds the signature package classes to the XML Digital Signature namespace and writes qualified
 * elements.
 */
@XmlSchema(namespace = "http://www.w3.org/2000/09/xmldsig#", elementFormDefault = XmlNsForm.QUALIFIED)
package com.ib.system.saml.jaxb2_0.signature;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
