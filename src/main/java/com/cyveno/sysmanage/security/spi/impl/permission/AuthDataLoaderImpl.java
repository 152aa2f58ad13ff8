/*
 * Fills caller-supplied security objects in place by reading them from the database through six
 * DAOs, each called with the caller's connection. Operation objects and operators are looked up
 * inside their container, so the container is loaded and copied first and then passed to the item
 * lookup. A number that passes the method's test is loaded, its fields copied in and the caller's
 * domain number written back. Otherwise the object is named with the ALL description, or an
 * exception is raised.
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
import com.cyveno.sysmanage.security.spi.impl.dao.OpObjectContainerDao;
import com.cyveno.sysmanage.security.spi.impl.dao.OpObjectDao;
import com.cyveno.sysmanage.security.spi.impl.dao.OperatorContainerDao;
import com.cyveno.sysmanage.security.spi.impl.dao.OperatorPrincipalDao;
import com.cyveno.sysmanage.security.spi.impl.dao.RoleDao;
import com.cyveno.sysmanage.security.spi.impl.dao.RoleGroupDao;
import com.cyveno.sysmanage.security.spi.permission.AuthDataLoader;

import java.sql.Connection;

/**
 * 功能：权限体系数据加载器
 */
public class AuthDataLoaderImpl implements AuthDataLoader {
	/**
	 * Each DAO below is used by exactly one load method and always receives the caller's
	 * connection; every setter must run before that method.
	 */
	private OpObjectContainerDao opObjectContainerDao;
	private OpObjectDao opObjectDao;
	private OperatorPrincipalDao operatorPrincipalDao;
	private OperatorContainerDao operatorContainerDao;
	private RoleGroupDao roleGroupDao;
	private RoleDao roleDao;
	
	public void setOpObjectContainerDao(OpObjectContainerDao opObjectContainerDao) {
		this.opObjectContainerDao = opObjectContainerDao;
	}
	public void setOpObjectDao(OpObjectDao opObjectDao) {
		this.opObjectDao = opObjectDao;
	}
	public void setOperatorPrincipalDao(
			OperatorPrincipalDao operatorPrincipalDao) {
		this.operatorPrincipalDao = operatorPrincipalDao;
	}
	public void setOperatorContainerDao(OperatorContainerDao operatorContainerDao) {
		this.operatorContainerDao = operatorContainerDao;
	}
	public void setRoleGroupDao(RoleGroupDao roleGroupDao) {
		this.roleGroupDao = roleGroupDao;
	}
	public void setRoleDao(RoleDao roleDao) {
		this.roleDao = roleDao;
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
		// Captured before copy, which overwrites the object's fields, so it can be written back
		// afterwards.
		int opDomainNo = opObject.getDomainNo();
		
		// Container number 0 is rejected and negatives reach the final else, so only positive
		// containers load.
		if(no==0){
			throw new SysException("操作对象容器参数不合法.");
		}
		if(no>0){
			OpObjectContainer loadedContainer = opObjectContainerDao.loadByNo(no, conn);
			if(loadedContainer==null)
				throw new SysException("操作对象容器不存在.");
			container.copy(loadedContainer);
			// Object number 0 is a real lookup; only negative numbers mean all objects in the
			// container.
			if(opNo>=0){
				// The lookup is given container after copy, so it sees the loaded container's fields.
				// Keep the copy before it.
				OpObject lo = opObjectDao.loadByNo(container, opNo, conn);
				if(lo==null)
					throw new SysException("操作对象不存在.");
				// A loaded domain above 0 must match the caller's: loaded 3 with caller 5 fails,
				// while loaded 0 lets caller 5 through and the object keeps domain 5.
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
			OperatorContainer loadedContainer = operatorContainerDao.loadByNo(no, conn);
			if(loadedContainer==null) {
				throw new SysException("操作员容器不存在.");
			}
			opc.copy(loadedContainer);
			// Operator number 0 is looked up too here; only negatives name the operator ALL.
			if(opNo>=0){
				// opc is passed after its copy, so the lookup sees the loaded container's fields.
				OperatorPrincipal op = operatorPrincipalDao.loadByNo(opc, opNo, conn);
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
			// With no positive container, a positive operator number is rejected; otherwise
			// operator and container both take the ALL name.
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
			// Roles are loaded by number alone; the domain is only checked against the result.
			RolePrincipal lrole = roleDao.loadByNo(roleNo, conn);
			if(lrole==null)
				throw new SysException("角色不存在.");
			if(lrole.getDomainNo()>0 && lrole.getDomainNo()!=roleDomainNo)
				throw new SysException("角色域参数不合法.");
			role.copy(lrole);
			role.setDomainNo(roleDomainNo);
		}else{
			// 完全匹配全部方式
			role.setFullNo(String.valueOf(roleNo));
			// The match-all role mirrors its number: roleNo -2 gives fullNo "-2" and productNo 2,
			// and roleNo 0 gives 0 for both.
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
			// Here the caller's domain, when above 0, must equal the loaded group's; a caller
			// domain of 0 or less passes and is written back after copy.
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
