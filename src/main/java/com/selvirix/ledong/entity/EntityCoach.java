package com.selvirix.ledong.entity;

import java.io.Serializable;

/**
 * 教练（陪练）信息
 */
public class EntityCoach implements Serializable {
	/**
	 * Coach or sparring partner profile, with almost all values kept as strings.
	 */
	public String coach_id;
	public String name;
	public String gender;
	public String age;
	public String height;
	public String weight;
	public String city_id;
	public String head_pic_url;
	public String head_pic_url_full_path;
	public String signature;
	public String experience;
	/** 教练项目 id */
	public String train_flag;
	public String train_age;
	public String coach_level;
	/** 一对一价格，单位分 */
	public String price_1v1;
	/**
	 * Rating, the only numeric field in this class.
	 */
	public float star;
	/** "1" 为上门 */
	public String is_d2d;
	public String d2d_location;
	/** "1" 为固定场地 */
	public String enable_fixed;
	public String fixed_location;
}
