package com.cyveno.sysmanage.security.services;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.EnumAuditFlag;
import com.cyveno.sysmanage.security.om.InternalPermission;
import com.cyveno.sysmanage.security.om.OpObject;
import com.cyveno.sysmanage.security.om.OperatorPermission;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;

import java.sql.Connection;

/**
 * Covers permissions held directly by an operator. The grant forms return nothing, while the
 * requestGrant forms return an int. In the removeOperatorPermissions overload with two ints before
 * the OpObject, grantOperatorNo comes first and operatorContainerNo second. The compiler cannot
 * catch these two being swapped.
 */
public interface OperatorPermissionManager {

	//此方法供admin使用
	public void grantOperatorPermission(int operatorNo, OperatorPrincipal operator,
						   InternalPermission permission, Connection conn) throws
		FLException;

	//操作员不能访问该域
	public void grantOperatorPermission(int operatorNo, OperatorPrincipal operator,
						   InternalPermission permission, java.util.Date
						   startDate, java.util.Date endDate, Connection conn) throws FLException;


	//是否允许操作员申请其它操作员的授权
	//此方法供operator使用
	public int requestGrantOperatorPermission(int operatorNo,
								OperatorPrincipal operator,
								InternalPermission permission, Connection conn) throws
			FLException;

	//此方法供operator使用
	public int requestGrantOperatorPermission(int operatorNo,
											  OperatorPrincipal operator,
											  InternalPermission permission, java.util.Date startDate, java.util.Date endDate, Connection conn) throws
			FLException;

	//operator can do this

	public void removeOperatorPermissions(int operatorNo,
							 OperatorPrincipal operator, int opObjectContainerNo, int action,
							 Connection conn) throws FLException;

	//only the owner can do this
	public void removeOperatorPermission(int operatorNo,
							OperatorPrincipal operator, InternalPermission permission,
							Connection conn) throws FLException;

	//only the owner can do this
	public void removeOperatorPermissions(int operatorNo,
										  OperatorPrincipal operator,
										  Connection conn) throws FLException;

	//只有有权去除操作员obj操作权限的操作员才被允许去除操作员obj的操作权限
	public void removeOperatorPermissions(int grantOperatorNo, int
							 operatorContainerNo,
							 OpObject opObject, Connection conn) throws FLException;

	//只有有权去除操作员obj操作权限的操作员才被允许去除操作员obj的操作权限
	public void removeOperatorPermissions( int grantOperatorNo,
			OpObject opObject, Connection conn) throws
	FLException;

	//only admin can do this
	public void denyOperatorPermission(int operatorNo,
							  OperatorPrincipal operator,
							  InternalPermission permission,
							  Connection conn) throws FLException;

	//只有有权对被授权操作员做grantOperatorPermission的操作员才允许对被授权操作员做denyOperatorPermission操作
	public void removeOperatorPermission(int operatorNo, int permissionNo,
							Connection conn) throws FLException;

	//只有有权对被授权操作员做grantOperatorPermission的操作员才允许对被授权操作员做denyOperatorPermission操作
	public void auditOperatorPermission(int operatorNo, int
							permissionNo,
							EnumAuditFlag auditFlag, Connection conn) throws
		FLException;

	/**
	 * Takes only the Connection, so no operator or permission narrows what it works on.
	 */
	public void cleanInactive(Connection conn) throws FLException;


	// 显示未加密的及通过了服务器端验证的 permission
	public OperatorPermission[] getUnAuditedOperatorPermission(OperatorPrincipal
		operator, InternalPermission permission, Connection conn)
		throws FLException;

	// 显示未加密的及通过了服务器端验证的 permission
	public OperatorPermission[] getPassedAuditedOperatorPermission(OperatorPrincipal
		operator,
		InternalPermission permission, Connection conn) throws FLException;

	/**
	 * Keyed by operation object rather than by one permission, so it returns an array of matches.
	 */
	public OperatorPermission[] getUnAuditedOperatorPermission(OperatorPrincipal
		operator,
		OpObject opObject, Connection conn) throws FLException;

	/**
	 * Same key as the OpObject form of getUnAuditedOperatorPermission, but for records that passed
	 * audit.
	 */
	public OperatorPermission[] getPassedAuditedOperatorPermission(OperatorPrincipal
		operator,
		OpObject opObject, Connection conn) throws FLException;

	// 显示未加密的及通过了服务器端验证的 permission
	public OperatorPermission[] getUnAuditedOperatorPermission(int operatorContainerNo,
		InternalPermission permission, Connection conn) throws FLException;

	// 显示未加密的及通过了服务器端验证的 permission
	public OperatorPermission[] getPassedAuditedOperatorPermission(int operatorContainerNo,
		InternalPermission permission, Connection conn) throws FLException;

	/**
	 * Both arguments are plain ints, operation object container first and domain second, so a
	 * swapped call still compiles.
	 */
	public OperatorPermission[] getUnAuditedOperatorPermission(int opObjectContainerNo,
		int domainNo, Connection conn) throws FLException;

	/**
	 * Same argument order and int-swap risk as getUnAuditedOperatorPermission just above.
	 */
	public OperatorPermission[] getPassedAuditedOperatorPermission(int opObjectContainerNo,
		int domainNo, Connection conn) throws FLException;


	/**
	 * Pass opObjectContainerNo and action in the same order as in the matching
	 * removeOperatorPermissions overload.
	 */
	public OperatorPermission[] getPassedAuditedOperatorPermission(OperatorPrincipal operator,
			int opObjectContainerNo, int action, Connection conn) throws
			FLException;

}
