/*
 * Surface view for the blackjack preparation screen, showing background layers, a person, a head
 * panel, a coin icon, the player's round avatar, nickname and coin count. Bitmaps are decoded in
 * surfaceCreated before the drawing thread starts. The avatar comes from the user's cached head
 * image or from an asynchronous download, whose result is set on the UI thread and picked up by
 * later frames. surfaceDestroyed stops the thread and recycles the decoded bitmaps.
 */
package com.ixvetor.ktvplantform.ui.game.surface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.ixvetor.ktvplantform.R;
import com.ixvetor.ktvplantform.app.MainApplication;
import com.ixvetor.ktvplantform.bean.UserInfo;
import com.ixvetor.ktvplantform.constants.BlackjackConstants;
import com.ixvetor.ktvplantform.utils.BitmapUtils;
import com.ixvetor.ktvplantform.utils.HttpUtils;
import com.ixvetor.ktvplantform.utils.PaintUtils;

public class BlackjackPrepareSurfaceView extends BjSurfaceView{
	private BjThread bjThread;
	private SurfaceHolder holder = null;
	
	private Context bjContext = null;
	private MainApplication application = null;
	
	private UserInfo user = null;

	private float m_prepare_bg_person_w = 0;
	private float m_prepare_bg_person_h = 0;
	
	private float m_prepare_bg_head_w = 0;
	private float m_prepare_bg_head_h = 0;
	
	private float m_prepare_img_head_r = 0;
	private float m_prepare_img_coin_r = 0;
	
	private Bitmap m_bg1 = null;
	private Bitmap m_bg2 = null;
	private Bitmap m_bg_person = null;
	private Bitmap m_bg_head = null;
	private Bitmap m_img_head = null;
	private Bitmap m_img_coin = null;
	
	public BlackjackPrepareSurfaceView(Context context, int screenWidth, int screenHeight) {
		super(context, screenWidth, screenHeight);
		
		bjContext = context;

		// The application singleton supplies the logged-in user and the bitmap memory cache.
		application = MainApplication.getInstance();
		
		initData();
		
		holder = getHolder();
		holder.addCallback(this);
	}
	
	@Override
	protected void initData(){
		super.initData();
		
		m_prepare_bg_person_w = BlackjackConstants.STANDARD_PREPARE_BG_PERSON_W*m_ScaleW;
		m_prepare_bg_person_h = BlackjackConstants.STANDARD_PREPARE_BG_PERSON_H*m_ScaleH;
		
		m_prepare_bg_head_w = BlackjackConstants.STANDARD_PREPARE_BG_HEAD_W*m_ScaleW;
		m_prepare_bg_head_h = BlackjackConstants.STANDARD_PREPARE_BG_HEAD_H*m_ScaleH;
		
		m_prepare_img_head_r = BlackjackConstants.STANDARD_PREPARE_IMG_HEAD_R*m_ScaleW;
		m_prepare_img_coin_r = BlackjackConstants.STANDARD_PREPARE_IMG_COIN_R*m_ScaleW;
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Runs before startThread so the first frame already has its bitmaps.
		initBitmap();
		startThread();
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }
	
	@Override
    public void surfaceDestroyed(SurfaceHolder holder) {
		exitThread();
		release();
	}
	
    public void startThread(){
    	// This class creates its thread lazily here rather than in the constructor.
    	if(bjThread == null){
    		bjThread = new BjThread(this);
    	}
    	
    	// Set even on an existing thread before the liveness check.
    	bjThread.isRun = true;
    	
    	if(!bjThread.isAlive()){
    		bjThread.start();
    	}
    }
    
    //结束子线程
    public void exitThread(){
    	if(bjThread != null){
    		bjThread.exit();
    		bjThread = null;
    	}
    }
	
    private void initBitmap(){
    	m_bg1 = BitmapUtils.decodeSampledBitmapFromResource(bjContext.getResources(), R.drawable.bj_prepare_bg1, (int)m_ScreenWidth, (int)m_ScreenHeight);
    	m_bg2 = BitmapUtils.decodeSampledBitmapFromResource(bjContext.getResources(), R.drawable.bj_prepare_bg2, (int)m_ScreenWidth, (int)m_ScreenHeight);
    	
    	m_bg_person = BitmapUtils.decodeSampledBitmapFromResource(bjContext.getResources(), R.drawable.bj_prepare_person, (int)m_prepare_bg_person_w, (int)m_prepare_bg_person_h);
    	m_bg_head = BitmapUtils.decodeSampledBitmapFromResource(bjContext.getResources(), R.drawable.bj_pre_bg_head, (int)m_prepare_bg_head_w, (int)m_prepare_bg_head_h);

    	// The cast binds before the multiplication: a radius of 12.6 gives 12 * 2 = 24 pixels, not
    	// 25.
    	m_img_coin = BitmapUtils.decodeSampledBitmapFromResource(bjContext.getResources(), R.drawable.bj_img_coin, (int)m_prepare_img_coin_r*2, (int)m_prepare_img_coin_r*2);
    	
    	initUserInfo();
    }
    
