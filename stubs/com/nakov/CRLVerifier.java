/*
 * Заместител на com.nakov.CRLVerifier (клас на Светлин Наков, не е пакет в регистър).
 * Само методът, който извиква SignatureUtils: адресите на CRL листите от разширението
 * CRL Distribution Points на сертификата, прочетено с BouncyCastle.
 */
package com.nakov;

import java.io.IOException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1IA5String;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;

/**
 * Четене на точките за разпространение на CRL.
 */
public class CRLVerifier {

	private CRLVerifier() {
	}

	/**
	 * @param cert сертификатът
	 * @return http(s) адресите на CRL листите (празен ArrayList, ако няма); останалите (ldap:// ...)
	 *         се пропускат, защото се теглят през java.net.URL
	 * @throws CertificateParsingException ако разширението е повредено
	 * @throws IOException                 ако разширението не може да бъде прочетено
	 */
	public static List<String> getCrlDistributionPoints(X509Certificate cert) throws CertificateParsingException, IOException {
		List<String> urls = new ArrayList<>();
		byte[] ext = cert.getExtensionValue(Extension.cRLDistributionPoints.getId());
		if (ext == null) {
			return urls;
		}
		CRLDistPoint crlDistPoint;
		try {
			crlDistPoint = CRLDistPoint.getInstance(JcaX509ExtensionUtils.parseExtensionValue(ext));
		} catch (IllegalArgumentException e) {
			throw new CertificateParsingException("Повредено разширение CRL Distribution Points", e);
		}
		for (DistributionPoint dp : crlDistPoint.getDistributionPoints()) {
			DistributionPointName dpn = dp.getDistributionPoint();
			if (dpn == null || dpn.getType() != DistributionPointName.FULL_NAME) {
				continue;
			}
			for (GeneralName name : GeneralNames.getInstance(dpn.getName()).getNames()) {
				if (name.getTagNo() == GeneralName.uniformResourceIdentifier) {
					String url = ASN1IA5String.getInstance(name.getName()).getString();
					String lower = url.toLowerCase();
					if (lower.startsWith("http://") || lower.startsWith("https://")) {
						urls.add(url);
					}
				}
			}
		}
		return urls;
	}
}
