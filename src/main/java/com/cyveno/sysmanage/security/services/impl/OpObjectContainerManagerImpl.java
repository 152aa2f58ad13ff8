/*
 * Validates and forwards create, update, delete and lookup requests for operation-object
 * containers to an OpObjectContainerHandler, and writes a BizLog success record after each change.
 * Every method checks its arguments first and throws AppException on a zero number, a null
 * reference or an empty string before the handler is called. Write methods run the handler call
 * and the log write on the same Connection the caller supplies, so both fall inside whatever
 * transaction that connection holds; nothing here commits or rolls back. Read methods only
 * validate and return the handler's result unchanged.
 */
package com.cyveno.sysmanage.security.services.impl;

import com.cyveno.log.BizLog;
import com.cyveno.pub.base.AppException;
import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.OpObject;
import com.cyveno.sysmanage.security.om.OpObjectContainer;
import com.cyveno.sysmanage.security.productdef.ProductDefine;
import com.cyveno.sysmanage.security.services.OpObjectContainerManager;
import com.cyveno.sysmanage.security.spi.OpObjectContainerHandler;

import java.sql.Connection;

public class OpObjectContainerManagerImpl implements OpObjectContainerManager {

	/**
	 * Injected through the setter below and must be set before any method runs; until then, every
	 * call that passes validation reaches a null reference.
	 */
	private OpObjectContainerHandler opObjectContainerHandler;

	public void setOpObjectContainerHandler(
			OpObjectContainerHandler opObjectContainerHandler) {
		this.opObjectContainerHandler = opObjectContainerHandler;
	}

	/**
	 * Checks run in a fixed order, so the first missing value decides which message is thrown. The
	 * container number is not required here, unlike in update.
	 */
	@Override
	public void registerOpObjectContainer(int operatorNo,OpObjectContainer container, Connection conn)
			throws FLException {
		/**
		 * 添加操作对象容器
		 */
		if(operatorNo == 0){
			throw new AppException("未正确传入操作员工号");
		}
		if (container == null)
			throw new AppException("操作对象容器对象引用为空");
		if (conn == null)
			throw new AppException("数据库连接为空");
		if (container.getOpObjectType() == null)
			throw new AppException("未正确传入操作对象容器中操作对象类型值");
		if (container.getName() == null || container.getName().length() == 0)
			throw new AppException("未正确传入操作对象容器名称");
		if (container.getTableName() == null
				|| container.getTableName().length() == 0)
			throw new AppException("未正确传入操作对象表名");
		if (container.getIdColName() == null
				|| container.getIdColName().length() == 0)
			throw new AppException("未正确传入操作对象id字段名");
		if (container.getNameColName() == null
				|| container.getNameColName().length() == 0)
			throw new AppException("未正确传入操作对象名称字段名");
		if (container.getProductNo() == 0)
			throw new AppException("未正确传入操作对象容器所属产品编号");
		// The log description reads container.getNo() after this call, so it shows whatever number
		// the container holds once the handler returns.
		opObjectContainerHandler.add(container,conn);
		BizLog log = new BizLog(String.valueOf(operatorNo),null,null,null);
		// The logged product number comes from the ProductDefine singleton, not from
		// container.getProductNo(), so a container registered for another product is still logged
		// under the running product.
		log.setProductNo(String.valueOf(ProductDefine.getInstance().getProductNo()));
		log.setDescription("注册操作对象容器"+container.getNo()+"成功");
		log.setTargetId("TAB_OPOBJECT_CONTAINER");
		log.logSucc(conn);
	}

