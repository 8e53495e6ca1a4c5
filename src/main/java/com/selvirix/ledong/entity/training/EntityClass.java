/*
 * One class session of a training course, with coach details.
 */
package com.selvirix.ledong.entity.training;

import java.io.Serializable;

/**
 * 训练课中的一节课；时间为秒
 */
public class EntityClass implements Serializable {
	public String name;
	/**
	 * Times are strings of seconds, so end_time "5400" minus start_time "0" is a 90-minute class.
	 */
	public String start_time;
	public String end_time;
	public String location_desc;
	public String class_desc;
	public String coach_id;
	public String coach_name;
	public String coach_level;
	public String coach_head_pic;
	/**
	 * Coach training age; the field name is spelled as the server sends it.
	 */
	public String coach_trian_age;
}
