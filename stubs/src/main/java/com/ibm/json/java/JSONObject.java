package com.ibm.json.java;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;

/** Stand-in for the product's JSON object type: a map read from JSON text (parse only). */
public class JSONObject extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	public static JSONObject parse(String json) throws IOException {
		return new ObjectMapper().readValue(json, JSONObject.class);
	}
}
