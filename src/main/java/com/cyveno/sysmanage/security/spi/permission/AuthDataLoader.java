/*
 * Declares how authorization objects are filled in through a JDBC connection: each method takes an
 * object the caller has already created and populates it, reporting failures as FLException.
 */
package com.cyveno.sysmanage.security.spi.permission;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.OpObject;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.RoleGroup;
import com.cyveno.sysmanage.security.om.RolePrincipal;

import java.sql.Connection;

/**
 * 数据访问，通过它得到各个授权对象
 */
public interface AuthDataLoader {
  public void loadOperator(OperatorPrincipal operatorPrincipal, Connection con) throws FLException;

  /**
   * RolesWithSingleResourceDenyFirst calls this after setting only the role number and domain
   * number, so loading has to work from those two fields.
   */
  public void loadRole(RolePrincipal rolePrincipal, Connection con) throws FLException;

  public void loadOpObject(OpObject opObject, Connection con) throws FLException;

  public void loadRoleGroup(RoleGroup roleGroup, Connection con) throws FLException;

}
