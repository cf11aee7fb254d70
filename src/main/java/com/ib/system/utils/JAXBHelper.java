package com.ib.system.utils;

import java.io.IOException;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.namespace.QName;

/**
 * Преобразуване на обекти в XML чрез JAXB.
 */
public class JAXBHelper {

	private JAXBHelper() {
	}

	/**
	 * @param object    обект (може и без @XmlRootElement - тогава елементът е с името на класа)
	 * @param formatted дали XML-ът да е форматиран
	 * @return XML текст
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static String objectToXml(Object object, boolean formatted) throws JAXBException, IOException {
		Class<?> clazz = object.getClass();
		Marshaller marshaller = JAXBContext.newInstance(clazz).createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, formatted);
		marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");

		Object root = object;
		if (!clazz.isAnnotationPresent(XmlRootElement.class)) {
			root = new JAXBElement(new QName(clazz.getSimpleName()), clazz, object);
		}
		try (StringWriter writer = new StringWriter()) {
			marshaller.marshal(root, writer);
			return writer.toString();
		}
	}
}
