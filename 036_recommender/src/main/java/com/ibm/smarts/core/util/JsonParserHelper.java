package com.ibm.smarts.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON reading and writing shared by the recommender and the REST services (Jackson).
 */
public final class JsonParserHelper {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private JsonParserHelper() {
	}

	/** Reads the whole stream as UTF-8 text. */
	public static String getJsonFromStream(InputStream in) throws IOException {
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Binds the JSON text to an object of the given class. */
	public static <T> T parseJson(String json, Class<T> type) throws IOException {
		return MAPPER.readValue(json, type);
	}

	/** Writes the map as a JSON object. */
	public static String toJson(Map<?, ?> map) {
		try {
			return MAPPER.writeValueAsString(map);
		} catch (JsonProcessingException e) {
			throw new UncheckedIOException(e);
		}
	}
}
