/*
 * Runs Robolectric tests of the app's start-up. WelcomActivity hands off to MainActivity, either
 * directly or after the guide pager is clicked through. The app then fetches or checks a terminal
 * token and loads the host map into InitThriftFactory. The tests also cover login and logout on
 * the me page, the failure path when the host list can't be loaded, tab switching in
 * MainActivityGroup, and connectivity toasts. One BackendStub serves every test in the class, and
 * each test starts with no host map and no cached LocalAccessor. Work finished on other threads is
 * waited for with await, which keeps idling the main looper.
 */
package com.ixvetor.ktvplantform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ixvetor.apps.basicServices.EntranceService;
import com.ixvetor.apps.userServices.ValidateService;
import com.ixvetor.ktvplantform.R;
import com.ixvetor.ktvplantform.app.MainApplication;
import com.ixvetor.ktvplantform.bean.UserInfo;
import com.ixvetor.ktvplantform.local.LocalAccessor;
import com.ixvetor.ktvplantform.thrifthttp.InitThriftFactory;
import com.ixvetor.ktvplantform.ui.base.MainActivityGroup;
import com.ixvetor.ktvplantform.ui.book.BookActivity;
import com.ixvetor.ktvplantform.ui.book.BookScreensTest;
import com.ixvetor.ktvplantform.ui.game.GameListActivity;
import com.ixvetor.ktvplantform.ui.me.MeActivity;
import com.ixvetor.ktvplantform.ui.order.OrderActivity;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.BackendStub;

