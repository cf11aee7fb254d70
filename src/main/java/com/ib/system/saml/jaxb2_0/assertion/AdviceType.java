package com.ib.system.saml.jaxb2_0.assertion;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Тип AdviceType. Съдържанието му не се използва.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AdviceType")
public class AdviceType {

}
