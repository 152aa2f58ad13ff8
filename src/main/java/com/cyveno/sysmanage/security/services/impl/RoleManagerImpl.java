/*
 * Manages roles on top of a RoleHandler persistence layer: it adds, updates, re-parents and
 * deletes roles, and it keeps mutually exclusive role pairs through their preset, effective and
 * ineffective states. Each public method that changes data first checks its arguments, either
 * itself or through the strategy it calls. A zero number, a null reference or a null Connection
 * raises AppException. The method then hands the change to roleHandler and writes a success BizLog
 * entry through the same connection. The injected delTactic value decides which of three private
 * deletion strategies removeRole runs. Before a mutex pair is stored, setMutexRoles applies the
 * hierarchy, role-group and operator-grant helpers, and getRoleCanBeMutex reuses the same helpers
 * as filters.
 */
package com.cyveno.sysmanage.security.services.impl;

import com.cyveno.log.BizLog;
import com.cyveno.pub.base.AppException;
import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.EnumSpecialNum;
import com.cyveno.sysmanage.security.om.InternalPermission;
import com.cyveno.sysmanage.security.om.OperatorContainer;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.RoleGroup;
import com.cyveno.sysmanage.security.om.RolePrincipal;
import com.cyveno.sysmanage.security.productdef.ProductDefine;
import com.cyveno.sysmanage.security.services.HierarchyResolver;
import com.cyveno.sysmanage.security.services.RoleManager;
import com.cyveno.sysmanage.security.spi.OperatorContainerHandler;
import com.cyveno.sysmanage.security.spi.PermissionQueryHandler;
import com.cyveno.sysmanage.security.spi.RoleHandler;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * 角色服务控制器类实现
 * 
 */
public class RoleManagerImpl implements RoleManager
{
    /**
     * 角色持久化接口类
     */
    private RoleHandler roleHandler;
    
    /**
     * 操作员容器持久化接口类
     */
    private OperatorContainerHandler operatorContainerHandler;
    
    /**
     * 权限查询接口类
     */
    private PermissionQueryHandler permissionQueryHandler;
    
    /**
     * 角色层次解析器
     */
    private HierarchyResolver hierarchyResolver;
    
    /**
     * 角色删除策略
     */
    private int delTactic = 0;
    
    /** 设置角色持久化对象
     * @param roleHandler The roleHandler to set.
     */
    public void setRoleHandler(RoleHandler roleHandler)
    {
        // roleHandler backs every role read and write in this class, including the strategies that
        // removeRole selects. Nothing here creates it, so it must be set before any non-setter
        // method runs.
        this.roleHandler = roleHandler;
    }
    
    /** 设置删除策略
     * @param delTactic The delTactic to set.
     */
    public void setDelTactic(int delTactic)
    {
        // delTactic selects the removeRole strategy. 1 deletes the role together with all its
        // descendants. 2 deletes the role and hoists its children. 0, the field's initial value,
        // and any other number refuse to delete a role that still has children.
        this.delTactic = delTactic;
    }
    
    /**
     * 设置操作员容器持久化接口类
     * @param operatorContainerHandler 操作员容器持久化接口类
     */
    public void setOperatorContainerHandler(
        OperatorContainerHandler operatorContainerHandler)
    {
        // operatorContainerHandler is used only by grantToOperator, which lists operator
        // containers and the operators inside them.
        this.operatorContainerHandler = operatorContainerHandler;
    }
    
    /**
     * 设置权限查询接口类
     * @param permissionQueryHandler 权限查询接口类
     */
    public void setPermissionQueryHandler(
        PermissionQueryHandler permissionQueryHandler)
    {
        // permissionQueryHandler is used only by grantToOperator, which collects the role numbers
        // each operator holds within a time window.
        this.permissionQueryHandler = permissionQueryHandler;
    }
    
    /**
     * 设置角色层次解析器
     * @param hierarchyResolver 角色层次解析器
     */
    public void setHierarchyResolver(HierarchyResolver hierarchyResolver)
    {
        // hierarchyResolver is used only by hasSameAncestor, which turns a role's full path string
        // into the array of role numbers it compares.
        this.hierarchyResolver = hierarchyResolver;
    }
    
    /**
     * 删除角色，并将其直接子角色的父角色改为该角色的父角色
     * @param operatorNo 操作员工号
     * @param roleNo 角色编号
     * @param connection 数据库连接
     * @throws FLException 本方法可能抛出本异常或其子类的实例:
     * <p><ul>
     * <li> AppException，如果参数错误
     */
    private void removeRoleWithoutChildren(int operatorNo, int roleNo,
        Connection connection) throws FLException
    {
        // Throughout this class, zero means "not supplied" for operator and role numbers. Each
        // deletion strategy repeats these three checks because removeRole passes its arguments
        // through unchecked.
        if (operatorNo == 0)
        {
            throw new AppException("未正确传入操作员工号");
        }
        if (roleNo == 0)
        {
            throw new AppException("未正确传入角色编号");
        }
        if (connection == null)
        {
            throw new AppException("数据库连接为空");
        }
        // Direct children are re-parented first, while the role is still stored, because each
        // iteration reads this role's own parent through loadByNo.
        RolePrincipal[] directChildren = this.roleHandler.getDirectChildrenRoles(
            roleNo, connection);
        for (int i = 0; i < directChildren.length; i++)
        {
            RolePrincipal rolePrincipal = directChildren[i];
            // Each child takes its grandparent as the new parent: a child of role 5, whose parent
            // is 1, becomes a child of 1. The parent is re-read on every iteration, so n children
            // cost n lookups. changeParentRole also writes its own log entry for each child.
            rolePrincipal.setParentRoleNo(this.loadByNo(roleNo, connection)
                .getParentRoleNo());
            this.changeParentRole(operatorNo, rolePrincipal, connection);
        }
        // Deeper descendants keep their parents, but their dot-separated full path still names the
        // removed role. That segment is cut out of each path.
        RolePrincipal[] nonDirectChildren = this.roleHandler
            .getNonDirectChildrenRoles(roleNo, connection);
        String fullNo = null;
        for (int i=0;i<nonDirectChildren.length;i++)
        {
        	RolePrincipal rp = nonDirectChildren[i];
        	fullNo = rp.getFullNo();
        	// indexOf is only a coarse pre-filter because it matches any run of digits: roleNo 5
        	// is found inside "15.20". The regex then requires the number to start the path or
        	// follow a dot, and to be followed by a dot, so "15.20" is left unchanged.
        	if (fullNo.indexOf(String.valueOf(roleNo))!=-1){
        		fullNo = fullNo.replaceAll("(^|\\.)" + roleNo + "\\.", "$1");
        	}
        	// changeFullPath is called for every non-direct child, including those whose path did
        	// not change.
        	this.roleHandler.changeFullPath(rp.getNo(),fullNo,connection);
        }
        // The role row itself is deleted only after all children have been rehomed, and a single
        // log entry records the deletion.
        this.roleHandler.delete(roleNo, connection);
        // BizLog receives the operator number as text. The product number comes from the
        // ProductDefine singleton, and the target id names the table concerned. logSucc writes
        // through the same connection that carried the change, and every other log block in this
        // class follows this pattern.
        BizLog bizLog = new BizLog(String.valueOf(operatorNo), null, null, null);
        bizLog.setProductNo(String.valueOf(ProductDefine.getInstance()
            .getProductNo()));
        bizLog.setDescription("删除角色" + roleNo + "成功");
        bizLog.setTargetId("TAB_ROLE");
        bizLog.logSucc(connection);
    }
    
