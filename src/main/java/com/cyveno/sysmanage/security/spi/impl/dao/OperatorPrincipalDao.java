package com.cyveno.sysmanage.security.spi.impl.dao;

import com.cyveno.pub.base.SysException;
import com.cyveno.sysmanage.security.om.OperatorContainer;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.RolePrincipal;

import java.sql.Connection;
import java.util.Date;
import java.util.HashMap;

/**
 * Every operator lookup takes an OperatorContainer. The role and role group queries come in pairs:
 * one for a point in time, one for a start and end.
 */
public interface OperatorPrincipalDao {

	/**
	 * getById and loadByNo take the same arguments and return one OperatorPrincipal.
	 */
	public OperatorPrincipal getById(OperatorContainer container, int no,
			Connection conn) throws SysException;

	public OperatorPrincipal loadByNo(OperatorContainer container, int no,
			Connection conn) throws SysException;

	/**
	 * get an array of operators with operatorId be in is the given
	 * operatorIdArr
	 * 
	 * @param container
	 * @param operatorIdArr
	 * @param conn
	 * @return
	 * @throws SysException
	 */
	public OperatorPrincipal[] getByIdArray(OperatorContainer container,
			int[] operatorIdArr, Connection conn) throws SysException;

	/**
	 * 
	 * @param container
	 * @param parentNo
	 * @param conn
	 * @return
	 * @throws SysException
	 */
	public OperatorPrincipal[] getChildren(OperatorContainer container,
			int parentNo, Connection conn) throws SysException;

	/**
	 * 取得当前操作员的所有子孙直属上级一器的列表，包括他自己。
	 * 因为权限只关心他本身和他下面所有操作员的权限分配，不需要关心他上面操作员的ID列表，该参数一般用作SQL语句的in语句条件
	 * 
	 * @param parent
	 * @param time
	 * @param conn
	 * @return
	 * @throws SysException
	 */
	public int[] getChildrenIncludeSelfNos(OperatorContainer container,
			OperatorPrincipal parent, Date time, Connection conn)
			throws SysException;

	/**
	 * 取得操作人员当前拥有的生效的角色
	 * 
	 * @param operatorPrincipal
	 * @param time
	 * @param conn
	 * @return
	 */
	public RolePrincipal[] getRolesByOperator(
			OperatorPrincipal operatorPrincipal, Date time, Connection conn)
			throws SysException;

	/**
	 * 取得操作人员在一段时间内拥有的角色
	 * 
	 * @param operatorPrincipal
	 * @param startTime
	 * @param endTime
	 * @param conn
	 * @return
	 */
	public RolePrincipal[] getRolesByOperator(
			OperatorPrincipal operatorPrincipal, Date startTime, Date endTime,
			Connection conn) throws SysException;

	/**
	 * 获得一个操作员在某个时间所拥有的角色NO
	 * 
	 * @param operatorPrincipal
	 * @param time
	 * @param conn
	 * @return
	 */
	public int[] getRoleNosByOperator(OperatorPrincipal operatorPrincipal,
			Date time, Connection conn) throws SysException;

	/**
	 * 取得一个操作员在某个时刻所有分组
	 * 
	 * @param operatorPrincipal
	 * @param date
	 * @param conn
	 * @return
	 * @throws SysException
	 */
	public int[] getRoleGroupNosByOperator(OperatorPrincipal operatorPrincipal,
			Date date, Connection conn) throws SysException;

	/**
	 * 取出在开始时间到结束时间这一期间中的这个人的所有角色分组
	 * 
	 * @param operatorPrincipal
	 * @param start
	 * @param end
	 * @param conn
	 * @return
	 * @throws SysException
	 */
	public int[] getRoleGroupNosByOperator(OperatorPrincipal operatorPrincipal,
			Date start, Date end, Connection conn) throws SysException;

	/**
	 * 取得一个操作员在一个产品内针对自身操作的人员角色
	 * 
	 * @param operatorPrincipal
	 * @param productNo
	 * @param time
	 * @param conn
	 * @return
	 * @throws SysException
	 */
	public int[] getRoleNosInProductByOperatorSelf(
			OperatorPrincipal operatorPrincipal, int productNo, Date time,
			Connection conn) throws SysException;

	/**
	 * 获得所有正常状态的OperatorPrincipal
	 * 
	 * @param container
	 * @param conn
	 * @return
	 * @throws SysException
	 */
	public OperatorPrincipal[] getAllOperator(OperatorContainer container,
			int domainNo, Connection conn) throws SysException;

	/**
	 * 获取所有OperatorPrincipal，结果集以Map的形式返回
	 * @param container
	 * @param domainNo
	 * @param conn
	 * @return
	 * @throws SysException
	 */
	public HashMap getAllOperatorHashMap(OperatorContainer container, int domainNo,
	         Connection conn) throws SysException;

	/**
	 * 获取指定时间起在所有OperatorPrincipal中有变动（add/update/delete、begin/stop）的对象
	 * @param container
	 * @param startDate
	 * @param conn
	 * @return
	 * @throws SysException
	 */
	public OperatorPrincipal[] getAllUpdateOperator(
			OperatorContainer container, Date startDate, Connection conn)
			throws SysException;
	
	/**
	 * Operator version of OpObjectDao.getByNoWithoutPath; the returned principal has no path.
	 */
	public OperatorPrincipal getByNoWithoutPath(OperatorContainer container,
			int no, Connection conn) throws SysException;
}
