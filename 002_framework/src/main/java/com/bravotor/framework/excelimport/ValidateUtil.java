/*
 * Validates single cells of an imported spreadsheet row. Each public check reads the cell as text
 * through getCellValue and the row number through getRowIndex. On failure it returns an ErrorMsg
 * carrying row, column, offending value, message and both field names; on success it returns null.
 * requiredCheck, numbericCheck and dateTimeCheck also write a normalised value back into the row,
 * so later checks on the same column see the rewritten text. Bad rule settings, such as negative
 * digit limits or malformed date bounds, raise RuntimeException instead of producing an ErrorMsg.
 */
package com.bravotor.framework.excelimport;

import com.bravotor.framework.core.util.DateUtil;

import java.math.BigDecimal;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 校验处理静态辅助工具类
 */
public class ValidateUtil {
    /**
     * charCheck looks for these keywords as substrings of its checkType argument, so one checkType
     * string can name several character classes at once.
     */
    public static final String CHAR_TYPE_DIGITAL       = "数字";
    public static final String CHAR_TYPE_NUMBERICAL    = "数值";
    public static final String CHAR_TYPE_ENGLISH        = "英文字母";
    
    /**
     * 字段的必输校验<br>
     * 包括：空 / 空字符串
     * @param rowBean 待校验数据
     * @param columnName 待校验字段名称
     * @param colIndex 待校验字段列
     * @param chineseName 待校验字段的中文名称
     * @return 校验结果错误信息Bean
     */
    public static ErrorMsg requiredCheck(ExcelRowBean rowBean, String columnName, int colIndex, String chineseName){
        String value = getCellValue(rowBean, columnName);
        int rowIndex = getRowIndex(rowBean);

        if(StringUtils.isBlank(value)){
            // A whitespace-only cell is stored back as "", but the returned error still carries
            // the original text, e.g. "  " rather than "".
            rowBean.setValue(columnName, "");
        }
        
        if(StringUtils.isBlank(value)){
            return new ErrorMsg(rowIndex, colIndex, value, "不能为空!", columnName, chineseName);
        }
        
        return null;
    }
    
