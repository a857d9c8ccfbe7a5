include "common.thrift"

namespace java com.ixvetor.apps.basicServices.models

/** serviceName: binary name of the service class; address: the service's whole HTTP URL. */
struct HostDetail {
  1: string serviceName,
  2: string address,
  3: i32 port
}

struct HostResult {
  1: common.GenericStates state,
  2: list<HostDetail> details
}

struct TokenResult {
  1: common.GenericStates state,
  2: string Token
}

struct SocketDetail {
  1: string host,
  2: i32 port
}

struct SocketResult {
  1: common.GenericStates state,
  2: list<SocketDetail> detail
}
