package com.ib.system.saml.util;

import java.util.UUID;

/**
 * Генератор на уникални идентификатори на SAML съобщения.
 */
public final class UniqueSAMLGenerator {

	private UniqueSAMLGenerator() {
	}

	/**
	 * Идентификаторът е от тип xs:ID, затова не може да започва с цифра - започва с "_".
	 *
	 * @return нов уникален идентификатор на съобщение
	 */
	public static String generateNextUniqueMessageId() {
		return "_" + UUID.randomUUID();
	}
}
