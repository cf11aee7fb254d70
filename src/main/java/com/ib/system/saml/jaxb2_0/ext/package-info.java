/**
 * Places the extension classes in the eAuthentication 2.0 extension namespace with qualified
 * elements and the egovbga prefix hint.
 */
@XmlSchema(namespace = "urn:bg:egov:eauth:2.0:saml:ext", xmlns = @XmlNs(namespaceURI = "urn:bg:egov:eauth:2.0:saml:ext", prefix = "egovbga"), elementFormDefault = XmlNsForm.QUALIFIED)
package com.ib.system.saml.jaxb2_0.ext;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
