package com.jalrarix.core.http.exception;

/**
 * The answer could not be read into the expected object.
 */
public class HttpParseException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Thrown by HttpAPIAdapter; its message carries the whole answer body.
	 */
	public HttpParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
