package com.cyveno.sysmanage.security.spi.impl.dao;

import com.cyveno.pub.base.SysException;
import com.cyveno.sysmanage.security.om.OpObject;
import com.cyveno.sysmanage.security.om.OpObjectContainer;
import com.cyveno.sysmanage.security.om.Operation;

import java.sql.Connection;
import java.util.Date;
import java.util.HashMap;

/**
 * Every object lookup takes an OpObjectContainer as well as its number or name.
 */
public interface OpObjectDao {

	public OpObject getByNo(OpObjectContainer container, int no,
			Connection conn) throws SysException;

	public OpObject loadByNo(OpObjectContainer container, int no,
			Connection conn) throws SysException;
	
	/**
	 * A name can match several objects, so an array is returned rather than a single object.
	 */
	public OpObject[] queryByName(OpObjectContainer container, String name, Connection conn) throws SysException;

	/**
	 * return a array of OpObject
	 * @param container
	 * @param parentNo
	 * @param conn
	 * @return
	 * @throws SysException
	 */
	public OpObject[] getChildren(OpObjectContainer container, int parentNo,
			Connection conn) throws SysException;
	
	
	/**
	 * 取得当前操作客体的所有子孙直属上级一器的列表，包括他自己。
	 * 因为权限只关心他本身和他下面所有操作客体的权限分配，不需要关心他上面操作客体的ID列表，该参数一般用作SQL语句的in语句条件
	 * @param parent
	 * @param time
	 * @param conn
	 * @return
	 * @throws SysException
	 */
	public int[] getChildrenIncludeSelfNos(OpObjectContainer container, OpObject parent, Date time, Connection conn)
		throws SysException;
	
	
	/**
	 * get an array of opObjects with opObjectId be in is the given opObjectIdArr
	 * @param container
	 * @param opObjectIdArr
	 * @param conn
	 * @return
	 * @throws SysException
	 */
	public OpObject[] getByIdArray(OpObjectContainer container, int [] opObjectIdArr, Connection conn)
	throws SysException;
	
	/**
	 * Operations are keyed by object type number, with no container involved.
	 */
	public Operation[] getOperations(int objectTypeNo, Connection conn)
			throws SysException;

	public Operation getOperation(int objectTypeNo, int operationNo,
			Connection conn) throws SysException;
	
	public OpObject[] getAllOpObject(OpObjectContainer container, int domainNo,
			Connection conn) throws SysException;
	
	/**
	 * The map's key and value types are not declared, so callers have to cast what they read from
	 * it.
	 */
	public HashMap getAllOpObjectHashMap(OpObjectContainer container, int domainNo,
	         Connection conn) throws SysException;
	
	
	/**
	 * Returns objects counted as updated from startDate on, within one container.
	 */
	public OpObject[] getAllUpdateOpObject(OpObjectContainer container,Date startDate, Connection conn)
			throws SysException;
	
	/**
	 * get OpObject without canonical path 
	 * 当容器数据库列存储有canonical path，应该使用该接口
	 * @param container
	 * @param no
	 * @param conn
	 * @return
	 * @throws SysException
	 */
	public OpObject getByNoWithoutPath(OpObjectContainer container, int no, Connection conn) throws SysException;
}
