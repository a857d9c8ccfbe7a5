/*
 * Lets the user change their nickname. The field starts with the nickname stored in
 * application.user. On confirm the keyboard is hidden and an empty entry is refused with a toast.
 * Any other entry goes to AppClient.changeNickName, with the terminal token, in a background task.
 * On success the stored user gets the new name and the screen closes; on any other outcome the
 * field goes back to the stored name.
 */
package com.ixvetor.ktvplantform.ui.me;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvetor.ktvplantform.R;
import com.ixvetor.ktvplantform.thrifthttp.AppClient;
import com.ixvetor.ktvplantform.ui.base.BaseActivity;
import com.ixvetor.ktvplantform.utils.ActivityUtils;
import com.ixvetor.ktvplantform.utils.ToastUtil;
import com.ixvetor.prototypes.GenericResult;
import com.ixvetor.prototypes.GenericStates;

public class ChangeNameActivity extends BaseActivity implements OnClickListener{
	private EditText nickname_et = null;
	private Button confirm_btn = null;
	private ImageView back_iv = null;
	
	@Override
	protected void create() {
		super.setContentView(R.layout.activity_me_changename);
		nickname_et = (EditText) findViewById(R.id.et_me_changephone_name);
		// Prefilled from the same field that onPostExecute writes on success and restores into the
		// box on failure.
		nickname_et.setText(application.user.nickName);
		confirm_btn = (Button) findViewById(R.id.btn_me_changename_confirm);
		confirm_btn.setOnClickListener(this);
		back_iv = (ImageView) findViewById(R.id.iv_me_changename_back);
		back_iv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_me_changename_back:
			onBackPressed();
			break;
		case R.id.btn_me_changename_confirm:
			hideSoftInputFromWindow();
			String nickName = nickname_et.getText().toString();
			// Only a zero-length entry is refused here; any other text is sent to the server as
			// typed.
			if(TextUtils.isEmpty(nickName)){
				ToastUtil.show(context, "昵称不能为空");
			}else{
				new ChangeNickName().execute(new String[]{nickName});
			}
			break;
		}
	}
	
	private void hideSoftInputFromWindow(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(nickname_et.getWindowToken(), 0);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ActivityUtils.setTheAnimation(this);
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	/**
	 * Returns the new nickname when the server reports SUCCESS, and null for a null response or
	 * any other state.
	 */
	private class ChangeNickName extends AsyncTask<String,Integer,String>{
		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}
		
		@Override
		protected String doInBackground(String... params) {
			String nickName = null;
			GenericResult genericRe = AppClient.changeNickName(params[0], application.terminalToken);
			if(genericRe != null){
				// DENIED, ERROR and FAILED are excluded first, and then only SUCCESS sets the
				// name. For example, a FAILED state leaves nickName null, and the field is then
				// reset in onPostExecute.
				if(!(genericRe.State == GenericStates.DENIED || genericRe.State == GenericStates.ERROR || genericRe.State == GenericStates.FAILED)){
					if(genericRe.State == GenericStates.SUCCESS){
						nickName = params[0];
					}
				}
			}
			return nickName;
		}
		
		@Override
		protected void onPostExecute(String result) {
			closeProgressDialog();
			// Null means nothing changed on the server. The typed text is replaced by the stored
			// name, and no toast is shown.
			if(result == null){
				nickname_et.setText(application.user.nickName);
			}else{
				// The shared user object is updated before leaving, so later reads of
				// application.user.nickName see the new value.
				application.user.nickName = result;
				Toast toast = Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT);
		    	toast.setGravity(Gravity.CENTER, 0, 0);
		    	toast.show();
		    	onBackPressed();
			}
		}
		
	}
}
