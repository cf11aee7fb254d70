/*
 * Заместител на услугата за електронна автентикация еАвтентикация 2.0 (eAuth 2.0, доставчикът на идентичност
 * на българското електронно управление, SAML 2.0 HTTP-POST). Самата услуга е държавна и не се изгражда наново;
 * този клас само прави SAML отговора, който тя изпраща на доставчика на услугата: проверява подписа на
 * получената заявка със сертификата на доставчика и връща статус Success с твърдение, криптирано за този
 * сертификат (rsa-oaep-mgf1p + aes128-cbc, с XML криптирането на org.apache.santuario:xmlsec), или статус
 * AuthnFailed. Отговорът и твърдението не се подписват.
 */
package bg.egov.eauth;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xml.security.encryption.EncryptedData;
import org.apache.xml.security.encryption.EncryptedKey;
import org.apache.xml.security.encryption.XMLCipher;
import org.apache.xml.security.keys.KeyInfo;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Заместител на еАвтентикация 2.0: отговорът на получена заявка за автентикация.
 */
public final class EAuthService {

	private static final String NS_P = "urn:oasis:names:tc:SAML:2.0:protocol";
	private static final String NS_A = "urn:oasis:names:tc:SAML:2.0:assertion";
	private static final String NS_XSI = "http://www.w3.org/2001/XMLSchema-instance";
	private static final String XMLNS = "http://www.w3.org/2000/xmlns/";
	private static final String NS_DS = "http://www.w3.org/2000/09/xmldsig#";
	private static final String STATUS = "urn:oasis:names:tc:SAML:2.0:status:";
	private static final String ATTR = "urn:egov:bg:eauth:2.0:attributes:";
	private static final String ISSUER = "https://eauth.egov.bg/SAML/IdP";

	private EAuthService() {
	}

	/**
	 * Лицето е разпознато: статус Success и твърдение с personIdentifier ("PNOBG-" + ЕГН), personName и email,
	 * криптирано за сертификата на доставчика.
	 *
	 * @param samlRequest заявката (SAMLRequest), кодирана с base64, както я изпраща браузърът
	 * @param spCertificate сертификатът на доставчика на услугата (от неговите метаданни)
	 * @return отговорът (SAMLResponse), кодиран с base64
	 * @throws Exception ако подписът на заявката е невалиден или при грешка
	 */
	public static String success(String samlRequest, X509Certificate spCertificate, String egn, String names, String email) throws Exception {
		Element request = readSignedRequest(samlRequest, spCertificate);
		Document doc = newResponse(request);
		Element response = doc.getDocumentElement();
		response.appendChild(status(doc, STATUS + "Success", null));

		Element encrypted = add(doc, response, NS_A, "saml2:EncryptedAssertion");
		Element assertion = add(doc, encrypted, NS_A, "saml2:Assertion");
		assertion.setAttributeNS(XMLNS, "xmlns:saml2", NS_A);
		assertion.setAttribute("ID", "_" + UUID.randomUUID());
		assertion.setAttribute("IssueInstant", Instant.now().toString());
		assertion.setAttribute("Version", "2.0");
		add(doc, assertion, NS_A, "saml2:Issuer").setTextContent(ISSUER);
		Element subject = add(doc, assertion, NS_A, "saml2:Subject");
		add(doc, subject, NS_A, "saml2:NameID").setTextContent("PNOBG-" + egn);
		Element conditions = add(doc, assertion, NS_A, "saml2:Conditions");
		conditions.setAttribute("NotBefore", Instant.now().minus(1, ChronoUnit.MINUTES).toString());
		conditions.setAttribute("NotOnOrAfter", Instant.now().plus(5, ChronoUnit.MINUTES).toString());
		Element authn = add(doc, assertion, NS_A, "saml2:AuthnStatement");
		authn.setAttribute("AuthnInstant", Instant.now().toString());
		Element statement = add(doc, assertion, NS_A, "saml2:AttributeStatement");
		attribute(doc, statement, "personIdentifier", "PNOBG-" + egn);
		attribute(doc, statement, "personName", names);
		attribute(doc, statement, "email", email);

		org.apache.xml.security.Init.init();
		KeyGenerator generator = KeyGenerator.getInstance("AES");
		generator.init(128);
		SecretKey aesKey = generator.generateKey();

		XMLCipher keyCipher = XMLCipher.getInstance(XMLCipher.RSA_OAEP);
		keyCipher.init(XMLCipher.WRAP_MODE, spCertificate.getPublicKey());
		EncryptedKey encryptedKey = keyCipher.encryptKey(doc, aesKey);

		XMLCipher dataCipher = XMLCipher.getInstance(XMLCipher.AES_128);
		dataCipher.init(XMLCipher.ENCRYPT_MODE, aesKey);
		EncryptedData encryptedData = dataCipher.getEncryptedData();
		KeyInfo keyInfo = new KeyInfo(doc);
		keyInfo.add(encryptedKey);
		encryptedData.setKeyInfo(keyInfo);
		dataCipher.doFinal(doc, assertion, false);

		return encode(doc);
	}

