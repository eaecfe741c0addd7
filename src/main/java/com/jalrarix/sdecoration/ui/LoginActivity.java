package com.jalrarix.sdecoration.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.application.DecorationApplication;
import com.jalrarix.sdecoration.interfaces.DealResultListener;
import com.jalrarix.sdecoration.model.User;
import com.jalrarix.sdecoration.task.BLoginTask;

/**
 * Login with phone and password. A user still logged in goes straight to home when auto login is
 * on; the password is kept for the next login when remember password is on.
 */
public class LoginActivity extends BaseCommonActivity implements View.OnClickListener {
	private EditText login_name;
	private EditText login_password;
	private DecorationApplication app;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_login_activity);
	}

	@Override
	protected void initView() {
		login_name = (EditText) findViewById(R.id.login_name);
		login_password = (EditText) findViewById(R.id.login_password);
		login_name.addTextChangedListener(new ClearShower(findViewById(R.id.clear_name)));
		login_password.addTextChangedListener(new ClearShower(findViewById(R.id.clear_password)));
		findViewById(R.id.clear_name).setOnClickListener(this);
		findViewById(R.id.clear_password).setOnClickListener(this);
		findViewById(R.id.login).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		app = (DecorationApplication) mApplication;
		// All three must hold; a missing stored user with the flag still set shows the form.
		if (app.getAutoLogin() && app.isLogined() && app.getLoginUser() != null) {
			openHome();
			return;
		}
		// The last name is always filled; the password only when remember password is on.
		login_name.setText(app.getUsername());
		if (app.getRemPassword()) {
			login_password.setText(app.getPassword());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_name:
			login_name.setText("");
			break;
		case R.id.clear_password:
			login_password.setText("");
			break;
		case R.id.login:
			login();
			break;
		}
	}

	private void login() {
		// The name is trimmed, but the password is sent as typed.
		final String name = login_name.getText().toString().trim();
		final String password = login_password.getText().toString();
		if (TextUtils.isEmpty(name)) {
			showToast(R.string.msg_phone_empty);
			return;
		}
		// Only the length is checked: 11 characters, digits or not.
		if (name.length() != 11) {
			showToast(R.string.msg_phone_invalidate);
			return;
		}
		if (TextUtils.isEmpty(password)) {
			showToast(R.string.msg_input_psw);
			return;
		}
		// A refused login shows the server's message in the task and leaves this screen as it is.
		new BLoginTask(this, new DealResultListener<User>() {
			@Override
			public void dealResult(User user) {
				// With no user, the form stays for another try.
				if (user == null) {
					showToast(R.string.msg_load_error);
					return;
				}
				// The user is stored first, so the logged-in state exists before openHome resets
				// the IM account.
				app.setUser(user);
				// Without remember password the stored password is null.
				app.setUserPass(name, app.getRemPassword() ? password : null, "");
				showToast(R.string.msg_login_suc);
				openHome();
			}
		}, name, password).execute();
	}

	/**
	 * A field's clear button shows only while the field has text.
	 */
	private static class ClearShower implements TextWatcher {
		private View clear;

		ClearShower(View clear) {
			this.clear = clear;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// GONE, not INVISIBLE, so the button takes no space while the field is empty.
			clear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	/**
	 * The IM account belongs to the logged-in user, so it is set before home shows the messages.
	 * The first login shows the user guide once; its last page opens home.
	 */
	private void openHome() {
		app.resetIMAccount();
		startActivity(new Intent(this, app.isFirst() ? UserGuideActivity.class : HomeActivity.class));
		// Set after the screen is chosen, so the first login still sees the guide.
		app.setFirst();
		// Finished so that Back from home does not return to login.
		finish();
	}
}
