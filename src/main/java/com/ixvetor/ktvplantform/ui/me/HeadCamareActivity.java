/*
 * Launches the system camera to take a photo into a timestamped JPEG under the public Pictures
 * directory, in a "demoapp" folder. When the capture succeeds, it passes the file path to
 * ClipPictureActivity in the "path" extra and closes itself. It has no layout of its own: it
 * closes at once if external storage is not mounted or the capture is cancelled.
 */
package com.ixvetor.ktvplantform.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.ixvetor.ktvplantform.photo.ClipPictureActivity;
import com.ixvetor.ktvplantform.ui.base.BaseActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 摄影
 */
public class HeadCamareActivity extends BaseActivity {
	/**
	 * Set in create before the camera starts, and read in onActivityResult, since the result
	 * intent is not used.
	 */
	private String path;
	private String result;

	@Override
	protected void create() {
		String state = Environment.getExternalStorageState();
		// Without mounted external storage, a toast is shown and the screen closes without a camera.
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			Log.v("TestFile", "SD card is not avaiable/writeable right now.");
			Toast.makeText(HeadCamareActivity.this, "未检测到SD卡", Toast.LENGTH_SHORT)
					.show();
			finish();
			return;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String strImgPath = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES).getPath()
				+ File.separator
				+ "demoapp";
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		// The name has one-second resolution (yyyyMMddHHmmss), so two captures within the same
		// second get the same file name.
		String fileName = dateFormat.format(new Date()) + ".jpg";
		path = strImgPath + File.separator + fileName;
		File dir = new File(strImgPath);
		// mkdirs also creates missing parent folders; its return value is not checked.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File imageFile = new File(strImgPath + File.separator + fileName);

		Uri uri = Uri.fromFile(imageFile);
		// EXTRA_OUTPUT has the camera write the full image to this file instead of returning it in
		// the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		// Request code 1 is the only one that onActivityResult handles.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				Intent intent = new Intent(this, ClipPictureActivity.class);
				intent.putExtra("path", path);
				startActivity(intent);
				// This screen closes right after starting the crop screen. Result codes other than
				// OK and CANCELED are ignored and leave it open.
				onBackPressed();
				break;
			case Activity.RESULT_CANCELED:
				finish();
				break;
			}

		}
	}

	@Override
	public void finish() {
		super.finish();
	}

}
