/*
 * Shows a grid of pictures passed in through the launching Intent. create sets the layout, wires
 * the back arrow to the normal back action, initialises the AlbumHelper singleton with the
 * application context and then builds the grid from the Intent's list.
 */
package com.ixvetor.ktvplantform.photo;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixvetor.ktvplantform.R;
import com.ixvetor.ktvplantform.ui.base.BaseActivity;

import java.util.List;

/**
 * 这个是用于进行图片展示的界面
 *
 */
@SuppressLint("HandlerLeak")
public class ImageGridActivity  extends BaseActivity {

	private static final String EXTRA_IMAGE_LIST = "imagelist";
	
	List<ImageItem> dataList;
	GridView gridView;
	ImageGridAdapter adapter;
	AlbumHelper helper;
	private ImageView back;

	@Override
	protected void create() {
		super.setContentView(R.layout.activity_image_grid);
		back = (ImageView) super.findViewById(R.id.iv_imagegrid_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			
				ImageGridActivity.this.onBackPressed();
				
			}
		});
		helper = AlbumHelper.getInstance();
		helper.init(getApplicationContext());
		initView();
	}
	
	
	private void initView() {
		// Expects a serializable List of ImageItem under the "imagelist" key; if the extra is
		// absent, dataList is null and goes to the adapter as null.
		dataList = (List<ImageItem>) getIntent().getSerializableExtra(EXTRA_IMAGE_LIST);
				
		gridView = (GridView) findViewById(R.id.gridview);
		// A transparent selector hides the default highlight drawn behind a touched cell.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new ImageGridAdapter(ImageGridActivity.this, dataList);
		gridView.setAdapter(adapter);
	
	}

	public void destroyActivity() {
		this.onBackPressed();
		
	}
}
