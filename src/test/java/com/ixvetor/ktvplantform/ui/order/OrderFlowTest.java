/*
 * Drives the room-ordering screens under Robolectric against a BackendStub and CloudSearchStub
 * that are started before each test. AsyncTask work runs inline, and main-looper work is delivered
 * only when idle() is called. setUp has a fixed order: backends up, a terminal token fetched, the
 * Thrift factory built with that token, then a login whose coin balance seeds application.user.
 * Tests open screens through start(), take the intent each screen launched with next() and feed it
 * to the following screen, so the venue-to-payment flow runs on the app's own intents. Payments
 * are checked by reading the user's coins back from the backend.
 */
package com.ixvetor.ktvplantform.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvetor.apps.userServices.models.UserLoginResult;
import com.ixvetor.ktvplantform.R;
import com.ixvetor.ktvplantform.ui.OpenedScreens;
import com.ixvetor.ktvplantform.app.MainApplication;
import com.ixvetor.ktvplantform.bean.BookDetails;
import com.ixvetor.ktvplantform.bean.CommodityInfo;
import com.ixvetor.ktvplantform.bean.UserInfo;
import com.ixvetor.ktvplantform.thrifthttp.AppClient;
import com.ixvetor.ktvplantform.thrifthttp.InitThriftFactory;
import com.ixvetor.ktvplantform.ui.MainActivity;
import com.ixvetor.prototypes.PaymentTerms;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.BackendStub;
import stubs.CloudSearchStub;

