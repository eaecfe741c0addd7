package com.jalrarix.sdecoration.tool;

import com.jalrarix.sdecoration.application.DecorationApplication;

public class LoginManager {

	/**
	 * The logged-in flag, not the stored user; setUser(null) clears both.
	 */
	public static boolean isLogin() {
		// Goes through the application singleton, so callers need no context.
		return DecorationApplication.getInstance().isLogined();
	}
}
