/*
 * Walks the blackjack lobby under Robolectric against a BackendStub that is restarted for each
 * test. It covers the main and game lists with their turning carousel, the login and registration
 * screen, and the prepare screen with its ranking, drawn nickname and coins, and settings popup.
 * Each screen is opened through OpenedScreens from the intent the previous screen started, so
 * every step also checks which screen came next. AsyncTasks run inline by default, and helpers
 * idle or poll the main looper for work posted from timers. Private internals, such as the prepare
 * surface's drawing and an inner ranking task, are reached by reflection.
 */
package com.ixvetor.ktvplantform.ui.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvetor.joy.services.models.RankingListResult;
import com.ixvetor.ktvplantform.R;
import com.ixvetor.ktvplantform.ui.OpenedScreens;
import com.ixvetor.ktvplantform.app.MainApplication;
import com.ixvetor.ktvplantform.thrifthttp.AppClient;
import com.ixvetor.ktvplantform.thrifthttp.InitThriftFactory;
import com.ixvetor.ktvplantform.ui.MainActivity;
import com.ixvetor.ktvplantform.ui.base.BaseActivity;
import com.ixvetor.ktvplantform.ui.game.surface.BjSurfaceView;
import com.ixvetor.ktvplantform.utils.HttpUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.BackendStub;
import stubs.ImageServerStub;

/** The blackjack lobby: game list, login and register screen, prepare screen with ranking and settings. */
@RunWith(RobolectricTestRunner.class)
public class LobbyScreensTest {
    @Rule
    public OpenedScreens openedScreens = new OpenedScreens();
    private BackendStub stub;
    private MainApplication app;

    @Before
    public void setUp() throws Exception {
        // A new backend per test, so registrations and head images don't carry into later tests.
        stub = BackendStub.start();
        app = MainApplication.getInstance();
        // Each test takes a new entrance token and builds InitThriftFactory with it.
        app.terminalToken = AppClient.getTokenFromEntrance().Token;
        new InitThriftFactory(app.terminalToken);
        // AsyncTasks run on the calling thread as soon as they are executed, so a click returns
        // with its request done; one test replaces this with a queue.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent started(Activity from, Class<?> type) {
        // getNextStartedActivity removes the intent it returns, so successive calls check the
        // started screens in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends Activity> T open(Activity from, Class<T> type) {
        return OpenedScreens.open(type, started(from, type));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs what the click posted to the main looper.
        idle();
    }

    private static View child(Activity a, int id) {
        // These containers hold one view added at runtime, and the first child is that list or
        // surface.
        return ((ViewGroup) a.findViewById(id)).getChildAt(0);
    }

    private static String row(ListView list, int position) {
        // Builds a row afresh with no view to reuse and joins the account and coin texts with a
        // space, such as name 2500.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tv_item_listview_fdl_account)).getText() + " "
                + ((TextView) row.findViewById(R.id.tv_item_listview_fdl_coin)).getText();
    }

    /** Runs the main looper until the condition holds (timers and the carousel tick on threads of their own). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 polls of 100 ms, about ten seconds; the sleep comes first so the timer threads
        // get time before the looper is drained.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The carousel turns by itself to the other of its two pages. */
    private static void assertTurns(ViewPager carousel) throws InterruptedException {
        int page = carousel.getCurrentItem();
        // With two pages the next one is (page + 1) % 2: from 0 it waits for 1, and from 1 for 0.
        waitFor(() -> carousel.getCurrentItem() == (page + 1) % 2);
    }

