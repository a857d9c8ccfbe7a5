/*
 * Builds and runs the in-game chat popup, which has three tabs: an expression grid, a list of
 * preset phrases and a history of chat records. The constructor computes scale factors, then
 * initPopwin inflates the view, wires the tab and send buttons to onClick and shows the expression
 * tab. showPopWin later opens the popup, optionally aimed at one player. Tab clicks go through
 * selectChatType, which swaps the icons and calls setChatContent to put a lazily built, cached
 * view into the content panel. Sending text, a phrase or an expression builds a chat entity
 * through RequestPacket, hands it to the activity's sendMessage and closes the popup.
 */
package com.ixvetor.ktvplantform.ui.game.popwin;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvetor.ktvplantform.R;
import com.ixvetor.ktvplantform.constants.BlackjackConstants;
import com.ixvetor.ktvplantform.packet.RequestPacket;
import com.ixvetor.ktvplantform.packet.model.ChatMsgInfo;
import com.ixvetor.ktvplantform.packet.model.PlayerDetails;
import com.ixvetor.ktvplantform.ui.game.BlackjackInGameActivity;
import com.ixvetor.ktvplantform.ui.game.SoundPlayer;
import com.ixvetor.ktvplantform.ui.game.adapter.ChatRecordAdapter;
import com.ixvetor.ktvplantform.ui.game.adapter.ExpressionAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChatPopwin implements OnClickListener{
	private BlackjackInGameActivity bjInGameActivity = null;
	private LayoutInflater factory = null;
	private Resources resource = null ;
	private String myUserId = null;
	private float m_ScaleW = 1,m_ScaleH = 1;
	private RequestPacket requestPacket = RequestPacket.getInstance();
	private PopupWindow popwinChat = null;
	private View chat_ParentView = null;
	private LinearLayout chatContent_ll = null;
	private ImageView  chat_expression_iv,chat_language_iv,chat_record_iv;
	private EditText chat_input_et = null;
	private ImageView chat_send_iv = null;
	/**
	 * Tracks the open tab so onClick ignores taps on the tab already shown. Only selectChatType
	 * sets it, so it stays EXPRESSION while initPopwin shows that tab directly.
	 */
	public volatile int currentChatType = EXPRESSION;
	/**
	 * Holds 21 drawables. Grid position n is sent as expression number n+1.
	 */
	private static int [] expressionId = {
		R.drawable.bj_expression1,R.drawable.bj_expression2,R.drawable.bj_expression3,R.drawable.bj_expression4,R.drawable.bj_expression5,
		R.drawable.bj_expression6,R.drawable.bj_expression7,R.drawable.bj_expression8,R.drawable.bj_expression9,R.drawable.bj_expression10,
		R.drawable.bj_expression11,R.drawable.bj_expression12,R.drawable.bj_expression13,R.drawable.bj_expression14,R.drawable.bj_expression15,
		R.drawable.bj_expression16,R.drawable.bj_expression17,R.drawable.bj_expression18,R.drawable.bj_expression19,R.drawable.bj_expression20,
		R.drawable.bj_expression21};
	private ExpressionAdapter expressionAdapter = null;
	private GridView chatExpressionGridView = null;
	private String [] languageArr = null;
	private ListView languageListView = null;
	private Toast lanToast = null;
	private TextView toastText_tv = null;
	private int width,height;
	/**
	 * This list is static, so chat records are shared by every ChatPopwin instance and outlive any
	 * one popup. The record adapter is given this same list, so adding to it and notifying the
	 * adapter is how new rows appear.
	 */
	public static List<ChatMsgInfo> recordData = new ArrayList<ChatMsgInfo>();
	private ListView recordListView = null;
	public ChatRecordAdapter chatRecordAdapter = null;
	public  final static int EXPRESSION = 1;
	public final static int LANGUAGE = 2;
	public final static int RECORD = 3;
	private PlayerDetails player = null;
	private SoundPlayer soundPlayer = null;
	public ChatPopwin(BlackjackInGameActivity ingame, int w, int h, SoundPlayer _soundPlayer,String _myUserId){
		bjInGameActivity = ingame;
		factory = LayoutInflater.from(bjInGameActivity);
		resource = bjInGameActivity.getResources();
		width = w;
		height = h;
		soundPlayer = _soundPlayer;
		myUserId = _myUserId;
		// Each scale is the given size divided by the standard screen size. When both ratios are
		// at least 1, both take the larger value, and when both are at most 1, both take the
		// smaller one. So 1.5 and 1.2 both become 1.5, and 0.8 and 0.6 both become 0.6. Mixed
		// ratios such as 1.2 and 0.9 stay unequal.
		m_ScaleW = w / BlackjackConstants.STANDARD_SCREENWIDTH;
		m_ScaleH = h / BlackjackConstants.STANDARD_SCREENHEIGHT;
		if ( m_ScaleW >= 1 && m_ScaleH >= 1){
			if (m_ScaleW  > m_ScaleH)
				m_ScaleH = m_ScaleW;
			else
				m_ScaleW = m_ScaleH;
		}
		if (m_ScaleW <= 1 && m_ScaleH <= 1){
			if (m_ScaleW >m_ScaleH)
				m_ScaleW = m_ScaleH;
			else
				m_ScaleH = m_ScaleW;
		}
		initPopwin();
	}
	
	/**
	 * 初始化窗口聊天窗口
	 */
	private void initPopwin(){
		// The null checks make a second call reuse the existing view and popup instead of
		// rebuilding them.
		if(chat_ParentView == null){
			chat_ParentView = factory.inflate(R.layout.bj_popwin_bj_ingame_chat, null);
			chat_ParentView.startAnimation(AnimationUtils.loadAnimation(bjInGameActivity, R.anim.push_bottom_in));
			chatContent_ll = (LinearLayout) chat_ParentView.findViewById(R.id.ll_popwin_bj_ingame_chat_content);
			chat_expression_iv = (ImageView) chat_ParentView.findViewById(R.id.iv_popwin_bj_ingame_chat_expression);
			chat_language_iv = (ImageView) chat_ParentView.findViewById(R.id.iv_popwin_bj_ingame_chat_language);
			chat_record_iv = (ImageView) chat_ParentView.findViewById(R.id.iv_popwin_bj_ingame_chat_record);
			chat_input_et = (EditText) chat_ParentView.findViewById(R.id.et_popwin_bj_ingame_chat_input_text);
			chat_send_iv = (ImageView) chat_ParentView.findViewById(R.id.iv_popwin_bj_ingame_chat_send);
			chat_expression_iv.setOnClickListener(this);
			chat_language_iv.setOnClickListener(this);
			chat_record_iv.setOnClickListener(this);
			chat_send_iv.setOnClickListener(this);
			// Shows the expression panel without going through selectChatType, so the tab icons
			// keep what the layout sets.
			setChatContent(EXPRESSION);
		}
		if(popwinChat == null){
			// The popup is 550 by 620 on the standard screen, scaled by the raw width and height
			// ratios and not by the equalised m_ScaleW and m_ScaleH.
			popwinChat  = new PopupWindow(chat_ParentView,(int) (550 * (width / BlackjackConstants.STANDARD_SCREENWIDTH)),(int) (620 * (height / BlackjackConstants.STANDARD_SCREENHEIGHT)),true);
			popwinChat.setBackgroundDrawable(new BitmapDrawable());
			popwinChat.setOutsideTouchable(true);
		}
	}
	private void setChatContent(int num){
		// Clears the panel first so only one tab's view is attached at a time. Each view is built
		// once and added again on later switches.
		chatContent_ll.removeAllViews();
		switch(num){
			case EXPRESSION:
				if(chatExpressionGridView == null){
					expressionAdapter = new ExpressionAdapter(bjInGameActivity, expressionId);
					chatExpressionGridView = (GridView) factory.inflate(R.layout.bj_gridview_popwin_ingame_chat_expression, null);
					chatExpressionGridView.setOnItemClickListener(new ExpOnItemClickListenerImpl());
					chatExpressionGridView.setAdapter(expressionAdapter);
				}
				chatContent_ll.addView(chatExpressionGridView);
				break;
			case LANGUAGE:
				if(languageArr == null){
					languageArr = resource.getStringArray(R.array.bj_chat_language);
					languageListView = (ListView) factory.inflate(R.layout.bj_listview_popwin_ingame_chat_language, null);
					languageListView.setDividerHeight(1);
					languageListView.setAdapter(new ArrayAdapter<String>(bjInGameActivity, R.layout.bj_item_chat_language, languageArr));
					languageListView.setOnItemClickListener(new LanOnItemClickListenerImpl());
				}
				// The phrase and record tabs clear the container's background. The expression case
				// leaves it as it is.
				chatContent_ll.setBackgroundResource(0);
				chatContent_ll.addView(languageListView);
				break;
			case RECORD:
				// Either object may already exist, because addChatRecordData builds them when a
				// record arrives before this tab is first opened.
				if(recordListView == null){
					recordListView = (ListView) factory.inflate(R.layout.bj_listview_popwin_ingame_chat_language, null);
				}
				if(chatRecordAdapter == null){
					chatRecordAdapter = new ChatRecordAdapter(bjInGameActivity, recordData, myUserId);
					recordListView.setAdapter(chatRecordAdapter);
				}
				chatContent_ll.setBackgroundResource(0);
				chatContent_ll.addView(recordListView);
				break;
		}
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.iv_popwin_bj_ingame_chat_expression:
			soundPlayer.playSounds(1, 0);
			if(currentChatType != EXPRESSION){
				selectChatType(EXPRESSION);
			}
			break;
		case R.id.iv_popwin_bj_ingame_chat_language:
			soundPlayer.playSounds(1, 0);
			if(currentChatType != LANGUAGE){
				selectChatType(LANGUAGE);
			}
			break;
		case R.id.iv_popwin_bj_ingame_chat_record:
			soundPlayer.playSounds(1, 0);
			if(currentChatType != RECORD){
				selectChatType(RECORD);
			}
			break;
		case R.id.iv_popwin_bj_ingame_chat_send:
			soundPlayer.playSounds(1, 0);
			// Empty input sends nothing and leaves the popup open. A message goes to the chosen
			// player's nickname, or to public when showPopWin was given null.
			String value = chat_input_et.getText().toString();			
			if(!TextUtils.isEmpty(value)){
				String to = "public";
				if(player != null){
					to = player.nickName;
				}
				// Typed text and preset phrases pass 0 as the last argument, while expressions
				// pass 1.
				String chatData = requestPacket.getChatEntity(value, to, 0);
				bjInGameActivity.sendMessage(chatData);
				closeChatPopwin();
			}
			break;
		}
	}
	
	/**
	 * 选择不同的对话类型
	 * @param num
	 */
	private void selectChatType(int num){
		if(num == EXPRESSION){
			chat_expression_iv.setImageDrawable(resource.getDrawable(R.drawable.bj_chat_img_expression_selected));
			chat_language_iv.setImageDrawable(resource.getDrawable(R.drawable.bj_chat_img_language_unselected));
			chat_record_iv.setImageDrawable(resource.getDrawable(R.drawable.bj_chat_img_record_unselected));
			currentChatType = EXPRESSION;
			setChatContent(EXPRESSION);
		}else if(num == LANGUAGE){
			chat_expression_iv.setImageDrawable(resource.getDrawable(R.drawable.bj_chat_img_expression_unselected));
			chat_language_iv.setImageDrawable(resource.getDrawable(R.drawable.bj_chat_img_language_selected));
			chat_record_iv.setImageDrawable(resource.getDrawable(R.drawable.bj_chat_img_record_unselected));
			currentChatType = LANGUAGE;
			setChatContent(LANGUAGE);
		}else if(num == RECORD){
			chat_expression_iv.setImageDrawable(resource.getDrawable(R.drawable.bj_chat_img_expression_unselected));
			chat_language_iv.setImageDrawable(resource.getDrawable(R.drawable.bj_chat_img_language_unselected));
			chat_record_iv.setImageDrawable(resource.getDrawable(R.drawable.bj_chat_img_record_selected));
			currentChatType = RECORD;
			setChatContent(RECORD);
		}
	}

	/**
	 * 设置对话框显示的消息
	 * @param text 消息内容
	 */
	public void showToastText(final String text,final String  pos){
		// The TextView and Toast are created on first use and then reused, so later calls change
		// only the text and the position. The width is 260 scaled units, for example 390 px when
		// m_ScaleW is 1.5.
		if(toastText_tv == null){
			toastText_tv = (TextView) factory.inflate(R.layout.bj_toastview_chat_language, null);
			toastText_tv.startAnimation(AnimationUtils.loadAnimation(bjInGameActivity, R.anim.push_bottom_in));	
			toastText_tv.setLayoutParams(new LinearLayout.LayoutParams((int) (m_ScaleW * 120 + m_ScaleW * 140),LinearLayout.LayoutParams.WRAP_CONTENT));
			toastText_tv.setWidth((int) (m_ScaleW * 120 + m_ScaleW * 140));
		}
		toastText_tv.setText(text);
		if(lanToast == null){
			lanToast = new Toast(bjInGameActivity);
			lanToast.setView(toastText_tv);
			lanToast.setDuration(Toast.LENGTH_SHORT);
		}
		setLanToastGravity(lanToast, pos);
		lanToast.show();
	}
	
	/**
	 * LEFT|BOTTOM gravity means the offsets are measured from the left and bottom edges. For
	 * RIGHTTOP with width 1920 and scale 1, x is 1920 minus 140, 126 and 60, which is 1594, and y
	 * is the height minus 95. A pos that matches none of the five constants leaves the gravity
	 * unchanged.
	 */
	public void setLanToastGravity(Toast lanToast,String  pos){
		if(BlackjackConstants.RIGHTTOP_POS.equals(pos)){
			float offsetX = width - m_ScaleW * 140 - m_ScaleW * 126 - m_ScaleW * 60;
			float offsetY = height - m_ScaleH * 85 - m_ScaleH * 10 ;
			lanToast.setGravity(Gravity.LEFT|Gravity.BOTTOM, (int)offsetX, (int)offsetY);
		}else if(BlackjackConstants.RIGHTBOTTOM_POS.equals(pos)){
			float offsetX = width - m_ScaleW * 140 - m_ScaleW * 80 - m_ScaleW * 60;
			float offsetY = height - m_ScaleH * 330 - m_ScaleH * 10;
			lanToast.setGravity(Gravity.LEFT|Gravity.BOTTOM, (int)offsetX, (int)offsetY);
		}else if(BlackjackConstants.BOTTOM_POS.equals(pos)){
			float offsetX = m_ScaleW * 346 - m_ScaleW * 60;
			// The two 10·m_ScaleH terms cancel, which leaves 180 scaled by the width factor.
			float offsetY = m_ScaleW * 180 + m_ScaleH * 10 - m_ScaleH * 10;
			lanToast.setGravity(Gravity.LEFT|Gravity.BOTTOM, (int)offsetX, (int)offsetY);
		}else if(BlackjackConstants.LEFTBOTTOM_POS.equals(pos)){
			float offsetX = m_ScaleW * 80 - m_ScaleW * 60;
			float offsetY = height - m_ScaleH * 330 - m_ScaleH * 10;
			lanToast.setGravity(Gravity.LEFT|Gravity.BOTTOM, (int)offsetX, (int)offsetY);
		}else if(BlackjackConstants.LEFTTOP_POS.equals(pos)){
			float offsetX = m_ScaleW * 126 - m_ScaleW * 60;
			float offsetY = height - m_ScaleH * 85 - m_ScaleH * 10 ;
			lanToast.setGravity(Gravity.LEFT|Gravity.BOTTOM, (int)offsetX, (int)offsetY);
		}
	}
	
	/**
	 * 添加聊天记录的数据
	 * @param chatMsgInfo 聊天记录的数据类
	 */
	public void addChatRecordData(ChatMsgInfo chatMsgInfo){
		// If the adapter does not exist yet, the record is added to the shared list first, so the
		// new adapter already includes it. Otherwise the existing adapter is told to redraw.
		recordData.add(chatMsgInfo);
		if(recordListView == null){
			recordListView = (ListView) factory.inflate(R.layout.bj_listview_popwin_ingame_chat_language, null);
		}
		if(chatRecordAdapter == null){
			chatRecordAdapter = new ChatRecordAdapter(bjInGameActivity, recordData, myUserId);
			recordListView.setAdapter(chatRecordAdapter);
		}else{
			chatRecordAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 显示聊天窗口
	 * @param v  需要显示对话框的父View
	 */
	public void showPopWin(View v,PlayerDetails playerDetails){
		// The chosen player is kept for the send button and the phrase list, and the hint shows @
		// plus the nickname. Null clears both the target and the hint.
		player = playerDetails;
		if(playerDetails != null){
			chat_input_et.setHint("@" + player.nickName);
		}else{
			chat_input_et.setHint(null);
		}
		// With NO_GRAVITY the y offset is measured from the top. Subtracting the popup's scaled
		// height puts its bottom at the screen bottom: height 1080 and a ratio of 1.5 give a popup
		// 930 tall placed at y 150.
		popwinChat.showAtLocation(v, Gravity.NO_GRAVITY, 0, (int)(height - 620 * (height / BlackjackConstants.STANDARD_SCREENHEIGHT)));		
	}
	
	/**
	 * 关闭聊天窗口
	 */
	public void closeChatPopwin(){
		// Checks isShowing so every send path can call this even when the popup is already closed.
		if(popwinChat != null && popwinChat.isShowing()){
			popwinChat.dismiss();
		}
	}
	
	private class ExpOnItemClickListenerImpl implements OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			soundPlayer.playSounds(1, 0);
			closeChatPopwin();
			// Wraps the expression number in brackets, so position 0 sends [1]. Expressions always
			// go to public, even when a player is targeted.
			String value = "[" + String.valueOf(position + 1) + "]";
			String chatData = requestPacket.getChatEntity(value, "public", 1);
			bjInGameActivity.sendMessage(chatData);
		}
	}
	
	private class LanOnItemClickListenerImpl implements OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			soundPlayer.playSounds(1, 0);
			closeChatPopwin();
				// The phrase is the string-array entry at the tapped row, and it uses the same
				// public or player targeting as typed text.
				String value = languageArr[position];
				String to = "public";
				if(player != null){
					to = player.nickName;
				}
				String chatData = requestPacket.getChatEntity(value, to, 0);
				bjInGameActivity.sendMessage(chatData);
		}
	}
}
