/*
 * Date helpers for strings in the yyyy-MM-dd HH:mm pattern, all parsed and formatted through one
 * shared formatter. Parse failures are printed and replaced by a default result (false, 0 or an
 * empty string) rather than thrown. isToDay formats the current moment into the pattern and passes
 * it to isTheSameDay.
 */
package com.mideria.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeUtils {

	private static final DateFormat df = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");	
	 /**
	    * 比较两个日期的时间
	    * 
	    */
	    public static boolean compareTime(String time1, String time2) {
	       // True when time1 is at or after time2, and false also when either string fails to
	       // parse.
	       boolean isFirstBig = false;
	       try {
	           Date date1 = df.parse(time1);
	           Date date2 = df.parse(time2);
	          Calendar c1 = Calendar.getInstance();  
	         Calendar c2 = Calendar.getInstance();  
	         c1.setTime(date1);  
	         c2.setTime(date2);  
	         int result = c1.compareTo(c2);
	          if(result >= 0){
	               isFirstBig = true;
	          }
	          
	        } catch (ParseException e) {
	            e.printStackTrace();
	        }
	       return isFirstBig;
	    }	

	/**
	 * 获取给定日期所在周的七天（周一至周日）
	 * 
	 * @param currentTime
	 * @return
	 */
	public static List<Date> dateToWeek(Date currentTime) {

		Calendar cal = Calendar.getInstance();
		cal.setTime(currentTime);
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7. After the decrement and the 0-to-7 swap,
		// Monday is 1 and Sunday is 7.
		int b = cal.get(Calendar.DAY_OF_WEEK);
		b--;	
		if (b == 0) {
			b = 7;
		}
		List<Date> list = new ArrayList<Date>();		
		
		// Steps back b days, then forward i days, so the first entry is Monday at the same clock
		// time. A Wednesday, for example, gives b=3 and entries from two days back to four days
		// ahead.
		long fTime = currentTime.getTime() - b * 24 * 3600000;
		for (int i = 1; i <= 7; i++) {
			Date fdate = new Date();
			fdate.setTime(fTime + (i * 24 * 3600000));
			list.add(i - 1, fdate);
		}			
		return list;
	}

	/**
	 * 返回HH:mm标准格式时间
	 * @param time
	 * @return
	 */
	public static String getHHmm(String time) {
		String timeFormat = "";
		try {
			Date date = df.parse(time);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			int hh = cal.get(Calendar.HOUR_OF_DAY);
			int min = cal.get(Calendar.MINUTE);
			// Pads single digits, so 9 and 5 give 09:05.
			String h = (hh < 10 ? ("0" + hh) : ("" + hh));
			String m = (min < 10 ? ("0" + min) : ("" + min));
			timeFormat = h + ":" + m;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timeFormat;
	}
	
	//获取周几
	public static int getDayOfWeek(String time) {
		int dayNum=0;
		try {
			Date date = df.parse(time);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			// Monday is 1 and Sunday is 7; a result of 0 means the string did not parse.
			dayNum = cal.get(Calendar.DAY_OF_WEEK)-1;
			if (dayNum == 0) {
				dayNum = 7;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dayNum;
	}


	/**
	 * 获取两时间时间差
	 * 
	 * @return 时间差（分钟）
	 */
	public static int getDValue(String time, String lastTime) {
		int minutes = 0;
		try {
			Date date = df.parse(time);
			Date mDate = df.parse(lastTime);
			long dTime = date.getTime() - mDate.getTime();
			// The gap is made absolute, so argument order does not matter, and it is cut to whole
			// minutes: 10:05 and 09:30 give 35. Any exception yields 0.
			if (dTime < 0) {
				dTime = 0 - dTime;
			}
			minutes = (int) (dTime / (1000 * 60));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return minutes;
	}

	/**
	 * 将给定string类型时间转为yyyy-MM-dd HH:mm 格式时间
	 * 
	 * @return
	 */
	public static String parseyyyyMMddHHmm(String time) {
		String result = "";
		try {
			Date date = df.parse(time);
			result = df.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 将当前时间与传入时间比较是否同一天
	 * 
	 * @param time
	 * @return
	 */
	public static boolean isToDay(String time) {
		return isTheSameDay(df.format(new Date()), time);
	}

	/**
	 * 判断两个时间是否是同一天
	 * 
	 * @param time1
	 * @param time2
	 * @return
	 */
	public static boolean isTheSameDay(String time1, String time2) {
		boolean isTrue = false;
		long dTime = 0;
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		try {
			Date date = df.parse(time1);
			cal1.setTime(date);
			date = df.parse(time2);
			cal2.setTime(date);
			dTime = cal1.getTimeInMillis() - cal2.getTimeInMillis();
			// lm is the time since midnight on the later moment's day, with seconds always 0 under
			// this pattern. A shorter gap means the same day: 08:00 to 09:30 is 90 minutes against
			// 570, so true, while 23:00 the day before gives 630, so false.
			if (dTime > 0) {// time1大于time2
				int hh = cal1.get(Calendar.HOUR_OF_DAY);
				int mm = cal1.get(Calendar.MINUTE);
				int ss = cal1.get(Calendar.SECOND);
				int lm = hh * 60 * 60 * 1000 + mm * 60 * 1000 + ss * 1000;
				if (dTime < lm) {
					isTrue = true;
				}
			} else if (dTime < 0) {// time1小于time2
				int hh = cal2.get(Calendar.HOUR_OF_DAY);
				int mm = cal2.get(Calendar.MINUTE);
				int ss = cal2.get(Calendar.SECOND);
				int lm2 = hh * 60 * 60 * 1000 + mm * 60 * 1000 + ss * 1000;
				if (-dTime < lm2) {
					isTrue = true;
				}
			} else {
				isTrue = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return isTrue;
	}

}
