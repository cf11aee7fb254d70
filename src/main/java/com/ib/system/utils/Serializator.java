/*
 * Converts an object graph to bytes with Java serialization and back.
 */
package com.ib.system.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Сериализация на обекти в масив от байтове и обратно.
 */
public class Serializator {

	private Serializator() {
	}

	/** @return сериализирания обект */
	public static byte[] serialize2BArray(Object object) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Closing the ObjectOutputStream flushes its buffered data into bos, so the bytes are
		// taken only after the try block ends.
		try (ObjectOutputStream oos = new ObjectOutputStream(bos)) {
			oos.writeObject(object);
		}
		return bos.toByteArray();
	}

	/** @return десериализирания обект */
	public static Object deserialize(byte[] data) throws IOException, ClassNotFoundException {
		// readObject returns whatever class the stream names, so callers must cast the result. A
		// class absent from the classpath raises ClassNotFoundException.
		try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data))) {
			return ois.readObject();
		}
	}
}
