/*
 * Turns a past Date into a short relative-time string. Under a day it gives seconds, minutes or
 * hours ago; under three days it gives calendar days ago, counted by getBetweenDays; beyond that
 * it gives an absolute "HH:mm yyyy-MM-dd" time.
 */
package com.norsazo.favorite.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
	public static String TimeInterval(Date d) {
		long now = System.currentTimeMillis();
		long t = now - d.getTime();
		// A date in the future is shown as one second ago.
		if (t < 0)
			return "1秒前";
		// t / 60000 is whole minutes. For example, t = 90,000 ms gives 1 minute, while 7,200,000
		// ms gives 120 minutes, which falls to the hour branch as 2 hours.
		if (t / 60000 < 60) {
			if (t / 60000 < 1) {

				if (t / 1000 < 1) {
					return "1秒前";
				}
				return (t / 1000) + "秒前";
			}
			return Math.abs(t / 60000) + "分钟前";
		} else if (t / 60000 < 1440) {
			int temp = (int) t / 3600000;
			return Math.abs(temp) + "小时前";
		} else if (t / 60000 < 4320) {
			Calendar c1 = Calendar.getInstance();
			Calendar c2 = Calendar.getInstance();
			c1.setTime(d);
			int betweenDays = getBetweenDays(c1, c2);
			return betweenDays + "天前";

		}
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm yyyy-MM-dd");
		try {
			return sdf.format(d);
		} catch (Exception e) {
			e.printStackTrace();
			return "1秒前";
		}
	}
	
	public static int getBetweenDays(Calendar commencement, Calendar ending) {
		  int betweenYears = ending.get(Calendar.YEAR) - commencement.get(Calendar.YEAR);
		  int betweenDays = ending.get(Calendar.DAY_OF_YEAR) - commencement.get(Calendar.DAY_OF_YEAR);
		  for(int i = 0;i<betweenYears;i++){
		   // 累加起始年份的实际天数后再进入下一年
		   betweenDays += commencement.getActualMaximum(Calendar.DAY_OF_YEAR);
		   commencement.set(Calendar.YEAR, commencement.get(Calendar.YEAR)+1);
		  }
		  return betweenDays;
		 }
}
