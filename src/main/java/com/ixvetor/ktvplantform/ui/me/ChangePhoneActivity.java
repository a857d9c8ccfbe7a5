/*
 * Shows the change-phone layout. It registers itself with scManager on create and removes itself
 * on back, before the default back handling.
 */
package com.ixvetor.ktvplantform.ui.me;

import com.ixvetor.ktvplantform.R;
import com.ixvetor.ktvplantform.ui.base.BaseActivity;

public class ChangePhoneActivity extends BaseActivity{
	
	@Override
	protected void create() {
		super.setContentView(R.layout.activity_me_changephone);
		scManager.pushActivity(this);
	}

	@Override
	public void onBackPressed() {
		scManager.popActivity(this);
		super.onBackPressed();
	}
	
	@Override
	public void finish() {
		super.finish();
	}
}
