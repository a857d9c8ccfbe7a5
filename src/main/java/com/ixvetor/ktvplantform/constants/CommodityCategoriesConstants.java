package com.ixvetor.ktvplantform.constants;

/**
 * 商品类型常量类
 *
 */
public class CommodityCategoriesConstants {

	/** 商品范围 */
	public static final int COMMODITYCATEGORIESNUM = 0;

	/** 商品-零食 */
	public static final String SNACKS = "零食";

	/** 商品-水果 */
	public static final String FRUITS = "水果";

	/** 商品-饮料 */
	public static final String DRINKS = "酒水";

	/** 商品-其他 */
	public static final String OTHERS = "其他";

}
