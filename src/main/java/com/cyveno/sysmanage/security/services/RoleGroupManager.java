package com.cyveno.sysmanage.security.services;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.RoleGroup;
import com.cyveno.sysmanage.security.om.RolePrincipal;

import java.sql.Connection;

/**
 * Notes below limit every write to the domain admin. A group name cannot change once the group has
 * been added.
 */
public interface RoleGroupManager {
  //admin of domain can do this
  public void add(int operatorNo, RoleGroup roleGroup,Connection conn) throws FLException;
  //admin of domain can do this
  //can't change the name
  public void update(int operatorNo, RoleGroup roleGroup,Connection conn) throws FLException;
  //admin of domain can do this
  public void remove(int operatorNo, int roleGroupNo,Connection conn) throws FLException;
  //add the roleNo to the roleRoleGroup, can't have the same name with role: domainNo+roleNo+rolegroupname
  //admin of domain can do this
  public void addRole(int operatorNo, int roleGroupNO,int roleNO,Connection conn) throws FLException;
  //remove the roleNo from the roleRoleGroup,
  //admin of domain can do this
  public void removeRole(int operatorNo, int roleGroupNo,int roleNO,Connection conn) throws FLException;

  /**
   * Reads take no operator number, unlike every write in this interface.
   */
  public RoleGroup[] getAllRoleGroupUnderDomain(int domainNo, Connection conn) throws FLException;
  public RolePrincipal[] getAllRolesUnderGroup(int groupNo, Connection conn) throws FLException;
  public RoleGroup loadByNo(int groupNo, Connection conn)throws FLException;



}
