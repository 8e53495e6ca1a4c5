package com.selvirix.ledong.entity.training;

import com.selvirix.ledong.entity.BaseEntityBody;

/**
 * 训练课详情的返回
 */
public class EntityCourse extends BaseEntityBody<EntityCourseBody> {
}
