package com.ib.system.saml.jaxb2_0.signature;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Елементът ds:Signature. Подписът се създава и проверява върху DOM, затова съдържанието му не се описва.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignatureType")
public class SignatureType {

}
