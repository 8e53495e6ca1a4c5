package com.selvirix.ledong.entity;

/**
 * 只带验证码会话号的返回，如校验验证码
 */
public class EntityBaseWithBody extends BaseEntityBody<EntityBody> {
}
