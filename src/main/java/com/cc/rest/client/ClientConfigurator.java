package com.cc.rest.client;

import java.util.HashMap;
import java.util.Map;

/**
 * Configurations that Requester.request(name) starts with, by name.
 */
public class ClientConfigurator {
	/**
	 * Not synchronized: fill it before requests read it concurrently.
	 */
	public static Map<String, ClientConfiguration> clientConfigurations = new HashMap<>();
}
