/*
 * Builds an outgoing SAML 2.0 AuthnRequest as a namespace-aware DOM Document from configuration
 * properties, and reads an incoming SAML Response DOM into a SamlUserInfo. The request path fills
 * JAXB objects, including an extensions block with the requested service and one optional email
 * attribute, then marshals them into a fresh Document. The response path unmarshals with a
 * caller-supplied JAXBContext, checks the status code, then walks each assertion's attribute
 * statements and copies name, email and identifier values into the result. The only shared state
 * is the properties object, which the constructor validates and only the request path reads.
 */
package com.ib.system.saml.protocol;

import com.ib.system.saml.SamlException;
import com.ib.system.saml.SamlUserInfo;
import com.ib.system.saml.jaxb2_0.assertion.AssertionType;
import com.ib.system.saml.jaxb2_0.assertion.AttributeStatementType;
import com.ib.system.saml.jaxb2_0.assertion.AttributeType;
import com.ib.system.saml.jaxb2_0.assertion.EncryptedElementType;
import com.ib.system.saml.jaxb2_0.assertion.NameIDType;
import com.ib.system.saml.jaxb2_0.assertion.StatementAbstractType;
import com.ib.system.saml.jaxb2_0.ext.RequestedAttributeType;
import com.ib.system.saml.jaxb2_0.ext.RequestedAttributesType;
import com.ib.system.saml.jaxb2_0.ext.RequestedServiceType;
import com.ib.system.saml.jaxb2_0.protocol.AuthnRequestType;
import com.ib.system.saml.jaxb2_0.protocol.ExtensionsType;
import com.ib.system.saml.jaxb2_0.protocol.ObjectFactory;
import com.ib.system.saml.jaxb2_0.protocol.ResponseType;
import com.ib.system.saml.jaxb2_0.protocol.StatusCodeType;
import com.ib.system.saml.jaxb2_0.protocol.StatusType;
import com.ib.system.saml.util.UniqueSAMLGenerator;
import com.ib.system.utils.Saml2Util;

