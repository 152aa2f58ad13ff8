/*
 * Validates role-group requests and passes them to the injected RoleGroupHandler, which does the
 * work against the caller's Connection. Each write method (create, update, delete, add member,
 * remove member) follows the same order: reject bad arguments with AppException, call the handler,
 * then record a BizLog success entry through the same connection. Adding a member also consults
 * the RoleHandler for mutual exclusion against every role already in the group. The read methods
 * only validate and delegate, and write no log.
 */
package com.cyveno.sysmanage.security.services.impl;

import com.cyveno.log.BizLog;
import com.cyveno.pub.base.AppException;
import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.RoleGroup;
import com.cyveno.sysmanage.security.om.RolePrincipal;
import com.cyveno.sysmanage.security.productdef.ProductDefine;
import com.cyveno.sysmanage.security.services.RoleGroupManager;
import com.cyveno.sysmanage.security.spi.RoleGroupHandler;
import com.cyveno.sysmanage.security.spi.RoleHandler;

import java.sql.Connection;

public class RoleGroupManagerImpl implements RoleGroupManager {
	/**
	 * Set through the setters below and never null-checked here, so both handlers must be injected
	 * before use; only addRole needs roleHandler.
	 */
	private RoleGroupHandler roleGroupHandler;
	private RoleHandler roleHandler;
	public void setRoleGroupHandler(RoleGroupHandler roleGroupHandler) {
		this.roleGroupHandler = roleGroupHandler;
	}
	public void setRoleHandler(RoleHandler roleHandler) {
		this.roleHandler = roleHandler;
	}
	
	/**
	 * Guards run in a fixed order, so the first failing check decides which AppException the
	 * caller sees; the connection is checked last.
	 */
	public void add(int operatorNo,
					RoleGroup roleGroup,
					Connection conn) throws FLException {
		// Zero stands for "not supplied" in every numeric check of this class; negative numbers
		// pass.
		if(operatorNo == 0){
			throw new AppException("未正确传入操作员工号");
		}
		if(roleGroup == null){
			throw new AppException("角色组对象为空");
		}
		// Only null and empty names are rejected; a name of spaces passes. update tests
		// length()==0, which has the same effect.
		if(roleGroup.getGroupName() == null ||roleGroup.getGroupName().length()<=0){
			throw new AppException("未正确输入角色组名称");
		}
		if(roleGroup.getDomainNo() == 0){
			throw new AppException("未正确输入角色组所属域编号");
		}
		if(conn == null){
			throw new AppException("数据库连接为空");
		}
		// The log entry is written only after the handler returns, so a handler exception leaves
		// no success record.
		roleGroupHandler.add(roleGroup,conn);
		BizLog bizLog = new BizLog(String.valueOf(operatorNo),null,null,null);
		bizLog.setProductNo(String.valueOf(ProductDefine.getInstance().getProductNo()));
		// The group number is read after the handler call, so the description shows whatever value
		// the object holds at that point.
		bizLog.setDescription("新建角色组" + roleGroup.getGroupNo() + "成功");
		bizLog.setTargetId("TAB_ROLEGROUP");
		bizLog.logSucc(conn);
	}

	/**
	 * Unlike add, an existing group number is required, because update targets a row that is
	 * already stored.
	 */
	public void update(int operatorNo,
					   RoleGroup roleGroup,
					   Connection conn) throws FLException {
		if(operatorNo == 0){
			throw new AppException("未正确传入操作员工号");
		}
		if(roleGroup == null){
			throw new AppException("角色组对象为空");
		}
		if(roleGroup.getGroupNo() == 0){
			throw new AppException("未正确输入角色组编号");
		}
		if(roleGroup.getGroupName() == null || roleGroup.getGroupName().length() ==0){
			throw new AppException("未正确输入角色组名称");
		}
		if(roleGroup.getDomainNo() == 0){
			throw new AppException("未正确传入角色组所属域编号");
		}
		if(conn == null){
			throw new AppException("数据库连接为空");
		}
		roleGroupHandler.update(roleGroup,conn);
		BizLog bizLog = new BizLog(String.valueOf(operatorNo),null,null,null);
		bizLog.setProductNo(String.valueOf(ProductDefine.getInstance().getProductNo()));
		bizLog.setDescription("修改角色组" + roleGroup.getGroupNo() + "成功");
		bizLog.setTargetId("TAB_ROLEGROUP");
		bizLog.logSucc(conn);
	}

