/*
 * PagerAdapter over a fixed list of ready-made views. instantiateItem adds the page's view to the
 * container and returns that view as the page key. isViewFromObject compares by identity, and
 * destroyItem removes the view again.
 */
package com.ixvetor.ktvplantform.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager的页面适配器，每页是一个现成的View
 */
public class GuideRankingAdapter extends PagerAdapter {

	private List<? extends View> views = null;

	public GuideRankingAdapter(List<? extends View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