    /**
     * 删除角色并删除其下所有子角色
     * @param operatorNo 操作员工号
     * @param roleNo 角色编号
     * @param connection 数据库连接
     * @throws FLException 本方法可能抛出本异常或其子类的实例:
     * <p><ul>
     * <li> AppException，如果参数错误
     */
    private void removeRoleIncludeChildren(int operatorNo, int roleNo,
        Connection connection) throws FLException
    {
        // removeRole is the only caller. The checks match those of the other two strategies.
        if (operatorNo == 0)
        {
            throw new AppException("未正确传入操作员工号");
        }
        if (roleNo == 0)
        {
            throw new AppException("未正确传入角色编号");
        }
        if (connection == null)
        {
            throw new AppException("数据库连接为空");
        }
        // getAllChildrenRoles returns descendants at every depth. Each one is deleted and logged
        // on its own, so n descendants produce n + 1 log entries. No paths or parents need
        // rewriting because the whole subtree is removed.
        RolePrincipal[] allChildren = this.roleHandler.getAllChildrenRoles(
            roleNo, connection);
        for (int i = 0; i < allChildren.length; i++)
        {
            RolePrincipal rolePrincipal = allChildren[i];
            // Descendants are deleted in the order the handler returns them; this method does not
            // sort them.
            this.roleHandler.delete(rolePrincipal.getNo(), connection);
            BizLog bizLog = new BizLog(String.valueOf(operatorNo), null, null,
                null);
            bizLog.setProductNo(String.valueOf(ProductDefine.getInstance()
                .getProductNo()));
            bizLog.setDescription("删除编号为" + rolePrincipal.getNo() + "角色成功");
            bizLog.setTargetId("TAB_ROLE");
            bizLog.logSucc(connection);
        }
        // The requested role is deleted last, after its subtree.
        this.roleHandler.delete(roleNo, connection);
        BizLog bizLog = new BizLog(String.valueOf(operatorNo), null, null, null);
        bizLog.setProductNo(String.valueOf(ProductDefine.getInstance()
            .getProductNo()));
        bizLog.setDescription("删除编号为" + roleNo + "角色成功");
        bizLog.setTargetId("TAB_ROLE");
        bizLog.logSucc(connection);
    }
    
    /**
     * 删除无子角色的角色
     * @param operatorNo 操作员工号
     * @param roleNo 角色编号
     * @param connection 数据库连接
     * @throws FLException 本方法可能抛出本异常或其子类的实例:
     * <p><ul>
     * <li> AppException，如果参数错误
     */
    private void removeHasNoChildrenRole(int operatorNo, int roleNo,
        Connection connection) throws FLException
    {
        if (operatorNo == 0)
        {
            throw new AppException("未正确传入操作员工号");
        }
        if (roleNo == 0)
        {
            throw new AppException("未正确传入角色编号");
        }
        if (connection == null)
        {
            throw new AppException("数据库连接为空");
        }
        // Deletion is allowed only when the descendant array is null or empty. A single descendant
        // at any depth makes the call fail with AppException before anything is deleted.
        RolePrincipal[] allChildren = this.roleHandler.getAllChildrenRoles(
            roleNo, connection);
        if (allChildren != null && allChildren.length != 0)
        {
            throw new AppException("角色有子角色,不能被删除");
        }
        // The single role is deleted and logged only after that check passes.
        this.roleHandler.delete(roleNo, connection);
        BizLog bizLog = new BizLog(String.valueOf(operatorNo), null, null, null);
        bizLog.setProductNo(String.valueOf(ProductDefine.getInstance()
            .getProductNo()));
        bizLog.setDescription("删除编号为" + roleNo + "角色成功");
        bizLog.setTargetId("TAB_ROLE");
        bizLog.logSucc(connection);
    }
    
    /**
     * @see com.cyveno.sysmanage.security.services.RoleManager#addRole(int,
     *      RolePrincipal, java.sql.Connection)
     */
    public void addRole(int operatorNo, RolePrincipal rolePrincipal,
        Connection connection) throws FLException
    {
        // A new role needs a non-empty name, a non-zero parent number and a non-zero product
        // number. The role number itself is not checked before roleHandler.add.
        if (operatorNo == 0)
        {
            throw new AppException("未正确传入操作员工号");
        }
        if (rolePrincipal == null)
        {
            throw new AppException("角色对象引用为空");
        }
        if (rolePrincipal.getName() == null
            || rolePrincipal.getName().length() == 0)
        {
            throw new AppException("未正确传入角色名称");
        }
        if (rolePrincipal.getParentRoleNo() == 0)
        {
            throw new AppException("未正确传入父角色编号");
        }
        if (rolePrincipal.getProductNo() == 0)
        {
            throw new AppException("未正确传入角色所属产品编号");
        }
        if (connection == null)
        {
            throw new AppException("数据库连接为空");
        }
        // The log entry is written only after add returns; an exception from add skips it. The
        // entry reads the role number from rolePrincipal after the add.
        this.roleHandler.add(rolePrincipal, connection);
        BizLog bizLog = new BizLog(String.valueOf(operatorNo), null, null, null);
        bizLog.setProductNo(String.valueOf(ProductDefine.getInstance()
            .getProductNo()));
        bizLog.setDescription("新建角色" + rolePrincipal.getNo() + "成功");
        bizLog.setTargetId("TAB_ROLE");
        bizLog.logSucc(connection);
    }
    