	/**
	 * Only the number is needed, so neither the name nor the domain is checked.
	 */
	public void remove(int operatorNo,
					   int roleGroupNo,
					   Connection conn) throws FLException {
		if(operatorNo == 0){
			throw new AppException("未正确传入操作员工号");
		}
		if(roleGroupNo == 0){
			throw new AppException("未正确传入角色组编号");
		}
		if(conn == null){
			throw new AppException("数据库连接为空");
		}
		roleGroupHandler.remove(roleGroupNo,conn);
		BizLog bizLog = new BizLog(String.valueOf(operatorNo),null,null,null);
		bizLog.setProductNo(String.valueOf(ProductDefine.getInstance().getProductNo()));
		bizLog.setDescription("删除角色组" + roleGroupNo + "成功");
		bizLog.setTargetId("TAB_ROLEGROUP");
		bizLog.logSucc(conn);
	}

	/**
	 * Adds roleNo to the group unless it conflicts with any current member; the conflict check
	 * needs roleHandler to be set.
	 */
	public void addRole(int operatorNo, int roleGroupNo, int roleNo,
			Connection conn) throws FLException {
		if(operatorNo == 0){
			throw new AppException("未正确传入操作员工号");
		}
		if(roleGroupNo == 0){
			throw new AppException("未正确输入角色组编号");
		}
		if(roleNo == 0){
			throw new AppException("未正确输入角色编号");
		}
		if(conn == null){
			throw new AppException("数据库连接为空");
		}
		// Each member is tested for both kinds of exclusion; e.g. with members 5 and 8, and roleNo
		// 3 mutually exclusive with 8, the loop passes 5 and then throws at 8, so nothing is
		// added.
		RolePrincipal [] roles = roleGroupHandler.getAllRolesUnderGroup(roleGroupNo, conn);
		for(int i = 0;i < roles.length;i++){
			if(roleHandler.isPrepMutexRoles(roleNo,roles[i].getNo(), conn)
				||roleHandler.isEffMutexRoles(roleNo,roles[i].getNo(),conn)){
				// oldRole is the role being added and newRole is the existing member, which sets
				// the order of the two names in the message.
				RolePrincipal oldRole = roleHandler.loadByNo(roleNo,conn);
				RolePrincipal newRole = roleHandler.loadByNo(roles[i].getNo(),conn);
				throw new AppException("角色" + oldRole.getName() + "与角色组中角色" + newRole.getName() + "是互斥关系，不能添加到组内！");
			}
		}
		// Reached only when the loop finished, i.e. no member conflicts; an empty group always
		// passes.
		roleGroupHandler.addRole(roleGroupNo,roleNo,conn);
		BizLog bizLog = new BizLog(String.valueOf(operatorNo),null,null,null);
		bizLog.setProductNo(String.valueOf(ProductDefine.getInstance().getProductNo()));
		bizLog.setDescription("角色组" + roleGroupNo + "中，添加角色" + roleNo + "成功" );
		bizLog.setTargetId("TAB_ROLEGROUP_ASSIGN");
		bizLog.logSucc(conn);
	}

	public void removeRole(int operatorNo, int roleGroupNo, int roleNo,
			Connection conn) throws FLException {
		if(operatorNo == 0){
			throw new AppException("未正确传入操作员工号");
		}
		if(roleGroupNo == 0){
			throw new AppException("未正确输入角色组编号");
		}
		if(roleNo == 0){
			throw new AppException("未正确输入角色编号");
		}
		if(conn == null){
			throw new AppException("数据库连接为空");
		}
		roleGroupHandler.removeRole(roleGroupNo,roleNo,conn);
		BizLog bizLog = new BizLog(String.valueOf(operatorNo),null,null,null);
		bizLog.setProductNo(String.valueOf(ProductDefine.getInstance().getProductNo()));
		bizLog.setDescription("角色组" + roleGroupNo + "中，移出角色" + roleNo + "成功" );
		bizLog.setTargetId("TAB_ROLEGROUP_ASSIGN");
		bizLog.logSucc(conn);
	}

	/**
	 * The read methods write no BizLog entry and do not check an operator.
	 */
	public RolePrincipal[] getAllRolesUnderGroup(int roleGroupNo, Connection conn)
			throws FLException {
		if(roleGroupNo == 0){
			throw new AppException("未正确传入角色组编号");
		}
		if(conn == null){
			throw new AppException("数据库连接为空");
		}
		return roleGroupHandler.getAllRolesUnderGroup(roleGroupNo,conn);
	}

	public RoleGroup[] getAllRoleGroupUnderDomain(int domainNo, Connection conn)
			throws FLException {
		if(domainNo == 0){
			throw new AppException("未正确传入角色组所属域编号");
		}
		if(conn == null){
			throw new AppException("数据库连接为空");
		}
		return roleGroupHandler.getAllRoleGroupUnderDomain(domainNo,conn);
	}

	public RoleGroup loadByNo(int roleGroupNo, Connection conn)
			throws FLException {
		if(roleGroupNo == 0){
			throw new AppException("未正确传入角色组编号");
		}
		if(conn == null){
			throw new AppException("数据库连接为空");
		}
		return roleGroupHandler.loadByNo(roleGroupNo,conn);
	}

}
