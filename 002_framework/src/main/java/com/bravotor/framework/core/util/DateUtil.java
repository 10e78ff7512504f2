/*
 * Parses date strings by trying a fixed list of layouts, and formats Date or Calendar values as
 * zero-padded fields in plain-digit, dash-separated or Chinese-character styles. Each formatter
 * that takes a Date converts it with toCalendar and delegates to its Calendar overload, and a null
 * input comes back as null. The Calendar overloads read fields through private instance helpers
 * reached via the static objThis instance. These helpers pad the year to 4 digits, the millisecond
 * to 3, and every other field to 2. The addDate_ methods and diffTime do calendar arithmetic on
 * Date values.
 */
package com.bravotor.framework.core.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

public class DateUtil {
	/**
	 * Lets static methods call the private instance helpers. It holds no state.
	 */
	private static DateUtil objThis = new DateUtil();
	
	/**
	 * Tried in order by parseDate. Several formatters produce one of these layouts: e.g.
	 * formatTimeMilliSecond yields 17 digits matching yyyyMMddHHmmssSSS, so such output parses
	 * back.
	 */
	private static String[] supportPatterns = new String[] { "yyyyMMddHHmmssSSS", "yyyyMMddHHmmss", "yyyyMMddHHmm", "yyyyMMddHH", "yyyyMMdd", "yyyyMM",
					"yyyy-MM", "yyyy-MM-dd", "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss SSS", "yyyy-MM-dd HH:mm:ss.SSS",
					"yyyy/MM", "yyyy/MM/dd", "yyyy/MM/dd HH:mm", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss SSS", "yyyy/MM/dd HH:mm:ss.SSS",
					"yyyy年MM月", "yyyy年MM月dd日", "yyyy年MM月dd日 HH时mm分", "yyyy年MM月dd日 HH时mm分ss秒", "yyyy年MM月dd日 HH时mm分ss秒SSS毫秒",
					"yyyy年MM月dd日 HH点mm分", "yyyy年MM月dd日 HH点mm分ss秒", "yyyy年MM月dd日 HH点mm分ss秒SSS毫秒",
					"EEE MMM dd HH:mm:ss zzz yyyy", "EEE, dd MMM yyyy HH:mm:ss zzz", "EEEE, dd-MMM-yy HH:mm:ss zzz", "EEE MMM d HH:mm:ss yyyy"
	};
	
	public static Date parseDate(String date) {
		try {
			if (StringUtils.isBlank(date))
				return null;
			// Strict parsing rejects out-of-range fields instead of rolling them over, and the
			// first pattern that parses the whole string wins. So "2014-13-01" fails here and then
			// falls to parseDefaultDate, which returns null.
			return DateUtils.parseDateStrictly(date, supportPatterns);
		} catch (ParseException e) {
			// When every pattern fails, three English textual layouts are retried with Locale.US,
			// so day and month names parse whatever the default locale is. The result is null if
			// these also fail.
			return objThis.parseDefaultDate(date);
		}
	}
	
	public static Timestamp parseTimestamp(String date) {
		if (StringUtils.isBlank(date))
			return null;
		Date d = parseDate(date);
		// Unlike parseDate, an unparseable non-blank string is an error here rather than null.
		// Blank input still gives null.
		if (d == null)
			throw new IllegalArgumentException("日期格式不正确：" + date);
		return new Timestamp(d.getTime());
	}

	public static Date getCurDate() {
		return new Date();
	}
	
	/**
	 * Today as 8 digits, yyyyMMdd, from a calendar in the default time zone.
	 */
	public static String getCurrentDate() {
		Calendar c = Calendar.getInstance();
		return formatYYYYMMDD(c);
	}
	
	/**
	 * Same as getCurrentDate but dash-separated, yyyy-MM-dd.
	 */
	public static String getCurrentDate_() {
		Calendar c = Calendar.getInstance();
		return formatYYYYMMDD_(c);
	}
	
	public static String getCurrentDateCn() {
		Calendar c = Calendar.getInstance();
		return formatYYYYMMDDCn(c);
	}
	
