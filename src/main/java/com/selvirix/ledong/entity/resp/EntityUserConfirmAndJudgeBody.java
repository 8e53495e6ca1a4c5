package com.selvirix.ledong.entity.resp;

import com.selvirix.ledong.entity.EntityBase;

/**
 * 确认上课并评价的返回
 */
public class EntityUserConfirmAndJudgeBody extends EntityBase {
}
