/*
 * Shows AlbumInitHelper's album folders in a grid. Tapping a folder opens AlbumActivity for it,
 * and a RESULT_OK from there is passed to this screen's caller with its "data" extra, then this
 * screen finishes. The chosen list is snapshotted in initView, so backing out restores the
 * selection as it was when this screen opened.
 */
package com.jalrarix.sdecoration.ui.picture;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.application.DecorationApplication;
import com.jalrarix.sdecoration.ui.view.Topbar;

import java.util.ArrayList;
import java.util.List;

public class PicFolderActivity extends BaseCommonActivity {

	private GridView gridView;
	private ImageBucketAdapter adapter;
	private static final int IMGREQESCODE = 0;
	private List<ImageBucket> dataList;
	/**
	 * Copy of the chosen list taken when the screen opened; onBackPressed restores it.
	 */
	private List<ImageItem> preChoosedPicList;
	public static final String EXTRA_FOLDER_POSTION = "postion";

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_image_bucket);
	}

	@Override
	public void onBackPressed() {

		// Order matters. Flags are cleared on the current choices first, then set on the snapshot,
		// so an item in both lists ends up selected. The shared list's contents are then replaced
		// rather than the list itself, so other holders of it see the restore.
		for (ImageItem imageItem : AlbumInitHelper.getChoosedPicList()) {
			imageItem.setSelected(false);
		}

		for (ImageItem imageItem : preChoosedPicList) {
			imageItem.setSelected(true);
		}

		AlbumInitHelper.getChoosedPicList().clear();
		AlbumInitHelper.getChoosedPicList().addAll(preChoosedPicList);

		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume so folder data changed in AlbumActivity shows on return.
		dataList = AlbumInitHelper.getAlbumFolderList();
		adapter.setList(dataList);
	}

	@Override
	protected void initView() {
		// A new list is filled here, so later changes to the helper's list leave the snapshot
		// intact.
		preChoosedPicList = new ArrayList<ImageItem>();
		preChoosedPicList.addAll(AlbumInitHelper.getChoosedPicList());
		Topbar topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setTitle(R.string.text_album);
		dataList = AlbumInitHelper.getAlbumFolderList();
		gridView = (GridView) findViewById(R.id.gridview);
		adapter = new ImageBucketAdapter(this);
		adapter.setList(dataList);
		gridView.setAdapter(adapter);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PicFolderActivity.this, AlbumActivity.class);
				intent.putExtra("from_album", true);
				intent.putExtra(EXTRA_FOLDER_POSTION, position);
				// The caller's limit is passed on to AlbumActivity, or PIC_MAX_COUNT when the
				// caller gave none.
				intent.putExtra("picturesize", getIntent().getIntExtra("picturesize", DecorationApplication.PIC_MAX_COUNT));
				startActivityForResult(intent, IMGREQESCODE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		super.onActivityResult(requestCode, resultCode, resultData);
		// Only a confirmed pick is forwarded and ends this screen. A cancelled AlbumActivity
		// leaves the folder grid open.
		if (resultCode == RESULT_OK) {
			if (requestCode == IMGREQESCODE) {
				Intent result = new Intent();
				result.putExtra("data", resultData.getSerializableExtra("data"));
				setResult(RESULT_OK, result);
				finish();
			}
		}
	}

	@Override
	protected void initData() {

	}
}
