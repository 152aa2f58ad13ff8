/*
 * Chooses the database helper once per JVM. When the class loads, it reads the database config
 * file and picks a MySQL or Oracle DBUtilInterface implementation from db_type. It keeps that
 * choice in a single shared instance, which getIntance returns.
 */
package com.cyveno.sysmanage.security.utils;

import com.cyveno.pub.EnumConfigFile;
import com.cyveno.sysmanage.security.spi.impl.dao.DBUtilInterface;

import java.io.InputStream;
import java.util.Properties;

public class  DBUtilFactory{
	
	private static final String MYSQL="mysql";//工程配置文件中数据库类型对应的字符串，mysql
	
	private static final String ORACLE="oracle";//工程配置文件中数据库类型对应的字符串，oracle
	
	private static final EnumConfigFile DBPOOL_PROPERTIES_FILES=EnumConfigFile.DB_CONFIG_FILE;//配置文件的路径常量
	
	/**
	 * The instance is built eagerly in a static initialiser, so a failure to read the config file
	 * fails class initialisation and every later use of this class.
	 */
	private static DBUtilFactory instance = new DBUtilFactory(DBPOOL_PROPERTIES_FILES.fileNameWithPath());
	private DBUtilInterface dbUtilImpl = null;
	private DBUtilFactory(String filePath){
		Properties  props=new Properties();
		try {
			// The path is resolved relative to this class unless it starts with a slash; a missing
			// resource gives null, and load then throws into the catch below.
			InputStream in1=DBUtilFactory.class.getResourceAsStream(filePath);
			props.load(in1);
			in1.close();
			// A missing db_type means oracle; any other value leaves dbUtilImpl null.
			// A failure to read the file is thrown.
			String db_type=props.getProperty("db_type", ORACLE);
			if(MYSQL.equals(db_type)){
				dbUtilImpl = new com.cyveno.sysmanage.security.spi.impl.dao.impl.mysql.DBUtilImpl();
			}else if(ORACLE.equals(db_type)){
				dbUtilImpl = new com.cyveno.sysmanage.security.spi.impl.dao.impl.DBUtilImpl();
			}
		} catch (Exception e) {
			props.clear();
			throw new IllegalStateException("Cannot read database configuration file: " + filePath, e);
		}
	}
	public DBUtilInterface getDBUtilImpl(){
		return dbUtilImpl;
	}
	public static DBUtilFactory getIntance(){
		return instance;
	}
	
}