	/**
	 * Лицето не е разпознато (отказ или прекъсване): статус Responder с вложен AuthnFailed, без твърдение.
	 *
	 * @param samlRequest заявката (SAMLRequest), кодирана с base64
	 * @return отговорът (SAMLResponse), кодиран с base64
	 * @throws Exception при грешка
	 */
	public static String authnFailed(String samlRequest) throws Exception {
		Element request = parse(Base64.getMimeDecoder().decode(samlRequest)).getDocumentElement();
		Document doc = newResponse(request);
		doc.getDocumentElement().appendChild(status(doc, STATUS + "Responder", STATUS + "AuthnFailed"));
		return encode(doc);
	}

	/** Проверява подписа на заявката, както еАвтентикация - със сертификата от метаданните на доставчика. */
	private static Element readSignedRequest(String samlRequest, X509Certificate spCertificate) throws Exception {
		Element request = parse(Base64.getMimeDecoder().decode(samlRequest)).getDocumentElement();
		request.setIdAttributeNS(null, "ID", true);
		NodeList signatures = request.getElementsByTagNameNS(NS_DS, "Signature");
		if (signatures.getLength() == 0) {
			throw new IllegalArgumentException("Заявката не е подписана");
		}
		XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
		XMLSignature signature = fac.unmarshalXMLSignature(new DOMValidateContext(spCertificate.getPublicKey(), signatures.item(0)));
		if (!signature.validate(new DOMValidateContext(spCertificate.getPublicKey(), signatures.item(0)))) {
			throw new IllegalArgumentException("Невалиден подпис на заявката");
		}
		return request;
	}

	private static Document newResponse(Element request) throws Exception {
		Document doc = DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder().newDocument();
		Element response = doc.createElementNS(NS_P, "saml2p:Response");
		doc.appendChild(response);
		response.setAttributeNS(XMLNS, "xmlns:saml2p", NS_P);
		response.setAttributeNS(XMLNS, "xmlns:saml2", NS_A);
		response.setAttribute("ID", "_" + UUID.randomUUID());
		response.setAttribute("InResponseTo", request.getAttribute("ID"));
		response.setAttribute("Destination", request.getAttribute("AssertionConsumerServiceURL"));
		response.setAttribute("IssueInstant", Instant.now().toString());
		response.setAttribute("Version", "2.0");
		add(doc, response, NS_A, "saml2:Issuer").setTextContent(ISSUER);
		return doc;
	}

	private static Element status(Document doc, String code, String subCode) {
		Element status = doc.createElementNS(NS_P, "saml2p:Status");
		Element statusCode = add(doc, status, NS_P, "saml2p:StatusCode");
		statusCode.setAttribute("Value", code);
		if (subCode != null) {
			add(doc, statusCode, NS_P, "saml2p:StatusCode").setAttribute("Value", subCode);
			add(doc, status, NS_P, "saml2p:StatusMessage").setTextContent("Authentication failed");
		}
		return status;
	}

	private static void attribute(Document doc, Element statement, String name, String value) {
		Element attribute = add(doc, statement, NS_A, "saml2:Attribute");
		attribute.setAttribute("FriendlyName", name);
		attribute.setAttribute("Name", ATTR + name);
		attribute.setAttribute("NameFormat", "urn:oasis:names:tc:SAML:2.0:attrname-format:uri");
		Element attributeValue = add(doc, attribute, NS_A, "saml2:AttributeValue");
		attributeValue.setAttributeNS(XMLNS, "xmlns:xs", "http://www.w3.org/2001/XMLSchema");
		attributeValue.setAttributeNS(XMLNS, "xmlns:xsi", NS_XSI);
		attributeValue.setAttributeNS(NS_XSI, "xsi:type", "xs:string");
		attributeValue.setTextContent(value);
	}

	private static Element add(Document doc, Element parent, String ns, String qName) {
		Element element = doc.createElementNS(ns, qName);
		parent.appendChild(element);
		return element;
	}

	private static Document parse(byte[] xml) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newDefaultNSInstance();
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}

	private static String encode(Document doc) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}
}
