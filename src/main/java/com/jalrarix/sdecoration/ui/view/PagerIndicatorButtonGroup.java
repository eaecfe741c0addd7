/*
 * Builds a horizontal row of radio buttons, one per call to setResourceDataAndListener, each with
 * text, an optional icon and a click listener. XML attributes are read once in the constructor and
 * apply to every button added later: the default checked position, the text colors, the icon side,
 * the background and the text size. Each button is tagged with the order in which it was added,
 * and getIndexByView and the message-icon methods read that tag back. One shared checked-change
 * listener swaps a button's text between the checked and normal colors, so checking within the
 * group recolors the row by itself.
 */
package com.jalrarix.sdecoration.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.ui.util.MathUtil;

public class PagerIndicatorButtonGroup extends RadioGroup {

    private Context mContext;
    private LayoutParams mParams;
    /**
     * Shared by every button, it recolors whichever button changes state, so the text colors
     * follow the group's single-choice switching.
     */
    private CompoundButton.OnCheckedChangeListener mCheckedChangeListener;

    //default select color and normal color.
    private int mDef_checked_index;
    private int mChecked_text_color;
    private int mNormal_text_color;
    private int img_orientation;
    private int button_bg;

    /**
     * This is also the tag given to the next button; after three adds it is 3 and the buttons
     * carry tags 0, 1 and 2.
     */
    private int current_index = 0; // index given to the next added button

    /**
     * Holds the button being built by the current add and is replaced on every add, so afterward
     * it only refers to the last button.
     */
    private RadioButton radioButton;
    private float textSize;
    /**
     * This is the tag of the button that setMsgUnread and setMsgRead change, which is the third
     * button added.
     */
    private int msgTag = 2;

    public PagerIndicatorButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray ta = mContext.obtainStyledAttributes(attrs,
                R.styleable.PagerIndicatorButtonGroup);

        // A value of -1 means no button starts checked; the two colors also use -1 as "unset" and
        // are filled in by initCheckedListener.
        mDef_checked_index = ta.getInt(R.styleable.PagerIndicatorButtonGroup_Def_check_index, -1);
        mChecked_text_color = ta.getInt(R.styleable.PagerIndicatorButtonGroup_Check_text_color, -1);
        mNormal_text_color = ta.getInt(R.styleable.PagerIndicatorButtonGroup_Normal_text_color, -1);
        img_orientation = ta.getInt(R.styleable.PagerIndicatorButtonGroup_img_orientation, 0);
        button_bg = ta.getResourceId(R.styleable.PagerIndicatorButtonGroup_Button_bg, -1);
        // getDimension returns pixels, and the default 14 is treated as pixels too;
        // initRadioButton converts it for each button.
        textSize = ta.getDimension(R.styleable.PagerIndicatorButtonGroup_textSize, 14);

