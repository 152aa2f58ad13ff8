/*
 * Fills caller-supplied security objects in place from the security cache, except role groups,
 * which roleGroupDao reads with the caller's connection. Each method takes the number and domain
 * number from the passed object. A number that passes that method's test triggers a lookup: the
 * loaded fields are copied in, then the caller's domain number is written back. Otherwise the
 * object is named with the ALL description, or an exception is raised. Both setters must run
 * before any load call.
 */
package com.cyveno.sysmanage.security.spi.impl.permission;

import com.cyveno.pub.base.AppException;
import com.cyveno.pub.base.FLException;
import com.cyveno.pub.base.SysException;
import com.cyveno.sysmanage.security.om.EnumSpecialNum;
import com.cyveno.sysmanage.security.om.OpObject;
import com.cyveno.sysmanage.security.om.OpObjectContainer;
import com.cyveno.sysmanage.security.om.OperatorContainer;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.RoleGroup;
import com.cyveno.sysmanage.security.om.RolePrincipal;
import com.cyveno.sysmanage.security.spi.SecurityCacheHandler;
import com.cyveno.sysmanage.security.spi.impl.dao.RoleGroupDao;
import com.cyveno.sysmanage.security.spi.permission.AuthDataLoader;

import java.sql.Connection;

/**
 * 功能：权限体系数据加载器(从缓存中加载数据)
 */
public class AuthDataLoaderFromCacheImpl implements AuthDataLoader {
	/**
	 * Source for containers, operation objects, operators and roles; must be set before the load
	 * methods run.
	 */
	private SecurityCacheHandler securityCacheHandler;
	/**
	 * Used only by loadRoleGroup, which passes it the caller's connection.
	 */
	private RoleGroupDao roleGroupDao;
	
	public void setSecurityCacheHandler(SecurityCacheHandler securityCacheHandler) {
		this.securityCacheHandler = securityCacheHandler;
	}
	public void setRoleGroupDao(RoleGroupDao roleGroupDao) {
		this.roleGroupDao = roleGroupDao;
	}
	
	/**
	 * 功能：加载操作对象到操作对象容器中
	 * @param :opObject 操作对象
	 * @param :conn
	 */
	public void loadOpObject(OpObject opObject,
			Connection conn) throws FLException {
		OpObjectContainer container = opObject.getOpObjectContainer();
		int no = container.getNo();
		int opNo = opObject.getNo();
		// Read before any copy, because copy overwrites the object's fields and this value is
		// written back afterwards.
		int opDomainNo = opObject.getDomainNo();
		
		// A container number of 0 is rejected and a negative one reaches the final else, so only
		// positive numbers load.
		if(no==0){
			throw new SysException("操作对象容器参数不合法.");
		}
		if(no>0){
			OpObjectContainer loadedContainer = securityCacheHandler.getOpObjectContainer(no);
			if(loadedContainer==null)
				throw new SysException("操作对象容器不存在.");
			container.copy(loadedContainer);
			if(opNo>=0){
				OpObject lo = securityCacheHandler.getOpObjectInContainer(no,opNo,opDomainNo);
				if(lo==null)
					throw new SysException("操作对象不存在.");
				// A loaded domain above 0 must equal the caller's: loaded 3 with caller 5 fails,
				// while loaded 0 accepts caller 5 and the object ends with domain 5.
				if(lo.getDomainNo()>0 && lo.getDomainNo()!=opDomainNo)
					throw new SysException("操作对象域参数不合法.");
				opObject.copy(lo);
				opObject.setDomainNo(opDomainNo);
			}else{
				// 完全匹配全部方式
				opObject.setName(EnumSpecialNum.ALL.toDescString());
			}
		}else{
			throw new SysException("不支持所有操作对象容器方式.");
		}
		
	}

	/**
	 * 功能：加载操作员信息到操作员容器中
	 * @param :operator 操作员
	 * @param :conn
	 */
	public void loadOperator(OperatorPrincipal operator,
			Connection conn) throws FLException {
		OperatorContainer opc = operator.getOperatorContainer();
		int no = opc.getNo();
		int opNo = operator.getNo();
		int opDomainNo = operator.getDomainNo();
		
		if(no>0){
			OperatorContainer loadedContainer = securityCacheHandler.getOperatorContainer(no);
			if(loadedContainer==null) {
				throw new SysException("操作员容器不存在.");
			}
			opc.copy(loadedContainer);
			// Here only operator numbers above 0 are looked up; 0 or less names the operator ALL
			// within the loaded container.
			if(opNo>0){
				OperatorPrincipal op = securityCacheHandler.getOperatorInContainer(no,opNo,opDomainNo);
				if(op==null){
					throw new SysException("操作员不存在.");
				}
				if(op.getDomainNo()>0 && op.getDomainNo()!=operator.getDomainNo()){
					throw new SysException("操作员域参数不合法.");
				}
				operator.copy(op);
				operator.setDomainNo(opDomainNo);
			}else{
				operator.setName(EnumSpecialNum.ALL.toDescString());
			}
		}else{
			// Without a positive container only the match-all case is allowed, and both operator
			// and container get the ALL name.
			if(opNo>0){
				throw new AppException("操作员参数不合法.");
			}else{
				// 完全匹配全部操作员方式
				operator.setName(EnumSpecialNum.ALL.toDescString());
				opc.setName(EnumSpecialNum.ALL.toDescString());
			}
		}
		
	}

	/**
	 * 功能：加载角色
	 * @param :role 角色
	 * @param :conn
	 */
	public void loadRole(RolePrincipal role, Connection conn)
			throws FLException {
		int roleNo = role.getNo();
		int roleDomainNo = role.getDomainNo();
		
		if(roleNo>0){
			RolePrincipal lrole = securityCacheHandler.getRole(roleNo, roleDomainNo);
			if(lrole==null)
				throw new SysException("角色不存在.");
			if(lrole.getDomainNo()>0 && lrole.getDomainNo()!=roleDomainNo)
				throw new SysException("角色域参数不合法.");
			role.copy(lrole);
			role.setDomainNo(roleDomainNo);
		}else{
			// 完全匹配全部方式
			role.setFullNo(String.valueOf(roleNo));
			// For the match-all role the number is mirrored: roleNo -2 gives fullNo "-2" and
			// productNo 2, and roleNo 0 gives 0 for both.
			role.setProductNo(-roleNo);
			role.setName(EnumSpecialNum.ALL.toDescString());
		}
	}
	
	/**
	 * 功能：加载角色组信息
	 * @param :roleGroup 角色组
	 * @param :conn
	 */
	public void loadRoleGroup(RoleGroup roleGroup, Connection conn)
	throws FLException{
		int groupNo = roleGroup.getGroupNo();
		int groupDomainNo = roleGroup.getDomainNo();
		
		if(groupNo>0){
			RoleGroup lrg = roleGroupDao.loadByNo(groupNo, conn);
			if(lrg==null)
				throw new SysException("角色组不存在.");
			// The caller's domain, when above 0, must equal the loaded group's; a caller domain of
			// 0 or less passes and is written back after copy.
			if(roleGroup.getDomainNo()>0 && roleGroup.getDomainNo()!=lrg.getDomainNo())
				throw new SysException("角色组域参数不合法.");
			roleGroup.copy(lrg);
			roleGroup.setDomainNo(groupDomainNo);
		}else{
			// 完全匹配全部方式
			roleGroup.setGroupName(EnumSpecialNum.ALL.toDescString());
		}
	}

}
