/*
 * Works out which operators a user holds, and which users an operator covers, across the operator
 * containers listed in OperatorConfig. For each container, the configured implementation class is
 * loaded by name and instantiated by reflection. Its database record is then read through
 * OperatorContainerHandler. The record's authorization pass direction chooses the lookup: UP uses
 * the include-child calls, DOWN the include-ancestor calls, and any other value the direct calls.
 * Results are wrapped as OperatorPrincipal objects tagged with their container record, and two
 * methods also append synthetic container and domain abstract operators.
 * setOperatorContainerHandler must run before any method except getAllDomainNos.
 */
package com.cyveno.sysmanage.security.spi.impl;

import com.cyveno.pub.base.FLException;
import com.cyveno.pub.base.SysException;
import com.cyveno.pub.util.DBUtil;
import com.cyveno.sysmanage.security.config.OperatorConfig;
import com.cyveno.sysmanage.security.om.EnumAuthPassDirection;
import com.cyveno.sysmanage.security.om.OperatorContainer;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.orgmodel.Operator;
import com.cyveno.sysmanage.security.orgmodel.OperatorInfo;
import com.cyveno.sysmanage.security.productdef.EnumConfigFile;
import com.cyveno.sysmanage.security.spi.OperatorContainerHandler;
import com.cyveno.sysmanage.security.spi.OrgModelInterface;
import com.cyveno.sysmanage.security.utils.ArrayUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class OrgModelImpl implements OrgModelInterface {
	/**
	 * Loads container records (number, pass direction and so on) by container number. It is null
	 * until the setter runs.
	 */
	private OperatorContainerHandler operatorContainerHandler;

	public void setOperatorContainerHandler(OperatorContainerHandler operatorContainerHandler) {
		this.operatorContainerHandler = operatorContainerHandler;
	}

	/**
	 * 根据用户编号获取用户对应的所有操作员容器中的操作员集合，直接操作员及其父节点方向操作员，例如父操作员、高一级部门操作员、高一级岗位操作员
	 * @param domainNo 域编号
	 * @return OperatorPrincipal[] 操作员主体组成数组
	 * @主要异常 SysException 系统内部异常，一般是配置文件的参数设置错误或者子类构造错误造成
	 * @主要异常 DataBaseException 数据库连接等错误
	 * @主要异常 DaoException 取数出错
	 */
	public OperatorPrincipal[] getUserAllOperators(final int userNo, 
												   final int domainNo,
												   final String condition,
												   final Connection con)
			throws FLException {
		// Principals collect here container by container. HashMap key order is unspecified, so the
		// order of containers in the result is not fixed.
		List list = new ArrayList();
		try {
			// 先获得配置操作员容器的 Map,(编号,Miplement class)
			// 然后遍历容器，找出用户对应的操作员，合并结果
			OperatorConfig cfg = OperatorConfig.getInstance();
			// Keys are container numbers. Each key is turned to text and parsed as an int, so a
			// non-numeric key raises NumberFormatException, which the generic catch wraps as a
			// SysException.
			HashMap containerMap = cfg.getOperators();
			// When no containers are configured, the loop is skipped and an empty array is
			// returned rather than null.
			if (containerMap != null && !containerMap.isEmpty()) {
				Iterator iter = containerMap.keySet().iterator();
				while (iter.hasNext()) {
					// A fresh Operator instance is created by reflection for every container on
					// every call. A class name that cannot be loaded or instantiated fails inside
					// the try and reaches the caller as a SysException with the cause kept.
					String containerNo = iter.next().toString();
					//只有配置了的容器才处理
					String containerImplStr = cfg.getOperator(containerNo);
					// 实例化并调用容器对应的操作员实现类得到操作员
					Operator op = (Operator) Class.forName(containerImplStr)
												  .newInstance();
					// 从数据库获得op容器信息（编号，名称，等)
					OperatorContainer containerInfo = operatorContainerHandler.loadByNo(Integer.parseInt(containerNo),
																						con);
					// A container that is configured but missing from the database aborts the
					// whole lookup instead of being skipped, so one stale entry makes the method
					// fail for every user.
					if (containerInfo == null) {
						String errMsg = "编号为" + containerNo + "的操作员容器信息已经不存在";
						throw new SysException(errMsg);
					}
					//找出用户的操作员，填充到操作员主体算法集合中
					OperatorInfo[] userOperators = null;
					//根据认证传递方向做不同处理
					if (EnumAuthPassDirection.UP == containerInfo.getAuthPassDirection()) {
						// 得到用户直接的操作员，但是在域操作员、容器操作员参与计算的场合，高一级操作员
						// 不包括域操作员和容器操作员，块操作员可以作为此方法的输入参数对象来得到
						// 包括其所有父操作员，即得到方向向上的操作员
						userOperators = op.getUserOperatorsIncludeChild(userNo, domainNo, condition,con);
					} else if (EnumAuthPassDirection.DOWN == containerInfo.getAuthPassDirection()) {
						// The DOWN direction asks the implementation for the user's operators
						// together with their ancestors.
						userOperators = op.getUserOperatorsIncludeAncestor(userNo, domainNo, condition,con);
					}else{
						// Any other direction value falls back to the user's direct operators
						// only.
						userOperators = op.getUserDirectOperators(userNo, domainNo, condition,con);
					}
					// A null or empty result adds nothing for that container and the loop moves
					// on.
					if (userOperators != null && userOperators.length > 0) {
						for (int i = 0; i < userOperators.length; i++) {
							// Each principal copies domain, number and name from the operator and
							// is tagged with the container record loaded above.
							OperatorPrincipal pcp = new OperatorPrincipal();
							pcp.setOperatorContainer(containerInfo);
							pcp.setDomainNo(userOperators[i].getDomainNo());
							pcp.setNo(userOperators[i].getNo());
							pcp.setName(userOperators[i].getName());
							list.add(pcp);
						}
					}
				}
			}
		} catch (FLException e){
			// An FLException is printed and rethrown unchanged. This clause sits before the
			// generic one so such errors are not rewrapped.
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			// Any other exception, such as a reflection or number-parsing failure, is wrapped with
			// this message and keeps the cause.
			String errMsg = "根据用户编号获取用户对应的所有操作员容器中的全部操作员集合出错";
			throw new SysException(errMsg, e);
		}
		// For example, two containers returning 2 and 0 operators give an array of length 2.
		return (OperatorPrincipal[]) list.toArray(new OperatorPrincipal[0]);
	}

	/**
	 * 根据用户编号获取用户对应的所有操作员容器中的操作员集合，仅仅直接操作员，包括业务管理配置中需要的父操作员，
	 * @param domainNo 域编号
	 * @return OperatorPrincipal[] 操作员主体组成数组
	 * @主要异常 SysException 系统内部异常，一般是配置文件的参数设置错误或者子类构造错误造成
	 */
	public OperatorPrincipal[] getUserDirectOperators(final int userNo, 
													 final int domainNo,
													 final String condition,
													 final Connection con)throws FLException {
		// Uses the same container walk as getUserAllOperators, but every container is asked only
		// for direct operators, whatever its pass direction.
		List list = new ArrayList();
		try {
			// 先获得配置操作员容器的 Map,(编号,Miplement class)
			// 然后遍历容器，找出用户对应的操作员，合并结果
			OperatorConfig cfg = OperatorConfig.getInstance();
			HashMap containerMap = cfg.getOperators();
			if (containerMap != null && !containerMap.isEmpty()) {
				Iterator iter = containerMap.keySet().iterator();
				while (iter.hasNext()) {
					String containerNo = iter.next().toString();
					//只有配置了的容器才处理
					String containerImplStr = cfg.getOperator(containerNo);
					// 实例化并调用容器对应的操作员实现类得到操作员
					Operator op = (Operator) Class.forName(containerImplStr)
												  .newInstance();
					// 从数据库获得op容器信息（编号，名称，等)
					OperatorContainer containerInfo = operatorContainerHandler.loadByNo(Integer.parseInt(containerNo),
																						con);
					if (containerInfo == null) {
						String errMsg = "编号为" + containerNo + "的操作员容器信息已经不存在";
						throw new SysException(errMsg);
					}
					// 得到用户的操作员
					OperatorInfo[] userOperators = op.getUserDirectOperators(userNo,domainNo, condition,con);
					if (userOperators != null && userOperators.length > 0) {
						for (int i = 0; i < userOperators.length; i++) {
							OperatorPrincipal pcp = new OperatorPrincipal();
							pcp.setOperatorContainer(containerInfo);
							pcp.setDomainNo(userOperators[i].getDomainNo());
							pcp.setNo(userOperators[i].getNo());
							pcp.setName(userOperators[i].getName());
							list.add(pcp);
						}
					}
				}
			}	
		}  catch (Exception e) {
			// There is no separate FLException clause, so every failure reaches the caller wrapped
			// in a new SysException with this message. That includes the missing-container
			// SysException thrown above.
			String errMsg = "根据用户编号获取用户对应的所有操作员容器中的直接操作员集合出错";
			throw new SysException(errMsg, e);
		}
		return (OperatorPrincipal[]) list.toArray(new OperatorPrincipal[0]);
	}

	/**
	 * 根据操作员编号获取操作员所对应的所有用户编号
	 * @param containerNo 操作员容器编号
	 * @param operatorNo 操作员编号
	 * @param domainNo 域编号
	 * @return int[] 用户编号数组
	 * @主要异常 SysException 系统内部异常，一般是配置文件的参数设置错误或者子类构造错误造成
	 */
	
	public int[] getOperatorAllUserNos(final int containerNo, 
									 final int operatorNo, 
									 final int domainNo,
								     final String condition,
								     final Connection con) throws FLException{
		//根据操作员容器编号得到对应的容器实现类名
		int[] userNos = null;
		String containerImplStr = null;
		try {
			OperatorConfig cfg = OperatorConfig.getInstance();
			// Concatenating with an empty string turns the int container number into the string
			// key that OperatorConfig uses.
			containerImplStr = cfg.getOperator("" + containerNo);
			// A missing or empty class name is reported with the config file path and the
			// container number. It is thrown inside the try, so the catch below wraps it once
			// more.
			if (containerImplStr == null || containerImplStr.length() <= 0) {
				String errMsg = "配置文件" + EnumConfigFile.OPERATOR_CONFIG_FILE.fileNameWithPath()
						+ "中没有配置容器编号为" + containerNo + "的操作员信息";
				throw new SysException(errMsg);
			} else {
				// The record is read only to pick the pass direction. The same UP/DOWN/other
				// mapping as the user lookups decides which user-number query runs.
				OperatorContainer containerInfo = operatorContainerHandler.loadByNo(containerNo, con);
				// 实例化并调用容器对应的操作员实现类
				Operator op = (Operator) Class.forName(containerImplStr)
											  				  .newInstance();
				if (EnumAuthPassDirection.UP == containerInfo.getAuthPassDirection()) {
					userNos = op.getOperatorUserNosIncludeChild(operatorNo, domainNo, condition,con);					
				} else if (EnumAuthPassDirection.DOWN == containerInfo.getAuthPassDirection()) {
					userNos = op.getOperatorUserNosIncludeAncestor(operatorNo, domainNo, condition,con);
				}else{
					userNos = op.getOperatorDirectUserNos(operatorNo, domainNo, condition,con);
				}			
			}
		}  catch (Exception e) {
			String errMsg = "根据操作员编号获取对应的所有用户编号出错";
			throw new SysException(errMsg, e);
		}		
		// The implementation's array is returned as is, so it may be null or empty and is not
		// deduplicated.
		return userNos;
	}

	

	
	/**
	 * 根据操作员编号获取操作员所对应的直接用户编号
	 * @param containerNo 操作员容器编号
	 * @param operatorNo 操作员编号
	 * @param domainNo 域编号
	 * @return int[] 用户编号数组
	 * @主要异常 SysException 系统内部异常，一般是配置文件的参数设置错误或者子类构造错误造成
	 */
	
	public int[] getOperatorDirectUserNos(final int containerNo, 
									 final int operatorNo, 
									 final int domainNo,
								     final String condition,
								     final Connection con) throws FLException{
		//根据操作员容器编号得到对应的容器实现类名
		int[] userNos = null;
		String containerImplStr = null;
		try {
			OperatorConfig cfg = OperatorConfig.getInstance();
			// No container record is loaded here, so the database pass direction plays no part.
			containerImplStr = cfg.getOperator("" + containerNo);
			if (containerImplStr == null || containerImplStr.length() <= 0) {
				String errMsg = "配置文件" + EnumConfigFile.OPERATOR_CONFIG_FILE.fileNameWithPath()
						+ "中没有配置容器编号为" + containerNo + "的操作员信息";
				throw new SysException(errMsg);
			} else {
				// 实例化并调用容器对应的操作员实现类
				Operator op = (Operator) Class.forName(containerImplStr)
											  				  .newInstance();
				// The direct user-number query always runs.
				userNos = op.getOperatorDirectUserNos(operatorNo, domainNo, condition,con);
			}
	
		}  catch (Exception e) {
			String errMsg = "根据操作员编号获取对应的直接用户编号出错";
			throw new SysException(errMsg, e);
		}		
		// May be null if the implementation returned null.
		return userNos;
	}
	
	/**
	 * 根据用户编号获取用户对应的所有操作员容器中的操作员集合，直接操作员及其父节点方向操作员，例如父操作员、高一级部门操作员、高一级岗位操作员，包括抽象操作员
	 * @param domainNo 域编号
	 * @return OperatorPrincipal[] 操作员主体组成数组
	 * @主要异常 SysException 系统内部异常，一般是配置文件的参数设置错误或者子类构造错误造成
	 * @主要异常 DataBaseException 数据库连接等错误
	 * @主要异常 DaoException 取数出错
	 */
	public OperatorPrincipal[] getUserAllOperatorsIncludeAbstarctOperators(final int userNo, 
												   final int domainNo,
												   final String condition,
												   final Connection con)
			throws FLException {
		// Produces the same principals as getUserAllOperators, followed by one container abstract
		// operator per container and a single domain abstract operator at the end.
		List list = new ArrayList();
		try {
			// 先获得配置操作员容器的 Map,(编号,Miplement class)
			// 然后遍历容器，找出用户对应的操作员，合并结果
			OperatorConfig cfg = OperatorConfig.getInstance();
			HashMap containerMap = cfg.getOperators();			
			
			if (containerMap != null && !containerMap.isEmpty()) {
				Iterator iter = containerMap.keySet().iterator();
				while (iter.hasNext()) {
					String containerNo = iter.next().toString();
					//只有配置了的容器才处理
					String containerImplStr = cfg.getOperator(containerNo);
					// 实例化并调用容器对应的操作员实现类得到操作员
					Operator op = (Operator) Class.forName(containerImplStr)
												  .newInstance();
					// 从数据库获得op容器信息（编号，名称，等)
					OperatorContainer containerInfo = operatorContainerHandler.loadByNo(Integer.parseInt(containerNo),
																						con);
					if (containerInfo == null) {
						String errMsg = "编号为" + containerNo + "的操作员容器信息已经不存在";
						throw new SysException(errMsg);
					}
					//找出用户的操作员，填充到操作员主体算法集合中
					OperatorInfo[] userOperators = null;//数据库读取的操作员
					
					//根据认证传递方向获取相应操作员
					if (EnumAuthPassDirection.UP == containerInfo.getAuthPassDirection()) {
						// 得到用户直接的操作员，但是在域操作员、容器操作员参与计算的场合，高一级操作员
						// 不包括域操作员和容器操作员，块操作员可以作为此方法的输入参数对象来得到
						// 包括其所有父操作员，即得到方向向上的操作员
						userOperators = op.getUserOperatorsIncludeChild(userNo, domainNo, condition,con);
					} else if (EnumAuthPassDirection.DOWN == containerInfo.getAuthPassDirection()) {
						userOperators = op.getUserOperatorsIncludeAncestor(userNo, domainNo, condition,con);
					}else{
						userOperators = op.getUserDirectOperators(userNo, domainNo, condition,con);
					}
					
					//生成操作员信息
					if (userOperators != null && userOperators.length > 0) {
						for (int i = 0; i < userOperators.length; i++) {
							OperatorPrincipal pcp = new OperatorPrincipal();
							pcp.setOperatorContainer(containerInfo);
							pcp.setDomainNo(userOperators[i].getDomainNo());
							pcp.setNo(userOperators[i].getNo());
							pcp.setName(userOperators[i].getName());
							list.add(pcp);
						}
					}
					
					//生成抽象操作员，加到list
					OperatorPrincipal opContainerAbstractOPrincipal=OperatorPrincipal.createContainerAbstractOperator(containerInfo.getNo(),domainNo);
					// A container abstract principal is added for every configured container, even
					// when the user holds no operators in it.
					list.add(opContainerAbstractOPrincipal);
					
				}
				
				// Added once, after all containers, and only when at least one container is
				// configured. For example, containers with 3 and 0 user operators yield 3 + 2 + 1
				// = 6 principals.
				OperatorPrincipal opDomainAbstractOPrincipal=OperatorPrincipal.createDomainAbstractOperator(domainNo);
				list.add(opDomainAbstractOPrincipal);
				
			}
		} catch (FLException e){
			// Rethrown as is, without the stack-trace printing that getUserAllOperators does.
			throw e;
		} catch (Exception e) {
			String errMsg = "根据用户编号获取用户对应的所有操作员容器中的全部操作员集合出错";
			throw new SysException(errMsg, e);
		}
		return (OperatorPrincipal[]) list.toArray(new OperatorPrincipal[0]);
	}
	
	/**
	 * 根据操作员，获取相同容器的认证传递方向的操作员，直接操作员及其父节点方向操作员
	 * @param domainNo 域编号
	 * @return OperatorPrincipal[] 操作员主体组成数组
	 * @主要异常 SysException 系统内部异常，一般是配置文件的参数设置错误或者子类构造错误造成
	 * @主要异常 DataBaseException 数据库连接等错误
	 * @主要异常 DaoException 取数出错
	 */
	public OperatorPrincipal[]  getAllOperatorsIncludeAbstarctOperators(final OperatorPrincipal op,
			 											   final int domainNo,
															final String condition,
															final Connection con)throws FLException{
	
		// Handles only the container of the given principal instead of walking every configured
		// container.
		List list = new ArrayList();
		
		try {
			OperatorConfig cfg = OperatorConfig.getInstance();
			
			    // A null op, or a principal with no container, fails here with
			    // NullPointerException, which the generic catch turns into a SysException.
			    int containerNo=op.getOperatorContainer().getNo();
				//得到该容器编号对应的操作员实例
				String containerImplStr = cfg.getOperator(String.valueOf(containerNo));
				//实例化操作员
				Operator operator=(Operator)Class.forName(containerImplStr).newInstance();
				 // 从数据库获得操作员容器编号，认证传递方向
				OperatorContainer containerInfo = operatorContainerHandler.loadByNo(containerNo,
																					con);
				// A principal whose container record no longer exists stops the expansion with
				// this error.
				if (containerInfo == null) {
					String errMsg = "编号为" + containerNo + "的操作员容器信息已经不存在";
					throw new SysException(errMsg);
				}
				
				
				OperatorInfo[] allOperators=null;
				// The direction mapping matches the user-based methods, but the implementation
				// expands outward from the given operator rather than from a user.
				if (EnumAuthPassDirection.UP == containerInfo.getAuthPassDirection()) {
					// 包括其所有父操作员，即得到方向向上的操作员					
					allOperators = operator.getOperatorsIncludeChild(op, domainNo, condition,con);
				} else if (EnumAuthPassDirection.DOWN == containerInfo.getAuthPassDirection()) {
					allOperators = operator.getOperatorsIncludeAncestor(op, domainNo, condition,con);					
				}else{
					allOperators = operator.getDirectOperators(op, domainNo, condition,con);
				}
				
				if (allOperators != null && allOperators.length > 0) {
					for (int i = 0; i < allOperators.length; i++) {
						OperatorPrincipal pcp = new OperatorPrincipal();
						pcp.setOperatorContainer(containerInfo);
						pcp.setDomainNo(allOperators[i].getDomainNo());
						pcp.setNo(allOperators[i].getNo());
						pcp.setName(allOperators[i].getName());
						list.add(pcp);
					}
				}
			//生成抽象操作员，加到list
				OperatorPrincipal opContainerAbstractOPrincipal=OperatorPrincipal.createContainerAbstractOperator(containerInfo.getNo(),domainNo);
				// Container and domain abstract principals are appended after the expanded
				// operators, so any successful call returns at least two entries.
				list.add(opContainerAbstractOPrincipal);
				
			OperatorPrincipal opDomainAbstractOPrincipal=OperatorPrincipal.createDomainAbstractOperator(domainNo);
			list.add(opDomainAbstractOPrincipal);
		} catch (FLException e){
			throw e;
		} catch (Exception e) {
			String errMsg = "根据用户编号获取用户对应的所有操作员容器中的全部操作员集合出错";
			throw new SysException(errMsg, e);
		}
		return (OperatorPrincipal[]) list.toArray(new OperatorPrincipal[0]);
	}
	

	/**
	 * 获取所有域编号
	 * @param con 数据库连接
	 * @return int[] 域编号数组
	 * @主要异常 SysException 
	 */
	public int[] getAllDomainNos(final Connection con) throws FLException {
		// The caller's connection is used, but this method creates and frees its own statement and
		// result set.
		Statement ps = null;
		ResultSet rs = null;
		List domainList = null;
		try {
			// Reads every row with no filter or ordering, so the order of the numbers follows
			// whatever the database returns.
			String sql = "select domain_no from TAB_DOMAIN";
			ps = con.createStatement();
			rs = ps.executeQuery(sql);
			domainList = new ArrayList();
			while (rs.next()) {
				// Each value is taken as a string, and ArrayUtils converts the whole list to ints
				// in one step.
				domainList.add(rs.getString(1));
			}
			// Returning from inside the try still runs the finally block, so resources are
			// released on both success and failure.
			return ArrayUtils.stringlistToIntArray(domainList);
		} catch (Exception e) {
			String errMsg = "获取域信息出错";
			throw new SysException(errMsg, e);
		} finally {
			DBUtil.freeResource(ps, rs);
		}
	}
	
}
