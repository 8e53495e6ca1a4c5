/*
 * One training course row in the list.
 */
package com.selvirix.ledong.entity.training;

import java.io.Serializable;

/**
 * 训练课列表中的一项：class_type "1" 为单课程，"2" 为系列课；时间为秒，价格为分
 */
public class EntityTrainingBodyList implements Serializable {
	public String id;
	public String name;
	/**
	 * "1" for a single course, "2" for a series.
	 */
	public String class_type;
	public String train_type;
	public String student_type;
	public String student_left;
	/**
	 * In fen, so "5000" is 50.00 yuan.
	 */
	public String price;
	public String start_time;
	public String end_time;
	public String home_page_pic;
}
