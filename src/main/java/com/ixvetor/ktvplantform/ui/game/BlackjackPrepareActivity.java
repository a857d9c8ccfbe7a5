/*
 * Shows the full-screen blackjack preparation screen: a surface view placed in a container,
 * buttons for settings, going back and quick start, and a ranking list loaded in the background.
 * onStart rebuilds the surface and the buttons, then starts GetRankingList with the application's
 * terminal token. onResume switches the shared SoundPlayer to the prepare state and starts the
 * surface's thread. onPause closes the settings popup and stops the prepare music. GetRankingList
 * holds the screen only through a weak reference, and a successful result reaches the screen
 * through initFriendList, which fills the inflated ListView and puts it in its container.
 */
package com.ixvetor.ktvplantform.ui.game;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixvetor.joy.services.models.RankingListDetail;
import com.ixvetor.joy.services.models.RankingListResult;
import com.ixvetor.ktvplantform.R;
import com.ixvetor.ktvplantform.thrifthttp.GameClient;
import com.ixvetor.ktvplantform.ui.MainActivity;
import com.ixvetor.ktvplantform.ui.base.BaseActivity;
import com.ixvetor.ktvplantform.ui.game.adapter.FriendListAdapter;
import com.ixvetor.ktvplantform.ui.game.popwin.SettingPopwin;
import com.ixvetor.ktvplantform.ui.game.surface.BlackjackPrepareSurfaceView;
import com.ixvetor.ktvplantform.utils.ActivityUtils;
import com.ixvetor.prototypes.GenericStates;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 21点准备界面
 */
