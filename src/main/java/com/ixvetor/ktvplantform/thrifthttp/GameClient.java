/*
 * Fetches the ranking list for a terminal token from the rank service found in
 * InitThriftFactory.hostMap. It returns null when that map is unset or the call throws; errors are
 * logged under the AppClient tag with a fixed loginOut prefix.
 */
package com.ixvetor.ktvplantform.thrifthttp;

import com.ixvetor.joy.services.RankService;
import com.ixvetor.joy.services.models.RankingListResult;
import com.ixvetor.ktvplantform.log.Logger;
import com.ixvetor.service.client.ServiceFactory;

import org.apache.thrift.TException;

public class GameClient {
    private static Logger logger = Logger.getLogger(AppClient.class);

    public static RankingListResult getRankingList(String terminalToken) {
        RankingListResult rankingListRe = null;
        if (InitThriftFactory.hostMap != null) {
            RankService.Client rankService = ServiceFactory.createClient(RankService.Client.class,
                    InitThriftFactory.hostMap.get(RankService.class));

            try {
                rankingListRe = rankService.getRankingList(terminalToken);
            } catch (TException e) {
                logger.e("=====loginOut exception" + e.getMessage());

            }

        }
        return rankingListRe;
    }
}
