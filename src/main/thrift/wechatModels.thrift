include "prototypes.thrift"
include "common.thrift"

namespace java com.ixvetor.wechat.services.models

struct RechargeQueryEntity {
  1: prototypes.RechargeRecordType type,
  2: string startTime,
  3: string endTime,
  4: common.Pager pager
}

struct RechargeDetail {
  1: string rechargeTime,
  2: i32 givedCoins,
  3: double givedAmounts
}

struct RechargesResult {
  1: common.GenericStates state,
  2: common.PagerResult pagerResult,
  3: list<RechargeDetail> details
}

struct OrderQueryEntity {
  1: common.OrderRecordTypes type,
  2: common.Pager pager,
  3: string startTime,
  4: string endTime
}

struct OrderDetail {
  1: string name,
  2: common.PaymentTerms paymentTerms,
  3: i32 coin,
  4: double price
}

struct OrdersResult {
  1: common.GenericStates state,
  2: list<OrderDetail> details
}

struct OrdersResultComposite {
  1: string finishTime,
  2: i32 totalCoins,
  3: double totalAmounts,
  4: OrdersResult result
}

struct OrdersCompositeResult {
  1: common.GenericStates state,
  2: common.PagerResult pageResult,
  3: list<OrdersResultComposite> details
}

struct TokenResult {
  1: common.GenericStates state,
  2: string Token
}

struct UserInfoResult {
  1: common.GenericStates state,
  2: string nickName,
  3: string headUrl,
  4: i32 coin,
  5: double amount
}

struct PwdResult {
  1: common.GenericStates state
}
