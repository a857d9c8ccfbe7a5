/*
 * Scans a QR code from the camera preview, one frame at a time. Once the preview surface exists,
 * initCamera opens the camera, starts a decode thread and posts restart_preview, which requests a
 * single preview frame and starts autofocus. onPreviewFrame passes each frame to DecodeCallback on
 * that thread. A failure requests the next frame. A success plays a beep, shows the text, and a
 * second later returns it with RESULT_OK and finishes. CaptureHandler and DecodeCallback share the
 * camera and decodeHandler fields, and onPause releases both.
 */
package com.ixvetor.ktvplantform.ui.order;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixvetor.ktvplantform.R;
import com.ixvetor.ktvplantform.ui.base.BaseActivity;
import com.ixvetor.ktvplantform.ui.defined.ViewfinderView;
import com.ixvetor.ktvplantform.ui.defined.WeakReferenceHandler;

/**
 * 扫描二维码：相机预览的每一帧交给解码线程，解码成功后响铃、显示内容，并作为结果返回
 */
public class MipcaActivityCapture extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback,
		Camera.PreviewCallback, Camera.AutoFocusCallback {

	/** 结果Intent中二维码内容的键 */
	public static final String RESULT = "result";

	private SurfaceView preview_sv = null;
	private ViewfinderView viewfinder_view = null;
	private TextView scanPrompt_tv = null;
	/**
	 * initCamera needs the surface, so onResume opens the camera only after surfaceCreated has set
	 * this flag; surfaceDestroyed clears it.
	 */
	private boolean hasSurface = false;
	Camera camera = null;
	private Handler decodeHandler = null;
	private CaptureHandler handler = new CaptureHandler(this);

	@Override
	protected void create() {
		super.setContentView(R.layout.activity_capture);
		preview_sv = (SurfaceView) findViewById(R.id.preview_view);
		viewfinder_view = (ViewfinderView) findViewById(R.id.viewfinder_view);
		scanPrompt_tv = (TextView) findViewById(R.id.tv_scan_prompt);
		ImageView back_iv = (ImageView) findViewById(R.id.iv_order_capture_back);
		back_iv.setOnClickListener(this);
		preview_sv.getHolder().addCallback(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_order_capture_back) {
			onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (hasSurface) {
			initCamera(preview_sv.getHolder());
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/** 打开相机，开始预览并启动解码线程 */
	private void initCamera(SurfaceHolder holder) {
		// Both onResume and surfaceCreated can reach this method, so an already open camera is
		// left as it is.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
		} catch (Exception e) {
			showToast("相机打开失败");
			finish();
			return;
		}
		// Each opened camera gets its own decode thread; the quit message sent in closeCamera ends
		// it.
		HandlerThread decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper(), new DecodeCallback());
		camera.startPreview();
		handler.sendEmptyMessage(R.id.restart_preview);
	}

	private void closeCamera() {
		// Pending messages are dropped first, so a scheduled autofocus or frame request cannot
		// touch the camera after it is released.
		handler.removeCallbacksAndMessages(null);
		if (decodeHandler != null) {
			// Once the field is null, frames that still arrive are dropped in onPreviewFrame
			// instead of being queued to a quitting thread.
			decodeHandler.obtainMessage(R.id.quit).sendToTarget();
			decodeHandler = null;
		}
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** 一帧预览数据到达，交给解码线程 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The size is read from the camera for every frame and sent as arg1 and arg2, which
		// DecodeCallback uses as the buffer's width and height.
		Camera.Size size = camera.getParameters().getPreviewSize();
		if (decodeHandler != null) {
			decodeHandler.obtainMessage(R.id.decode, size.width, size.height, data).sendToTarget();
		}
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		// Each finished focus schedules the next attempt 1.5 seconds later, so focusing repeats
		// until closeCamera clears the queue.
		handler.sendEmptyMessageDelayed(R.id.auto_focus, 1500);
	}

	/** 解码成功：响铃，显示内容，稍后返回结果 */
	private void handleDecode(Result result) {
		MediaPlayer beep = MediaPlayer.create(this, R.raw.beep);
		if (beep != null) {
			beep.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Nothing else keeps the beep player, so it releases itself when playback
					// ends.
					mp.release();
				}
			});
			beep.start();
		}
		viewfinder_view.drawResult();
		scanPrompt_tv.setText(result.getText());
		Intent intent = new Intent();
		intent.putExtra(RESULT, result.getText());
		// The one-second delay leaves the decoded text on screen before the result goes back.
		handler.sendMessageDelayed(handler.obtainMessage(R.id.return_scan_result, intent), 1000);
	}

	private static class CaptureHandler extends WeakReferenceHandler<MipcaActivityCapture> {
		public CaptureHandler(MipcaActivityCapture activity) {
			super(activity);
		}

		@Override
		protected void handleMessage(MipcaActivityCapture activity, Message msg) {
			// While the camera is closed, camera messages are ignored; only a pending result is
			// still delivered.
			if (activity.camera == null && msg.what != R.id.return_scan_result) {
				return;
			}
			switch (msg.what) {
			case R.id.restart_preview:
				// Only one frame is in flight at a time. The next request comes from
				// decode_failed, so after a success no further frame is asked for.
				activity.camera.setOneShotPreviewCallback(activity);
				activity.camera.autoFocus(activity);
				break;
			case R.id.auto_focus:
				activity.camera.autoFocus(activity);
				break;
			case R.id.decode_failed:
				activity.camera.setOneShotPreviewCallback(activity);
				break;
			case R.id.decode_succeeded:
				activity.handleDecode((Result) msg.obj);
				break;
			case R.id.return_scan_result:
				activity.setResult(RESULT_OK, (Intent) msg.obj);
				activity.finish();
				break;
			default:
				break;
			}
		}
	}

	/** 解码线程：把YUV预览帧交给zxing识别二维码 */
	private class DecodeCallback implements Handler.Callback {
		private final QRCodeReader reader = new QRCodeReader();

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == R.id.quit) {
				// Quitting the looper ends the decode thread and discards frames still queued
				// behind this message.
				Looper.myLooper().quit();
				return true;
			}
			byte[] data = (byte[]) msg.obj;
			// Takes the whole frame from offset 0,0 and reads the leading width*height bytes, the
			// Y plane, as luminance.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, msg.arg1, msg.arg2, 0, 0, msg.arg1, msg.arg2, false);
			try {
				Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
				handler.obtainMessage(R.id.decode_succeeded, result).sendToTarget();
			} catch (ReaderException e) {
				handler.sendEmptyMessage(R.id.decode_failed);
			} finally {
				// Resetting in finally clears the reader's state for the next frame, whether this
				// one decoded or not.
				reader.reset();
			}
			return true;
		}
	}
}
