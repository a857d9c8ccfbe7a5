package com.ixvetor.ktvplantform.constants;

/**
 * 商品类型常量类
 *
 */
public class CommodityTypesConstants {

	/** 商品范围 */
	public static final int COMMODITYTYPESNUM = 1;

	/** 排序-全部 */
	public static final String ALL = "all";

	/** 排序-价格 */
	public static final String PRICE = "价格";

	/** 排序-销量 */
	public static final String SALES = "销量";

	/** 排序-本店推荐 */
	public static final String RECOMMENDED = "KTV推荐";

}
