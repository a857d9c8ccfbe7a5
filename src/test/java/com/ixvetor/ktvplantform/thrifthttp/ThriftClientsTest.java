/*
 * Exercises the Thrift client helpers end to end against BackendStub. Before each test a new stub
 * starts, a token is fetched from the entrance service, and InitThriftFactory is built with that
 * token. This fills the static host map that ServiceFactory creates clients from. After each test
 * the stub stops. Tests make the client calls and check both the returned states and the stub's
 * own records, such as the last validation code it issued or the user tied to a token.
 */
package com.ixvetor.ktvplantform.thrifthttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixvetor.apps.basicServices.EntranceService;
import com.ixvetor.apps.basicServices.ServerService;
import com.ixvetor.apps.locationServices.LBSService;
import com.ixvetor.apps.locationServices.models.MachinesResult;
import com.ixvetor.apps.stagePropertyServices.CommodityService;
import com.ixvetor.apps.stagePropertyServices.ShopcartService;
import com.ixvetor.apps.stagePropertyServices.models.CommoditiesResult;
import com.ixvetor.apps.stagePropertyServices.models.CommodityDetail;
import com.ixvetor.apps.stagePropertyServices.models.CommodityQueryEntity;
import com.ixvetor.apps.stagePropertyServices.models.OrderConfirmEntity;
import com.ixvetor.apps.stagePropertyServices.models.OrderEntity;
import com.ixvetor.apps.userServices.RegisterService;
import com.ixvetor.apps.userServices.SecurityService;
import com.ixvetor.apps.userServices.UserinfoService;
import com.ixvetor.apps.userServices.ValidateService;
import com.ixvetor.apps.userServices.models.UserLoginResult;
import com.ixvetor.joy.services.RankService;
import com.ixvetor.joy.services.models.RankingListResult;
import com.ixvetor.prototypes.ChangePwdStates;
import com.ixvetor.prototypes.FindBackPwdStates;
import com.ixvetor.prototypes.GenericStates;
import com.ixvetor.prototypes.LoginStates;
import com.ixvetor.prototypes.Pager;
import com.ixvetor.prototypes.PaymentTerms;
import com.ixvetor.prototypes.UserRegStates;
import com.ixvetor.service.client.Host;
import com.ixvetor.service.client.ServiceFactory;
import com.ixvetor.wechat.services.RechargeService;
import com.ixvetor.wechat.services.models.OrdersCompositeResult;
import com.ixvetor.wechat.services.models.OrdersResultComposite;
import com.ixvetor.wechat.services.models.RechargesResult;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.BackendStub;

