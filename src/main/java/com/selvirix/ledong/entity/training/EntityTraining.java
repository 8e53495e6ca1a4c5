package com.selvirix.ledong.entity.training;

import com.selvirix.ledong.entity.BaseEntityBody;

/**
 * 训练课列表的返回
 */
public class EntityTraining extends BaseEntityBody<EntityTrainingBody> {
}