    /**
     * 校验是否是数值类型
     * @param rowBean 待校验数据
     * @param columnName 待校验字段名称
     * @param chineseName 待校验字段的中文名称
     * @param integerNum 待校验整数位数
     * @param decimalNum 待校验小数点后位数
     * @return 校验结果错误信息Bean
     */
    public static ErrorMsg numbericCheck(ExcelRowBean rowBean, String columnName, int colIndex, String chineseName, String integerNum, String decimalNum) {
        String value = getCellValue(rowBean, columnName);
        int rowIndex = getRowIndex(rowBean);

        // An empty cell passes every numeric rule, so a mandatory number needs requiredCheck as
        // well.
        if(StringUtils.isBlank(value)){
            rowBean.setValue(columnName, "");
            return null;
        }
        
        try{
            // 数字格式校验
            value = value.trim();
            // toPlainString removes exponent notation and leading zeros but keeps the scale, so
            // "1.5E3" becomes "1500" and "001.20" becomes "1.20". The digit checks below work on
            // this form.
            value = new BigDecimal(value).toPlainString();
            
            // The normalised number is written back only when parsing succeeds; on a parse error
            // the cell keeps its original text.
            rowBean.setValue(columnName, value);
        } catch (NumberFormatException e) {
            // 数字格式错误
            return new ErrorMsg(rowIndex, colIndex, value, "请输入数字!", columnName, chineseName);
        }
        
        // 准备长度校验用值（去掉"-"，方便位数较验）
        String lengthCheckValue = StringUtils.removeStart(value, "-");

        // 验证整数位数
        if(StringUtils.isNotBlank(integerNum)){
            // The rule string must be a plain integer; anything else throws NumberFormatException,
            // which the catch above does not cover.
            int intNum = Integer.parseInt(integerNum.trim());
            if(intNum < 0) {
                throw new RuntimeException("字段(" + columnName + ")整数最大位数设置不正确，希望是整数，实际是" + intNum);
            }

            // Integer digits are the characters before the point once the sign is stripped. For
            // "-123.45", pointHold is 3, so with integerNum "2" the error reports 2 expected and 3
            // actual. "0.5" counts as one integer digit.
            int pointHold = lengthCheckValue.indexOf(".");
            int actIntNum = 0;
            if(pointHold < 0){
                actIntNum = lengthCheckValue.length();
            }else{
                actIntNum = pointHold;
            }
            if(actIntNum > intNum) {
                // 位数超出范围
                String errMsg = "整数位数超长!希望小数点前最多{%1}位，实际是{%2}位。";
                errMsg = StringUtils.replace(errMsg, "{%1}", String.valueOf(intNum));
                errMsg = StringUtils.replace(errMsg, "{%2}", String.valueOf(actIntNum));
                return new ErrorMsg(rowIndex, colIndex, value, errMsg, columnName, chineseName);
            }
        }
        
        // 验证小点位数
        if(StringUtils.isNotBlank(decimalNum)){
            int iDecimalNum = Integer.parseInt(decimalNum.trim());
            if(iDecimalNum < 0) {
                throw new RuntimeException("字段(" + columnName + ")小数点后最大位数设置不正确，希望是整数，实际是" + iDecimalNum);
            }

            int pointHold = lengthCheckValue.indexOf(".");
            // With no decimal point there are no decimal digits to limit, and this is the last
            // rule, so the value passes.
            if(pointHold < 0){
                // 没有小数点，直接退出处理
                return null;
            }
            
            String decimal = lengthCheckValue.substring(pointHold + 1);

            // 去掉小数点后的最右边的"0",方便较验。
            String rDecimal = "";
            // removeEnd drops only one "0" per pass, so the loop repeats until nothing changes.
            // "1.2500" leaves "25" (2 digits) and "3.000" leaves "" (0 digits), so trailing zeros
            // never count against the limit.
            while(true){
                rDecimal = StringUtils.removeEnd(decimal, "0");
                if(rDecimal.length() == decimal.length()){
                    break;
                }
                decimal = rDecimal;
            }

            // 计算实际小数位数
            int actDecimalNum = decimal.length();
            
            // With decimalNum "1", "1.25" has 2 significant decimals and fails, while "1.20" has 1
            // and passes.
            if(actDecimalNum > iDecimalNum) {
                // 位数超出范围
                String errMsg = "小数位数超长!希望小数点后最多{%1}位，实际是{%2}位。";
                errMsg = StringUtils.replace(errMsg, "{%1}", String.valueOf(iDecimalNum));
                errMsg = StringUtils.replace(errMsg, "{%2}", String.valueOf(actDecimalNum));
                return new ErrorMsg(rowIndex, colIndex, value, errMsg, columnName, chineseName);
            }
            
        }
        
        return null;
    }
    
    /**
     * 校验数据长度是否超限
     * @param rowBean 待校验数据
     * @param columnName 待校验字段名称
     * @param chineseName 待校验字段的中文名称
     * @param maxLength 待校验数据最大长度
     * @param minLength 待校验数据最小长度
     * @return 校验结果错误信息Bean
     */
    public static ErrorMsg lengthCheck(ExcelRowBean rowBean, String columnName, int colIndex, String chineseName, String maxLength, String minLength) {
        String value = getCellValue(rowBean, columnName);
        int rowIndex = getRowIndex(rowBean);

        // Length is taken on the raw text without trimming, so surrounding spaces count, and a
        // missing cell has length 0.
        int length = value.length();

        // The minimum is checked before the maximum, so only one length error is reported per
        // call. With minLength "3", "ab" reports 3 expected and 2 actual. A non-numeric limit
        // throws NumberFormatException.
        if(StringUtils.isNotBlank(minLength) && length < Integer.parseInt(minLength)){
            // 希望的最小长度比实际值要大的情况
            String errMsg = "最小长度超出允许范围!希望不低于{%1}位，实际是{%2}位。";
            errMsg = StringUtils.replace(errMsg, "{%1}", String.valueOf(minLength));
            errMsg = StringUtils.replace(errMsg, "{%2}", String.valueOf(length));
            return new ErrorMsg(rowIndex, colIndex, value, errMsg, columnName, chineseName);
        }
 
        if(StringUtils.isNotBlank(maxLength) && length > Integer.parseInt(maxLength)){
            // 希望的最大长度比实际值要小的情况
            String errMsg = "最大长度超出允许范围!希望不高于{%1}位，实际是{%2}位。";
            errMsg = StringUtils.replace(errMsg, "{%1}", String.valueOf(maxLength));
            errMsg = StringUtils.replace(errMsg, "{%2}", String.valueOf(length));
            return new ErrorMsg(rowIndex, colIndex, value, errMsg, columnName, chineseName);
        }
        return null;
    }

