/*
 * Extends GuideRankingAdapter without adding anything, so the carousel shows the given image views
 * exactly as that adapter does.
 */
package com.ixvetor.ktvplantform.ui.game.adapter;

import android.widget.ImageView;

import com.ixvetor.ktvplantform.ui.GuideRankingAdapter;

import java.util.List;

/**
 * 广告轮播图的适配器
 */
public class MyAdapter extends GuideRankingAdapter {

	public MyAdapter(List<ImageView> imageViews) {
		super(imageViews);
	}
}
