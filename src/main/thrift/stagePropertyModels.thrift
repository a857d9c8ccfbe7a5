include "common.thrift"

namespace java com.ixvetor.apps.stagePropertyServices.models

struct CommodityQueryEntity {
  1: common.Pager pager,
  2: common.CommodityCategories category,
  3: common.CommodityOrderBys commodityOrderBy,
  4: i32 storeId,
  5: string machineId
}

struct CommodityDetail {
  1: i32 id,
  2: string name,
  3: common.PaymentTerms paymentTerms,
  4: double price,
  5: i32 coin,
  6: string picUrl,
  7: common.CommodityCategories category,
  8: string description,
  9: common.CommodityOrderBys commodityOrderBy
}

struct CommoditiesResult {
  1: common.GenericStates state,
  2: common.PagerResult pagerResult,
  3: list<CommodityDetail> commodityDetail
}

/** count items of commodity id, paid as paymentTerms. */
struct OrderEntity {
  1: i32 id,
  2: i32 count,
  3: common.PaymentTerms paymentTerms
}

struct OrderConfirmEntity {
  1: string orderId,
  2: string password
}

struct OrdersResult {
  1: common.GenericStates state,
  2: string ordersId
}

struct OrderQueryEntity {
  1: common.Pager pager
}

struct OrderStateResult {
  1: common.GenericStates state
}

struct ShopcartResult {
  1: common.GenericStates state,
  2: list<CommodityDetail> commodityDetail
}
