include "common.thrift"
include "stagePropertyModels.thrift"

namespace java com.ixvetor.apps.stagePropertyServices

service CommodityService {
  stagePropertyModels.CommoditiesResult getCommodities(1: stagePropertyModels.CommodityQueryEntity entity, 2: string token)
}

service OrderService {
  stagePropertyModels.OrdersResult order(1: list<stagePropertyModels.OrderEntity> entities, 2: string token),
  common.GenericResult orderConfirm(1: stagePropertyModels.OrderConfirmEntity entity, 2: string token),
  list<stagePropertyModels.OrdersResult> getOrders(1: stagePropertyModels.OrderQueryEntity entity, 2: string token),
  stagePropertyModels.OrdersResult getOrder(1: string orderId, 2: string token),
  stagePropertyModels.OrderStateResult getOrderState(1: string orderId, 2: string token),
  common.GenericResult orderInGame(1: list<stagePropertyModels.OrderEntity> entities, 2: string token)
}

service ShopcartService {
  common.GenericResult addCommodity(1: stagePropertyModels.OrderEntity entity, 2: string token),
  common.GenericResult delCommodity(1: i32 commodityId, 2: string token),
  common.GenericResult setCommodity(1: stagePropertyModels.OrderEntity entity, 2: string token),
  stagePropertyModels.ShopcartResult getShopcart(1: string token)
}
