/*
 * Screen that changes the login password. initView wires the top bar's submit button and a
 * show-password switch, and initData takes the application object. submit checks the three fields
 * before running ChangePasswordTask in the background. The task sends the old and new passwords to
 * the API; on result 1 it stores the new password in the application and closes the screen. The
 * task reads app, so it relies on initData having run first.
 */
package com.jalrarix.sdecoration.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.bean.common.CommonResultInfo;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.task.CommonAsyncTask;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.application.DecorationApplication;
import com.jalrarix.sdecoration.ui.util.CustomProgressDialog;
import com.jalrarix.sdecoration.ui.view.Topbar;

import java.io.UnsupportedEncodingException;

/**
 * Changes the password: the old one, the new one twice. On success the new one is kept for the
 * next login.
 */
public class ChangePasswordActivity extends BaseCommonActivity {
	private EditText old_password;
	private EditText new_password;
	private EditText new_password_agin;
	private DecorationApplication app;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.change_password);
	}

	@Override
	protected void initView() {
		Topbar topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setTitle(R.string.text_password_modify);
		topbar.setRightButton(getString(R.string.text_submit));
		topbar.setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		old_password = (EditText) findViewById(R.id.old_password);
		new_password = (EditText) findViewById(R.id.new_password);
		new_password_agin = (EditText) findViewById(R.id.new_password_agin);
		((CompoundButton) findViewById(R.id.is_show)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked shows the plain text in all three fields, unchecked masks them again.
				// Both methods are shared singleton instances.
				TransformationMethod method = isChecked ? HideReturnsTransformationMethod.getInstance()
						: PasswordTransformationMethod.getInstance();
				old_password.setTransformationMethod(method);
				new_password.setTransformationMethod(method);
				new_password_agin.setTransformationMethod(method);
			}
		});
	}

	@Override
	protected void initData() {
		app = (DecorationApplication) mApplication;
	}

	private void submit() {
		String oldPassword = old_password.getText().toString();
		String newPassword = new_password.getText().toString();
		// Empty fields are checked first, so the mismatch message appears only when all three
		// fields have text.
		if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword)
				|| TextUtils.isEmpty(new_password_agin.getText().toString())) {
			showToast(R.string.msg_input_full_info);
			return;
		}
		// The two new passwords are compared exactly, with no trimming; on a mismatch, focus moves
		// to the retype field so it can be corrected.
		if (!newPassword.equals(new_password_agin.getText().toString())) {
			showToast("两次输入的新密码不一致");
			new_password_agin.requestFocus();
			return;
		}
		new ChangePasswordTask(this, oldPassword, newPassword).execute();
	}

	class ChangePasswordTask extends CommonAsyncTask<CommonResultInfo> {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.dialog);
		private String oldPassword;
		private String newPassword;

		public ChangePasswordTask(Context context, String oldPassword, String newPassword) {
			super(context);
			this.oldPassword = oldPassword;
			this.newPassword = newPassword;
			// The loading text is set on the dialog before it is handed over, so the dialog shows
			// the password-changing message while the request runs.
			loadingresid = R.string.text_password_modifying;
			dialog.setResId(loadingresid);
			setLoadingDialog(dialog);
		}

		/**
		 * Result 1 keeps the new password and closes; otherwise the server's message (for example a
		 * wrong old password) shows and the screen stays.
		 */
		@Override
		public void onAfterDoInBackgroup(CommonResultInfo result) {
			// Null means no result came back, for example when encoding failed in onDoInBackgroup;
			// nothing is shown then.
			if (result == null) {
				return;
			}
			// The server's message is shown on success and on failure alike.
			showToast(result.getMsg());
			if (result.getResult() == 1) {
				// Keeps the stored password in step with the server, so a remembered password
				// still fills in correctly at the next login.
				app.setPassword(newPassword);
				finish();
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
			try {
				// Runs off the main thread. Network, API and parse errors pass to CommonAsyncTask
				// as the declared exceptions, while an encoding error becomes null.
				return app.getApi().changePassWordSubmit(oldPassword, newPassword);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
		}
	}
}
