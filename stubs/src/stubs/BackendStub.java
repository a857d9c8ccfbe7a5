/*
 * Stand-in for the app's Thrift-over-HTTP backend (entrance, user, order, venue, ranking and
 * WeChat-record services), which can't be had. One URL per service on 127.0.0.1, the generated
 * Processors over TBinaryProtocol. Users, codes, tokens, orders and records live in memory;
 * venues' rooms, stores' commodities and the seeded users come from stubs/data/backend.json.
 */
package stubs;

import com.ixvetor.apps.basicServices.EntranceService;
import com.ixvetor.apps.basicServices.models.HostDetail;
import com.ixvetor.apps.basicServices.models.HostResult;
import com.ixvetor.apps.basicServices.models.SocketDetail;
import com.ixvetor.apps.basicServices.models.SocketResult;
import com.ixvetor.apps.basicServices.models.TokenResult;
import com.ixvetor.apps.locationServices.LBSService;
import com.ixvetor.apps.locationServices.models.MachineDetail;
import com.ixvetor.apps.locationServices.models.MachinesResult;
import com.ixvetor.apps.stagePropertyServices.CommodityService;
import com.ixvetor.apps.stagePropertyServices.models.CommoditiesResult;
import com.ixvetor.apps.stagePropertyServices.models.CommodityDetail;
import com.ixvetor.apps.stagePropertyServices.models.CommodityQueryEntity;
import com.ixvetor.apps.stagePropertyServices.models.OrderConfirmEntity;
import com.ixvetor.apps.stagePropertyServices.models.OrderEntity;
import com.ixvetor.apps.stagePropertyServices.models.OrderQueryEntity;
import com.ixvetor.apps.stagePropertyServices.models.OrderStateResult;
import com.ixvetor.apps.stagePropertyServices.models.OrdersResult;
import com.ixvetor.apps.userServices.RegisterService;
import com.ixvetor.apps.userServices.SecurityService;
import com.ixvetor.apps.userServices.UserinfoService;
import com.ixvetor.apps.userServices.ValidateService;
import com.ixvetor.apps.userServices.models.ChangePwdEntity;
import com.ixvetor.apps.userServices.models.ChangePwdResult;
import com.ixvetor.apps.userServices.models.FindBackPwdEntity;
import com.ixvetor.apps.userServices.models.FindBackPwdResult;
import com.ixvetor.apps.userServices.models.LoginEntity;
import com.ixvetor.apps.userServices.models.RegResult;
import com.ixvetor.apps.userServices.models.RegisterEntity;
import com.ixvetor.apps.userServices.models.UserInfoResult;
import com.ixvetor.apps.userServices.models.UserLoginResult;
import com.ixvetor.joy.services.RankService;
import com.ixvetor.joy.services.models.RankingListDetail;
import com.ixvetor.joy.services.models.RankingListResult;
import com.ixvetor.ktvplantform.thrifthttp.InitThriftFactory;
import com.ixvetor.prototypes.ChangePwdStates;
import com.ixvetor.prototypes.CommodityCategories;
import com.ixvetor.prototypes.FindBackPwdStates;
import com.ixvetor.prototypes.Games;
import com.ixvetor.prototypes.GenericResult;
import com.ixvetor.prototypes.GenericStates;
import com.ixvetor.prototypes.LoginStates;
import com.ixvetor.prototypes.Pager;
import com.ixvetor.prototypes.PagerResult;
import com.ixvetor.prototypes.PaymentTerms;
import com.ixvetor.prototypes.SocketTypes;
import com.ixvetor.prototypes.TerminalSources;
import com.ixvetor.prototypes.UserRegStates;
import com.ixvetor.wechat.services.RechargeService;
import com.ixvetor.wechat.services.models.OrderDetail;
import com.ixvetor.wechat.services.models.OrdersCompositeResult;
import com.ixvetor.wechat.services.models.OrdersResultComposite;
import com.ixvetor.wechat.services.models.RechargeDetail;
import com.ixvetor.wechat.services.models.RechargeQueryEntity;
import com.ixvetor.wechat.services.models.RechargesResult;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocolDecorator;
import org.apache.thrift.transport.TIOStreamTransport;
import org.json.JSONArray;
import org.json.JSONObject;

