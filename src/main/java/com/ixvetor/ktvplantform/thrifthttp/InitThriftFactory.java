/*
 * Builds the process-wide map from service interface class to Host that every thrifthttp client
 * reads. The constructor asks the entrance service, found through entranceAddress and port 10200,
 * for the host list using a UUID token. It turns each HostDetail into a Host keyed by the class
 * named in it, stores the map in the static hostMap and passes it with the servers name list to
 * ServiceFactory.instance. An instance is created only for this side effect; the object itself
 * holds no state.
 */
package com.ixvetor.ktvplantform.thrifthttp;

import com.ixvetor.apps.basicServices.EntranceService;
import com.ixvetor.apps.basicServices.models.HostDetail;
import com.ixvetor.apps.basicServices.models.HostResult;
import com.ixvetor.prototypes.GenericStates;
import com.ixvetor.service.client.Host;
import com.ixvetor.service.client.ServiceFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.thrift.TException;

public class InitThriftFactory {

    /**
     * Fully qualified names of the services registered with ServiceFactory; the wechat and
     * stagePropertyServices packages each have an OrderService and a RechargeService, kept apart
     * by package.
     */
    private static String[] servers = new String[] { "com.ixvetor.apps.basicServices.EntranceService",
            "com.ixvetor.apps.basicServices.ServerService", "com.ixvetor.apps.userServices.RegisterService",
            "com.ixvetor.apps.userServices.SecurityService", "com.ixvetor.apps.userServices.ValidateService",
            "com.ixvetor.apps.stagePropertyServices.CommodityService",
            "com.ixvetor.apps.stagePropertyServices.OrderService",
            "com.ixvetor.apps.stagePropertyServices.ShopcartService ",
            "com.ixvetor.apps.stagePropertyServices.RechargeService", "com.ixvetor.joy.services.ConnectionService",
            "com.ixvetor.joy.services.ValidateService", "com.ixvetor.joy.services.BetService",
            "com.ixvetor.apps.userServices.UserinfoService", "com.ixvetor.apps.locationServices.LBSService",
            "com.ixvetor.wechat.services.OrderService", "com.ixvetor.wechat.services.RechargeService" };

    /**
     * Null until a constructor call gets SUCCESS. Each client checks it before creating a service
     * client, and each later success replaces it whole rather than merging.
     */
    public static Map<Class<?>, Host> hostMap = null;

    /** 入口服务地址的设置名：设了这个系统属性就用它（本机的替身服务），否则用默认地址。 */
    public static final String ENTRANCE_PROPERTY = "ixvetor.entrance";

    public static String entranceAddress() {
        return System.getProperty(ENTRANCE_PROPERTY,
                "http://203.0.113.1:10200/thrift.web/com.ixvetor.apps.basicServices.EntranceService");
    }

    /**
     * Passes TException on to the caller and throws IllegalArgumentException for a token that is
     * not a UUID; tokenIsValid catches only the former.
     */
    public InitThriftFactory(final String token) throws TException {
        Host host4entranceService = new Host();
        host4entranceService
                .setAddress(entranceAddress());
        host4entranceService.setPort(10200);
        @SuppressWarnings("resource")
        EntranceService.Client entranceService = ServiceFactory.createClient(EntranceService.Client.class,
                host4entranceService);

        UUID serverToken = UUID.fromString(token);
        HostResult hostRE = entranceService.getHostAddresses(serverToken.toString());
        // Any other state leaves hostMap and ServiceFactory as they were.
        if (hostRE.state == GenericStates.SUCCESS) {
            List<HostDetail> hosts = hostRE.getDetails();
            hostMap = mapHosts(hosts);
            ServiceFactory.instance(hostMap, servers);
        }
    }

    private Map<Class<?>, Host> mapHosts(List<HostDetail> hosts) {
        Map<Class<?>, Host> map = new HashMap<Class<?>, Host>();
        for (HostDetail hostDetail : hosts) {
            Host host = new Host();
            host.setAddress(hostDetail.getAddress());
            host.setPort(hostDetail.getPort());

            Class<?> clas = null;
            try {
                // An unknown class name is printed and its Host is stored under a null key, so
                // with two unknown names only the later Host remains there; a repeated known name
                // likewise keeps only its last Host.
                clas = Class.forName(hostDetail.getServiceName());
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            map.put(clas, host);
        }
        return map;
    }

    public Map<Class<?>, Host> getHostMap() {
        return hostMap;
    }

}