/** The Thrift clients as the screens call them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ThriftClientsTest {
    /**
     * An account the stub already holds. Several tests log in with PWD and expect the starting
     * balances even though other tests change them, which relies on each test getting a new stub.
     */
    private static final String PHONE = "13800138000", PWD = "123456";
    private BackendStub stub;
    private String token;

    @Before
    public void setUp() throws Exception {
        stub = BackendStub.start();
        // The token comes first because InitThriftFactory and every later client call take it.
        token = AppClient.getTokenFromEntrance().Token;
        new InitThriftFactory(token);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private UserLoginResult login(String pwd) {
        return AppClient.login(token, PHONE, pwd);
    }

    @Test
    public void tokenThenHostListThenServiceFactory() {
        assertTrue(AppClient.tokenIsValid(token));
        // The host map points each service at the stub's URL for that service class.
        assertEquals(stub.url(RegisterService.class), InitThriftFactory.hostMap.get(RegisterService.class).getAddress());
        // every listed service that has a class, ShopcartService's name with its trailing space included
        for (Class<?> client : new Class<?>[] { EntranceService.Client.class, ServerService.Client.class,
                RegisterService.Client.class, SecurityService.Client.class, ValidateService.Client.class,
                CommodityService.Client.class, com.ixvetor.apps.stagePropertyServices.OrderService.Client.class,
                ShopcartService.Client.class, UserinfoService.Client.class, LBSService.Client.class,
                com.ixvetor.wechat.services.OrderService.Client.class, RechargeService.Client.class }) {
            assertNotNull(client.getName(), ServiceFactory.createClient(client));
        }
        // RankService's client is the one class checked here for which createClient gives null.
        assertNull(ServiceFactory.createClient(RankService.Client.class));
    }

    @Test(expected = IllegalArgumentException.class)
    public void aHostThatIsNoUrlFailsAtOnce() {
        Host host = new Host();
        host.setAddress("no url");
        // An address that is not a URL makes createClient throw at once, before any call reaches
        // the stub.
        ServiceFactory.createClient(EntranceService.Client.class, host);
    }

    @Test
    public void register() {
        String phone = "13512345678";
        assertEquals(GenericStates.SUCCESS, AppClient.requestValidateCode(token, phone).State);
        // The validation code is read back from the stub's records.
        String code = stub.lastCode(phone);
        // Appending a digit makes the code wrong. The right code then registers, and registering
        // the same phone again is rejected as an existing user.
        assertEquals(UserRegStates.VCODE_WRONG, AppClient.reg(token, code + "1", phone, "secret1").state);
        assertEquals(UserRegStates.SUCCESS, AppClient.reg(token, code, phone, "secret1").state);
        assertEquals(UserRegStates.USER_EXIST, AppClient.reg(token, code, phone, "secret1").state);
        assertEquals(LoginStates.SUCCESS, AppClient.login(token, phone, "secret1").state);
    }

    @Test
    public void login() {
        assertEquals(LoginStates.MSGWRONG, login("654321").state);
        UserLoginResult user = login(PWD);
        assertEquals(LoginStates.SUCCESS, user.state);
        // Login ties the account to the token: the returned user id equals the stub's user for
        // that token.
        assertEquals(stub.userByToken(token).userId, user.getUserId());
        assertEquals(PHONE, user.getAccount());
        assertEquals("麦霸小王", user.getNickName());
        assertEquals(1800, user.getCoin());
        assertEquals(180.0, user.getAmount(), 0.001);
        // The head image URL points at the local stub.
        assertTrue(user.getHeadUrl().startsWith("http://127.0.0.1:"));
    }

    @Test
    public void findBackPassword() {
        assertEquals(GenericStates.SUCCESS, AppClient.requestFindPwdValidateCode(token, PHONE).State);
        String code = stub.lastCode(PHONE);
        assertEquals(FindBackPwdStates.SUCCESS, AppClient.findBackPwd(token, null, "secret2", PHONE, code).state);
        // The recovered password takes effect at once; the next login uses it.
        assertEquals(LoginStates.SUCCESS, login("secret2").state);
    }

    @Test
    public void changePassword() {
        // Logging in first binds the user to the token, since changePwd and the profile calls take
        // only the token.
        login(PWD);
        assertEquals(ChangePwdStates.SUCCESS, AppClient.changePwd(token, PWD, "secret3").state);
        assertEquals(LoginStates.SUCCESS, login("secret3").state);
    }

    @Test
    public void changeNickNameAndHead() {
        login(PWD);
        assertEquals(GenericStates.SUCCESS, AppClient.changeNickName("歌神", token).State);
        assertEquals(GenericStates.SUCCESS, AppClient.changeHeadImg("head-042", token).State);
        UserLoginResult user = login(PWD);
        assertEquals("歌神", user.getNickName());
        // The head is set by an id, and the returned URL ends with that id.
        assertTrue(user.getHeadUrl().endsWith("head-042"));
    }

    @Test
    public void machinesOfAVenue() {
        MachinesResult machines = BookClient.getMachines("ktv-001");
        assertEquals(GenericStates.SUCCESS, machines.state);
        assertEquals(1, machines.getStoreId());
        assertEquals("A01", machines.getMachines().get(0).getRoomName());
    }

    @Test
    public void commoditiesOfAStore() {
        CommoditiesResult result = OrderClient.getCommodities(token,
                new CommodityQueryEntity(new Pager(1000, 1), null, null, 1, "ktv-001-1"));
        assertEquals(GenericStates.SUCCESS, result.state);
        assertEquals(9, result.getPagerResult().getRowsCount());
        assertEquals(1, result.getPagerResult().getPagesCount());
        for (CommodityDetail detail : result.getCommodityDetail()) {
            assertNotNull(detail.category);
            assertNotNull(detail.paymentTerms);
        }
    }

    @Test
    public void orderThenConfirmGivesExchangeRecord() {
        login(PWD);
        // The first order mixes a coin item and a money item and gets confirmed; the second stays
        // unconfirmed and must be neither charged nor listed.
        String confirmed = OrderClient.order(Arrays.asList(new OrderEntity(103, 2, PaymentTerms.COIN),
                new OrderEntity(107, 1, PaymentTerms.MONEY)), token).getOrdersId();
        String pending = OrderClient.order(Collections.singletonList(new OrderEntity(105, 1, PaymentTerms.COIN)), token)
                .getOrdersId();
        assertNotNull(pending);
        // A wrong payment password fails without charging, so the balances below reflect a single
        // confirmation.
        assertEquals(GenericStates.FAILED, OrderClient.orderConfirm(new OrderConfirmEntity(confirmed, "wrong1"), token).State);
        assertEquals(GenericStates.SUCCESS, OrderClient.orderConfirm(new OrderConfirmEntity(confirmed, PWD), token).State);
        UserLoginResult user = login(PWD);
        // Balances fall from 1800 coins and 180.0 to 1780 and 142.0, so the confirmed order cost
        // 20 coins and 38.0.
        assertEquals(1800 - 20, user.getCoin());
        assertEquals(180.0 - 38.0, user.getAmount(), 0.001);

        OrdersCompositeResult records = WebChatClient.getOrders(token, "10", "1");
        assertEquals(GenericStates.SUCCESS, records.state);
        // Only the confirmed order becomes an exchange record, and its totals match the drop in
        // balances.
        assertEquals(1, records.getDetails().size());
        OrdersResultComposite record = records.getDetails().get(0);
        assertEquals(20, record.getTotalCoins());
        assertEquals(38.0, record.getTotalAmounts(), 0.001);
        assertEquals("青岛啤酒", record.getResult().getDetails().get(0).getName());
    }

    @Test
    public void rankingByCoins() {
        RankingListResult ranking = GameClient.getRankingList(token);
        assertEquals(GenericStates.SUCCESS, ranking.state);
        assertEquals("夜猫子", ranking.getDetails().get(0).getNickName());
        // The top entry holds 2500 coins, and entries are checked by position, so the stub's
        // ranking order matters.
        assertEquals(2500, ranking.getDetails().get(0).getCoins());
        assertEquals("新手阿杰", ranking.getDetails().get(2).getNickName());
    }

    @Test
    public void rechargeRecordsPaged() {
        login(PWD);
        RechargesResult page2 = WebChatClient.getRecharges(token, "2", "2");
        assertEquals(GenericStates.SUCCESS, page2.state);
        // Two pages with one record on page two means the stub holds three recharge records at two
        // per page.
        assertEquals(2, page2.getPagerResult().getPagesCount());
        assertEquals(1, page2.getDetails().size());
        assertEquals("2026-07-01 20:15", page2.getDetails().get(0).getRechargeTime());
    }
}
