/*
 * Shows a game list screen with an auto-scrolling banner of two images and a list of installed
 * games, which holds a single blackjack entry. create builds the ViewPager and the list. onStart
 * schedules ScrollTask on a single-thread executor; each tick advances the static currentItem and
 * posts a message to MyHandler, which then moves the pager. onStop shuts the executor down. Manual
 * swipes write the same currentItem through onPageSelected, and both writers lock on viewPager.
 * Tapping the game opens the prepare screen when logged in and the initial screen otherwise,
 * finishing this one.
 */
package com.ixvetor.ktvplantform.ui.game;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixvetor.ktvplantform.R;
import com.ixvetor.ktvplantform.bean.GameInfo;
import com.ixvetor.ktvplantform.ui.base.BaseActivity;
import com.ixvetor.ktvplantform.ui.defined.WeakReferenceHandler;
import com.ixvetor.ktvplantform.ui.game.adapter.InstalledGameListAdapter;
import com.ixvetor.ktvplantform.ui.game.adapter.MyAdapter;
import com.ixvetor.ktvplantform.utils.BitmapUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class GameListActivity extends BaseActivity implements
        OnPageChangeListener, OnItemClickListener {
    /**
     * This is static, so it is shared by every instance and survives re-creation; a new screen's
     * banner continues from the last page index.
     */
    private static int currentItem = 0;
    private MyAdapter myAdapter = null;

    /**
     * A new executor is made in every onStart, because the one shut down in onStop cannot take
     * tasks again.
     */
    private ScheduledExecutorService scheduledExecutorService;
    private ScrollTask scrollTask = null;

    private List<GameInfo> installedGameList = new ArrayList<GameInfo>();
    private InstalledGameListAdapter installedAdapter = null;
    private LinearLayout installedContainer_lv = null;
    private ListView installedListView = null;

    private List<ImageView> imageViews;
    private ViewPager viewPager;
    private int[] imageResId;

    private MyHandler myHandler = new MyHandler(this);

    @Override
    protected void create() {
        super.setContentView(R.layout.activity_game_gamelist);

        initViewPager();
        initInstalledView();
        myHandler = new MyHandler(this);
    }

    @Override
    protected void onStart() {
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scrollTask = new ScrollTask(this);

        // The first tick comes after 1 second and later ticks every 2 seconds, at a fixed rate,
        // until onStop shuts the executor down.
        scheduledExecutorService.scheduleAtFixedRate(scrollTask, 1, 2,
                TimeUnit.SECONDS);
        super.onStart();
    }

    /**
     * 初始化ViewPager
     */

    private void initViewPager() {
        // There are two slides here. ScrollTask's modulo 2 depends on this count, so changing the
        // number of images means changing that constant too.
        imageResId = new int[] { R.drawable.image_game_slid1,
                R.drawable.image_game_slid2 };
        imageViews = new ArrayList<ImageView>();

        ImageView imageView;
        for (int imgResId : imageResId) {
            imageView = new ImageView(context);
            // Bitmaps come through loadBitmap, so reopening the screen reuses the cached images
            // instead of decoding them again.
            imageView.setImageBitmap(loadBitmap(imgResId));
            imageView.setScaleType(ScaleType.CENTER_CROP);
            imageViews.add(imageView);
        }

        myAdapter = new MyAdapter(imageViews);
        viewPager = (ViewPager) findViewById(R.id.vp);
        viewPager.setAdapter(myAdapter);
        viewPager.setOnPageChangeListener(this);
    }

    /**
     * 初始化已安装游戏view
     */

    private void initInstalledView() {
        installedGameList.clear();

        GameInfo gameInfo1 = new GameInfo();
        gameInfo1.name = "21点";
        gameInfo1.imageId = R.drawable.bj_icon;
        gameInfo1.description = "游戏赢金币，好礼等着你";

        installedGameList.add(gameInfo1);

        installedAdapter = new InstalledGameListAdapter(context,
                installedGameList);

        installedListView = new ListView(context);
        installedListView.setBackgroundColor(resource
                .getColor(R.color.lightgray));
        // A BitmapDrawable with no bitmap draws nothing, so the 2-pixel divider gap shows the
        // list's lightgray background.
        installedListView.setDivider(new BitmapDrawable());
        installedListView.setDividerHeight(2);
        installedListView.setAdapter(installedAdapter);
        installedListView.setOnItemClickListener(this);

        installedContainer_lv=(LinearLayout) findViewById(R.id.lv_game_gamelist_installed_container);
        installedContainer_lv.addView(installedListView);
    }

    /**
     * @method description：读取图片，优先使用内存缓存
     * @param resId
     * @return
     */

    private Bitmap loadBitmap(int resId) {
        // The cache key is the decimal string of the resource id, so each drawable has one cache
        // entry.
        String imageKey = String.valueOf(resId);
        Bitmap bmp = application.getBitmapFromMemCache(imageKey);
        // On a miss, the bitmap is read from the resource stream and stored, and later calls with
        // the same id hit the cache.
        if (bmp == null) {
            bmp = BitmapUtils.readBitmapByStream(context, resId);
            application.addBitmapToMemoryCache(imageKey, bmp);
        }

        return bmp;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onStop() {
        // Stopping the executor here ends the ticks while the screen is not visible; onStart makes
        // a new executor.
        scheduledExecutorService.shutdown();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // 避免InputMethodManager导致的内存泄露
        fixInputMethodManagerLeak(this);

        // The list is removed from its container before the reference is dropped, so the container
        // no longer holds it.
        if (installedListView != null) {
            installedContainer_lv.removeView(installedListView);
            installedListView.clearFocus();
            installedListView = null;
        }
        if (installedGameList != null) {
            installedGameList.clear();
            installedGameList = null;
        }

        if (imageViews != null) {
            imageViews.removeAll(imageViews);
        }
        scrollTask = null;


        // Pending scroll messages are removed so none are handled after destruction.
        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
            myHandler = null;
        }

        super.onDestroy();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int item) {
        // The lock is the same pager object that ScrollTask locks, so a swipe and a tick never
        // update currentItem at the same time.
        synchronized (viewPager) { // as ScrollTask, on its own thread
            currentItem = item;
        }
    }

    static class MyHandler extends WeakReferenceHandler<GameListActivity> {

        public MyHandler(GameListActivity reference) {
            super(reference);
        }

        @Override
        protected void handleMessage(GameListActivity reference, Message msg) {
            // Reads currentItem when the message is handled, so the pager goes to the latest value
            // written by either a tick or a swipe.
            reference.viewPager.setCurrentItem(currentItem);
        }
    }

    /**
     * Holds the activity weakly, so the scheduled task does not keep a destroyed screen alive;
     * once the activity is collected, the task does nothing.
     */
    private static class ScrollTask implements Runnable {

        final WeakReference<Activity> reference;

        public ScrollTask(Activity activity) {
            this.reference = new WeakReference<Activity>(activity);
        }

        @Override
        public void run() {
            GameListActivity mReference = (GameListActivity) reference.get();
            if (mReference != null) {
                synchronized (mReference.viewPager) {
                    // With two slides the index alternates: 0 becomes 1, and 1 becomes (1 + 1) % 2
                    // = 0.
                    currentItem = (currentItem + 1) % 2;
                    // The message is empty; the handler takes the page from currentItem.
                    mReference.myHandler.obtainMessage().sendToTarget();
                }
            }

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
     
        // Both branches finish this screen, so back from the next screen does not return here.
        if (application.loginState) {
            Intent intent = new Intent(this,
                    BlackjackPrepareActivity.class);
            startActivity(intent);
            finish();
        }else {
            Intent intent = new Intent(this,
                    BlackjackInitalActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
