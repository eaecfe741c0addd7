package com.jalrarix.sdecoration.ui.picture;

import java.util.ArrayList;
import java.util.List;

/**
 * An album folder of the device and its pictures.
 */
public class ImageBucket {
	private String bucketName;
	private List<ImageItem> imageList = new ArrayList<ImageItem>();

	public ImageBucket(String bucketName) {
		this.bucketName = bucketName;
	}

	public String getBucketName() {
		return bucketName;
	}

	/**
	 * The live list; AlbumHelper fills and clears it in place.
	 */
	public List<ImageItem> getImageList() {
		return imageList;
	}
}
