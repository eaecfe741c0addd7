package com.jalrarix.core.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.jalrarix.core.anim.AnimBean;
import com.jalrarix.core.application.BaseApplication;
import com.jalrarix.core.image.LocalImageLoader;

/**
 * Base of the app's screens: onCreate runs preparedCreate, initView and initData in that order.
 */
public abstract class BaseCommonActivity extends FragmentActivity {
	protected BaseCommonActivity thisInstance;
	protected BaseApplication mApplication;
	private LocalImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thisInstance = this;
		// The cast holds only when the manifest's application class extends BaseApplication;
		// otherwise onCreate throws ClassCastException.
		mApplication = (BaseApplication) getApplication();
		// super.onCreate runs first. preparedCreate must set the content view before initView
		// looks the views up.
		preparedCreate(savedInstanceState);
		initView();
		initData();
	}

	/** Sets the content view and reads the intent. */
	protected abstract void preparedCreate(Bundle savedInstanceState);

	/** Looks up the views. */
	protected abstract void initView();

	/** Fills the views. */
	protected abstract void initData();

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	/** The transition to apply when this screen starts the next one; null for the default. */
	public AnimBean getStartAnim() {
		return null;
	}

	public LocalImageLoader getImageLoader() {
		// Made on first use. All LocalImageLoader instances share one static cache, so this saves
		// only an allocation.
		if (imageLoader == null) {
			imageLoader = new LocalImageLoader();
		}
		return imageLoader;
	}
}
