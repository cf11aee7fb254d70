package com.ib.system.utils;

/**
 * Base64 декодиране, което пропуска новите редове и интервалите (MIME).
 */
public class Base64 {

	private Base64() {
	}

	/** @return декодираните байтове */
	public static byte[] decode(String data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
