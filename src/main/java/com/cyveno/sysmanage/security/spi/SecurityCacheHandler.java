package com.cyveno.sysmanage.security.spi;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.OpObject;
import com.cyveno.sysmanage.security.om.OpObjectContainer;
import com.cyveno.sysmanage.security.om.OperatorContainer;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.RolePrincipal;

import java.util.HashMap;

/**
 * Cache lookups are keyed by container number and domain number. getOperatorAuth and getRoleAuth
 * return flat pairs, so the array length is even: index 2k holds a domain number and index 2k+1
 * holds its auth state. One domain may appear more than once with different states.
 * Implementations may keep a database connection for each thread, and freeConn releases the one
 * held by the current thread. Callers that share a thread across requests should call freeConn
 * when done, or that connection stays held.
 */
public interface SecurityCacheHandler {

    /**
     * 更新安全缓存.
     *
     * @param fullUpdate 缓存已经存在时, 是否强制更新?
     * @throws FLException 数据未准备好等
     */
    public void updateCache(boolean fullUpdate)
            throws FLException;

    /**
     * 获取操作对象容器.
     *
     * @param opObjectContainerNo 操作对象容器号
     * @return 返回容器
     * @throws FLException
     */
    public OpObjectContainer getOpObjectContainer(int opObjectContainerNo)
            throws FLException;

    /**
     * 获取某个操作对象容器中的操作对象列表(key为no, value为opObje)
     *
     * @param opObjectContainerNo
     * @param domainNo
     * @return
     * @throws FLException
     */
    public HashMap getOpObjectsInContainer(int opObjectContainerNo, int domainNo) throws FLException;

    /**
     * 获取容器中某个op的信息
     *
     * @param opObjectContainerNo
     * @param opObjectNo
     * @param domainNo
     * @return
     * @throws FLException
     */
    public OpObject getOpObjectInContainer(int opObjectContainerNo, int opObjectNo, int domainNo) throws FLException;

    /**
     * 获取某个操作员容器中的操作员列表(key为no, value为Operator)
     *
     * @param operatorContainerNo
     * @param domainNo
     * @return
     * @throws FLException
     */
    public HashMap getOperatorsInContainer(int operatorContainerNo, int domainNo) throws FLException;

    /**
     * 获取容器中某个操作员principal的信息
     *
     * @param operatorContainerNo
     * @param operatorNo
     * @param domainNo
     * @return
     * @throws FLException
     */
    public OperatorPrincipal getOperatorInContainer(int operatorContainerNo, int operatorNo, int domainNo) throws FLException;

    /**
     * 获取某个角色
     *
     * @param roleNo
     * @param domainNo
     * @return
     * @throws FLException
     */
    public RolePrincipal getRole(int roleNo, int domainNo) throws FLException;

    /**
     * 获取某个产品下某种角色类型的所有角色
     *
     * @param productNo
     * @param domainNo
     * @return
     * @throws FLException
     */
    public RolePrincipal[] getProductRole(int productNo, int domainNo) throws FLException;

    /**
     * 获取操作员容器.
     *
     * @param operatorContainerNo 容器号
     * @return 操作员容器
     * @throws FLException
     */
    public OperatorContainer getOperatorContainer(int operatorContainerNo) throws FLException;

    /**
     * 某个操作员的角色Nos.
     *
     * @param operator  Operator
     * @param productNo 产品号
     * @return 角色No数组
     * @throws FLException
     */
    public int[] getOperatorRoleNos(OperatorPrincipal operator, int productNo) throws FLException;

    /**
     * 获取操作员针对某个操作对象的授权信息
     *
     * @param opObject
     * @param operator     操作员
     * @param productNo
     * @return 二元组data数组. 格式为: "domainNo authState, domainNo authState,..."
     * 例如: [1, 1,  1, 2,  2, 1] , 表示域1继承授权, 域1有效授权, 域2有效授权
     * 注意: 不包含null值
     * @throws FLException
     */
    public int[] getOperatorAuth(OpObject opObject, OperatorPrincipal operator, int productNo) throws FLException;

    /**
     * 获取角色针对某个操作对象的授权信息. 包括了继承的角色的权限在内.
     *
     * @param opObject
     * @param role
     * @return 二元组data数组. 格式为: "domainNo authState, domainNo authState,..."
     * 例如: [1, 1,  1, 2,  2, 1] , 表示域1继承授权, 域1有效授权, 域2有效授权
     * 注意: 不包含null值
     * @throws FLException
     */
    public int[] getRoleAuth(OpObject opObject, RolePrincipal role) throws FLException;

    /**
     * 获取某个产品的菜单容器，提供给PermissionCheckHandler接口中检查操作员能否访问某个菜单元素使用
     *
     * @param menuNo 菜单号
     * @return 菜单容器
     * @throws FLException
     */
    public OpObjectContainer getMenuContainer(int menuNo) throws FLException;

    /**
     * 释放当前线程持有的缓存可能持有的数据库连接
     */
    public void freeConn();

}
