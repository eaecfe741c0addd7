package com.jalrarix.im.client;

/**
 * The IM login of the current user: name and password as stored by IMManager.setAccount.
 */
public class IMAccount {
	private String username;
	private String password;

	public IMAccount(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	@Override
	public String toString() {
		// Leaves out the password, so printing an account does not show it.
		return "IMAccount[" + username + "]";
	}
}
