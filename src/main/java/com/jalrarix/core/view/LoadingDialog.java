package com.jalrarix.core.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalrarix.core.R;

/**
 * Dialog shown while work runs: the layout given to setResLayout (dialog_loading by default),
 * with the message in its loading_text, which is hidden when no message is given.
 */
public class LoadingDialog extends Dialog {
	private int resLayout = R.layout.dialog_loading;
	/**
	 * 0 means no message, and the text view is then hidden.
	 */
	private int messageResId;

	public LoadingDialog(Context context) {
		super(context);
	}

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	public LoadingDialog(Context context, int theme, int messageResId) {
		super(context, theme);
		this.messageResId = messageResId;
	}

	/** The layout shown; it takes effect when the dialog is first shown. */
	public void setResLayout(int layoutResId) {
		resLayout = layoutResId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs once, on first show, so setResLayout after that does not change the
		// dialog.
		setContentView(resLayout);
		// A layout without loading_text is allowed; the message is then dropped.
		TextView text = (TextView) findViewById(R.id.loading_text);
		if (text != null && messageResId != 0) {
			text.setText(messageResId);
		} else if (text != null) {
			text.setVisibility(View.GONE);
		}
	}
}
