/*
 * Заместител на com.aspose.words.DigitalSignature (Aspose.Words, не се разпространява през Maven Central).
 * Само членовете, които извиква SignatureUtils.asposeSignedWord; попълва се от Document.
 */
package com.aspose.words;

import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * Един цифров подпис на документ.
 */
public class DigitalSignature {

	private final X509Certificate certificate;
	private final boolean valid;
	private final Date signTime;

	DigitalSignature(X509Certificate certificate, boolean valid, Date signTime) {
		this.certificate = certificate;
		this.valid = valid;
		this.signTime = signTime;
	}

	/** @return DN на титуляра на сертификата */
	public String getSubjectName() {
		return certificate.getSubjectX500Principal().toString();
	}

	/** @return DN на издателя на сертификата */
	public String getIssuerName() {
		return certificate.getIssuerX500Principal().toString();
	}

	/** @return дали подписът отговаря на съдържанието на документа */
	public boolean isValid() {
		return valid;
	}

	/** @return датата на подписване, записана в подписа */
	public Date getSignTime() {
		return signTime;
	}
}
