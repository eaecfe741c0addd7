/*
 * Lets the user pick up to maxSize images from one album folder shown in a grid, then returns the
 * chosen images to the caller as the Serializable "data" extra. The selection is the list object
 * owned by AlbumInitHelper, so this activity, its adapter and the other picture screens all change
 * the same list. A copy taken in initView is written back if the user leaves with back. The folder
 * shown is chosen by the "postion" intent extra, used as an index into AlbumInitHelper's folder
 * list; onResume re-queries that list and rebinds the grid.
 */
package com.jalrarix.sdecoration.ui.picture;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.jalrarix.core.inter.ConfirmDialogListener;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.application.DecorationApplication;
import com.jalrarix.sdecoration.ui.util.CustomDialogUtil;
import com.jalrarix.sdecoration.ui.view.Topbar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends BaseEditPictureActivity implements AdapterView.OnItemClickListener {
	private Topbar topbar;
	private GridView gv_photo;
	private TextView count;
	private Button btn_positive;
	private List<ImageItem> allPicList;
	private List<ImageItem> choosedPicList;
	/**
	 * Snapshot of the selection as it was on entry, used by onBackPressed to undo every change
	 * made on this screen.
	 */
	private ArrayList<ImageItem> preChoosedPicList;
	private ImageGridAdapter albumAdapter;
	/**
	 * Default limit of 3, replaced by the PICTURESIZE extra when the caller sends one.
	 */
	private int maxSize = 3;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_album);

		maxSize = getIntent().getIntExtra(PICTURESIZE, 3);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-queries the folders on each resume and gives the adapter the fresh image list, so the
		// grid does not keep the list captured in initView.
		AlbumInitHelper.reBuild();
		allPicList = AlbumInitHelper.getAlbumFolderList()
		                            .get(getIntent().getIntExtra("postion",
		                                                         0)).getImageList();

		albumAdapter.setList(allPicList);
	}

	@Override
	public void onBackPressed() {
		// Flags are reset before the shared list is emptied, because after clear() the items
		// picked here are no longer reachable through it. The list is refilled in place rather
		// than replaced, so choosedPicList and the adapter keep pointing at the same object.
		for (ImageItem item : choosedPicList) {
			item.setSelected(false);
		}
		for (ImageItem item : preChoosedPicList) {
			item.setSelected(true);
		}
		AlbumInitHelper.getChoosedPicList().clear();
		AlbumInitHelper.getChoosedPicList()
		               .addAll(preChoosedPicList);
		super.onBackPressed();
	}

	@Override
	protected void initView() {
		// Must be a separate copy: keeping the shared reference would make the undo restore the
		// already edited list.
		preChoosedPicList = new ArrayList<ImageItem>();
		preChoosedPicList.addAll(AlbumInitHelper.getChoosedPicList());
		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setTitle(R.string.text_album);
		choosedPicList = AlbumInitHelper.getChoosedPicList();
		allPicList = AlbumInitHelper.getAlbumFolderList()
		                            .get(getIntent().getIntExtra("postion",
		                                                         0)).getImageList();
		gv_photo = (GridView) findViewById(R.id.gv_photo);
		count = (TextView) findViewById(R.id.count);
		// The adapter receives the shared selection list, so picks made in the grid land directly
		// in AlbumInitHelper's list.
		albumAdapter = new ImageGridAdapter(this, choosedPicList);
		albumAdapter.setTextCallback(new ImageGridAdapter.ImgChooseCallback() {
			@Override
			public void selectedChangedListener() {
				notifyButtonText();
			}
		});
		albumAdapter.setMaxSize(maxSize);
		albumAdapter.setList(allPicList);
		gv_photo.setAdapter(albumAdapter);
		gv_photo.setSelector(new ColorDrawable(Color.TRANSPARENT));

		btn_positive = (Button) findViewById(R.id.btn_positive);
		gv_photo.setOnItemClickListener(this);

		notifyButtonText();
		btn_positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty selection asks for confirmation first; confirming still returns an
				// empty list, and cancelling keeps the screen open.
				if (choosedPicList.size() <= 0) {
					CustomDialogUtil.showCustomerDialog(thisInstance,
					                                    R.string.text_dialog_msg_prompt,
					                                    R.string.text_dialog_photo_isempty,
					                                    R.string.text_apply_submit,
					                                    R.string.text_apply_cancel,
					                                    new ConfirmDialogListener() {

						                                    @Override
						                                    public void onPositive(DialogInterface dialog) {
							                                    Intent data = new Intent();
							                                    // The shared list object itself is passed as the
							                                    // result; BaseEditPictureActivity reads it back from
							                                    // the "data" extra.
							                                    data.putExtra("data",
							                                                  (Serializable) choosedPicList);
							                                    setResult(
									                                    RESULT_OK,
									                                    data);
							                                    finish();
						                                    }

						                                    @Override
						                                    public void onNegative(DialogInterface dialog) {
						                                    }
					                                    }
					);
				}
				else {
					Intent data = new Intent();
					data.putExtra("data",
					              (Serializable) choosedPicList);
					setResult(RESULT_OK,
					          data);
					finish();
				}
			}
		});

		// Item height depends on the grid's measured width, which is only known after the first
		// layout; the listener removes itself first so the invalidation below does not trigger it
		// again.
		gv_photo.getViewTreeObserver()
		        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			        @Override
			        public void onGlobalLayout() {
				        gv_photo.getViewTreeObserver()
				                .removeGlobalOnLayoutListener(this);
				        // Subtracts 9 and 3 density units of gaps from the width, then
				        // integer-divides by the 3 columns. For example, width 1080 at density 3
				        // gives (1080 - 27 - 9) / 3 = 348 pixels.
				        albumAdapter.setItemHeight((int) (gv_photo.getWidth() - 9 * DecorationApplication.getInstance()
				                                                                                        .getDensity() - 3 * DecorationApplication.getInstance()
				                                                                                                                                 .getDensity()) / 3);
				        // Invalidation makes the grid recreate its cells so they pick up the new
				        // height.
				        albumAdapter.notifyDataSetInvalidated();
			        }
		        });
	}

	@Override
	protected void initData() {
	}

	/**
	 * Shows the selection count as a badge and hides it when nothing is chosen.
	 */
	private void notifyButtonText() {
		if (choosedPicList.size() <= 0) {
			count.setVisibility(View.GONE);
		}
		else {
			count.setVisibility(View.VISIBLE);
			count.setText(choosedPicList.size() + "");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == gv_photo) {
			// Selection changes go through the adapter's selected list, and the item's flag is
			// flipped alongside so the two stay in step.
			List<ImageItem> choosedList = albumAdapter.getSelectedList();
			ImageItem item = albumAdapter.getList()
			                             .get(position);

			// 不支持png格式的图片
			String imgPath = item.getImagePath();
			// Items with an empty path are ignored without any message.
			if (!TextUtils.isEmpty(imgPath)) {
				// Only the exact endings ".png" and ".PNG" are rejected; any other file is
				// selectable.
				if (!imgPath.endsWith(".png") && !imgPath.endsWith(".PNG")) {
					// The limit only blocks adding. With maxSize 3 and 3 chosen, tapping an
					// unselected item shows the toast, while tapping a selected one still removes
					// it, because that branch is reached first.
					if (!item.isSelected() && choosedList.size() >= maxSize) {
						ActivityUtil.showToast(AlbumActivity.this, getString(R.string.text_picture_prompt, maxSize, choosedList.size()));
					}
					else if (item.isSelected()) {
						choosedList.remove(item);
						item.setSelected(!item.isSelected());
						albumAdapter.notifyDataSetChanged();
					}
					else {
						item.setSelected(!item.isSelected());
						choosedList.add(item);
						albumAdapter.notifyDataSetChanged();
					}
				}
				// 图片为png格式
				else {
					ActivityUtil.showToast(getApplicationContext(), getString(R.string.text_picture_png, maxSize, albumAdapter.getList()
					                                                                                                          .size()));
				}
			}
		}
	}

	@Override
	protected void afterEditPicture() {
		albumAdapter.notifyDataSetChanged();
	}

	@Override
	protected void afterEditPictureList() {
		// The list viewer can change several selections, so the count badge is refreshed as well
		// as the grid.
		albumAdapter.notifyDataSetChanged();
		notifyButtonText();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through the top bar's left button, and true is returned, so the default
		// key handling does not run for back; every other key goes to the superclass.
		boolean hasDefindKeyDown = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				hasDefindKeyDown = true;
				topbar.leftPerfromClick();
				break;
			default:
				hasDefindKeyDown = super.onKeyDown(keyCode,
				                                   event);
				break;
		}
		return hasDefindKeyDown;
	}
}
