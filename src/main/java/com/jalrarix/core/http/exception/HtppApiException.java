package com.jalrarix.core.http.exception;

/**
 * The HTTP request failed: no answer, or an answer other than 200.
 */
public class HtppApiException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * The cause is null for a non-200 answer and the underlying exception otherwise.
	 */
	public HtppApiException(String message, Throwable cause) {
		super(message, cause);
	}
}
