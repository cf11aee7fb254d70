/*
 * Заместител на com.aspose.words.Document (Aspose.Words, не се разпространява през Maven Central).
 * Съдържа само това, което извикват SignatureUtils и FilesDAO: зареждане на документ от поток и
 * цифровите му подписи. Подписите на OOXML файл (.docx, .xlsx ...) се четат и проверяват чрез
 * поддръжката на XML подписи на Apache POI (poi-ooxml + xmlsec).
 */
package com.aspose.words;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.util.Date;

import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.ooxml.util.DocumentHelper;
import org.apache.poi.poifs.crypt.dsig.SignatureConfig;
import org.apache.poi.poifs.crypt.dsig.SignatureInfo;
import org.apache.poi.poifs.crypt.dsig.SignaturePart;
import org.w3c.dom.NodeList;

/**
 * Документ на MS Office (OOXML) с неговите цифрови подписи.
 */
public class Document {

	private static final String NS_DSIG = "http://www.w3.org/2000/09/xmldsig#";
	private static final String NS_MDSSI = "http://schemas.openxmlformats.org/package/2006/digital-signature";

	private final DigitalSignatureCollection digitalSignatures = new DigitalSignatureCollection();

	/**
	 * Зарежда документа и проверява всеки негов подпис.
	 *
	 * @param stream съдържанието на документа
	 * @throws Exception ако съдържанието не е OOXML документ или подписите му не могат да бъдат прочетени
	 */
	public Document(InputStream stream) throws Exception {
		// Aspose.Words also loads .doc, RTF and ODT files. This stub reads only OOXML packages and
		// throws on any other format.
		OPCPackage pkg = OPCPackage.open(stream);
		try {
			SignatureConfig config = new SignatureConfig();
			SignatureInfo info = new SignatureInfo();
			info.setSignatureConfig(config);
			info.setOpcPackage(pkg);
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			for (SignaturePart part : info.getSignatureParts()) {
				boolean valid = part.validate();
				// сертификатът и датата се четат от XML-а на подписа, за да ги има и при невалиден подпис
				org.w3c.dom.Document xml;
				try (InputStream is = part.getPackagePart().getInputStream()) {
					xml = DocumentHelper.readDocument(is);
				}
				NodeList certs = xml.getElementsByTagNameNS(NS_DSIG, "X509Certificate");
				if (certs.getLength() == 0) {
					throw new IllegalStateException("Подписът " + part.getPackagePart().getPartName() + " няма сертификат");
				}
				byte[] der = java.util.Base64.getMimeDecoder().decode(certs.item(0).getTextContent().trim());
				X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(der));

				Date signTime = null;
				NodeList times = xml.getElementsByTagNameNS(NS_MDSSI, "SignatureTime");
				if (times.getLength() > 0) {
					NodeList values = ((org.w3c.dom.Element) times.item(0)).getElementsByTagNameNS(NS_MDSSI, "Value");
					if (values.getLength() > 0) {
						signTime = Date.from(Instant.parse(values.item(0).getTextContent().trim()));
					}
				}
				digitalSignatures.add(new DigitalSignature(cert, valid, signTime));
			}
		} finally {
			pkg.revert(); // затваря пакета, без да го записва
		}
	}

	/** @return цифровите подписи на документа (празна колекция, ако няма) */
	public DigitalSignatureCollection getDigitalSignatures() {
		return digitalSignatures;
	}
}