    /** The texts the prepare surface draws (nickname, coins), once its surface is created. */
    private static String drawnText(BlackjackPrepareActivity prepare) throws Exception {
        SurfaceView sv = (SurfaceView) child(prepare, R.id.lv_prepare_surface_container);
        for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
            try {
                // Firing surfaceCreated on every registered callback lets the surface pick up its
                // data before the draw.
                cb.surfaceCreated(sv.getHolder());
            } catch (IllegalThreadStateException e) {
                // the fake holder has no Surface, so the drawing thread onResume started has died
            }
        }
        // A 100×100 canvas is enough because only the text draw calls are read back, not pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        canvas.save();
        Method draw = BjSurfaceView.class.getDeclaredMethod("drawBitmap", Canvas.class, Paint.class);
        draw.setAccessible(true);
        // drawBitmap is private, so it is invoked by reflection with the canvas and a new Paint.
        draw.invoke(sv, canvas, new Paint());
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            // Each drawn text is followed by '|', so a nickname and coins read as name|1800|.
            text.append(shadowOf(canvas).getDrawnTextEvent(i).text).append('|');
        }
        return text.toString();
    }

    private static BlackjackPrepareActivity logIn(BlackjackInitalActivity inital, String phone, String pwd) {
        type(inital, R.id.et_inital_account, phone);
        type(inital, R.id.et_inital_pwd, pwd);
        click(inital, R.id.btn_inital_login);
        // A successful login finishes the login screen, and the prepare screen is then opened from
        // its intent.
        assertTrue(inital.isFinishing());
        return open(inital, BlackjackPrepareActivity.class);
    }

    private static BlackjackPrepareActivity loggedIn() {
        // Opened without an intent and logged in as the default test account.
        return logIn(OpenedScreens.open(BlackjackInitalActivity.class, null), "13800138000", "123456");
    }

    @Test
    public void loggedOutGameRowLogsInToPrepareWithCoinsAndRanking() throws Exception {
        MainActivity main = OpenedScreens.open(MainActivity.class, null);
        assertTurns((ViewPager) main.findViewById(R.id.vp));
        ((ListView) child(main, R.id.lv_game_gamelist_installed_container)).performItemClick(null, 0, 0);
        // The carousel has already turned on its own, and the first installed game row opens the
        // login screen.
        BlackjackInitalActivity inital = open(main, BlackjackInitalActivity.class);

        // the user's head image, on the image stand-in
        ImageServerStub.start();
        // An image server is running so the head upload can go through.
        String upload = HttpUtils.postPersonalInfo(main.getString(R.string.upload_head_url), new File("src/main/res/drawable/bj_img_head.png"));
        AppClient.login(app.terminalToken, "13800138000", "123456");
        // The backend user's head id is the upload result without its first two characters and its
        // extension.
        stub.userByToken(app.terminalToken).headImg = upload.substring(2, upload.lastIndexOf('.'));

        type(inital, R.id.et_inital_account, "13800138000");
        // A wrong password keeps the user logged out.
        type(inital, R.id.et_inital_pwd, "wrong");
        click(inital, R.id.btn_inital_login);
        assertFalse(app.loginState);
        BlackjackPrepareActivity prepare = logIn(inital, "13800138000", "123456");
        assertTrue(app.loginState);

        ListView ranking = (ListView) child(prepare, R.id.ll_prepare_listContainer);
        // Rows read as account and coin pairs from the backend's ranking.
        assertEquals("夜猫子 2500", row(ranking, 0));
        assertEquals("麦霸小王 1800", row(ranking, 1));
        // The nickname and coins drawn by the surface come from the logged-in account.
        assertEquals("麦霸小王|1800|", drawnText(prepare));
        // The head image is loaded after the draw, so the looper is idled before checking it.
        idle();
        assertNotNull(app.user.headImg);

        click(prepare, R.id.btn_prepare_quickplay);
        started(prepare, BlackjackInGameActivity.class);
        click(prepare, R.id.btn_prepare_back);
        // Back opens the main screen with a num extra of 0 and finishes the prepare screen; -1 is
        // only the default for a missing extra.
        assertEquals(0, started(prepare, MainActivity.class).getIntExtra("num", -1));
        assertTrue(prepare.isFinishing());
    }

    @Test
    public void gameListTurnsAndTakesALoggedInUserToPrepare() throws Exception {
        // Logged in first, so the game row skips the login screen.
        loggedIn();
        GameListActivity list = OpenedScreens.open(GameListActivity.class, null);
        assertTurns((ViewPager) list.findViewById(R.id.vp));
        ((ListView) child(list, R.id.lv_game_gamelist_installed_container)).performItemClick(null, 0, 0);
        started(list, BlackjackPrepareActivity.class);
        assertTrue(list.isFinishing());
    }

    @Test
    public void registerFromTheGameScreenThenLogIn() throws Exception {
        BlackjackInitalActivity inital = OpenedScreens.open(BlackjackInitalActivity.class, null);
        click(inital, R.id.btn_inital_register);
        // Register hides the login panel.
        assertEquals(View.GONE, inital.findViewById(R.id.rl_inital_login).getVisibility());
        type(inital, R.id.et_inital_reg_phone, "13500135000");
        click(inital, R.id.tv_inital_get_code);
        TextView getCode = inital.findViewById(R.id.tv_inital_get_code);
        // The code button shows a countdown between 50 and 59 seconds and stops taking clicks.
        waitFor(() -> getCode.getText().toString().matches("5\\d秒") && !getCode.isClickable());
        // Setting the remaining time to 1 lets the next tick end the countdown.
        ReflectionHelpers.setField(inital, "countDownTime", 1);
        waitFor(() -> getCode.getText().length() == 0 && getCode.isClickable());
        // The backend keeps the last code it sent for each phone.
        type(inital, R.id.et_inital_reg_code, stub.lastCode("13500135000"));
        click(inital, R.id.btn_inital_reg_confirm);
        assertEquals(View.VISIBLE, inital.findViewById(R.id.rl_inital_set_pwd).getVisibility());
        type(inital, R.id.et_inital_setpwd_pwd, "secret1");
        type(inital, R.id.et_inital_setpwd_confirm_pwd, "secret2");
        click(inital, R.id.btn_inital_setpwd_confirm);
        // Mismatched passwords give a toast and keep the set-password panel.
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        type(inital, R.id.et_inital_setpwd_confirm_pwd, "secret1");
        click(inital, R.id.btn_inital_setpwd_confirm);
        assertEquals(View.VISIBLE, inital.findViewById(R.id.rl_inital_login).getVisibility());
        assertEquals(View.GONE, inital.findViewById(R.id.rl_inital_set_pwd).getVisibility());
        // A new account draws its phone as its nickname and 0 coins.
        assertEquals("13500135000|0|", drawnText(logIn(inital, "13500135000", "secret1")));

        inital = OpenedScreens.open(BlackjackInitalActivity.class, null);
        click(inital, R.id.btn_inital_exit);
        assertEquals(0, started(inital, MainActivity.class).getIntExtra("num", -1));
    }

    @Test
    public void screensComingBackKeepOneSurfaceAndARankingForAGoneScreenIsDropped() throws Exception {
        ActivityController<BlackjackInitalActivity> inital = Robolectric.buildActivity(BlackjackInitalActivity.class).setup();
        ActivityController<BlackjackPrepareActivity> prepare = Robolectric.buildActivity(BlackjackPrepareActivity.class).setup();
        // Restarting each screen once must not add a second surface view to its container.
        inital.pause().stop().restart().resume();
        prepare.pause().stop().restart().resume();
        assertEquals(1, ((ViewGroup) inital.get().findViewById(R.id.lv_inital_surface_container)).getChildCount());
        assertEquals(1, ((ViewGroup) prepare.get().findViewById(R.id.lv_prepare_surface_container)).getChildCount());

        // GetRankingList is an inner task of the prepare screen; it is built for the live screen,
        // its weak reference is then cleared, and onPostExecute with a null result must return
        // without throwing.
        Object ranking = ReflectionHelpers.callConstructor(Class.forName(BlackjackPrepareActivity.class.getName() + "$GetRankingList"),
                ClassParameter.from(BlackjackPrepareActivity.class, prepare.get()));
        ReflectionHelpers.setField(ranking, "mActivity", new WeakReference<BlackjackPrepareActivity>(null));
        ReflectionHelpers.callInstanceMethod(ranking, "onPostExecute", ClassParameter.from(RankingListResult.class, null));
        // Both screens were built outside OpenedScreens, so they are torn down here.
        inital.pause().stop().destroy();
        prepare.pause().stop().destroy();
    }

    @Test
    public void aFailedCodeRequestLetsTheUserAskAgain() throws Exception {
        List<Runnable> requests = new ArrayList<Runnable>();
        // Requests are queued instead of run, so the code request can be made to fail later.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        BlackjackInitalActivity inital = OpenedScreens.open(BlackjackInitalActivity.class, null);
        click(inital, R.id.btn_inital_register);
        type(inital, R.id.et_inital_reg_phone, "13500135000");
        click(inital, R.id.tv_inital_get_code);
        TextView getCode = inital.findViewById(R.id.tv_inital_get_code);
        waitFor(() -> getCode.getText().toString().matches("5\\d秒") && !getCode.isClickable());
        // With the countdown stopped it cannot reset the button itself, so only the failed request
        // can.
        ReflectionHelpers.setField(inital, "countDownTime", 0); // no more ticks
        // With the backend stopped, the queued request fails when run.
        stub.stop();
        requests.forEach(Runnable::run);
        idle();
        // The failure resets the button to empty and clickable.
        assertTrue(getCode.getText().length() == 0 && getCode.isClickable());
    }

    @Test
    public void settingsSwitchSoundAndMusicOffAndOnThenChangeAccount() {
        BlackjackPrepareActivity prepare = loggedIn();
        // The static background music of the lobby is already playing after login.
        MediaPlayer music = ReflectionHelpers.getStaticField(SoundPlayer.class, "bg_music_before_game");
        assertTrue(music.isPlaying());
        click(prepare, R.id.btn_prepare_setting);
        View popup = shadowOf(prepare.getApplication()).getLatestPopupWindow().getContentView();
        // The settings popup shows the account's phone as its nickname.
        assertEquals("13800138000", ((TextView) popup.findViewById(R.id.tv_popwin_prepare_setting_nick)).getText().toString());

        popup.findViewById(R.id.iv_popwin_prepare_setting_sound_close).performClick();
        // Each close switch clears its static flag and shows the matching open switch.
        assertFalse(SoundPlayer.soundOpen);
        assertEquals(View.VISIBLE, popup.findViewById(R.id.iv_popwin_prepare_setting_sound_open).getVisibility());
        popup.findViewById(R.id.iv_popwin_prepare_setting_sound_open).performClick();
        assertTrue(SoundPlayer.soundOpen);
        assertEquals(View.VISIBLE, popup.findViewById(R.id.iv_popwin_prepare_setting_sound_close).getVisibility());

        popup.findViewById(R.id.iv_popwin_prepare_setting_music_close).performClick();
        // Music off clears the flag and stops playback, and music on restarts both.
        assertFalse(SoundPlayer.musicOpen || music.isPlaying());
        popup.findViewById(R.id.iv_popwin_prepare_setting_music_open).performClick();
        assertTrue(SoundPlayer.musicOpen && music.isPlaying());

        popup.findViewById(R.id.btn_popwin_prepare_setting_changeAccount).performClick();
        started(prepare, BlackjackInitalActivity.class);
        assertTrue(prepare.isFinishing());

        // released with the music stopped, the player lets its tracks go
        SoundPlayer player = ReflectionHelpers.getStaticField(BaseActivity.class, "soundPlayer");
        player.stopAllMusic();
        player.release();
        new SoundPlayer(app); // new tracks for the screens after
        // After release, the old MediaPlayer is in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
    }
}
