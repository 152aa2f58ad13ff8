/*
 * Converts between Date and text in the fixed pattern yyyy-MM-dd HH:mm:ss, using the JVM default
 * time zone.
 */
package com.cyveno.sysmanage.security.utils;

import com.cyveno.pub.base.AppException;
import com.cyveno.pub.base.FLException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TypeCastUtil {
	
	public static String changeDateToString(Date dtIn)throws FLException{
		/**
		 * 该方法用来将Date 类型的变量转换为 yyyy-MM-dd HH:mm:ss
		 * 字符串类型
		 */
		SimpleDateFormat  formatter=null;
		// A fresh formatter per call keeps SimpleDateFormat, whose instances hold mutable state,
		// from being shared between threads.
		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dmIn=formatter.format(dtIn);
		return dmIn;
	}

	public static Date changeStrToDate(String strDt)throws FLException{
		/**
		 * 将String类型(yyyy-MM-dd HH:mm:ss)转换为Date类型
		 */
		SimpleDateFormat  formatter=null;
		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			return formatter.parse(strDt);
		} catch (ParseException e) {
			// Text that does not match the pattern surfaces as AppException instead of
			// ParseException.
			throw new AppException("日期型转换成字符串型，出错");
		}
	}
}
