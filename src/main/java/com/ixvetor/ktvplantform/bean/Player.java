/*
 * Holds one fishing-game player's name and avatar bitmap behind getters and setters; both start
 * null, so a reader gets null until the matching setter has run.
 */
package com.ixvetor.ktvplantform.bean;

import android.graphics.Bitmap;

/**
 * Description：捕鱼玩家基本信息
 */
public class Player {
    //玩家姓名
    private String playerName = null;
    //玩家图像
    private Bitmap playerImg = null;

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public Bitmap getPlayerImg() {
        return playerImg;
    }

    public void setPlayerImg(Bitmap playerImg) {
        this.playerImg = playerImg;
    }
}
