package com.selvirix.ledong.ui;

import com.selvirix.ledong.system.BaseActivity;

/**
 * 网页类页面的基类
 */
public class BaseMessageActivity extends BaseActivity {
}
