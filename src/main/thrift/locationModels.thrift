include "common.thrift"

namespace java com.ixvetor.apps.locationServices.models

struct MachineDetail {
  1: string machineId,
  2: string roomName
}

struct MachinesResult {
  1: common.GenericStates state,
  2: i32 storeId,
  3: list<MachineDetail> machines
}
