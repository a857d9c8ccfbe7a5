/*
 * Full-screen entry screen with two ways to start an order: scanning a QR code
 * (MipcaActivityCapture) or picking a KTV from the list (CurrentCityKtvActivity). Both need
 * application.loginState to be true; otherwise a login toast is shown and nothing opens.
 */
package com.ixvetor.ktvplantform.ui.order;

import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.ixvetor.ktvplantform.R;
import com.ixvetor.ktvplantform.ui.base.BaseActivity;

/**
 * 选择下单方式(扫描二维码或手动选择KTV)
 */
public class OrderActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 二维码
	 */
	private Button QRCodes_btn;

	/**
	 * 手动选择
	 */
	private Button manualLocation_btn;

	@Override
	protected void create() {
		// The full-screen flag is set before setContentView so the layout is shown without the
		// status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.setContentView(R.layout.activity_order_ordertype);

		QRCodes_btn = (Button) super.findViewById(R.id.btn_order_ordertype_manual_scanning);
		manualLocation_btn = (Button) super.findViewById(R.id.btn_order_ordertype_manual_location);
		QRCodes_btn.setOnClickListener(this);
		manualLocation_btn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_order_ordertype_manual_scanning:

			// Only a logged-in user can go on to scanning.
			if (false == application.loginState) {
				showToast("请先登录");
				return;
			} else {
				jump2Activity(this, MipcaActivityCapture.class);
			}

			break;
		case R.id.btn_order_ordertype_manual_location:

			if (false == application.loginState) {
				showToast("请先登录");
				return;
			} else {
				jump2Activity(this, CurrentCityKtvActivity.class);
			}
			break;
		default:
			break;
		}
	}
}