	@Override
	public void updateOpObjectContainer(int operatorNo,OpObjectContainer container ,Connection conn) throws FLException {
		/**
		 * 修改操作对象容器
		 */
		if(operatorNo == 0){
			throw new AppException("未正确传入操作员工号");
		}
		if (container == null)
			throw new AppException("操作对象容器对象引用为空");
		if (conn == null)
			throw new AppException("数据库连接为空");
		// Update needs an existing container number, which register does not check.
		if (container.getNo() == 0)
			throw new AppException("未正确传入操作对象容器编号");
		if (container.getOpObjectType() == null)
			throw new AppException("未正确传入操作对象容器中操作对象类型值");
		if (container.getName() == null || container.getName().length() == 0)
			throw new AppException("未正确传入操作对象容器名称");
		if (container.getTableName() == null
				|| container.getTableName().length() == 0)
			throw new AppException("未正确传入操作对象表名");
		if (container.getIdColName() == null
				|| container.getIdColName().length() == 0)
			throw new AppException("未正确传入操作对象id字段名");
		if (container.getNameColName() == null
				|| container.getNameColName().length() == 0)
			throw new AppException("未正确传入操作对象名称字段名");
		if (container.getProductNo() == 0)
			throw new AppException("未正确传入操作对象容器所属产品编号");
		opObjectContainerHandler.update(container,conn);
		BizLog log = new BizLog(String.valueOf(operatorNo),null,null,null);
		log.setProductNo(String.valueOf(ProductDefine.getInstance().getProductNo()));
		log.setDescription("修改操作对象容器"+container.getNo()+"成功");
		log.setTargetId("TAB_OPOBJECT_CONTAINER");
		log.logSucc(conn);
	}

	@Override
	public void deleteOpObjectContainer(int operatorNo,int[] containerNos, Connection conn)
			throws FLException {
		/**
		 * 删除操作对象容器
		 */
		if(operatorNo == 0){
			throw new AppException("未正确传入操作员工号");
		}
		// An empty array is rejected as well as null, so at least one number always reaches the
		// loop.
		if (containerNos == null || containerNos.length <= 0)
			throw new AppException("未正确传入操作对象容器编号数组");
		if (conn == null)
			throw new AppException("数据库连接为空");
		// Each number is deleted and then logged before the next one. If a delete throws, the
		// earlier deletions and their log rows have already been issued on conn, and later numbers
		// are never tried. A duplicated number is processed twice.
		for(int i=0;i<containerNos.length;i++){
			opObjectContainerHandler.delete(containerNos[i],conn);
			BizLog log = new BizLog(String.valueOf(operatorNo),null,null,null);
			log.setProductNo(String.valueOf(ProductDefine.getInstance().getProductNo()));
			log.setDescription("删除操作对象容器"+containerNos[i]+"成功");
			log.setTargetId("TAB_OPOBJECT_CONTAINER");
			log.logSucc(conn);
		}
	}

	@Override
	public OpObjectContainer loadByNo(int containerNo, Connection conn)
			throws FLException {
		/**
		 * 依据编号得到操作对象容器
		 */
		if (containerNo == 0)
			throw new AppException("未正确传入操作对象容器编号");
		if (conn == null)
			throw new AppException("数据库连接为空");
		return opObjectContainerHandler.loadByNo(containerNo,conn);
	}

	@Override
	public OpObjectContainer loadByName(String containerName, Connection conn)
			throws FLException {
		/**
		 * 依据名称得到操作对象容器
		 */
		if (containerName == null || containerName.length() <= 0)
			throw new AppException("未正确传入操作对象容器名称");
		if (conn == null)
			throw new AppException("数据库连接为空");
		return opObjectContainerHandler.loadByName(containerName,conn);
	}

	@Override
	public OpObjectContainer[] getAllOpObjectContainer(Connection conn) throws FLException {
		/**
		 * 得到所有的操作对象容器
		 */
		if (conn == null)
			throw new AppException("数据库连接为空");
		return opObjectContainerHandler.queryAll(conn);
	}

	@Override
	public OpObjectContainer[] getProductOpObjectContainer(int productNo, Connection conn)
			throws FLException {
		/**
		 * 得到产品下所有的操作对象容器
		 */
		if (productNo == 0)
			throw new AppException("未正确传入操作对象容器所属产品编号");
		if (conn == null)
			throw new AppException("数据库连接为空");
		return opObjectContainerHandler.queryProductOpObjContainer(productNo,conn);
	}
	

	@Override
	public OpObject[] getAllOpObject(int containerNo, int domainNo,
			Connection conn) throws FLException {
		/**
		 * 得到容器下指定域的操作对象
		 */
		if(containerNo == 0){
			throw new AppException("未正确传入操作对象容器编号");
		}
		if(conn == null){
			throw new AppException("数据库连接为空");
		}
		// domainNo is not checked, so zero reaches the handler as given.
		return opObjectContainerHandler.getAllOpObject(containerNo,domainNo,conn);
		
	}

}
