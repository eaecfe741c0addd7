/*
 * Shows the "qualified" photos of a work-order secondary item in a CommonChoosePhotoView grid and
 * lets the host replace or clear them. setData must come before onCreateView, which is the only
 * place info is read and converted with PictureUtil. Every grid change calls the optional
 * listener, except the two-argument update when isNotCallback is true. The grid methods
 * dereference choose_photo_view, so they need the view created first.
 */
package com.jalrarix.sdecoration.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.model.DecorationImage;
import com.jalrarix.sdecoration.model.WorkOrderSecondaryItemDetailInfo;
import com.jalrarix.sdecoration.ui.choosephotoview.CommonChoosePhotoView;
import com.jalrarix.sdecoration.ui.picture.ImageItem;
import com.jalrarix.sdecoration.ui.util.PictureUtil;

import java.util.List;

public class WorkOrderSecondaryItemEditQualifiedFragment extends Fragment {

	/**
	 * Calling setData after the view exists does not refresh the grid.
	 */
	private WorkOrderSecondaryItemDetailInfo info;

	public void setData(WorkOrderSecondaryItemDetailInfo result) {
		info = result;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_qualified, null);
		choose_photo_view = (CommonChoosePhotoView) view
				.findViewById(R.id.choose_photo_view);
		if (info != null) {
			List<DecorationImage> lists = info.getQualified_imgs();
			// If a listener is already registered, it is also notified of this initial load; a
			// null or empty list leaves the grid as the layout built it.
			if (lists != null && lists.size() > 0) {
				updateGridByList(PictureUtil.convertImageBeamToImageItem(lists));
			}
		}
		return view;
	}

	private CommonChoosePhotoView choose_photo_view;

	public void updateGridByList(List<ImageItem> imageItems) {
		choose_photo_view.updateGridByList(imageItems);
		if (setEditActivityImgsListener != null) {
			setEditActivityImgsListener.onSetEditActivityImgs();
		}
	}

	public void clearList() {
		choose_photo_view.clearDate();
		if (setEditActivityImgsListener != null) {
			setEditActivityImgsListener.onSetEditActivityImgs();
		}
	}

	/**
	 * Passing true lets a caller fill the grid without triggering onSetEditActivityImgs.
	 */
	public void updateGridByList(List<ImageItem> imageItems,
			boolean isNotCallback) {
		choose_photo_view.updateGridByList(imageItems);
		if (setEditActivityImgsListener != null && !isNotCallback) {
			setEditActivityImgsListener.onSetEditActivityImgs();
		}
	}

	public interface SetEditActivityImgs {
		void onSetEditActivityImgs();
	}

	/**
	 * Null until set; all three grid-update paths check for null before calling it.
	 */
	private SetEditActivityImgs setEditActivityImgsListener;

	public void setOnSetEditActivityImgsListener(
			SetEditActivityImgs setEditActivityImgsListenr) {
		this.setEditActivityImgsListener = setEditActivityImgsListenr;
	}
}