        // One params object is reused for every button, and weight 1 gives each button the same
        // claim on the row width.
        mParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                             LayoutParams.WRAP_CONTENT);
        mParams.weight = 1;

        // Recycled only after every value has been read, because the array can't be read after
        // recycling.
        ta.recycle();

        setOrientation(LinearLayout.HORIZONTAL);
        initCheckedListener();
    }

    private void initCheckedListener() {

        // Unset colors fall back to white for checked text and black for normal text.
        if (mChecked_text_color == -1)
            mChecked_text_color = getResources().getColor(android.R.color.white);
        if (mNormal_text_color == -1)
            mNormal_text_color = getResources().getColor(android.R.color.black);

        mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    checkState(buttonView);
                } else {

                    normalState(buttonView);
                }

            }

        };
    }

    private void initRadioButton() {
        radioButton = new RadioButton(mContext);
        radioButton.setOnCheckedChangeListener(mCheckedChangeListener);
        // The radio circle is replaced by a transparent drawable, so only the text, icon and
        // background show.
        radioButton.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
        // setTextSize reads its argument as sp, so the pixel value from the attribute goes through
        // MathUtil.px2sp first.
        radioButton.setTextSize(MathUtil.px2sp(mContext, textSize));
        // The background from XML is applied here, and a per-button selector passed to
        // setResourceDataAndListener overrides it afterward.
        if (button_bg != -1)
            radioButton.setBackgroundResource(button_bg);

        radioButton.setGravity(Gravity.CENTER);
        int padding = getResources().getDimensionPixelOffset(R.dimen.indicator_radiobutton_padding);
        radioButton.setPadding(0, padding, 0, padding);
    }

    private void checkState(CompoundButton buttonView) {
        buttonView.setTextColor(mChecked_text_color);
    }

    private void normalState(CompoundButton buttonView) {
        buttonView.setTextColor(mNormal_text_color);
    }

    /**
     * 设置Button上文本内容，文本图片资源以及OnClickListener监听
     *
     * @param isShowImg
     * @param id_text
     * @param id_img
     * @param button_bg_selector
     * @param listener
     */
    private void setResourceDataAndListener(boolean isShowImg, int id_text,
                                            int id_img, int button_bg_selector, OnClickListener listener) {
        // Each call creates a fresh button, so the order of adds equals the position in the row
        // and the tag value.
        initRadioButton();

        if (button_bg_selector > 0) {
            radioButton.setBackgroundResource(button_bg_selector);
        }
        radioButton.setOnClickListener(listener);
        radioButton.setTag(current_index);
        if (isShowImg) {
            Drawable drawable = getResources().getDrawable(id_img);
            // Bounds must be set by hand because setCompoundDrawables, unlike its
            // WithIntrinsicBounds variant, draws the drawable at its current bounds.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            // img_orientation picks the side for the icon; any value other than 1 to 4, such as
            // the default 0, leaves the button without an icon even when isShowImg is true.
            switch (img_orientation) {
                // icon left
                case 1:
                    radioButton.setCompoundDrawables(drawable, null, null, null);
                    break;
                // icon top
                case 2:
                    radioButton.setCompoundDrawables(null, drawable, null, null);
                    break;
                // icon right
                case 3:
                    radioButton.setCompoundDrawables(null, null, drawable, null);
                    break;
                // icon bottom
                case 4:
                    radioButton.setCompoundDrawables(null, null, null, drawable);
                    break;
                default:
                    break;
            }
        }

        radioButton.setText(id_text);
        // addView comes before check because RadioGroup gives a child without an id a generated
        // one when the child is added, and check selects by that id.
        addView(radioButton, mParams);

        // check the button at the default checked index
        if (mDef_checked_index != -1 && current_index == mDef_checked_index) {
            // Checking fires the shared listener, which applies the checked color. For example,
            // with default index 1 the second button added is checked and the others get the
            // normal color.
            check(radioButton.getId());
        } else {
            // A new button starts unchecked and fires no change event, so the normal color is set
            // directly.
            normalState(radioButton);
        }

        // Advanced last so that both the tag and the default-index test above see this button's
        // position.
        current_index++;
    }

    /**
     * 设置 消息栏 提示（未读）
     */
    public void setMsgUnread(){
        // Looks the button up by its Integer tag; at least three buttons must already have been
        // added for the lookup to find one.
        RadioButton mesRadio = (RadioButton) findViewWithTag(msgTag);
        // Replaces the compound icon on the side given by img_orientation with the unread icon;
        // with orientation 0 the button is left unchanged.
        Drawable drawable = getResources().getDrawable(R.drawable.icon_message_unread);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        switch (img_orientation) {
            // icon left
            case 1:
                mesRadio.setCompoundDrawables(drawable, null, null, null);
                break;
            // icon top
            case 2:
                mesRadio.setCompoundDrawables(null, drawable, null, null);
                break;
            // icon right
            case 3:
                mesRadio.setCompoundDrawables(null, null, drawable, null);
                break;
            // icon bottom
            case 4:
                mesRadio.setCompoundDrawables(null, null, null, drawable);
                break;
            default:
                break;
        }
    }

    /**
     * 设置消息栏 （已读）
     */
    public void setMsgRead(){
        // Works like setMsgUnread but puts back the plain message icon.
        RadioButton mesRadio = (RadioButton) findViewWithTag(msgTag);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_message);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        switch (img_orientation) {
            // icon left
            case 1:
                mesRadio.setCompoundDrawables(drawable, null, null, null);
                break;
            // icon top
            case 2:
                mesRadio.setCompoundDrawables(null, drawable, null, null);
                break;
            // icon right
            case 3:
                mesRadio.setCompoundDrawables(null, null, drawable, null);
                break;
            // icon bottom
            case 4:
                mesRadio.setCompoundDrawables(null, null, null, drawable);
                break;
            default:
                break;
        }
    }

    public void setResourceDataAndListener(int id_text, int id_img, int button_bg_selector, OnClickListener listener) {
        setResourceDataAndListener(true, id_text, id_img, button_bg_selector, listener);
    }

    /**
     * Passing 0 as the selector keeps the background that came from XML.
     */
    public void setResourceDataAndListener(int id_text, int id_img, OnClickListener listener) {
        setResourceDataAndListener(true, id_text, id_img, 0, listener);
    }

    /**
     * Text only: isShowImg is false, so no drawable is loaded.
     */
    public void setResourceDataAndListener(int id_text, OnClickListener listener) {
        setResourceDataAndListener(false, id_text, 0, 0, listener);
    }

    public int getDef_checked_index() {
        return mDef_checked_index;
    }

    /**
     * Affects only buttons added after this call, since the index is compared as each button is
     * added.
     */
    public void setDef_checked_index(int mDef_checked_index) {
        this.mDef_checked_index = mDef_checked_index;
    }

    /**
     * Get Button index becomes By View.
     *
     * @param v
     * @return Button index.
     */
    public int getIndexByView(View v) {
        // Tags are Integers set when the button is added, so their string form parses back to the
        // index; for example, tag 2 gives 2. Views not added through this group have no tag.
        return Integer.parseInt(v.getTag().toString());
    }

}
