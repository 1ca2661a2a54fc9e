package com.cc.rest.jersey;

import com.cc.rest.client.Requester.MEDIA_TYPE;
import com.fasterxml.jackson.databind.ObjectMapper;

public class ObjectMapperProvider {

	/**
	 * Gets the XML mapper for XML and TEXT_XML, the JSON mapper otherwise
	 */
	public static ObjectMapper getObjectMapper(MEDIA_TYPE type) {
		// Any other type, null included, gets the JSON mapper; each is null before its init().
		if (type == MEDIA_TYPE.XML || type == MEDIA_TYPE.TEXT_XML) {
			return XMLMapperProvider.mapper;
		}
		return JSONMapperProvider.mapper;
	}
}
