/*
 * Заместител на com.itextpdf.signatures.PdfPKCS7 (iText 7, AGPL - не се ползва).
 * Само членовете, които извиква SignatureUtils: сертификатът на подписващия и датата на подписа,
 * прочетени от CMS подписа на PDF полето с BouncyCastle.
 */
package com.itextpdf.signatures;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;

/**
 * Данните на един PDF подпис (PKCS#7 / CMS).
 */
public class PdfPKCS7 {

	private final X509Certificate signingCertificate;
	private final Calendar signDate;

	/**
	 * @param signature подписът от полето
	 * @param pdf       съдържанието на PDF файла
	 */
	PdfPKCS7(PDSignature signature, byte[] pdf) {
		try {
			CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(signature.getSignedContent(pdf)), signature.getContents(pdf));
			SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
			@SuppressWarnings("unchecked")
			Collection<X509CertificateHolder> certs = cms.getCertificates().getMatches(signer.getSID());
			if (certs.isEmpty()) {
				throw new IllegalStateException("Сертификатът на подписващия липсва в подписа");
			}
			this.signingCertificate = new JcaX509CertificateConverter().getCertificate(certs.iterator().next());

			Calendar date = signature.getSignDate(); // /M
			if (date == null && signer.getSignedAttributes() != null) {
				Attribute time = signer.getSignedAttributes().get(CMSAttributes.signingTime);
				if (time != null) {
					Date d = Time.getInstance(time.getAttrValues().getObjectAt(0)).getDate();
					date = Calendar.getInstance();
					date.setTime(d);
				}
			}
			this.signDate = date;
		} catch (IOException | CMSException | CertificateException e) {
			throw new IllegalStateException("Подписът не може да бъде прочетен", e);
		}
	}

	/** @return сертификатът на подписващия */
	public X509Certificate getSigningCertificate() {
		return signingCertificate;
	}

	/** @return датата на подписа (/M, иначе signingTime на CMS), null ако липсва */
	public Calendar getSignDate() {
		return signDate;
	}
}
