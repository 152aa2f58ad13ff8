/*
 * Contract for reading the database server's current time over a given connection.
 */
package com.cyveno.sysmanage.security.spi.impl.dao;

import java.sql.Connection;
import java.util.Date;

public interface DBUtilInterface {

	/**
	 * 取得数据库服务器的当前时间
	 * 
	 * @param conn
	 * @return
	 */
	public Date getDBDateTime(Connection conn);

}