    /**
     * @see com.cyveno.sysmanage.security.services.RoleManager#addInnerRole(int,
     *      int, int, int, int, String, java.sql.Connection)
     */
    public void addInnerRole(int operatorNo, int innerNo, int parentNo,
        int productNo, int domainNo, String roleName, Connection connection)
        throws FLException
    {
        if (operatorNo == 0)
        {
            throw new AppException("未正确传入操作员工号");
        }
        // innerNo must lie between 1 and RolePrincipal.MAX_INNER_NO, and productNo between 1 and
        // RolePrincipal.MAX_PRODUCT_NO, so negative values fail too. domainNo is passed through
        // without a check.
        if (!(innerNo > 0 && innerNo <= RolePrincipal.MAX_INNER_NO))
        {
            throw new AppException("未正确传入内部编号");
        }
        if (parentNo == 0)
        {
            throw new AppException("未正确传入父角色编号");
        }
        if (!(productNo > 0 && productNo <= RolePrincipal.MAX_PRODUCT_NO))
        {
            throw new AppException("未正确传入产品编号");
        }
        if (roleName == null || roleName.length() <= 0)
        {
            throw new AppException("未正确传入角色名称");
        }
        if (connection == null)
        {
            throw new AppException("数据库连接为空");
        }
        // The role number is innerNo * 1000 + productNo, so innerNo 3 with productNo 12 gives
        // 3012. The last three digits hold productNo as long as productNo stays under 1000.
        RolePrincipal rp = new RolePrincipal(innerNo*1000+productNo,EnumSpecialNum.ALL.toInt());
        rp.setName(roleName);
        rp.setParentRoleNo(parentNo);
        rp.setProductNo(productNo);
        rp.setDomainNo(domainNo);
        rp.setName(roleName);
        // Unlike addRole, this method fixes the number before storing, so the log entry names the
        // computed number.
        this.roleHandler.add(rp, connection);
        BizLog bizLog = new BizLog(String.valueOf(operatorNo), null, null, null);
        bizLog.setProductNo(String.valueOf(ProductDefine.getInstance()
            .getProductNo()));
        bizLog.setDescription("新建角色" + rp.getNo() + "成功");
        bizLog.setTargetId("TAB_ROLE");
        bizLog.logSucc(connection);
    
    }
    
    /**
     * @see com.cyveno.sysmanage.security.services.RoleManager#removeRole(int,
     *      int, java.sql.Connection)
     */
    public void removeRole(int operatorNo, int roleNo, Connection connection)
        throws FLException
    {
        // No checks happen here; each strategy checks operatorNo, roleNo and connection itself. An
        // unknown delTactic value falls back to the same strategy as 0, which refuses roles that
        // have descendants.
        switch(this.delTactic)
        {
        case 2:
            this.removeRoleWithoutChildren(operatorNo,roleNo,connection);
            break;
        case 0:
            this.removeHasNoChildrenRole(operatorNo,roleNo,connection);
            break;
        case 1:
            this.removeRoleIncludeChildren(operatorNo,roleNo,connection);
            break;
        default:
            this.removeHasNoChildrenRole(operatorNo,roleNo,connection);
        }
    }
    
    /**
     * @see com.cyveno.sysmanage.security.services.RoleManager#updateRole(int,
     *      RolePrincipal, java.sql.Connection)
     */
    public void updateRole(int operatorNo, RolePrincipal rolePrincipal,
        Connection connection) throws FLException
    {
        // Besides the operator number and the connection, only the role number is required. Which
        // fields get written is decided by roleHandler.update.
        if (operatorNo == 0)
        {
            throw new AppException("未正确传入操作员工号");
        }
        if (rolePrincipal == null)
        {
            throw new AppException("角色对象引用为空");
        }
        if (rolePrincipal.getNo() == 0)
        {
            throw new AppException("未正确传入角色编号");
        }
        if (connection == null)
        {
            throw new AppException("数据库连接为空");
        }
        this.roleHandler.update(rolePrincipal, connection);
        BizLog bizLog = new BizLog(String.valueOf(operatorNo), null, null, null);
        bizLog.setProductNo(String.valueOf(ProductDefine.getInstance()
            .getProductNo()));
        bizLog.setDescription("修改角色" + rolePrincipal.getNo() + "成功");
        bizLog.setTargetId("TAB_ROLE");
        bizLog.logSucc(connection);
    }
    
    /**
     * @see com.cyveno.sysmanage.security.services.RoleManager#changeParentRole(int,
     *      RolePrincipal, java.sql.Connection)
     */
    public void changeParentRole(int operatorNo, RolePrincipal rolePrincipal,
        Connection connection) throws FLException
    {
        // Both the role number and the new parent number must be non-zero.
        // removeRoleWithoutChildren calls this method once per direct child, so each call adds its
        // own log entry.
        if (operatorNo == 0)
        {
            throw new AppException("未正确传入操作员工号");
        }
        if (rolePrincipal.getNo() == 0)
        {
            throw new AppException("未正确传入角色编号");
        }
        if (rolePrincipal.getParentRoleNo() == 0)
        {
            throw new AppException("未正确传入父角色编号");
        }
        if (connection == null)
        {
            throw new AppException("数据库连接为空");
        }
        this.roleHandler.changeParentRole(rolePrincipal, connection);
        BizLog bizLog = new BizLog(String.valueOf(operatorNo), null, null, null);
        bizLog.setProductNo(String.valueOf(ProductDefine.getInstance()
            .getProductNo()));
        bizLog.setDescription("改变角色父子关系成功");
        bizLog.setTargetId("TAB_ROLE");
        bizLog.logSucc(connection);
    }
    
