/*
 * Tests the book page inside MainActivity, opened on page 2 through the "num" extra, along with
 * BookActivity, BookDetailsActivity and the single-venue and all-venue map screens, using
 * CloudSearchStub and BackendStub. Before each test, AsyncTasks are set to run inline and
 * MainActivity's static paging, keyword and location fields are reset by reflection, so every test
 * starts on page 1 with no keyword and no fix. The helpers drive the UI. pull fakes a
 * pull-to-refresh drag, choose picks a row from a filter popup, shown and names read the adapter
 * behind the list, and withDescription finds map markers by content description. Tests that need
 * to control when a fetch lands swap in an executor that only queues tasks.
 */
package com.ixvetor.ktvplantform.ui.book;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvetor.ktvplantform.R;
import com.ixvetor.ktvplantform.ui.OpenedScreens;
import com.ixvetor.ktvplantform.app.MainApplication;
import com.ixvetor.ktvplantform.bean.BookDetails;
import com.ixvetor.ktvplantform.ui.MainActivity;
import com.ixvetor.ktvplantform.ui.book.adapter.BookAdapter;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.BackendStub;
import stubs.CloudSearchStub;

/** The book page (MainActivity page 2), venue details and the two map screens, against the cloud search stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BookScreensTest {
	/**
	 * After each test, this closes the screens that were opened through OpenedScreens.open.
	 */
	@Rule
	public OpenedScreens openedScreens = new OpenedScreens();
	private MainActivity main;
	private PullToRefreshListView pullList;

	/**
	 * Both servers are started before the first test of the class.
	 */
	@BeforeClass
	public static void servers() throws Exception {
		CloudSearchStub.start();
		BackendStub.start();
	}

	@Before
	public void freshProcess() throws Exception {
		// Each AsyncTask's background part runs immediately on the submitting thread, while its
		// result is still delivered through the main looper, so idle() is what puts it on screen.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// MainActivity's statics as a new process has them
		String[][] statics = { { "currentPageNum", "1" }, { "rowCount", "0" }, { "keywords", "" }, { "locationLatitude", null }, { "locationLongitude", null } };
		for (String[] s : statics) {
			Field f = MainActivity.class.getDeclaredField(s[0]);
			f.setAccessible(true);
			// int fields get Integer.valueOf of the string, and every other field gets the string
			// as it stands, null included; so currentPageNum becomes 1, rowCount 0, and the two
			// location fields null.
			f.set(null, f.getType() == int.class ? (Object) Integer.valueOf(s[1]) : s[1]);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("num", 2);
		main = OpenedScreens.open(MainActivity.class, intent);
		// Idling lets page 1 load and the list lay out; the PullToRefreshListView has no id of its
		// own and is taken as the container's first child.
		idle();
		pullList = (PullToRefreshListView) ((ViewGroup) main.findViewById(R.id.lv_book_container)).getChildAt(0);
	}

	/** Runs what is due on the main thread, a frame's layout included. */
	private static void idle() {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** A network fix at 乐声KTV(西湖店), as the phone reports it. */
	public static void fixAtTheLake() {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLongitude(120.186564);
		fix.setLatitude(30.254247);
		fix.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The shadow delivers the fix to listeners registered with the LocationManager, and idling
		// then runs the screen updates it posts.
		shadowOf(manager).simulateLocation(fix);
		idle();
	}

	private ArrayList<BookDetails> shown() {
		// The list has a header row, so its adapter is a HeaderViewListAdapter; reading through
		// getWrappedAdapter counts venues only, leaving out headers and footers.
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) pullList.getRefreshableView().getAdapter();
		ArrayList<BookDetails> shown = new ArrayList<BookDetails>();
		for (int i = 0; i < adapter.getWrappedAdapter().getCount(); i++)
			shown.add((BookDetails) adapter.getWrappedAdapter().getItem(i));
		return shown;
	}

	private ArrayList<String> names() {
		ArrayList<String> names = new ArrayList<String>();
		for (BookDetails venue : shown())
			names.add(venue.name);
		return names;
	}

	/** Scrolls to the end (or the top) of the list and drags it on past. */
	private void pull(boolean up) {
		// Ten scrolls of 300 px (3000 px) reach the list's end when up is true, or its top
		// otherwise. Ten 40 px moves (400 px) then drag past that edge, upward to load the next
		// page or downward to refresh. Every event shares one timestamp.
		for (int i = 0; i < 10; i++)
			pullList.getRefreshableView().scrollListBy(up ? 300 : -300);
		long t = SystemClock.uptimeMillis();
		int step = up ? -40 : 40;
		pullList.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
		for (int i = 1; i <= 10; i++)
			pullList.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 200 + step * i, 0));
		pullList.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 200 + step * 10, 0));
		idle();
	}

	/**
	 * Opens the popup behind the handle, takes the latest popup window the application shows, and
	 * clicks the row at that index. Idling then applies the reload it starts.
	 */
	private void choose(int handle, int item) {
		main.findViewById(handle).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = popup.getContentView().findViewById(R.id.popWin_listView);
		items.performItemClick(items.getChildAt(item), item, item);
		idle();
	}

	/**
	 * Matches on content description, which is how markers are found; returns the first hit, or
	 * null so callers can assert absence or presence.
	 */
	private static View withDescription(View root, String description) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		return found.isEmpty() ? null : found.get(0);
	}

	@Test
	public void listPagesByPulling() {
		// The first page holds 20 venues.
		assertEquals(20, names().size());
		assertEquals("星光KTV(庆春店)", names().get(0)); // nearest first
		pull(true);
		assertEquals(25, names().size()); // the 26th lies beyond 50 km
		assertEquals(25, MainApplication.getInstance().ktvList.size());
		pull(true);
		assertEquals("没有相关数据", ShadowToast.getTextOfLatestToast());
		// Pulling down reloads page 1, so the 25 accumulated rows drop back to 20.
		pull(false);
		assertEquals(20, names().size());
		// The refresh indicator must be cleared once the load completes.
		assertFalse(pullList.isRefreshing());
	}

	@Test
	public void bookActivityPagesByPulling() {
		BookActivity book = Robolectric.buildActivity(BookActivity.class).setup().get();
		idle();
		pullList = (PullToRefreshListView) ((ViewGroup) book.findViewById(R.id.lv_book_container)).getChildAt(0);
		assertEquals(20, names().size());
		pull(true);
		assertEquals(5, names().size()); // page 2 replaces page 1 here
		pull(false);
		assertEquals(20, names().size());
		assertFalse(pullList.isRefreshing());
	}

	@Test
	public void bookActivitySearchAndLocationAfterAPause() {
		ActivityController<BookActivity> controller = Robolectric.buildActivity(BookActivity.class).setup();
		BookActivity book = controller.get();
		idle();
		pullList = (PullToRefreshListView) ((ViewGroup) book.findViewById(R.id.lv_book_container)).getChildAt(0);
		ArrayList<Runnable> fetches = new ArrayList<Runnable>();
		// From here each AsyncTask is only queued, so the test decides when each fetch runs;
		// setting the keyword text is what queues one.
		ShadowPausedAsyncTask.overrideExecutor(fetches::add);
		((TextView) book.findViewById(R.id.et_book_keyWord)).setText("西湖");
		fetches.remove(0).run(); // its result is not on the screen yet
		pullList.getRefreshableView().scrollListBy(300); // the list scrolls meanwhile
		idle();
		// The 9 results must appear even though the list scrolled between the fetch and its
		// delivery.
		assertEquals(9, names().size());
		((TextView) book.findViewById(R.id.et_book_keyWord)).setText("星光&KTV"); // one keyword
		fetches.remove(0).run();
		idle();
		assertEquals("没有相关数据", ShadowToast.getTextOfLatestToast());
		// A search with no match only toasts; the previous 9 results stay listed.
		assertEquals(9, names().size());

		controller.pause().resume();
		fixAtTheLake();
		assertEquals("120.186564,30.254247", ((TextView) book.findViewById(R.id.tv_book_mylocation)).getText().toString());
	}

	@Test
	public void aRecycledRowShowsOnlyItsOwnVenue() {
		BookDetails bare = new BookDetails();
		bare.name = "新店";
		// The view built for index 0 is passed as convertView for index 1, a venue with only a
		// name. The recycled row must then clear the description and distance text rather than
		// keep the first venue's.
		BookAdapter adapter = new BookAdapter(main, Arrays.asList(shown().get(0), bare));
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		assertEquals("", ((TextView) row.findViewById(R.id.tv_book_ktv_describ)).getText().toString());
		assertEquals("", ((TextView) row.findViewById(R.id.tv_book_ktv_distance)).getText().toString());
	}

	@Test
	public void keywordSearchAndNoMatch() {
		((TextView) main.findViewById(R.id.et_book_keyWord)).setText("西湖");
		idle();
		assertEquals(9, shown().size());
		for (BookDetails venue : shown())
			assertTrue(venue.name, venue.name.contains("西湖") || venue.address.contains("西湖"));
		((TextView) main.findViewById(R.id.et_book_keyWord)).setText("查无此店");
		// The search button is also exercised, here for a keyword with no match.
		main.findViewById(R.id.tv_book_search).performClick();
		idle();
		assertEquals("没有相关数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void typeAndDistancePopupsChangeTheTableAndRadius() {
		// Row 1 switches the type to cinemas; the handle label, the list and the application's
		// cinemaList must all follow, with 5 entries each.
		choose(R.id.rl_book_type_list_handle, 1);
		assertEquals("电影院", ((TextView) main.findViewById(R.id.tv_book_type_list_handle)).getText().toString());
		assertEquals(5, names().size());
		assertEquals(5, MainApplication.getInstance().cinemaList.size());
		choose(R.id.rl_book_distance_handle, 1); // 附近1Km
		// Within 1 km only one cinema remains.
		assertEquals("[光影影城(庆春店)]", names().toString());
		// Row 2 is the restaurant type, whose nearest entry comes first.
		choose(R.id.rl_book_type_list_handle, 2);
		assertEquals("江南小馆(庆春店)", names().get(0));
	}

	@Test
	public void detailsFromAListItemCallAndMap() {
		ListView list = pullList.getRefreshableView();
		// With the header at position 0, position 2 is the second venue in the list.
		list.performItemClick(list.getChildAt(2), 2, 2); // the header row is position 0
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(BookDetailsActivity.class.getName(), intent.getComponent().getClassName());
		BookDetailsActivity details = Robolectric.buildActivity(BookDetailsActivity.class, intent).setup().get();
		assertEquals("欢唱KTV(凤起店)", ((TextView) details.findViewById(R.id.tv_ktv_details_ktvName)).getText().toString());
		assertEquals("杭州市下城区凤起路66号", ((TextView) details.findViewById(R.id.tv_ktv_details_addresss)).getText().toString());
		// The phone row opens a popup, and its ring-up button starts ACTION_CALL with a tel: URI
		// of the venue's number.
		details.findViewById(R.id.rl_ktv_details_phone_container).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.iv_ktv_details_popWin_ringUp).performClick();
		intent = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, intent.getAction());
		assertEquals("tel:0571-86000137", intent.getDataString());

		// The location row starts the single-venue map, which must carry a marker described by the
		// venue's name.
		details.findViewById(R.id.rl_ktv_details_location_container).performClick();
		intent = shadowOf(details).getNextStartedActivity();
		MapSearchSingleKTVLocationActivity map = Robolectric.buildActivity(MapSearchSingleKTVLocationActivity.class, intent).setup().get();
		assertNotNull(withDescription(map.findViewById(R.id.map), "欢唱KTV(凤起店)"));
	}

	@Test
	public void mapMarkersAndInfoWindowToDetails() {
		main.findViewById(R.id.iv_book_location).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		MapSearchAllKTVLocationActivity map = Robolectric.buildActivity(MapSearchAllKTVLocationActivity.class, intent).setup().get();
		idle();
		View mapView = map.findViewById(R.id.map);
		// Each venue on the list must have its own marker on the all-venue map.
		for (String name : names())
			assertNotNull(name, withDescription(mapView, name));
		// Clicking a marker shows its info window, whose title is the venue name; its button opens
		// that venue's details and finishes the map.
		withDescription(mapView, "麦霸KTV(武林店)").performClick();
		assertEquals("麦霸KTV(武林店)", ((TextView) mapView.findViewById(R.id.title)).getText().toString());
		mapView.findViewById(R.id.start_amap_app).performClick();
		intent = shadowOf(map).getNextStartedActivity();
		assertEquals(BookDetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("0571-86000274", intent.getStringExtra("phone"));
		assertTrue(map.isFinishing());

		choose(R.id.rl_book_type_list_handle, 2); // 餐饮: a restaurant marker's button opens its details too
		main.findViewById(R.id.iv_book_location).performClick();
		map = Robolectric.buildActivity(MapSearchAllKTVLocationActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		idle();
		mapView = map.findViewById(R.id.map);
		// The first restaurant listed supplies the name and phone expected in the details intent.
		BookDetails repast = shown().get(0);
		withDescription(mapView, repast.name).performClick();
		mapView.findViewById(R.id.start_amap_app).performClick();
		intent = shadowOf(map).getNextStartedActivity();
		assertEquals(repast.name, intent.getStringExtra("name"));
		assertEquals(repast.phone, intent.getStringExtra("phone"));
		assertTrue(map.isFinishing());
	}

	@Test
	public void mapWithNoCachedVenuesFitsThemOnceFetched() throws Exception {
		ArrayList<Runnable> fetches = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(fetches::add);
		// With the fetch held back and cinemaList cleared, the map opens with no venues to show.
		MainApplication.getInstance().cinemaList.clear();
		Intent intent = new Intent().putExtra("type", "电影院");
		MapSearchAllKTVLocationActivity map = Robolectric.buildActivity(MapSearchAllKTVLocationActivity.class, intent).setup().get();
		idle();
		Field camera = AMap.class.getDeclaredField("camera");
		camera.setAccessible(true);
		MapView mapView = map.findViewById(R.id.map);
		// AMap's private camera field still being null means no camera move was made yet.
		assertNull(camera.get(mapView.getMap())); // no move to an empty box while the places load
		fetches.get(0).run();
		idle();
		View venue = withDescription(mapView, "光影影城(庆春店)");
		// After the fetch runs, the camera must have moved so the venue's marker lies within the
		// map view's horizontal bounds.
		assertTrue(venue.getLeft() >= 0 && venue.getRight() <= mapView.getWidth());
	}

	@Test
	public void myLocationAfterAFix() {
		TextView myLocation = main.findViewById(R.id.tv_book_mylocation);
		// Before any fix the label shows its placeholder text.
		assertEquals("定位中", myLocation.getText().toString());
		fixAtTheLake();
		assertEquals("120.186564,30.254247", myLocation.getText().toString());
		pull(false); // the search centre follows the fix
		assertEquals("乐声KTV(西湖店)", names().get(0));
		// The fix lies on this venue, so its distance comes back as "0".
		assertEquals("0", shown().get(0).distance);

		main.findViewById(R.id.iv_book_location).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		MapSearchAllKTVLocationActivity map = Robolectric.buildActivity(MapSearchAllKTVLocationActivity.class, intent).setup().get();
		// Once a fix exists, the all-venue map also marks the user's own position.
		assertNotNull(withDescription(map.findViewById(R.id.map), "我的位置"));
	}

	@Test
	public void chosenDistanceKeptOnPullAndKeywordSentWhole() {
		choose(R.id.rl_book_distance_handle, 1); // 附近1Km
		ArrayList<String> near = names();
		pull(false);
		// A refresh pull must keep the 1 km radius and return the same names.
		assertEquals(near, names());
		((TextView) main.findViewById(R.id.et_book_keyWord)).setText("星光&"); // "星光" alone finds one
		idle();
		assertEquals("没有相关数据", ShadowToast.getTextOfLatestToast());
	}
}
