/*
 * A title bar inflated from a layout that holds a back control, a title, a text button and an
 * image button on the right. The back control calls onBackPressed on the hosting Activity until
 * setLeftListener replaces it, and the back key is routed through that control. Setting a right
 * button's text or image also makes the button visible, and the getters and visibility setters
 * give direct access to both right buttons.
 */
package com.jalrarix.sdecoration.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarix.sdecoration.R;

public class Topbar extends RelativeLayout {

    private TextView titleView;
    private Button rightButton;
    private ImageButton rightImageButton;
    /**
     * Must be an Activity, because the default back action casts it to one.
     */
    private Context context;

    public Topbar(Context context) {

        super(context);
        this.context = context;
        init();
    }

    public Topbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater.from(context).inflate(R.layout.top_layout, this);
        titleView = (TextView) findViewById(R.id.title);
        rightButton = (Button) findViewById(R.id.right_button);
        rightImageButton = (ImageButton) findViewById(R.id.right_image_button);
        findViewById(R.id.back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((Activity) context).onBackPressed();
            }
        });
    }

    public ImageView getLeftButton(){
    	// The layout's back view must be an ImageView for this cast to succeed.
    	return (ImageView) findViewById(R.id.back);
    }
    
    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setRightButton(String text) {
        // Made visible here; until then its visibility is whatever the layout declares.
        rightButton.setVisibility(VISIBLE);
        rightButton.setText(text);
    }

    public void setRightButton(int resId) {
        rightButton.setVisibility(VISIBLE);
        rightButton.setText(resId);
    }
    
    /**
     * 设置右侧图片按钮
     * 
     * @param drawableId
     */
    public void setRightImageButton(int drawableId) {
        // Set to visible before the image is applied, so calling this one method is enough to show
        // the button.
        rightImageButton.setVisibility(VISIBLE);
        rightImageButton.setImageResource(drawableId);
    }
    
    /**
     * 设置右侧图片按钮
     * 
     * @param drawable
     */
    public void setRightImageButton(Drawable drawable) {
        rightImageButton.setVisibility(VISIBLE);
        rightImageButton.setImageDrawable(drawable);
    }

    public void leftPerfromClick(){
    	// Triggers whichever listener the back control has, whether the default one or one set
    	// through setLeftListener.
    	findViewById(R.id.back).performClick();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // The back key is consumed and handled like a tap on the back control; any other key goes
        // to the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            findViewById(R.id.back).performClick();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
    
    /**
	 * @return the rightButton
	 */
	public Button getRightButton() {
		return rightButton;
	}

	/**
	 * @return the rightImageButton
	 */
	public ImageButton getRightImageButton() {
		return rightImageButton;
	}
	
	public void setRightButtonVisible(int visible){
		// Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE.
		rightButton.setVisibility(visible);
	}
	
	public void setRightImageButtonVisible(int visible){
		rightImageButton.setVisibility(visible);
	}
	
    public void setLeftListener(OnClickListener listener) {
        // Replaces the default onBackPressed action, and because the back key is routed through
        // this control, it also changes what the back key does.
        findViewById(R.id.back).setOnClickListener(listener);
    }
    
    public void setRightListener(OnClickListener listener) {
        // Looks the button up by id each time, which finds the same view that is held in
        // rightButton.
        findViewById(R.id.right_button).setOnClickListener(listener);
    }
    
    public void setRightImageListener(OnClickListener listener) {
        findViewById(R.id.right_image_button).setOnClickListener(listener);
    }
    
}
