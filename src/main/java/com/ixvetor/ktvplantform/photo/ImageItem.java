package com.ixvetor.ktvplantform.photo;

import java.io.Serializable;

/**
 * 封装单个照片   单个照片对象
 */
public class ImageItem implements Serializable {
	/**
	 * These public fields are serialized as they stand when items travel in an intent.
	 */
	public String imageId; // 图片的ID
	public String thumbnailPath; // 缩微图路径
	public String imagePath; // 图片的路径   本地的路径
	public boolean isSelected = false; // 是否被选中标识
}
