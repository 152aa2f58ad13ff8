/*
 * Manages roles within a domain and product: loading and listing them, adding, removing and
 * updating them, changing a role's parent, keeping mutual exclusion between pairs of roles, and
 * querying a role's operators, permissions, groups and relation to another role. Every method runs
 * on the Connection the caller passes in and reports failure as FLException. The methods that
 * change data take the acting operator number first, while the lookups and checks do not.
 */
package com.cyveno.sysmanage.security.services;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.RolePrincipal;

import java.sql.Connection;

public interface RoleManager {

	public RolePrincipal loadByNo(int roleNo, Connection conn) throws FLException;
	/**
	 * domainNo comes before prodNo; both are plain ints, so a swapped call still compiles.
	 */
	public RolePrincipal[] getDomainProductRole(int domainNo,int prodNo, Connection conn)throws FLException;
	public RolePrincipal[] getDomainRole(int domainNo, Connection conn) throws FLException;


	//增加一角色给某域下某产品(全局唯一)（默认不生效）, 角色的有效时间 <= 该产品的有效时间.
	public void addRole(int operatorNo,RolePrincipal role,Connection conn) throws FLException;
	/**
	 * Unlike addRole, this takes raw fields; the role number is innerNo*1000+productNo.
	 */
	public void addInnerRole(int operatorNo, int innerNo, int parentNo, int productNo, int domainNo, String roleName, java.sql.Connection conn) throws FLException;


	//remove the product,it's the parent roles and it's cur role
	public void removeRole(int operatorNo,int roleNo,Connection conn) throws FLException;


	//the main role can't be change, the role has deep can't be change  [以后不允许改变当前节点的父亲节点]
	public void updateRole(int operatorNo,RolePrincipal role,Connection conn) throws FLException;
    /**
     * Has no separate argument for the new parent; like updateRole, it takes the whole
     * RolePrincipal.
     */
    public void changeParentRole(int operatorNo,RolePrincipal role,Connection conn) throws FLException;



	//0为有效状态，不能互斥有效角色 ;其它退回：参数错误
	// the Teo roles can't be the relation of parent and child
	public void setMutexRoles(int operatorNo,int roleNo1,int roleNo2,java.util.Date startDate,java.util.Date endDate,Connection conn) throws FLException;

    // 有效时间只能在父节点的基础上进行改变,由于是准备状态,所以不给予严格的检查(不允许改时间的大小关系就可以了).
    public void updatePrepMutexRolesEffTime(int operatorNo,int roleNo1,int roleNo2,java.util.Date startDate,java.util.Date endDate,Connection conn) throws FLException;

	// 有效时间只能在父节点的基础上进行改变,由于是有效状态,所以给予严格的检查.
	public void updateEffMutexRolesIneffDate(int operatorNo,int roleNo1,int roleNo2,java.util.Date endDate,Connection conn) throws FLException;

	/**
	 * Unlike setMutexRoles and the two update methods, removal takes no dates, only the two role
	 * numbers of the pair.
	 */
	public void removeMutexRoles(int operatorNo,int roleNo1,int roleNo2,Connection conn) throws FLException;
	// 将准备状态的Mutexrole转为生效状态.
	public void setInEffMutexRolesToEff(int operatorNo, int roleNo1, int roleNo2,java.util.Date startDate,java.util.Date endDate,Connection conn) throws FLException;


	/**
	 * Each query from here down takes a single role number; the array results can hold several
	 * entries.
	 */
	public com.cyveno.sysmanage.security.om.OperatorPrincipal[] getRoleOperators(int roleNo,Connection conn) throws FLException;
	public com.cyveno.sysmanage.security.om.InternalPermission[] getRolePermissions(int roleNo,Connection conn) throws FLException;
	public com.cyveno.sysmanage.security.om.InternalPermission[] getRoleSelfPermissions(int roleNo,Connection conn) throws FLException;
	public com.cyveno.sysmanage.security.om.RoleGroup[] getRoleGroup(int roleNo,Connection conn) throws FLException;
	public com.cyveno.sysmanage.security.om.RolePrincipal[] getEffMutexRoles(int roleNo,Connection conn) throws FLException;
	public com.cyveno.sysmanage.security.om.RolePrincipal[] getInEffMutexRoles(int roleNo,Connection conn) throws FLException;
	public com.cyveno.sysmanage.security.om.RolePrincipal[] getRoleCanBeMutex(int roleNo,Connection conn) throws FLException;
	/**
	 * Each boolean check from here compares two roles by number; since setMutexRoles must not pair
	 * a parent with its child, isChildAndParent can test a pair before that call.
	 */
	public boolean isEffMutexRoles(int roleNo1,int roleNo2,Connection conn) throws FLException;
	public boolean hasSameAncestor(int roleNo1, int roleNo2,Connection conn)throws FLException;
	public boolean isInSameGroup(int roleNo1,int roleNo2,Connection conn)throws FLException;
	public boolean isChildAndParent(int roleNo1, int roleNo2,Connection conn)throws FLException;

	//主角色名称全局唯一(ASP)
	//只有在产品准备中时才能更改父角色
	//产品准备中时,所有主角色做互斥操作不能少于一个.否则工具中不允许把产品修改终生效状态


}
