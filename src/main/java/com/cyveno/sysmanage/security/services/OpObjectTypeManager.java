package com.cyveno.sysmanage.security.services;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.OpObjectType;

import java.sql.Connection;

/**
 * Manages operation-object types and the authorities attached to each type.
 */
public interface OpObjectTypeManager {
  public OpObjectType loadByNo(int typeNo, Connection conn) throws FLException;

  public OpObjectType loadByName(String opName, Connection conn) throws
      FLException;

  public OpObjectType[] getAllOpObjectType(Connection conn) throws FLException;

  /**
   * Choose the name with care here, since updateOpObjectType may not change it afterwards.
   */
  public void registerOpObjectType(int operatorNo, OpObjectType type,
                                   Connection conn) throws FLException;

  //type name 不能改变
  public void updateOpObjectType(int operatorNo, OpObjectType type,
                                 Connection conn) throws FLException;

  //only operator who has pt_manage_opobject can do this
  public void removeOpObjectType(int operatorNo, int typeNo, Connection conn) throws
      FLException;

  /**
   * Stores an authority together with an authority name, but deleteAuth removes it by type and
   * authority number alone.
   */
  public void addAuth(int operatorNo, int typeNo, int authNo, String authName,
                      Connection conn) throws FLException;

  public void deleteAuth(int operatorNo, int typeNo, int authNo, Connection conn) throws
                         FLException;

}
