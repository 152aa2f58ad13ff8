package com.cyveno.sysmanage.security.spi.impl.dao;

import com.cyveno.pub.base.SysException;
import com.cyveno.sysmanage.security.om.EnumAuditFlag;
import com.cyveno.sysmanage.security.om.InternalPermission;
import com.cyveno.sysmanage.security.om.OpObject;
import com.cyveno.sysmanage.security.om.OperatorPermission;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;

import java.sql.Connection;
import java.util.Date;

/**
 * Permission rows carry an audit flag and an effective time window, so most queries take a point
 * in time and pick rows by it. Many getOperatorPermission overloads differ only in how the
 * operator and the object are given.
 */
public interface OperatorPermissionDao {

	/**
	 * Unlike update and delete, insert returns an int.
	 */
	public int insert(OperatorPermission vo, Connection conn)
			throws SysException;

	public void update(OperatorPermission vo, Connection conn)
			throws SysException;

	/**
	 * Removes one row by its number; getByNo reads one by the same key.
	 */
	public void delete(int no, Connection conn) throws SysException;

	public OperatorPermission getByNo(int no, Connection conn)
			throws SysException;

	/**
	 * Writes the audit flag, the auditor name and the audit time for one row.
	 */
	public void audit(int no, EnumAuditFlag auditFlag, String auditorName,
			Date auditTime, Connection conn) throws SysException;

	/**
	 * Like audit, but also writes a new effective and ineffective time for the row.
	 */
	public void mergeAudit(int no, EnumAuditFlag auditFlag,
			Date newEffectiveTime, Date newInEffectiveTime, String auditorName,
			Date auditTime, Connection conn) throws SysException;

	/**
	 * 取出符合条件的已认证记录(包括已生效和未生效的记录)
	 * 
	 * @param operatorPrincipal
	 * @param permission
	 * @param time
	 * @param conn
	 * @return
	 * @throws SysException
	 */
	public OperatorPermission[] getAuditedRecords(
			OperatorPrincipal operatorPrincipal,
			InternalPermission permission, Date time, Connection conn)
			throws SysException;

	/**
	 * 一个操作人员对于一个操作客体一个操作（准确地说是对于一个操作客体对象类型下的一个操作，对于同一个产品来讲，一个操作客体对象类型下的一个操作只有一个权限ID）的权限数据至多只有一条 同时，这条数据肯定是当前生效的数据。
	 * 
	 * @param operatorPrincipal
	 * @param permission
	 * @param time
	 * @param conn
	 * @return
	 * @throws SysException
	 */
	public OperatorPermission[] getCurPermissions(
			OperatorPrincipal operatorPrincipal,
			InternalPermission permission, Date time, Connection conn)
			throws SysException;

	/**
	 * 判断操作人员是否具备权限
	 * 
	 * @param operatorPrincipal
	 * @param permission
	 * @param time
	 * @param conn
	 * @return
	 * @throws SysException
	 */
	public boolean isGranted(OperatorPrincipal operatorPrincipal,
			InternalPermission permission, Date time, Connection conn)
			throws SysException;

	/**
	 * 判断用户是否被明确禁止权限,时间这里的值是明确控制是否前台有效的时间点。同时，内部给出的权限是“与操作”的权限。
	 * 
	 * @param operatorPrincipal
	 * @param permission
	 * @param time
	 * @param conn
	 * @return
	 */
	public boolean isDenied(OperatorPrincipal operatorPrincipal,
			InternalPermission permission, Date time, Connection conn)
			throws IllegalArgumentException, SysException;

	/**
	 * 将该操作人员对某一权限的权限失效
	 * 
	 * @param operatorPrincipal
	 * @param permission
	 * @param time
	 * @param conn
	 */
	public void makeInvalid(OperatorPrincipal operatorPrincipal,
			InternalPermission permission, Date time, Connection conn)
			throws SysException;

	/**
	 * 删除无效权限
	 * 
	 * @param operatorPrincipal
	 * @param permission
	 * @param effectiveTime
	 * @param conn
	 * @throws SysException
	 */
	public void deleteInactivePermission(OperatorPrincipal operatorPrincipal,
			InternalPermission permission, Date effectiveTime, Connection conn)
			throws SysException;

