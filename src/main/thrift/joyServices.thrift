include "joyModels.thrift"

namespace java com.ixvetor.joy.services

service RankService {
  joyModels.RankingListResult getRankingList(1: string token)
}
