/*
 * One bottom menu item holding an image and a name; the name has a setter but no getter.
 */
package com.ixvetor.ktvplantform.bean;

import android.graphics.Bitmap;

/**
 * 底部菜单栏的一项
 */
public class Toobar {

	private Bitmap itemImage = null;

	private String itemName = null;

	public Bitmap getItemImage() {
		return itemImage;
	}

	public void setItemImage(Bitmap itemImage) {
		this.itemImage = itemImage;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
}
