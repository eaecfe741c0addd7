/*
 * Shows a read-only pager of a work order's house-inspection report images. The work order comes
 * from the "w_info" extra, and its W_id is used to fetch the report details with a
 * HasHeadAsyncTask. On success the stored images are converted to ImageItems and handed to a
 * PictureViewPager, with a "current/total" counter kept in sync on every page change. The adapter
 * receives an ImageLoadingListener that shows a loading dialog while an image loads and stores
 * each loaded bitmap on the matching ImageItem.
 */
package com.jalrarix.sdecoration.ui.workorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.core.view.LoadingDialog;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.application.DecorationApplication;
import com.jalrarix.sdecoration.interfaces.DealResultListener;
import com.jalrarix.sdecoration.model.DecorationImage;
import com.jalrarix.sdecoration.model.HasHeadResult;
import com.jalrarix.sdecoration.model.HouseCheckWorkOrderSecondaryItemDetailInfo;
import com.jalrarix.sdecoration.model.HouseWorkOrderDetailInfo;
import com.jalrarix.sdecoration.task.HasHeadAsyncTask;
import com.jalrarix.sdecoration.ui.adapter.PictureViewPagerAdapter;
import com.jalrarix.sdecoration.ui.picture.ImageItem;
import com.jalrarix.sdecoration.ui.util.PictureUtil;
import com.jalrarix.sdecoration.ui.view.EmptyView;
import com.jalrarix.sdecoration.ui.view.PictureViewPager;
import com.jalrarix.sdecoration.ui.view.Topbar;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class HouseCheckSecondarySuccessActivity extends
		BaseCommonActivity {

	private Topbar topbar;
	private EmptyView load_fail;
	private LinearLayout load_success;
	private HouseWorkOrderDetailInfo info;

	private TextView num;

	private PictureViewPager img_vp;

	private PictureViewPagerAdapter adapter;

	private LoadingDialog loadingDialog;

	/**
	 * Shared by the page-change listener, which reads its size for the counter, and the image
	 * listener, which writes bitmaps into its items.
	 */
	private List<ImageItem> picList;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.house_check_secondary_success);
		info = (HouseWorkOrderDetailInfo) getIntent().getSerializableExtra(
				"w_info");
	}

	@Override
	protected void initView() {
		topbar = (Topbar) findViewById(R.id.topbar);
		load_fail = (EmptyView) findViewById(R.id.load_fail);
		load_fail.setFailRetryListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load_success.setVisibility(View.GONE);
				load_fail.setVisibility(View.GONE);
				initDescData();
			}
		});
		load_success = (LinearLayout) findViewById(R.id.load_success);
		topbar.setTitle("验房报告");
		num = (TextView) findViewById(R.id.num);
		img_vp = (PictureViewPager) findViewById(R.id.img_vp);
		// Created during view setup so the dialog exists before the image listener can call show
		// or dismiss.
		loadingDialog = getLoadingDialog(thisInstance);
	}

	/**
	 * Builds the adapter and starts on the first page. With three images the counter starts at
	 * "1/3", and selecting index 2 shows "3/3".
	 */
	private void initImg_vp(List<ImageItem> imageItems) {
		FragmentManager fm = getSupportFragmentManager();
		this.picList = imageItems;
		adapter = new PictureViewPagerAdapter(fm, imageItems, listener);
		img_vp.setAdapter(adapter);
		img_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				num.setText((arg0 + 1) + "/" + picList.size());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		img_vp.setCurrentItem(0);
		num.setText(1 + "/" + picList.size());
	}

	@Override
	protected void initData() {
		initDescData();
	}

	private void initDescData() {
		// Without a work order no request is made.
		if (info != null) {
			new GetHouseCheckWorkOrderSecondaryItemDetail(thisInstance,
					info.getW_id()).execute();
		}
	}

	private void doFailLayout(boolean isSuccess) {
		if (isSuccess) {
			load_success.setVisibility(View.VISIBLE);
			load_fail.setVisibility(View.GONE);
		} else {
			load_success.setVisibility(View.GONE);
			load_fail.setVisibility(View.VISIBLE);
		}
	}

	private void afterDealResult(HouseCheckWorkOrderSecondaryItemDetailInfo result) {
		// If the result or its converted list is null, the pager is never set up.
		if (result != null) {
			List<DecorationImage> decorationImages = result.getH_check_imgs();
			List<ImageItem> imageItems = PictureUtil
					.convertImageBeanToImageItemWithIP(decorationImages);
			if (imageItems != null) {
				initImg_vp(imageItems);
			}
		}
	}

	/**
	 * The same detail request as in the editing screen. Success shows the content pane and builds
	 * the pager, and failure shows the error pane with the server's reason.
	 */
	class GetHouseCheckWorkOrderSecondaryItemDetail
			extends HasHeadAsyncTask<HouseCheckWorkOrderSecondaryItemDetailInfo> {

		private String w_id;

		public GetHouseCheckWorkOrderSecondaryItemDetail(Context context,
				String w_id) {
			super(context, R.string.text_loading,
					new DealResultListener<HouseCheckWorkOrderSecondaryItemDetailInfo>() {
						@Override
						public void dealResult(
								HouseCheckWorkOrderSecondaryItemDetailInfo result) {
							HouseCheckSecondarySuccessActivity.this
									.doFailLayout(true);
							afterDealResult(result);
						}
					},
					new HouseCheckWorkOrderSecondaryItemDetailInfo());
			this.w_id = w_id;
		}

		@Override
		public HasHeadResult onDoInBackgroup() throws NetworkUnavailableException,
				HtppApiException, HttpParseException {
			HasHeadResult result = null;
			try {
				result = DecorationApplication
						.getInstance()
						.getApi()
						.getHouseCheckWorkOrderSecondaryDetails(
								w_id);
			} catch (UnsupportedEncodingException e) {

			}
			return result;
		}

		@Override
		public void onload_fail(String reason) {
			super.onload_fail(reason);
			// An empty reason keeps the error view's existing text.
			if (!TextUtils.isEmpty(reason)) {
				load_fail.setFailReason(reason);
			}
			doFailLayout(false);
		}
	}

	/**
	 * Every image event closes the dialog except loading start, so one dialog covers one image
	 * load at a time. A failed load also shows an error toast.
	 */
	private ImageLoadingListener listener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			loadingDialog.show();
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			loadingDialog.dismiss();
			ActivityUtil.showToast(thisInstance, R.string.load_error);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			loadingDialog.dismiss();
			// Matches items by path equal to the loaded URI and fills only items that have no
			// bitmap yet. Every item with that path gets the bitmap, and an existing bitmap is
			// never replaced.
			for (ImageItem imageItem : picList) {
				if (imageItem.getImagePath().equals(imageUri)
						&& imageItem.getBitmap() == null) {
					imageItem.setBitmap(loadedImage);
				}
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			loadingDialog.dismiss();
		}
	};

	/**
	 * Creates the dialog only once, with the big-image layout, and cancelable so the back key can
	 * close it during a slow load.
	 */
	public LoadingDialog getLoadingDialog(Context context) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(context, R.style.dialog);
			loadingDialog.setResLayout(R.layout.dialog_decoration_big_image);
			loadingDialog.setCancelable(true);
		}
		return loadingDialog;
	}
}
