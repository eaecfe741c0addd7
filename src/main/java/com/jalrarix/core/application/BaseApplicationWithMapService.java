package com.jalrarix.core.application;

import com.jalrarix.core.http.HttpAPIAdapter;

/**
 * An application that owns the API object T, made by the subclass in instanceApi.
 */
public abstract class BaseApplicationWithMapService<T extends HttpAPIAdapter> extends BaseApplication {
	private T api;

	protected abstract T instanceApi();

	/** The API object, made on first use. */
	public synchronized T getApi() {
		if (api == null) {
			api = instanceApi();
		}
		return api;
	}
}