	/**
	 * 删除操作员的无效权限
	 * 
	 * @param operatorPrincipal
	 * @param time
	 * @param conn
	 * @throws SysException
	 */
	public void deleteInactivePermissionByOperator(
			OperatorPrincipal operatorPrincipal, Date time, Connection conn)
			throws SysException;

	/**
	 * 使一个操作员的权限无效
	 * 
	 * @param operatorPrincipal
	 * @param time
	 * @param conn
	 * @throws SysException
	 */
	public void makeInvalidByOperator(OperatorPrincipal operatorPrincipal,
			Date time, Connection conn) throws SysException;

	/**
	 * 是否有审核状态为有效+审批中的记录
	 * 
	 * @param operatorPrincipal
	 * @param permission
	 * @param time
	 * @param conn
	 * @return
	 * @throws SysException
	 */
	public boolean isExistsRecordRightNow(OperatorPrincipal operatorPrincipal,
			InternalPermission permission, EnumAuditFlag auditFlag, Date time,
			Connection conn) throws SysException;

	/**
	 * 同类权限相同的操作人员是否有现存的完全一样的同一时间段的权限记录
	 * 
	 * @param operatorPrincipal
	 * @param permission
	 * @param conn
	 * @return
	 * @throws SysException
	 */
	public boolean isExistsRecordWithAllOperatorsOfConatiner(
			OperatorPrincipal operatorPrincipal,
			InternalPermission permission, EnumAuditFlag auditFlag, Date time,
			Connection conn) throws SysException;

	/**
	 * 同一域相同的操作人员是否有现存的完全一样的同一时间段的权限记录
	 * 
	 * @param operatorPrincipal
	 * @param permission
	 * @param conn
	 * @return
	 * @throws SysException
	 */
	public boolean isExistsRecordWithAllOperatorsOfDomain(
			OperatorPrincipal operatorPrincipal,
			InternalPermission permission, EnumAuditFlag auditFlag, Date time,
			Connection conn) throws SysException;

	/**
	 * 同一产品下相同的操作人员是否有现存的完全一样的同一时间段的权限记录
	 * 
	 * @param operatorPrincipal
	 * @param permission
	 * @param conn
	 * @return
	 * @throws SysException
	 */
	public boolean isExistsRecordWithAllOpObjectsOfProduct(
			OperatorPrincipal operatorPrincipal,
			InternalPermission permission, EnumAuditFlag auditFlag, Date time,
			Connection conn) throws SysException;

	/**
	 * 同类权限相同的操作客体是否有现存的完全一样的同一时间段的权限记录
	 * 
	 * @param operatorPrincipal
	 * @param permission
	 * @param conn
	 * @return
	 * @throws SysException
	 */
	public boolean isExistsRecordWithAllOpObjectsOfCotainer(
			OperatorPrincipal operatorPrincipal,
			InternalPermission permission, EnumAuditFlag auditFlag, Date time,
			Connection conn) throws SysException;

	/**
	 * 同类权限相同的操作客体是否和所有操作人员有现存的完全一样的同一时间段的权限记录
	 * 
	 * @param operatorPrincipal
	 * @param permission
	 * @param conn
	 * @return
	 * @throws SysException
	 */
	public boolean isExistsRecordWithAllOpObjectsAndAllOperatorsOfContainer(
			OperatorPrincipal operatorPrincipal,
			InternalPermission permission, EnumAuditFlag auditFlag, Date time,
			Connection conn) throws SysException;

	/**
	 * 同一产品下相同的操作客体是否有现存的完全一样的同一时间段的权限记录
	 * 
	 * @param operatorPrincipal
	 * @param permission
	 * @param conn
	 * @return
	 * @throws SysException
	 */
	public boolean isExistsRecordWithAllOpObjectsOfProductAndAllOperatorsOfContainer(
			OperatorPrincipal operatorPrincipal,
			InternalPermission permission, EnumAuditFlag auditFlag, Date time,
			Connection conn) throws SysException;

