/*
 * A title bar inflated from a layout that holds a back control, a title and a ConditionCheckBox.
 * By default the back control calls onBackPressed on the hosting Activity; callers can replace
 * that listener and drive the check box through the pass-through methods. The back key is routed
 * to the same back control, so a replacement listener handles it as well.
 */
package com.jalrarix.sdecoration.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarix.sdecoration.R;

public class TopChecboxbar extends RelativeLayout {

    private TextView titleView;
    private ConditionCheckBox cbBox;
    /**
     * Must be an Activity, because the default back handler casts it to one.
     */
    private Context context;

    public TopChecboxbar(Context context) {

        super(context);
        this.context = context;
        init();
    }

    public TopChecboxbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater.from(context).inflate(R.layout.top_checkbox_layout, this);
        titleView = (TextView) findViewById(R.id.title);
        cbBox = (ConditionCheckBox) findViewById(R.id.cb_choose);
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

    public void setLeftListener(OnClickListener listener) {
        findViewById(R.id.back).setOnClickListener(listener);
    }

    public void setCheckChangedListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        ((ConditionCheckBox)findViewById(R.id.cb_choose)).setOnCheckedChangeListener(onCheckedChangeListener);
    }
    
    public void setChecked(boolean isChecked){
    	((ConditionCheckBox)findViewById(R.id.cb_choose)).setChecked(isChecked,true);
    }
    
    public boolean isChecked(){
    	return ((ConditionCheckBox)findViewById(R.id.cb_choose)).isChecked();
    }
    
    public void setConditionListener(ConditionCheckBox.ConditionListener listener){
        ((ConditionCheckBox) findViewById(R.id.cb_choose)).setConditionListener(listener);
    }

    public void setButtonResource(int drawableId){
        ((ConditionCheckBox)findViewById(R.id.cb_choose)).setButtonDrawable(drawableId);
    }

    /**
     * Returns the same object that the pass-through methods look up by id.
     */
    public ConditionCheckBox getCheckBox() {
        return cbBox;
    }

    /**
     * Runs whatever listener the back control currently has, whether the default one or one set
     * through setLeftListener.
     */
    public void leftPerfromClick(){
    	findViewById(R.id.back).performClick();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // The back key is consumed here and sent to the back control's listener; any other key
        // goes to the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            findViewById(R.id.back).performClick();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}
