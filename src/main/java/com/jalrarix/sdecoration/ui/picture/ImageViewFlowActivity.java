/*
 * Shows a list of images one at a time in a swipeable flow, starting at the passed position, with
 * the title tracking the current index. The list comes from AlbumInitHelper's combined list when
 * isHaveFromUnAlbum is set, else from its chosen album list when from_album is true, else from the
 * serialized PICLIST extra. Below Honeycomb the core ViewFlow is used, otherwise the app's own
 * ViewFlow; the other view is hidden, and both feed the shared currentPostion. With show_delete,
 * the top bar gets a delete button, and leaving returns the edited list as the result.
 */
package com.jalrarix.sdecoration.ui.picture;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.inter.ConfirmDialogListener;
import com.jalrarix.core.view.ViewFlow;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.ui.util.CustomDialogUtil;
import com.jalrarix.sdecoration.ui.view.Topbar;

import java.io.Serializable;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewFlowActivity extends BaseCommonActivity implements View.OnClickListener {

	public static final String PICLIST = "picture_list";
	public static final String POSITION = "postion";

	private ViewFlow vf_list;
	Animation inAnimation, outAnimation;
	private List<ImageItem> picList;
	private ImageFlowAdapter adapter;
	private boolean is_edit_pic;
	private Topbar topbar;
	/**
	 * Index of the image on screen. Both flow listeners update it, and the delete confirmation
	 * reads it.
	 */
	private int currentPostion;
	private boolean isVersionOver11;
	private com.jalrarix.sdecoration.ui.view.ViewFlow vf_list_new;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_picture_viewflow);
	}

	@Override
	protected void initView() {
		topbar = (Topbar) findViewById(R.id.topbar);
		isVersionOver11 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
		is_edit_pic = getIntent().getBooleanExtra("show_delete", false);
		if (is_edit_pic) {
			topbar.setRightButton(R.string.text_delete);
			topbar.setRightListener(this);
		}

		// Precedence matters: the static isHaveFromUnAlbum flag wins over the intent's from_album
		// extra.
		if (AlbumInitHelper.isHaveFromUnAlbum)
			picList = AlbumInitHelper.getAllChooseList();
		else if (getIntent().getBooleanExtra("from_album", false)) {
			picList = AlbumInitHelper.getChoosedPicList();
		} else {
			picList = (List<ImageItem>) getIntent().getSerializableExtra(PICLIST);
		}
		if (picList == null || picList.size() <= 0) {
			ImageViewFlowActivity.this.finish();
		}
		if (!isVersionOver11) {
			findViewById(R.id.vf_list_new).setVisibility(View.GONE);
			vf_list = (ViewFlow) findViewById(R.id.vf_list);
			vf_list.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {

				@Override
				public void onSwitched(View view, int position) {
					currentPostion = position;
					// For example, position 2 in a list of 5 gives a title ending in "( 3/5 )".
					topbar.setTitle("查看大图 ( " + (currentPostion + 1) + "/" + picList.size() + " ) ");
				}
			});
			vf_list.setmSideBuffer(picList.size());
		} else {
			findViewById(R.id.vf_list).setVisibility(View.GONE);
			vf_list_new = (com.jalrarix.sdecoration.ui.view.ViewFlow) findViewById(R.id.vf_list_new);
			vf_list_new.setOnViewSwitchListener(new com.jalrarix.sdecoration.ui.view.ViewFlow.ViewSwitchListener() {

				@Override
				public void onSwitched(View view, int position) {
					currentPostion = position;
					topbar.setTitle("查看大图 ( " + (currentPostion + 1) + "/" + picList.size() + " ) ");
				}
			});
		}
		// Tapping a photo goes through onBackPressed, so in edit mode the result is set just as
		// with the back key.
		adapter = new ImageFlowAdapter(this, new PhotoViewAttacher.OnViewTapListener() {

			@Override
			public void onViewTap(View view, float x, float y) {
				onBackPressed();
			}
		});
		adapter.setList(picList);
		// Seeded from the intent so a delete done before any swipe acts on the opening image.
		currentPostion = getIntent().getIntExtra(POSITION, 0);
		if (!isVersionOver11) {
			vf_list.setAdapter(adapter);
			vf_list.setSelection(getIntent().getIntExtra(POSITION, 0));
		} else {
			vf_list_new.setAdapter(adapter);
			vf_list_new.setSelection(getIntent().getIntExtra(POSITION, 0));
		}
	}

	@Override
	public void onBackPressed() {
		// A result is set only in edit mode. The cast needs the list implementation to be
		// Serializable, or it throws ClassCastException.
		if (is_edit_pic) {
			Intent intent = new Intent();
			intent.putExtra(PICLIST, (Serializable) picList);
			setResult(RESULT_OK, intent);
		}
		super.onBackPressed();
	}

	@Override
	protected void initData() {

	}

	/**
	 * The stored instance is found by equality and may be a different object from imageItem. Its
	 * selected flag is cleared before removal so the album grid stops showing it as chosen.
	 */
	private void removeFromAlbum(ImageItem imageItem) {
		int index = AlbumInitHelper.getChoosedPicList().indexOf(imageItem);
		if (index != -1) {
			AlbumInitHelper.getChoosedPicList().get(index).setSelected(false);
		}
		AlbumInitHelper.getChoosedPicList().remove(imageItem);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_button:
			CustomDialogUtil.showCustomerDialog(ImageViewFlowActivity.this, R.string.text_delete, R.string.text_confirm_delete,
					R.string.text_apply_submit, R.string.text_apply_cancel, new ConfirmDialogListener() {

						@Override
						public void onPositive(DialogInterface dialog) {
							// Helper lists are updated before picList. Unselected-album pictures
							// and album pictures live in different helper lists.
							ImageItem imageItem = picList.get(currentPostion);
							if (imageItem.isFromUnAlbum()) {
								AlbumInitHelper.removePicFromUnAlbum(imageItem);
							} else {
								removeFromAlbum(imageItem);
							}
							picList.remove(imageItem);
							// Deleting the last image returns an empty list and closes the screen
							// instead of showing an empty flow.
							if (picList.size() <= 0) {
								Intent intent = new Intent();
								intent.putExtra(PICLIST, (Serializable) picList);
								setResult(RESULT_OK, intent);
								finish();
							} else {
								adapter.notifyDataSetChanged();
								if (!isVersionOver11) {
									// This keeps the selection in range. With 3 images, deleting
									// index 2 leaves 2, and since 2 >= 2 the flow moves to index
									// 1.
									vf_list.setSelection(currentPostion >= picList.size() ? picList.size() - 1 : currentPostion);
								} else {
									vf_list_new.setSelection(currentPostion >= picList.size() ? picList.size() - 1 : currentPostion);
								}
							}
						}

						@Override
						public void onNegative(DialogInterface dialog) {

						}
					});
			break;
		default:
			break;
		}
	}
}
