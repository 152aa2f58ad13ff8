package com.cyveno.sysmanage.security.services.impl;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.InternalPermission;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.RolePrincipal;
import com.cyveno.sysmanage.security.services.PermissionCheckManager;
import com.cyveno.sysmanage.security.spi.CrmInterface;
import com.cyveno.sysmanage.security.spi.DomainProductInterface;
import com.cyveno.sysmanage.security.spi.PermissionCheckHandler;
import com.cyveno.sysmanage.security.utils.TimeUtil;

import java.sql.Connection;

/**
 * 权限检查Manager
 */
public class PermissionCheckManagerImpl implements PermissionCheckManager {
    /**
     * 权限校验Handler
     */
    private PermissionCheckHandler permissionCheckHandler;
    
    /**
     * CRM接口
     */
    private CrmInterface crmInterface;
    
    /**
     * 域产品接口
     */
    private DomainProductInterface domainProductInterface;

	/**
	 * 设置域产品接口实现对象.
	 * @param domainProductInterface 域产品接口实现对象
	 */
	public void setDomainProductInterface(
			DomainProductInterface domainProductInterface) {
		// Only checkIfDomainHasProductPermission uses this.
		this.domainProductInterface = domainProductInterface;
	}

	/**
	 * 设置CRM接口实现对象.
     * @param crmInterface CRM接口实现对象.
	 */
	public void setCrmInterface(CrmInterface crmInterface) {
		// Only the two checkIfUserCanVisitProduct variants use this.
		this.crmInterface = crmInterface;
	}

    /**
     * 设置权限校验Handler.
     * @param permissionCheckHandler 权限校验Handler.
     */    
	public void setPermissionCheckHandler(
			PermissionCheckHandler permissionCheckHandler) {
		// Every check except checkIfDomainHasProductPermission goes through this handler.
		this.permissionCheckHandler = permissionCheckHandler;
	}

	/*
     * 检查系统角色是否有指定的权限
	 * @param filter 系统角色过滤器
	 * @param reqPermission 待检查权限
	 * @param connection 数据库连接
	 * @return true-有此权限
	 *   false-没有此权限
     * @exception FLException 
     */
	@Override
	public boolean checkRolePermission(RolePrincipal filter,
			InternalPermission reqPermission, Connection connection)
			throws FLException {
		// Each check sets up TimeUtil from this connection, calls the handler, and then releases
		// TimeUtil. Every check below follows the same order. No argument is validated in this
		// class, so filter, permission and connection reach the handler as given.
		TimeUtil.init(connection);
		boolean flag;
		try {
			flag = permissionCheckHandler.checkRolePermission(filter,
					reqPermission, connection);
		} finally {
			TimeUtil.releaseResource();
		}
		return flag;
	}

	/*
     * 检查操作员是否可以操作指定的权限
	 * @param filter 操作员过滤器
	 * @param reqPermission 待检查权限
	 * @param connection 数据库连接
	 * @return true-有此权限
	 *   false-没有此权限
     * @exception FLException 
     */
	@Override
	public boolean checkOperatorPermission(OperatorPrincipal filter,
			InternalPermission reqPermission, Connection connection)
			throws FLException {
		TimeUtil.init(connection);
		boolean flag;
		try {
			flag = permissionCheckHandler.checkOperatorPermission(
					filter, reqPermission, connection);
		} finally {
			TimeUtil.releaseResource();
		}
		return flag;
	}

	/*
     * 检查用户是否有指定的操作权限
	 * @param userNo 待检查用户编号
	 * @param reqPermission 待检查的权限
	 * @param connection 数据库连接
	 * @return true-有此权限
	 *   false-没有此权限
     * @exception FLException 
     */
	@Override
	public boolean checkUserPermission(int userNo, InternalPermission reqPermission,
            Connection connection)
			throws FLException {
		TimeUtil.init(connection);
		boolean flag;
		try {
			// This variant has no user type and passes null as the user type.
			flag = permissionCheckHandler.checkUserPermission(
					userNo, reqPermission, null, connection);
		} finally {
			TimeUtil.releaseResource();
		}
		return flag;
	}

