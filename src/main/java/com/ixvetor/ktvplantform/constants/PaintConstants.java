package com.ixvetor.ktvplantform.constants;

/**
 * 画笔常量
 *
 */
public class PaintConstants {

	//样式 字体加粗
	public static final int STYLE_FONT_BOLD   = 1;
	//样式 字体斜样式
	public static final int STYLE_FONT_ITALIC = 2;
	
	//字体家族 黑体
    public static final String FAMILLY_BOLDFACE = "黑体";

    //字体家族 宋体
    public static final String FAMILLY_SONG_TYPEFACE = "宋体";
}
