package com.selvirix.ledong.ui.findcoach;

/**
 * 网页链接打开的教练详情，与教练详情相同
 */
public class CoachDetail2Activity extends CoachDetailActivity {
}
