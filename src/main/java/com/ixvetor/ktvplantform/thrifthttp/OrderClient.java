/*
 * Calls the commodity and order services of the stagePropertyServices package. Each method builds
 * a client from the Host that InitThriftFactory.hostMap holds for the service class and passes the
 * caller's entity and terminal token on unchanged. It returns the remote result, or null when the
 * map is unset or the call throws TException, which is logged. The OrderService here is a
 * different class from the wechat OrderService used by WebChatClient, so each has its own hostMap
 * entry.
 */
package com.ixvetor.ktvplantform.thrifthttp;

import com.ixvetor.apps.basicServices.models.HostDetail;
import com.ixvetor.apps.stagePropertyServices.CommodityService;
import com.ixvetor.apps.stagePropertyServices.OrderService;
import com.ixvetor.apps.stagePropertyServices.models.CommoditiesResult;
import com.ixvetor.apps.stagePropertyServices.models.CommodityQueryEntity;
import com.ixvetor.apps.stagePropertyServices.models.OrderConfirmEntity;
import com.ixvetor.apps.stagePropertyServices.models.OrderEntity;
import com.ixvetor.apps.stagePropertyServices.models.OrderQueryEntity;
import com.ixvetor.apps.stagePropertyServices.models.OrdersResult;
import com.ixvetor.ktvplantform.log.Logger;
import com.ixvetor.prototypes.GenericResult;
import com.ixvetor.service.client.ServiceFactory;

import java.util.List;

import org.apache.thrift.TException;

public class OrderClient {
    private static Logger logger = Logger.getLogger(OrderClient.class);

    private static List<HostDetail> hosts = null;

    /**
     * The query entity is passed through as the caller built it; no paging or filter is added
     * here.
     */
    public static CommoditiesResult getCommodities(String terminalToken, CommodityQueryEntity entity) {
        CommoditiesResult commoditiesRe = null;
        if (InitThriftFactory.hostMap != null) {
            CommodityService.Client commodityService = ServiceFactory.createClient(CommodityService.Client.class,
                    InitThriftFactory.hostMap.get(CommodityService.class));

            try {
                commoditiesRe = commodityService.getCommodities(entity, terminalToken);
            } catch (TException e) {
                logger.e(e.getMessage());

            }

        }
        return commoditiesRe;
    }

    /**
     * Null means no hostMap or a failed call, not an empty order list.
     */
    public static List<OrdersResult> getOrders(String terminalToken, OrderQueryEntity entity) {
        List<OrdersResult> ordersRe = null;
        if (InitThriftFactory.hostMap != null) {
            OrderService.Client orderService = ServiceFactory.createClient(OrderService.Client.class,
                    InitThriftFactory.hostMap.get(OrderService.class));

            try {
                ordersRe = orderService.getOrders(entity, terminalToken);
            } catch (TException e) {
                logger.e(e.getMessage());

            }

        }
        return ordersRe;
    }

    /**
     * Submits all the given order entities in a single remote call and returns one OrdersResult
     * for the batch.
     */
    public static OrdersResult order(List<OrderEntity> entity, String terminalToken) {
        OrdersResult ordersRe = null;
        if (InitThriftFactory.hostMap != null) {
            OrderService.Client orderService = ServiceFactory.createClient(OrderService.Client.class,
                    InitThriftFactory.hostMap.get(OrderService.class));

            try {
                ordersRe = orderService.order(entity, terminalToken);
            } catch (TException e) {
                logger.e(e.getMessage());

            }

        }
        return ordersRe;
    }


    /**
     * Confirmation uses the same OrderService entry as order and getOrders; null again means no
     * hostMap or a failed call.
     */
    public static GenericResult orderConfirm(OrderConfirmEntity entity, String terminalToken) {
        GenericResult genericRe = null;
        if (InitThriftFactory.hostMap != null) {
            OrderService.Client orderService = ServiceFactory.createClient(OrderService.Client.class,
                    InitThriftFactory.hostMap.get(OrderService.class));

            try {
                genericRe = orderService.orderConfirm(entity, terminalToken);
            } catch (TException e) {
                logger.e(e.getMessage());

            }

        }
        return genericRe;
    }

}