@SuppressLint("UseSparseArrays")
public class BlackjackPrepareActivity extends BaseActivity implements
        OnClickListener {
    private BlackjackPrepareSurfaceView bjPrepareSv = null;

    private Button setting_btn, back_btn, quickPlay_btn;// 设置/返回/快速开始button

    private SettingPopwin settingPopwin = null;

    private LinearLayout surfaceContainer_lv = null, listContainer = null;// surface/listview父容器

    private ListView fdListView = null;

    private volatile int rkFlag = 0;

    private FriendListAdapter friendListAdapter = null;

    private List<RankingListDetail> rankingList = new ArrayList<RankingListDetail>();

    @Override
    protected void create() {
        // The full-screen flag goes on the window before the content view is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置全屏
        super.setContentView(R.layout.bj_activity_game_bj_prepare);

        // The popup is built once here. onClick rebuilds it only if it is null, and onPause calls
        // closePopWin on it without a null check, so it has to exist before the first pause.
        settingPopwin = new SettingPopwin(this, width, height, soundPlayer);
    }

    @Override
    protected void onStart() {
        super.onStart();

        addSurfaceView();
        initBasicView();

        // Each onStart launches a fresh request. The task shows a progress dialog before it runs
        // and closes it when the result comes back.
        new GetRankingList(this).execute(application.terminalToken);
    }

    @Override
    protected void onResume() {
        // Music is enabled and the state set to prepare before the surface thread starts, so
        // SoundPlayer picks the prepare track rather than the in-game one. The static musicOpen
        // flag must also be true for anything to play.
        soundPlayer.is_musicOpen = true;
        soundPlayer.setGameState(SoundPlayer.STATE_PREPARE);
        // onStart has already added a surface, so the field is null here only if it was cleared,
        // as onDestroy does.
        if (bjPrepareSv == null)
            addSurfaceView();
        bjPrepareSv.startThread();
        super.onResume();
    }

    /**
     * @method description：加载预览界面
     */
    private void addSurfaceView() {
        surfaceContainer_lv = (LinearLayout) findViewById(R.id.lv_prepare_surface_container);
        // Clearing first keeps a single surface in the container, because onStart runs again each
        // time the activity comes back from being stopped.
        surfaceContainer_lv.removeAllViews(); // the last start's surface
        bjPrepareSv = new BlackjackPrepareSurfaceView(context, width, height);
        surfaceContainer_lv.addView(bjPrepareSv);
    }

    /**
     * @method description：初始化界面
     */
    private void initBasicView() {
        setting_btn = (Button) findViewById(R.id.btn_prepare_setting);
        back_btn = (Button) findViewById(R.id.btn_prepare_back);
        quickPlay_btn = (Button) findViewById(R.id.btn_prepare_quickplay);
        listContainer = (LinearLayout) findViewById(R.id.ll_prepare_listContainer);
        // The list is inflated without a parent. It joins listContainer only once ranking data
        // arrives, in initFriendList.
        fdListView = (ListView) factory.inflate(
                R.layout.bj_listview_prepare_fdslist, null);
        setting_btn.setOnClickListener(this);
        back_btn.setOnClickListener(this);
        quickPlay_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each button first plays effect key 1 once (loop 0) before it acts.
        switch (v.getId()) {
            case R.id.btn_prepare_setting:
                soundPlayer.playSounds(1, 0);
                if (settingPopwin == null)
                    settingPopwin = new SettingPopwin(this, width, height,
                            soundPlayer);
                settingPopwin.setData();
                settingPopwin.showPopwin();
                break;
            case R.id.btn_prepare_back:
                soundPlayer.playSounds(1, 0);
                // Going through onBackPressed also applies the transition animation and opens
                // MainActivity.
                onBackPressed();
                break;
            case R.id.btn_prepare_quickplay:
                soundPlayer.playSounds(1, 0);
                jump2Activity(this, BlackjackInGameActivity.class);
                break;
            default:
                break;
        }
    }

    public View getView() {
        return setting_btn;
    }

    @Override
    protected void onPause() {
        settingPopwin.closePopWin();
        // Only the prepare track is paused and rewound here; the in-game track is left untouched.
        soundPlayer.stopBgMusicBeforeGame();
        super.onPause();

    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, an animation is set and MainActivity is opened
        // explicitly, so back from this screen leads to the main screen.
        super.onBackPressed();
        ActivityUtils.setTheAnimation(this);

        jump2Activity(this, MainActivity.class, 0);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // 避免InputMethodManager导致的内存泄露
        fixInputMethodManagerLeak(this);

        // Emptying the container and dropping the field detaches the surface view before the
        // activity goes away.
        if (surfaceContainer_lv != null) {
            surfaceContainer_lv.removeAllViews();
            bjPrepareSv = null;
        }

        super.onDestroy();
    }


    /**
     * 初始化排行榜
     * 
     * @param result
     */
    private void initFriendList(RankingListResult result) {
        // Clearing first keeps one list in the container when the request from a later onStart
        // finishes.
        listContainer.removeAllViews();
        List<RankingListDetail> rankingList = result.getDetails();
        // The adapter is built on the details list taken from this result.
        friendListAdapter = new FriendListAdapter(context, rankingList);
        fdListView.setAdapter(friendListAdapter);
        listContainer.addView(fdListView);
    }

    /**
     * Fetches the ranking list off the UI thread. The WeakReference lets the activity be collected
     * while the request is still running.
     */
    private static class GetRankingList extends
            AsyncTask<String, Integer, RankingListResult> {
        private WeakReference<BlackjackPrepareActivity> mActivity;

        public GetRankingList(BlackjackPrepareActivity activity) {
            mActivity = new WeakReference<BlackjackPrepareActivity>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mActivity.get() == null)
                onCancelled();
            mActivity.get().showProgressDialog();

        }

        @Override
        protected RankingListResult doInBackground(String... params) {
            if (mActivity.get() == null)
                onCancelled();
            // params[0] is the terminal token that onStart passes to execute.
            RankingListResult rankingListRe = GameClient
                    .getRankingList(params[0]);
            // The result is passed on only when its state is SUCCESS. A null result, DENIED,
            // ERROR, FAILED or any other state gives null, so onPostExecute just closes the dialog
            // and leaves the list empty.
            if (rankingListRe == null)
                return null;
            if (rankingListRe.state == GenericStates.DENIED
                    || rankingListRe.state == GenericStates.ERROR
                    || rankingListRe.state == GenericStates.FAILED)
                return null;
            if (rankingListRe.state == GenericStates.SUCCESS)
                return rankingListRe;
            return null;
        }

        @Override
        protected void onPostExecute(RankingListResult result) {
            BlackjackPrepareActivity activity = mActivity.get();
            if (activity == null) // the screen is gone
                return;
            // The dialog is closed whether or not the request succeeded.
            activity.closeProgressDialog();
            if (result != null)
                activity.initFriendList(result);
        }
    }
}
