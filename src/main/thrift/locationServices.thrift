include "locationModels.thrift"

namespace java com.ixvetor.apps.locationServices

service LBSService {
  locationModels.MachinesResult getMachines(1: string lbsId)
}
