/*
 * String keys for reading and writing a store's booking details (id, name, address, phone, rooms,
 * image, location and distance), plus category labels that pick which product detail page opens.
 */
package com.ixvetor.ktvplantform.constants;

/**
 * 预约详情常量
 */
public class BookInfoConstants {

    //商家ID
    public static final String STOREID = "storeId";
    //绿松石商家id
    public static final String ID = "id";
    //商家名称
    public static final String NAME = "name";
    //商家地址
    public static final String ADDRESS = "address";
    //商家电话
    public static final  String PHONE  = "phone";
    //包间数
    public static final  String NUMOFROOM  = "numOfRoom";
    //包间信息数组
    public static final  String  ROOMARR  = "roomArr";

    //包间ID
    public static final String MACHINEID = "machineId";

    /**
     * Key for the store's picture URL; its value is "image", not the constant's name.
     */
    public static final String IMAGE_URL="image";
    //      下面字段的值是进入产品详情页面的标识
    public static final String CINEMA="电影院";
    public static final String KTV="KTV";
    public static final  String  REPAST= "餐饮";
    //提供给详情封装的商家定位参数
    public static final String LOCATIONX="locationX";
    public static final String LOCATIONY="locationY";
    public static final String DISTANCE="distance";
}
