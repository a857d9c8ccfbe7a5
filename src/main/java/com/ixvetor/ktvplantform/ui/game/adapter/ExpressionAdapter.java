/*
 * Feeds an adapter view with one image per entry of an array of drawable resource ids. getView
 * creates a FIT_CENTER ImageView when there is no recycled view, otherwise reuses the given one,
 * and then sets the drawable for the id at that position. loadBitmap looks up a bitmap in the
 * application's memory cache, keyed by the resource id written as a decimal string. On a miss it
 * reads the bitmap from the resource stream and stores it.
 */
package com.ixvetor.ktvplantform.ui.game.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvetor.ktvplantform.app.MainApplication;
import com.ixvetor.ktvplantform.utils.BitmapUtils;

public class ExpressionAdapter extends BaseAdapter
{

  private int[] expressionId = null;

  private Context context = null;

  private MainApplication application = null;

  public ExpressionAdapter(Context context, int[] expressionId)
  {
    this.context = context;
    this.expressionId = expressionId;
    application = MainApplication.getInstance();
  }

  @Override
  public int getCount()
  {
    return expressionId.length;
  }

  @Override
  public Object getItem(int position)
  {
    // Returns the resource id boxed as an Integer, not a drawable.
    return expressionId[position];
  }

  @Override
  public long getItemId(int position)
  {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    ImageView imageView;
    if (convertView == null)
    {
      imageView = new ImageView(context);
      imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
      convertView = imageView;
    }
    else
    {
      imageView = (ImageView) convertView;
    }

    int resId = expressionId[position];
    imageView.setImageDrawable(context.getResources().getDrawable(resId));
    return convertView;
  }

  private Bitmap loadBitmap(int resId)
  {
    String imageKey = String.valueOf(resId);
    Bitmap bmp = application.getBitmapFromMemCache(imageKey);

    // A miss reads the bitmap and caches it under the same key, so the next call with this id
    // returns the cached bitmap.
    if (bmp == null)
    {
      bmp = BitmapUtils.readBitmapByStream(context, resId);
      application.addBitmapToMemoryCache(imageKey, bmp);
    }
    return bmp;
  }

}
