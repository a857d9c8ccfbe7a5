/*
 * Lists installed games, each row with an image, a name and a description, recycling rows through
 * a ViewHolder kept in the row's tag. The Context is held through a WeakReference, so the adapter
 * does not keep it alive. The inflater is created in the constructor, and initView sets the game
 * image only while the context is still reachable. The items list is held by reference, not
 * copied, and initView reads the entry at each bound position.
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

import java.lang.ref.WeakReference;
import java.util.List;

public class InstalledGameListAdapter extends BaseAdapter
{
  private WeakReference<Context> reference = null;

  /**
   * Package-private, so other classes in this package can read or replace the list directly.
   */
  List<GameInfo> items = null;

  private LayoutInflater factory = null;

  public InstalledGameListAdapter(Context context, List<GameInfo> items)
  {
    reference = new WeakReference<Context>(context);
    this.items = items;

    // The context parameter is still strongly held here, so get() returns null only when context
    // itself was null. In that case factory stays null and the first inflate in getView throws a
    // NullPointerException.
    if (reference.get() != null)
    {
      factory = LayoutInflater.from(reference.get());
    }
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
      converView = factory.inflate(R.layout.listview_game_installed_gamelist_item, null);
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

  private class ViewHolder
  {
    /**
     * These fields hold only the values of the game most recently bound to this row.
     */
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
      // If the context has been collected, the image view keeps the drawable the recycled row
      // showed before.
      if (reference.get() != null)
      {
        imgView.setImageDrawable(reference.get().getResources().getDrawable(imageId));
      }
    }
  }
}
