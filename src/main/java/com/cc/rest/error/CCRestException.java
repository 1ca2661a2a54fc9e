package com.cc.rest.error;

/**
 * Thrown when a request fails, carrying the RestError that tells why.
 */
public class CCRestException extends Exception {
	private static final long serialVersionUID = 1L;

	private final RestError restError;

	public CCRestException(RestError restError) {
		// Needs a non-null restError; its message and throwable become this exception's message
		// and cause.
		super(restError.getMessage(), restError.getThrowable());
		this.restError = restError;
	}

	public RestError getRestError() {
		return restError;
	}
}