	public static String getCurrentMonth() {
		Calendar c = Calendar.getInstance();
		return formatYYYYMM(c);
	}
	
	public static String getCurrentMonth_() {
		Calendar c = Calendar.getInstance();
		return formatYYYYMM_(c);
	}
	
	public static String getCurrentMonthCn() {
		Calendar c = Calendar.getInstance();
		return formatYYYYMMCn(c);
	}
	
	public static String getCurrentYear() {
		Calendar c = Calendar.getInstance();
		return formatYYYY(c);
	}
	
	public static String getCurrentYearCn() {
		Calendar c = Calendar.getInstance();
		return formatYYYYCn(c);
	}
	
	/**
	 * The current time as 14 digits, yyyyMMddHHmmss.
	 */
	public static String getCurrentTime() {
		Calendar c = Calendar.getInstance();		
		return formatTime(c);
	}
	
	public static String getCurrentTime_() {
		Calendar c = Calendar.getInstance();		
		return formatTime_(c);
	}
	
	
	/**
	 * Subtracts n days from now, keeping the time of day, and formats as yyyy-MM-dd HH:mm:ss. A
	 * negative n moves forward.
	 */
	public static String getNDayBeforeCurrentTime_(int n) {
		Calendar c = Calendar.getInstance();		
		c.add(Calendar.DATE, -1 * n);
		return formatTime_(c);
	}
	
	public static String getCurrentTimeCn() {
		Calendar c = Calendar.getInstance();		
		return formatTimeCn(c);
	}
	
	public static String getCurrentTimeMilliSecond() {
		Calendar c = Calendar.getInstance();		
		return formatTimeMilliSecond(c);
	}
	
