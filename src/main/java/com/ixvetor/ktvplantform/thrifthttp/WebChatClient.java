/*
 * Reads finished recharge and order records for a user token from the wechat RechargeService and
 * OrderService found in InitThriftFactory.hostMap, one page at a time. Both methods parse the page
 * size and number from strings. They build a query fixed to finished records, with empty strings
 * in the two remaining fields. They return null when the map is unset or the call throws
 * TException, which is logged.
 */
package com.ixvetor.ktvplantform.thrifthttp;

import com.ixvetor.ktvplantform.log.Logger;
import com.ixvetor.prototypes.OrderRecordTypes;
import com.ixvetor.prototypes.Pager;
import com.ixvetor.prototypes.RechargeRecordType;
import com.ixvetor.service.client.ServiceFactory;
import com.ixvetor.wechat.services.OrderService;
import com.ixvetor.wechat.services.RechargeService;
import com.ixvetor.wechat.services.models.OrderQueryEntity;
import com.ixvetor.wechat.services.models.OrdersCompositeResult;
import com.ixvetor.wechat.services.models.RechargeQueryEntity;
import com.ixvetor.wechat.services.models.RechargesResult;

import org.apache.thrift.TException;

public class WebChatClient {
    private static Logger logger = Logger.getLogger(WebChatClient.class);

    public static RechargesResult getRecharges(String userToken, String pageSize, String pageNum) {
        RechargesResult rechargesRe = null;
        if (InitThriftFactory.hostMap != null) {
            RechargeService.Client rechargeService = ServiceFactory.createClient(RechargeService.Client.class,
                    InitThriftFactory.hostMap.get(RechargeService.class));

            try {
                // Integer.valueOf turns the strings into numbers, so "20" and "1" give a Pager of
                // 20 and 1. A non-numeric string throws NumberFormatException, which the
                // TException catch does not stop.
                Pager pager = new Pager(Integer.valueOf(pageSize), Integer.valueOf(pageNum));
                RechargeQueryEntity entity = new RechargeQueryEntity(RechargeRecordType.FINISHED, "", "", pager);
                rechargesRe = rechargeService.getRecharges(entity, userToken);
            } catch (TException e) {
                logger.e(e.getMessage());

            }

        }
        return rechargesRe;
    }

    public static OrdersCompositeResult getOrders(String userToken, String pageSize, String pageNum) {
        OrdersCompositeResult ordersReList = null;
        if (InitThriftFactory.hostMap != null) {
            OrderService.Client orderService = ServiceFactory.createClient(OrderService.Client.class,
                    InitThriftFactory.hostMap.get(OrderService.class));

            try {
                Pager pager = new Pager(Integer.valueOf(pageSize), Integer.valueOf(pageNum));

                // This entity takes the pager second and the two strings last, unlike
                // RechargeQueryEntity.
                OrderQueryEntity entity = new OrderQueryEntity(OrderRecordTypes.FINISHED, pager, "", "");
                ordersReList = orderService.getOrders(entity, userToken);
            } catch (TException e) {
                logger.e(e.getMessage());

            }

        }
        return ordersReList;
    }

}
