/*
 * Keeps process-wide static state for picking pictures: the album folder list, the images chosen
 * from albums, and a separate list of chosen images that come from outside the albums. Screens
 * call init, or init(true) to enable the outside list, before picking, then read and mutate the
 * shared lists through the static methods. Each change to the outside list pushes PIC_MAX_COUNT
 * minus its size to the application as the remaining allowance. The folder list is built through
 * AlbumHelper on first use and is rebuilt when it is empty or when reBuild or addNewRecord is
 * called.
 */
package com.jalrarix.sdecoration.ui.picture;

import android.net.Uri;

import com.jalrarix.sdecoration.application.DecorationApplication;

import java.util.ArrayList;
import java.util.List;

public class AlbumInitHelper {
	private static List<ImageBucket> albumFolderList;
	private static List<ImageItem> choosedPicList;
	private static List<ImageItem> choosedPicListUnAlbum;//所选择的非相册中的图片
	/**
	 * Only init(boolean) sets this; the no-argument init leaves the previous value in place.
	 */
	public static boolean isHaveFromUnAlbum;

	public static void init() {
		// Selected flags are cleared before the list is emptied, because the same ImageItem
		// objects are still held by the folder lists and would otherwise keep showing as selected.
		if (choosedPicList != null) {
			for (ImageItem item : choosedPicList) {
				item.setSelected(false);
			}
			choosedPicList.clear();
		}
		else {
			choosedPicList = new ArrayList<ImageItem>();
		}
		// Loaded only once; later media changes are seen only after reBuild or addNewRecord.
		if (albumFolderList == null) {
			AlbumHelper helper = AlbumHelper.getHelper();
			helper.init(DecorationApplication.getInstance());
			albumFolderList = helper.getImagesBucketList(false);
		}
	}

	//包含非相册中的图片的初始化。
	public static void init(boolean isHaveFromUnAlbum) {
		AlbumInitHelper.isHaveFromUnAlbum = isHaveFromUnAlbum;
		init();
		// When false, the outside list is left untouched, null if it was never created, and then
		// the null-guarded methods below do nothing.
		if (AlbumInitHelper.isHaveFromUnAlbum) {
			if (choosedPicListUnAlbum != null) {
				choosedPicListUnAlbum.clear();
			}
			else {
				choosedPicListUnAlbum = new ArrayList<ImageItem>();
			}
		}
	}

	public static void addNewRecord(Uri takePictureUri) {
		AlbumHelper helper = AlbumHelper.getHelper();
		helper.addNewRecord(takePictureUri);
		// Refreshes the folders with the argument false, while reBuild passes true.
		albumFolderList = helper.getImagesBucketList(false);
	}

	public static void reBuild() {
		AlbumHelper helper = AlbumHelper.getHelper();
		helper.init(DecorationApplication.getInstance());
		albumFolderList = helper.getImagesBucketList(true);
	}

	public static List<ImageBucket> getAlbumFolderList() {
		// An empty folder list also triggers a rebuild, not only a missing one.
		if (albumFolderList == null || albumFolderList.size() <= 0) {
			reBuild();
		}
		return albumFolderList;
	}

	public static List<ImageItem> getChoosedPicList() {
		if (choosedPicList == null) {
			choosedPicList = new ArrayList<ImageItem>();
		}
		return choosedPicList;
	}

	public static List<ImageItem> getChoosedPicUnAlbumList() {
		// Returns null until init(true) has been called at least once.
		return choosedPicListUnAlbum;
	}

	//获取所有的图片列表
	public static List<ImageItem> getAllChooseList() {
		// Builds a new list on each call, with outside-album images first and album picks after
		// them.
		List<ImageItem> list = new ArrayList<ImageItem>();
		if (isChooseUnAlbumPic()) {
			list.addAll(choosedPicListUnAlbum);
		}
		if (isChooseAlbumPic()) {
			list.addAll(choosedPicList);
		}
		return list;
	}

	public static void clearChooseList() {
		// Unlike the outside list, album picks have their selected flags reset before clearing.
		if (choosedPicList != null && choosedPicList.size() > 0) {
			for (ImageItem item : choosedPicList) {
				item.setSelected(false);
			}
			choosedPicList.clear();
		}
	}

	public static void clearUnAlbumChooseList() {
		if (choosedPicListUnAlbum != null && choosedPicListUnAlbum.size() > 0) {
			// The allowance is recomputed only when something was actually removed.
			choosedPicListUnAlbum.clear();
			notifyAppPicSizeChange();
		}
	}


	public static void clearAllChooseList() {
		clearChooseList();
		clearUnAlbumChooseList();
	}

	public static void addALLToChoosedPicUnAlbumList(List<ImageItem> imageItemsFromUnAlbum) {
		if (choosedPicListUnAlbum != null && imageItemsFromUnAlbum != null) {
			// Marks the caller's own ImageItem objects as coming from outside the albums before
			// they are added.
			for (int i = 0; i < imageItemsFromUnAlbum.size(); i++) {
				imageItemsFromUnAlbum.get(i).setFromUnAlbum(true);
			}
			choosedPicListUnAlbum.addAll(imageItemsFromUnAlbum);
			notifyAppPicSizeChange();
		}
	}

	public static void upDateChoosedPicUnAlbumList(List<ImageItem> imageItemsFromUnAlbum) {
		if (choosedPicListUnAlbum != null && imageItemsFromUnAlbum != null) {
			for (int i = 0; i < imageItemsFromUnAlbum.size(); i++) {
				imageItemsFromUnAlbum.get(i).setFromUnAlbum(true);
			}
			choosedPicListUnAlbum.clear();
			choosedPicListUnAlbum.addAll(imageItemsFromUnAlbum);
			notifyAppPicSizeChange();
		}
	}

	public static void removePicFromUnAlbum(ImageItem imageItem) {
		if (choosedPicListUnAlbum != null && choosedPicListUnAlbum.size() > 0) {
			choosedPicListUnAlbum.remove(imageItem);
			notifyAppPicSizeChange();
		}
	}

	/**
	 * 判断是否有选择图片
	 */
	public static boolean isChoosePic() {
		return (choosedPicList != null && choosedPicList.size() > 0) ||
				(choosedPicListUnAlbum != null && choosedPicListUnAlbum.size() > 0);
	}

	/**
	 * 相册中是否有添加图片。
	 */
	public static boolean isChooseAlbumPic() {
		return (choosedPicList != null && choosedPicList.size() > 0);
	}

	/**
	 * 非相册中是否有添加图片。
	 */
	public static boolean isChooseUnAlbumPic() {
		return (choosedPicListUnAlbum != null && choosedPicListUnAlbum.size() > 0);
	}

	private static void notifyAppPicSizeChange() {
		// Each caller first checks that the outside list is non-null. With two outside images, the
		// allowance becomes PIC_MAX_COUNT minus 2.
		DecorationApplication.getInstance().setPic_max_count(DecorationApplication.PIC_MAX_COUNT - choosedPicListUnAlbum.size());
	}
}
