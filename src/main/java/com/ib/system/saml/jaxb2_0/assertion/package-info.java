/**
 * Puts the package's classes in the SAML 2.0 assertion namespace, qualifies local elements, and
 * declares saml2 as the preferred prefix.
 */
@XmlSchema(namespace = "urn:oasis:names:tc:SAML:2.0:assertion", xmlns = @XmlNs(namespaceURI = "urn:oasis:names:tc:SAML:2.0:assertion", prefix = "saml2"), elementFormDefault = XmlNsForm.QUALIFIED)
package com.ib.system.saml.jaxb2_0.assertion;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
