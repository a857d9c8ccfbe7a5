package com.ixvetor.ktvplantform.bean;

import com.ixvetor.apps.stagePropertyServices.models.CommodityDetail;
import com.ixvetor.prototypes.CommodityCategories;
import com.ixvetor.prototypes.CommodityOrderBys;
import com.ixvetor.prototypes.PaymentTerms;

/**
 * 商品信息
 *
 */
public class CommodityInfo {

	/** 商品ID */
	public int id;

	/** 商品名称 */
	public String name;

	/** 商品图片URL */
	public String picUrl;

	/** 点餐或点歌的描述（例如：多放糖；伴奏为主唱为...等） */
	public String description;

	/** 商品种类 */
	public CommodityCategories category;

	/** 商品排序方式 */
	public CommodityOrderBys commodityOrderBy;

	//下面的价格及支付方式是根据需要以下种方式填写的，即两种类型的商品定义其一(即定义\填写一种)就行
	/** 兑换商品的价格*/
	public double price;
	/** 货币支付方式，例如金币、现金或移动支付*/
	public PaymentTerms paymentTerms;
	/** 兑换商品的金币数*/
	public int coin;

	/** 当前需求人数 */
	public int currentNum;
	
	/**commodity detail*/
	CommodityDetail commodity = new CommodityDetail();

}
