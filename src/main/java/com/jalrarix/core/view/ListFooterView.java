package com.jalrarix.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarix.core.R;

/**
 * Footer of a list for loading more: a label, with a progress wheel while loading.
 */
public class ListFooterView extends LinearLayout {
	private final TextView text;
	private final View progress;

	public ListFooterView(Context context) {
		this(context, null);
	}

	public ListFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Centres the label and the wheel together.
		setGravity(Gravity.CENTER);
		// Attached to this layout, so the ids below are found among its own children.
		LayoutInflater.from(context).inflate(R.layout.pull_to_item_footer, this);
		text = (TextView) findViewById(R.id.more);
		progress = findViewById(R.id.more_progress);
	}

	/** Shows the label, and the progress wheel when loading. */
	public void setState(int labelResId, boolean loading) {
		text.setText(labelResId);
		// GONE rather than INVISIBLE, so the label re-centres with no gap beside it.
		progress.setVisibility(loading ? View.VISIBLE : View.GONE);
	}
}
