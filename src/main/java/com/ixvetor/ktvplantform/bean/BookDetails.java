/*
 * Public-field holder for one bookable room or spot's display data; strings start null and numbers
 * zero until a caller fills them.
 */
package com.ixvetor.ktvplantform.bean;

public class BookDetails {
    //  包间或景点ID
    public String id = null;
    //图片id
    public int bitmapId = 0;
    //图片url
    public String imgUrl = null;
    //名字
    public String name = null;
    //描述
    public String describ = null;
    //地址
    public String address = null;

    public String phone = null;
    //距离
    public String distance = null;
    //商家定位
    public double locationX = 0.0;
    /**
     * Paired with locationX as the store's coordinates; both stay 0.0 until set.
     */
    public double locationY = 0.0;
   //喜好
    public int grade = 0;
   //评分人数
    public int numberOfRate = 0;

}
