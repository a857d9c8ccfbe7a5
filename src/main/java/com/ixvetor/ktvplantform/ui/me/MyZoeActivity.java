/*
 * Shows the profile screen with the nickname and head image and lets the user change both. The
 * change-head popup opens a camera or album screen, and a non-null static path is picked up in
 * onResume and uploaded by UploadHeadImage. The upload reply is parsed into the static imgId, and
 * ChangeHeadImg is then run with taskHandler. A true "changeHeadImg" reply makes DownLoadImg fetch
 * the image by that id and cache it in application.user.headImg. Order matters: path must be set
 * before this screen resumes, and imgId must be set before the handler's message arrives.
 */
package com.ixvetor.ktvplantform.ui.me;

import static com.ixvetor.ktvplantform.task.TaskWhatConstants.W_CHANGE_HEAD_IMAGE;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvetor.ktvplantform.R;
import com.ixvetor.ktvplantform.photo.PictureListActivity;
import com.ixvetor.ktvplantform.task.user.ChangeHeadImg;
import com.ixvetor.ktvplantform.ui.base.BaseActivity;
import com.ixvetor.ktvplantform.ui.defined.WeakReferenceHandler;
import com.ixvetor.ktvplantform.utils.HttpUtils;
import com.ixvetor.ktvplantform.utils.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class MyZoeActivity extends BaseActivity implements OnClickListener {

	private ImageView back_iv = null;
	private RelativeLayout change_head_rv,change_name_rv;
	private TextView nickname_tv = null;
	private ImageView headImage = null;
	private PopupWindow popWin = null,popWin_bg = null;

	public static byte[] bitmapByte = null;
	/**
	 * A non-null path means a picture is waiting to be uploaded; imgId is written in
	 * UploadHeadImage.onPostExecute and read by the handler when the change reply arrives.
	 */
	public static String path = null,imgId = null;

	private TaskHandler taskHandler = new TaskHandler(this);

	private static class TaskHandler extends WeakReferenceHandler<MyZoeActivity>{
		public TaskHandler(MyZoeActivity reference) {
			super(reference);
		}

		@Override
		protected void handleMessage(MyZoeActivity reference,
				Message msg) {
			int what = msg.what;
			Bundle bundle = msg.getData();
			switch (what) {
			case W_CHANGE_HEAD_IMAGE:
				// A false or missing "changeHeadImg" only closes the progress dialog, without a
				// toast.
				boolean result = bundle.getBoolean("changeHeadImg");
				if(result == true){
					// The dialog is left open here; DownLoadImg.onPostExecute closes it.
					new DownLoadImg(reference).execute(imgId);
				}else {
					reference.closeProgressDialog();
				}
				break;
			}
		}
	}

	@Override
	protected void create() {
		super.setContentView(R.layout.activity_me_myzoe);
		//把该activity加入栈中
		scManager.pushActivity(this);
		//获取组件实例
		back_iv = (ImageView)findViewById(R.id.iv_me_register_back);
		change_head_rv = (RelativeLayout)findViewById(R.id.rv_me_myzoe_change_head);
		change_name_rv = (RelativeLayout)findViewById(R.id.rv_me_myzoe_change_nickname);
		nickname_tv = (TextView)findViewById(R.id.tv_me_per_center_nickname);
		headImage = (ImageView)findViewById(R.id.iv_me_per_center_head);
		//判断头像是否已加载
		if(application.user.headImg != null){
			headImage.setImageBitmap(application.user.headImg);
		}
		nickname_tv.setText(application.user.nickName);
		//注册监听器
		back_iv.setOnClickListener(this);
		change_head_rv.setOnClickListener(this);
		change_name_rv.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		//判断是否需要修改头像
		if(path != null){
			//进行头像上传
			if(NetworkUtils.isNetWorkAvaliable(context)){
				showProgressDialog();
				new UploadHeadImage(this).execute(path);
				path = null;
			}else {
				showToast("当前网络不可用");
			}
		}
		// Reset on every resume so a name changed in ChangeNameActivity shows on return.
		nickname_tv.setText(application.user.nickName);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.iv_me_register_back:
			//后退
			onBackPressed();
			break;
		case R.id.rv_me_myzoe_change_head:
			//修改头像
			createPopwinBg();//生成背景
			if(popWin == null){
				//成产popupwindow视图
				View popView = View.inflate(context, R.layout.popwin_me_change_head, null);
				view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_ins));
				//创建popupwindow
				popWin = new PopupWindow(popView,LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				//设置背景，否则点击外面和BACK无法dismiss
				popWin.setBackgroundDrawable(new BitmapDrawable());
				//popupwindow对外面单击可见
				popWin.setOutsideTouchable(true);
				//关闭时同时关闭背景
				popWin.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss() {
						closePopWinBg();
					}
				});
				// 3.2 获取pop窗口里面的控件实例
				RelativeLayout takePictureRl = (RelativeLayout)popView.findViewById(R.id.rv_popwin_me_change_head_photograph);
				RelativeLayout selectFromAlbumRl = (RelativeLayout)popView.findViewById(R.id.rv_popwin_me_change_head_photoalbum);
				// 3.3 绑定事件
				takePictureRl.setOnClickListener(this);
				selectFromAlbumRl.setOnClickListener(this);
			}
			popWin.showAtLocation(change_head_rv, Gravity.CENTER, 0, 0);
			break;
		case R.id.rv_me_myzoe_change_nickname:
			//修改昵称
			jump2Activity(this,ChangeNameActivity.class);
			break;
			//拍照
		case R.id.rv_popwin_me_change_head_photograph:
			startActivity(new Intent(this, HeadCamareActivity.class));
			// Dismissing popWin also fires its OnDismissListener, which closes the background.
			closePopWin();
			break;
			//从相册中选择图片
		case R.id.rv_popwin_me_change_head_photoalbum:
			startActivity(new Intent(this,PictureListActivity.class));
			closePopWin();
			break;
		}
	}

	private void createPopwinBg(){
		View bg_popView = View.inflate(context, R.layout.popwin_bg_transparent_75, null);
		popWin_bg = new PopupWindow(bg_popView,LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popWin_bg.showAtLocation(change_head_rv, Gravity.CENTER, 0, 0);
	}

	private void closePopWinBg(){
		if(popWin_bg != null){
			if(popWin_bg.isShowing()){
				popWin_bg.dismiss();
			}
		}
	}

	private void closePopWin() {
		if(popWin != null){
			if (popWin.isShowing()) {
				popWin.dismiss();
			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Both popups are closed when another screen covers this one, such as the camera or album
		// screen started above.
		closePopWin();
		closePopWinBg();
	}

	@Override
	public void onBackPressed() {
		// Dropping path on back keeps a picked image from being uploaded the next time this screen
		// resumes.
		path = null;
		//activity出栈
		scManager.popActivity(this);
		super.onBackPressed();
	}

	@Override
	public void finish() {
		super.finish();
	}

	private static class DownLoadImg extends AsyncTask<String, Integer,Bitmap> {

		Bitmap headImg = null;

		final WeakReference<MyZoeActivity> refrence;

		public DownLoadImg (MyZoeActivity refrence){
			this.refrence = new WeakReference<MyZoeActivity>(refrence);
		}

		@Override
		protected Bitmap doInBackground(String... values) {

			// The weak reference is empty once the activity has been collected; the task then
			// cancels and does no network work.
			if(refrence.get()==null){
				cancel(true);
				return null;
			}

			StringBuilder sb = new StringBuilder();
			String url = refrence.get().getString(R.string.download_head_url);
			// For example, a base URL "u" and imgId "abc" give "u?resourceId=abc".
			sb.append(url).append("?resourceId=").append(values[0]);
			headImg = HttpUtils.downloadBitmap(sb.toString());

			return headImg;
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			if(refrence.get()==null){
				cancel(true);
				return ;
			}

			// The dialog is closed whether or not a bitmap came back; null shows a failure toast.
			refrence.get().closeProgressDialog();
			if(result != null){
				refrence.get().application.user.headImg = result;
				refrence.get().headImage.setImageBitmap(result);
			}else{
				refrence.get().showToast("更新失败");
			}
		}
	}

	private static class UploadHeadImage extends AsyncTask<String, Integer,String> {
		File file = null;
		final WeakReference<MyZoeActivity> refrence;

		public UploadHeadImage (MyZoeActivity refrence){
			this.refrence = new WeakReference<MyZoeActivity>(refrence);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {

			if(refrence.get()==null){
				cancel(true);
				return null ;
			}

			String imageName = null;
			//得到上传图片的url地址
			String url = refrence.get().getString(R.string.upload_head_url);
			// params[0] is the local path taken from the static path in onResume.
			file = new File(params[0]);
			try {
				// An IOException is printed and falls through to return null, which onPostExecute
				// reports as a failed upload.
				imageName = HttpUtils.postPersonalInfo(url, file);
				if (imageName != null) {
					return imageName;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			if(refrence.get()==null){
				cancel(true);
				return;
			}
			// Only a reply starting with "0" counts as success; null or anything else closes the
			// dialog and shows a failure toast.
			if (result == null || !result.startsWith("0")) {
				refrence.get().closeProgressDialog();
				refrence.get().showToast("上传失败");
				return ;
			}
			//得到图片名称
			String imageName = result.substring(result.lastIndexOf("*")+1);
			//得到图片id
			imgId = imageName.substring(0, imageName.lastIndexOf("."));
			//更换头像
			new ChangeHeadImg(refrence.get().taskHandler).execute(imgId,refrence.get().application.terminalToken);
		}
	}

}
