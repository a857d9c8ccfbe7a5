/*
 * Checks the account screens under Robolectric against a BackendStub restarted for each test and
 * an image server. The flows covered are registering, recovering and changing the password,
 * changing the nickname, picking, clipping and uploading a head image, and paging through recharge
 * and exchange records. AsyncTasks run inline, so a click followed by idling the main looper
 * completes the request and its UI result. Helpers then read that result as the latest toast or
 * the next started screen. Login goes through the me page and leaves MainApplication's login state
 * and LocalAccessor's stored account for later steps. A small content provider registered as media
 * supplies one album picture to the photo screens.
 */
package com.ixvetor.ktvplantform.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvetor.apps.stagePropertyServices.models.OrderConfirmEntity;
import com.ixvetor.apps.stagePropertyServices.models.OrderEntity;
import com.ixvetor.ktvplantform.R;
import com.ixvetor.ktvplantform.local.LocalAccessor;
import com.ixvetor.ktvplantform.ui.OpenedScreens;
import com.ixvetor.ktvplantform.app.MainApplication;
import com.ixvetor.ktvplantform.photo.ClipPictureActivity;
import com.ixvetor.ktvplantform.photo.ImageGridActivity;
import com.ixvetor.ktvplantform.photo.PictureListActivity;
import com.ixvetor.ktvplantform.thrifthttp.AppClient;
import com.ixvetor.ktvplantform.thrifthttp.InitThriftFactory;
import com.ixvetor.ktvplantform.thrifthttp.OrderClient;
import com.ixvetor.prototypes.PaymentTerms;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.BackendStub;
import stubs.ImageServerStub;

