package com.selvirix.ledong.entity.resp;

import com.selvirix.ledong.entity.BaseEntityBody;

/**
 * 登录的返回：登录用户的信息
 */
public class EntityLoginBody extends BaseEntityBody<EntityUserInfoBody.UserInfo> {
}
