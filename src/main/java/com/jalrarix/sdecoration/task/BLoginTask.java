/*
 * Logs a user in on a background thread by calling the application API with the given name and
 * password, and hands the parsed User to the listener on success.
 */
package com.jalrarix.sdecoration.task;

import android.content.Context;

import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.application.DecorationApplication;
import com.jalrarix.sdecoration.interfaces.DealResultListener;
import com.jalrarix.sdecoration.model.HasHeadResult;
import com.jalrarix.sdecoration.model.User;

import java.io.UnsupportedEncodingException;

public class BLoginTask extends HasHeadAsyncTask<User> {
	private String name;
	private String password;

	public BLoginTask(Context context, DealResultListener<User> listener,
			String name, String password) {
		super(context, R.string.msg_is_logining, listener, new User());
		this.name = name;
		this.password = password;
		// False keeps the error toasts from HasHeadAsyncTask visible for a failed login.
		setNotShowNetError(false);
	}

	@Override
	public HasHeadResult onDoInBackgroup() throws NetworkUnavailableException,
			HtppApiException, HttpParseException {
		HasHeadResult result = null;
		try {
			result = DecorationApplication.getInstance().getApi()
					.login(name, password);
		} catch (UnsupportedEncodingException e) {
			// An encoding failure leaves result null, which the base class reports through
			// onload_fail and a generic load-error toast.
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void failResult(HasHeadResult result) {
		super.failResult(result);

	}
}
