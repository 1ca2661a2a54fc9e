package com.cc.rest.client.enumerators;

/**
 * Path of an api, usually implemented by an enum of the caller.
 */
public interface IREST_PATH {
	/**
	 * Segment added after the endpoint, e.g. "items" after "/base" gives "/base/items".
	 */
	String getPath();
}
