package com.selvirix.ledong.entity.training;

import com.selvirix.ledong.entity.BaseEntityBody;

/**
 * 创建训练课订单的返回
 */
public class EntityCreateDeal extends BaseEntityBody<EntityCreateDealBody> {
}
