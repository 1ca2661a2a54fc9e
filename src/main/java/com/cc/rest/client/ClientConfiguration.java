/*
 * Holds one JAX-RS client, set up to read and write JSON and XML through Jackson, together with
 * the base address its requests go to; ClientConfigurator keeps these by name.
 */
package com.cc.rest.client;

import com.cc.rest.jersey.JSONMapperProvider;
import com.cc.rest.jersey.XMLMapperProvider;
import com.fasterxml.jackson.jaxrs.xml.JacksonXMLProvider;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;

import org.glassfish.jersey.jackson.JacksonFeature;

/**
 * Http client and the endpoint its requests are sent to.
 */
public class ClientConfiguration {
	private final Client configuredClient;
	private final String targetEndpoint;

	public ClientConfiguration(String targetEndpoint) {
		this.targetEndpoint = targetEndpoint;
		// The two mapper providers hand out the static mappers that their init() methods build, so
		// their settings take effect only after init() has run.
		configuredClient = ClientBuilder.newClient().register(JacksonFeature.class).register(JacksonXMLProvider.class)
				.register(JSONMapperProvider.class).register(XMLMapperProvider.class);
	}

	public Client getConfiguredClient() {
		return configuredClient;
	}

	public String getTargetEndpoint() {
		return targetEndpoint;
	}
}
