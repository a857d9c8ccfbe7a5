/*
 * Shows one venue's details that arrive as intent extras: name, address, optional phone,
 * coordinates, distance and an image URL loaded with Universal Image Loader. create() builds the
 * image options, initializes the shared loader, then finds the views, wires their clicks and fills
 * them, in that order because each step uses fields the earlier ones set. A click goes back, opens
 * the single-location map activity with the same extras forwarded, or shows a full-screen popup
 * that can dial the phone number. The activity pushes itself onto scManager when created and pops
 * itself on back press.
 */
package com.ixvetor.ktvplantform.ui.book;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvetor.ktvplantform.R;
import com.ixvetor.ktvplantform.ui.base.BaseActivity;
import com.ixvetor.ktvplantform.utils.ActivityUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class BookDetailsActivity extends BaseActivity implements OnClickListener {
	
	private ImageView back_iv = null;
	private RelativeLayout ringUp_rl = null;
	private RelativeLayout position_rl = null;
	private ImageView ktv_image_iv = null;
	private TextView ktv_name_tv = null;
	private TextView ktv_address_tv = null;
	private TextView ktv_phone_tv = null;  
	
	private String ktvAddress;
	private PopupWindow popWin = null;
	private String ktvPhone;
	
	private DisplayImageOptions options = null;
	private ImageLoaderConfiguration config = null;
	private ImageLoader imageLoader = null;
	/**
	 * The listener keeps its shown URLs in a static list, so the fade-in runs only the first time
	 * a URL is displayed in this process, across every instance of this activity.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	private String ktvName;


	/**
	 * Filled from the "locationX" extra; getDouble yields 0.0 when the key is absent.
	 */
	private double locationX;


	private double locationY;


	private String ktvDistance;

	@Override
	protected void create() {
		
		super.setContentView(R.layout.activity_ktv_details);
		scManager.pushActivity(this);
		
		// With memory and disk caching off, each opening of this screen downloads the image again;
		// the loading drawable shows while it downloads, and the default drawable shows on failure
		// or on a null or empty URL.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading)
		.showImageOnFail(R.drawable.ktv_image_default)
		.showImageForEmptyUri(R.drawable.ktv_image_default)
		.cacheInMemory(false)//设置下载的图片是否缓存在内存中  
		.cacheOnDisk(false)//设置下载的图片是否缓存在SD卡中  
		.bitmapConfig(Bitmap.Config.ARGB_4444)  //设置图片的解码类型  
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)  
		.displayer(new RoundedBitmapDisplayer(20))//设置成圆角图片  
		.build();
		
		// Caps cached decoded images at 180 by 300 pixels and loads on a single thread.
		config = new ImageLoaderConfiguration.Builder(context)
			.memoryCacheExtraOptions(180, 300)
			.threadPoolSize(1)
			.build();
		
		imageLoader = ImageLoader.getInstance();
		// initViewData reaches the loader through getInstance(), so this init must run before it.
		imageLoader.init(config);
	
		initView();
		setOnClickListener();
		initViewData();
	}


	private void initView() {
		back_iv = (ImageView) super.findViewById(R.id.iv_ktv_details_back);
		ringUp_rl = (RelativeLayout) super.findViewById(R.id.rl_ktv_details_phone_container);
		position_rl = (RelativeLayout) super.findViewById(R.id.rl_ktv_details_location_container);
		ktv_image_iv = (ImageView) super.findViewById(R.id.iv_ktv_details_image);
		ktv_name_tv = (TextView) super.findViewById(R.id.tv_ktv_details_ktvName);
		ktv_address_tv = (TextView) super.findViewById(R.id.tv_ktv_details_addresss);
		ktv_phone_tv = (TextView) super.findViewById(R.id.tv_ktv_details_phone);
	}
	
	private void setOnClickListener() {
		back_iv.setOnClickListener(this);
		ringUp_rl.setOnClickListener(this);
		position_rl.setOnClickListener(this);
	}
	
	private void initViewData() {
		// The starting intent must carry extras; keys missing from them read as null strings and
		// 0.0 coordinates.
		Bundle extras = getIntent().getExtras();
		ktvName = extras.getString("name");
		ktvAddress = extras.getString("address");
		ktvPhone = extras.getString("phone");
		locationX = extras.getDouble("locationX");
		locationY = extras.getDouble("locationY");
		ktvDistance = extras.getString("distance");
		
		ktv_name_tv.setText(ktvName);
		ktv_address_tv.setText(ktvAddress);
		// With no phone number the whole phone row is hidden, so the call popup cannot be opened.
		if (TextUtils.isEmpty(ktvPhone)) {
			ringUp_rl.setVisibility(View.GONE);
		}else{
			ktv_phone_tv.setText(ktvPhone);
		}
		String imgUrl = extras.getString("image");
		ImageLoader.getInstance().displayImage(imgUrl, ktv_image_iv, options, animateFirstListener);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_ktv_details_back:
			onBackPressed();
			break;
		case R.id.rl_ktv_details_location_container:
			// Forwards the same keys read in initViewData, except phone and image.
			Intent intent = new Intent(BookDetailsActivity.this,MapSearchSingleKTVLocationActivity.class);
			intent.putExtra("name", ktvName);
			intent.putExtra("address", ktvAddress);
			intent.putExtra("locationX", locationX);
			intent.putExtra("locationY",locationY);
			intent.putExtra("distance",ktvDistance);
			startActivity(intent);
			break;
		case R.id.rl_ktv_details_phone_container:
			
			// Each tap builds a new popup and stores it in popWin, which the cancel button and
			// onDestroy then use.
			View popView = View.inflate(context, R.layout.popwin_book_ktv_details_ringup, null);
			Animation anim_fade_in = AnimationUtils.loadAnimation(context, R.anim.fade_ins);
			v.startAnimation(anim_fade_in);
			
			// MATCH_PARENT in both directions makes the popup cover the window it is anchored to
			// through ringUp_rl.
			popWin = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			popWin.showAtLocation(ringUp_rl, Gravity.BOTTOM, 0, 0);
			TextView textPhone = (TextView) popView.findViewById(R.id.tv_ktv_details_popWin_phone);
			ImageView cancleView = (ImageView) popView.findViewById(R.id.iv_ktv_details_popWin_cancle);
			ImageView ringUpView = (ImageView) popView.findViewById(R.id.iv_ktv_details_popWin_ringUp);
		
			textPhone.setText(ktvPhone);
			
			cancleView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popWin.dismiss();
				}
			});
			
			ringUpView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_CALL starts the call directly rather than opening the dialer; a phone
					// of "12345" gives the URI "tel:12345".
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ktvPhone));
					startActivity(intent);
				}
			});
			
			
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Pops this activity from scManager after the normal back handling, then applies the exit
		// transition.
		scManager.popActivity(this);
		ActivityUtils.setTheAnimation(this);
	}
	

	@Override
	public void finish() {
		// Runs the base class's input method cleanup with this activity before the normal finish.
		fixInputMethodManagerLeak(this);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// A call popup still shown when the screen goes is dismissed with it.
		if (popWin != null && popWin.isShowing()) {
			popWin.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * Sets the loaded bitmap itself and adds a fade-in the first time a URL appears.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	    static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	    @Override
	    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	        if (loadedImage != null) {
	            ImageView imageView = (ImageView) view;
	            imageView.setImageBitmap(loadedImage);
	            // For example, the first load of URL u finds it absent and fades the image in over
	            // 500 ms, then records u; a later load of u shows the image without fading.
	            boolean firstDisplay = !displayedImages.contains(imageUri);
	            if (firstDisplay) {
	                FadeInBitmapDisplayer.animate(imageView, 500);
	                displayedImages.add(imageUri);
	            }
	        }
	    }
	}
	
}
