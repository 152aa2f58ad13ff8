package com.cyveno.sysmanage.security.spi.impl;

import com.cyveno.cp.ConnectionPoolManager;
import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.pub.base.FLException;
import com.cyveno.pub.base.SysException;
import com.cyveno.sysmanage.security.spi.PersistentConnHandler;

import java.sql.Connection;

/**
 * 连接服务 获取长连接接口实现
 * 
 */
public class PersistentConnHandlerImpl implements PersistentConnHandler {

	private static final Log LOG = LogConfig
			.getLog(PersistentConnHandlerImpl.class);

	// 连接池对象
	ConnectionPoolManager connMgr = ConnectionPoolManager.getInstance();
	// 连接对象
	Connection conn = null;

	/**
	 * The connection is taken once and held for the handler's lifetime. On failure the error is
	 * logged, conn stays null, and getConn throws a SysException.
	 */
	public PersistentConnHandlerImpl() {
		// 获取连接
		try {
			conn = connMgr.getConnection();
			conn.setAutoCommit(true);
		} catch (Exception e) {
			LOG.error("获取长连接失败!", e);
		}
	}

	/**
	 * @see com.cyveno.sysmanage.security.spi.PersistentConnHandler#freeConn()
	 */
	public void freeConn() throws FLException {
		// Nothing is released when no connection was obtained.
		if (conn != null) {
			connMgr.freeConnection(conn);
		}
	}

	/**
	 * @see com.cyveno.sysmanage.security.spi.PersistentConnHandler#getConn()
	 */
	public Connection getConn() throws FLException {
		if (conn == null) {
			throw new SysException("获取长连接失败!");
		}
		return conn;
	}

}
