/*
 * Base SurfaceView for the blackjack screens. It keeps the screen size it is given and derives
 * scale factors against a standard design size, and subclasses use those factors to size and place
 * their bitmaps. The surface callbacks and drawBitmap are empty hooks for subclasses to override,
 * and BjThread calls drawBitmap once per frame.
 */
package com.ixvetor.ktvplantform.ui.game.surface;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixvetor.ktvplantform.constants.BlackjackConstants;

import java.lang.ref.WeakReference;

public class BjSurfaceView extends SurfaceView implements SurfaceHolder.Callback{
	/**
	 * Held weakly, so this field alone does not keep the Context reachable.
	 */
	protected WeakReference<Context> context;
	
	protected float m_ScreenWidth = 0;
	protected float m_ScreenHeight = 0;
	
	protected float m_ScaleW = 1.0f;
	protected float m_ScaleH = 1.0f;
	
	/**
	 * Not called by the constructor; subclasses call it after the super constructor has stored the
	 * screen size. When both axes scale up, both take the larger factor, so 1.5 and 1.2 both
	 * become 1.5. When both scale down, both take the smaller, so 0.8 and 0.5 both become 0.5.
	 * Mixed factors such as 1.2 and 0.9 stay as they are.
	 */
	protected void initData(){
		m_ScaleW = m_ScreenWidth/BlackjackConstants.STANDARD_SCREENWIDTH;
		m_ScaleH = m_ScreenHeight/BlackjackConstants.STANDARD_SCREENHEIGHT;
		
		if(m_ScaleW >= 1 && m_ScaleH >= 1){
			if(m_ScaleW > m_ScaleH){
				m_ScaleH = m_ScaleW;
			}else{
				m_ScaleW = m_ScaleH;
			}
		}
		
		if(m_ScaleW <= 1 && m_ScaleH <= 1){
			if(m_ScaleW > m_ScaleH){
				m_ScaleW = m_ScaleH;
			}else{
				m_ScaleH = m_ScaleW;
			}
		}
	}
	
	public BjSurfaceView(Context con, int screenWidth, int screenHeight) {
		super(con);
		
		this.context = new WeakReference<Context>(con);
		
		m_ScreenWidth = screenWidth;
		m_ScreenHeight = screenHeight;
	}
	
	@Override
    public void surfaceCreated(SurfaceHolder holder) {
		
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
    }
	
	@Override
    public void surfaceDestroyed(SurfaceHolder holder) {
		
    }
	
	/**
	 * BjThread calls this with a freshly locked canvas, after canvas.save(), and a white Paint.
	 */
	protected void drawBitmap(Canvas canvas, Paint paint){
		
	}
}