public class BackendStub implements EntranceService.Iface, RegisterService.Iface, SecurityService.Iface,
        ValidateService.Iface, UserinfoService.Iface, CommodityService.Iface,
        com.ixvetor.apps.stagePropertyServices.OrderService.Iface, LBSService.Iface, RankService.Iface,
        RechargeService.Iface, com.ixvetor.wechat.services.OrderService.Iface {

    /** Where the image stand-in serves a head image by its id (R.string.download_head_url). */
    public static final String HEAD_URL = "http://127.0.0.1:18082/download/?resourceId=";

    /** One account. The game stand-in reads and changes it through userByToken / changeCoins. */
    public static class User {
        public String userId, tel, pwd, nickName, headImg;
        public int coin;
        public double amount;
        final List<RechargeDetail> recharges = new ArrayList<RechargeDetail>();
        final List<OrdersResultComposite> exchanges = new ArrayList<OrdersResultComposite>();

        public String headUrl() {
            return HEAD_URL + headImg;
        }
    }

    private static class Order {
        User user;
        List<OrderEntity> items;
        boolean finished;
    }

    private final HttpServer server;
    private final Map<String, Integer> venueStores = new HashMap<String, Integer>(); // lbsId -> storeId
    private final Map<String, List<MachineDetail>> venueMachines = new HashMap<String, List<MachineDetail>>();
    private final Map<Integer, List<CommodityDetail>> stores = new HashMap<Integer, List<CommodityDetail>>();
    private final Map<String, User> users = new LinkedHashMap<String, User>(); // by phone
    private final Map<String, User> tokens = new HashMap<String, User>(); // issued token -> bound user or null
    private final Map<String, String> codes = new HashMap<String, String>(); // phone -> last code sent
    private final Map<String, Order> orders = new HashMap<String, Order>();
    private final Map<Integer, CommodityDetail> commodities = new HashMap<Integer, CommodityDetail>();
    private final Random random = new Random();
    private int nextUserId = 10001, nextOrderId = 1;
    private String socketHost;
    private int socketPort;

    /** Starts the stand-in on a free port of 127.0.0.1 and points the app's entrance setting at it. */
    public static BackendStub start() throws Exception {
        BackendStub stub = new BackendStub();
        System.setProperty(InitThriftFactory.ENTRANCE_PROPERTY, stub.url(EntranceService.class));
        return stub;
    }

    public static void main(String[] args) throws Exception {
        BackendStub stub = start();
        System.out.println("Backend stand-in: -D" + InitThriftFactory.ENTRANCE_PROPERTY + "="
                + stub.url(EntranceService.class));
    }

    private BackendStub() throws Exception {
        InputStream in = BackendStub.class.getResourceAsStream("/backend.json");
        JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        in.close();
        JSONArray seeded = data.getJSONArray("users");
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject u = seeded.getJSONObject(i);
            User user = newUser(u.getString("tel"), u.getString("pwd"));
            user.nickName = u.getString("nickName");
            user.headImg = u.getString("headImg");
            JSONArray recharges = u.getJSONArray("recharges");
            for (int j = 0; j < recharges.length(); j++) {
                JSONObject r = recharges.getJSONObject(j);
                user.recharges.add(0, new RechargeDetail(r.getString("time"), r.getInt("coins"), r.getDouble("amount")));
                user.coin += r.getInt("coins");
                user.amount += r.getDouble("amount");
            }
        }
        JSONObject venues = data.getJSONObject("venues");
        for (Iterator<String> it = venues.keys(); it.hasNext();) {
            String lbsId = it.next();
            JSONArray rooms = venues.getJSONObject(lbsId).getJSONArray("rooms");
            List<MachineDetail> machines = new ArrayList<MachineDetail>();
            for (int i = 0; i < rooms.length(); i++) {
                machines.add(new MachineDetail(lbsId + "-" + (i + 1), rooms.getString(i)));
            }
            venueStores.put(lbsId, venues.getJSONObject(lbsId).getInt("storeId"));
            venueMachines.put(lbsId, machines);
        }
        JSONObject storeData = data.getJSONObject("stores");
        for (Iterator<String> it = storeData.keys(); it.hasNext();) {
            String storeId = it.next();
            JSONArray list = storeData.getJSONArray(storeId);
            List<CommodityDetail> details = new ArrayList<CommodityDetail>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject c = list.getJSONObject(i);
                CommodityDetail detail = new CommodityDetail(c.getInt("id"), c.getString("name"),
                        PaymentTerms.valueOf(c.getString("paymentTerms")), c.getDouble("price"), c.getInt("coin"),
                        HEAD_URL + "commodity-" + c.getInt("id"), CommodityCategories.valueOf(c.getString("category")),
                        c.getString("description"), null);
                commodities.put(detail.id, detail);
                details.add(detail);
            }
            stores.put(Integer.valueOf(storeId), details);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve(EntranceService.class, new EntranceService.Processor<BackendStub>(this));
        serve(RegisterService.class, new RegisterService.Processor<BackendStub>(this));
        serve(SecurityService.class, new SecurityService.Processor<BackendStub>(this));
        serve(ValidateService.class, new ValidateService.Processor<BackendStub>(this));
        serve(UserinfoService.class, new UserinfoService.Processor<BackendStub>(this));
        serve(CommodityService.class, new CommodityService.Processor<BackendStub>(this));
        serve(com.ixvetor.apps.stagePropertyServices.OrderService.class,
                new com.ixvetor.apps.stagePropertyServices.OrderService.Processor<BackendStub>(this));
        serve(LBSService.class, new LBSService.Processor<BackendStub>(this));
        serve(RankService.class, new RankService.Processor<BackendStub>(this));
        serve(RechargeService.class, new RechargeService.Processor<BackendStub>(this));
        serve(com.ixvetor.wechat.services.OrderService.class,
                new com.ixvetor.wechat.services.OrderService.Processor<BackendStub>(this));
        server.start();
    }

    private void serve(Class<?> service, TProcessor processor) {
        server.createContext("/thrift.web/" + service.getName(), exchange -> {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                synchronized (this) {
                    processor.process(new TProtocolDecorator(new TBinaryProtocol(new TIOStreamTransport(in))) {
                        public TMessage readMessageBegin() throws TException {
                            TMessage message = super.readMessageBegin();
                            System.out.println("[BackendStub] " + service.getSimpleName() + "." + message.name);
                            return message;
                        }
                    }, new TBinaryProtocol(new TIOStreamTransport(out)));
                }
                exchange.getResponseHeaders().set("Content-Type", "application/x-thrift");
                exchange.sendResponseHeaders(200, out.size());
                exchange.getResponseBody().write(out.toByteArray());
            } catch (TException e) {
                exchange.sendResponseHeaders(500, -1);
            }
            exchange.close();
        });
    }

    public String url(Class<?> service) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/thrift.web/" + service.getName();
    }

    public void stop() {
        server.stop(0);
    }

    /** What getSocketAddresses answers: the game stand-in's address. */
    public synchronized void setSocketAddress(String host, int port) {
        socketHost = host;
        socketPort = port;
    }

    /** The user bound to a terminal token by login, or null. */
    public synchronized User userByToken(String token) {
        return tokens.get(token);
    }

    /** Adds delta (negative to take) to a user's coins; returns the new balance. */
    public synchronized int changeCoins(User user, int delta) {
        return user.coin += delta;
    }

    /** The validate or security code last "sent" to a phone. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    private User newUser(String tel, String pwd) {
        User user = new User();
        user.userId = String.valueOf(nextUserId++);
        user.tel = tel;
        user.pwd = pwd;
        user.nickName = tel;
        users.put(tel, user);
        return user;
    }

    private static boolean pwdValid(String pwd) {
        return pwd != null && pwd.length() >= 6 && pwd.length() <= 16;
    }

    private GenericResult sendCode(String tel) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(tel, code);
        System.out.println("[BackendStub] code for " + tel + ": " + code);
        return new GenericResult(GenericStates.SUCCESS);
    }

    private static <T> List<T> page(List<T> all, Pager pager, PagerResult result) {
        int size = Math.max(1, pager.pageSize), num = Math.max(1, pager.pageNum);
        result.setPageSize(size);
        result.setPageNum(num);
        result.setRowsCount(all.size());
        result.setPagesCount(Math.max(1, (all.size() + size - 1) / size));
        int from = Math.min(all.size(), (num - 1) * size);
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
    }

    // EntranceService

    public TokenResult getTerminalToken(TerminalSources source, String version, String appKey) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, null);
        return new TokenResult(GenericStates.SUCCESS, token);
    }

    public TokenResult getTerminalToken4Desktop(TerminalSources source, String version, String appKey) throws TException {
        throw new TException("not served: nothing in the app calls it");
    }

    public TokenResult getGameServerToken(com.ixvetor.prototypes.ServerTypes serverType, String token) throws TException {
        throw new TException("not served: nothing in the app calls it");
    }

    public HostResult getHostAddresses(String token) {
        int port = server.getAddress().getPort();
        List<HostDetail> hosts = new ArrayList<HostDetail>();
        for (Class<?> service : getClass().getInterfaces()) {
            hosts.add(new HostDetail(service.getEnclosingClass().getName(), url(service.getEnclosingClass()), port));
        }
        return new HostResult(tokens.containsKey(token) ? GenericStates.SUCCESS : GenericStates.DENIED, hosts);
    }

    public SocketResult getSocketAddresses(SocketTypes socketType, Games game, String token) {
        List<SocketDetail> details = new ArrayList<SocketDetail>();
        if (socketHost != null) {
            details.add(new SocketDetail(socketHost, socketPort));
        }
        return new SocketResult(socketHost != null ? GenericStates.SUCCESS : GenericStates.FAILED, details);
    }

    // RegisterService, SecurityService

    public GenericResult requestValidateCode(String tel, String token) {
        return sendCode(tel);
    }

    public RegResult reg(RegisterEntity entity, String token) {
        if (users.containsKey(entity.tel)) {
            return new RegResult(UserRegStates.USER_EXIST);
        }
        if (entity.vcode == null || !entity.vcode.equals(codes.get(entity.tel))) {
            return new RegResult(UserRegStates.VCODE_WRONG);
        }
        if (!pwdValid(entity.pwd)) {
            return new RegResult(UserRegStates.PWD_NOT_VALIDATES);
        }
        codes.remove(entity.tel);
        newUser(entity.tel, entity.pwd);
        return new RegResult(UserRegStates.SUCCESS);
    }

    public GenericResult requestSecurityCode(String tel, String token) {
        return sendCode(tel);
    }

    public FindBackPwdResult findBackPwd(FindBackPwdEntity entity, String token) {
        User user = users.get(entity.tel);
        if (user == null) {
            return new FindBackPwdResult(FindBackPwdStates.USER_CAN_NOT_FIND);
        }
        if (entity.vcode == null || !entity.vcode.equals(codes.get(entity.tel))) {
            return new FindBackPwdResult(FindBackPwdStates.VCODE_WRONG);
        }
        if (!pwdValid(entity.newPwd)) {
            return new FindBackPwdResult(FindBackPwdStates.PWD_NOT_VALIDATED);
        }
        codes.remove(entity.tel);
        user.pwd = entity.newPwd;
        return new FindBackPwdResult(FindBackPwdStates.SUCCESS);
    }

    public ChangePwdResult changePwd(ChangePwdEntity entity, String token) {
        User user = tokens.get(token);
        if (user == null) {
            return new ChangePwdResult(ChangePwdStates.ERROR);
        }
        if (!user.pwd.equals(entity.oldPwd) || !pwdValid(entity.newPwd)) {
            return new ChangePwdResult(ChangePwdStates.PWD_NOT_VALIDATES);
        }
        user.pwd = entity.newPwd;
        return new ChangePwdResult(ChangePwdStates.SUCCESS);
    }

    // ValidateService, UserinfoService

    public UserLoginResult login(LoginEntity entity, String token) {
        UserLoginResult result = new UserLoginResult();
        User user = users.get(entity.username);
        if (!tokens.containsKey(token)) {
            result.state = LoginStates.ERROR;
        } else if (user == null || !user.pwd.equals(entity.password)) {
            result.state = LoginStates.MSGWRONG;
        } else {
            tokens.put(token, user);
            result = new UserLoginResult(LoginStates.SUCCESS, user.userId, user.tel, user.nickName, user.headUrl(),
                    user.coin, user.amount);
        }
        return result;
    }

    public boolean tokenIsValid(String token) {
        return tokens.containsKey(token);
    }

    public GenericResult logout(String token) throws TException {
        throw new TException("not served: nothing in the app calls it");
    }

    public GenericResult changeHeadImg(String imgId, String token) {
        User user = tokens.get(token);
        if (user == null) {
            return new GenericResult(GenericStates.DENIED);
        }
        user.headImg = imgId;
        return new GenericResult(GenericStates.SUCCESS);
    }

    public GenericResult changeNickName(String nickName, String token) {
        User user = tokens.get(token);
        if (user == null) {
            return new GenericResult(GenericStates.DENIED);
        }
        user.nickName = nickName;
        return new GenericResult(GenericStates.SUCCESS);
    }

    public UserInfoResult getUserInfo(String token) throws TException {
        throw new TException("not served: nothing in the app calls it");
    }

    // LBSService, CommodityService

    public MachinesResult getMachines(String lbsId) {
        if (!venueStores.containsKey(lbsId)) {
            return new MachinesResult(GenericStates.FAILED, 0, new ArrayList<MachineDetail>());
        }
        return new MachinesResult(GenericStates.SUCCESS, venueStores.get(lbsId), venueMachines.get(lbsId));
    }

    public CommoditiesResult getCommodities(CommodityQueryEntity entity, String token) {
        List<CommodityDetail> all = stores.get(entity.storeId);
        if (all == null) {
            return new CommoditiesResult(GenericStates.FAILED, null, null);
        }
        PagerResult pagerResult = new PagerResult();
        List<CommodityDetail> page = page(all, entity.pager, pagerResult);
        return new CommoditiesResult(GenericStates.SUCCESS, pagerResult, page);
    }

    // apps OrderService

    public OrdersResult order(List<OrderEntity> entities, String token) {
        User user = tokens.get(token);
        if (user == null) {
            return new OrdersResult(GenericStates.DENIED, null);
        }
        for (OrderEntity entity : entities) {
            if (!commodities.containsKey(entity.id) || entity.count <= 0) {
                return new OrdersResult(GenericStates.FAILED, null);
            }
        }
        Order order = new Order();
        order.user = user;
        order.items = new ArrayList<OrderEntity>(entities);
        String id = String.valueOf(nextOrderId++);
        orders.put(id, order);
        return new OrdersResult(GenericStates.SUCCESS, id);
    }

    /** Pays a pending order with the user's password: coins for COIN lines, the amount for MONEY lines. */
    public GenericResult orderConfirm(OrderConfirmEntity entity, String token) {
        User user = tokens.get(token);
        Order order = orders.get(entity.orderId);
        if (user == null) {
            return new GenericResult(GenericStates.DENIED);
        }
        if (order == null || order.user != user || order.finished) {
            return new GenericResult(GenericStates.ERROR);
        }
        int coins = 0;
        double amounts = 0;
        List<OrderDetail> details = new ArrayList<OrderDetail>();
        for (OrderEntity item : order.items) {
            CommodityDetail c = commodities.get(item.id);
            PaymentTerms terms = item.paymentTerms;
            int coin = terms == PaymentTerms.COIN ? c.coin * item.count : 0;
            double price = terms == PaymentTerms.MONEY ? c.price * item.count : 0;
            coins += coin;
            amounts += price;
            details.add(new OrderDetail(c.name, terms, coin, price));
        }
        if (!user.pwd.equals(entity.password) || coins > user.coin || amounts > user.amount) {
            return new GenericResult(GenericStates.FAILED);
        }
        user.coin -= coins;
        user.amount -= amounts;
        order.finished = true;
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        user.exchanges.add(0, new OrdersResultComposite(time, coins, amounts,
                new com.ixvetor.wechat.services.models.OrdersResult(GenericStates.SUCCESS, details)));
        return new GenericResult(GenericStates.SUCCESS);
    }

    public List<OrdersResult> getOrders(OrderQueryEntity entity, String token) throws TException {
        throw new TException("not served: nothing in the app calls it");
    }

    public OrdersResult getOrder(String orderId, String token) throws TException {
        throw new TException("not served: nothing in the app calls it");
    }

    public OrderStateResult getOrderState(String orderId, String token) throws TException {
        throw new TException("not served: nothing in the app calls it");
    }

    public GenericResult orderInGame(List<OrderEntity> entities, String token) throws TException {
        throw new TException("not served: nothing in the app calls it");
    }

    // RankService

    public RankingListResult getRankingList(String token) {
        List<User> sorted = new ArrayList<User>(users.values());
        sorted.sort((a, b) -> b.coin - a.coin);
        List<RankingListDetail> details = new ArrayList<RankingListDetail>();
        for (User user : sorted) {
            details.add(new RankingListDetail(user.nickName, user.coin, user.headUrl()));
        }
        return new RankingListResult(tokens.containsKey(token) ? GenericStates.SUCCESS : GenericStates.DENIED, details);
    }

    // wechat RechargeService, OrderService

    public RechargesResult getRecharges(RechargeQueryEntity entity, String token) {
        User user = tokens.get(token);
        if (user == null) {
            return new RechargesResult(GenericStates.DENIED, null, null);
        }
        PagerResult pagerResult = new PagerResult();
        List<RechargeDetail> page = page(user.recharges, entity.pager, pagerResult);
        return new RechargesResult(GenericStates.SUCCESS, pagerResult, page);
    }

    public OrdersCompositeResult getOrders(com.ixvetor.wechat.services.models.OrderQueryEntity entity, String token) {
        User user = tokens.get(token);
        if (user == null) {
            return new OrdersCompositeResult(GenericStates.DENIED, null, null);
        }
        PagerResult pagerResult = new PagerResult();
        List<OrdersResultComposite> page = page(user.exchanges, entity.pager, pagerResult);
        return new OrdersCompositeResult(GenericStates.SUCCESS, pagerResult, page);
    }
}
