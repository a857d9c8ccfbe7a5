/*
 * Surface view for the blackjack start screen. The constructor computes the scaled sizes,
 * registers itself as the holder callback and creates a BjThread. surfaceCreated starts that
 * thread, and the thread calls drawBitmap each frame. drawBitmap decodes the bitmaps and draws the
 * background, the gift at the bottom left, the desk at the top right, the person, and the title in
 * the login state only. surfaceDestroyed stops the thread and then recycles the bitmaps.
 */
package com.ixvetor.ktvplantform.ui.game.surface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.SurfaceHolder;

import com.ixvetor.ktvplantform.R;
import com.ixvetor.ktvplantform.constants.BlackjackConstants;
import com.ixvetor.ktvplantform.utils.BitmapUtils;

public class BlackjackInitalSurfaceView extends BjSurfaceView{
	private BjThread bjThread;
	private SurfaceHolder holder = null;
	
	private Context bjContext = null;
	
	public static final String INITAL_LOGIN = "INITAL_LOGIN";
	public static final String INITAL_REGISTER = "INITAL_REGISTER";
	public static final String INITAL_SETPWD = "INITAL_SETPWD";
	
	/**
	 * Volatile because the drawing thread reads it in drawBitmap while other code may set it. Only
	 * INITAL_LOGIN shows the title.
	 */
	public volatile String INITALSTATE = INITAL_LOGIN;
	
	private float m_bg_person_w = 0;
	private float m_bg_person_h = 0;
	
	private float m_bg_gift_w = 0;
	private float m_bg_gift_h = 0;
	
	private float m_bg_desk_w = 0;
	private float m_bg_desk_h = 0;
	
	private float m_bg_title_w = 0;
	private float m_bg_title_h = 0;
	
	private Bitmap m_bg = null;
	private Bitmap m_bg_desk = null;
	private Bitmap m_bg_gift = null;
	private Bitmap m_bg_person = null;
	private Bitmap m_bg_title = null;
	
	public BlackjackInitalSurfaceView(Context context, int screenWidth, int screenHeight) {
		super(context, screenWidth, screenHeight);
		
		bjContext = context;
		
		// Must follow the super constructor, which sets the screen size that the scale factors are
		// derived from.
		initData();
		
		holder = getHolder();
		// With this callback registered, surface creation and destruction start and stop the
		// drawing thread.
		holder.addCallback(this);     
		
		// Created here but not started until surfaceCreated.
		bjThread = new BjThread(this);
	}
	
	@Override
	protected void initData(){
		super.initData();
		
		// Each size is the standard design size times the scale factor from the base class.
		m_bg_person_w = BlackjackConstants.STANDARD_INITAL_BG_PERSON_W*m_ScaleW;
		m_bg_person_h = BlackjackConstants.STANDARD_INITAL_BG_PERSON_H*m_ScaleH;
		m_bg_gift_w = BlackjackConstants.STANDARD_INITAL_BG_GIFT_W*m_ScaleW;
		m_bg_gift_h = BlackjackConstants.STANDARD_INITAL_BG_GIFT_H*m_ScaleH;
		m_bg_desk_w = BlackjackConstants.STANDARD_INITAL_BG_DESK_W*m_ScaleW;
		m_bg_desk_h = BlackjackConstants.STANDARD_INITAL_BG_DESK_H*m_ScaleW;
		
		m_bg_title_w = BlackjackConstants.STANDARD_INITAL_BG_TITLE_W*m_ScaleW;
		m_bg_title_h = BlackjackConstants.STANDARD_INITAL_BG_TITLE_H*m_ScaleH;
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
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
    	// Builds a new thread when exitThread has cleared the old one, so drawing resumes after
    	// the surface is recreated.
    	if(bjThread == null)
    		bjThread = new BjThread(this);
    	
    	if(!bjThread.isAlive()){
    		// The flag is set before start so the loop runs its first pass.
    		bjThread.isRun = true;
    		bjThread.start();
    	}
    }
    
    //结束子线程
    public void exitThread(){
    	if(bjThread != null){
    		// exit ends the loop after its current pass and releases the surface. Clearing the
    		// field makes the next startThread create a new thread.
    		bjThread.exit();
    		bjThread = null;
    	}
    }
	
	private void initBitmap(){
		// Each resource is decoded sampled toward its scaled target size; the background is
		// decoded toward the full screen size.
		m_bg = BitmapUtils.decodeSampledBitmapFromResource(bjContext.getResources(), R.drawable.bj_inital_bg1, (int)m_ScreenWidth, (int)m_ScreenHeight);
		m_bg_desk = BitmapUtils.decodeSampledBitmapFromResource(bjContext.getResources(), R.drawable.bj_inital_bg2, (int)m_bg_desk_w, (int)m_bg_desk_h);
		m_bg_gift = BitmapUtils.decodeSampledBitmapFromResource(bjContext.getResources(), R.drawable.bj_inital_bg3, (int)m_bg_gift_w, (int)m_bg_gift_h);
		m_bg_person = BitmapUtils.decodeSampledBitmapFromResource(bjContext.getResources(), R.drawable.bj_inital_bg4, (int)m_bg_person_w, (int)m_bg_person_h);
		m_bg_title = BitmapUtils.decodeSampledBitmapFromResource(bjContext.getResources(), R.drawable.bj_inital_bg5, (int)m_bg_title_w, (int)m_bg_title_h);
	}

	/**
	 * Each bitmap is recycled only when non-null and then nulled, so a second call does nothing to
	 * it.
	 */
	private void release(){
		bjThread = null;
		context = null;
		
		if(m_bg != null){
			m_bg.recycle();
			m_bg = null;
		}
		
		if(m_bg_desk != null){
			m_bg_desk.recycle();
			m_bg_desk = null;
		}
		
		if(m_bg_gift != null){
			m_bg_gift.recycle();
			m_bg_gift = null;
		}
		
		if(m_bg_person != null){
			m_bg_person.recycle();
			m_bg_person = null;
		}
		
		if(m_bg_title != null){
			m_bg_title.recycle();
			m_bg_title = null;
		}
	}
	
	@Override
	protected void drawBitmap(Canvas canvas, Paint paint) {
		// The base implementation is empty.
		super.drawBitmap(canvas, paint);

		initBitmap();

		canvas.drawBitmap(m_bg, 0, 0, paint);

		// Undoes the save that BjThread made on this canvas before calling.
		canvas.restore();

		// The gift sits against the bottom edge at y = screen height minus its height, and the
		// desk sits against the right edge at the top. The person is placed 112 design units from
		// the left, scaled, and also rests on the bottom edge.
		canvas.drawBitmap(m_bg_gift, 0, m_ScreenHeight - m_bg_gift_h, paint);
		canvas.drawBitmap(m_bg_desk, m_ScreenWidth - m_bg_desk_w, 0, paint);
		canvas.drawBitmap(m_bg_person, 112*m_ScaleW, m_ScreenHeight - m_bg_person_h, paint);

		// The title is right-aligned 84 scaled units in from the right edge and 80 scaled units
		// down.
		if(INITALSTATE.equals(INITAL_LOGIN))
			canvas.drawBitmap(m_bg_title, m_ScreenWidth - m_bg_title_w - 84*m_ScaleW, 80*m_ScaleH, paint);
	}
}
