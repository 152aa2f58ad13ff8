package com.cyveno.sysmanage.security.services;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.EnumAuditFlag;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.OperatorRole;
import com.cyveno.sysmanage.security.om.RolePrincipal;

import java.sql.Connection;

/**
 * Mirrors OperatorRoleGroupManager, with a RolePrincipal in place of a RoleGroup. Requests return
 * an int and grants return nothing. auditOperatorRole and the two-int removeOperatorRole take an
 * operator-role number, not principals. In that overload the acting operator number comes first
 * and operatorRoleNo second.
 */
public interface OperatorRoleManager {

	//operator can do this
	public int requestGrantOperatorRole(int operatorNo, OperatorPrincipal operator,
							   RolePrincipal role, java.util.Date startDate,
				   java.util.Date endDate, Connection conn) throws FLException;

	//role principal, to do
	public int requestGrantOperatorRole(int operatorNo, OperatorPrincipal operator,
									RolePrincipal role, Connection conn) throws
			FLException;



	//admin grant
	public void grantOperatorRole(int operatorNo, OperatorPrincipal operator,
						   RolePrincipal role, java.util.Date startDate,
						   java.util.Date endDate, Connection conn) throws
		FLException;


	//admin can do this
	public void grantOperatorRole(int operatorNo, OperatorPrincipal operator,
						   RolePrincipal role, Connection conn) throws FLException;


	//only grantor or domain admin can do this
	public void removeOperatorRole(int operatorNo, OperatorPrincipal operator,
							RolePrincipal role, Connection conn) throws FLException;

	//domain admin only can do this
	public void removeOperatorRole(int operatorNo, OperatorPrincipal operator,
							 Connection conn) throws FLException;

	//domain admin only can do this
	public void removeOperatorRole(int operatorNo, int operatorRoleNo,
							Connection conn) throws FLException;


	//domain admin only can do this
	public void auditOperatorRole(int operatorNo, int operatorRoleNo,
						   EnumAuditFlag auditFlag, Connection conn) throws
		FLException;


	//remove the invalid
	public void cleanInactive(Connection conn) throws FLException;


	//检索已通过服务器端验证的operatorRole,利于查看
    public OperatorRole[] getPassedAuditedOperatorRole(OperatorPrincipal operator,
    												 RolePrincipal role, Connection conn) throws
			FLException;

  //检索未通过服务器端验证的operatorRole,利于查看
    public OperatorRole[] getUnAuditedOperatorRole(OperatorPrincipal operator,
   												 RolePrincipal role, Connection conn) throws
			FLException;

}
