package com.app.vo;

import java.io.Serializable;

/**
 * 提问/答题信息
 * questionType: 1 单选, 2 多选, 3 判断, 4 主观题
 */
public class QuestionVO implements Serializable {
	private static final long serialVersionUID = 1L;

	/**选项标号, 按选项序号取*/
	public static final String[] OPTIONTITLE = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J"};
	/**判断题的两个选项, 按 option[0] 取, "/" 分隔*/
	public static final String[] OPTIONLIST = {"对/错", "是/否", "正确/错误", "√/×"};

	/**试题id*/
	public String questionId;
	/**答案(选择题为选项序号)*/
	public String[] answer;
	/**标签*/
	public String label;
	/**课程代码*/
	public String courseCode;
	/**课程名称*/
	public String courseName;
	/**选项*/
	public String[] option;
	/**题干*/
	public String questionContent;
	/**出题教师*/
	public String teacherName;
	/**答题学员*/
	public String studentName;
	/**题型*/
	public int questionType;
}
