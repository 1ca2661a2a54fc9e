/*
 * Holds the fields of a REST error. A test reads them from a 404 JSON body whose keys match these
 * names, and CCRestException takes its message and cause from it.
 */
package com.cc.rest.error;

import com.cc.rest.http.HttpStatus;

/**
 * Error body of a REST api, built by the client or read from a server's reply.
 */
public class RestError {
	/**
	 * The test's 404 body gives status as the name NOT_FOUND. Failures found on the client side
	 * use values such as BAD_REQUEST and UNMATCHING_RESPONSE_TYPE.
	 */
	private HttpStatus status;
	private String code;
	private String message;
	private String developerMessage;
	private String moreInfoUrl;
	/**
	 * The cause of a failure; CCRestException passes it on as its own cause.
	 */
	private Throwable throwable;

	public RestError() {
	}

	public RestError(HttpStatus status, String code, String message, String developerMessage, String moreInfoUrl,
			Throwable throwable) {
		this.status = status;
		this.code = code;
		this.message = message;
		this.developerMessage = developerMessage;
		this.moreInfoUrl = moreInfoUrl;
		this.throwable = throwable;
	}

	public HttpStatus getStatus() {
		return status;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getDeveloperMessage() {
		return developerMessage;
	}

	public String getMoreInfoUrl() {
		return moreInfoUrl;
	}

	public Throwable getThrowable() {
		return throwable;
	}
}