    /**
     * 校验数据时间是否超限
     * @param rowBean 待校验数据
     * @param columnName 待校验字段名称
     * @param chineseName 待校验字段的中文名称
     * @param maxDate 允许的最大时限
     * @param minDate 允许的最小时限
     * @return 校验结果错误信息Bean
     */
    public static ErrorMsg dateTimeCheck(ExcelRowBean rowBean, String columnName, int colIndex, String chineseName, String maxDate, String minDate) {
        String value = getCellValue(rowBean, columnName);
        int rowIndex = getRowIndex(rowBean);

        if(StringUtils.isBlank(value)){
            return null;
        }
        
        // 日期格式验证
        Date dateVal = DateUtil.parseDate(value);
        
        // A null from parseDate is the only signal that the text is not a recognised date.
        if(dateVal == null){
            return new ErrorMsg(rowIndex, colIndex, value, "日期格式错误!", columnName, chineseName);
        }
        
        // 格式化为指定格式
        String strDate = DateUtil.formatTimeMilliSecond(dateVal);
        
        // 值返回
        rowBean.setValue(columnName, strDate);
        
        // 最大日期校验
        int maxDateLength = StringUtils.length(maxDate);
        // StringUtils.length gives 0 for null, so an absent bound is skipped. Any bound that is
        // present must be exactly 17 characters long.
        if(maxDateLength != 0 && maxDateLength != 17){
            throw new RuntimeException("字段(" + columnName + "):最大日期设置值格式有误！");
        }
        
        // The comparison is a plain string comparison against the text formatTimeMilliSecond
        // produced, so bounds must use that same layout. A value equal to the bound passes. The
        // reformatted date has already been written back even when this check fails.
        if(maxDateLength == 17 && strDate.compareTo(maxDate) > 0){
            // 最大日期超限
            return new ErrorMsg(rowIndex, colIndex, value, "最大日期时间超出许可范围!", columnName, chineseName);
        }

        // 最小日期校验
        int minDateLength = StringUtils.length(minDate);
        if(minDateLength != 0 && minDateLength != 17){
            throw new RuntimeException("字段(" + columnName + "):最小日期设置值格式有误！");
        }
        
        if(minDateLength == 17 && strDate.compareTo(minDate) < 0){
            // 最小日期超限
            return new ErrorMsg(rowIndex, colIndex, value, "最小日期时间超出许可范围!", columnName, chineseName);
        }
        
        return null;
    }

    /**
     * 校验邮件地址是否合法
     * @param rowBean 待校验数据
     * @param columnName 待校验字段名称
     * @param chineseName 待校验字段的中文名称
     * @return 校验结果错误信息Bean
     */
    public static ErrorMsg emailCheck(ExcelRowBean rowBean, String columnName, int colIndex, String chineseName) {
        String value = getCellValue(rowBean, columnName);
        int rowIndex = getRowIndex(rowBean);

        // isEmail accepts blank input, so empty cells pass here.
        if(!isEmail(value)){
            return new ErrorMsg(rowIndex, colIndex, value, "邮件地址格式不正确!", columnName, chineseName);
        }
        
        return null;
    }

