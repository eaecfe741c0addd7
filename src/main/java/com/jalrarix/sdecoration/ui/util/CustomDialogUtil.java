package com.jalrarix.sdecoration.ui.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.jalrarix.core.inter.ConfirmDialogListener;

/**
 * Confirm dialogs: a positive button and, unless left out, a negative one, each reported to the
 * listener with the dialog.
 */
public class CustomDialogUtil {

	/**
	 * negativeRes -1 leaves the negative button out.
	 */
	public static void showCustomerDialog(Context context, int titleRes, int msgRes, int positiveRes, int negativeRes,
			ConfirmDialogListener listener) {
		// -1 becomes an empty text, which the other overload treats as no negative button.
		showCustomerDialog(context, context.getString(titleRes), context.getString(msgRes), context.getString(positiveRes),
				negativeRes == -1 ? "" : context.getString(negativeRes), listener);
	}

	/**
	 * An empty negative text leaves the negative button out.
	 */
	public static void showCustomerDialog(Context context, String title, String msg, String positive, String negative,
			final ConfirmDialogListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The listener must not be null; both buttons call it.
						listener.onPositive(dialog);
					}
				});
		if (!TextUtils.isEmpty(negative)) {
			builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.onNegative(dialog);
				}
			});
		}
		builder.show();
	}
}
