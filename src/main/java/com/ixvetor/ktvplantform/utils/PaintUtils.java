package com.ixvetor.ktvplantform.utils;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

//设置画笔的工具类
public class PaintUtils {

	
	/**
	 * 对Paint进行初始化
	 * @param famillyText
	 * @param style
	 * @param textColor
	 * @param textSize
	 * @param isAntiAlias
	 * @return
	 */
	public static Paint getPaint(String famillyText, int style, int textColor, float textSize, boolean isAntiAlias) {
		
		Paint paint = new Paint();
		Typeface font = Typeface.create(famillyText,style);
		paint.setTypeface(font);
		paint.setColor(textColor);
		paint.setTextSize((int) textSize);
		paint.setAntiAlias(isAntiAlias);
		
		return paint;
	}
	/**
	 * 设置宋体--粗体--白色
	 * @param textSize
	 * @return
	 */
	public static Paint getSongBoldWhite(float textSize){
		return getPaint("宋体", Typeface.BOLD, Color.WHITE, textSize, true);
	}
	/**
	 * 设置宋体--粗体--黑色
	 * @param textSize
	 * @return
	 */
	public static Paint getSongBoldBlack(float textSize){
		return getPaint("宋体", Typeface.BOLD, Color.BLACK, textSize, true);
	
	}
	/**
	 * 设置宋体--常规--白色
	 * @param textSize
	 * @return
	 */
	public static Paint getSongPlainWhite(float textSize){
		return getPaint("宋体", Typeface.NORMAL, Color.WHITE, textSize, true);
	}
	/**
	 * 设置宋体--常规--黑色
	 * @param textSize
	 * @return
	 */
	public static Paint getSongPlainBlack(float textSize){
		return getPaint("宋体", Typeface.NORMAL, Color.BLACK, textSize, true);
	}
	/**
	 * 设置宋体--常规--橙色
	 * @param textSize
	 * @return
	 */
	public static Paint getSongPlainOrange(float textSize){
		return getPaint("宋体", Typeface.NORMAL, Color.rgb(236,104,14), textSize, true);
	}
	/**
	 * 设置宋体--常规--黄色
	 * @param textSize
	 * @return
	 */
	public static Paint getSongPlainYellow(float textSize){
		return getPaint("宋体", Typeface.NORMAL, Color.YELLOW, textSize, true);
	}
	/**
	 * 设置宋体--粗体--黄色
	 * @param textSize
	 * @return
	 */
	public static Paint getSongBoldYellow(float textSize){
		return getPaint("宋体", Typeface.BOLD, Color.YELLOW, textSize, true);
	}
	/**
	 * 根据字的大小获取字体的高度
	 * @param fontSize
	 * @return
	 */
	public static int getFontHeight(float fontSize){      
        Paint paint = new Paint();      
        paint.setTextSize(fontSize);      
        Paint.FontMetrics fm = paint.getFontMetrics();      
        return (int)Math.ceil(fm.descent - fm.top) + 2;      
    }      
}
