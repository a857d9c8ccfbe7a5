/*
 * Shows a list of strings in a PopupWindow just below an anchor view, and reports the tapped entry
 * to a Handler. createPopWin must run before showPopWindow: initPopView inflates the list, and
 * then setPopWin creates the window when none was passed in and attaches the adapter and click
 * listener. A tap sends a Message whose what is the constructor's type and whose data holds "text"
 * and "index", then closes the window. setHandler must be called first for taps to send anything.
 */
package com.ixvetor.ktvplantform.ui.defined;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixvetor.ktvplantform.R;

@SuppressWarnings("deprecation")
public class MyPopupWindow {

	private Context 		context   		= null;
	private View			view			= null;
	private PopupWindow	 	popWin			= null;
	private PopWinListViewAdapter adapter	= null;
	private View			popView			= null;
	private ListView		popListView		= null;
	private String[]		array			= null;
	private View 			anchorView		= null;
	private Handler 		handler			= null;
	private int				type			= 0;

	/**
	 * popWin may be null, and setPopWin then builds one. The adapter argument is replaced in
	 * setPopWin by one built from array.
	 */
	public MyPopupWindow(Context context , View view , PopupWindow popWin , PopWinListViewAdapter adapter ,View anchorView , String[] array,int type){
		this.context	=	context;
		this.view		=	view;
		this.popWin		=	popWin;
		this.adapter	=	adapter;
		this.anchorView	=	anchorView;
		this.array		=	array;
		this.type		=	type;
	}

	public void createPopWin(){
		initPopView();
		setPopWin();
	}
	/**
	 * Must come before setPopWin, which uses popListView.
	 */
	public void initPopView(){
		popView			=	LayoutInflater.from(context).inflate(R.layout.popwin_product_classify, null);
		popView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_top_in));
		popListView		=	(ListView) popView.findViewById(R.id.popWin_listView);
	}

	public void setPopWin(){
		if( popWin == null ){
			// The window is as wide as view, as tall as its content, and focusable. The background
			// drawable lets touches outside dismiss it.
			popWin	= 	new PopupWindow(popView,view.getWidth(),LinearLayout.LayoutParams.WRAP_CONTENT,true);
			popWin.setBackgroundDrawable(new BitmapDrawable());
			popWin.setOutsideTouchable(true);
		}
		adapter			=	new PopWinListViewAdapter(context,array);
		popListView.setAdapter(adapter);
		// The listener captures the window as it is now, after any creation above.
		popListView.setOnItemClickListener(new PopWinOnItemClickListenerImpl(popWin));
	}

	public void setAnimation(){
	}

	/**
	 * 显示弹出窗口
	 */
	public void showPopWindow(){
		int[] location = new int[2];
		anchorView.getLocationOnScreen(location);
		// Places the window just below anchorView: at its screen x, and at its screen y plus its
		// height.
		popWin.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1]+anchorView.getHeight());
	}

	/**
	 * 关闭弹出窗口
	 */
	public void closePopWindow(){
		popWin.dismiss();
	}

	public class PopWinOnItemClickListenerImpl implements AdapterView.OnItemClickListener{

		private PopupWindow popWin=null;

		public PopWinOnItemClickListenerImpl(PopupWindow popWin){
			this.popWin	=	popWin;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Taps are handled only while the window is showing.
			if(popWin!=null && popWin.isShowing()){

				// The adapter is built from the same array, so a position indexes the tapped
				// string.
				String selectStr = array[position];
				if(selectStr != null && handler != null)
				{
					// For example, with type 2 and array {"A","B"}, tapping the second row sends
					// what 2, text "B" and index 1.
					Message msg = handler.obtainMessage(type);

					Bundle bundle = new Bundle();

					bundle.putString("text", selectStr);
					bundle.putInt("index", position);

					msg.setData(bundle);
					handler.sendMessage(msg);
				}

				// The window closes even when no handler is set.
				closePopWindow();// 关闭弹出窗口
			}
		}

	}

	public void setHandler(Handler handler)
	{
		this.handler = handler;
	}
}
