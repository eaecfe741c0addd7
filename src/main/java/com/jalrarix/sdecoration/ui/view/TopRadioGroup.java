/*
 * A tab strip in which setContent inflates one item per title into a horizontal row and adds a
 * colored line beneath it, one item wide. Clicking an item recolors the old and new item texts,
 * slides the line to the new slot and reports the item's index to the ClickListener. The row, the
 * line and the current item are created only in setContent, so it must run before the other public
 * methods.
 */
package com.jalrarix.sdecoration.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.application.DecorationApplication;

public class TopRadioGroup extends LinearLayout {
	private static final String TAG = "TopRadioGroup";
	private TextView text;
	private View currentView;
	/**
	 * Holds a color resource id, not a color value; it is resolved each time an item becomes
	 * current.
	 */
	private int textColor;
	private int bottom_line;
	/**
	 * Width of one slot in pixels, which is also the distance the line moves per step in index.
	 */
	private int width;
	private LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,1.0f);
	private Context context;
	LinearLayout ll;
	private Animation anim;
	private ImageView bottom;
	private RelativeLayout topLayout;
	
	/**
	 * Set by setItemChecked so that a click on the item that is already current still fires the
	 * callback once.
	 */
	private boolean isFirst = false;
	
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clicks on the current item are ignored unless forced, and the listener must be set
			// before any click reaches this point.
			if(v != currentView || isFirst){
				itemStateChange(v);
				listener.onItemChecked((Integer)currentView.getTag());
				isFirst = false;
			}
		}
	};
	private ClickListener listener;
	private DecorationApplication app;

	public TopRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// The context must be an Activity whose application is DecorationApplication, which
		// supplies the screen width used to size the line.
		app = (DecorationApplication) ((Activity) context).getApplication();
		initAttributes(context, attrs);
		initContent(context);
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray styledAttrs = context.obtainStyledAttributes(attrs,
					R.styleable.TopRadioGroup);
			textColor = styledAttrs.getResourceId(R.styleable.TopRadioGroup_group_text_color, -1);
			bottom_line = styledAttrs.getResourceId(R.styleable.TopRadioGroup_group_bottom_line, -1);
			styledAttrs.recycle();
		}
	}

	private void initContent(Context context) {
		setOrientation(LinearLayout.VERTICAL);

	}

	public void itemStateChange(View v) {
		if (currentView != null) {
			currentView.clearAnimation();
			text = (TextView) currentView.findViewById(R.id.top_group_item_txt);
			// The previous item goes back to gray before the new item takes the checked color.
			text.setTextColor(getResources().getColor(R.color.gray));
		}
		
		if(currentView != null){
			int vId = (Integer) v.getTag();
			int cId = (Integer) currentView.getTag();
			// Offsets are the slot index times the slot width. For example, 3 titles on a
			// 1080-pixel screen give a width of 360, so moving from item 0 to item 2 slides the
			// line from 0 to 720. setFillAfter keeps the line at its end position, and the next
			// move starts from there.
			anim = new TranslateAnimation(width * cId, width * vId, 0f, 0f);
			anim.setDuration(300);
			anim.setFillAfter(true);
			bottom.startAnimation(anim);
		}
		currentView = v;
		text = (TextView) currentView.findViewById(R.id.top_group_item_txt);
		text.setTextColor(getResources().getColor(textColor));
	}
	
	public void setContent(String[] titles, int textColor, int bottom_line,ClickListener listener,float textSize) {
		this.listener = listener;
		View v = null;
		ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		
		for (int i = 0; i < titles.length; i++) {
			v = inflate(getContext(), R.layout.top_group_item, null);
			text = (TextView) v.findViewById(R.id.top_group_item_txt);
			text.setText(titles[i]);
			if(textSize!=0){
				text.setTextSize(textSize);
			}
			v.setOnClickListener(clickListener);
			v.setLayoutParams(params);
			// The index tag is the value the listener receives and the number the animation
			// multiplies by the slot width.
			v.setTag(i);
			// The first item becomes current without the checked color; it is colored only after a
			// click or a call to setItemChanged.
			if (currentView == null) {
				currentView = v;
			}
			ll.addView(v);
		}
		addView(ll);
		bottom = new ImageView(context);
		bottom.setBackgroundResource(bottom_line);
		// indicator line spans one item width
		width = app.getScreenWidth() / titles.length;
		// The line is one slot wide and 4 pixels tall, and it starts under the first item.
		bottom.setLayoutParams(new LinearLayout.LayoutParams(width, 4));
		addView(bottom);
		// Arguments other than -1 override the values read from XML, and the text color takes
		// effect at later state changes.
		if (textColor != -1)
			this.textColor = textColor;
		if (bottom_line != -1)
			this.bottom_line = bottom_line;
	}
	
	public boolean isChecked(int position){
		// Compares the child view with the current item by identity.
		return ll.getChildAt(position) == currentView;
	}
	
	public int getCurrentPos(){
		// Returns 0 when no item is current.
		return currentView!= null? (Integer) currentView.getTag():0;
	}

	public void setClickListener(ClickListener listener) {
		this.listener = listener;
	}
	
	public void setItemChecked(int position){
		isFirst = true;
		// Goes through the click path, so the listener is notified even if the item is already
		// current.
		ll.getChildAt(position).performClick();
	}
	
	public void setItemChanged(int position){
		// Changes the colors and the line position without notifying the listener.
		itemStateChange(ll.getChildAt(position));
	}
	
	public interface ClickListener {
		public void onItemChecked(int index);

	}
}
