/*
 * Serializable pair of an image path and an isOriginal flag; equals compares path alone, so the
 * flag never affects equality.
 */
package com.duowan.bbs.comm;

import java.io.Serializable;

/** 图片实体类 */
public class ImageItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public boolean isOriginal;

	public String path;

	public ImageItem(String path, boolean isOriginal) {
		this.path = path;
		this.isOriginal = isOriginal;
	}

	@Override
	public boolean equals(Object o) {
		return path.equals(((ImageItem) o).path);
	}
}
