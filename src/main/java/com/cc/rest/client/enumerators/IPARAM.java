package com.cc.rest.client.enumerators;

/**
 * Query parameter of an api, usually implemented by an enum of the caller.
 */
public interface IPARAM {
	/**
	 * @return name of the query parameter
	 */
	String getStringValue();
}
