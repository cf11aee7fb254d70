/*
 * Sets up a service provider identity for the SAML tests. It makes a new 2048-bit RSA key pair and
 * a self-signed certificate valid for one day, stores both in a temporary PKCS12 file, and fills
 * properties that point SamlProvider2_0 at that file with fixed endpoint, identifier and OID
 * values. Tests use certificate to check request signatures or to have responses encrypted for it.
 * encode turns a request Document into the Base64 form that responses are built from.
 */
package com.ib.system.saml;

import java.io.File;
import java.io.StringWriter;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.Properties;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.w3c.dom.Document;

/**
 * Ключ и самоподписан сертификат на доставчика на услугата в PKCS12 файл и свойствата на приложението.
 */
public final class SamlTestKeys {

	/**
	 * Certificate of the key stored under alias "sp".
	 */
	public final X509Certificate certificate;
	public final Properties properties = new Properties();

	/**
	 * willUseNapNoi is copied unchanged to oauth.xml.willUseNapNoi.
	 */
	public SamlTestKeys(String willUseNapNoi) throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		KeyPair kp = kpg.generateKeyPair();
		// The same name is used as issuer and subject, so the certificate is self-signed.
		X500Name dn = new X500Name("CN=sp.test");
		Date now = new Date();
		// Serial 1, valid from now to now + 86400000 ms, i.e. 24 hours.
		this.certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(dn,
			BigInteger.ONE, now, new Date(now.getTime() + 86400000L), dn, kp.getPublic())
			.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));

		KeyStore ks = KeyStore.getInstance("PKCS12");
		// load(null, null) creates an empty keystore; setKeyEntry needs this first.
		ks.load(null, null);
		// Alias "sp" and password "secret" must match oauth.keystore.alias,
		// oauth.keystore.password and oauth.key.password set below.
		ks.setKeyEntry("sp", kp.getPrivate(), "secret".toCharArray(), new Certificate[] { this.certificate });
		// Every instance writes its own file, so two SamlTestKeys hold different keys
		// (testBadResponses needs this); the file is removed when the JVM exits.
		File file = File.createTempFile("sp-key", ".p12");
		file.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(file)) {
			ks.store(out, "secret".toCharArray());
		}

		this.properties.setProperty("oauth.provider.address", "https://eauth.test/SAML/SSO/POST");
		this.properties.setProperty("oauth.system.name", "Тестова система");
		this.properties.setProperty("oauth.callback.url", "http://localhost:8080/app/rest/eauth/login-saml-response2");
		this.properties.setProperty("oauth.spprovided.id", "app.test");
		this.properties.setProperty("oauth.spprovided.id.value", "http://localhost:8080/app/metadata.xml");
		this.properties.setProperty("oauth.provider.oid", "2.16.100.1.1.1.1.13");
		this.properties.setProperty("oauth.service.oid", "2.16.100.1.1.1.1.13.1.1.2");
		this.properties.setProperty("oauth.xml.willUseNapNoi", willUseNapNoi);
		// Absolute path, so the provider finds the file whatever the working directory.
		this.properties.setProperty("oauth.keystore.file", file.getAbsolutePath());
		this.properties.setProperty("oauth.keystore.type", "PKCS12");
		this.properties.setProperty("oauth.keystore.password", "secret");
		this.properties.setProperty("oauth.keystore.alias", "sp");
		this.properties.setProperty("oauth.key.password", "secret");
	}

	/** Заявката като SAMLRequest, както я кодира SamlRestEndpoint2_0. */
	public static String encode(Document doc) throws Exception {
		StringWriter writer = new StringWriter();
		// Identity transform: the DOM is written without indentation changes.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(writer));
		// UTF-8 bytes, then the basic Base64 encoder, which adds no line breaks.
		return Base64.getEncoder().encodeToString(writer.toString().getBytes(StandardCharsets.UTF_8));
	}
}
