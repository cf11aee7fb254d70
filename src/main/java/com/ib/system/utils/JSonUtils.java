/*
 * Turns objects into JSON text with Jackson and reads JSON back into objects. Output can be
 * pretty-printed and can be limited to named properties. Every call creates its own ObjectMapper,
 * so calls share no mapper state or configuration.
 */
package com.ib.system.utils;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ser.FilterProvider;
import com.fasterxml.jackson.databind.ser.impl.SimpleBeanPropertyFilter;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;

import java.io.IOException;

public class JSonUtils {

	/**
	 * This filter id must match the id registered in object2json, or the mix-in cannot be applied.
	 */
	@JsonFilter("dynamicFilter")
	public class DynamicMixIn {
	}

	public static String object2json(Object obj) throws JsonProcessingException {
		return object2json(obj, null, false);
	}
	public static String object2json(Object obj, boolean pretty) throws JsonProcessingException {
		return object2json(obj, null, pretty);
	}
	
	public static String object2json(Object obj, String[] onlyFields) throws JsonProcessingException {
		return object2json(obj, onlyFields, false);
	}
	public static String object2json(Object obj, String[] onlyFields, boolean pretty) throws JsonProcessingException {
		com.fasterxml.jackson.databind.ObjectMapper mapper = new com.fasterxml.jackson.databind.ObjectMapper();
		// A null or empty name list skips filtering, so every property is written.
		if(onlyFields != null && onlyFields.length > 0) {
			// The mix-in is attached to Object.class, so every serialized bean type, nested ones
			// included, goes through the same "keep only these names" filter.
			mapper = new com.fasterxml.jackson.databind.ObjectMapper().addMixIn(Object.class, DynamicMixIn.class);
			FilterProvider filters = new SimpleFilterProvider()
			        .addFilter("dynamicFilter", SimpleBeanPropertyFilter
			        .filterOutAllExcept(onlyFields)
			);
			mapper.setFilterProvider(filters);
		}
		if(pretty) {
			return mapper.writerWithDefaultPrettyPrinter() // prettyPrint the json serialization
					.writeValueAsString(obj); 
		}
		else
			return mapper.writeValueAsString(obj);
	}

	public static Object json2Object(String json, Class valueType) throws IOException {
		com.fasterxml.jackson.databind.ObjectMapper mapper = new com.fasterxml.jackson.databind.ObjectMapper();
		return mapper.readValue(json, valueType);
	}
	/**
	 * Use this overload for generic targets such as a List of beans, which a raw Class cannot
	 * describe.
	 */
	public static Object json2Object(String json, com.fasterxml.jackson.core.type.TypeReference valueTypeRef) throws IOException {
		com.fasterxml.jackson.databind.ObjectMapper mapper = new com.fasterxml.jackson.databind.ObjectMapper();
		return mapper.readValue(json, valueTypeRef);
	}
	
}
