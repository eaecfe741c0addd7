package com.jalrarix.core.action;

/**
 * Holds the action names of broadcasts the app sends.
 */
public class ActionTag {
	/** Broadcast sent when the user logs out. */
	public static final String INTENT_ACTION_LOGGED_OUT = "com.jalrarix.core.action.LOGGED_OUT";
}
