package com.ixvetor.ktvplantform.bean;

/**
 * 游戏信息
 * 
 */
public class GameInfo {

	/** 图片描述 */
	public String description;

	/** 游戏图标 */
	public int imageId;

	/** button描述 */
	public String name;

}
