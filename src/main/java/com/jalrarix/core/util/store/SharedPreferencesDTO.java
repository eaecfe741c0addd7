package com.jalrarix.core.util.store;

import java.io.Serializable;

/**
 * An object kept in the preferences, alone or in a list.
 */
public abstract class SharedPreferencesDTO<T> implements Serializable {
	/**
	 * Fixed so that objects kept with putObject still read back after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	/** Whether other stands for the same entry as this one. */
	public abstract boolean isSame(T other);
}
