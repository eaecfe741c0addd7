/*
 * Shows one ImageItem from the intent in a zoomable PhotoView, titled with its file name. A tap
 * acts like the top bar's left button. With show_delete, a delete button asks for confirmation,
 * then returns the item with its selected flag cleared, together with the position the screen was
 * opened with.
 */
package com.jalrarix.sdecoration.ui.picture;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.inter.ConfirmDialogListener;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.ui.util.CustomDialogUtil;
import com.jalrarix.sdecoration.ui.util.ImageLoaderUtil;
import com.jalrarix.sdecoration.ui.util.PictureUtil;
import com.jalrarix.sdecoration.ui.view.Topbar;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PictureActivity extends BaseCommonActivity {

	public static final String PICTURE = "picture";
	public static final String POSITION = "postion";

	private PhotoView photoView;
	private ImageItem picture;
	private boolean is_edit_pic;
	private Topbar topbar;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_picture);
	}

	@Override
	protected void initView() {
		is_edit_pic = getIntent().getBooleanExtra("show_delete", false);
		// The PICTURE extra is required, because getImagePath is called on it right away.
		picture = (ImageItem) getIntent().getSerializableExtra(PICTURE);
		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setTitle(PictureUtil.getFileName(picture.getImagePath()));
		photoView = (PhotoView) findViewById(R.id.pv_photo);
		ImageLoaderUtil.getInstance().displayImage(picture.getImagePath(), photoView, R.drawable.photoview_default);
		photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

			@Override
			public void onViewTap(View view, float x, float y) {
				// Routes the tap through the top bar so it behaves the same as pressing its left
				// button.
				topbar.leftPerfromClick();
			}
		});
		if (is_edit_pic) {
			findViewById(R.id.btn_delete).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CustomDialogUtil.showCustomerDialog(PictureActivity.this, R.string.text_delete, R.string.text_confirm_delete,
							R.string.text_apply_submit, R.string.text_apply_cancel, new ConfirmDialogListener() {

								@Override
								public void onPositive(DialogInterface dialog) {
									// The cleared flag travels back in the result, so the caller
									// can tell the item was deleted.
									picture.setSelected(false);
									Intent intent = new Intent();
									intent.putExtra(PICTURE, picture);
									// The position received is echoed back so the caller can find
									// the slot to remove; it defaults to 0.
									intent.putExtra(POSITION, getIntent().getIntExtra(POSITION, 0));
									setResult(RESULT_OK, intent);
									finish();
								}

								@Override
								public void onNegative(DialogInterface dialog) {

								}
							});
				}
			});
		}
	}

	@Override
	protected void initData() {

	}

}
