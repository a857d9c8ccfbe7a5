package com.ixvetor.ktvplantform.bean;

import android.graphics.Bitmap;

/**
 * Description：User Info
 */
public class UserInfo {

    /**用户ID*/
    public String userId = null;

    /**用户coin*/
    public int coin = 0;

    //用户账户
    public String account = "";

    /** 用户头像 */
    public Bitmap headImg = null;

    /** 用户头像URL */
    public String imgUrl = null;

    // 用户余额
    public double amount = 0;

    // 用户昵称
    public String nickName = null;

    // 用户密码
    public String password = null;

}
