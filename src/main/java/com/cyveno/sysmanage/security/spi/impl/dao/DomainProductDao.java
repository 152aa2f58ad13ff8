package com.cyveno.sysmanage.security.spi.impl.dao;

import com.cyveno.pub.base.SysException;

import java.sql.Connection;

/**
 * Answers a yes/no check for one domain number and product number pair.
 */
public interface DomainProductDao {

	/**
	 * 检查一个产品是否是分给这个域的
	 * 
	 * @param domainNo
	 * @param productNo
	 * @param conn
	 * @return
	 * @throws SysException
	 */
	public boolean checkIfDomainHasProductPermission(int domainNo,
			int productNo, Connection conn) throws SysException;
}
