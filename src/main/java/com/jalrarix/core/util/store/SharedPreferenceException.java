/*
 * Wraps a failure as a checked exception carrying the cause's message.
 */
package com.jalrarix.core.util.store;

public class SharedPreferenceException extends Exception {
	private static final long serialVersionUID = 1L;

	public SharedPreferenceException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
