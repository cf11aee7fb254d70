/*
 * Заместител на com.itextpdf.kernel.pdf.PdfReader (iText 7, AGPL - не се ползва).
 * Само конструкторът, който извиква SignatureUtils; PDF-ът се разбира чрез Apache PDFBox 3.
 */
package com.itextpdf.kernel.pdf;

import java.io.IOException;
import java.io.InputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * Чете PDF файл от поток.
 */
public class PdfReader {

	/** съдържанието на файла - нужно за подписаните байтове на всеки подпис */
	final byte[] bytes;
	/** разбраният документ */
	final PDDocument document;

	/**
	 * @param is потокът с PDF файла
	 * @throws IOException ако потокът не може да се прочете или не е PDF
	 */
	public PdfReader(InputStream is) throws IOException {
		this.bytes = is.readAllBytes();
		this.document = Loader.loadPDF(bytes);
	}
}
