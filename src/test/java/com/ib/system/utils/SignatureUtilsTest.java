/*
 * Checks SignatureUtils on PDF and Office signatures and on single certificates. setUp builds a
 * test PKI: a CA, a signer certificate and a loopback HTTP server that serves whatever the static
 * crl holds. The PDF and docx tests sign files with PDFBox, BouncyCastle CMS and POI and check
 * what the verify methods report. The checkX509Certificate tests cover the sign date, validity
 * period, trusted issuer and CRL revocation. Static state is shared across tests: serial grows
 * with every certificate, crl must be set before a certificate pointing to the server is checked,
 * and the trust store file and SYSTEM_OPTIONS rows written in testVerifyPDFSignatures are removed
 * in tearDown.
 */
package com.ib.system.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.UnaryOperator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.poifs.crypt.dsig.SignatureConfig;
import org.apache.poi.poifs.crypt.dsig.SignatureInfo;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ib.system.BaseSystemData;
import com.ib.system.TestDb;
import com.sun.net.httpserver.HttpServer;

/**
 * Проверка на подписите на PDF и MS Office файлове и на сертификатите зад тях (SignatureUtils). Тестът сам прави
 * CA, сертификатите, подписаните файлове и CRL листата, която се сервира от HTTP сървър на 127.0.0.1.
 */
class SignatureUtilsTest {

	/**
	 * One day in milliseconds.
	 */
	private static final long DAY = 24L * 3600 * 1000;
	/**
	 * Cut to whole seconds, because certificate and signature dates keep second precision;
	 * otherwise the date equality checks would fail on milliseconds.
	 */
	private static final long NOW = System.currentTimeMillis() / 1000 * 1000;
	/** датата на подписите - вчера */
	private static final Date SIGNED = new Date(NOW - DAY);
	/**
	 * Two days ago, before SIGNED.
	 */
	private static final Date REVOKED_BEFORE = new Date(NOW - 2 * DAY);
	/**
	 * Twelve hours ago, after SIGNED.
	 */
	private static final Date REVOKED_AFTER = new Date(NOW - DAY / 2);

	/** Системните данни на приложението. */
	static class SystemData extends BaseSystemData {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Signs the CA certificate, every certificate it issues and the CRL.
	 */
	private static KeyPair caKeys;
	/**
	 * Public key of every certificate that is not self-signed, and the key that signs the PDFs and
	 * the docx.
	 */
	private static KeyPair keys;
	private static X509Certificate ca;
	private static X509Certificate signer;
	private static Set<X509Certificate> trusted;
	private static HttpServer server;
	private static String crlUrl;
	/**
	 * Bytes the /ca.crl handler sends; read at request time, so testCrl assigns it before any
	 * check.
	 */
	private static byte[] crl;
	/**
	 * Each new certificate takes the next number, so CRL entries match one certificate only.
	 */
	private static long serial = 1000;
	private static Path trustStore;
	private static BaseSystemData sd;

