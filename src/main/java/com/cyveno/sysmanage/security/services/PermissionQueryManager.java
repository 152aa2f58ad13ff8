package com.cyveno.sysmanage.security.services;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.InternalPermission;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.RolePrincipal;

import java.sql.Connection;

//在给定操作员,请求操作中的去抽象化节点信息,以获得该权限.
public interface PermissionQueryManager {
  /**
   * Returns plain role numbers for an operator rather than principals, scoped by the int argument.
   */
  public int[] getRoleNosInProductByOperatorSelf(OperatorPrincipal operator,
        int pNo, Connection conn) throws FLException;


  //given the specific  operator and a operation ,find if he can get it after he explain the request to a specific obj, if he can then return   true or false
  public boolean checkOperatorSelfPermission(OperatorPrincipal operator,
        InternalPermission perm, Connection conn) throws FLException;


  //given the specific  role and a operation ,find if he can get it after he explain the request to a specific obj, if he can then return   true or false
  public boolean checkRoleSelfPermission(RolePrincipal role,
        InternalPermission perm, Connection conn) throws FLException;

}
