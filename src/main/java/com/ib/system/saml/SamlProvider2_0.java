package com.ib.system.saml;

import com.ib.system.saml.protocol.SamlBuilder2_0;
import com.ib.system.utils.Saml2Util;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.security.encryption.XMLCipher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Доставчик на вход през еАвтентикация 2.0 (SAML 2.0, HTTP-POST): изгражда и подписва заявката за
 * автентикация и разчита отговора, като дешифрира криптираните твърдения.
 * <p>
 * Освен свойствата, които чете {@link SamlBuilder2_0}, използва хранилището с ключа на доставчика на услугата:
 * <ul>
 * <li>oauth.keystore.file - път до файла на хранилището;</li>
 * <li>oauth.keystore.type - PKCS12 (по подразбиране) или JKS;</li>
 * <li>oauth.keystore.password - парола на хранилището;</li>
 * <li>oauth.keystore.alias - псевдоним на ключа;</li>
 * <li>oauth.key.password - парола на ключа (ако липсва - паролата на хранилището).</li>
 * </ul>
 */
public class SamlProvider2_0 {

	private static final Logger LOGGER = LoggerFactory.getLogger(SamlProvider2_0.class);

	private static final String NS_ASSERTION = "urn:oasis:names:tc:SAML:2.0:assertion";
	private static final String NS_XMLENC = "http://www.w3.org/2001/04/xmlenc#";

	private static JAXBContext jaxbContext;

	private final Properties samlProperties;
	private final SamlBuilder2_0 builder;

	private PrivateKey privateKey;
	private X509Certificate certificate;

	/**
	 * @param samlProperties свойствата на доставчика (не може да е null или празно)
	 * @throws SamlException при липсващи свойства
	 */
	public SamlProvider2_0(Properties samlProperties) throws SamlException {
		this.builder = new SamlBuilder2_0(samlProperties);
		this.samlProperties = samlProperties;
	}

	/**
	 * @param key ключ на свойство
	 * @return стойността без крайни интервали или null, ако липсва
	 */
	public String getSamlProperty(String key) {
		String value = this.samlProperties.getProperty(key);
		return value == null ? null : value.trim();
	}