    /**
     * 设置互斥角色对
     * 
     * @param operatorNo 操作员工号
     * @param roleNo1 角色1
     * @param roleNo2 角色2
     * @param effectiveDate 生效起始时间
     * @param expireDate 生效结束时间
     * @param connection 数据库连接
     * @throws FLException 本方法可能抛出本异常或其子类的实例:
     * <p><ul>
     * <li> AppException，如果参数错误
     */
    public void setMutexRoles(int operatorNo, int roleNo1, int roleNo2,
        Date effectiveDate, Date expireDate, Connection connection)
        throws FLException
    {
        // Only effectiveDate is required here; expireDate may be null and is passed on as given.
        if (operatorNo == 0)
        {
            throw new AppException("未正确传入操作员工号");
        }
        if (roleNo1 == 0 || roleNo2 == 0)
        {
            throw new AppException("未正确传入角色编号");
        }
        if (effectiveDate == null)
        {
            throw new AppException("未正确传入互斥角色生效起始时间");
        }
        if (connection == null)
        {
            throw new AppException("数据库连接为空");
        }
        // A role cannot be exclusive with itself. This check runs after the argument checks, so a
        // zero number is reported first.
        if (roleNo1 == roleNo2)
        {
            throw new AppException("自身不能设为互斥角色");
        }
        
        // Both roles are loaded to decide whether the hierarchy rules apply. Those rules run only
        // when neither role's parent number equals the EnumSpecialNum.NONE value.
        RolePrincipal rp1 = loadByNo(roleNo1, connection);
        RolePrincipal rp2 = loadByNo(roleNo2, connection);
        if (rp1.getParentRoleNo() != EnumSpecialNum.NONE.toInt() && rp2.getParentRoleNo() != EnumSpecialNum.NONE.toInt())
        {
            //有根角色情况
            if(isChildAndParent(roleNo1,roleNo2,connection)){
            	throw new AppException("互为祖先子孙关系的角色不能设置为互斥");
            }
            if(hasSameAncestor(roleNo1,roleNo2,connection)){
            	throw new AppException("角色对具有相同祖先，不能形成互斥关系");
            }
        }
        
        //属于同一个角色组不能设定为互斥
        if (isInSameGroup(roleNo1, roleNo2, connection))
        {
            throw new AppException("角色属于同一角色组，不能形成互斥关系");
        }
        
        //如果将一个互斥角色对授予同一个操作员则失败
        if (!grantToOperator(roleNo1, roleNo2, effectiveDate, expireDate,
            connection))
        {
            this.roleHandler.setMutexRoles(roleNo1, roleNo2, effectiveDate,
                expireDate, connection);
        }
        // The success log is written after the pair is stored. If any earlier check throws,
        // nothing is stored and nothing is logged.
        BizLog bizLog = new BizLog(String.valueOf(operatorNo), null, null, null);
        bizLog.setProductNo(String.valueOf(ProductDefine.getInstance()
            .getProductNo()));
        bizLog.setDescription("设置互斥角色对成功");
        bizLog.setTargetId("TAB_ROLE");
        bizLog.logSucc(connection);
    }
    
    /**
     * 修改预设互斥角色对的有效期
     * 
     * @param operatorNo 操作员工号
     * @param roleNo1 角色1
     * @param roleNo2 角色2
     * @param effectiveDate 生效起始时间
     * @param expireDate 生效结束时间
     * @param connection 数据库连接
     * @throws FLException 本方法可能抛出本异常或其子类的实例:
     * <p><ul>
     * <li> AppException，如果参数错误
     */
    public void updatePrepMutexRolesEffTime(int operatorNo, int roleNo1,
        int roleNo2, Date effectiveDate, Date expireDate, Connection connection)
        throws FLException
    {
        if (operatorNo == 0)
        {
            throw new AppException("未正确传入操作员工号");
        }
        if (roleNo1 == 0 || roleNo2 == 0)
        {
            throw new AppException("未正确传入角色编号");
        }
        if (effectiveDate == null)
        {
            throw new AppException("未正确传入生效时间");
        }
        if (connection == null)
        {
            throw new AppException("数据库连接为空");
        }
        //判断是否是预设状态的互斥角色对
        if (!this.roleHandler.isPrepMutexRoles(roleNo1, roleNo2, connection))
        {
            throw new AppException("互斥角色对不是预设状态，不能进行此操作！");
        }
        
        // Both dates are passed on as given; only effectiveDate has been checked, so expireDate
        // may be null.
        this.roleHandler.updatePrepMutexRoleEffTime(roleNo1, roleNo2,
            effectiveDate, expireDate, connection);
        BizLog bizLog = new BizLog(String.valueOf(operatorNo), null, null, null);
        bizLog.setProductNo(String.valueOf(ProductDefine.getInstance()
            .getProductNo()));
        bizLog.setDescription("修改预设互斥角色对有效时间段");
        bizLog.setTargetId("TAB_ROLE");
        bizLog.logSucc(connection);
    }
    
