/*
 * Shared constants for spreadsheet-import validation: marker strings that turn required, unique,
 * date, number and email checks on or off, an email pattern, and the Chinese message texts
 * reported when a cell fails a check.
 */
package com.bravotor.framework.excelimport;

public class Constant
{
	// 邮件地址正则表达式
	public static final String EMAIL_REGEX = "[a-zA-Z0-9_-]+@\\w+\\.[a-z]+(\\.[a-z]+)?";

	// 是否必填
	public static final String IS_REQUIRE_YES = "是";

	/**
	 * The only "no" marker; every "yes" marker in this class holds the same string, so switches
	 * can be compared against one value.
	 */
	public static final String IS_REQUIRE_NO = "否";

	// 是否要检查数据唯一性
	public static final String UNIQUE_YES = "是"; // 检查数据唯一性

	// 单元格是否是日期格式
	public static final String DATE_YES = "是"; // 单元格内都是日期格式

	// 单元格是否是数字格式
	public static final String NUM_YES = "是"; // 单元格内都是数字格式

	// 单元格是否是邮件格式
	public static final String EMAIL_YES = "是"; // 单元格内都是邮件格式

	/**************************************************************************
	 * Description：错位信息
	 * 
	 **************************************************************************/

	public static final String ERROR_MEG_MUST_IN = "不能为空!";

	/**
	 * {%1} stands for the expected limit and {%2} for the actual length.
	 */
	public static final String ERROR_MEG_MIN_LEN = "最小长度超出允许范围!希望不低于{%1}位，实际是{%2}位。";

	public static final String ERROR_MEG_MAX_LEN = "最大长度超出允许范围!希望不高于{%1}位，实际是{%2}位。";

	public static final String ERROR_MEG_DATE = "日期格式错误!";

	public static final String ERROR_MEG_MIN_DATE = "最小日期时间超出许可范围!";

	public static final String ERROR_MEG_MAX_DATE = "最大日期时间超出许可范围!";

	public static final String ERROR_MEG_IS_NUM = "请输入数字!";

	public static final String ERROR_MEG_IS_EMAIL = "邮件地址格式不正确!";

	public static final String ERROR_MEG_NOT_IN_RANGE = "数据超出许可范围!";

	public static final String ERROR_MEG_CHAR_CHECK = "数据类型不合法!";
	
	public static final String ERROR_MEG_CHAR_ALPHA_DIGITAL_CHECK = "数据类型不正确，此处只允许英文字母和数字!";

	public static final String ERROR_MEG_CHAR_ALPHA_CHECK = "数据类型不正确，此处只允许英文字母!";
	
	public static final String ERROR_MEG_CHAR_DIGITAL_CHECK = "数据类型不正确，此处只允许数字!";

	/**
	 * Counts only the digits before the decimal point; the next message counts those after it.
	 */
	public static final String ERROR_MEG_INT_NUM = "整数位数超长!希望小数点前最多{%1}位，实际是{%2}位。";

	public static final String ERROR_MEG_DEC_NUM = "小数位数超长!希望小数点后最多{%1}位，实际是{%2}位。";

	public static final String ERROR_MEG_UNIQUE = "唯一性不合法!";
}
