/*
 * Holds a per-thread current time and offers date comparisons. A thread first fixes its time with
 * init, which asks the configured DBUtilInterface for the database time, or with setTime. getTime
 * then returns that same value until releaseResource clears it. The other static methods pick the
 * earliest or latest date in an array, or compare two dates after truncating them to a Calendar
 * field.
 */
package com.cyveno.sysmanage.security.utils;

import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.time.DateUtils;
import org.springframework.util.Assert;

public class TimeUtil {
	private static final Log log = LogConfig.getLog(TimeUtil.class);
	/**
	 * Each thread sees only the Date it set itself, so concurrent threads never read each other's
	 * time.
	 */
	private static final ThreadLocal threadLocal = new ThreadLocal();
	public static Date getTime(){
		Date date = (Date) threadLocal.get();
		if(date == null){
			throw new RuntimeException("请先调用init()方法或者setTime()方法初始化当前时间.");
		}
		return date;
	}
	
	public static void setTime(Date date){
		threadLocal.set(date);
	}
	
	public static void releaseResource(){
		// Setting null makes getTime throw again, so a pooled thread cannot carry one task's time
		// into the next.
		threadLocal.set(null);
	}
	
	public static void init(Connection conn){
		Date date = DBUtilFactory.getIntance().getDBUtilImpl().getDBDateTime(conn);
		setTime(date);
	}
	
	/**
	 * 获取日期组中最早的日期.
	 * @param dateArray 要比较的日期组.
	 * @return 日期组中最早的日期.
	 */
	public static Date getMinDate(Date[] dateArray){
		Assert.notNull(dateArray, "要比较的日期数组不能为null.");
		if(dateArray.length == 0){
			return null;
		}
		Assert.isTrue(dateArray.length > 0, "要比较的日期数组长度必须大于0.");
		Date returnedDate = null;
		// Null entries are skipped, and an array holding only nulls returns null; on equal dates
		// the first one found is kept, because before is strict.
		for(int i = 0; i < dateArray.length; i++){
			Date tempDate = dateArray[i];
			if(tempDate != null){
				if(returnedDate == null){
					returnedDate = tempDate;
				}else if(tempDate.before(returnedDate)){
					returnedDate = tempDate;
				}
			}
		}
		return returnedDate;
	}
	
	/**
	 * 获取日期组中最晚的日期.
	 * @param dateArray 要比较的日期组.
	 * @return 日期组中最晚的日期.
	 */
	public static Date getMaxDate(Date[] dateArray){
		Assert.notNull(dateArray, "要比较的日期数组不能为null.");
		if(dateArray.length == 0){
			return null;
		}
		Assert.isTrue(dateArray.length > 0, "要比较的日期数组长度必须大于0.");
		Date returnedDate = null;
		for(int i = 0; i < dateArray.length; i++){
			Date tempDate = dateArray[i];
			if(tempDate != null){
				if(returnedDate == null){
					returnedDate = tempDate;
				}else if(tempDate.after(returnedDate)){
					returnedDate = tempDate;
				}
			}
		}
		return returnedDate;
	}
	
	
	/**
	 * Manual check of thread isolation: t1 sets its time and waits on itself, t2 sets another time
	 * in the meantime, then main wakes t1, which throws if its own time changed.
	 */
	public static void main(String[] args) throws InterruptedException {
		
		final Thread t1 = new Thread(){
			public void run(){
				TimeUtil.setTime(new Date());
				Date date1 = TimeUtil.getTime();
				synchronized (this) {
					try {
						this.wait();
						
					} catch (InterruptedException e) {
						e.printStackTrace();
						System.out.println("t1.interrupt.");
					}
				}
				
				Date date2 = TimeUtil.getTime();
				
				System.out.println("t1.date2==>"+date1);
				
				if(!date2.equals(date1)){
					throw new RuntimeException("!!!!!test failure.");
				}
			}
		};
		Thread t2 = new Thread(){
			public void run(){
				TimeUtil.setTime(new Date());
				Date date = TimeUtil.getTime();
				System.out.println("t2.date==>"+date);
			}
		};
		
		
		t1.start();
		Thread.sleep(5000L);
		t2.start();
		synchronized (t1) {
			t1.notify();
		}
	}
	
	
	/**
	 * compares two dates for equality, truncated to the given field.
	 */
	public static boolean isSameTime(Date date1, Date date2, final int field){
		if(date1 == null || date2 == null){
			throw new IllegalArgumentException("The date must not be null");
		}
		// With Calendar.MINUTE, 10:15:01 and 10:15:59 both truncate to 10:15:00, so they count as
		// the same time.
		return DateUtils.truncate(date1, field).equals(DateUtils.truncate(date2, field));
	}
	
	
	public static boolean isBefore(Date date1, Date date2, final int field){
		if(date1 == null || date2 == null){
			throw new IllegalArgumentException("The date must not be null");
		}
		return DateUtils.truncate(date1, field).before(DateUtils.truncate(date2, field));
	}
	
	public static boolean isBefore(Date date1, Date date2){
		// The default precision is whole seconds: 10:00:00.100 is not before 10:00:00.900, because
		// both truncate to 10:00:00.
		return isBefore(date1, date2, Calendar.SECOND);
	}
	
	
	public static boolean isAfter(Date date1, Date date2, final int field){
		if(date1 == null || date2 == null){
			throw new IllegalArgumentException("The date must not be null");
		}
		return DateUtils.truncate(date1, field).after(DateUtils.truncate(date2, field));
	}
	
	public static boolean isAfter(Date date1, Date date2){
		return isAfter(date1, date2, Calendar.SECOND);
	}
	
	
	/**
	 * Checks whether date1 occurs before date2 or in the same time as date2, truncated to the given field
	 */
	public static boolean isNotAfter(Date date1, Date date2, final int field){
		// Both calls repeat the null check, so null input throws IllegalArgumentException as in
		// the other comparisons.
		return isBefore(date1, date2, field) || isSameTime(date1, date2, field);
	}
	
	public static boolean isNotAfter(Date date1, Date date2){
		return isNotAfter(date1, date2, Calendar.SECOND);
	}
	
	
	/**
	 * Checks whether date1 occurs after date2 or in the same time as date2, truncated to the given field
	 */
	public static boolean isNotBefore(Date date1, Date date2, final int field){
		return isAfter(date1, date2, field) || isSameTime(date1, date2, field);
	}
	
	public static boolean isNotBefore(Date date1, Date date2){
		return isNotBefore(date1, date2, Calendar.SECOND);
	}
	
	
}