    /**
     * 删除互斥角色对:如果一个有效的互斥角色对，则将它的预设失效时间置为当前时间,如果是预设的互斥角色对，则直接删除
     * 
     * @param operatorNo 操作员工号
     * 
     * @param roleNo1 角色1
     * @param roleNo2 角色2
     * @param connection 数据库连接
     * @throws FLException 本方法可能抛出本异常或其子类的实例:
     * <p><ul>
     * <li> AppException，如果参数错误
     */
    public void removeMutexRoles(int operatorNo, int roleNo1, int roleNo2,
        Connection connection) throws FLException
    {
        if (operatorNo == 0)
        {
            throw new AppException("未正确传入操作员工号");
        }
        if (roleNo1 == 0 || roleNo2 == 0)
        {
            throw new AppException("未正确传入角色编号");
        }
        if (connection == null)
        {
            throw new AppException("数据库连接为空");
        }
        
        // An effective pair is kept and switched to ineffective through setMutexRolesIneff. Every
        // other pair goes to removePrepMutexRoles without a separate preset-state check here. The
        // two branches log different descriptions.
        if (isEffMutexRoles(roleNo1, roleNo2, connection))
        {
            this.roleHandler.setMutexRolesIneff(roleNo1, roleNo2, connection);
            BizLog bizLog = new BizLog(String.valueOf(operatorNo), null, null,
                null);
            bizLog.setProductNo(String.valueOf(ProductDefine.getInstance()
                .getProductNo()));
            bizLog.setDescription("将有效互斥对提前置为立即失效");
            bizLog.setTargetId("TAB_ROLE");
            bizLog.logSucc(connection);
        }
        else
        {
            this.roleHandler.removePrepMutexRoles(roleNo1, roleNo2, connection);
            BizLog bizLog = new BizLog(String.valueOf(operatorNo), null, null,
                null);
            bizLog.setProductNo(String.valueOf(ProductDefine.getInstance()
                .getProductNo()));
            bizLog.setDescription("移除预设互斥角色对");
            bizLog.setTargetId("TAB_ROLE");
            bizLog.logSucc(connection);
        }
    }
    
    /**
     * 判断是否为有效的指定的互斥角色对
     * 
     * @param roleNo1 角色编号1
     * 
     * @param roleNo2 角色编号2
     * @param connection 数据库连接
     * 
     * @return 是：true；否：false
     * @throws FLException 本方法可能抛出本异常或其子类的实例:
     * <p><ul>
     * <li> AppException，如果参数错误
     */
    public boolean isEffMutexRoles(int roleNo1, int roleNo2, Connection connection)
        throws FLException
    {
        // removeMutexRoles uses this result to choose between ending a pair and deleting it.
        if (roleNo1 == 0 || roleNo2 == 0)
        {
            throw new AppException("未正确传入角色编号");
        }
        if (connection == null)
        {
            throw new AppException("数据库连接为空");
        }
        return this.roleHandler.isEffMutexRoles(roleNo1, roleNo2, connection);
    }
    
    /**
     * 将失效的互斥角色对恢复有效
     * 
     * @param operatorNo 操作员工号
     * 
     * @param roleNo1 角色1
     * @param roleNo2 角色2
     * @param effectiveDate 生效起始时间
     * @param expireDate 生效结束时间
     * 
     * @param connection 数据库连接
     * 
     * @throws FLException 本方法可能抛出本异常或其子类的实例:
     * <p><ul>
     * <li> AppException，如果参数错误
     */
    public void setInEffMutexRolesToEff(int operatorNo, int roleNo1,
        int roleNo2, Date effectiveDate, Date expireDate, Connection connection)
        throws FLException
    {
        if (operatorNo == 0)
        {
            throw new AppException("未正确传入操作员工号");
        }
        if (roleNo1 == 0 || roleNo2 == 0)
        {
            throw new AppException("未正确传入角色编号");
        }
        if (effectiveDate == null)
        {
            throw new AppException("未正确传入生效时间");
        }
        if (connection == null)
        {
            throw new AppException("数据库连接为空");
        }
        // Only an ineffective pair can be revived. It is then stored with its new window through
        // the same handler call that setMutexRoles uses. The hierarchy, group and operator checks
        // of setMutexRoles are not repeated on this path.
        if (!this.roleHandler.isInEffMutexRoles(roleNo1, roleNo2, connection))
        {
            throw new AppException("互斥角色对不是失效状态，不能进行复效操作");
        }
        this.roleHandler.setMutexRoles(roleNo1, roleNo2, effectiveDate,
            expireDate, connection);
        BizLog bizLog = new BizLog(String.valueOf(operatorNo), null, null, null);
        bizLog.setProductNo(String.valueOf(ProductDefine.getInstance()
            .getProductNo()));
        bizLog.setDescription("复效互斥角色对");
        // This entry and the one in updateEffMutexRolesIneffDate name TAB_ROLE_MUTEX as the
        // target, while the other mutex methods log TAB_ROLE.
        bizLog.setTargetId("TAB_ROLE_MUTEX");
        bizLog.logSucc(connection);
    }
    
    /**
     * 修改当前有效互斥角色对的失效时间
     * 
     * @param operatorNo 操作员工号
     * 
     * @param roleNo1 角色1
     * @param roleNo2 角色2
     * @param ineffectiveDate 生效结束时间
     * 
     * @param connection 数据库连接
     * 
     * @throws FLException 本方法可能抛出本异常或其子类的实例:
     * <p><ul>
     * <li> AppException，如果参数错误
     */
    public void updateEffMutexRolesIneffDate(int operatorNo, int roleNo1,
        int roleNo2, Date ineffectiveDate, Connection connection)
        throws FLException
    {
        // ineffectiveDate is not checked for null and is handed to the handler as given.
        if (operatorNo == 0)
        {
            throw new AppException("未正确传入操作员工号");
        }
        if (roleNo1 == 0 || roleNo2 == 0)
        {
            throw new AppException("未正确传入角色编号");
        }
        if (connection == null)
        {
            throw new AppException("数据库连接为空");
        }
        
        //判断是否是生效状态的互斥角色对
        if (!this.roleHandler.isEffMutexRoles(roleNo1, roleNo2, connection))
        {
            throw new AppException("互斥角色对不是有效状态，不能进行此操作！");
        }
        // This runs only for a pair that is currently effective; preset and ineffective pairs were
        // rejected just above.
        this.roleHandler.updateEffMutexRoleIneffDate(roleNo1, roleNo2,
            ineffectiveDate, connection);
        BizLog bizLog = new BizLog(String.valueOf(operatorNo), null, null, null);
        bizLog.setProductNo(String.valueOf(ProductDefine.getInstance()
            .getProductNo()));
        bizLog.setDescription("修改当前有效互斥角色对" + roleNo1 + "," + roleNo2
            + "失效时间");
        bizLog.setTargetId("TAB_ROLE_MUTEX");
        bizLog.logSucc(connection);
    }
    