	/**
	 * Изгражда заявката за автентикация и я подписва (enveloped, RSA-SHA256, сертификатът на доставчика в
	 * KeyInfo). Подписът се поставя непосредствено след saml2:Issuer. Заявката е валидна кратко време, затова се
	 * изгражда при всяко натискане на бутона за вход.
	 *
	 * @return подписаната заявка
	 * @throws SamlException при грешка при изграждане или подписване
	 */
	public Document sendSamlLoginRequest() throws SamlException {
		Document doc = this.builder.buildSamlRequest2();
		new Saml2Util().replaceNodeAttributes(doc);

		Element root = doc.getDocumentElement();
		loadKeys();
		try {
			XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");

			List<Transform> transforms = List.of(fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null),
				fac.newTransform(CanonicalizationMethod.EXCLUSIVE, (TransformParameterSpec) null));
			Reference ref = fac.newReference("#" + root.getAttribute("ID"), fac.newDigestMethod(DigestMethod.SHA256, null),
				transforms, null, null);
			SignedInfo signedInfo = fac.newSignedInfo(
				fac.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec) null),
				fac.newSignatureMethod(SignatureMethod.RSA_SHA256, null), Collections.singletonList(ref));

			KeyInfoFactory kif = fac.getKeyInfoFactory();
			KeyInfo keyInfo = kif.newKeyInfo(Collections.singletonList(kif.newX509Data(Collections.singletonList(this.certificate))));

			// подписът е между saml2:Issuer и samlp:Extensions
			Node issuer = firstChild(root, NS_ASSERTION, "Issuer");
			Node nextSibling = issuer != null ? issuer.getNextSibling() : root.getFirstChild();

			DOMSignContext signContext = nextSibling != null ? new DOMSignContext(this.privateKey, root, nextSibling)
				: new DOMSignContext(this.privateKey, root);
			signContext.setDefaultNamespacePrefix("ds");

			fac.newXMLSignature(signedInfo, keyInfo).sign(signContext);
		} catch (Exception e) {
			throw new SamlException("Грешка при подписване на SAML заявката: " + e.getMessage(), e);
		}
		return doc;
	}

	/**
	 * Разчита отговора на еАвтентикация: декодира го, заменя всяко saml2:EncryptedAssertion с дешифрираното
	 * твърдение (с частния ключ на доставчика) и предава документа на {@link SamlBuilder2_0}.
	 *
	 * @param samlResponse отговорът, кодиран с base64
	 * @return данните за лицето
	 * @throws SamlException при празен, некодиран или неразчетим отговор
	 */
	public SamlUserInfo acceptSamlLoginResponse2(String samlResponse) throws SamlException {
		if (samlResponse == null || samlResponse.trim().isEmpty()) {
			throw new SamlException("Липсва SAML отговор");
		}

		Document doc;
		try {
			byte[] xml = Base64.getMimeDecoder().decode(samlResponse.trim());

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			try (InputStream in = new ByteArrayInputStream(xml)) {
				doc = dbf.newDocumentBuilder().parse(in);
			}
		} catch (Exception e) {
			throw new SamlException("Невалиден SAML отговор: " + e.getMessage(), e);
		}

		decryptAssertions(doc);

		return this.builder.acceptSamlLoginResponse(doc, getJaxbContext());
	}

	/** Заменя всяко saml2:EncryptedAssertion с дешифрираното saml2:Assertion. */
	private void decryptAssertions(Document doc) throws SamlException {
		NodeList list = doc.getElementsByTagNameNS(NS_ASSERTION, "EncryptedAssertion");
		if (list.getLength() == 0) {
			return;
		}
		loadKeys();
		try {
			org.apache.xml.security.Init.init();

			// списъкът е "жив" - обхождаме копие
			Element[] encrypted = new Element[list.getLength()];
			for (int i = 0; i < encrypted.length; i++) {
				encrypted[i] = (Element) list.item(i);
			}
			for (Element encryptedAssertion : encrypted) {
				Element encryptedData = firstChild(encryptedAssertion, NS_XMLENC, "EncryptedData");
				if (encryptedData == null) {
					throw new SamlException("saml2:EncryptedAssertion няма xenc:EncryptedData");
				}
				XMLCipher cipher = XMLCipher.getInstance();
				cipher.init(XMLCipher.DECRYPT_MODE, null);
				cipher.setKEK(this.privateKey);
				// дешифрираното съдържание заменя xenc:EncryptedData
				cipher.doFinal(doc, encryptedData);

				Element assertion = firstChild(encryptedAssertion, NS_ASSERTION, "Assertion");
				if (assertion == null) {
					throw new SamlException("Дешифрираното съдържание не е saml2:Assertion");
				}
				encryptedAssertion.getParentNode().replaceChild(assertion, encryptedAssertion);
			}
			LOGGER.debug("Дешифрирани твърдения: {}", encrypted.length);
		} catch (SamlException e) {
			throw e;
		} catch (Exception e) {
			throw new SamlException("Грешка при дешифриране на SAML твърдението: " + e.getMessage(), e);
		}
	}

	/** Зарежда ключа и сертификата на доставчика от хранилището (веднъж). */
	private void loadKeys() throws SamlException {
		if (this.privateKey != null) {
			return;
		}
		String file = getSamlProperty("oauth.keystore.file");
		String type = getSamlProperty("oauth.keystore.type");
		String password = getSamlProperty("oauth.keystore.password");
		String alias = getSamlProperty("oauth.keystore.alias");
		String keyPassword = getSamlProperty("oauth.key.password");
		if (file == null || alias == null) {
			throw new SamlException("Липсва oauth.keystore.file или oauth.keystore.alias");
		}
		char[] storePass = password == null ? null : password.toCharArray();
		try (InputStream in = new FileInputStream(file)) {
			KeyStore ks = KeyStore.getInstance(type == null || type.isEmpty() ? "PKCS12" : type);
			ks.load(in, storePass);

			this.privateKey = (PrivateKey) ks.getKey(alias, keyPassword == null ? storePass : keyPassword.toCharArray());
			this.certificate = (X509Certificate) ks.getCertificate(alias);
		} catch (Exception e) {
			throw new SamlException("Грешка при зареждане на ключа от " + file + ": " + e.getMessage(), e);
		}
		if (this.privateKey == null || this.certificate == null) {
			throw new SamlException("Хранилището " + file + " няма ключ с псевдоним " + alias);
		}
	}

	private static Element firstChild(Node parent, String ns, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && ns.equals(n.getNamespaceURI()) && localName.equals(n.getLocalName())) {
				return (Element) n;
			}
		}
		return null;
	}

	private static synchronized JAXBContext getJaxbContext() throws SamlException {
		if (jaxbContext == null) {
			try {
				jaxbContext = JAXBContext.newInstance(com.ib.system.saml.jaxb2_0.protocol.ObjectFactory.class,
					com.ib.system.saml.jaxb2_0.ext.ObjectFactory.class);
			} catch (JAXBException e) {
				throw new SamlException(e.getMessage(), e);
			}
		}
		return jaxbContext;
	}
}