	@BeforeAll
	static void setUp() throws Exception {
		// Registers BouncyCastle as a JCA provider.
		Security.addProvider(new BouncyCastleProvider());
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		caKeys = kpg.generateKeyPair();
		keys = kpg.generateKeyPair();
		// Self-signed CA, valid from ten days ago for 3650 days.
		ca = cert("CN=Тест CA,O=IB", null, caKeys, -10 * DAY, 3650 * DAY, null);
		// The DN carries E and SERIALNUMBER; checkX509Certificate returns the email and the digits
		// after "PNOBG-" as EGN (testValidCertificate).
		signer = cert("CN=Иван Петров,E=ivan@example.com,SERIALNUMBER=PNOBG-7501020018,O=IB", ca, caKeys, -5 * DAY, 365 * DAY, null);
		// The CA is the only trusted certificate.
		trusted = Set.of(ca);

		// Port 0 lets the system pick a free port on the loopback address.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/ca.crl", ex -> {
			// The exact length is sent, so the client can reuse the connection.
			ex.sendResponseHeaders(200, crl.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(crl);
			}
		});
		server.start();
		// The URL uses the port actually bound.
		crlUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/ca.crl";
	}

	@AfterAll
	static void tearDown() throws Exception {
		server.stop(0);
		// Removes the options added in testVerifyPDFSignatures.
		TestDb.exec("delete from SYSTEM_OPTIONS where ID between 6000 and 6999");
		if (sd != null) {
			sd.resetH2DC(); // следващият BaseSystemData зарежда H2 наново, без нашите настройки
		}
		if (trustStore != null) {
			Files.deleteIfExists(trustStore);
		}
	}

	/** Сертификат, издаден от issuer (самоподписан CA, ако issuer е null), с CRL адрес, ако е даден. */
	private static X509Certificate cert(String subject, X509Certificate issuer, KeyPair issuerKeys, long from, long to, String crlDp)
		throws Exception {
		X500Name name = new X500Name(subject);
		// For a child certificate the issuer name is decoded from the issuer's encoded subject, so
		// it matches exactly when the chain is built.
		X500Name issuerName = issuer == null ? name : X500Name.getInstance(issuer.getSubjectX500Principal().getEncoded());
		// Validity is NOW + from to NOW + to; the subject key is the CA's own for a self-signed
		// certificate and keys for all others.
		X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuerName, BigInteger.valueOf(serial++), new Date(NOW + from),
			new Date(NOW + to), name, issuer == null ? issuerKeys.getPublic() : keys.getPublic());
		if (issuer == null) {
			// Critical CA=true and keyCertSign|cRLSign mark the certificate as able to sign
			// certificates and CRLs.
			b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
			b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
		}
		if (crlDp != null) {
			// The CRL distribution point is a single URI pointing to the test server.
			GeneralNames uri = new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, crlDp));
			b.addExtension(Extension.cRLDistributionPoints, false,
				new CRLDistPoint(new DistributionPoint[] { new DistributionPoint(new DistributionPointName(uri), null, null) }));
		}
		// Signed by the issuer's private key; for a self-signed certificate that is issuerKeys
		// itself.
		return new JcaX509CertificateConverter().getCertificate(b.build(contentSigner(issuerKeys.getPrivate())));
	}

	private static ContentSigner contentSigner(PrivateKey key) throws Exception {
		return new JcaContentSignerBuilder("SHA256withRSA").build(key);
	}

	/** PDF с една празна страница. */
	private static byte[] pdf() throws IOException {
		try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			doc.addPage(new PDPage());
			doc.save(out);
			return out.toByteArray();
		}
	}

	/** Добавя подпис (PKCS#7 detached) към PDF-а с инкрементален запис. */
	private static byte[] signPdf(byte[] pdf, X509Certificate cert, Date date) throws IOException {
		try (PDDocument doc = Loader.loadPDF(pdf); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			PDSignature sig = new PDSignature();
			sig.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
			sig.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			sig.setSignDate(cal);
			// PDFBox passes the signed byte ranges; the CMS is detached (false) and carries the
			// signer certificate.
			doc.addSignature(sig, content -> {
				try {
					CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
					gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
						.build(contentSigner(keys.getPrivate()), cert));
					gen.addCertificates(new JcaCertStore(List.of(cert)));
					return gen.generate(new CMSProcessableByteArray(content.readAllBytes()), false).getEncoded();
				} catch (Exception e) {
					// The callback may throw only IOException, so other exceptions are wrapped.
					throw new IOException(e);
				}
			});
			// Incremental save appends the new signature and keeps earlier ones valid, so signPdf
			// can be applied twice.
			doc.saveIncremental(out);
			return out.toByteArray();
		}
	}

	/** .docx, подписан с POI от signer. */
	private static byte[] signedDocx() throws Exception {
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		try (XWPFDocument doc = new XWPFDocument()) {
			doc.createParagraph().createRun().setText("Договор");
			doc.write(plain);
		}
		SignatureConfig config = new SignatureConfig();
		config.setKey(keys.getPrivate());
		// The chain holds only signer; the CA must come from the trusted set.
		config.setSigningCertificateChain(List.of(signer));
		// The signing time is fixed to SIGNED so getDatSign can be compared exactly.
		config.setExecutionTime(SIGNED);
		SignatureInfo si = new SignatureInfo();
		si.setSignatureConfig(config);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (OPCPackage pkg = OPCPackage.open(new ByteArrayInputStream(plain.toByteArray()))) {
			si.setOpcPackage(pkg);
			// Writes the signature parts into the package before it is saved.
			si.confirmSignature();
			pkg.save(out);
		}
		return out.toByteArray();
	}

	/** Същият файл, с XML на подписа в UTF-16: подписът остава верен, но DOM четенето на SignatureUtils не го разбира. */
	private static byte[] utf16Signature(byte[] docx) throws IOException {
		return rewrite(docx, "_xmlsignatures/sig",
			b -> new String(b, StandardCharsets.UTF_8).replace("\"UTF-8\"", "\"UTF-16\"").getBytes(StandardCharsets.UTF_16));
	}

	/** Същият файл, с частите, чието име съдържа part, променени от change. */
	private static byte[] rewrite(byte[] docx, String part, UnaryOperator<byte[]> change) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(docx)); ZipOutputStream zout = new ZipOutputStream(out)) {
			// readAllBytes reads only the current entry, since ZipInputStream ends each entry with
			// end-of-stream.
			for (ZipEntry e; (e = zin.getNextEntry()) != null;) {
				byte[] b = zin.readAllBytes();
				// Only the name is copied; entries are written again with the default compression.
				zout.putNextEntry(new ZipEntry(e.getName()));
				zout.write(e.getName().contains(part) ? change.apply(b) : b);
			}
		}
		return out.toByteArray();
	}

	@Test
	void testVerifyPDFSignatures() throws Exception {
		// доверените сертификати идват от trustStore-а в системните настройки, както в приложението
		trustStore = Files.createTempFile("trust", ".p12");
		// The default type is PKCS12 on current Java, which matches the .p12 name.
		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		ks.load(null, null);
		ks.setCertificateEntry("ca", ca);
		try (OutputStream os = Files.newOutputStream(trustStore)) {
			ks.store(os, "secret".toCharArray());
		}
		// IDs 6000 and 6001 fall within the range tearDown deletes.
		TestDb.exec("insert into SYSTEM_OPTIONS (ID, OPTION_LABEL, OPTION_VALUE) values (6000,'commonTrustStoreURL',?),"
			+ "(6001,'commonTrustStorePass','secret')", trustStore.toString());
		// The H2 cache is reset before sd is created, so the new SystemData reads these options.
		new SystemData().resetH2DC();
		sd = new SystemData();

		X509Certificate second = cert("CN=Мария Иванова,O=IB", ca, caKeys, -5 * DAY, 365 * DAY, null);
		// One hour ago, after SIGNED.
		Date later = new Date(NOW - 3600_000);
		// The signer signs first, so the results are expected in document order: signer, then
		// second.
		byte[] pdf = signPdf(signPdf(pdf(), signer, SIGNED), second, later);

		// The trusted certificates are taken from the trust store named in the options.
		List<VerifySignature> list = new SignatureUtils().verifyPDFSignatures(pdf, sd.getTrustedCerts());
		assertEquals(2, list.size());
		assertEquals("Иван Петров", list.get(0).getSignerName());
		assertEquals("Мария Иванова", list.get(1).getSignerName());
		assertEquals("Тест CA", list.get(1).getIssuerName());
		assertEquals(SIGNED, list.get(0).getDatSign());
		assertEquals(later, list.get(1).getDatSign());
		assertEquals(signer.getNotAfter(), list.get(0).getValidTo());
		// The message is shown if either result is invalid.
		assertTrue(list.get(0).isValid() && list.get(1).isValid(), list.get(0).getInfoMessage());

		// An unsigned PDF and bytes that are not a PDF both give an empty list, not an exception.
		assertTrue(new SignatureUtils().verifyPDFSignatures(pdf(), trusted).isEmpty());
		assertTrue(new SignatureUtils().verifyPDFSignatures("не е PDF".getBytes(StandardCharsets.UTF_8), trusted).isEmpty());
	}

	@Test
	void testVerifyWordExcelSignatures() throws Exception {
		byte[] docx = signedDocx();
		// The original docx has one signature, read from its XML part.
		List<VerifySignature> list = new SignatureUtils().verifyWordExcelSignatures(docx, trusted);
		assertEquals(1, list.size());
		VerifySignature vs = list.get(0);
		assertEquals("Иван Петров", vs.getSignerName());
		assertEquals("ivan@example.com", vs.getSignerEmail());
		assertEquals(SIGNED, vs.getDatSign());
		assertTrue(vs.isValid(), vs.getInfoMessage());

		// XML-ът на подписа не се чете -> asposeSignedWord проверява файла през com.aspose.words.Document
		list = new SignatureUtils().verifyWordExcelSignatures(utf16Signature(docx), trusted);
		// The UTF-16 copy still gives one valid result, with signer, issuer and date.
		assertEquals(1, list.size());
		vs = list.get(0);
		assertEquals("Иван Петров", vs.getSignerName());
		assertEquals("Тест CA", vs.getIssuerName());
		assertEquals(SIGNED, vs.getDatSign());
		assertTrue(vs.isValid());

		// файл, променен след подписването
		byte[] changed = rewrite(utf16Signature(docx), "word/document.xml",
			b -> new String(b, StandardCharsets.UTF_8).replace("Договор", "Анекс").getBytes(StandardCharsets.UTF_8));
		// The changed document.xml no longer matches the signed digest, so the result is invalid.
		vs = new SignatureUtils().verifyWordExcelSignatures(changed, trusted).get(0);
		assertFalse(vs.isValid());
		assertEquals("Сертификатът не е валиден", vs.getInfoMessage());
	}

	@Test
	void testValidCertificate() {
		// No CRL distribution point, so nothing is downloaded and getRevoked is null.
		VerifySignature vs = SignatureUtils.checkX509Certificate(signer, SIGNED, trusted);
		assertTrue(vs.isValid(), vs.getError());
		assertEquals("Сертификатът е валиден", vs.getInfoMessage());
		assertEquals("Иван Петров", vs.getSignerName());
		assertEquals("Тест CA", vs.getIssuerName());
		assertEquals("ivan@example.com", vs.getSignerEmail());
		assertEquals("7501020018", vs.getSignerEgn());
		assertTrue(vs.getCrlLists().isEmpty());
		assertNull(vs.getRevoked());
	}

	@Test
	void testNoSignDate() {
		// Without a sign date the result is invalid at once.
		VerifySignature vs = SignatureUtils.checkX509Certificate(signer, null, trusted);
		assertFalse(vs.isValid());
		assertEquals("Не се намира дата на подпис. Сертификатът не може да бъде проверен !", vs.getInfoMessage());
	}

	@Test
	void testValidityAtSignDate() throws Exception {
		// Validity ended two days ago and the signature is from yesterday, so isExpired is true.
		VerifySignature expired = SignatureUtils.checkX509Certificate(cert("CN=Изтекъл", ca, caKeys, -30 * DAY, -2 * DAY, null), SIGNED,
			trusted);
		assertFalse(expired.isValid());
		assertTrue(expired.isExpired());
		assertEquals("Сертификатът не е валиден към датата на подписа", expired.getInfoMessage());

		// Validity begins tomorrow: still invalid, but isExpired is false, which tells the two
		// cases apart.
		VerifySignature notYet = SignatureUtils.checkX509Certificate(cert("CN=Бъдещ", ca, caKeys, DAY, 30 * DAY, null), SIGNED, trusted);
		assertFalse(notYet.isValid());
		assertFalse(notYet.isExpired());
		assertEquals("Сертификатът не е валиден към датата на подписа", notYet.getInfoMessage());
	}

	@Test
	void testUntrustedIssuer() throws Exception {
		// A self-signed CA outside the trusted set; its child is rejected even though its own
		// signature is correct.
		X509Certificate foreignCa = cert("CN=Чужд CA", null, keys, -10 * DAY, 365 * DAY, null);
		VerifySignature vs = SignatureUtils.checkX509Certificate(cert("CN=Петър", foreignCa, keys, -5 * DAY, 365 * DAY, null), SIGNED,
			trusted);
		assertFalse(vs.isValid());
		assertEquals("Сертификатът не е издаден от доверен издател!", vs.getInfoMessage());
	}

	@Test
	void testCrl() throws Exception {
		X509Certificate good = cert("CN=Добър", ca, caKeys, -5 * DAY, 365 * DAY, crlUrl);
		X509Certificate before = cert("CN=Анулиран преди", ca, caKeys, -5 * DAY, 365 * DAY, crlUrl);
		X509Certificate after = cert("CN=Анулиран след", ca, caKeys, -5 * DAY, 365 * DAY, crlUrl);
		// /none.crl has no handler, so the download fails.
		X509Certificate lost = cert("CN=Без CRL", ca, caKeys, -5 * DAY, 365 * DAY, crlUrl.replace("ca.crl", "none.crl"));
		// Issued by ca six hours ago, next update tomorrow.
		X509v2CRLBuilder b = new JcaX509v2CRLBuilder(ca, new Date(NOW - DAY / 4));
		b.setNextUpdate(new Date(NOW + DAY));
		b.addCRLEntry(before.getSerialNumber(), REVOKED_BEFORE, CRLReason.keyCompromise);
		b.addCRLEntry(after.getSerialNumber(), REVOKED_AFTER, CRLReason.keyCompromise);
		// Assigned before any check below, since the handler reads crl on each request.
		crl = b.build(contentSigner(caKeys.getPrivate())).getEncoded();

		VerifySignature vs = SignatureUtils.checkX509Certificate(good, SIGNED, trusted);
		assertTrue(vs.isValid(), vs.getError());
		// The URL that was read is listed, and getRevoked is false, not null.
		assertEquals(List.of(crlUrl), vs.getCrlLists());
		assertFalse(vs.getRevoked());

		// Revoked two days ago, before the signature from yesterday, so the result is invalid.
		vs = SignatureUtils.checkX509Certificate(before, SIGNED, trusted);
		assertTrue(vs.getRevoked());
		assertEquals(REVOKED_BEFORE, vs.getDatReveoked());
		assertEquals("Сертификатът е обявен за невалиден преди датата на подписване!", vs.getInfoMessage());
		assertFalse(vs.isValid());

		// Revoked twelve hours ago, after signing, so the result is still valid but marked
		// revoked.
		vs = SignatureUtils.checkX509Certificate(after, SIGNED, trusted);
		assertTrue(vs.getRevoked());
		assertEquals("Сертификатът е бил валиден към датата на подписване", vs.getInfoMessage());
		assertTrue(vs.isValid());

		// An unreachable CRL makes the result invalid.
		vs = SignatureUtils.checkX509Certificate(lost, SIGNED, trusted);
		assertFalse(vs.isValid());
		assertEquals("Сертификатът не може да бъде проверен в CRL листата!", vs.getInfoMessage());

		// CRL в PEM с празен ред накрая: всеки поток се затваря и връзката се ползва наново
		Set<Integer> ports = new HashSet<>();
		server.createContext("/pem.crl", ex -> {
			// Records the client port of each request; one port after three checks means one
			// connection served them all.
			ports.add(ex.getRemoteAddress().getPort());
			// The MIME encoder breaks the Base64 into lines; a blank line follows the END line.
			byte[] pem = ("-----BEGIN X509 CRL-----\n" + java.util.Base64.getMimeEncoder().encodeToString(crl) + "\n-----END X509 CRL-----\n\n")
				.getBytes(StandardCharsets.US_ASCII);
			ex.sendResponseHeaders(200, pem.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(pem);
			}
		});
		X509Certificate pem = cert("CN=PEM", ca, caKeys, -5 * DAY, 365 * DAY, crlUrl.replace("ca.crl", "pem.crl"));
		for (int i = 0; i < 3; i++) {
			assertTrue(SignatureUtils.checkX509Certificate(pem, SIGNED, trusted).isValid());
		}
		// Three checks, one connection.
		assertEquals(1, ports.size());

		// без проверка в CRL анулираният сертификат минава
		vs = SignatureUtils.checkX509Certificate(before, SIGNED, false, true, true, trusted);
		assertTrue(vs.isValid());
		// No CRL was read, so getRevoked is null rather than false as at 678.
		assertNull(vs.getRevoked());
	}
}
