package com.cyveno.sysmanage.security.services;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.InternalPermission;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.RolePrincipal;

import java.sql.Connection;

/**
 * The operator and role checks take principals. The user checks take a user number, and each
 * user check has an overload that adds a user type string.
 */
public interface PermissionCheckManager {

	public boolean checkRolePermission(RolePrincipal role,
									InternalPermission per,
		Connection conn)
		throws FLException;

	public boolean checkOperatorPermission(OperatorPrincipal operator,
									InternalPermission per,
		Connection conn)
		throws FLException;

  public boolean checkUserPermission(int userNo,
									InternalPermission per,
									Connection conn)
		throws FLException;

	public boolean checkIfOperatorHasRole( OperatorPrincipal operator,
										RolePrincipal role,
										Connection conn)
		throws FLException;

  public boolean checkIfUserHasRole( int userNo,
							   RolePrincipal role,
								Connection conn) throws
			FLException;



	/**
	 * domainNo comes before prodNo, and both are plain ints, so a swapped call still compiles.
	 */
	public boolean checkIfUserCanVisitProduct( int userNo,int domainNo,
									   int prodNo,
									   Connection conn) throws
			FLException;

	public boolean checkIfUserCanVisitMenu( int userNo,int domainNo,
									   int menuNo,
									   Connection conn) throws
			FLException;

	public boolean checkUserPermission(int userNo,
										 InternalPermission permission,
										 String userType, Connection conn)
			throws FLException;

	public boolean checkIfUserHasRole(int userNo,
										RolePrincipal role,
										String userType, Connection conn)
			throws FLException;

	public boolean checkIfUserCanVisitProduct( int userNo,int domainNo,
									   int productNo,String userType, Connection conn) throws
			FLException;

	public boolean checkIfUserCanVisitMenu( int userNo,int domainNo,int menuNo,String userType, Connection conn) throws FLException;

	/**
	 * Checks the domain as an operator of the given operator container.
	 */
	public boolean checkIfDomainCanVisitMenu( int domainNo,int operatorContainerNo,
									   int menuNo, Connection conn) throws
			FLException;

	public boolean checkIfDomainHasProductPermission( int domainNo,int prodNo,Connection conn) throws FLException;

	/**
	 * Needs the product number, the permission and the user type together in one call.
	 */
	public boolean checkIfOperatorCanVisitMenu(OperatorPrincipal operator,int productNo, InternalPermission perm, String userType, Connection conn) throws FLException;

}