	/**
	 * 同一域相同的操作客体是否和所有操作员有现存的完全一样的同一时间段的权限记录
	 * 
	 * @param operatorPrincipal
	 * @param permission
	 * @param conn
	 * @return
	 * @throws SysException
	 */
	public boolean isExistsRecordWithAllOpObjectsOfContainerAndAllOperatorsOfDomain(
			OperatorPrincipal operatorPrincipal,
			InternalPermission permission, EnumAuditFlag auditFlag, Date time,
			Connection conn) throws SysException;

	/**
	 * 同一产品下相同的操作人员，相同的操作客体是否和所有操作人员有现存的完全一样的同一时间段的权限记录
	 * 
	 * @param administrator
	 * @param permission
	 * @param conn
	 * @return
	 * @throws SysException
	 */
	public boolean isExistsRecordWithAllOpObjectsOfProductAndAllOperatorsOfDomain(
			OperatorPrincipal administrator,
			InternalPermission permission, EnumAuditFlag auditFlag, Date time,
			Connection conn) throws SysException;

	/**
	 * 判断是否有现存的完全一样的同一时间段的权限记录
	 * 
	 * @param operatorPrincipal
	 * @param permission
	 * @param auditFlag
	 * @param effDate
	 * @param ineffDate
	 * @param conn
	 * @return
	 * @throws SysException
	 */
	public boolean isExistsTheSameRecord(OperatorPrincipal operatorPrincipal,
			InternalPermission permission, EnumAuditFlag auditFlag,
			Date effDate, Date ineffDate, Connection conn) throws SysException;

	/**
	 * 得到与操作人员+操作客体+操作时的授权主体+操作时的操作状态+操作内容+生效时间+失效时间完全匹配的权限授权信息，包括：有效/无效、生效时间，失效时间完全相同的记录。
	 * 
	 * @param operatorPrincipal
	 * @param permission
	 * @param auditFlag
	 * @param effDate
	 * @param ineffDate
	 * @param conn
	 * @return
	 * @throws SysException
	 */
	public OperatorPermission getPermissionByAllCondition(
			OperatorPrincipal operatorPrincipal,
			InternalPermission permission, EnumAuditFlag auditFlag,
			Date effDate, Date ineffDate, Connection conn) throws SysException;

	/**
	 * 得到与操作人员+操作客体+操作时的授权主体+操作时的操作状态+操作内容唯一匹配的权限授权信息，包括：已审核，但还没生效的，当前有效的，和已审核，有效的，但已过期失效的，同一操作人员对于同一操作客体在同一操作状态下的同一操作权限。
	 * 
	 * @param effectiveTime
	 * @param administrator
	 * @param permission
	 * @param auditFlag
	 * @param conn
	 * @return
	 * @throws SysException
	 */
	public OperatorPermission getPermissionByUnqueCondition(
			OperatorPrincipal administrator, InternalPermission permission,
			EnumAuditFlag auditFlag, Date effectiveTime, Connection conn)
			throws SysException;

	/**
	 * 
	 * @param effectiveTime
	 * @param conn
	 * @throws SysException
	 */
	public void deleteInactive(Date effectiveTime, Connection conn)
			throws SysException;

	/**
	 * 取得特定操作员的某种范例权限
	 * 
	 * @param operatorPrincipal
	 * @param auditFlag
	 * @param permission
	 * @param effectiveTime
	 * @param conn
	 * @return
	 * @throws SysException
	 */
	public OperatorPermission[] getOperatorPermission(
			OperatorPrincipal operatorPrincipal,
			InternalPermission permission, EnumAuditFlag auditFlag,
			Date effectiveTime, Connection conn) throws SysException;

	/**
	 * 取得特定操作员的某种客体权限
	 * 
	 * @param operatorPrincipal
	 * @param auditFlag
	 * @param opObject
	 * @param effectiveTime
	 * @param conn
	 * @return
	 * @throws SysException
	 */
	public OperatorPermission[] getOperatorPermission(
			OperatorPrincipal operatorPrincipal, OpObject opObject,
			EnumAuditFlag auditFlag, Date effectiveTime, Connection conn)
			throws SysException;

