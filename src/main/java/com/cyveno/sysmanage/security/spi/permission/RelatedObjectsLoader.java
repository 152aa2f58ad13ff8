/*
 * Declares the lookups that expand one role, operator or resource into the set of related ones,
 * read through a JDBC connection. Role lookups return role numbers. Operator and resource lookups
 * return objects resolved within the given container, or only their numbers in the variants that
 * also take a Date. The checkers in this package call the getAll variants to spread a single check
 * over every related principal and resource.
 */
package com.cyveno.sysmanage.security.spi.permission;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.OpObject;
import com.cyveno.sysmanage.security.om.OpObjectContainer;
import com.cyveno.sysmanage.security.om.OperatorContainer;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.RolePrincipal;

import java.sql.Connection;
import java.util.Date;

/**
 * 读取各个授权对象的相关对象
 */
public interface RelatedObjectsLoader {

  /*
   * 根据现有角色配置,获取角色相关的角色，不包括本角色
   */
  public int[] getRelativeRoleNos(RolePrincipal rolePrincipal, Connection con)
      throws FLException;

  /*
   * 根据现有角色配置,获取角色相关的角色，包括本角色
   */
  public int[] getRelativeRoleIncludeSelfNos(RolePrincipal rolePrincipal,
      Connection con) throws FLException;
  /**
   * Role numbers for the role and its related roles. The role checkers rebuild a RolePrincipal
   * from each number with the original domain number and add nothing else, so the role's own
   * grants count only through this array.
   */
  public int[] getAllRelativeRoleNosIncludeSelfNos(RolePrincipal rolePrincipal,
      Connection con) throws FLException;

  /*
   * 获取操作员相关的所有操作员, 不包括本操作员
   */
  public OperatorPrincipal[] getRelativeOperators(OperatorContainer operatorContainer,
      OperatorPrincipal operator, Connection con) throws FLException;

  /*
   * 获取操作员相关的所有操作员, 包括本操作员
   */
  public OperatorPrincipal[] getRelativeOperatorsIncludeSelf(
      OperatorContainer operatorContainer, OperatorPrincipal operator, Connection con) throws FLException;
  /**
   * Operators related to the given one, with itself included. Every operator-level checker
   * iterates this array, so an empty result makes those checks end as not allowed.
   */
  public OperatorPrincipal[] getAllRelativeOperatorsIncludeSelf(OperatorContainer operatorContainer, OperatorPrincipal operator, Connection con) throws FLException;

  /*
   * 获取资源相关的所有资源，不包括本资源
   */
  public OpObject[] getRelativeResources(OpObjectContainer opObjectContainer,
      OpObject opObject, Connection con) throws FLException;

  /*
   * 获取资源相关的所有资源，包括本资源
   */
  public OpObject[] getRelativeResourcesIncludeSelf(
      OpObjectContainer opObjectContainer, OpObject opObject, Connection con)
      throws FLException;
  /**
   * The resource plus its related resources. The deny-first checkers test the action against each
   * entry, so a deny on any one of them denies the whole request.
   */
  public OpObject[] getAllRelativeResourcesIncludeSelf(
      OpObjectContainer opObjectContainer, OpObject opObject, Connection con)
      throws FLException;

  /*
   * 获取相关操作员的编号，包括本操作员
   */
  public int[] getRelativeOperatorIncludeSelfNos(OperatorContainer operatorContainer,
      OperatorPrincipal operator, Date date, Connection con) throws FLException;

  /**
   * Returns resource numbers rather than objects and, like getRelativeOperatorIncludeSelfNos, also
   * takes a Date.
   */
  public int[] getRelativeResourceIncludeSelfNos(
      OpObjectContainer opObjectContainer, OpObject opObject, Date date,
      Connection con) throws FLException;

  /**
   * The resources whose deny entries are weighed when checking the given one.
   * OperatorPermissionChecker and RolePermissionChecker pass this array, together with the
   * related-resource array, down to the single-principal checkers.
   */
  public OpObject[] getAllConsiderDenyResources(
      OpObjectContainer opObjectContainer, OpObject opObject, Connection con)
      throws FLException;
  /**
   * Number-only form of the considered-deny resource lookup.
   */
  public int[] getConsiderDenyResourceNos(
      OpObjectContainer opObjectContainer, OpObject opObject, Connection con)
      throws FLException;
}
