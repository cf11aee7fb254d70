package com.ib.system.saml.jaxb2_0.protocol;

import com.ib.system.saml.jaxb2_0.ext.RequestedAttributesType;
import com.ib.system.saml.jaxb2_0.ext.RequestedServiceType;
import com.ib.system.saml.jaxb2_0.ext.SPContextType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ExtensionsType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExtensionsType",  propOrder = {
        "requestedService",
        "spContext",
        "requestedAttributes"
    })
public class ExtensionsType {
    // Declared required, so a request should always carry it. All three elements use the eauth ext
    // namespace rather than this package's protocol namespace, and are written in propOrder:
    // RequestedService, SPContext, RequestedAttributes.
    @XmlElement(name = "RequestedService", namespace = "urn:bg:egov:eauth:2.0:saml:ext", required = true)
    protected RequestedServiceType requestedService;
    // Optional element. Its getter returns null when it is absent from a response, so readers
    // check for null first.
    @XmlElement(name = "SPContext", namespace = "urn:bg:egov:eauth:2.0:saml:ext")
    protected SPContextType spContext;
    // Optional element holding the list of attributes the request asks for.
    @XmlElement(name = "RequestedAttributes", namespace = "urn:bg:egov:eauth:2.0:saml:ext")
    protected RequestedAttributesType requestedAttributes;

    /**
     * Gets the value of the requestedService property.
     * 
     * @return
     *     possible object is
     *     {@link RequestedServiceType }
     *     
     */
    public RequestedServiceType getRequestedService() {
        return requestedService;
    }

    /**
     * Sets the value of the requestedService property.
     * 
     * @param value
     *     allowed object is
     *     {@link RequestedServiceType }
     *     
     */
    public void setRequestedService(RequestedServiceType value) {
        this.requestedService = value;
    }

    /**
     * Gets the value of the spContext property.
     * 
     * @return
     *     possible object is
     *     {@link SPContextType }
     *     
     */
    public SPContextType getSPContext() {
        return spContext;
    }

    /**
     * Sets the value of the spContext property.
     * 
     * @param value
     *     allowed object is
     *     {@link SPContextType }
     *     
     */
    public void setSPContext(SPContextType value) {
        this.spContext = value;
    }

    /**
     * Gets the value of the requestedAttributes property.
     * 
     * @return
     *     possible object is
     *     {@link RequestedAttributesType }
     *     
     */
    public RequestedAttributesType getRequestedAttributes() {
        return requestedAttributes;
    }

    /**
     * Sets the value of the requestedAttributes property.
     * 
     * @param value
     *     allowed object is
     *     {@link RequestedAttributesType }
     *     
     */
    public void setRequestedAttributes(RequestedAttributesType value) {
        this.requestedAttributes = value;
    }

}
