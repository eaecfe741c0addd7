package com.jalrarix.sdecoration.tool;

import com.jalrarix.sdecoration.application.DecorationApplication;

public class LoginManager {

	/**
	 * The logged-in flag, not the stored user: setUser(null) clears the flag but keeps the user
	 * that getUser_2 reloads.
	 */
	public static boolean isLogin() {
		return DecorationApplication.getInstance().isLogined();
	}
}
