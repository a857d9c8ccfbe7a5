package com.ixvetor.ktvplantform.constants;

/**
 * Sizes and offsets here are in units of the standard 1136 x 640 layout. They are floats, so
 * scaling by a screen ratio keeps fractions: 1920 / 1136 times DRAWABLE_CAR_W 300 gives about 507.
 */
public class BlackjackConstants {
    //游戏状态：等待开始
    public static final String PREPARE = "PREPARE";
    //游戏状态：游戏中
    public static final String GAMEING = "GAMEING";
    //游戏状态:结算
    public static final String SETTLEMENT = "SETTLEMENT";

    //游戏阶段状态：抢庄
    public static final String STATE_BET = "bet";
    //游戏阶段状态：发牌
    public static final String STATE_STARTGAME = "startGame";
    //游戏阶段状态：等待开始
    public static final String STATE_WAITSTART = "waitStart";
    //游戏阶段状态：叫牌
    public static final String STATE_CALLCARD = "callCard";

    //其他玩家显示的位置：上
    public static final String TOP_POS = "TON";
    //其他玩家显示的位置：左上
    public static final String LEFTTOP_POS = "LEFT_TOP";
    //其他玩家显示的位置：左下
    public static final String LEFTBOTTOM_POS = "LEFT_BOTTOM";
    //其他玩家显示的位置：右上
    public static final String RIGHTTOP_POS = "RIGHT_TOP";
    //其他玩家显示的位置：右下
    public static final String RIGHTBOTTOM_POS = "RIGHT_BOTTOM";
    //当前玩家显示的位置：底部
    public static final String BOTTOM_POS = "BOTTOM";


    //奶牛车图片 width
    public static final float DRAWABLE_CAR_W = 300f;
    //奶牛车图片 heigth
    public static final float DRAWABLE_CAR_H = 214f;
    //小猫图片 width
    public static final float DRAWABLE_CAT_W = 150f;
    //小猫图片 heigth
    public static final float DRAWABLE_CAT_H = 150f;

    //大闪电图片 width
    public static final float DRAWABLE_LIGHTING_W = 200f;
    //大闪电图片 heigth
    public static final float DRAWABLE_LIGHTING_H = 260f;



    //鸡图片 width
    public static final float DRAWABLE_CHICK_W = 200f;
    //鸡图片 heigth
    public static final float DRAWABLE_CHICK_H = 250f;


    //标准界面宽
    public static final float STANDARD_SCREENWIDTH = 1136;
    //标准界面高
    public static final float STANDARD_SCREENHEIGHT = 640;


    /*****************  游戏开始界面相关元素标准参数  ****************/
    //标准背景桌子宽
    public static final float STANDARD_INITAL_BG_DESK_W = 1016;
    //标准背景桌子高
    public static final float STANDARD_INITAL_BG_DESK_H = 640;

    //标准背景牌桌标题宽
    public static final float STANDARD_INITAL_BG_TITLE_W = 500;
    //标准背景牌桌标题高
    public static final float STANDARD_INITAL_BG_TITLE_H = 224;

    //标准背景礼物宽
    public static final float STANDARD_INITAL_BG_GIFT_W = 278;
    //标准背景礼物高
    public static final float STANDARD_INITAL_BG_GIFT_H = 430;

    //标准背景4个人的宽
    public static final float STANDARD_INITAL_BG_PERSON_W = 350;
    //标准背景4个人的高
    public static final float STANDARD_INITAL_BG_PERSON_H = 578;


    /*****************  准备阶段界面相关元素标准参数  ****************/
    //标准背景人 width
    public static final float STANDARD_PREPARE_BG_PERSON_W = 346;
    //标准背景人 height
    public static final float STANDARD_PREPARE_BG_PERSON_H = 590;
    //标准背景头像 width
    public static final float STANDARD_PREPARE_BG_HEAD_W = 340;
    //标准背景头像 height
    public static final float STANDARD_PREPARE_BG_HEAD_H = 126;
    //标准图片头像 半径
    public static final float STANDARD_PREPARE_IMG_HEAD_R = 59f;
    //标准图标金币半径
    public static final float  STANDARD_PREPARE_IMG_COIN_R = 15f;
    

    /*****************  游戏进行中相关元素标准参数  ****************/
    //标准背景桌子宽
    public static final float STANDARD_INGAME_BG_DESK_W = 1090;
    //标准背景桌子高
    public static final float STANDARD_INGAME_BG_DESK_H = 560;

    //标准上方hand card distance left
    public static final float STANDARD_TOP_CARD_DIST_LEFT = 594;
    //标准上方hand card distance top
    public static final float STANDARD_TOP_CARD_DIST_TOP = 56;
    //标准左上方hand card distance left
    public static final float STANDARD_LEFT_TOP_CARD_DIST_LEFT = 261;
    //标准左上方hand card distance top
    public static final float STANDARD_LEFT_TOP_CARD_DIST_TOP = 141;
    //标准右上方hand card distance top
    public static final float STANDARD_RIGHT_TOP_CARD__DIST_TOP = 141;
    //标准右上方hand card distance right
    public static final float STANDARD_RIGHT_TOP_CARD_DIST_RIGHT = 321;
    //标准左下方hand card distance left
    public static final float STANDARD_LEFT_BOTTOM_CARD_DIST_LEFT = 215;
    //标准左下方hand card distance top
    public static final float STANDARD_LEFT_BOTTOM_CARD_DIST_TOP = 386;
    //标准右下方hand card distance right
    public static final float STANDARD_RIGHT_BOTTOM_CARD_DIST_RIGHT = 275;
    //标准右下方hand card distance top
    public static final float STANDARD_RIGHT_BOTTOM_CARD_DIST_TOP = 386;


