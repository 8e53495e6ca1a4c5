package com.selvirix.ledong.ui.course;

/**
 * 固定时间地点的课程详情（sku_id）
 */
public class CoureDetailFixedTimeLocationActivity extends SKUDetailActivity {
}
