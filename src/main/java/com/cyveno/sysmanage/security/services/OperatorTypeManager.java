package com.cyveno.sysmanage.security.services;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.OperatorType;

import java.sql.Connection;

/**
 * Operator types can be looked up by number or by name.
 */
public interface OperatorTypeManager {
  public OperatorType loadByNo(int typeNo,Connection conn) throws FLException;
  public OperatorType loadByName(String opName,Connection conn) throws FLException;
  public OperatorType[] getAllOperatorType(Connection conn) throws FLException;

  /**
   * The name given here stays fixed, because updateOperatorType may not change it.
   */
  public void registerOperatorType(int operatorNo, OperatorType opType,
                                   Connection conn) throws FLException;
  //a) type's name can't be change  b)config_value is not null
  public void updateOperatorType(int operatorNo, OperatorType opType,
                                 Connection conn) throws FLException;
  //a) only operaotr who has pt_manage_opobject can do this, if not admin-typeName&&false
  //b) can't remove operator by type which has operator-domain/opobject-domain attribute
  public void deleteOperatorType(int operatorNo, int[] typeNos, Connection conn) throws
                             FLException;
}
