/*
 * Reads product orders for a domain: one order by domain and product number, every order, or only
 * the orders in effect; domainNo comes first in each method.
 */
package com.cyveno.sysmanage.security.services;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.ProductOrder;

import java.sql.Connection;

//查找订购产品信息
public interface ProductOrderManager {

  public ProductOrder loadByNo(int domainNo,int productNo,Connection conn) throws FLException;
  public ProductOrder[] getAllOrderProducts(int domainNo,Connection conn) throws FLException;
  public ProductOrder[] getAllEffOrderProducts(int domainNo,Connection conn) throws FLException;

}
