package com.ixvetor.ktvplantform.ui.game.surface;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.SurfaceHolder;

public class BjThread extends Thread{
	private SurfaceHolder holder;
	private BjSurfaceView sV = null;
	
	public volatile boolean isRun = false;
	
	private int count = 0;
	/**
	 * Pause between frames in milliseconds; 40 caps the loop near 25 frames per second.
	 */
	int sleepSpan = 40;
	
    public BjThread(BjSurfaceView sV){
    	this.sV = sV;
    	this.holder = this.sV.getHolder();
    	
    	isRun = true;
    }

	@Override
    public void run() {
		while (isRun) {
			// Read once per pass: exit() on another thread nulls the fields while a pass runs.
			SurfaceHolder holder = this.holder;
			BjSurfaceView sV = this.sV;
			if(sV == null || holder == null){
				exit();
				break;
			}
			// While the surface is not valid the loop keeps polling without sleeping.
			if (holder.getSurface().isValid()) {
				Canvas myCanvas = null;
				try {
					myCanvas = holder.lockCanvas(null);
					synchronized (holder) {
						if (myCanvas != null) {
							Paint p = new Paint();
							p.setColor(Color.WHITE);
							myCanvas.save();
							sV.drawBitmap(myCanvas, p);
						} else {
							// no canvas available: retry immediately without sleeping
							continue;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// A locked canvas has to be posted even after a draw exception, or the surface
					// stays locked; not after exit() has released the surface.
					if (myCanvas != null && this.holder != null) {
						holder.unlockCanvasAndPost(myCanvas);// 释放画布，把内容进行提交
					}
				}
				
				count++;
				if (count == 20) {
					count = 0;
				}
				
				try {
					Thread.sleep(sleepSpan);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
    }
	
	/**
	 * Ends the loop after its current pass and releases the surface. run() calls this itself once
	 * sV or holder is null.
	 */
	public void exit(){
		isRun = false;
		
        if (holder != null){
        	holder.getSurface().release();
        	holder = null;
        }
        
        sV = null;
    }
}
