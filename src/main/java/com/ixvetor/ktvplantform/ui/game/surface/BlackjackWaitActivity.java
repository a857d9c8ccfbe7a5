package com.ixvetor.ktvplantform.ui.game.surface;

import com.ixvetor.ktvplantform.ui.base.BaseActivity;

/**
 * 二十一点 等待界面
 */
public class BlackjackWaitActivity extends BaseActivity{
}
