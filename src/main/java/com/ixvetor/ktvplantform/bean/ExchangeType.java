/*
 * Holds one exchange category as a display name and its image; both stay null until their setters
 * run, and the getters return the stored references as they are.
 */
package com.ixvetor.ktvplantform.bean;

import android.graphics.Bitmap;

public class ExchangeType {

    //种类
    private String typeName = null;
    //种类图片
    private Bitmap typeImg = null;


    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public Bitmap getTypeImg() {
        return typeImg;
    }

    public void setTypeImg(Bitmap typeImg) {
        this.typeImg = typeImg;
    }


}