    /**
     * Cached under the resource id alone, so the size from the first decode is reused by every
     * later call for that id. On a cache miss the resource is decoded and stored.
     */
    private Bitmap loadBitmap(int id, float m_width, float m_height){
    	String imageKey = String.valueOf(id);
		
		Bitmap bmp = application.getBitmapFromMemCache(imageKey);
		
		if(bmp == null){
			bmp = BitmapUtils.decodeSampledBitmapFromResource(bjContext.getResources(), id, (int)m_width, (int)m_height);

			application.addBitmapToMemoryCache(imageKey, bmp);
		}
    	
    	return bmp;
    }
    
    /**
     * Does nothing once an avatar exists or when no user is set, and in that case user stays null.
     * A cached head image is made round and scaled to the head diameter 2r. Otherwise a non-empty
     * image URL starts a download.
     */
    private void initUserInfo(){
		if(m_img_head == null){
			if(application.user != null){
				user = application.user;
				
				if (user.headImg != null) {
					Bitmap circle_me_bitmap = BitmapUtils.toRoundBitmap(user.headImg);
					m_img_head = BitmapUtils.getScaleBitmapC4444(circle_me_bitmap, 2*m_prepare_img_head_r, 2*m_prepare_img_head_r);
				}else if(application.user.headImg == null){
					if(!TextUtils.isEmpty(application.user.imgUrl)){
						new DownLoadImg().execute(new String[]{application.user.imgUrl});
					}
				}
			}
		}
	}
	
	@Override
	protected void drawBitmap(Canvas canvas, Paint paint) {
		// Any exception, including drawText on a null user, ends the frame with its trace printed;
		// images drawn before it stay on the canvas.
		try {
			// A null bitmap or user makes a call throw. The catch below then prints the trace and
			// ends the frame, and whatever was drawn before the failing call stays on the canvas.
			canvas.drawBitmap(m_bg1, 0, 0, paint);
			
			canvas.restore();
			
			canvas.drawBitmap(m_bg2, 0, 0, paint);
			
			canvas.drawBitmap(m_bg_person, m_ScreenWidth - m_prepare_bg_person_w - 50*m_ScaleW, m_ScreenHeight - m_prepare_bg_person_h, paint);
			
			canvas.drawBitmap(m_bg_head, 0, 20*m_ScaleH, paint);
			// The coin sits to the right of the avatar diameter plus 30 scaled units. Its y is 24
			// scaled units plus 6/5 of the head radius, below the nickname baseline at 4/5 of the
			// radius.
			canvas.drawBitmap(m_img_coin, m_prepare_img_head_r*2+30*m_ScaleW, 24*m_ScaleH+m_prepare_img_head_r*6/5, paint);
			
			// The avatar appears only once it has been built, either at creation or after the
			// download completes.
			if(m_img_head != null)
				canvas.drawBitmap(m_img_head, 20*m_ScaleW, 24*m_ScaleH, paint);
			
			canvas.drawText(user.nickName, m_prepare_img_head_r*2+30*m_ScaleW, 24*m_ScaleH+m_prepare_img_head_r*4/5, PaintUtils.getSongPlainWhite(30*m_ScaleW));
			// The count starts just past the coin icon. Its baseline is the coin's bottom edge
			// raised by 3 scaled units.
			canvas.drawText(user.coin+"", m_prepare_img_head_r*2+m_prepare_img_coin_r*2+32*m_ScaleW, 24*m_ScaleH+m_prepare_img_head_r*6/5+m_prepare_img_coin_r*2-3*m_ScaleH, PaintUtils.getSongPlainWhite(30*m_ScaleW));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * doInBackground fetches the image off the UI thread, and onPostExecute runs on the UI thread.
	 * A null result leaves the avatar absent.
	 */
	private class DownLoadImg extends AsyncTask<String, Integer, Bitmap>{
		
		Bitmap result = null;
		
    	@Override
		protected Bitmap doInBackground(String... str) {
			result = HttpUtils.downloadBitmap(str[0]);
			
			return result;
		}
		
		@Override
        protected void onPostExecute(Bitmap result) {
			if(result != null){
				// Storing the image on the user lets a later initUserInfo build the avatar without
				// downloading again.
				application.user.headImg = result;
				
				Bitmap circle_me_bitmap = BitmapUtils.toRoundBitmap(result);
				m_img_head = BitmapUtils.getScaleBitmapC4444(circle_me_bitmap, 2*m_prepare_img_head_r, 2*m_prepare_img_head_r);
			}
        }
    }
	
	/**
	 * Recycles the two backgrounds, the person, the head panel and the coin, skipping any that are
	 * null or already recycled. It nulls each one and requests a collection after each recycle.
	 */
	private void release(){
		if(null != m_bg1 && !m_bg1.isRecycled()){
			m_bg1.recycle();
			m_bg1 = null;
			
			System.gc();
		}
		
		if(null != m_bg2 && !m_bg2.isRecycled()){
			m_bg2.recycle();
			m_bg2 = null;
			
			System.gc();
		}
		
		if(null != m_bg_person && !m_bg_person.isRecycled()){
			m_bg_person.recycle();
			m_bg_person = null;
			
			System.gc();
		}
		
		if(null != m_bg_head && !m_bg_head.isRecycled()){
			m_bg_head.recycle();
			m_bg_head = null;
			
			System.gc();
		}
		
		if(null != m_img_coin && !m_img_coin.isRecycled()){
			m_img_coin.recycle();
			m_img_coin = null;
			
			System.gc();
		}
	}
}
