/*
 * Shows a bottom-anchored picker offering album, camera or cancel. Each tap goes to an optional
 * ChoosePicListener and, when the owning Activity is a BaseEditPictureActivity, to that activity's
 * album or camera entry point. show refuses to open without a mounted SD card, onCreate wires the
 * three buttons, and onClick dismisses before dispatching. pictureSize, when set beforehand,
 * decides which album call the activity receives.
 */
package com.jalrarix.sdecoration.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.core.util.FileUtil;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.ui.picture.BaseEditPictureActivity;
import com.jalrarix.sdecoration.ui.util.BackgroundSelectorUtil;

public class ChoosePicDialog extends AlertDialog implements View.OnClickListener {
    private ChoosePicListener choosePicListener;

    private Button btn_album;
    private Button btn_cancel;
    private Button btn_take_pic;

    /**
     * Only the one-argument constructor sets this. A dialog built with the three-argument
     * constructor has a null context, so onClick then reaches the listener alone.
     */
    private Activity context;

    /**
     * Zero, the default, means no size was given, so the no-argument startAlbum is used.
     */
    private int pictureSize;


    public ChoosePicDialog(Activity context) {
        super(context, R.style.choose_picture);
        this.context = context;
    }

    public ChoosePicDialog(Context context, int theme,
                           ChoosePicListener choosePicListener) {
        super(context, theme);
        this.choosePicListener = choosePicListener;
    }

    public void setChoosePicListener(ChoosePicListener choosePicListener) {
        this.choosePicListener = choosePicListener;
    }

    public ChoosePicListener getChoosePicListener() {
        return choosePicListener;
    }

    public void setPictureSize(int pictureSize) {
        this.pictureSize = pictureSize;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_choose_pic);
        btn_album = (Button) findViewById(R.id.btn_album);
        btn_take_pic = (Button) findViewById(R.id.btn_take_pic);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);

        btn_album.setBackgroundDrawable(BackgroundSelectorUtil.getPressedSelector(getContext(),
                R.drawable.choose_pic_button_select, R.drawable.choose_pic_button_normal));
        btn_take_pic.setBackgroundDrawable(BackgroundSelectorUtil.getPressedSelector(getContext(),
                R.drawable.choose_pic_button_select, R.drawable.choose_pic_button_normal));

        // With cancel and outside-touch both disabled, the dialog closes only through its buttons
        // or the back key handled in onKeyDown.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        btn_album.setOnClickListener(this);
        btn_take_pic.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        // Clears the window's default background so only the layout's own drawing is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    @Override
    public void show() {
        // When no SD card is mounted the user gets a toast instead, and the dialog is not shown
        // for this call.
        if (!FileUtil.isSDCARDMounted()) {
            ActivityUtil.showToast(getContext(), R.string.no_sd_info);
        } else {
            // Gravity is set before super.show so the window opens pinned to the bottom of the
            // screen.
            getWindow().setGravity(Gravity.BOTTOM);
            super.show();
        }
    }

    @Override
    public void onClick(View v) {
        // Dismissing first closes the sheet before the listener or the activity starts the album
        // or camera flow.
        dismiss();
        if (v == btn_cancel) {
            if (choosePicListener != null) {
                choosePicListener.cancelClickListener();
            }
        } else if (v == btn_album) {
            if (choosePicListener != null) {
                choosePicListener.albumClickListener();
            }
            if (context instanceof BaseEditPictureActivity) {
                // For example, after setPictureSize(800) the activity gets startAlbum(800); with
                // no such call it gets startAlbum().
                if (pictureSize == 0) {
                    ((BaseEditPictureActivity) context).startAlbum();
                } else {
                    ((BaseEditPictureActivity) context).startAlbum(pictureSize);
                }
            }
        } else if (v == btn_take_pic) {
            if (choosePicListener != null) {
                choosePicListener.takePicClickListener();
            }
            if (context instanceof BaseEditPictureActivity) {
                ((BaseEditPictureActivity) context).startTakePicture();
            }
        }
    }

    /**
     * 处理back事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;

        // Back only dismisses and does not call cancelClickListener, unlike the cancel button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.dismiss();
            consumed = true;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;

    }

    public interface ChoosePicListener {
        public void albumClickListener();

        public void cancelClickListener();

        public void takePicClickListener();
    }

}
