/*
 * Shows a ranking of friends, each row with a place marker, nickname, coin count and a head image
 * loaded by Universal Image Loader. The constructor builds display options and initialises the
 * shared ImageLoader singleton. getView inflates a row or recycles one together with its
 * ViewHolder, and initView fills it from rankingList at that position. AnimateFirstDisplayListener
 * fades an image in only the first time its URI finishes loading, tracked in a static list shared
 * by every adapter.
 */
package com.ixvetor.ktvplantform.ui.game.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvetor.joy.services.models.RankingListDetail;
import com.ixvetor.ktvplantform.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FriendListAdapter extends BaseAdapter
{

  private Context context = null;

  private List<RankingListDetail> rankingList = null;

  private LayoutInflater factory = null;

  private DisplayImageOptions options = null;

  private ImageLoaderConfiguration config = null;

  private ImageLoader imageLoader = null;

  /**
   * Each adapter has its own listener instance, but the record of already shown URIs is static, so
   * it spans all adapters.
   */
  private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

  public FriendListAdapter(Context context, List<RankingListDetail> rankingList)
  {
    this.context = context;
    this.rankingList = rankingList;
    factory = LayoutInflater.from(context);

    // The bj_img_head drawable stands in while loading, on failure and for an empty URI. Images
    // are cached on disk but not in memory, so each display decodes again from the disk cache or
    // network. RGB_565 uses 2 bytes per pixel instead of 4. IN_SAMPLE_INT shrinks images by an
    // integer sampling factor when decoding.
    options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.bj_img_head).showImageOnFail(R.drawable.bj_img_head)
        .showImageForEmptyUri(R.drawable.bj_img_head).cacheInMemory(false).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

    // Bitmaps bound for the memory cache are decoded to at most 100 by 100 pixels, and up to five
    // images load at once.
    config = new ImageLoaderConfiguration.Builder(context).memoryCacheExtraOptions(100, 100).threadPoolSize(5).build();

    imageLoader = ImageLoader.getInstance();
    // Universal Image Loader keeps the first configuration passed to init and ignores later calls
    // with a warning. A second adapter therefore does not change the loader's settings.
    imageLoader.init(config);
  }

  @Override
  public int getCount()
  {
    return rankingList.size();
  }

  @Override
  public Object getItem(int position)
  {
    return rankingList.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    ViewHolder viewHolder = null;
    if (convertView == null)
    {
      viewHolder = new ViewHolder();
      convertView = factory.inflate(R.layout.bj_item_listview_friendlist, null);
      viewHolder.sequence_btn = (Button) convertView.findViewById(R.id.btn_item_listview_fdl_sequence_num);
      viewHolder.head_civ = (ImageView) convertView.findViewById(R.id.civ_item_listview_fdl_head);
      viewHolder.account_tv = (TextView) convertView.findViewById(R.id.tv_item_listview_fdl_account);
      viewHolder.coin_tv = (TextView) convertView.findViewById(R.id.tv_item_listview_fdl_coin);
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
    private Button sequence_btn = null;

    private ImageView head_civ = null;

    private TextView account_tv = null;

    private TextView coin_tv = null;

    private void initView(int position)
    {

      // Positions 0 to 2 show a place drawable as background with no text. Every other position
      // clears the background and shows its 1-based rank, so position 9 shows "10". Both the text
      // and the background are set in every branch because a recycled row may still hold the other
      // kind.
      if (position == 0)
      {
        sequence_btn.setBackgroundResource(R.drawable.bj_img_rk_one);
        sequence_btn.setText("");
      }
      else if (position == 1)
      {
        sequence_btn.setBackgroundResource(R.drawable.bj_img_rk_two);
        sequence_btn.setText("");
      }
      else if (position == 2)
      {
        sequence_btn.setBackgroundResource(R.drawable.bj_img_rk_three);
        sequence_btn.setText("");
      }
      else if (position == 9)
      {
        sequence_btn.setBackgroundResource(0);
        sequence_btn.setText((position + 1) + "");
      }
      else
      {
        sequence_btn.setBackgroundResource(0);
        sequence_btn.setText((position + 1) + "");
      }
      RankingListDetail rankingDetails = rankingList.get(position);
      String nickName = rankingDetails.getNickName();
      int coins = rankingDetails.getCoins();
      String url = rankingDetails.getHeadImgUrl();
      account_tv.setText(nickName);
      // The coin count is shown as a plain decimal string, for example 1500 becomes "1500".
      coin_tv.setText(coins + "");
      // getInstance returns the singleton initialised in the constructor. A null or empty url
      // falls back to the default head drawable set in options.
      imageLoader.getInstance().displayImage(url, head_civ, options, animateFirstListener);
    }

  }

  private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener
  {

    /**
     * The list is static and only grows, so contains is a linear scan over every URI faded in so
     * far.
     */
    static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
    {
      // A null bitmap is skipped and its URI is not recorded, so a later successful load of that
      // URI still fades in.
      if (loadedImage != null)
      {
        ImageView imageView = (ImageView) view;
        boolean firstDisplay = !displayedImages.contains(imageUri);
        if (firstDisplay)
        {
          // The fade lasts 500 milliseconds. Recording the URI afterwards means later loads of the
          // same URI appear without animation.
          FadeInBitmapDisplayer.animate(imageView, 500);
          displayedImages.add(imageUri);
        }
      }
    }
  }
}