/** Ordering to a room: venue -> room -> commodities and cart -> order and payment, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class OrderFlowTest {
    @Rule
    public OpenedScreens openedScreens = new OpenedScreens();
    private static final String PHONE = "13800138000", PWD = "123456";
    private BackendStub stub;
    private MainApplication application;

    @Before
    public void setUp() throws Exception {
        // Background work of every AsyncTask now runs on the calling thread, so a screen's request
        // completes at once and only its posted result waits for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        stub = BackendStub.start();
        CloudSearchStub.start();
        application = MainApplication.getInstance();
        // The token must exist before the Thrift factory and the login below, both of which take
        // it.
        application.terminalToken = AppClient.getTokenFromEntrance().Token;
        new InitThriftFactory(application.terminalToken);
        UserLoginResult login = AppClient.login(application.terminalToken, PHONE, PWD);
        application.user = new UserInfo();
        // Only the coin balance is carried into the user; the payment tests compare against the
        // backend's own figure instead.
        application.user.coin = login.getCoin();
        application.loginState = true;
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private static void idle() {
        // Runs every task now due on the paused main looper, which is where AsyncTask results and
        // click handlers land.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // Idling right after opening delivers the screen's first load, so callers see a filled
        // list.
        T activity = OpenedScreens.open(cls, intent);
        idle();
        return activity;
    }

    private static Intent next(Activity activity) {
        // Pops the oldest intent the activity started, or null if it started none; each call
        // consumes one.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The row's view at a list position, built by the list's own adapter. */
    private static View row(ListView list, int position) {
        // A fresh view (no convertView) wired by the adapter, so clicks on it reach the same
        // listeners as a shown row; the position counts header views, which callers add
        // themselves.
        return list.getAdapter().getView(position, null, list);
    }

    private static void click(View row, int id) {
        // Idles after the click so the handler's posted work and any request result are applied
        // before asserting.
        row.findViewById(id).performClick();
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void orderTypeNeedsLogin() {
        // MainActivity page 1: without login, the toast and the me page
        application.loginState = false;
        // Extra num=1 opens MainActivity on its order page.
        MainActivity main = start(MainActivity.class, new Intent(application, MainActivity.class).putExtra("num", 1));
        main.findViewById(R.id.btn_order_ordertype_manual_scanning).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // Without login the click switches the pager to item 3 and starts nothing.
        assertEquals(3, ((ViewPager) main.findViewById(R.id.activity_main_demo_viewpager_content_id)).getCurrentItem());
        assertNull(next(main));
        // OrderActivity must likewise refuse to navigate while logged out.
        OrderActivity activity = start(OrderActivity.class, null);
        activity.findViewById(R.id.btn_order_ordertype_manual_location).performClick();
        assertNull(next(activity));
        // With login restored, the same buttons on both screens now start the location and
        // scanning screens.
        application.loginState = true;
        main.findViewById(R.id.btn_order_ordertype_manual_location).performClick();
        assertEquals(CurrentCityKtvActivity.class.getName(), next(main).getComponent().getClassName());
        activity.findViewById(R.id.btn_order_ordertype_manual_scanning).performClick();
        assertEquals(MipcaActivityCapture.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void venueRoomCommoditiesCartConfirmAndPay() {
        // the venue list from the cloud search; pick ktv-001
        CurrentCityKtvActivity venues = start(CurrentCityKtvActivity.class, null);
        LinearLayout container = venues.findViewById(R.id.lv_order_currentcityktv_container);
        ListView venueList = ((PullToRefreshListView) container.getChildAt(0)).getRefreshableView();
        ListAdapter venueAdapter = venueList.getAdapter();
        int position = 0;
        // Scans past header items that are not BookDetails until the venue with id ktv-001;
        // positions are in the ListView adapter's numbering, which performItemClick expects.
        while (!(venueAdapter.getItem(position) instanceof BookDetails)
                || !"ktv-001".equals(((BookDetails) venueAdapter.getItem(position)).id)) {
            position++;
        }
        venueList.performItemClick(null, position, 0);
        Intent toRooms = next(venues);
        assertEquals("ktv-001", toRooms.getStringExtra("id"));

        // its rooms from LBSService.getMachines; pick A02
        SelectRoomsActivity rooms = start(SelectRoomsActivity.class, toRooms);
        ListView roomList = rooms.findViewById(R.id.lv_order_selectrooms_numlist_container);
        assertEquals(3, roomList.getAdapter().getCount());
        // Position 1 is the second of the three rooms, A02; its intent also carries store id 1.
        roomList.performItemClick(null, 1, 1);
        Intent toCommodities = next(rooms);
        assertEquals("A02", toCommodities.getStringExtra("numOfRoom"));
        assertEquals("1", toCommodities.getStringExtra("storeId"));

        // the store's commodities; 2 beers (10.0) and a cola (8.0), then one beer less
        CommodityListActivity commodities = start(CommodityListActivity.class, toCommodities);
        LinearLayout listContainer = commodities.findViewById(R.id.lv_order_commoditylist_commodity);
        ListView list = ((PullToRefreshListView) listContainer.getChildAt(0)).getRefreshableView();
        int headers = list.getHeaderViewsCount();
        // Nine commodities once header and footer rows are taken out of the count.
        assertEquals(9, list.getAdapter().getCount() - headers - list.getFooterViewsCount());
        // Rows headers+2 (10.0) and headers+4 (8.0): two of the first and one of the second give 3
        // items and 2 × 10.0 + 8.0 = 28.0.
        click(row(list, headers + 2), R.id.btn_listview_order_commoditylist_add_num);
        click(row(list, headers + 2), R.id.btn_listview_order_commoditylist_add_num);
        click(row(list, headers + 4), R.id.btn_listview_order_commoditylist_add_num);
        assertEquals("3", text(commodities, R.id.tv_order_commoditylist_shopcart_num));
        assertEquals("28.0元", text(commodities, R.id.tv_order_commoditylist_total_price));
        ListView classify = commodities.findViewById(R.id.listview_order_commoditylist_classify);
        // The category list keeps a per-category count in each HashMap's num entry; entry 2
        // reaches 2.
        assertEquals(2, ((HashMap<?, ?>) classify.getAdapter().getItem(2)).get("num"));
        // One unit less leaves 10.0 + 8.0 = 18.0 and 2 items.
        click(row(list, headers + 2), R.id.btn_listview_order_commoditylist_minus_num);
        assertEquals("2", text(commodities, R.id.tv_order_commoditylist_shopcart_num));
        assertEquals("18.0元", text(commodities, R.id.tv_order_commoditylist_total_price));

        // the cart popup: + on the beer, then delete the cola
        commodities.findViewById(R.id.iv_order_commoditylist_shopcart).performClick();
        idle();
        PopupWindow popup = shadowOf(application).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView cart = popup.getContentView().findViewById(R.id.listview_popwin_order_commoditylist_cartlist);
        assertEquals(2, cart.getAdapter().getCount());
        // The + in the cart brings the 10.0 item back to 2 units, and deleting the 8.0 line
        // removes it entirely: 2 × 10.0 = 20.0, still 2 items.
        click(row(cart, 0), R.id.btn_listview_order_shopcart_add_num);
        click(row(cart, 1), R.id.iv_listview_order_shopcartlist_item_delete);
        assertEquals("2", text(commodities, R.id.tv_order_commoditylist_shopcart_num));
        assertEquals("20.0元", text(commodities, R.id.tv_order_commoditylist_total_price));
        // Deleting from the cart also zeroes that item's category count.
        assertEquals(0, ((HashMap<?, ?>) classify.getAdapter().getItem(4)).get("num"));
        ((CommodityInfo) list.getAdapter().getItem(headers)).currentNum = 99; // at most 99 of one item
        click(row(list, headers), R.id.btn_listview_order_commoditylist_add_num);
        // A 100th unit is refused with a toast, and the cart count stays at 2.
        assertEquals("限点99份哦", ShadowToast.getTextOfLatestToast());
        assertEquals("2", text(commodities, R.id.tv_order_commoditylist_shopcart_num));

        // 已选: the order is placed on open; a wrong password, then the right one
        commodities.findViewById(R.id.btn_order_commoditylist_selected).performClick();
        Intent toConfirm = next(commodities);
        // Opening the confirm screen leaves one line in the shared cart list, the 2 × 10.0 item.
        assertEquals(1, application.shopcartList.size());
        // Balance read before the confirm screen opens, since that screen places the order on
        // open.
        int coins = stub.userByToken(application.terminalToken).coin;
        ConfirmPaymentActivity confirm = start(ConfirmPaymentActivity.class, toConfirm);
        assertEquals("20.0", text(confirm, R.id.tv_order_confirmpayment_payment_num));
        ListView orderList = confirm.findViewById(R.id.listview_order_confirmpayment_orderlist);
        // The activity's content root stands in for a row so click() can find the button by id and
        // idle.
        click(confirm.findViewById(android.R.id.content), R.id.tv_order_confirmpayment_orderdetails);
        assertEquals(View.VISIBLE, orderList.getVisibility());
        assertEquals("青岛啤酒", ((TextView) row(orderList, 0).findViewById(R.id.tv_listview_order_cpt_orderlist_name)).getText());
        EditText password = confirm.findViewById(R.id.et_order_confirmpayment_password);
        password.setText("000000");
        // A wrong payment password gives a toast and no payment; the login password then pays.
        click(confirm.findViewById(android.R.id.content), R.id.btn_order_confirmpayment_confirm);
        assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
        password.setText(PWD);
        click(confirm.findViewById(android.R.id.content), R.id.btn_order_confirmpayment_confirm);
        assertTrue(shadowOf(application).getLatestPopupWindow().isShowing());
        // Payment deducts exactly the 20.0 total from the backend balance.
        assertEquals(coins - 20, stub.userByToken(application.terminalToken).coin);
    }

    /** The venue names and addresses the list shows. */
    private static List<String> venues(ListView list) {
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof BookDetails) {
                BookDetails venue = (BookDetails) list.getAdapter().getItem(i);
                // Name and address are concatenated so one contains() check covers a match in
                // either.
                shown.add(venue.name + venue.address);
            }
        }
        return shown;
    }

    @Test
    public void venueSearchPagesAndEmptiesByItsKeyword() {
        CurrentCityKtvActivity venues = start(CurrentCityKtvActivity.class, null);
        PullToRefreshListView pull = (PullToRefreshListView) ((LinearLayout) venues.findViewById(R.id.lv_order_currentcityktv_container)).getChildAt(0);
        EditText keyword = venues.findViewById(R.id.et_order_currentcityktv_keyWord);
        keyword.setText("路"); // 21 of the 25 KTVs within 50 km: page 2 holds one
        idle();
        // The pull-up listener is read from the PullToRefreshBase field and called directly, which
        // loads the next page as a pull-up gesture would.
        PullToRefreshBase.OnRefreshListener2<ListView> listener = ReflectionHelpers.getField(pull, "mOnRefreshListener2");
        listener.onPullUpToRefresh(pull);
        idle();
        List<String> shown = venues(pull.getRefreshableView());
        // With "路", 21 of the 25 nearby venues match, so page 1 holds 20 and page 2 holds the
        // 21st.
        assertEquals(21, shown.size());
        assertTrue(shown.stream().allMatch(venue -> venue.contains("路")));
        // The & stays inside one keyword rather than splitting it; no venue matches, so the list
        // empties and a toast says there is no data.
        keyword.setText("星光&KTV"); // one keyword, which no venue has
        idle();
        assertEquals("没有相关数据", ShadowToast.getTextOfLatestToast());
        assertEquals(0, venues(pull.getRefreshableView()).size());
    }

    @Test
    public void leavingWhileTheListLoads() {
        // each screen's first request has run; its result is delivered after the screen is gone
        Robolectric.buildActivity(CurrentCityKtvActivity.class).create().destroy();
        Intent intent = new Intent().putExtra("name", "星光KTV(庆春店)").putExtra("numOfRoom", "A02").putExtra("storeId", "1").putExtra("machineId", "1");
        Robolectric.buildActivity(CommodityListActivity.class, intent).create().destroy();
        idle();
    }

    @Test
    public void payingWithoutTheNetworkThenWithIt() {
        // The cart is built by hand: two units of commodity 103 paid in coins, totalling the 20.0
        // passed as totalPrice.
        CommodityInfo beer = new CommodityInfo();
        beer.id = 103;
        beer.currentNum = 2;
        beer.paymentTerms = PaymentTerms.COIN;
        application.shopcartList.clear();
        application.shopcartList.add(beer);
        ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored later in the test.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null); // no order is placed on open
        int coins = stub.userByToken(application.terminalToken).coin;
        ConfirmPaymentActivity confirm = start(ConfirmPaymentActivity.class, new Intent().putExtra("totalPrice", 20.0));
        ((EditText) confirm.findViewById(R.id.et_order_confirmpayment_password)).setText(PWD);
        click(confirm.findViewById(android.R.id.content), R.id.btn_order_confirmpayment_confirm);
        assertEquals("当前网络不可用", ShadowToast.getTextOfLatestToast());
        // Without a network the confirm click only toasts, and no popup window is ever shown.
        assertNull(shadowOf(application).getLatestPopupWindow());
        shadowOf(connectivity).setActiveNetworkInfo(network); // the order is placed, then paid
        // Once the network is back, the same click first places the order, then pays it.
        click(confirm.findViewById(android.R.id.content), R.id.btn_order_confirmpayment_confirm);
        assertTrue(shadowOf(application).getLatestPopupWindow().isShowing());
        assertEquals(coins - 20, stub.userByToken(application.terminalToken).coin);
    }

    @Test
    public void venueWithoutRoomsClosesWithToast() {
        // ktv-009 has no rooms in the backend, so the screen toasts and finishes itself.
        Intent intent = new Intent().putExtra("name", "夜歌KTV(彭埠店)").putExtra("id", "ktv-009");
        SelectRoomsActivity rooms = start(SelectRoomsActivity.class, intent);
        assertEquals("该KTV暂时没有开通点单功能", ShadowToast.getTextOfLatestToast());
        assertTrue(rooms.isFinishing());
    }
}
