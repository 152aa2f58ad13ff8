package com.cyveno.sysmanage.security.spi;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.InternalPermission;
import com.cyveno.sysmanage.security.om.OpObject;
import com.cyveno.sysmanage.security.om.Operation;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.ResourcePermissions;
import com.cyveno.sysmanage.security.om.RolePrincipal;

import java.sql.Connection;
import java.util.Date;
import java.util.Set;

/**
 * Read-only permission queries on the caller's Connection.
 */
public interface PermissionQueryHandler {

    InternalPermission getPermission(OpObject opObject, int operationNo, Connection conn)
        throws FLException;

    OpObject[] queryOpObjects(int opObjectContainerNo, String name, Connection conn)
        throws FLException;

    /**
     * Available and all-resource variants share one signature, so calls are told apart only by the
     * method name.
     */
    ResourcePermissions[] listAvaiableResourcePermissionsForRole(int roleNo,
        int opObjectContainerNo, int[] opObjectNos, Connection conn)
        throws FLException;

    ResourcePermissions[] listAllResourcePermissionsForRole(int roleNo,
        int opObjectContainerNo, int[] opObjectNos, Connection conn)
        throws FLException;

    /**
     * Has no roleNo, unlike the two role-oriented list methods.
     */
    ResourcePermissions[] listAllResourcePermissions(int opObjectContainerNo,
        int[] opObjectNos, Connection conn)
        throws FLException;

    /**
     * The opObjectTypeNo int selects which operations are returned.
     */
    Operation[] getAllOperations(int opObjectTypeNo, Connection conn)
        throws FLException;

    /**
     * 通过操作员查询当前操作员有权限的角色编号。
     * @param operator OperatorPrincipal
     * @param startDate Date
     * @param endDate Date
     * @param conn Connection
     * @return Set  RoleNo
     * @throws FLException
     */
    Set getAllRoleNosWithRelativeRoleByOperator(OperatorPrincipal operator,
                                         Date startDate, Date endDate,
                                         Connection conn) throws FLException;

    /**
     * 通过操作员查询当前操作员拥有角色组中的角色
     * @param operator OperatorPrincipal
     * @param startDate Date
     * @param endDate Date
     * @param conn Connection
     * @return Set  RoleNo
     * @throws FLException
     */
    Set getAllRoleNosInRoleGroupsByOperator(OperatorPrincipal operator,
                                            Date startDate, Date endDate,
                                            Connection conn)
            throws FLException;

    /**
     * 通过角色组编号查询角色组下所有的角色编号
     * @param roleGroupNo int
     * @param conn Connection
     * @return Set
     * @throws FLException
     */
    Set getAllRoleNosInGroup(int roleGroupNo, Connection conn) throws FLException;

    /**
     * 查询操作员自身的指定产品下拥有的有效的角色。
     * @param operator OperatorPrincipal
     * @param productNo int
     * @param date Date
     * @param conn Connection
     * @return int[]
     * @throws FLException
     */
    int[] getRoleNosInProductByOperatorSelf(OperatorPrincipal operator, int productNo,
                                                 Date date,
                                                 Connection conn)
            throws FLException;

    /**
     * 判断操作员自身权限信息是否存在
     * @param operator OperatorPrincipal
     * @param authority InternalPermission
     * @param date Date
     * @param conn Connection
     * @return boolean
     * @throws FLException
     */
    boolean checkOperatorSelfPermission(OperatorPrincipal operator,
                                        InternalPermission authority,
                                        Date date, Connection conn) throws
            FLException;
    /**
     * 判断角色自身权限信息是否存在
     * @param role RolePrincipal
     * @param permission InternalPermission
     * @param date Date
     * @param conn Connection
     * @return boolean
     * @throws FLException
     */
    boolean checkRoleSelfPermission(RolePrincipal role, InternalPermission permission,
                                    Date date,
                                    Connection conn) throws FLException;


}