	/**
	 * Calendar.add carries across month and year ends, so going back 1 day from the first of a
	 * month yields the last day of the previous month. The result is yyyy-MM-dd.
	 */
	public static String getNDayBeforeCurrentDate(int n) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -1 * n);
		return objThis.getYear(c) + "-" + objThis.getMonth(c) + "-" + objThis.getDay(c);
	}
	
	/**
	 * Mirrors getNDayBeforeCurrentDate with n added, in the same yyyy-MM-dd layout.
	 */
	public static String getNDayAfterCurrentDate(int n) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, n);
		return objThis.getYear(c) + "-" + objThis.getMonth(c) + "-" + objThis.getDay(c);
	}
	
	/**
	 * 
	 * <p>
	 * Description:比较两个日期的大小
	 * </p>
	 * @param fromDate
	 * @param toDate
	 * @return 
	 * <li>true: from 比 to 早</li>
	 * <li>false: from 和 to时间一样，或者是from比to晚</li>
	 */
	public static boolean compareTwoDateBigOrSmall(String fromDate, String toDate) {
		// Both strings go through parseDate, so each may use any supported layout, and the two
		// layouts may differ.
		Date dateFrom = parseDate(fromDate);
		Date dateTo = parseDate(toDate);
		
		// before is strict, so equal instants give false.
		if (dateFrom.before(dateTo)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 
	 * <p>
	 * Description: 判断当前年份是否为闰年
	 * </p>
	 * 
	 * @return 
	 * <li>true：是闰年</li>
	 * <li>false：非闰年</li>
	 */
	public static boolean isRunNian(){
	    Calendar rightNow = Calendar.getInstance();
	    int  year=rightNow.get(Calendar.YEAR);  //得到现在的年份  
	    // Gregorian rule: divisible by 4 and not by 100, unless also divisible by 400. So 2000 is
	    // a leap year and 1900 is not.
	    if(0==year%4&&(year%100!=0||year%400==0)){//闰年  
	      return true; 
	    }else{//非闰年
	      return false;
	    }
	}
	
	private Date parseDefaultDate(String date) {
		// A formatter is created for each attempt because SimpleDateFormat instances are not
		// thread-safe. SimpleDateFormat.parse is lenient by default and accepts a match on the
		// leading part of the string, which is looser than the strict pass.
		String[] defaultPatterns = new String[] { "EEE MMM dd HH:mm:ss zzz yyyy", "EEE, dd MMM yyyy HH:mm:ss zzz", "EEEE, dd-MMM-yy HH:mm:ss zzz" };
		for (int index = 0; index < defaultPatterns.length; index++) {
			SimpleDateFormat dtf = new SimpleDateFormat(defaultPatterns[index], Locale.US);
			try {
				return dtf.parse(date);
			} catch (ParseException e) {
				// nope,continue
			}
		}
		return null;
	}
	
	public static Calendar toCalendar(Date d){
		if(d==null){
			return null;
		}
		// Uses the default time zone, so the fields the formatters read are local wall-clock
		// values.
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		return c;
	}
	
	public static String formatYYYYMMDD(Date d){
		return formatYYYYMMDD(toCalendar(d));
	}
	
	/**
	 * Concatenates the padded fields: year 2014, month index 0 and day 2 give "20140102", the
	 * layout of the yyyyMMdd pattern.
	 */
	public static String formatYYYYMMDD(Calendar c){
		if(c==null){
			return null;
		}
		String year = objThis.getYear(c);
		String mon = objThis.getMonth(c);
		String day = objThis.getDay(c);
		return year + mon + day; 
	}
	
	public static String formatYYYYMMDD_(Date d){
		return formatYYYYMMDD_(toCalendar(d));
	}
	
	public static String formatYYYYMMDD_(Calendar c){
		if(c==null){
			return null;
		}
		String year = objThis.getYear(c);
		String mon = objThis.getMonth(c);
		String day = objThis.getDay(c);
		return year + "-" + mon + "-" + day; 
	}
	
	public static String formatYYYYMMDDCn(Date d){
		return formatYYYYMMDDCn(toCalendar(d));
	}
	
	public static String formatYYYYMMDDCn(Calendar c){
		if(c==null){
			return null;
		}
		String year = objThis.getYear(c);
		String mon = objThis.getMonth(c);
		String day = objThis.getDay(c);

		return year+ "年" + mon + "月" + day + "日"; 
	}
	
	public static String formatYYYYMM(Date d){
		return formatYYYYMM(toCalendar(d));
	}
	
	public static String formatYYYYMM(Calendar c){
		if(c==null){
			return null;
		}
		String year = objThis.getYear(c);
		String mon = objThis.getMonth(c);
		return year + mon;
	}
	
	public static String formatYYYYMM_(Date d){
		return formatYYYYMM_(toCalendar(d));
	}
	
	public static String formatYYYYMM_(Calendar c){
		if(c==null){
			return null;
		}
		String year = objThis.getYear(c);
		String mon = objThis.getMonth(c);
		return year + "-" + mon;
	}
	
	public static String formatYYYYMMCn(Date d){
		return formatYYYYMMCn(toCalendar(d));
	}
	
	public static String formatYYYYMMCn(Calendar c){
		if(c==null){
			return null;
		}
		String year = objThis.getYear(c);
		String mon = objThis.getMonth(c);
		return year+ "年" + mon + "月"; 
	}
	
	public static String formatYYYY(Date d){
		return formatYYYY(toCalendar(d));
	}
	
	public static String formatYYYY(Calendar c){
		if(c==null){
			return null;
		}
		return objThis.getYear(c);
	}	
	
	public static String formatYYYYCn(Date d){
		return formatYYYYCn(toCalendar(d));
	}
	
	public static String formatYYYYCn(Calendar c){
		if(c==null){
			return null;
		}
		String year = objThis.getYear(c);
		return year+ "年"; 
	}
	
	public static String formatTimeMinite(Date d){
		return formatTimeMinite(toCalendar(d));
	}
	
	/**
	 * 12 digits, yyyyMMddHHmm. Seconds and milliseconds are dropped, not rounded.
	 */
	public static String formatTimeMinite(Calendar c){
		if(c==null){
			return null;
		}
		c.add(Calendar.SECOND, 0);//强制重新计算日历字段
		String year = objThis.getYear(c);
		String month = objThis.getMonth(c);
		String day =objThis.getDay(c);
		String hour = objThis.getHour(c);
		String minute =  objThis.getMinute(c);

		return year +month +day+hour+minute;
	}
	
	public static String formatTimeMinite_(Date d){
		return formatTimeMinite_(toCalendar(d));
	}
	
	public static String formatTimeMinite_(Calendar c){
		if(c==null){
			return null;
		}
		c.add(Calendar.SECOND, 0);//强制重新计算日历字段
		String year = objThis.getYear(c);
		String month = objThis.getMonth(c);
		String day =objThis.getDay(c);
		String hour = objThis.getHour(c);
		String minute =  objThis.getMinute(c);

		return year +"-"+month +"-"+day+" "+hour+":"+minute;
	}
	

	public static String formatTimeMiniteCn(Date d){
		return formatTimeMiniteCn(toCalendar(d));
	}
	
	public static String formatTimeMiniteCn(Calendar c){
		if(c==null){
			return null;
		}
		c.add(Calendar.SECOND, 0);//强制重新计算日历字段
		String year = objThis.getYear(c);
		String month = objThis.getMonth(c);
		String day =objThis.getDay(c);
		String hour = objThis.getHour(c);
		String minute =  objThis.getMinute(c);

		return year +"年"+month +"月"+day+"日 "+hour+"时"+minute+"分";
	}
	
	public static String formatTime(Date d){
		return formatTime(toCalendar(d));
	}
	
	public static String formatTime(Calendar c){
		if(c==null){
			return null;
		}
		c.add(Calendar.SECOND, 0);//强制重新计算日历字段
		String year = objThis.getYear(c);
		String month = objThis.getMonth(c);
		String day =objThis.getDay(c);
		String hour = objThis.getHour(c);
		String minute =  objThis.getMinute(c);
		String ss = objThis.getSecond(c);

		return year +month +day+hour+minute+ss;
	}
	
	public static String formatTime_(Date d){
		return formatTime_(toCalendar(d));
	}
	
	public static String formatTime_(Calendar c){
		if(c==null){
			return null;
		}
		c.add(Calendar.SECOND, 0);//强制重新计算日历字段
		String year = objThis.getYear(c);
		String month = objThis.getMonth(c);
		String day =objThis.getDay(c);
		String hour = objThis.getHour(c);
		String minute =  objThis.getMinute(c);
		String ss = objThis.getSecond(c);

		return year +"-"+month +"-"+day+" "+hour+":"+minute+":"+ss;
	}	
	

	public static String formatTimeCn(Date d){
		return formatTimeCn(toCalendar(d));
	}
	
	
	public static String formatTimeCn(Calendar c){
		if(c==null){
			return null;
		}
		c.add(Calendar.SECOND, 0);//强制重新计算日历字段
		String year = objThis.getYear(c);
		String month = objThis.getMonth(c);
		String day =objThis.getDay(c);
		String hour = objThis.getHour(c);
		String minute =  objThis.getMinute(c);
		String ss = objThis.getSecond(c);

		return year +"年"+month +"月"+day+"日 "+hour+"时"+minute+"分"+ss+"秒";
	}	
	
	public static String formatTimeMilliSecond(Date d){
		return formatTimeMilliSecond(toCalendar(d));
	}
	
	/**
	 * 17 digits in the layout of the first entry of supportPatterns, so parseDate reads the result
	 * back to the same millisecond.
	 */
	public static String formatTimeMilliSecond(Calendar c){
		if(c==null){
			return null;
		}
		c.add(Calendar.SECOND, 0);//强制重新计算日历字段
		String year = objThis.getYear(c);
		String month = objThis.getMonth(c);
		String day =objThis.getDay(c);
		String hour = objThis.getHour(c);
		String minute =  objThis.getMinute(c);
		String ss = objThis.getSecond(c);
		String ms = objThis.getMillSecond(c);

		return year +month +day+hour+minute+ss+ms;
	}
	
	public static String formatMMDDCn(Date d){
		return formatMMDDCn(toCalendar(d));
	}
	
	public static String formatMMDDCn(Calendar c){
		if(c==null){
			return null;
		}
		String mon = objThis.getMonth(c);
		String day = objThis.getDay(c);

		return  mon + "月" + day + "日"; 
	}
	
	public static String formatMMDD_(Date d){
		return formatMMDD_(toCalendar(d));
	}
	
	public static String formatMMDD_(Calendar c){
		if(c==null){
			return null;
		}
		String mon = objThis.getMonth(c);
		String day = objThis.getDay(c);
		return mon + "-" + day; 
	}
	
	/**
	 * Zero-pads to 4 digits, e.g. year 5 becomes "0005". Longer years are left as they are.
	 */
	private String getYear(Calendar t){
		if(t==null){
			return null;
		}
		int year = t.get(Calendar.YEAR);
		return StringUtils.leftPad(String.valueOf(year), 4, "0");
	}
	
	private String getMonth(Calendar t){
		if(t==null){
			return null;
		}
		int month = t.get(Calendar.MONTH)+1; // 注意：月份是从0开始计算的
		return StringUtils.leftPad(String.valueOf(month), 2, "0");
	}
	
	private String getDay(Calendar t){
		if(t==null){
			return null;
		}
		// Calendar.DATE is the day of the month, 1 to 31.
		int day = t.get(Calendar.DATE);
		return StringUtils.leftPad(String.valueOf(day), 2, "0");
	}
	
	private String getHour(Calendar t){
		if(t==null){
			return null;
		}
		// Uses the 24-hour clock, 0 to 23, so 3 PM becomes "15".
		int hour = t.get(Calendar.HOUR_OF_DAY);
		return StringUtils.leftPad(String.valueOf(hour), 2, "0");
	}
	
	private String getMinute(Calendar t){
		if(t==null){
			return null;
		}
		int minute = t.get(Calendar.MINUTE);
		return StringUtils.leftPad(String.valueOf(minute), 2, "0");
	}
	
	
	private String getSecond(Calendar t){
		if(t==null){
			return null;
		}
		int second = t.get(Calendar.SECOND);
		return StringUtils.leftPad(String.valueOf(second), 2, "0");
	}
	
	private String getMillSecond(Calendar t){
		if(t==null){
			return null;
		}
		int millSecond = t.get(Calendar.MILLISECOND);
		// e.g. 7 ms becomes "007", which keeps the 17-digit layout at a fixed width.
		return StringUtils.leftPad(String.valueOf(millSecond), 3, "0");
	}
	
	/**
	 * Calendar.add normalises overflow into larger fields and clamps the day of the month: adding
	 * 1 month to January 31 gives the last day of February.
	 */
	private static Date addDate(Date date, int calendarType, int num){
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(calendarType, num);
		return c.getTime();
	}

	public static Date addDate_Month(Date date, int month){
		return addDate(date, Calendar.MONTH, month);
	}
	
	public static Date addDate_Day(Date date, int day){
		return addDate(date, Calendar.DATE, day);
	}
	
	public static Date addDate_Minute(Date date, int minute){
		return addDate(date, Calendar.MINUTE, minute);
	}
	
	/**
	 * 
	 * <p>
	 * Description:在指定日期加上指定年数
	 * </p>
	 * @param date 待处理的日期:不可为空
	 * @param year 年数
	 * @return 处理后的日期
	 */
	public static Date addDate_Year(Date date, int year){
		return addDate(date, Calendar.YEAR, year);
	}
	
	/**
	 * Milliseconds from from to to, negative when to is earlier: e.g. 1500 when to is 1.5 seconds
	 * later. The result is null if either argument is null.
	 */
	public static Long diffTime(Date from, Date to) {
		if((from == null) || (to == null)) {
			return null;
		} else {
			return to.getTime() - from.getTime();
		}
	}
	/**
	 * Parses a sample in the yyyy/MM/dd HH:mm:ss SSS layout, prints it in the dash style and the
	 * 17-digit style, and prints whether the 17-digit text equals the input.
	 */
	public static void main(String[] args) {
		String ds = "2014/01/02 23:59:04 555";
		Date dd = DateUtil.parseDate(ds);
		System.out.println( formatTime_(dd) );
		String ds2 = formatTimeMilliSecond(dd);
		System.out.println(ds2.equals(ds));
		System.out.println(ds);
		System.out.println(ds2);
	}
}
