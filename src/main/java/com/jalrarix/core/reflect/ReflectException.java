/*
 * Checked wrapper for any failure while ReflectUtil builds an object from JSON.
 */
package com.jalrarix.core.reflect;

public class ReflectException extends Exception {
	private static final long serialVersionUID = 1L;

	public ReflectException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
