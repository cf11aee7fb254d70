/*
 * Checks JSonUtils both ways: objects to JSON with all fields, with a field filter that applies at
 * every nesting level, and pretty-printed; and JSON back to a class or to a generic list through a
 * TypeReference.
 */
package com.ib.system.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * JSonUtils: обект към JSON (всички полета, само посочените, форматиран) и обратно.
 */
class JSonUtilsTest {

	/**
	 * Nested public-field type; null fields are written as null, as the expected "child":null
	 * shows.
	 */
	public static class Doc {
		public String name;
		public Integer nom;
		public Doc child;
	}

	private static Doc doc(String name, Integer nom, Doc child) {
		Doc d = new Doc();
		d.name = name;
		d.nom = nom;
		d.child = child;
		return d;
	}

	@Test
	@SuppressWarnings("unchecked")
	void testObject2jsonAndBack() throws Exception {
		Doc d = doc("Акт", 1, doc("Опис", 2, null));
		String all = JSonUtils.object2json(d);
		assertEquals("{\"name\":\"Акт\",\"nom\":1,\"child\":{\"name\":\"Опис\",\"nom\":2,\"child\":null}}", all);
		// An empty field list means no filter.
		assertEquals(all, JSonUtils.object2json(d, new String[0])); // празен списък - всички полета
		// филтърът важи и за вложените обекти
		assertEquals("{\"name\":\"Акт\",\"child\":{\"name\":\"Опис\",\"child\":null}}", JSonUtils.object2json(d, new String[] { "name", "child" }));
		// Only "nom" is kept, so the child disappears along with name.
		String pretty = JSonUtils.object2json(d, new String[] { "nom" }, true);
		assertTrue(pretty.contains("\n"), pretty);
		// Whitespace is removed so the check does not depend on the indentation style.
		assertEquals("{\"nom\":1}", pretty.replaceAll("\\s", ""));
		assertEquals(all.replaceAll("\\s", ""), JSonUtils.object2json(d, true).replaceAll("\\s", ""));

		Doc back = (Doc) JSonUtils.json2Object(all, Doc.class);
		assertEquals("Опис", back.child.name);
		// The TypeReference keeps the element type, so the items become Doc and not maps; the cast
		// is unchecked, hence the annotation.
		List<Doc> list = (List<Doc>) JSonUtils.json2Object("[" + all + "]", new TypeReference<List<Doc>>() {
		});
		assertEquals(2, list.get(0).child.nom);
	}
}
