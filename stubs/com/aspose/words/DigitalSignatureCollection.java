/*
 * Заместител на com.aspose.words.DigitalSignatureCollection (Aspose.Words, не се разпространява през
 * Maven Central): колекцията от подписи, която връща Document.getDigitalSignatures().
 * Съдържа само извикваното от SignatureUtils (обхождане) и FilesDAO (getCount()).
 */
package com.aspose.words;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Цифровите подписи на един документ.
 */
public class DigitalSignatureCollection implements Iterable<DigitalSignature> {

	private final List<DigitalSignature> items = new ArrayList<>();

	DigitalSignatureCollection() {
	}

	void add(DigitalSignature signature) {
		items.add(signature);
	}

	/** @return броя на подписите */
	public int getCount() {
		return items.size();
	}

	@Override
	public Iterator<DigitalSignature> iterator() {
		return items.iterator();
	}
}
