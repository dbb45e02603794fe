package com.app.vo;

import com.app.adapter.MyRadioAdapter;

/**
 * 选择题的一个选项
 */
public class OptionVO {
	/**选项标号*/
	public String optionName;
	/**选项内容*/
	public String optionContent;
	/**0 未选, 1 已选*/
	public int state;
	/**该选项当前所在的行*/
	public MyRadioAdapter.ViewHodler viewHolder;
}
