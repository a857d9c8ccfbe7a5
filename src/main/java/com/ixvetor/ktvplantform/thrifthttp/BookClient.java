/*
 * Fetches the machine list for one location id from the LBS service, using the Host registered for
 * LBSService in InitThriftFactory.hostMap. It returns null when that map is unset, or logs the
 * message and returns null when the call throws TException.
 */
package com.ixvetor.ktvplantform.thrifthttp;

import com.ixvetor.apps.locationServices.LBSService;
import com.ixvetor.apps.locationServices.models.MachinesResult;
import com.ixvetor.ktvplantform.log.Logger;
import com.ixvetor.service.client.ServiceFactory;

import org.apache.thrift.TException;

public class BookClient {
    /**
     * Log lines carry the AppClient tag.
     */
    private static Logger logger = Logger.getLogger(AppClient.class);

    public static MachinesResult getMachines(String lbsId) {
        MachinesResult machinesRe = null;
        if (InitThriftFactory.hostMap != null) {
            LBSService.Client lbsService = ServiceFactory.createClient(LBSService.Client.class,
                    InitThriftFactory.hostMap.get(LBSService.class));

            try {
                machinesRe = lbsService.getMachines(lbsId);
            } catch (TException e) {
                logger.e(e.getMessage());

            }

        }
        return machinesRe;
    }
}
