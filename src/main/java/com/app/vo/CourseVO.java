package com.app.vo;

/**
 * 课程(讲师)信息
 */
public class CourseVO {
	/**讲师名*/
	public String teacherName;
	/**课程介绍(html)*/
	public String desc;
	/**课堂名称*/
	public String roomName;
	/**讲师头像地址*/
	public String teacherImgUrl;
}
