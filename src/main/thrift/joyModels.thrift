include "common.thrift"

namespace java com.ixvetor.joy.services.models

struct RankingListDetail {
  1: string nickName,
  2: i32 coins,
  3: string headImgUrl
}

struct RankingListResult {
  1: common.GenericStates state,
  2: list<RankingListDetail> details
}
