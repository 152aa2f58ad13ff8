package com.cyveno.sysmanage.security.services;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.InternalPermission;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.RolePrincipal;

import java.sql.Connection;

/**
 * The operator and role checks take principals. The user checks take a plain operator number, and
 * each user check has an overload that adds an ip string.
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

  public boolean checkUserPermission(int operatorNo,
									InternalPermission per,
									Connection conn)
		throws FLException;

	public boolean checkIfOperatorHasRole( OperatorPrincipal operator,
										RolePrincipal role,
										Connection conn)
		throws FLException;

  public boolean checkIfUserHasRole( int operatorNo,
							   RolePrincipal role,
								Connection conn) throws
			FLException;



	/**
	 * domainNo comes before prodNo, and both are plain ints, so a swapped call still compiles.
	 */
	public boolean checkIfUserCanVisitProduct( int operatorNo,int domainNo,
									   int prodNo,
									   Connection conn) throws
			FLException;

	public boolean checkIfUserCanVisitMenu( int operatorNo,int domainNo,
									   int menuNo,
									   Connection conn) throws
			FLException;

	public boolean checkUserPermission(int operatorNo,
										 InternalPermission permission,
										 String ip, Connection conn)
			throws FLException;

	public boolean checkIfUserHasRole(int operatorNo,
										RolePrincipal role,
										String ip, Connection conn)
			throws FLException;

	public boolean checkIfUserCanVisitProduct( int operatorNo,int domainNo,
									   int productNo,String ip, Connection conn) throws
			FLException;

	public boolean checkIfUserCanVisitMenu( int operatorNo,int domainNo,int menuNo,String ip, Connection conn) throws FLException;

	/**
	 * Checks a domain on its own, with no operator argument at all.
	 */
	public boolean checkIfDomainCanVisitMenu( int domainNo,int prodNo,
									   int menuNo, Connection conn) throws
			FLException;

	public boolean checkIfDomainHasProductPermission( int domainNo,int prodNo,Connection conn) throws FLException;

	/**
	 * Needs the menu number, the permission and the url together in one call.
	 */
	public boolean checkIfOperatorCanVisitMenu(OperatorPrincipal operator,int menuNo, InternalPermission perm, String url, Connection conn) throws FLException;

}
