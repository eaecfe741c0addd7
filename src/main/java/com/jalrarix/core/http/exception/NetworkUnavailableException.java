/*
 * Thrown by the request code before it sends anything, when the device reports no network
 * connection.
 */
package com.jalrarix.core.http.exception;

/**
 * No network connection.
 */
public class NetworkUnavailableException extends Exception {
	private static final long serialVersionUID = 1L;

	public NetworkUnavailableException(String message) {
		super(message);
	}
}
