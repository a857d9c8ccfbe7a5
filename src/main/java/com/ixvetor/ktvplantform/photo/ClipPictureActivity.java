/*
 * Shows the image named by the "path" extra, decoded at roughly screen width. On the confirm
 * button it crops the centered square, writes it as a JPEG into the cache directory and hands the
 * file path to MyZoeActivity through that class's static field.
 */
package com.ixvetor.ktvplantform.photo;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.ixvetor.ktvplantform.R;
import com.ixvetor.ktvplantform.ui.base.BaseActivity;
import com.ixvetor.ktvplantform.ui.me.MyZoeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪头像：取图片中间的正方形，保存后交给 MyZoeActivity 上传
 */
public class ClipPictureActivity extends BaseActivity implements View.OnClickListener {

	private ImageView srcPic;
	private Bitmap bitmap;

	@Override
	protected void create() {
		super.setContentView(R.layout.activity_clip_picture);
		srcPic = (ImageView) findViewById(R.id.src_pic);
		findViewById(R.id.sure).setOnClickListener(this);
		bitmap = AlbumHelper.decodeFile(getIntent().getStringExtra("path"), width);
		srcPic.setImageBitmap(bitmap);
	}

	@Override
	public void onClick(View v) {
		// For a 1000x750 bitmap the square is 750 wide, taken from x 125, y 0.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap clip = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
				(bitmap.getHeight() - size) / 2, size, size);
		File file = new File(getCacheDir(), "head_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			clip.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			MyZoeActivity.path = file.getPath();
		} catch (IOException e) {
			showToast("图片保存失败");
		}
		// Runs even when saving failed; MyZoeActivity.path is then left unchanged.
		finish();
	}
}
