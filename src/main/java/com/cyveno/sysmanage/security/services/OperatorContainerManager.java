/*
 * Loads, lists, registers, updates and removes operator containers; only the three changing
 * methods take the acting operator number first, and every call runs on the caller's Connection
 * and reports failure as FLException.
 */
package com.cyveno.sysmanage.security.services;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.OperatorContainer;

import java.sql.Connection;

public interface OperatorContainerManager {

  public OperatorContainer loadByNo(int ContainerNo,Connection conn) throws FLException;
  public OperatorContainer loadByName(String opConName,Connection conn) throws FLException;
  public OperatorContainer[] getAllOperatorContainer(Connection conn) throws FLException;

  public void registerOperatorContainer(int operatorNo, OperatorContainer container,
                                    Connection conn) throws FLException;
  //name can't be domain_name+name is in the table
  public void updateOperatorContainer(int operatorNo, OperatorContainer container,
                                    Connection conn) throws FLException;
  /**
   * Takes an array of container numbers, so one call can remove several containers.
   */
  public void removeOperatorContainer(int operatorNo, int[] containerNos,
                                    Connection conn) throws FLException;
}
