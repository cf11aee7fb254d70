package com.ib.system.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Помощни методи за работа с файлове.
 */
public class FileUtils {

	private FileUtils() {
	}

	/** Записва байтовете във файл (презаписва го, ако съществува). */
	public static void writeBytesToFile(String fileName, byte[] data) throws IOException {
		Files.write(Paths.get(fileName), data);
	}
}