    /**
     * 校验数据字符类型是否正确
     * @param rowBean 待校验数据
     * @param columnName 待校验字段名称
     * @param chineseName 待校验字段的中文名称
     * @param checkType 数据字符类型
     * @return 校验结果错误信息Bean
     */
    public static ErrorMsg charCheck(ExcelRowBean rowBean, String columnName, int colIndex, String chineseName, String checkType){
        String value = getCellValue(rowBean, columnName);
        int rowIndex = getRowIndex(rowBean);

        // The combined case must be tested first; otherwise a checkType naming both classes would
        // fall into the letters-only branch. If checkType names neither class, the value always
        // passes. In commons-lang, isAlpha, isAlphanumeric and isNumeric return true for "", and
        // isNumeric rejects signs and decimal points.
        if(checkType.contains(CHAR_TYPE_ENGLISH) && checkType.contains(CHAR_TYPE_DIGITAL)){
            // 检查数据类型：英数类型
            if(!StringUtils.isAlphanumeric(value)){
                return new ErrorMsg(rowIndex, colIndex, value, "数据类型不正确，此处只允许英文字母和数字!", columnName, chineseName);
            }
        }else if(checkType.contains(CHAR_TYPE_ENGLISH)){
            // 检查数据类型：英文类型
            if(!StringUtils.isAlpha(value)){
                return new ErrorMsg(rowIndex, colIndex, value, "数据类型不正确，此处只允许英文字母!", columnName, chineseName);
            }
        }else if(checkType.contains(CHAR_TYPE_DIGITAL)){
            // 检查数据类型：数字类型
            if(!StringUtils.isNumeric(value)){
                return new ErrorMsg(rowIndex, colIndex, value, "数据类型不正确，此处只允许数字!", columnName, chineseName);
            }
        }
        
        return null;
    }

    /**
     * 校验数据是否在许可范围内
     * @param rowBean 待校验数据
     * @param columnName 待校验字段名称
     * @param chineseName 待校验字段的中文名称
     * @param ranges 数据可允许范围
     * @return 校验结果错误信息Bean
     */
    public static ErrorMsg rangeCheck(ExcelRowBean rowBean, String columnName, int colIndex, String chineseName, String[] ranges){
        String value = getCellValue(rowBean, columnName);
        int rowIndex = getRowIndex(rowBean);

        // Matching is exact and case-sensitive. An empty cell is read as "" and fails unless
        // ranges contains "", and a null ranges array makes every value fail.
        if(!ArrayUtils.contains(ranges, value)){
            return new ErrorMsg(rowIndex, colIndex, value, "数据超出许可范围!", columnName, chineseName);
        }
        
        return null;
    }

    /**
     * 验证邮箱的正则表达式
     *
     * @return 如果是邮箱或为空，返回true
     */
    public static boolean isEmail(String str) {
        if(StringUtils.isBlank(str)){
            return true;
        }
        
        Pattern p = Pattern.compile("[a-zA-Z0-9_-]+@\\w+\\.[a-z]+(\\.[a-z]+)?");

        Matcher m = p.matcher(str);

        return m.matches();

    }

    /**
     * Every check reads its cell through here: a null row throws, and a null cell becomes "" so
     * callers can use the value without null checks.
     */
    private static String getCellValue(ExcelRowBean rowBean, String columnName){
        if (rowBean == null) {
            throw new RuntimeException("校验数据为空！");
        }

        Object obj = rowBean.getValue(columnName);

        if (obj != null) {
            return obj.toString();
        }

        return "";
    }
    
    /**
     * Repeats the null-row guard so a row number is only read from a real row.
     */
    private static int getRowIndex(ExcelRowBean rowBean){
        if (rowBean == null) {
            throw new RuntimeException("校验数据为空！");
        }

        return rowBean.getRowIndex();
    }
    
}