	/**
	 * 取得操作员在某种标志下的全部当前有效权限
	 * 
	 * @param operator
	 * @param auditFlag
	 * @param effectiveTime
	 * @param conn
	 * @return
	 * @throws SysException
	 */
	public OperatorPermission[] getOperatorPermission(
			OperatorPrincipal operator, EnumAuditFlag auditFlag,
			Date effectiveTime, Connection conn) throws SysException;

	/**
	 * 得到容器下，从某一时间开始，结束之前生效的所有权限数据
	 * 
	 * @param domainNo
	 * @param effectiveTime
	 * @param conn
	 * @return
	 * @throws SysException
	 */
	public OperatorPermission[] getAllEffOperatorPermission(int domainNo,
			int operatorContainerNo, int opObjectContainerNo, int action, Date effectiveTime,
			Connection conn) throws SysException;

	/**
	 * 取得某一类权限的当前有效权限
	 * 
	 * @param operatorContainerNo
	 * @param permission
	 * @param auditFlag
	 * @param effectiveTime
	 * @param conn
	 * @return
	 * @throws SysException
	 */
	public OperatorPermission[] getOperatorPermission(int operatorContainerNo,
			InternalPermission permission, EnumAuditFlag auditFlag,
			Date effectiveTime, Connection conn) throws SysException;

	/**
	 * 取得某一客体权限的当前有效权限
	 * 
	 * @param operatorContainerNo
	 * @param opObject
	 * @param auditFlag
	 * @param effectiveTime
	 * @param conn
	 * @return
	 * @throws SysException
	 */
	public OperatorPermission[] getOperatorPermission(int operatorContainerNo,
			OpObject opObject, EnumAuditFlag auditFlag, Date effectiveTime,
			Connection conn) throws SysException;

	/**
	 * 取得某一客体的权限的当前有效权限
	 * 
	 * @param opObject
	 * @param auditFlag
	 * @param effectiveTime
	 * @param conn
	 * @return
	 * @throws SysException
	 */
	public OperatorPermission[] getOperatorPermission(OpObject opObject,
			EnumAuditFlag auditFlag, Date effectiveTime, Connection conn)
			throws SysException;

	/**
	 * 取得某个对象在某个时间之前生效的权限
	 * 
	 * @param domainNo
	 * @param effectiveTime
	 * @param conn
	 * @return
	 * @throws SysException
	 */
	public OperatorPermission[] getAllEffOperatorPermission(int domainNo,
			Date effectiveTime, Connection conn) throws SysException;

	/**
	 * 取得一段时间之内生效的所有权限
	 * 
	 * @param effectiveTime
	 * @param conn
	 * @return
	 * @throws SysException
	 */
	public OperatorPermission[] getAllEffOperatorPermission(Date effectiveTime,
			Connection conn) throws SysException;

	/**
	 * 取得一个特定操作员的一种特定类型客体的权限 如果操作员为空，则仅取类型和客体
	 * 
	 * @param opObjectContainerNo
	 * @param domainNo
	 * @param auditFlag
	 * @param effectiveTime
	 * @param conn
	 * @return
	 * @throws SysException
	 */
	public OperatorPermission[] getOperatorPermission(int opObjectContainerNo,
			int domainNo, EnumAuditFlag auditFlag, Date effectiveTime,
			Connection conn) throws SysException;

	/**
	 * 取得在特定操作时间内的所有变更的特定域内的操作员权限
	 * 
	 * @param currentDate
	 *            起始时间（包括）
	 * @param lastCacheDate
	 *            取值数据的结束时间（不包括）
	 * @param conn
	 * @return
	 * @throws SysException
	 */
	public OperatorPermission[] getAllUpdateOperatorPermission(Date currentDate,
			Date lastCacheDate, Connection conn) throws SysException;

	/**
	 * Selects rows by op object container number and auth value at the given time.
	 */
	public OperatorPermission[] getEffOperatorPermission(
			OperatorPrincipal administrator, int opObjectContainerNo, int auth,
			Date effectiveTime, Connection conn) throws SysException;

	/**
	 * The flag to filter by is passed in as auditFlag.
	 */
	public OperatorPermission[] getOperatorPermissionIncludeDenyAndGrant(
			OperatorPrincipal operator, int opObjectContainerNo, int auth,
			EnumAuditFlag auditFlag, Date effectiveTime, Connection conn)
			throws SysException;
}