    /**
     * 获得域内产品的所有角色信息
     * 
     * @param domainNo 角色所属域编号
     * @param productNo 角色所属产品编号
     * @param connection 数据库连接
     * @throws FLException 本方法可能抛出本异常或其子类的实例:
     * <p><ul>
     * <li> AppException，如果参数错误
     * @return RolePrincipal[] 角色数组
     */
    public RolePrincipal[] getDomainProductRole(int domainNo, int productNo,
        Connection connection) throws FLException
    {
        // Only productNo must be non-zero. domainNo, including zero, reaches the query unchanged.
        if (productNo == 0)
        {
            throw new AppException("未正确传入角色所属产品编号");
        }
        if (connection == null)
        {
            throw new AppException("数据库连接为空");
        }
        return this.roleHandler.queryDomainProductRole(domainNo, productNo,
            connection);
    }
    
    /**
     * 获得域内所有产品的角色数组
     * 
     * @param domainNo 域编号
     * @param connection 数据库连接
     * @throws FLException 本方法可能抛出本异常或其子类的实例:
     * <p><ul>
     * <li> AppException，如果参数错误
     * @return RolePrincipal[] 角色数组
     */
    public RolePrincipal[] getDomainRole(int domainNo, Connection connection)
        throws FLException
    {
        // domainNo is not checked, so zero is passed to queryDomainRole unchanged.
        if (connection == null)
        {
            throw new AppException("数据库连接为空");
        }
        return this.roleHandler.queryDomainRole(domainNo, connection);
    }
    
    /**
     * 获得角色的直接授予操作员集合
     * 
     * @param roleNo 角色编号
     * 
     * @param connection 数据库连接
     * @throws FLException 本方法可能抛出本异常或其子类的实例:
     * <p><ul>
     * <li> AppException，如果参数错误
     * @return OperatorPrincipal[] 操作员数组
     */
    public OperatorPrincipal[] getRoleOperators(int roleNo, Connection connection)
        throws FLException
    {
        // Like the other query methods that follow, this one rejects only a zero role number or a
        // null connection and returns the handler's array unchanged.
        if (roleNo == 0)
        {
            throw new AppException("未正确传入角色编号");
        }
        if (connection == null)
        {
            throw new AppException("数据库连接为空");
        }
        return this.roleHandler.getRoleOperators(roleNo, connection);
    }
    
    /**
     * 获得角色的直接权限集合
     * 
     * @param roleNo 角色编号
     * 
     * @param connection 数据库连接
     * @throws FLException 本方法可能抛出本异常或其子类的实例:
     * <p><ul>
     * <li> AppException，如果参数错误
     * @return InternalPermission[] 角色的直接权限集合
     */
    public InternalPermission[] getRolePermissions(int roleNo, Connection connection)
        throws FLException
    {
        // The handler's array is returned as is; this class merges no inherited permissions into
        // it.
        if (roleNo == 0)
        {
            throw new AppException("未正确传入角色编号");
        }
        if (connection == null)
        {
            throw new AppException("数据库连接为空");
        }
        return this.roleHandler.getRolePermissions(roleNo, connection);
    }
    
    /**
     * 获得授予角色自身的相对有效的权限集合
     * 
     * @param roleNo 角色编号
     * 
     * @param connection 数据库连接
     * @throws FLException 本方法可能抛出本异常或其子类的实例:
     * <p><ul>
     * <li> AppException，如果参数错误
     * @return InternalPermission[] 角色的直接权限集合
     */
    public InternalPermission[] getRoleSelfPermissions(int roleNo,
        Connection connection) throws FLException
    {
        // This differs from getRolePermissions only in the handler method it calls; this class
        // applies no date filtering of its own.
        if (roleNo == 0)
        {
            throw new AppException("未正确传入角色编号");
        }
        if (connection == null)
        {
            throw new AppException("数据库连接为空");
        }
        return this.roleHandler.getRoleSelfPermissions(roleNo, connection);
    }
    
    /**
     * 获得指定角色的相对有效的互斥角色对
     * 
     * @param roleNo 指定角色
     * 
     * @param connection 数据库连接
     * @throws FLException 本方法可能抛出本异常或其子类的实例:
     * <p><ul>
     * <li> AppException，如果参数错误
     * @return RolePrincipal[]角色信息对象数组
     */
    public RolePrincipal[] getEffMutexRoles(int roleNo, Connection connection)
        throws FLException
    {
        // getRoleCanBeMutex does not use this list. It asks roleHandler.isEffMutexRoles about each
        // candidate instead.
        if (roleNo == 0)
        {
            throw new AppException("未正确传入角色编号");
        }
        if (connection == null)
        {
            throw new AppException("数据库连接为空");
        }
        
        return this.roleHandler.getEffMutexRoles(roleNo, connection);
    }
    
    /**
     * 获得指定角色的非相对有效的互斥角色对
     * 
     * @param roleNo 指定角色
     * 
     * @param connection 数据库连接
     * @throws FLException 本方法可能抛出本异常或其子类的实例:
     * <p><ul>
     * <li> AppException，如果参数错误
     * @return RolePrincipal[] 角色信息对象数组
     */
    public RolePrincipal[] getInEffMutexRoles(int roleNo, Connection connection)
        throws FLException
    {
        // The checks are the same as in getEffMutexRoles; the two methods differ only in the
        // handler query they call.
        if (roleNo == 0)
        {
            throw new AppException("未正确传入角色编号");
        }
        if (connection == null)
        {
            throw new AppException("数据库连接为空");
        }
        
        return this.roleHandler.getinEffMutexRoles(roleNo, connection);
    }
    
    /**
     * 根据角色编号获取角色所属角色组
     * 
     * @param roleNo 角色编号
     * 
     * @param connection 数据库连接
     * @throws FLException 本方法可能抛出本异常或其子类的实例:
     * <p><ul>
     * <li> AppException，如果参数错误
     * @return RoleGroup[] 角色所属角色组数组
     */
    public RoleGroup[] getRoleGroup(int roleNo, Connection connection)
        throws FLException
    {
        // isInSameGroup calls this same handler query directly for both roles of a pair.
        if (roleNo == 0)
        {
            throw new AppException("未正确传入角色编号");
        }
        if (connection == null)
        {
            throw new AppException("数据库连接为空");
        }
        return this.roleHandler.getRoleGroup(roleNo, connection);
    }
    
