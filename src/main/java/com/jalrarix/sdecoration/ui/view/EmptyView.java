package com.jalrarix.sdecoration.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarix.sdecoration.R;

/**
 * 加载失败/无数据的视图 (loadfail_layout): a title alone when there is nothing to show, or the layout's
 * failure title over a reason; the retry button shows once a retry listener is set.
 */
public class EmptyView extends LinearLayout {
	private TextView tv_nodata;
	private TextView fail_reason;
	private View retry;
	private CharSequence failTitle;

	public EmptyView(Context context) {
		super(context);
		init();
	}

	/**
	 * @param messageResId the failure reason, or 0 for "no data"
	 */
	public EmptyView(Context context, int messageResId) {
		super(context);
		init();
		// Any positive id is a reason; 0 shows the no-data title alone.
		if (messageResId > 0) {
			setFailReason(messageResId);
		}
		else {
			setFailTitle(R.string.text_no_data);
		}
	}

	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.loadfail_layout, this);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		fail_reason = (TextView) findViewById(R.id.fail_reason);
		retry = findViewById(R.id.retry);
		// The layout's own title is kept so setFailReason can bring it back after setFailTitle
		// replaced it.
		failTitle = tv_nodata.getText();
		// Hidden until setFailRetryListener is called.
		retry.setVisibility(GONE);
	}

	public void setFailTitle(int resId) {
		setFailTitle(getContext().getString(resId));
	}

	public void setFailTitle(String title) {
		tv_nodata.setText(title);
		fail_reason.setVisibility(GONE);
	}

	public void setFailReason(int resId) {
		setFailReason(getContext().getString(resId));
	}

	public void setFailReason(String reason) {
		fail_reason.setText(reason);
		fail_reason.setVisibility(VISIBLE);
		tv_nodata.setText(failTitle);
	}

	public void setFailRetryListener(OnClickListener listener) {
		retry.setOnClickListener(listener);
		retry.setVisibility(VISIBLE);
	}
}
