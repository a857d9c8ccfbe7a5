/*
 * Lists games that are not installed, using the same row recycling as the installed list but with
 * its own row layout. Each row shows an image, a name and a description, and getView reuses a
 * ViewHolder kept in the row's tag. The Context is held strongly, and initView sets the image on
 * every bind, so a recycled row never keeps an old picture. The items list is held by reference,
 * not copied.
 */
package com.ixvetor.ktvplantform.ui.game.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvetor.ktvplantform.R;
import com.ixvetor.ktvplantform.bean.GameInfo;

import java.util.List;

public class UninstalledGameListAdapter extends BaseAdapter
{
  private Context context = null;

  /**
   * Package-private, so other classes in this package can read or replace the list directly.
   */
  List<GameInfo> items = null;

  private LayoutInflater factory = null;

  public UninstalledGameListAdapter(Context context, List<GameInfo> items)
  {
    this.context = context;
    this.items = items;

    // The inflater is made once here and reused for every new row in getView.
    factory = LayoutInflater.from(this.context);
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
    return position;
  }

  @Override
  public View getView(int position, View converView, ViewGroup parent)
  {
    ViewHolder viewHolder = null;
    if (converView == null)
    {
      viewHolder = new ViewHolder();
      converView = factory.inflate(R.layout.listview_game_uninstalled_gamelist_item, null);
      viewHolder.imgView = (ImageView) converView.findViewById(R.id.iv_game_gamelist_img);
      viewHolder.name_tv = (TextView) converView.findViewById(R.id.tv_game_gamelist_gamename);
      viewHolder.descrip_tv = (TextView) converView.findViewById(R.id.tv_game_gamelist_ktv_describ);
      converView.setTag(viewHolder);
    }
    else
    {
      viewHolder = (ViewHolder) converView.getTag();
    }
    viewHolder.initView(position);
    return converView;
  }

  /**
   * A non-static inner class, so each holder reads items and context through its enclosing
   * adapter.
   */
  private class ViewHolder
  {
    private String name;

    private String descrip;

    private int imageId;

    private ImageView imgView = null;

    private TextView name_tv = null;

    private TextView descrip_tv = null;

    private void initView(int position)
    {
      GameInfo gameInfo = items.get(position);
      name = gameInfo.name;

      descrip = gameInfo.description;
      imageId = gameInfo.imageId;

      // An empty or null name or description empties the text view, so a recycled row does not
      // keep the previous game's text.
      name_tv.setText(name);
      descrip_tv.setText(descrip);
      // Resources.getDrawable throws Resources.NotFoundException if imageId does not name a
      // drawable resource, so each GameInfo needs a valid id.
      imgView.setImageDrawable(context.getResources().getDrawable(imageId));
    }

  }
}