/** The start: guide -> MainActivity with token, host list and login, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStartTest.ShadowSdkSandboxActivityAuthority.class)
public class AppStartTest {
	/** Robolectric's package manager can't answer SDK 35's sandbox check that LocalActivityManager makes. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class ShadowSdkSandboxActivityAuthority {
		/**
		 * Answering false for every intent lets activity starts proceed as ordinary, non-sandbox
		 * launches.
		 */
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	/**
	 * One instance, started before the first test and stopped after the last, so tokens it issues
	 * in one test are not cleared for the next.
	 */
	private static BackendStub backend;
	private MainApplication app;
	/**
	 * Holds only the most recently built controller; a test that builds a second screen reassigns
	 * it, and close() tears down just that one.
	 */
	private ActivityController<?> opened;

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = BackendStub.start();
	}

	@AfterClass
	public static void stopBackend() {
		backend.stop();
	}

	@Before
	public void freshInstall() throws Exception {
		// A fresh process: no host list, and LocalAccessor bound to this test's preferences.
		InitThriftFactory.hostMap = null;
		// The field is private and static, so reflection is needed, and the null receiver in set
		// addresses the static field; the next getInstance then builds a new accessor.
		Field accessor = LocalAccessor.class.getDeclaredField("accessor");
		accessor.setAccessible(true);
		accessor.set(null, null);
		app = MainApplication.getInstance();
	}

	@After
	public void close() {
		// Stops the screen's carousel timer, which would otherwise tick on into later tests.
		if (opened != null) {
			opened.pause().stop().destroy();
		}
	}

	/**
	 * Tries up to 1000 rounds of idling the main looper and sleeping 10 ms, which gives a
	 * background result about ten seconds to be posted and run; the final assert fails the test if
	 * the condition never holds.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Starts the launcher activity and returns what it opens. */
	private MainActivity launch(boolean throughGuide) {
		// setup() drives the activity to resumed, so without the guide the welcome screen must
		// already have started its next activity by the time getNextStartedActivity is read.
		WelcomActivity welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();
		if (throughGuide) {
			ViewPager pager = (ViewPager) welcome.findViewById(R.id.vp_guide_container);
			// Moves to page index 2, then idles so the pager instantiates and lays out that page
			// before its children are searched.
			pager.setCurrentItem(2);
			shadowOf(Looper.getMainLooper()).idle();
			// Every child with a click listener is clicked rather than one found by id, so
			// whichever loaded guide page carries the entry button gets pressed.
			for (int i = 0; i < pager.getChildCount(); i++) {
				if (pager.getChildAt(i).hasOnClickListeners()) {
					pager.getChildAt(i).performClick();
				}
			}
		}
		// The started intent is replayed into a real MainActivity, so any extras WelcomActivity
		// put on it reach the screen under test.
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		opened = Robolectric.buildActivity(MainActivity.class, next).setup();
		return (MainActivity) opened.get();
	}

	@Test
	public void freshInstallGoesThroughTheGuideAndGetsTokenAndHosts() throws Exception {
		MainActivity main = launch(true);
		// A non-null hostMap marks that the background token and host-list work has finished; the
		// tests below wait on it before reading either.
		await(() -> InitThriftFactory.hostMap != null);
		String token = LocalAccessor.getInstance(app).getToken();
		// The token saved in preferences must equal the one held in memory, and the backend must
		// accept it.
		assertEquals(token, app.terminalToken);
		assertTrue(backend.tokenIsValid(token));
		assertNotNull(InitThriftFactory.hostMap.get(ValidateService.class));
		// Page 0, the game lobby, lists the game.
		assertEquals("21点", ((TextView) main.findViewById(R.id.tv_game_gamelist_gamename)).getText().toString());
	}

	private void login(MainActivity main, String phone, String pwd) {
		((EditText) main.findViewById(R.id.et_me_nologin_input_account)).setText(phone);
		((EditText) main.findViewById(R.id.et_me_nologin_input_password)).setText(pwd);
		main.findViewById(R.id.btn_me_logout_login).performClick();
	}

	@Test
	public void meLoginRefusedThenAcceptedThenLogout() throws Exception {
		MainActivity main = launch(true);
		await(() -> InitThriftFactory.hostMap != null);
		// Switches MainActivity to the me page, where the login form is.
		main.findViewById(R.id.iv_toobar_me).performClick();
		// A five-digit number fails the local format check, so its toast is there at once and no
		// await is needed.
		login(main, "12345", "123456");
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		// A well-formed number with a wrong password reaches the backend, so the rejection toast
		// arrives later and is awaited.
		login(main, "13800138000", "wrong1");
		await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		login(main, "13800138000", "123456");
		await(() -> app.loginState);
		assertEquals(View.VISIBLE, main.findViewById(R.id.lv_me_login_already).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.lv_me_not_login).getVisibility());
		assertEquals("麦霸小王", ((TextView) main.findViewById(R.id.tv_me_name)).getText().toString());
		assertEquals("1800", ((TextView) main.findViewById(R.id.tv_me_coin)).getText().toString());
		// The accepted account is stored locally as well as shown.
		assertEquals("13800138000", LocalAccessor.getInstance(app).getUserInfo().account);

		// The logout checks that follow have no await, so the state must change synchronously on
		// the click.
		main.findViewById(R.id.btn_me_login_cancle).performClick();
		assertTrue(!app.loginState);
		assertEquals(View.VISIBLE, main.findViewById(R.id.lv_me_not_login).getVisibility());
		assertEquals("", LocalAccessor.getInstance(app).getUserInfo().account); // no auto-login at the next start
	}

	@Test
	public void savedTokenIsCheckedAndTheSavedAccountLogsIn() throws Exception {
		// Issuing a token straight from the backend and saving it with an account makes the start
		// look like a later launch; launch(false) then expects no guide and an automatic login
		// with the saved account.
		String token = backend.getTerminalToken(null, null, null).Token;
		LocalAccessor local = LocalAccessor.getInstance(app);
		local.updateToken(token);
		UserInfo saved = new UserInfo();
		saved.account = "13900139000";
		saved.password = "654321";
		local.updateUserInfo(saved);

		MainActivity main = launch(false);
		await(() -> app.loginState);
		assertEquals(token, app.terminalToken);
		// The nickname the backend holds for this token must be the one the me page shows after
		// the automatic login.
		assertEquals("夜猫子", backend.userByToken(token).nickName);
		main.findViewById(R.id.iv_toobar_me).performClick();
		assertEquals("夜猫子", ((TextView) main.findViewById(R.id.tv_me_name)).getText().toString());
	}

	@Test
	public void hostListFailureIsToldAndClosesTheDialog() throws Exception {
		String token = backend.getTerminalToken(null, null, null).Token;
		LocalAccessor.getInstance(app).updateToken(token);
		new InitThriftFactory(token); // the saved token checks out against these hosts
		System.setProperty(InitThriftFactory.ENTRANCE_PROPERTY, backend.url(Object.class)); // then the host list: 404
		// The finally block points the entrance property back at EntranceService, so later tests
		// load hosts normally even if an assert here fails.
		try {
			launch(false);
			await(() -> "网络连接超时".equals(ShadowToast.getTextOfLatestToast()));
			// The progress dialog must be dismissed on failure, not only the toast shown.
			assertTrue(!ShadowDialog.getLatestDialog().isShowing());
			// Before the second run the first screen is destroyed, the toast history is reset so
			// the earlier toast can't satisfy the wait, and the in-memory token is cleared.
			opened.pause().stop().destroy();
			ShadowToast.reset();
			app.terminalToken = null;
			opened = Robolectric.buildActivity(MainActivityGroup.class).setup();
			await(() -> "网络连接超时".equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		} finally {
			System.setProperty(InitThriftFactory.ENTRANCE_PROPERTY, backend.url(EntranceService.class));
		}
	}

	@Test
	public void locationGoesOnAfterPauseAndResume() {
		MainActivity main = launch(true);
		main.findViewById(R.id.iv_toobar_book).performClick();
		// A pause and resume cycle comes before the fix, so the label updating afterwards shows
		// that location updates still arrive after resuming.
		opened.pause().resume();
		BookScreensTest.fixAtTheLake();
		// The label puts longitude first and latitude second, matching 120.186564 and 30.254247
		// set in fixAtTheLake.
		assertEquals("120.186564,30.254247", ((TextView) main.findViewById(R.id.tv_book_mylocation)).getText().toString());
	}

	@Test
	public void groupTabBarSwitchesTheFourScreens() throws Exception {
		opened = Robolectric.buildActivity(MainActivityGroup.class).setup();
		MainActivityGroup group = (MainActivityGroup) opened.get();
		GridView bar = (GridView) group.findViewById(R.id.gv_bar);
		// Grid positions 0 to 3 map to these classes in order.
		Class<?>[] tabs = { GameListActivity.class, OrderActivity.class, BookActivity.class, MeActivity.class };
		// Clicking from the last tab back to the first moves away from the group's starting screen
		// on the first click, and after each click the current local activity must be that tab's
		// class.
		for (int i = tabs.length - 1; i >= 0; i--) {
			bar.performItemClick(bar.getChildAt(i), i, i);
			assertEquals(tabs[i], group.getLocalActivityManager().getCurrentActivity().getClass());
		}
		// The group also runs the token and host fetch, and it is checked only after all four tabs
		// have been shown.
		await(() -> InitThriftFactory.hostMap != null);
		assertEquals(LocalAccessor.getInstance(app).getToken(), app.terminalToken);
	}

	@Test
	public void connectivityChangeIsToasted() {
		// The broadcast goes through the application context, and idling delivers it to the
		// receiver on the main thread.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("网络已连接", ShadowToast.getTextOfLatestToast());
		// a device without mobile data has no NetworkInfo for it
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// The intent is identical to the first, so the different toast can only come from the
		// receiver reading the changed network state.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("网络已断开", ShadowToast.getTextOfLatestToast());
	}
}
