package com.app.domain;

/**
 * 考试题目类型相关
 */
public class QuestionType {

	/** 单选 */
	public static final Integer QUESTION_TYPE_SELECT_ONE = 1;

	/**多选 */
	public static final Integer QUESTION_TYPE_SELECT_MUTI = 2;

	/** 判断题*/
	public static final Integer QUESTION_TYPE_YES_NO = 3;

	/** 主观题*/
	public static final Integer QUESTION_TYPE_SUBJECT = 4;
}
