/*
 * Заместител на com.itextpdf.kernel.pdf.PdfDocument (iText 7, AGPL - не се ползва).
 * Само членовете, които извиква SignatureUtils; обвива документа на Apache PDFBox от PdfReader.
 */
package com.itextpdf.kernel.pdf;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * PDF документ, отворен за четене.
 */
public class PdfDocument {

	private final PdfReader reader;

	/**
	 * @param reader прочетеният PDF файл
	 */
	public PdfDocument(PdfReader reader) {
		this.reader = reader;
	}

	/** @return документът на PDFBox */
	public PDDocument getDocument() {
		return reader.document;
	}

	/** @return съдържанието на файла */
	public byte[] getBytes() {
		return reader.bytes;
	}

	/**
	 * Затваря документа.
	 */
	public void close() {
		try {
			reader.document.close();
		} catch (IOException e) {
			// Throws IllegalStateException here, unlike iText, which throws PdfException.
			throw new IllegalStateException("Грешка при затваряне на PDF документа", e);
		}
	}
}
