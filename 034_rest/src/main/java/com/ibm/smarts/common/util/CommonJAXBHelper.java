/*
 * Converts between JSON text and objects with three Jackson mappers made once and reused: a
 * lenient reader, and two writers that differ only in whether null properties are written.
 */
package com.ibm.smarts.common.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.smarts.core.exceptions.json.JsonDeserializeException;

import java.io.UncheckedIOException;

/**
 * JSON binding of the wire types (Jackson, driven by their Jackson annotations). marshalToJSON
 * leaves out null properties, marshalAllToJSON writes them too; a type's own JsonInclude rule wins.
 */
public final class CommonJAXBHelper {

	/**
	 * Unknown properties are skipped, so JSON with extra fields still reads into the type.
	 */
	private static final ObjectMapper READER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	private static final ObjectMapper NON_NULL = new ObjectMapper()
			.setSerializationInclusion(JsonInclude.Include.NON_NULL);
	private static final ObjectMapper ALL = new ObjectMapper();

	private CommonJAXBHelper() {
	}

	public static <T> T unmarshalFromJSON(Class<T> type, String json) {
		try {
			return READER.readValue(json, type);
		} catch (JsonProcessingException | IllegalArgumentException e) {
			// Parse and mapping failures both come out as JsonDeserializeException naming the
			// type, for example Cannot read Foo from JSON.
			throw new JsonDeserializeException("Cannot read " + type.getSimpleName() + " from JSON", e);
		}
	}

	public static String marshalToJSON(Object o, boolean formatted) {
		return write(NON_NULL, o, formatted);
	}

	public static String marshalAllToJSON(Object o, boolean formatted) {
		return write(ALL, o, formatted);
	}

	private static String write(ObjectMapper mapper, Object o, boolean formatted) {
		try {
			// formatted picks Jackson's default pretty printer, with line breaks and indentation;
			// otherwise the text is compact.
			return (formatted ? mapper.writerWithDefaultPrettyPrinter() : mapper.writer()).writeValueAsString(o);
		} catch (JsonProcessingException e) {
			// Rethrown unchecked, so callers need no throws clause.
			throw new UncheckedIOException(e);
		}
	}
}
