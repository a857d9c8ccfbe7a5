include "prototypes.thrift"
include "common.thrift"
include "basicModels.thrift"

namespace java com.ixvetor.apps.basicServices

service EntranceService {
  basicModels.TokenResult getTerminalToken(1: prototypes.TerminalSources source, 2: string version, 3: string appKey),
  basicModels.TokenResult getTerminalToken4Desktop(1: prototypes.TerminalSources source, 2: string version, 3: string appKey),
  basicModels.TokenResult getGameServerToken(1: prototypes.ServerTypes serverType, 2: string token),
  basicModels.HostResult getHostAddresses(1: string token),
  basicModels.SocketResult getSocketAddresses(1: prototypes.SocketTypes socketType, 2: common.Games game, 3: string token)
}

service ServerService {
  common.GenericResult gameServerReg4BizServer(1: prototypes.ServerTypes serverType, 2: string host, 3: i32 port, 4: string token),
  common.GenericResult gameServerReg4BranchServer(1: prototypes.ServerTypes serverType, 2: string host, 3: i32 port, 4: string token),
  common.GenericResult serverHeartBeat(1: string token)
}
