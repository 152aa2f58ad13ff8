package com.cyveno.sysmanage.security.spi.impl.dao;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.OpObjectType;

import java.sql.Connection;
import java.util.HashMap;

/**
 * 
 *客体类型操作接口
 */

public interface OpObjectTypeDao {
   /**
    * 通过客体类型主键查找一个客体类型
    * @param opObjectTypeNo
    * @param conn
    * @return OpObjectType
    */
   public OpObjectType loadByNo(int opObjectTypeNo,Connection conn)throws FLException;

   /**
    * 通过客体类型名字查找一个客体类型
    * @param name
    * @param conn
    * @return OpObjectType
    */
   public OpObjectType loadByName(String name,Connection conn)throws FLException;

   /**
    * 向数据库中插入一个客体类型
    * @param opObjectType
    * @param conn
    */
   public void insertOpObjectType(OpObjectType opObjectType,Connection conn)throws FLException;

   /**
    * 修改数据库中的对象类型
    * @param opObjectType
    * @param conn
    */
   public void updateOpObjectType(OpObjectType opObjectType,Connection conn)throws FLException;

   /**
    * 根据主键删除一个客体类型
    * @param opObjectTypeNo
    * @param conn
    */
   public void deleteOpObjectType(int opObjectTypeNo,Connection conn)throws FLException;

   /**
    * 给一个类型插入一个操作
    * @param opObjectTypeNo
    * @param operationNo
    * @param authValue
    * @param conn
    */
   public void insertOpObjectTypeAuth(int opObjectTypeNo,int operationNo,String authValue,Connection conn)throws FLException;

   /**
    * 删除一个类型的操作
    * @param opObjectTypeNo
    * @param operationNo
    * @param conn
    */
   public void deleteOpObjectTypeAuth(int opObjectTypeNo,int operationNo,Connection conn)throws FLException;

   /**
    * 取得一个类型下的所有操作
    * @param opObjectTypeNo
    * @param conn
    * @return
    */
   public HashMap getOpObjAllAuth(int opObjectTypeNo,Connection conn)throws FLException;

   /**
    * 是否有角色占用类型下的某个操作
    * @param opObjectTypeNo
    * @param operationNo
    * @param conn
    * @return
    */
   public boolean isUsedAuth(int opObjectTypeNo,int operationNo,Connection conn)throws FLException;
   
   /**
    * Returns every object type; unlike the other lookups here it takes no key.
    */
   public OpObjectType[] queryAll(Connection conn)throws FLException;
}
