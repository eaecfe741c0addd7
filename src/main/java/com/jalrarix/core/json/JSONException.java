/*
 * Checked wrapper of org.json's exception, keeping its message and cause.
 */
package com.jalrarix.core.json;

public class JSONException extends Exception {
	private static final long serialVersionUID = 1L;

	public JSONException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
