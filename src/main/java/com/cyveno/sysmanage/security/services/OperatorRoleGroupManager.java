package com.cyveno.sysmanage.security.services;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.EnumAuditFlag;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.OperatorRoleGroup;
import com.cyveno.sysmanage.security.om.RoleGroup;

import java.sql.Connection;
import java.util.Date;

/**
 * Ties role groups to operators. Each request and each grant has one overload with dates and one
 * without. Requests return an int, while grants return nothing. The removal overloads differ only
 * in their second argument: a principal with a group, a principal alone, or an
 * operator-role-group number.
 */
public interface OperatorRoleGroupManager {

	//operator can do this
	public int requestGrantOperatorRoleGroup(int operatorNo,
									OperatorPrincipal operator,
									RoleGroup roleGroup, Date startDate,
									Date endDate, Connection conn) throws
			FLException;

	/**
	 * Form of the request above without dates; it still returns an int.
	 */
	public int requestGrantOperatorRoleGroup(int operatorNo,
									OperatorPrincipal operator,
									RoleGroup roleGroup, Connection conn) throws FLException;


	//admin grant
	public void grantOperatorRoleGroup(int operatorNo, OperatorPrincipal operator,
							  RoleGroup roleGroup, Date startDate, Date endDate,
							  Connection conn) throws FLException;


	//admin can do this
	public void grantOperatorRoleGroup(int operatorNo, OperatorPrincipal operator,
							  RoleGroup roleGroup, Connection conn) throws
			FLException;

	//only grantor or domain admin can do this
	public void removeOperatorRoleGroup(int operatorNo,
							   OperatorPrincipal operator, RoleGroup roleGroup,
							   Connection conn) throws FLException;

	// domain admin only can do this
	public void removeOperatorRoleGroup(int operatorNo, OperatorPrincipal operator,
							   Connection conn) throws FLException;

	//domain admin only can do this
	public void removeOperatorRoleGroup(int operatorNo, int operatorRoleGroupNo,
							   Connection conn) throws FLException;


	//domain admin only can do this
	public void auditOperatorRoleGroup(int operatorNo, int operatorRoleGroupNo,
							  EnumAuditFlag auditFlag, Connection conn) throws
		FLException;


	//remove the invalid
	public void cleanInactive(Connection conn) throws FLException;


	//检索已通过服务器端验证的operatorRoleGgroup,利于查看
    public OperatorRoleGroup[] getPassedAuditedOperatorRoleGroup(
                                   OperatorPrincipal operator,
                                   RoleGroup roleGroup, Connection conn) throws
                           FLException;

  //检索未通过服务器端验证的operatorRole,利于查看
    public OperatorRoleGroup[] getUnAuditedOperatorRoleGroup(
                                   OperatorPrincipal operator,
                                   RoleGroup roleGroup, Connection conn) throws
                           FLException;

}