    /**
     * 获取可以设置为互斥的角色
     * 
     * @param roleNo 角色编号
     * 
     * @param connection 数据库连接
     * @throws FLException 本方法可能抛出本异常或其子类的实例:
     * <p><ul>
     * <li> AppException，如果参数错误
     * @return RolePrincipal[] 角色对象数组
     */
    public RolePrincipal[] getRoleCanBeMutex(int roleNo, Connection connection)
        throws FLException
    {
        if (roleNo == 0)
        {
            throw new AppException("未正确传入角色编号");
        }
        if (connection == null)
        {
            throw new AppException("数据库连接为空");
        }
        //取得角色
        RolePrincipal sourceRole = this.roleHandler.loadByNo(roleNo, connection);
        //查询同域同产品的角色
        RolePrincipal[] roles = this.roleHandler.getDomainProductRoles(
            sourceRole.getDomainNo(), sourceRole.getProductNo(), connection);
        // rolesList stays null only when the handler returns no array. That case and an empty
        // filtered list both end as an empty array, never null.
        List rolesList = null;
        if (roles != null)
        {
            rolesList = new ArrayList();
            for (int i = 0; i < roles.length; i++)
            {
                RolePrincipal role = roles[i];
                // Every other role in the source role's domain and product goes through five
                // filters in turn: an effective pair, a preset pair, a shared ancestor, an
                // ancestor-descendant link and a shared role group. A role is kept only if none of
                // them match. Each filter performs at least one database query, so the work grows
                // with the number of roles.
                if (role.getNo() != roleNo)
                {
                    //去掉相对有效的
                    if (this.roleHandler.isEffMutexRoles(roleNo, role.getNo(),
                        connection))
                    {
                        continue;
                    }
                    //去掉已经预设为互斥的
                    if (this.roleHandler.isPrepMutexRoles(roleNo, role.getNo(),
                        connection))
                    {
                        continue;
                    }
                    //去掉有相同祖先角色的
                    if (hasSameAncestor(roleNo, role.getNo(), connection))
                    {
                        continue;
                    }
                    //去掉互为祖先子孙关系的
                    if (isChildAndParent(roleNo, role.getNo(), connection))
                    {
                        continue;
                    }
                    //去掉同角色组的
                    if (isInSameGroup(roleNo, role.getNo(), connection))
                    {
                        continue;
                    }
                    rolesList.add(role);
                }
            }
        }
        if (rolesList == null)
        {
            return new RolePrincipal[0];
        }
        // The raw List needs the cast. Passing a zero-length RolePrincipal array makes toArray
        // allocate a correctly typed array of the right size.
        return (RolePrincipal[]) rolesList.toArray(new RolePrincipal[0]);
    }
    
    /**
     * 通过角色编号获得角色对象
     * 
     * @param roleNo 角色编号
     * 
     * @param connection 数据库连接
     * @throws FLException 本方法可能抛出本异常或其子类的实例:
     * <p><ul>
     * <li> AppException，如果参数错误
     * @return RolePrincipal 角色对象
     */
    public RolePrincipal loadByNo(int roleNo, Connection connection)
        throws FLException
    {
        // This is the public checked wrapper over roleHandler.loadByNo. grantToOperator,
        // hasSameAncestor and isChildAndParent call the handler directly after making the same
        // checks themselves.
        if (roleNo == 0)
        {
            throw new AppException("未正确传入角色编号");
        }
        if (connection == null)
        {
            throw new AppException("数据库连接为空");
        }
        return this.roleHandler.loadByNo(roleNo, connection);
    }
    
    /**
     * 判断是否将一个互斥角色对授予同一个操作员
     * 
     * @param roleNo1 角色1
     * @param roleNo2 角色2
     * @param beginTime 互斥规则生效日期
     * @param endTime 互斥规则生效结束日期
     * @param connection 数据库连接
     * @return 是返回true,否返回false
     * @throws FLException 本方法可能抛出本异常或其子类的实例:
     * <p><ul>
     * <li> AppException，如果参数错误
     */
    private boolean grantToOperator(int roleNo1, int roleNo2, Date beginTime,
        Date endTime, Connection connection) throws FLException
    {
        if (roleNo1 == 0)
        {
            throw new AppException("未正确传入角色编号");
        }
        if (roleNo2 == 0)
        {
            throw new AppException("未正确传入角色编号");
        }
        if (connection == null)
        {
            throw new AppException("数据库连接为空");
        }
        // Operators are looked up in role1's domain only. role2's record is loaded just for its
        // name in the error message.
        RolePrincipal role1 = this.roleHandler.loadByNo(roleNo1, connection);
        RolePrincipal role2 = this.roleHandler.loadByNo(roleNo2, connection);
        // Every container and every operator in it is scanned, which costs two permission queries
        // per operator.
        OperatorContainer[] containers = this.operatorContainerHandler.queryAll(connection);
        for (int i = 0; i < containers.length; i++)
        {
            OperatorPrincipal[] opts = this.operatorContainerHandler.getAllOperators(
                containers[i], role1.getDomainNo(), connection);
            for (int j = 0; j < opts.length; j++)
            {
                // Each operator is given its container before the two permission queries receive
                // it.
                opts[j].setOperatorContainer(containers[i]);
                //将操作员直接授予角色和操作员角色组授予角色的两种情况放在一起
                Set roleNos = new TreeSet();
                // The role numbers an operator holds directly, with related roles, and those it
                // holds through role groups, both limited to the beginTime..endTime window, are
                // merged into one sorted set, so a role reached both ways counts once. The casts
                // below need Integer elements.
                roleNos.addAll(this.permissionQueryHandler.
                    getAllRoleNosWithRelativeRoleByOperator(opts[j], beginTime,
                        endTime, connection));
                roleNos.addAll(this.permissionQueryHandler.
                        getAllRoleNosInRoleGroupsByOperator(opts[j], beginTime,
                            endTime, connection));
                // The nested loops test whether the set holds both roleNo1 and roleNo2: finding
                // either one starts a second scan for the other. For the set {3, 8, 12} and the
                // pair 8, 12, the outer loop reaches 8, the inner scan finds 12, and AppException
                // names both roles and the operator.
                for (Iterator itor = roleNos.iterator(); itor.hasNext();)
                {
                    Integer roleNo = (Integer) itor.next();
                    if (roleNo.intValue() == roleNo1)
                    {
                        for (Iterator itor2 = roleNos.iterator(); itor2
                            .hasNext();)
                        {
                            Integer roleNoA = (Integer) itor2.next();
                            if (roleNoA.intValue() == roleNo2)
                            {
                                throw new AppException("角色" + role1.getName()
                                    + "," + role2.getName()
                                    + "已经被同时授予操作员"
                                    + opts[j].getName() + ",不能设置成互斥关系！");
                            }
                        }
                    }
                    else if (roleNo.intValue() == roleNo2)
                    {
                        for (Iterator itor2 = roleNos.iterator(); itor2
                            .hasNext();)
                        {
                            Integer roleNoA = (Integer) itor2.next();
                            if (roleNoA.intValue() == roleNo1)
                            {
                                throw new AppException("角色" + role1.getName()
                                    + "," + role2.getName()
                                    + "已经被同时授予操作员"
                                    + opts[j].getName() + ",不能设置成互斥关系！");
                            }
                        }
                    }
                }
            }
        }
        // This is reached only when no operator holds both roles. The method never returns true,
        // so callers learn of a conflict only through the exception.
        return false;
    }
    
