package com.ixvetor.ktvplantform.constants;

/**
 * 支付方式常量类
 *
 */
public class PaymentTermsConstants {

	/**支付方式-积分*/
	public static final String MONEY = "积分";

	/**支付方式-金币*/
	public static final String COIN  = "金币";
}