    //标准保险宽度
    public static final float STANDARD_HINT_LONG_W = 300;
    //标准保险高度
    public static final float STANDARD_HINT_H = 80;
    //标准亮牌其他宽度
    public static final float STANDARD_HINT_SHORT_W = 170;
    //标准提示文字的半径
    public static final float STANDARD_INGAME_TEXT_EXPLODE_R = 45;

    //下注按钮高
    public static final float STANDARD_INGAME_BTN_H = 60;
    //下注按钮宽
    public static final float STANDARD_INGAME_BTN_W = 130;
    //开牌按钮高
    public static final float STANDARD_INGAME_BTN_CALL_CARD_H = 66;
    //开牌按钮宽
    public static final float STANDARD_INGAME_BTN_CALL_CARD_W = 108;

    //节目列表展示是否是广告高度
    public static final float STANDARD_INGAME_BG_NO_AD_H = 39;
    //节目列表展示是否是广告宽度
    public static final float STANDARD_INGAME_BG_NO_AD_W = 55;

    //位置高度
    public static final float STANDARD_INGAME_BG_LOCATION_H = 40;
    //位置宽度
    public static final float STANDARD_INGAME_BG_LOCATION_W = 175;
    //标准位置图片宽度
    public static final float STANDARD_INGAME_ICON_LOCATION_W = 30;
    //标准位置图片高度
    public static final float STANDARD_INGAME_ICON_LOCATION_H = 40;


    //个人-========================================================================================
    //标准个人点的半径
    public static final float STANDARD_INGAME_ZHUANG_R = 28;
    //标准点点的半径
    public static final float STANDARD_INGAME_ICON_R = 9;
    //标准闹钟图标的高度
    public static final float STANDARD_INGAME_ALARM_CLOCK_H = 100;
    //标准闹钟图标的宽度
    public static final float STANDARD_INGAME_ALARM_CLOCK_W = 110;



    //标准左上方头像框 distance left
    public static final float STANDARD_INGAME_LEFT_TOP_HF_LEFT = 126;
    //标准左上方头像框 distance top
    public static final float STANDARD_INGAME_LEFT_TOP_HF_TOP = 85;
    //标准上方头像框 distance left
    public static final float STANDARD_INGAME_TOP_HF_LEFT = 444;
    //标准左下方头像框 distance left
    public static final float STANDARD_INGAME_LEFT_BOTTOM_HF_LEFT = 80;
    //标准左下方头像框 distance top
    public static final float STANDARD_INGAME_LEFT_BOTTOM_HF_TOP = 330;

    //底部头像框 distance bottom
    public static final float STANDARD_INGAME_BOTTOM_HF_BOTTOM = 10;
    //底部头像框 distance left
    public static final float STANDARD_INGAME_BOTTOM_HF_LEFT = 346;

    //标准头像框的宽度
    public static final float STANDARD_INGAME_BG_HEAD_FRAME_W = 140;
    //标准头像框的高度
    public static final float STANDARD_INGAME_BG_HEAD_FRAME_H = 180;
    //标准其他玩家头像框的宽度
    public static final float STANDARD_INGAME_BG_HEAD_FRAME_OTHER_W = 125;
    //标准其他玩家头像框的高度
    public static final float STANDARD_INGAME_BG_HEAD_FRAME_OTHER_H = 160;
    //标准头像框闪光的宽度
    public static final float STANDARD_INGAME_BG_HEAD_FRAME_SHINE_W = 156;
    //标准头像框闪光的高度
    public static final float STANDARD_INGAME_BG_HEAD_FRAME_SHINE_H = 196;
    //标准其他玩家头像框闪光的宽度
    public static final float STANDARD_INGAME_BG_HEAD_FRAME_SHINE_OTHER_W = 141;
    //标准其他玩家头像框闪光的高度
    public static final float STANDARD_INGAME_BG_HEAD_FRAME_SHINE_OTHER_H = 176;
    //标准头像的宽度
    public static final float STANDARD_INGAME_HEAD_W = 110;
    //标准其他玩家头像的宽度
    public static final float STANDARD_INGAME_HEAD_OTHER_W = 95;
    //标准头像框距离等级的距离
    public static final float STANDARD_INGAME_LEVEL_DIST_OF_HD_FRAME = 10;


    //标准下注框的高度
    public static final float STANDARD_INGAME_BG_BET_H = 45;
    //标准下注框的宽度
    public static final float STANDARD_INGAME_BG_BET_W = 125;


    //标准底部头像左侧距离
    public static final float STANDARD_BOTTOM_CARD_DIST_LEFT = 496;
    //标准底部头像底部距离
    public static final float STANDARD_BOTTOM_CARD_DIST_BOTTOM = 127;
    //标准系统头像的宽度
    public static final float STANDARD_INGAME_SYS_HEAD_W = 140;
    //标准系统头像的高度
    public static final float STANDARD_INGAME_SYS_HEAD_H = 160;
    //标准底部下注按钮左边
    public static final float STANDARD_INGAME_BET100_LEFT = 496;
    //标准底部下注按钮底部
    public static final float STANDARD_INGAME_BET100_BOTTOM = 10;


    //标准底部手牌高度
    public static final float STANDARD_INGAME_CARD_SELF_H = 117;
    //标准底部手牌宽度
    public static final float STANDARD_INGAME_CARD_SELF_W = 95;

    //标准其他玩家手牌高度
    public static final float STANDARD_INGAME_CARD_H = 73;
    //标准其他玩家手牌宽度
    public static final float STANDARD_INGAME_CARD_W = 60;




}
