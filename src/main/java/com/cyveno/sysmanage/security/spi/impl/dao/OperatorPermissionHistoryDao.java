/*
 * Data-access contract for writing operator permission records to history, either a single record
 * given by the caller or, through insertInactive, those selected by an effective time.
 */
package com.cyveno.sysmanage.security.spi.impl.dao;

import com.cyveno.pub.base.SysException;
import com.cyveno.sysmanage.security.om.OperatorPermission;

import java.sql.Connection;
import java.util.Date;

public interface OperatorPermissionHistoryDao {

	public void insert(OperatorPermission vo, Connection conn)
			throws SysException;

	/**
	 * 把当前数据库中在过去某个时间点是无效的权限记录，塞入历史表中
	 * 
	 * @param effectiveTime
	 * @param conn
	 * @throws SysException
	 */
	public void insertInactive(Date effectiveTime, Connection conn)
			throws SysException;
}
