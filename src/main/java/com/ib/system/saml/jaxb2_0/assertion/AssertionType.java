/*
 * JAXB binding for a SAML 2.0 assertion read from an identity provider response. It holds the
 * issuer, optional validity conditions and advice, and a list of statements, plus the Version, ID
 * and IssueInstant attributes. Field access is used, so JAXB fills the protected fields directly
 * and the getters only read them. propOrder fixes the order of the child elements.
 */
package com.ib.system.saml.jaxb2_0.assertion;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Тип AssertionType - твърдението на доставчика за самоличността на лицето. Subject, AuthnStatement и
 * ds:Signature не се описват и се прескачат при разчитане.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AssertionType", propOrder = { "issuer", "conditions", "advice",
	"statementOrAuthnStatementOrAuthzDecisionStatement" })
public class AssertionType {

	@XmlElement(name = "Issuer", required = true)
	protected NameIDType issuer;
	@XmlElement(name = "Conditions")
	protected ConditionsType conditions;
	@XmlElement(name = "Advice")
	protected AdviceType advice;
	// Only the AttributeStatement element name is mapped, so after unmarshalling the list holds
	// AttributeStatementType instances typed as their shared base class.
	@XmlElements({ @XmlElement(name = "AttributeStatement", type = AttributeStatementType.class) })
	protected List<StatementAbstractType> statementOrAuthnStatementOrAuthzDecisionStatement;
	@XmlAttribute(name = "Version", required = true)
	protected String version;
	// CollapsedStringAdapter trims and collapses whitespace in the ID value, and @XmlID registers
	// it as a document identifier for JAXB.
	@XmlAttribute(name = "ID", required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlID
	@XmlSchemaType(name = "ID")
	protected String id;
	@XmlAttribute(name = "IssueInstant", required = true)
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar issueInstant;

	public NameIDType getIssuer() {
		return issuer;
	}

	public ConditionsType getConditions() {
		return conditions;
	}

	public AdviceType getAdvice() {
		return advice;
	}

	/**
	 * @return живият списък с твърденията (тук - {@link AttributeStatementType})
	 */
	public List<StatementAbstractType> getStatementOrAuthnStatementOrAuthzDecisionStatement() {
		// Created lazily so callers can iterate or add without a null check, even when the XML
		// carried no statements.
		if (statementOrAuthnStatementOrAuthzDecisionStatement == null) {
			statementOrAuthnStatementOrAuthzDecisionStatement = new ArrayList<>();
		}
		return this.statementOrAuthnStatementOrAuthzDecisionStatement;
	}
}
