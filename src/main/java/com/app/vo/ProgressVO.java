/*
 * Result for one option in answer statistics: the option name, the percentage as an int for a
 * progress bar, and the percentage as display text. Both values are set separately.
 */
package com.app.vo;

/**
 * 答题统计中一个选项的结果
 */
public class ProgressVO {
	/**选项名称*/
	private String optionName;
	/**百分比(进度条的值)*/
	private int optionValue;
	/**百分比文字*/
	private String optionPecent;

	public String getOptionName() {
		return optionName;
	}

	public void setOptionName(String optionName) {
		this.optionName = optionName;
	}

	public int getOptionValue() {
		return optionValue;
	}

	public void setOptionValue(int optionValue) {
		this.optionValue = optionValue;
	}

	public String getOptionPecent() {
		return optionPecent;
	}

	public void setOptionPecent(String optionPecent) {
		this.optionPecent = optionPecent;
	}
}
