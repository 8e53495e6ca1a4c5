/*
 * Course detail body, with seat counts and class list.
 */
package com.selvirix.ledong.entity.training;

import java.io.Serializable;
import java.util.List;

/**
 * 训练课详情；价格单位为分
 */
public class EntityCourseBody implements Serializable {
	public String name;
	public String train_type;
	/**
	 * A value of "9900" means 99.00 yuan.
	 */
	public String price;
	public String student_type;
	public String student_max;
	/**
	 * Seats still free out of student_max, kept as a string.
	 */
	public String student_left;
	public String home_page_pic;
	public String train_desc;
	public List<EntityClass> class_list;
}
