package com.jalrarix.sdecoration.ui.picture;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * One picture: a local album file (with its thumbnail) or a server image (with its small image).
 * Two items are equal when they name the same picture, so a rescanned album still finds the
 * pictures chosen before the rescan.
 */
public class ImageItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String imagePath;
	private String thumbnailPath;// 相册缩略图
	private String thumbpath;// 服务器小图
	private boolean isSelected;
	private boolean fromUnAlbum;
	/**
	 * Not serialized; a deserialized item has no bitmap.
	 */
	private transient Bitmap bitmap;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	public String getThumbpath() {
		return thumbpath;
	}

	public void setThumbpath(String thumbpath) {
		this.thumbpath = thumbpath;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public boolean isFromUnAlbum() {
		return fromUnAlbum;
	}

	public void setFromUnAlbum(boolean fromUnAlbum) {
		this.fromUnAlbum = fromUnAlbum;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// An item without a path equals only itself.
		if (!(o instanceof ImageItem) || imagePath == null) {
			return false;
		}
		return imagePath.equals(((ImageItem) o).imagePath);
	}

	@Override
	public int hashCode() {
		// Follows the path, so items that are equal hash alike in maps and sets.
		return imagePath == null ? 0 : imagePath.hashCode();
	}
}
