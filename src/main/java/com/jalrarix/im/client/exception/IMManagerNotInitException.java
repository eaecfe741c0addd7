/*
 * Unchecked exception carrying an optional message and cause; the four constructors simply pass
 * those on to RuntimeException.
 */
package com.jalrarix.im.client.exception;

public class IMManagerNotInitException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public IMManagerNotInitException() {
		super();
	}

	public IMManagerNotInitException(String message) {
		super(message);
	}

	public IMManagerNotInitException(Throwable cause) {
		super(cause);
	}

	public IMManagerNotInitException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
