/*
 * Заместител на com.itextpdf.signatures.SignatureUtil (iText 7, AGPL - не се ползва).
 * Само членовете, които извиква SignatureUtils: имената на подписаните полета на PDF и данните на
 * подписа в тях, чрез Apache PDFBox 3 и CMS на BouncyCastle.
 */
package com.itextpdf.signatures;

import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;

import com.itextpdf.kernel.pdf.PdfDocument;

/**
 * Подписите на един PDF документ.
 */
public class SignatureUtil {

	private final PdfDocument document;

	/**
	 * @param document PDF документът
	 */
	public SignatureUtil(PdfDocument document) {
		this.document = document;
	}

	/** @return пълните имена на полетата, които съдържат подпис */
	public List<String> getSignatureNames() {
		List<String> names = new ArrayList<>();
		for (PDSignatureField field : signatureFields()) {
			if (field.getSignature() != null) {
				names.add(field.getFullyQualifiedName());
			}
		}
		return names;
	}

	/**
	 * Чете подписа в полето.
	 *
	 * @param name     пълното име на полето
	 * @param provider не се ползва (CMS се чете с BouncyCastle)
	 * @return данните на подписа
	 */
	public PdfPKCS7 readSignatureData(String name, String provider) {
		for (PDSignatureField field : signatureFields()) {
			PDSignature signature = field.getSignature();
			if (signature != null && field.getFullyQualifiedName().equals(name)) {
				return new PdfPKCS7(signature, document.getBytes());
			}
		}
		throw new IllegalArgumentException("Няма подпис с име " + name);
	}

	private List<PDSignatureField> signatureFields() {
		return document.getDocument().getSignatureFields();
	}
}
