package com.selvirix.ledong.ui.course;

/**
 * 定制课程列表：与课程列表相同，打开首页的训练课 tab
 */
public class CustomCourseListActivity extends ExcellentCourseActivity {
}
