/**
 * Binds every class in the protocol package to the SAML 2.0 protocol namespace, writes qualified
 * elements and uses the saml2p prefix.
 */
@XmlSchema(namespace = "urn:oasis:names:tc:SAML:2.0:protocol", xmlns = @XmlNs(namespaceURI = "urn:oasis:names:tc:SAML:2.0:protocol", prefix = "saml2p"), elementFormDefault = XmlNsForm.QUALIFIED)
package com.ib.system.saml.jaxb2_0.protocol;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
