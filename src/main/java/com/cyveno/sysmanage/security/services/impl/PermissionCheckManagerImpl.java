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
			// This variant has no domain and passes null as the domain code.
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
			// This variant has no domain and passes null as the domain code.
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
	 * @param reqProductNo 产品编号
	 * @param loginProductNo 登录用产品编号
	 * @param connection 数据库连接
	 * @return true-可以访问
	 *   false-不能访问
     * @exception FLException 
     */
	@Override
	public boolean checkIfUserCanVisitProduct(int userNo,
			int reqProductNo, int loginProductNo, Connection connection)
			throws FLException {
		TimeUtil.init(connection);
		boolean flag = false;
		try {
				// The handler is called only when isSubscribe returns true. Otherwise the result stays
				// false.
				if (crmInterface.isSubscribe(reqProductNo, loginProductNo,
						connection)) {
					flag = permissionCheckHandler
							.checkIfUserCanVisitiMenu(userNo,
									reqProductNo, loginProductNo, null,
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
	 * @param reqMenuNo 菜单编号
	 * @param loginProductNo 登录产品编号
	 * @param connection 数据库连接
	 * @return true-可以访问
	 *   false-不能访问
     * @exception FLException 
     */
	@Override
	public boolean checkIfUserCanVisitMenu(int userNo, int reqMenuNo,
			int loginProductNo,Connection connection)
			throws FLException {
		TimeUtil.init(connection);
		boolean flag;
		try {
			flag = permissionCheckHandler.checkIfUserCanVisitiMenu(
					userNo, reqMenuNo, loginProductNo,null, connection);
		} finally {
			TimeUtil.releaseResource();
		}
		return flag;
	}
	

	//以下是带域编号的

	@Override
	public boolean checkUserPermission(int userNo, InternalPermission reqPermission,
	            String domainCode, Connection connection)
				throws FLException {
			// Works like the variant without a domain, but forwards the caller's domainCode
			// instead of null.
			TimeUtil.init(connection);
			boolean flag;
			try {
				flag = permissionCheckHandler.checkUserPermission(
						userNo, reqPermission, domainCode, connection);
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
            String domainCode,Connection connection)
			throws FLException {
		TimeUtil.init(connection);
		boolean flag;
		try {
			flag = permissionCheckHandler.checkIfUserHasRole(
				userNo, reqRole,domainCode, connection);
		} finally {
			TimeUtil.releaseResource();
		}
		return flag;
	}
	
	/*
     * 检查用户是否可以访问指定产品
	 * @param userNo 待检查用户编号
	 * @param reqProductNo 产品编号
	 * @param loginProductNo 登录用产品编号
	 * @param connection 数据库连接
	 * @return true-可以访问
	 *   false-不能访问
     * @exception FLException 
     */
	@Override
	public boolean checkIfUserCanVisitProduct(int userNo,
			int reqProductNo, int loginProductNo, String domainCode,Connection connection)
			throws FLException {
		TimeUtil.init(connection);
		boolean flag = false;
		try {
				// The subscription check does not take the domain code; only the handler call receives
				// it.
				if (crmInterface.isSubscribe(reqProductNo, loginProductNo,
						connection)) {
					flag = permissionCheckHandler
							.checkIfUserCanVisitiMenu(userNo,
									reqProductNo, loginProductNo, domainCode,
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
	 * @param reqMenuNo 菜单编号
	 * @param loginProductNo 登录产品编号
	 * @param connection 数据库连接
	 * @return true-可以访问
	 *   false-不能访问
     * @exception FLException 
     */
	@Override
	public boolean checkIfUserCanVisitMenu(int userNo, int reqMenuNo,
			int loginProductNo,  String domainCode,Connection connection)
			throws FLException {
		TimeUtil.init(connection);
		boolean flag;
		try {
			// The domain code is forwarded unchanged, and null is allowed through.
			flag = permissionCheckHandler.checkIfUserCanVisitiMenu(
					userNo, reqMenuNo, loginProductNo,domainCode, connection);
		} finally {
			TimeUtil.releaseResource();
		}
		return flag;
	}

    /*
     * 检查域是否可以访问指定菜单
	 * @param domainNo 域编号
	 * @param reqMenuNo 菜单编号
	 * @param productNo 产品编号
	 * @param connection 数据库连接
	 * @return true-可以访问
	 *   false-不能访问
     * @exception FLException 
     */
	@Override
	public boolean checkIfDomainCanVisitMenu(int domainNo, int reqMenuNo,
			int productNo, Connection connection) throws FLException {
		TimeUtil.init(connection);
		boolean flag;
		try {
			flag = permissionCheckHandler.checkIfDomainCanVisitiMenu(
					domainNo, reqMenuNo, productNo, connection);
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
			  int loginProductNo, InternalPermission reqPermission, String domainCode,
			  Connection connection)throws FLException {
		TimeUtil.init(connection);
		boolean flag;
		try {
			// The login product number and domain code are passed to the handler unchanged.
			flag = permissionCheckHandler.checkIfOperatorCanVisitMenu(filter, loginProductNo, reqPermission, domainCode, connection);
		} finally {
			TimeUtil.releaseResource();
		}
		return flag;
	}	
	
}
