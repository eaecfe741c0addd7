/*
 * Loading dialog that shows an optional message from a string resource. The message id is kept in
 * resId and applied when onCreate builds the view, or applied right away through setResId(int,
 * boolean) when the dialog is already showing. A resId of 0 leaves the layout's own text in place.
 */
package com.jalrarix.sdecoration.ui.util;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalrarix.core.view.LoadingDialog;
import com.jalrarix.sdecoration.R;

public class CustomProgressDialog extends LoadingDialog{

    Context context;
    int resId;

    public CustomProgressDialog(Context context) {
        super(context);
        this.context = context;
        setResLayout(R.layout.loading_dialog);
    }

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        setResLayout(R.layout.loading_dialog);
    }

    public CustomProgressDialog(Context context,  int theme, int resid){
        super(context, theme);
        resId = resid;
        setResLayout(R.layout.loading_dialog);
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    /**
     * When isShowing is false the id is only stored for the next onCreate; when it is true, the
     * text view is looked up and updated at once.
     */
    public void setResId(int resId,boolean isShowing) {
        this.resId = resId;
        if(isShowing){
            TextView textView = (TextView) findViewById(R.id.cus_loading_text);
            if(resId != 0){
                textView.setText(resId);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_dialog);
        setCancelable(true);
        // The back key may cancel the dialog, but a tap outside it does not.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Zero offsets with centre gravity pin the window to the middle of the screen.
        params.x = 0;
        params.y = 0;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);

        TextView textView = (TextView) findViewById(R.id.cus_loading_text);
        if (textView != null && resId != 0) {
            textView.setText(resId);
        }


    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void cancel() {
        // Cancelling first dismisses the dialog and then runs the normal cancel path.
        dismiss();
        super.cancel();

    }

}
