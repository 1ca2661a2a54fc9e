package com.cc.rest.jersey;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.Provider;

/**
 * Provides the XML mapper to the client's XML reader and writer.
 */
@Provider
public class XMLMapperProvider implements ContextResolver<XmlMapper> {
	/**
	 * Null until init(); getContext returns it as is.
	 */
	static XmlMapper mapper;

	/**
	 * Builds the mapper, ignoring properties that the target class lacks
	 */
	public static void init() {
		XmlMapper xmlMapper = new XmlMapper();
		// Unknown elements are skipped, as in the JSON mapper.
		xmlMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		mapper = xmlMapper;
	}

	@Override
	public XmlMapper getContext(Class<?> type) {
		return mapper;
	}
}
