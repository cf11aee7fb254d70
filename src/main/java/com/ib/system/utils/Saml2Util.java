package com.ib.system.utils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Помощни действия върху SAML 2.0 документи.
 */
public class Saml2Util {

	/**
	 * Обявява атрибута ID на всеки елемент от документа за идентификатор, за да могат препратките "#ID" от
	 * XML подписа да го намерят. Празен документ остава без промяна.
	 *
	 * @param doc документът
	 */
	public void replaceNodeAttributes(Document doc) {
		if (doc == null || doc.getDocumentElement() == null) {
			return;
		}
		markIds(doc.getDocumentElement());
	}

	private void markIds(Element element) {
		if (element.hasAttributeNS(null, "ID")) {
			element.setIdAttributeNS(null, "ID", true);
		}
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				markIds((Element) child);
			}
		}
	}
}
