/*
 * A title bar inflated from a layout that holds a back control, a title and two image buttons on
 * the right. The back control calls onBackPressed on the hosting Activity until setLeftListener
 * replaces it. Setting an image on a right button also makes that button visible, and listeners
 * can be set on each button separately or on both at once.
 */
package com.jalrarix.sdecoration.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarix.sdecoration.R;

public class TwoImageTopbar extends RelativeLayout {

    private TextView titleView;
    private ImageButton rightImageButton1, rightImageButton2;
    /**
     * Must be an Activity, because the default back action casts it to one.
     */
    private Context context;

    public TwoImageTopbar(Context context) {

        super(context);
        this.context = context;
        init();
    }

    public TwoImageTopbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater.from(context).inflate(R.layout.top_two_iamge_layout, this);
        titleView = (TextView) findViewById(R.id.title);
        rightImageButton1 = (ImageButton) findViewById(R.id.right_image_button1);
        rightImageButton2 = (ImageButton) findViewById(R.id.right_image_button2);
        // This is the default back action, and setLeftListener replaces it.
        findViewById(R.id.back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((Activity) context).onBackPressed();
            }
        });

    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    /**
     * 设置第一个右侧图片按钮
     *
     * @param drawableId
     */
    public void setRightImageButton1(int drawableId) {
        // Made visible here; until then its visibility is whatever the layout declares.
        rightImageButton1.setVisibility(VISIBLE);
        rightImageButton1.setImageResource(drawableId);
    }

    /**
     * 设置第二个右侧图片按钮
     *
     * @param drawableId
     */
    public void setRightImageButton2(int drawableId) {
        rightImageButton2.setVisibility(VISIBLE);
        rightImageButton2.setImageResource(drawableId);
    }

    /**
     * 设置右侧第一个图片按钮
     *
     * @param drawableId
     */
    public void setRightImageButton(int drawableId) {
        // Has the same effect as setRightImageButton1.
        rightImageButton1.setVisibility(VISIBLE);
        rightImageButton1.setImageResource(drawableId);
    }

    /**
     * 设置右侧两个图片按钮
     *
     * @param drawable1Id
     * @param drawable2Id
     */
    public void setImageButton(int drawable1Id, int drawable2Id) {
        // Sets both images in one call and shows both buttons.
        rightImageButton1.setVisibility(VISIBLE);
        rightImageButton1.setImageResource(drawable1Id);
        rightImageButton2.setVisibility(VISIBLE);
        rightImageButton2.setImageResource(drawable2Id);
    }


    public ImageButton getRightImageButton1() {
        return rightImageButton1;
    }

    public ImageButton getRightImageButton2() {
        return rightImageButton2;
    }

    public void setRightImageButton1Visible(int visible) {
        // Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE.
        rightImageButton1.setVisibility(visible);
    }

    public void setRightImageButton2Visible(int visible) {
        rightImageButton2.setVisibility(visible);
    }


    public void setLeftListener(OnClickListener listener) {
        findViewById(R.id.back).setOnClickListener(listener);
    }

    public void setRightListener(OnClickListener listener) {
        // Targets the view with id right_button, which is a different id from the two image
        // buttons used by the setters below.
        findViewById(R.id.right_button).setOnClickListener(listener);
    }

    public void setRightImage1Listener(OnClickListener listener) {
        findViewById(R.id.right_image_button1).setOnClickListener(listener);
    }

    public void setRightImage2Listener(OnClickListener listener) {
        findViewById(R.id.right_image_button2).setOnClickListener(listener);
    }

    /**
     * 设置右侧两个按钮一样的点击事件
     * @param listener
     */
    public void setRightImageListener(OnClickListener listener) {
        // A single listener serves both buttons and can tell them apart by the clicked view's id,
        // right_image_button1 or right_image_button2.
        findViewById(R.id.right_image_button1).setOnClickListener(listener);
        findViewById(R.id.right_image_button2).setOnClickListener(listener);
    }

}