/** The account screens against the backend and image stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
	@Rule
	public OpenedScreens openedScreens = new OpenedScreens();
	/**
	 * The account the password, nickname and head tests log in with; registration and records use
	 * their own phones.
	 */
	private static final String PHONE = "13800138000", PWD = "123456";
	private BackendStub stub;
	private MainApplication app;

	@Before
	public void setUp() throws Exception {
		// New backend per test, so a changed password or nickname does not reach later tests.
		stub = BackendStub.start();
		ImageServerStub.start();
		// AsyncTasks run on the calling thread at once, so each click's request finishes before
		// the looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = MainApplication.getInstance();
		app.terminalToken = AppClient.getTokenFromEntrance().Token;
		new InitThriftFactory(app.terminalToken);
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	private static <T extends Activity> T click(T activity, int id) {
		// Returns the activity so a click can be chained into next or isFinishing.
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Takes the next started intent off the queue, checks its target class and opens that
		// screen with it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return OpenedScreens.open(cls, intent);
	}

	private static String clickForToast(Activity activity, int id) {
		click(activity, id);
		// Reads the latest toast once the click and its posted work have run.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Logs in on the me page. */
	private MeActivity login(String phone, String pwd) {
		// A fresh me page for each login, returned so a test can log out from it.
		MeActivity me = Robolectric.setupActivity(MeActivity.class);
		type(me, R.id.et_me_nologin_input_account, phone);
		type(me, R.id.et_me_nologin_input_password, pwd);
		click(me, R.id.btn_me_logout_login);
		return me;
	}

	@Test
	public void registerWithTheCodeOnce() {
		String phone = "13512345678";
		RegisterActivity reg = Robolectric.setupActivity(RegisterActivity.class);
		type(reg, R.id.et_me_register_input_phone, phone);
		// Requesting a code makes the backend record it under the phone.
		assertEquals("获取验证码成功", clickForToast(reg, R.id.tv_me_register_phone_vertify));
		// Appending a digit to the real code guarantees a mismatch.
		type(reg, R.id.et_me_register_input_vertify_code, stub.lastCode(phone) + "1");
		type(reg, R.id.et_me_register_input_password, "secret1");
		type(reg, R.id.et_me_register_input_password_confirm, "secret1");
		assertEquals("验证码错误", clickForToast(reg, R.id.btn_me_register_re));
		type(reg, R.id.et_me_register_input_vertify_code, stub.lastCode(phone));
		assertEquals("注册成功,现在登录", clickForToast(reg, R.id.btn_me_register_re));
		// Success finishes the register screen.
		assertTrue(reg.isFinishing());

		RegisterActivity again = Robolectric.setupActivity(RegisterActivity.class);
		type(again, R.id.et_me_register_input_phone, phone);
		// Registering the same phone again is refused as an existing user, whatever the code.
		type(again, R.id.et_me_register_input_vertify_code, "123456");
		type(again, R.id.et_me_register_input_password, "secret1");
		type(again, R.id.et_me_register_input_password_confirm, "secret1");
		assertEquals("用户已存在", clickForToast(again, R.id.btn_me_register_re));
		MeActivity me = login(phone, "secret1");
		assertTrue(app.loginState);
		// Login stores the account locally, and logging out clears it.
		assertEquals(phone, LocalAccessor.getInstance(app).getUserInfo().account);
		click(me, R.id.btn_me_login_cancle);
		assertEquals("", LocalAccessor.getInstance(app).getUserInfo().account); // no auto-login at the next start
	}

	/** Waits (5 s at most) for the countdown button to turn so. */
	private static void waitClickable(View view, boolean clickable) throws InterruptedException {
		// Up to 50 polls of 100 ms, five seconds; the sleep comes first so the countdown timer can
		// tick.
		for (int i = 0; i < 50 && view.isClickable() != clickable; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(clickable, view.isClickable());
	}

	@Test
	public void findBackPasswordThenLogInWithIt() throws Exception {
		ActivityController<FindBackPwdActivity> screen = Robolectric.buildActivity(FindBackPwdActivity.class).setup();
		FindBackPwdActivity find = screen.get();
		type(find, R.id.et_me_findbackpwd_phone, PHONE);
		assertEquals("获取验证码成功", clickForToast(find, R.id.btn_me_findbackpwd_send_vCode));
		View send = find.findViewById(R.id.btn_me_findbackpwd_send_vCode);
		// The send button is unclickable while the countdown runs.
		waitClickable(send, false);
		// the user reads the message elsewhere and comes back: the countdown goes on to its end
		screen.pause().stop().restart().resume();
		// Remaining time 1 lets the next tick end the countdown.
		ReflectionHelpers.setField(find, "countDownTime", 1);
		waitClickable(send, true);
		type(find, R.id.et_me_findbackpwd_vcode, stub.lastCode(PHONE));
		type(find, R.id.et_me_findbackpwd_pwd, "secret2");
		type(find, R.id.et_me_findbackpwd_pwd_confirm, "secret2");
		// Confirming with the recorded code and matching passwords finishes the screen, and the
		// new password then logs in.
		assertTrue(click(find, R.id.btn_me_findbackpwd_confirm).isFinishing());
		login(PHONE, "secret2");
		assertTrue(app.loginState);
	}

	@Test
	public void changePasswordLogsOut() {
		login(PHONE, PWD);
		ResetPasswordActivity reset = Robolectric.setupActivity(ResetPasswordActivity.class);
		type(reset, R.id.et_me_reset_password_old, "wrong1");
		type(reset, R.id.et_me_reset_password_new, "secret3");
		type(reset, R.id.et_me_reset_password_confirm, "secret3");
		// A wrong old password is refused and the user stays logged in.
		assertEquals("旧密码输入错误", clickForToast(reset, R.id.btn_me_reset_password));
		assertTrue(app.loginState);
		type(reset, R.id.et_me_reset_password_old, PWD);
		assertEquals("密码修改成功", clickForToast(reset, R.id.btn_me_reset_password));
		// A successful change logs the user out.
		assertFalse(app.loginState);
		assertTrue(reset.isFinishing());
		MeActivity me = Robolectric.setupActivity(MeActivity.class);
		// A new me page shows the logged-out panel.
		assertEquals(View.VISIBLE, me.findViewById(R.id.lv_me_not_login).getVisibility());
	}

	@Test
	public void changeNickNameShowsInMyZone() {
		login(PHONE, PWD);
		ActivityController<MyZoeActivity> zone = Robolectric.buildActivity(MyZoeActivity.class).setup();
		// The nickname row of the zone opens the change-name screen.
		ChangeNameActivity change = next(click(zone.get(), R.id.rv_me_myzoe_change_nickname), ChangeNameActivity.class);
		type(change, R.id.et_me_changephone_name, "歌神");
		assertEquals("修改成功", clickForToast(change, R.id.btn_me_changename_confirm));
		assertTrue(change.isFinishing());
		zone.pause().resume();
		assertEquals("歌神", ((TextView) zone.get().findViewById(R.id.tv_me_per_center_nickname)).getText().toString());
		// A fresh backend login returns the new nickname, so the change was saved there.
		assertEquals("歌神", AppClient.login(app.terminalToken, PHONE, PWD).getNickName());
	}

	/** MediaStore with one picture. */
	public static class Media extends ContentProvider {
		/**
		 * Path of the only picture, set by the test before the provider is built.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor takes the caller's projection while the row has four values, so a
			// projection of another length makes addRow throw.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { 1, path, "1", "Camera" });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Type, insert, delete and update return null or 0 and change nothing.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void headImageFromAlbumClippedUploadedAndShown() throws Exception {
		File picture = new File(app.getCacheDir(), "album.jpg");
		// A 300×200 JPEG on disk for the album row to point at.
		ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		Media.path = picture.getPath();
		// Registered under the media authority, so MediaStore queries reach Media.
		Robolectric.buildContentProvider(Media.class).create("media");
		login(PHONE, PWD);
		ActivityController<MyZoeActivity> zone = Robolectric.buildActivity(MyZoeActivity.class).setup();

		click(zone.get(), R.id.rv_me_myzoe_change_head);
		// The album option of the change-head popup starts the picture flow.
		shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.rv_popwin_me_change_head_photoalbum).performClick();
		// Bucket list, then the first image, then the clip screen, whose confirm finishes it.
		PictureListActivity buckets = next(zone.get(), PictureListActivity.class);
		((GridView) buckets.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		ImageGridActivity grid = next(buckets, ImageGridActivity.class);
		GridView images = (GridView) grid.findViewById(R.id.gridview);
		images.getAdapter().getView(0, null, images).performClick();
		ClipPictureActivity clip = next(grid, ClipPictureActivity.class);
		assertTrue(click(clip, R.id.sure).isFinishing());

		// Resuming the zone and idling leaves the backend, the application and the head view
		// holding the clipped image.
		zone.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MyZoeActivity.imgId, stub.userByToken(app.terminalToken).headImg);
		assertNotNull(app.user.headImg);
		ImageView head = (ImageView) zone.get().findViewById(R.id.iv_me_per_center_head);
		// The view shows the very bitmap the application holds.
		assertSame(app.user.headImg, ((BitmapDrawable) head.getDrawable()).getBitmap());
		String uploaded = MyZoeActivity.imgId;
		// A second resume must not upload again, so imgId stays the same.
		zone.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("uploaded once", uploaded, MyZoeActivity.imgId);
		zone.get().onBackPressed();
	}

	private static PullToRefreshListView records(Activity activity, int container) {
		// The list is added at runtime as the container's first child.
		return (PullToRefreshListView) ((ViewGroup) activity.findViewById(container)).getChildAt(0);
	}

	/** Pulls the list for its next page. */
	private static int pull(Activity activity, int container) {
		PullToRefreshListView pull = records(activity, container);
		// The refresh listener is private, so it is read by reflection and called directly instead
		// of a pull gesture.
		PullToRefreshBase.OnRefreshListener<ListView> listener = ReflectionHelpers.getField(pull, "mOnRefreshListener");
		listener.onRefresh(pull);
		shadowOf(Looper.getMainLooper()).idle();
		return count(activity, container);
	}

	/** Pulls with a token the backend refuses, so the page fails. */
	private int refusedPull(Activity activity, int container) {
		String token = app.terminalToken;
		// The backend rejects this token, so the page request fails; finally puts the real token
		// back even if counting throws.
		app.terminalToken = "refused";
		try {
			return pull(activity, container);
		} finally {
			app.terminalToken = token;
		}
	}

	/** How many records the list holds. */
	private static int count(Activity activity, int container) {
		ListView list = records(activity, container).getRefreshableView();
		// Header and footer views are subtracted so only records are counted.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void rechargeAndExchangeRecordsPageByPage() {
		login("13600136000", "111111");
		// Eleven confirmed orders, one more than a first page of ten.
		for (int i = 0; i < 11; i++) {
			String id = OrderClient.order(Collections.singletonList(new OrderEntity(103, 1, PaymentTerms.COIN)),
					app.terminalToken).getOrdersId();
			OrderClient.orderConfirm(new OrderConfirmEntity(id, "111111"), app.terminalToken);
		}
		RechargeRecordActivity recharges = Robolectric.setupActivity(RechargeRecordActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(10, count(recharges, R.id.lv_me_recharge_record_container));
		// A refused page leaves the list at 10, so a failed pull adds nothing.
		assertEquals(10, refusedPull(recharges, R.id.lv_me_recharge_record_container));
		// The next pull loads the eleventh record, and one more finds nothing new and toasts that
		// all data is loaded.
		assertEquals(11, pull(recharges, R.id.lv_me_recharge_record_container));
		assertEquals(11, pull(recharges, R.id.lv_me_recharge_record_container));
		assertEquals("已经加载全部数据", ShadowToast.getTextOfLatestToast());

		ExchangeRecordActivity exchanges = Robolectric.setupActivity(ExchangeRecordActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(10, count(exchanges, R.id.lv_me_exchange_record_container));
		assertEquals(10, refusedPull(exchanges, R.id.lv_me_exchange_record_container));
		assertEquals(11, pull(exchanges, R.id.lv_me_exchange_record_container));
		ListView list = records(exchanges, R.id.lv_me_exchange_record_container).getRefreshableView();
		// The first record row comes right after the headers, so its position is the header count.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		// Clicking the left part of the row shows its details with the ordered item's name.
		row.findViewById(R.id.lv_listview_me_record_container_left).performClick();
		View details = row.findViewById(R.id.lv_listview_me_record_content_list_left);
		assertEquals(View.VISIBLE, details.getVisibility());
		assertEquals("青岛啤酒", ((TextView) details.findViewById(R.id.tv_listview_me_record_inside_item_name)).getText().toString());
	}
}