    /**
     * 判断两个角色的层次路径中是否有相同的祖先角色
     */
    public boolean hasSameAncestor(int roleNo1,int roleNo2,Connection connection) throws FLException
    {
    	if (roleNo1 == 0)
        {
            throw new AppException("未正确传入角色编号");
        }
        if (roleNo2 == 0)
        {
            throw new AppException("未正确传入角色编号");
        }
    	if (connection == null)
        {
            throw new AppException("数据库连接为空");
        }
    	RolePrincipal role1 = roleHandler.loadByNo(roleNo1,connection);
    	RolePrincipal role2 = roleHandler.loadByNo(roleNo2,connection);
    	int[] ancestor1 = this.hierarchyResolver.resolve(role1.getFullNo());
		int[] ancestor2 = this.hierarchyResolver.resolve(role2.getFullNo());
		// The two resolved arrays are compared pairwise, and the first shared number returns true.
		// For [1, 4, 7] and [1, 5], the 1 matches at once. An empty array on either side gives
		// false.
		for (int i=0;i<ancestor1.length;i++){
			for (int j=0;j<ancestor2.length;j++){
				if (ancestor2[j]==ancestor1[i]){
					return true;
				}
			}
		}
    	return false;
    }
    
    /**
     * 判断两个角色是否位于同一个角色组中
     * 
     * @param roleNo1 角色编号1
     * @param roleNo2 角色编号2
     * @param connection 数据库连接
     * 
     * @return 是：true；否：false
     * @throws FLException 本方法可能抛出本异常或其子类的实例:
     * <p><ul>
     * <li> 
     * @exception AppException，如果参数错误
     */
    public boolean isInSameGroup(int roleNo1, int roleNo2, Connection connection)
        throws FLException
    {
        if (roleNo1 == 0)
        {
            throw new AppException("未正确传入角色编号");
        }
        if (roleNo2 == 0)
        {
            throw new AppException("未正确传入角色编号");
        }
        if (connection == null)
        {
            throw new AppException("数据库连接为空");
        }
        
        // Group lists are compared by group number. A null or empty list for either role means no
        // shared group, and false is returned. For groups {2, 6} and {6}, the 6 matches and true
        // is returned.
        RoleGroup[] rg1 = this.roleHandler.getRoleGroup(roleNo1, connection);
        RoleGroup[] rg2 = this.roleHandler.getRoleGroup(roleNo2, connection);
        
        if (rg1 != null && rg1.length > 0 && rg2 != null && rg2.length > 0)
        {
            for (int i = 0; i < rg1.length; i++)
            {
                for (int j = 0; j < rg2.length; j++)
                {
                    if (rg2[j].getGroupNo() == rg1[i].getGroupNo())
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * 判断是否为父子群关系（需要判断2个方向）
     * 
     * @param roleNo1 角色1
     * @param roleNo2 角色2
     * @param connection 数据库连接
     * 
     * @return 是：true；否：false
     * @throws FLException 本方法可能抛出本异常或其子类的实例:
     * <p><ul>
     * <li> 
     * @exception AppException，如果参数错误
     */
    public boolean isChildAndParent(int roleNo1, int roleNo2, Connection connection)
		throws FLException
	{
		if (roleNo1 == 0)
		{
			throw new AppException("未正确传入角色编号");
		}
		if (roleNo2 == 0)
		{
			throw new AppException("未正确传入角色编号");
		}
		if (connection == null)
		{
			throw new AppException("数据库连接为空");
		}
    
		// roleNo1's record is loaded only for its full path, which the second test uses.
		RolePrincipal rp = this.roleHandler.loadByNo(roleNo1,connection);
    
		
		// First direction: roleNo2 is a descendant if it appears among roleNo1's children at any
		// depth.
		RolePrincipal[] rps = this.roleHandler.getAllChildrenRoles(roleNo1,connection);
		if (rps!=null){
			for (int i=0;i<rps.length;i++){
				if (roleNo2==rps[i].getNo()){
					return true;
				}
			}
		}
		// Second direction: roleNo2 is an ancestor if it is a whole segment of roleNo1's
		// dot-separated full path. Wrapping both the path and the number in dots prevents partial
		// matches: for the path "1.14.7", the string ".1.14.7." contains ".14." but not ".4.", so
		// 14 gives true and 4 gives false.
		if (("." + rp.getFullNo() + ".").indexOf("." + roleNo2 + ".")!=-1){
			return true;
		}
    	return false;
	}
}
