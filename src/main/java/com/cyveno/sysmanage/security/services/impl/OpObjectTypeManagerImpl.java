/*
 * Validates and forwards operation-object type and permission requests to an OpObjectTypeHandler,
 * and writes a BizLog success record after each change. Registration adds the type and then calls
 * addAuth for each entry in the type's actions map, so every default permission is stored and
 * logged on its own before the type's own registration log. Removal deletes the type's permission
 * rows before the type row. All writes use the caller's Connection, and nothing here commits or
 * rolls back.
 */
package com.cyveno.sysmanage.security.services.impl;

import com.cyveno.log.BizLog;
import com.cyveno.pub.base.AppException;
import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.OpObjectType;
import com.cyveno.sysmanage.security.productdef.ProductDefine;
import com.cyveno.sysmanage.security.services.OpObjectTypeManager;
import com.cyveno.sysmanage.security.spi.OpObjectTypeHandler;

import java.sql.Connection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class OpObjectTypeManagerImpl implements OpObjectTypeManager {

	/**
	 * Injected through the setter below; it must be set before use, or calls that pass validation
	 * reach a null reference.
	 */
	private OpObjectTypeHandler opObjectTypeHandler;

	public void setOpObjectTypeHandler(OpObjectTypeHandler opObjectTypeHandler) {
		this.opObjectTypeHandler = opObjectTypeHandler;
	}

	@Override
	public OpObjectType loadByNo(int opObjectTypeNo, Connection conn)
			throws FLException {
		/**
		 * 依据编号得到操作对象类型
		 */
		if (opObjectTypeNo == 0)
			throw new AppException("未输入操作对象类型编号");
		if (conn == null)
			throw new AppException("数据库连接为空");
		return opObjectTypeHandler.loadByNo(opObjectTypeNo, conn);
	}

	@Override
	public OpObjectType loadByName(String opObjectTypeName, Connection conn)
			throws FLException {
		/**
		 * 依据名称得到操作对象类型
		 */
		if (opObjectTypeName == null || opObjectTypeName.length() <= 0)
			throw new AppException("未输入操作对象类型名称");
		if (conn == null)
			throw new AppException("数据库连接为空");
		return opObjectTypeHandler.loadByName(opObjectTypeName, conn);
	}

	@Override
	public void registerOpObjectType(int operatorNo,OpObjectType opObjectType, Connection conn)
			throws FLException {
		/**
		 * 注册操作对象类型
		 */
		if(operatorNo == 0){
			throw new AppException("未输入操作员工号");
		}
		if (opObjectType == null)
			throw new AppException("操作对象类型对象引用为空");
		if (opObjectType.getName() == null
				|| opObjectType.getName().length() == 0)
			throw new AppException("未正确传入操作对象类型对象名称");
		if (conn == null)
			throw new AppException("数据库连接为空");
		// The log is created before the add, but its description is set afterwards, so getNo() in
		// the description and in each addAuth call is read after addOpObjectTypeHandler returns.
		BizLog log = new BizLog(String.valueOf(operatorNo),null,null,null);
		log.setProductNo(String.valueOf(ProductDefine.getInstance().getProductNo()));
		opObjectTypeHandler.addOpObjectType(opObjectType, conn);
		// Each key must be a String holding a decimal integer and each value must be a String.
		// Otherwise the cast throws ClassCastException or parseInt throws NumberFormatException,
		// after the type has already been added on conn.
		if (opObjectType.getActions() != null && !opObjectType.getActions().isEmpty()) {
			Set<?> set = opObjectType.getActions().entrySet();
			if (set != null) {
				for (Iterator<?> iterator = set.iterator(); iterator.hasNext();) {
					Map.Entry<?, ?> entity = (Map.Entry<?, ?>) iterator.next();
					String key = (String) entity.getKey();
					String value = (String) entity.getValue();
					// addAuth repeats its own checks, so a key that parses to zero or less, an
					// empty name, or a type number of 0 stops registration with an AppException.
					// For example, the entry "4" -> "edit" adds permission value 4 named edit.
					this.addAuth(operatorNo,opObjectType.getNo(), Integer
							.parseInt(key), value, conn);//注册如果有默认权限，自动添加默认权限
				}
			}
		}
		log.setDescription("注册操作对象类型"+opObjectType.getNo()+"成功");
		log.setTargetId("TABF_OPOBJECT_TYPE");
		log.logSucc(conn);
	}

	@Override
	public void updateOpObjectType(int operatorNo,OpObjectType opObjectType, Connection conn)
			throws FLException {
		/**
		 * 修改操作对象类型
		 */
		if(operatorNo == 0){
			throw new AppException("未输入操作员工号");
		}
		if (opObjectType == null)
			throw new AppException("操作对象类型实例为空");
		// Update needs a nonzero type number, which register does not check.
		if (opObjectType.getNo() == 0)
			throw new AppException("未正确传入操作对象类型编号");
		if (opObjectType.getName() == null
				|| opObjectType.getName().length() == 0)
			throw new AppException("未正确传入操作对象类型名称");
		if (conn == null)
			throw new AppException("数据库连接为空");
		opObjectTypeHandler.updateOpObjectType(opObjectType, conn);
		BizLog log = new BizLog(String.valueOf(operatorNo),null,null,null);
		log.setProductNo(String.valueOf(ProductDefine.getInstance().getProductNo()));
		log.setDescription("修改操作对象类型"+opObjectType.getNo()+"成功");
		log.setTargetId("TABF_OPOBJECT_TYPE");
		log.logSucc(conn);
	}

	@Override
	public void removeOpObjectType(int operatorNo,int opObjectTypeNo, Connection conn)
			throws FLException {
		/**
		 * 删除操作对象类型
		 */
		if(operatorNo == 0){
			throw new AppException("未输入操作员工号");
		}
		if (opObjectTypeNo == 0)
			throw new AppException("未正确传入操作对象类型编号");
		if (conn == null)
			throw new AppException("数据库连接为空");
		// Permissions are removed before the type itself, and the log target names both tables
		// touched. If the second delete throws, the permission deletions have already been issued
		// on conn.
		opObjectTypeHandler.deleteOpObjectTypeAllAuth(opObjectTypeNo, conn);
		opObjectTypeHandler.deleteOpObjectType(opObjectTypeNo, conn);
		BizLog log = new BizLog(String.valueOf(operatorNo),null,null,null);
		log.setProductNo(String.valueOf(ProductDefine.getInstance().getProductNo()));
		log.setDescription("删除操作对象类型"+opObjectTypeNo+"成功");
		log.setTargetId("TABF_OPOBJECT_TYPE,TAB_OPOBJECT_AUTH");
		log.logSucc(conn);
	}

	@Override
	public OpObjectType[] getAllOpObjectType(Connection conn)
			throws FLException {
		/**
		 * 得到所有的操作对象类型
		 */
		if (conn == null)
			throw new AppException("数据库连接为空");
		return opObjectTypeHandler.queryAll(conn);
	}

	@Override
	public void addAuth(int operatorNo,int opObjectTypeNo, int authValue, String authName,
			Connection conn) throws FLException {
		/**
		 * 添加权限
		 */
		if(operatorNo == 0){
			throw new AppException("未输入操作员工号");
		}
		if (opObjectTypeNo == 0)
			throw new AppException("未输入操作对象类型编号");
		// Only positive values pass; zero and negative values are rejected.
		if (authValue <= 0)
			throw new AppException("权值必须为正整数");
		if (authName == null || authName.length() == 0)
			throw new AppException("未输入权限名称");
		if (conn == null)
			throw new AppException("数据库连接为空");
		opObjectTypeHandler.addOpObjTypeAuth(opObjectTypeNo, authValue, authName,
				conn);
		BizLog log = new BizLog(String.valueOf(operatorNo),null,null,null);
		log.setProductNo(String.valueOf(ProductDefine.getInstance().getProductNo()));
		// The type number and the permission name are joined with no separator, so type 12 with
		// name read gives 12read in the description.
		log.setDescription("增加操作对象类型"+opObjectTypeNo+authName+"权限成功");
		log.setTargetId("TAB_OPOBJECT_AUTH");
		log.logSucc(conn);
	}

	@Override
	public void deleteAuth(int operatorNo, int opObjectTypeNo, int authValue,
			Connection conn) throws FLException {
		/**
		 * 删除权限
		 */
		if(operatorNo == 0){
			throw new AppException("未输入操作员工号");
		}
		if (opObjectTypeNo == 0)
			throw new AppException("未输入操作对象类型编号");
		if (authValue <= 0)
			throw new AppException("权值必须为正整数");
		if (conn == null)
			throw new AppException("数据库连接为空");
		opObjectTypeHandler.deleteOpObjectTypeAuth(opObjectTypeNo, authValue,
				conn);
		BizLog log = new BizLog(String.valueOf(operatorNo),null,null,null);
		log.setProductNo(String.valueOf(ProductDefine.getInstance().getProductNo()));
		// The type number and the value are joined with no separator, so type 12 with value 3
		// gives 123, the same text as type 1 with value 23.
		log.setDescription("删除操作对象类型"+opObjectTypeNo+authValue+"权限成功");
		log.setTargetId("TAB_OPOBJECT_AUTH");
		log.logSucc(conn);
	}

}
