/*
 * Shows a full-screen, three-page image guide in a ViewPager, with a row of indicator images that
 * follow the current page. onCreate builds the pages first. If localAccessor already holds a
 * token, it then calls jump2Activity for MainActivity straight away; otherwise the user swipes
 * through and taps the last page to do the same.
 */
package com.ixvetor.ktvplantform.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvetor.ktvplantform.R;
import com.ixvetor.ktvplantform.ui.base.BaseActivity;
import com.ixvetor.ktvplantform.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class WelcomActivity extends BaseActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {
	private ViewPager viewPager = null;
	private GuideRankingAdapter guideRankingAdapter = null;
	/**
	 * Page images indexed by page position; getView reads imgId[i], so callers may pass only 0 to
	 * 2.
	 */
	private int[] imgId = new int[] { R.drawable.bj_guid_page1, R.drawable.bj_guid_page2, R.drawable.bj_guid_page3};
	/**
	 * Indicator views, one per page and in the same order as imgId; onPageSelected matches each
	 * index here against the selected page.
	 */
	private int[] widgetId = { R.id.iv_welcom_widget1, R.id.iv_welcom_widget2, R.id.iv_welcom_widget3};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The full-screen flag is set before setContentView so the guide layout is laid out
		// without the status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.setContentView(R.layout.activity_welcom);
		initViewPager();
		String token = localAccessor.getToken();
		// A stored token skips the guide, but the pager has already been built and its bitmaps
		// decoded at this point.
		if(token != null) {
			jump2Activity(this, MainActivity.class, 0);
		}
	}

	private void initViewPager() {
		viewPager = (ViewPager) super.findViewById(R.id.vp_guide_container);
		final List<View> listView = new ArrayList<View>();
		listView.add(getView(0));
		listView.add(getView(1));
		listView.add(getView(2));
		guideRankingAdapter = new GuideRankingAdapter(listView);
		viewPager.setAdapter(guideRankingAdapter);
		viewPager.setOnPageChangeListener(this);
	}

	private View getView(int i) {
		ImageView view = new ImageView(this);
		// Each page is sized to the width and height fields, and the bitmap is decoded at that
		// size too.
		view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		Bitmap bmp = BitmapUtils.decodeSampledBitmapFromResourceByARGB_8888(
				resource, imgId[i], width, height);
		view.setImageBitmap(bmp);
		// Only the last page gets the click listener, so onClick can only fire from the final
		// guide page.
		if(i == 2) {
			view.setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onClick(View view) {
		//新手引导结束
		jump2Activity(this, MainActivity.class, 0);
	}

	@Override
	protected void onDestroy() {
		guideRankingAdapter = null;
		viewPager = null;
		super.onDestroy();
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int i) {
		// Exactly one indicator gets the blue image. For example, selecting page 1 paints widget 2
		// blue and widgets 1 and 3 white.
		for (int j = 0; j < widgetId.length; j++) {
			if (j == i) {
				ImageView imageView = (ImageView) findViewById(widgetId[j]);
				imageView.setImageBitmap(BitmapFactory.decodeResource(resource,
						R.drawable.point_blue_selected));
			} else {
				ImageView imageView = (ImageView) findViewById(widgetId[j]);
				imageView.setImageBitmap(BitmapFactory.decodeResource(resource,
						R.drawable.point_white_unselected));
			}

		}
	}

}