	/*
     * 检查指定的操作员账户是否具有指定的角色
	 * @param filter 待检查的操作员
	 * @param reqRole 待检查的角色
	 * @param connection 数据库连接
	 * @return true-有此角色
	 *   false-没有此角色
     * @exception FLException 
     */
	@Override
	public boolean checkIfOperatorHasRole(OperatorPrincipal filter,
			RolePrincipal reqRole, Connection connection)
			throws FLException {
		TimeUtil.init(connection);
		boolean flag;
		try {
			flag = permissionCheckHandler.checkIfOperatorHasRole(
					filter, reqRole, connection);
		} finally {
			TimeUtil.releaseResource();
		}
		return flag;
	}

	/*
     * 检查用户是否有指定的角色
	 * @param userNo 待检查用户编号
	 * @param reqRole 待检查的角色
	 * @param connection 数据库连接
	 * @return true-有此角色
	 *   false-没有此角色
     * @exception FLException 
     */
	@Override
	public boolean checkIfUserHasRole(int userNo, RolePrincipal reqRole,
            Connection connection)
			throws FLException {
		TimeUtil.init(connection);
		boolean flag;
		try {
			// This variant has no user type and passes null as the user type.
			flag = permissionCheckHandler.checkIfUserHasRole(
				userNo, reqRole, null, connection);
		} finally {
			TimeUtil.releaseResource();
		}
		return flag;
	}

	/*
     * 检查用户是否可以访问指定产品
	 * @param userNo 待检查用户编号
	 * @param domainNo 域编号
	 * @param productNo 产品编号
	 * @param connection 数据库连接
	 * @return true-可以访问
	 *   false-不能访问
     * @exception FLException 
     */
	@Override
	public boolean checkIfUserCanVisitProduct(int userNo,
			int domainNo, int productNo, Connection connection)
			throws FLException {
		TimeUtil.init(connection);
		boolean flag = false;
		try {
				// The handler is called only when isSubscribe returns true. Otherwise the result stays
				// false.
				if (crmInterface.isSubscribe(domainNo, productNo,
						connection)) {
					flag = permissionCheckHandler
							.checkIfUserCanVisitiMenu(userNo,
									domainNo, productNo, null,
									connection);
				}
		} finally {
			TimeUtil.releaseResource();
		}
		return flag;
	}

	/*
     * 检查用户是否可以访问指定菜单
	 * @param userNo 待检查用户编号
	 * @param domainNo 域编号
	 * @param menuNo 菜单编号
	 * @param connection 数据库连接
	 * @return true-可以访问
	 *   false-不能访问
     * @exception FLException 
     */
	@Override
	public boolean checkIfUserCanVisitMenu(int userNo, int domainNo,
			int menuNo,Connection connection)
			throws FLException {
		TimeUtil.init(connection);
		boolean flag;
		try {
			flag = permissionCheckHandler.checkIfUserCanVisitiMenu(
					userNo, domainNo, menuNo,null, connection);
		} finally {
			TimeUtil.releaseResource();
		}
		return flag;
	}
	

	//以下是带用户类型的

	@Override
	public boolean checkUserPermission(int userNo, InternalPermission reqPermission,
	            String userType, Connection connection)
				throws FLException {
			// Works like the variant without a user type, but forwards the caller's userType
			// instead of null.
			TimeUtil.init(connection);
			boolean flag;
			try {
				flag = permissionCheckHandler.checkUserPermission(
						userNo, reqPermission, userType, connection);
			} finally {
				TimeUtil.releaseResource();
			}
			return flag;
		}
	
	/*
     * 检查用户是否有指定的角色
	 * @param userNo 待检查用户编号
	 * @param reqRole 待检查的角色
	 * @param connection 数据库连接
	 * @return true-有此角色
	 *   false-没有此角色
     * @exception FLException 
     */
	@Override
	public boolean checkIfUserHasRole(int userNo, RolePrincipal reqRole,
            String userType,Connection connection)
			throws FLException {
		TimeUtil.init(connection);
		boolean flag;
		try {
			flag = permissionCheckHandler.checkIfUserHasRole(
				userNo, reqRole,userType, connection);
		} finally {
			TimeUtil.releaseResource();
		}
		return flag;
	}
	
