/*
 * Binds a list of chat messages to list rows, showing the sender's name on the left for other
 * users or on the right for the local user. getView inflates a row layout only when no recycled
 * view is supplied, caches its three text views in a ViewHolder stored as the row's tag, and then
 * calls initView. initView reads the message at that position from the adapter's items list and
 * fills the views. The list is held by reference, not copied, so changes to it show on the next
 * redraw.
 */
package com.ixvetor.ktvplantform.ui.game.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvetor.ktvplantform.R;
import com.ixvetor.ktvplantform.packet.model.ChatMsgInfo;

import java.util.List;

public class ChatRecordAdapter extends BaseAdapter
{

  private Context context = null;

  private List<ChatMsgInfo> items = null;

  private LayoutInflater factory = null;

  /**
   * Id of the local user, compared with each message's fromUserId to pick which side shows the
   * name.
   */
  private String userId = null;

  public ChatRecordAdapter(Context context, List<ChatMsgInfo> items, String userId)
  {
    this.context = context;
    this.items = items;
    this.userId = userId;

    factory = LayoutInflater.from(context);
  }

  @Override
  public int getCount()
  {
    return items.size();
  }

  @Override
  public Object getItem(int position)
  {
    return items.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    // The id is simply the position, so an id does not follow a message when the list changes.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    ViewHolder viewHolder = null;
    // A null convertView means a new row is inflated and its views are looked up once. Otherwise
    // the holder saved in the tag is reused, which avoids repeated findViewById calls.
    if (convertView == null)
    {
      viewHolder = new ViewHolder();
      // With a null root, the layout_ attributes on the row layout's root element are not applied
      // against the parent.
      convertView = factory.inflate(R.layout.bj_item_listview_chat_record, null);
      viewHolder.otherNickname_tv = (TextView) convertView.findViewById(R.id.tv_item_chat_record_other_nickname);
      viewHolder.selfNickname_tv = (TextView) convertView.findViewById(R.id.tv_item_chat_record_me_nickname);
      viewHolder.content_tv = (TextView) convertView.findViewById(R.id.tv_item_chat_record_content);
      convertView.setTag(viewHolder);
    }
    else
    {
      viewHolder = (ViewHolder) convertView.getTag();
    }
    viewHolder.initView(position);
    return convertView;
  }

  private class ViewHolder
  {
    private TextView otherNickname_tv = null;

    private TextView selfNickname_tv = null;

    private TextView content_tv = null;

    private void initView(int position)
    {
      ChatMsgInfo msg = items.get(position);
      String fromUserId = msg.fromUserId;
      String fromName = msg.fromName;
      String content = msg.content;

      // A null fromUserId throws here. A null userId only puts every message on the other side.
      if (fromUserId.equals(userId))
      {
        // Both branches set text and visibility on both name views because a recycled row may last
        // have shown the other side. INVISIBLE keeps the hidden view's space. For example, a
        // message from "Bob" shows "Bob:" on the left, while the user's own message from "Ann"
        // shows ":Ann" on the right.
        content_tv.setText(content);

        otherNickname_tv.setText("");
        otherNickname_tv.setVisibility(View.INVISIBLE);

        selfNickname_tv.setText((":") + fromName);
        selfNickname_tv.setVisibility(View.VISIBLE);
      }
      else
      {
        content_tv.setText(content);

        otherNickname_tv.setText(fromName + ":");
        otherNickname_tv.setVisibility(View.VISIBLE);

        selfNickname_tv.setVisibility(View.INVISIBLE);
        selfNickname_tv.setText("");
      }

    }
  }
}
