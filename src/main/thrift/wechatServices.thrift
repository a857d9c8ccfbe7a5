include "common.thrift"
include "wechatModels.thrift"

namespace java com.ixvetor.wechat.services

service RechargeService {
  wechatModels.RechargesResult getRecharges(1: wechatModels.RechargeQueryEntity entity, 2: string token)
}

service OrderService {
  wechatModels.OrdersCompositeResult getOrders(1: wechatModels.OrderQueryEntity entity, 2: string token)
}

service UserService {
  common.GenericResult changePwd(1: string oldPwd, 2: string newPwd, 3: string token),
  common.GenericResult checkPwd(1: string pwd, 2: string token),
  wechatModels.TokenResult checkUser(1: string username, 2: string token),
  wechatModels.TokenResult validateUser(1: string username, 2: string password),
  wechatModels.UserInfoResult getUserInfo(1: string token),
  wechatModels.PwdResult resetPwd(1: string tel, 2: string token)
}
