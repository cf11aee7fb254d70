package com.ib.system.saml.jaxb2_0.xmlenc;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Базов тип на криптираните елементи (xenc:EncryptedType). Дешифрирането става върху DOM, затова
 * съдържанието не се описва.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EncryptedType")
@XmlSeeAlso({ EncryptedDataType.class })
public abstract class EncryptedType {

}
