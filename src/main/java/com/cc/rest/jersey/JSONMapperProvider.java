package com.cc.rest.jersey;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.Provider;

/**
 * Provides the JSON mapper to the client's JSON reader and writer.
 */
@Provider
public class JSONMapperProvider implements ContextResolver<ObjectMapper> {
	/**
	 * Null until init(); every type gets this one instance.
	 */
	static ObjectMapper mapper;

	/**
	 * Builds the mapper, ignoring properties that the target class lacks
	 */
	public static void init() {
		// Extra reply fields, like the tests' "unknown", are skipped instead of failing.
		mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	@Override
	public ObjectMapper getContext(Class<?> type) {
		return mapper;
	}
}
