package com.cyveno.sysmanage.security.spi.impl.dao;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.OpObjectContainer;

import java.sql.Connection;
import java.util.HashMap;

/**
 * 客体wrapper（容器）操作接口
 */
public interface OpObjectContainerDao {
    /**
     * 通过客体容器Id查找一个客体容器
     * @param opObjectContainerNo 客体容器的Id
     * @param conn
     * @return opObjectContainer
     */
    public OpObjectContainer loadByNo(int opObjectContainerNo,Connection conn) throws FLException;
    /**
     * 通过客体容器名查找一个客体容器
     * @param opObjectContainername
     * @param conn
     * @return opObjectContainer
     */
    public OpObjectContainer loadByName(String opObjectContainername,Connection conn) throws FLException;
    /**
     * 查询所有客体容器
     * @param conn
     * @return opObjectContainer数组
     */
    public OpObjectContainer[] queryAllOpObjContainer(Connection conn) throws FLException;

    /**
     * Narrows queryAllOpObjContainer to the containers of one product number.
     */
    public OpObjectContainer[] queryProductOpObjContainer(int productNo,Connection conn) throws FLException;
    
    /**
     * 向数据库插入一个客体容器
     * @param opObjectContainer
     * @param conn
     */
    public void insert(OpObjectContainer opObjectContainer,Connection conn) throws FLException ;
    /**
     * 通过容器Id向数据库删除一个客体容器
     * @param opObjectContainerNo
     * @param conn
     */
    public void delete(int opObjectContainerNo,Connection conn)throws FLException;
    /**
     * 通过客体容器对象修改其在数据库中的值
     * @param opObjectContainer
     * @param conn
     */
    public void update(OpObjectContainer opObjectContainer,Connection conn) throws FLException;
    
    /**
     * Looks up the container that belongs to one menu number.
     */
    public OpObjectContainer getMenuContainer(int menuNo,Connection conn) throws FLException;

    /**
     * The map's key and value types are not declared, so callers have to cast what they read from
     * it.
     */
    public HashMap getAllEffMenuContainerMapping(Connection conn) throws FLException;
}