import java.io.StringWriter;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class SamlBuilder2_0 {
	private static final String STATUS_CODE_RESPONDER = "urn:oasis:names:tc:SAML:2.0:status:Responder";
	private static final String STATUS_CODE_SUCCESS = "urn:oasis:names:tc:SAML:2.0:status:Success";
	private static final String STATUS_CODE_AUTHN_FAILED = "urn:oasis:names:tc:SAML:2.0:status:AuthnFailed";
	/**
	 * Attribute names the response walk matches exactly; the email URI is also sent in the
	 * request.
	 */
	private static final String E_IDENTIFIER_EGN = "urn:egov:bg:eauth:2.0:attributes:personIdentifier";
	private static final String E_IDENTIFIER_PERSON_NAMES_LATIN = "urn:egov:bg:eauth:2.0:attributes:personName";
	private static final String E_IDENTIFIER_EMAIL = "urn:egov:bg:eauth:2.0:attributes:email";
	/**
	 * Name format sent with the requested email attribute.
	 */
	private static final String E_IDENTIFIER_EMAIL_FORMAT = "urn:oasis:names:tc:saml2:2.0:attrname-format:uri";
	private static final String E_AUTH_2_0_X509_CERT = "urn:egov:bg:eauth:2.0:attributes:X509";

	/**
	 * Held as passed in and never reassigned; read only when building a request.
	 */
	private Properties samlProperties;

	/**
	 * <p>
	 * Constructs SamlBuilder2_0 instance with the given SAML properties.
	 * </p>
	 * 
	 * @param samlProperties - the SAML properties,
	 *                       could not be null
	 * @throws SamlException if the samlProperties is null or / and samlProperties
	 *                       are empty
	 */
	public SamlBuilder2_0(Properties samlProperties) throws SamlException {
		// A null or empty set is rejected here, but a missing individual key surfaces only later,
		// when buildSamlRequest2 reads it.
		if (samlProperties == null) {
			throw new SamlException("SAML properties can not be null");
		}

		if (samlProperties.isEmpty()) {
			throw new SamlException("SAML properties are empty");
		}

		this.samlProperties = samlProperties;
	}

	/**
	 * 
	 * @return {@link Document}
	 * @throws SamlException - if there is an error
	 */
	public Document buildSamlRequest2() throws SamlException {
		try {
			// create the AuthnRequestType
			AuthnRequestType authnRequest = new AuthnRequestType();

			// Set ID
			authnRequest.setID(UniqueSAMLGenerator.generateNextUniqueMessageId());

			// Set version
			authnRequest.setVersion("2.0");

			// Uses the current time in the default zone as the IssueInstant.
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTime(new Date());

			// DatatypeFactory.newInstance can throw DatatypeConfigurationException, which the
			// outer catch wraps in SamlException.
			XMLGregorianCalendar xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);

			// set time
			authnRequest.setIssueInstant(xmlCalendar);

			// set protocol binding type
			authnRequest.setProtocolBinding("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST");

			// Each required key is trimmed; a missing key makes trim throw NullPointerException,
			// which the outer catch does not wrap.
			authnRequest.setDestination(samlProperties.getProperty("oauth.provider.address").trim());
			authnRequest.setForceAuthn(true);
			authnRequest.setIsPassive(false);

			authnRequest.setProviderName(samlProperties.getProperty("oauth.system.name").trim());

	
			authnRequest
					.setAssertionConsumerServiceURL(samlProperties.getProperty("oauth.callback.url").trim());

			
			// The issuer carries both an SP-provided ID and a value, each read from its own
			// property.
			NameIDType nameIDType = new NameIDType();
			nameIDType.setSPProvidedID(samlProperties.getProperty("oauth.spprovided.id").trim());

			nameIDType.setValue(samlProperties.getProperty("oauth.spprovided.id.value").trim());
			authnRequest.setIssuer(nameIDType);

			ExtensionsType ext = new ExtensionsType();

			RequestedServiceType requestedServiceType = new RequestedServiceType();

			requestedServiceType.setProvider(samlProperties.getProperty("oauth.provider.oid").trim());
			requestedServiceType.setService(samlProperties.getProperty("oauth.service.oid").trim());
		
			// A value of 1 selects SUBSTANTIAL and any other integer selects HIGH; a missing or
			// non-numeric value throws NumberFormatException, which propagates unwrapped.
			if (Integer.valueOf(samlProperties.getProperty("oauth.xml.willUseNapNoi")).intValue()==1) {
				requestedServiceType.setLevelOfAssurance("SUBSTANTIAL");
			}else {
				requestedServiceType.setLevelOfAssurance("HIGH");
			}

	
			
			RequestedAttributesType rtList = new RequestedAttributesType();
			
			
			// Exactly one optional attribute, email, is requested, and its attribute value is the
			// same URI as its name.
			RequestedAttributeType requestedAttributeType = new RequestedAttributeType();

			requestedAttributeType.setFriendlyName("email");
			requestedAttributeType.setName(E_IDENTIFIER_EMAIL);
			requestedAttributeType.setIsRequired(false);
			requestedAttributeType.setNameFormat(E_IDENTIFIER_EMAIL_FORMAT);
			requestedAttributeType.getAttributeValue().add(E_IDENTIFIER_EMAIL);
			rtList.getRequestedAttribute().add(requestedAttributeType);
		
		

			ext.setRequestedService(requestedServiceType);
			ext.setRequestedAttributes(rtList);

			authnRequest.setExtensions(ext);

			// Namespace awareness keeps the SAML protocol and extension namespaces on the
			// marshalled elements.
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setNamespaceAware(true);
			Document authnRequestAsDoc = dbFactory.newDocumentBuilder().newDocument();

			new Saml2Util().replaceNodeAttributes(authnRequestAsDoc);

			// Both object factories are registered so the extension-namespace types inside
			// ExtensionsType can be marshalled alongside the protocol types.
			JAXBContext jaxbContext = JAXBContext.newInstance(ObjectFactory.class,
					com.ib.system.saml.jaxb2_0.ext.ObjectFactory.class);
			Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
			jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

			// The element name is supplied through a JAXBElement wrapper, so the root is written
			// as saml2p:AuthnRequest.
			QName qName = new QName("urn:oasis:names:tc:SAML:2.0:protocol", "AuthnRequest");
			JAXBElement<AuthnRequestType> root = new JAXBElement<AuthnRequestType>(qName, AuthnRequestType.class,
					authnRequest);
			jaxbMarshaller.marshal(root, authnRequestAsDoc);

			// Serializing the DOM to text is only for console output; any failure here is printed
			// and swallowed, so it never stops the Document from being returned.
			try {
				TransformerFactory tf = TransformerFactory.newInstance();
				Transformer trans = tf.newTransformer();
				StringWriter sw = new StringWriter();
				trans.transform(new DOMSource(authnRequestAsDoc), new StreamResult(sw));
				System.out.println(sw.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return authnRequestAsDoc;
		} catch (JAXBException | ParserConfigurationException | DatatypeConfigurationException e) {
			throw new SamlException(e.getMessage(), e);
		}
	}

	/**
	 * The context must be able to unmarshal a ResponseType root. A null document throws before any
	 * parsing. Every other failure, including a null context, a root of another type
	 * (ClassCastException) or a SamlException raised inside, is wrapped by the final catch. A
	 * non-success status returns normally with recognized set to false.
	 */
	public SamlUserInfo acceptSamlLoginResponse(Document authnResponseAsDoc, JAXBContext context) throws SamlException {
		if (authnResponseAsDoc == null) {
			throw new SamlException("Method parameter can not be null.");
		}
		SamlUserInfo userInfo = new SamlUserInfo();
		try {
			JAXBElement<?> jaxbResponse = (JAXBElement<?>) context.createUnmarshaller()
					.unmarshal(authnResponseAsDoc.getDocumentElement());

			ResponseType response = (ResponseType) jaxbResponse.getValue();
			if (response == null) {
				throw new SamlException("Missing 'samlp:Response' element!");
			}
			// SPContext content is copied only when both Extensions and SPContext are present;
			// otherwise the user info keeps its default.
			if (response.getExtensions() != null && response.getExtensions().getSPContext() != null) {
				userInfo.setExtensions(response.getExtensions().getSPContext().getAny());
			}

			// Status
			StatusType status = response.getStatus();
			if (status == null) {
				throw new SamlException("Missing 'samlp:Status' element!");
			}
			// A missing status code or any value other than Success leads to the unrecognized
			// branch; no assertions are read and no error is raised.
			StatusCodeType codeType = response.getStatus().getStatusCode();

			if (codeType != null && STATUS_CODE_SUCCESS.equals(codeType.getValue())) {

				// Recognized is set before the assertions are checked, but a later failure throws,
				// so the caller never receives a half-filled result.
				userInfo.setRecognized(true);
				List<Object> assertionTypes = response.getAssertionOrEncryptedAssertion();
				if (assertionTypes == null || assertionTypes.isEmpty()) {
					throw new SamlException("Missing element 'saml2:Assertion' or contains no data");
				}
				// Each entry must be a plain assertion; any other entry, such as an encrypted
				// assertion, fails the whole response.
				for (Object assertionTypeObj : assertionTypes) {
					if (!(assertionTypeObj instanceof AssertionType)) {
						throw new SamlException("saml2:Assertion element contains invalid data");
					}
					AssertionType assertionType = (AssertionType) assertionTypeObj;

					response.getSignature();
					assertionType.getAdvice();
					assertionType.getConditions();
					assertionType.getIssuer();

					// Get the Statements
					List<StatementAbstractType> statementOrAuthnStatementOrAuthzDecisionStatement = assertionType
							.getStatementOrAuthnStatementOrAuthzDecisionStatement();

					// This plain Exception is caught below and rewrapped as SamlException.
					if (statementOrAuthnStatementOrAuthzDecisionStatement == null) {
						throw new Exception("Missing 'AttributeStatement' elements");
					}

					for (StatementAbstractType statement : statementOrAuthnStatementOrAuthzDecisionStatement) {

						// Statements other than attribute statements are skipped.
						if (statement instanceof AttributeStatementType) {
							AttributeStatementType attributeStatentType = (AttributeStatementType) statement;
							for (Object attribute : attributeStatentType.getAttributeOrEncryptedAttribute()) {
								if (attribute instanceof AttributeType) {

									AttributeType attributeType = ((AttributeType) attribute);
									// Multiple values are joined with no separator, so "X" and "Y"
									// become "XY"; a later attribute with the same name overwrites
									// the earlier result.
									if (E_IDENTIFIER_PERSON_NAMES_LATIN.equals(attributeType.getName())) {

										List<Object> attributePersonNamesLatinValues = attributeType
												.getAttributeValue();
										StringBuilder builder = new StringBuilder();
										for (Object attributeName : attributePersonNamesLatinValues) {

											String name = attributeName.toString();
											builder.append(name);
										}
										userInfo.setNamesLat(builder.toString());
									}

									if (E_IDENTIFIER_EMAIL.equals(attributeType.getName())) {

										List<Object> attributeEMailValue = attributeType
												.getAttributeValue();
										StringBuilder builder = new StringBuilder();
										for (Object attributeEmail : attributeEMailValue) {

											String email = attributeEmail.toString();
											builder.append(email);
										}
										userInfo.setEmail(builder.toString());
									}
									if (E_IDENTIFIER_EGN.equals(attributeType.getName())) {
										List<Object> attributeEGNValue = attributeType.getAttributeValue();
										StringBuilder builder = new StringBuilder();
										for (Object attributeEgn : attributeEGNValue) {
											String egn = attributeEgn.toString();
											builder.append(egn);
										}
										// When the joined value contains the marker, its first six
										// characters (the length of "PNOBG-") are dropped, so
										// "PNOBG-123" becomes "123"; otherwise the value is kept
										// whole.
										if (builder.toString().contains("PNOBG-")) {
											userInfo.setEgn(builder.toString().substring(6));
										} else {
											userInfo.setEgn(builder.toString());
										}
									}

									if (E_AUTH_2_0_X509_CERT.equals(attributeType.getName())) {
										List<Object> attributeCert = attributeType.getAttributeValue();
										StringBuilder builder = new StringBuilder();
										for (Object attributeX509 : attributeCert) {
											String x509 = attributeX509.toString();
											builder.append(x509);
										}
									}

								} else if (attribute instanceof EncryptedElementType) {

								}
							}
						}
					}
					System.out.println("Looking for mail =>> " + userInfo.getEmail());
				}
			} else {
				// A non-success status still returns the user info, with recognized set to false
				// and no attributes filled.
				userInfo.setRecognized(false);
			}
		} catch (Exception e) {

			// Every exception from the try block, including the SamlExceptions thrown inside it,
			// is rewrapped with the same message.
			throw new SamlException(e.getMessage(), e);
		}
		return userInfo;
	}
}
