/*
 * Validates operator container requests, then passes persistence to an injected
 * OperatorContainerHandler and records each successful write as a BizLog entry on the same
 * connection. Register, update and remove check every argument before any database work, throwing
 * AppException on the first failure. Each log entry carries the operator number, the product
 * number from the ProductDefine singleton and the target TAB_OPERATOR_CONTAINER. Read methods only
 * check their arguments and return the handler's result unchanged. The setter must run before any
 * call, since the default constructor leaves the handler null.
 */
package com.cyveno.sysmanage.security.services.impl;

import com.cyveno.log.BizLog;
import com.cyveno.pub.base.AppException;
import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.OperatorContainer;
import com.cyveno.sysmanage.security.productdef.ProductDefine;
import com.cyveno.sysmanage.security.services.OperatorContainerManager;
import com.cyveno.sysmanage.security.spi.OperatorContainerHandler;

import java.sql.Connection;

/**
* 操作员容器管理实现类
*
*/
public class OperatorContainerManagerImpl implements OperatorContainerManager {
	/**
	 * 操作员容器处理类
	 */
	private OperatorContainerHandler operatorContainerHandler;
	
	/**
     * 拥有默认构造函数
     */
    public OperatorContainerManagerImpl() {
	}

    /**
     * 注入操作员容器处理类
     * @param operatorContainerHandler 操作员容器处理类
     */
    public void setOperatorContainerHandler(
            OperatorContainerHandler operatorContainerHandler) {
        // Until this is called, any method that passes its checks fails with a
        // NullPointerException on the handler.
        this.operatorContainerHandler = operatorContainerHandler;
    }

	/**
	 * Unlike update, the container number is not checked here; the log text reads getNo() after
	 * the handler's add call.
	 */
	public void registerOperatorContainer(int operatorNo,
			OperatorContainer container, Connection conn) throws FLException {
		// Zero means no operator number was given; negative numbers pass.
		if(operatorNo==0) {
			throw new AppException("未正确传入操作员工号");
		}
		if(container==null) {
			throw new AppException("未正确传入操作员容器对象引用");
		}
		// The null check comes first, so the short-circuit || never calls getNo() on a null
		// operator type.
		if(container.getOperatorType()==null
				||container.getOperatorType().getNo()==0) {
			throw new AppException("未正确传入操作员容器对应操作员类型编号");
		}
		// length()<=0 rejects only empty strings; a name of spaces passes.
		if(container.getName()==null
				||container.getName().length()<=0) {
			throw new AppException("未正确传入操作员容器名称");
		}
		if(container.getTableName()==null
				||container.getTableName().length()<=0) {
			throw new AppException("未正确传入操作员表名");
		}
		if(container.getNameColName()==null
				||container.getNameColName().length()<=0) {
			throw new AppException("未正确传入操作员名字段名称");
		}
		if(container.getIdColName()==null
				||container.getIdColName().length()<=0) {
			throw new AppException("未正确传入操作员ID字段名称");
		}
		// The connection is checked last, so a bad container is reported even when conn is also
		// null.
		if(conn==null) {
			throw new AppException("数据库连接为空");
		}
		// The log is written only if add returns without throwing, and it gets the same connection
		// as the insert.
		operatorContainerHandler.add(container,conn);
		BizLog blog = new BizLog(String.valueOf(operatorNo), null, null, null);
		blog.setProductNo(String.valueOf(ProductDefine.
							getInstance().
							getProductNo()));
		blog.setDescription("注册操作员容器"+container.getNo()+"成功");
		blog.setTargetId("TAB_OPERATOR_CONTAINER");
		blog.logSucc(conn);
	}

	public void updateOperatorContainer(int operatorNo,
			OperatorContainer container, Connection conn) throws FLException {
		if(operatorNo==0) {
			throw new AppException("未正确传入操作员工号");
		}
		if(container==null) {
			throw new AppException("未正确传入操作员容器对象引用");
		}
		// Update also needs a nonzero container number to pick the record to change.
		if(container.getNo()==0) {
			throw new AppException("未正确传入操作员容器编号");
		}
		if(container.getOperatorType()==null
				||container.getOperatorType().getNo()==0) {
			throw new AppException("未正确传入操作员容器对应操作员类型编号");
		}
		if(container.getName()==null
				||container.getName().length()<=0) {
			throw new AppException("未正确传入操作员容器名称");
		}
		if(container.getTableName()==null
				||container.getTableName().length()<=0) {
			throw new AppException("未正确传入操作员表名");
		}
		if(container.getNameColName()==null
				||container.getNameColName().length()<=0) {
			throw new AppException("未正确传入操作员名字段名称");
		}
		if(container.getIdColName()==null
				||container.getIdColName().length()<=0) {
			throw new AppException("未正确传入操作员ID字段名称");
		}
		if(conn==null) {
			throw new AppException("数据库连接为空");
		}
		operatorContainerHandler.update(container,conn);
		BizLog blog = new BizLog(String.valueOf(operatorNo), null, null, null);
		blog.setProductNo(String.valueOf(ProductDefine.
							getInstance().
							getProductNo()));
		blog.setDescription("修改操作员容器"+container.getNo()+"成功");
		blog.setTargetId("TAB_OPERATOR_CONTAINER");
		blog.logSucc(conn);		
	}

	public void removeOperatorContainer(int operatorNo, int[] containerNos,
			Connection conn) throws FLException {
		if(operatorNo==0) {
			throw new AppException("未正确传入操作员工号");
		}
		// Duplicates are not filtered, so {5,5} calls delete and logs twice.
		if(containerNos==null||containerNos.length<=0) {
			throw new AppException("未正确传入删除操作员容器数组");
		}
		if(conn==null) {
			throw new AppException("数据库连接为空");
		}
		// Each number is deleted and logged in turn; for {3,7,9} with delete failing on 7,
		// container 3 is already deleted and logged on conn, and 9 is never tried.
		for(int i=0;i<containerNos.length;i++) {
			operatorContainerHandler.delete(containerNos[i], conn);
			BizLog blog = new BizLog(String.valueOf(operatorNo), null, null, null);
			blog.setProductNo(String.valueOf(ProductDefine.
								getInstance().
								getProductNo()));
			blog.setDescription("删除操作员容器"+containerNos[i]+"成功");
			blog.setTargetId("TAB_OPERATOR_CONTAINER");
			blog.logSucc(conn);		
		}
	}

	public OperatorContainer[] getAllOperatorContainer(Connection conn)
			throws FLException {
		if(conn==null) {
			throw new AppException("数据库连接为空");
		}
		return operatorContainerHandler.queryAll(conn);
	}

	public OperatorContainer loadByNo(int containerNo, Connection conn)
			throws FLException {
		// Zero is rejected as a missing container number.
		if(containerNo==0) {
			throw new AppException("未正确传入操作员容器编号");
		}
		if(conn==null) {
			throw new AppException("数据库连接为空");
		}
		return operatorContainerHandler.loadByNo(containerNo,conn);
	}

	public OperatorContainer loadByName(String containerName, Connection conn)
			throws FLException {
		// A null or empty name is rejected before the handler lookup.
		if(containerName==null
				||containerName.length()<=0) {
			throw new AppException("未正确传入操作员容器名称");
		}
		if(conn==null) {
			throw new AppException("数据库连接为空");
		}
		return operatorContainerHandler.loadByName(containerName,conn);
	}

}
