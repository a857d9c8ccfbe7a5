/*
 * Plain data holder for one folder's name, count and list of ImageItem.
 */
package com.ixvetor.ktvplantform.photo;

import java.util.List;

public class ImageBucket {
	 public int count = 0;		//编号
     public String bucketName;	//文件夹名称
	 public List<ImageItem> imageList;	//该文件夹下的图片组
}
