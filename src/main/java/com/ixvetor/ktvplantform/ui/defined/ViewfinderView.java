/*
 * Draws a scan overlay. Four filled rectangles shade everything outside a centered square frame,
 * and a 4 px green outline marks the frame. drawResult switches the fill to the result color and
 * redraws; nothing here switches it back.
 */
package com.ixvetor.ktvplantform.ui.defined;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ixvetor.ktvplantform.R;

/**
 * 扫描二维码时覆盖在预览上的取景框：框外为半透明遮罩，扫描成功后遮罩换为结果颜色
 */
public class ViewfinderView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** 扫描成功后为true */
	private boolean resultShown = false;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 取景框：居中的正方形，边长为较短边的5/8 */
	public Rect getFramingRect() {
		// On a 1080x1920 view the side is 675, left is 202 and top is 622.
		int side = Math.min(getWidth(), getHeight()) * 5 / 8;
		int left = (getWidth() - side) / 2;
		int top = (getHeight() - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}

	/** 扫描成功 */
	public void drawResult() {
		resultShown = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		Rect frame = getFramingRect();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getResources().getColor(resultShown ? R.color.result_view : R.color.viewfinder_mask));
		// Top band, left strip, right strip and bottom band together cover everything except the
		// frame interior, which stays undrawn.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setColor(Color.GREEN);
		canvas.drawRect(frame, paint);
	}
}