	/*
     * 检查用户是否可以访问指定产品
	 * @param userNo 待检查用户编号
	 * @param domainNo 域编号
	 * @param productNo 产品编号
	 * @param connection 数据库连接
	 * @return true-可以访问
	 *   false-不能访问
     * @exception FLException 
     */
	@Override
	public boolean checkIfUserCanVisitProduct(int userNo,
			int domainNo, int productNo, String userType,Connection connection)
			throws FLException {
		TimeUtil.init(connection);
		boolean flag = false;
		try {
				// The subscription check does not take the user type; only the handler call receives
				// it.
				if (crmInterface.isSubscribe(domainNo, productNo,
						connection)) {
					flag = permissionCheckHandler
							.checkIfUserCanVisitiMenu(userNo,
									domainNo, productNo, userType,
									connection);
				}
		} finally {
			TimeUtil.releaseResource();
		}
		return flag;
	}
	
	/*
     * 检查用户是否可以访问指定菜单
	 * @param userNo 待检查用户编号
	 * @param domainNo 域编号
	 * @param menuNo 菜单编号
	 * @param connection 数据库连接
	 * @return true-可以访问
	 *   false-不能访问
     * @exception FLException 
     */
	@Override
	public boolean checkIfUserCanVisitMenu(int userNo, int domainNo,
			int menuNo,  String userType,Connection connection)
			throws FLException {
		TimeUtil.init(connection);
		boolean flag;
		try {
			// The user type is forwarded unchanged, and null is allowed through.
			flag = permissionCheckHandler.checkIfUserCanVisitiMenu(
					userNo, domainNo, menuNo,userType, connection);
		} finally {
			TimeUtil.releaseResource();
		}
		return flag;
	}

    /*
     * 检查域是否可以访问指定菜单
	 * @param domainNo 域编号
	 * @param operatorContainerNo 操作员容器编号
	 * @param menuNo 菜单编号
	 * @param connection 数据库连接
	 * @return true-可以访问
	 *   false-不能访问
     * @exception FLException 
     */
	@Override
	public boolean checkIfDomainCanVisitMenu(int domainNo, int operatorContainerNo,
			int menuNo, Connection connection) throws FLException {
		TimeUtil.init(connection);
		boolean flag;
		try {
			flag = permissionCheckHandler.checkIfDomainCanVisitiMenu(
					domainNo, operatorContainerNo, menuNo, connection);
		} finally {
			TimeUtil.releaseResource();
		}
		return flag;
	}
	
	/*
	 * 检查域是否可以访问指定产品
	 * @param domainNo 域编号
	 * @param productNo 产品编号
	 * @param connection 数据库连接
	 * @return true-可以访问
     * false-不能访问
     * @exception FLException 
     */
	@Override
	public boolean checkIfDomainHasProductPermission(int domainNo,
			int productNo, Connection connection) throws FLException {
		// Unlike the other checks, this one does not set up or release TimeUtil. It goes straight
		// to the domain product interface.
		boolean flag = domainProductInterface
				.checkIfDomainHasProductPermission(domainNo, productNo,
						connection);
		return flag;
	}	
	
	/*
     * 检查操作员是否可以操作指定的权限
	 * @param filter 操作员过滤器
	 * @param reqPermission 待检查权限
	 * @param connection 数据库连接
	 * @return true-有此权限
	 *   false-没有此权限
     * @exception FLException 
     */
	@Override
	public boolean checkIfOperatorCanVisitMenu(OperatorPrincipal filter,
			  int productNo, InternalPermission reqPermission, String userType,
			  Connection connection)throws FLException {
		TimeUtil.init(connection);
		boolean flag;
		try {
			// The product number and user type are passed to the handler unchanged.
			flag = permissionCheckHandler.checkIfOperatorCanVisitMenu(filter, productNo, reqPermission, userType, connection);
		} finally {
			TimeUtil.releaseResource();
		}
		return flag;
	}	
	
}
