package com.selvirix.ledong.entity.partner;

import com.selvirix.ledong.entity.EntityCoach;

/**
 * 陪练，与教练的信息相同
 */
public class EntityPartner extends EntityCoach {
}
