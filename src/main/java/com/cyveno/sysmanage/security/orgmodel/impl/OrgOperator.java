/*
 * Resolves organization units and their employees from the tables and views view_orgemp_list_1,
 * view_org_info and tab_org, using the caller's Connection and Oracle CONNECT BY queries to walk
 * the org tree up or down. Three groups of methods serve three cases: employee numbers for an org,
 * orgs for a user number, and orgs for an OperatorPrincipal that is either an org or an employee.
 * Each method can filter by a comma-separated dimNos string. dimPlaceholders writes one ? per item
 * and bindDimNos binds the items in that same order, so both must receive the same string. Every
 * query method frees its statement and result set in finally and returns null on any exception.
 */
package com.cyveno.sysmanage.security.orgmodel.impl;

import com.cyveno.hrms.user.Employee;
import com.cyveno.pub.base.FLException;
import com.cyveno.pub.util.DBUtil;
import com.cyveno.sysmanage.security.config.OperatorConfig;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.orgmodel.Operator;
import com.cyveno.sysmanage.security.orgmodel.OperatorInfo;
import com.cyveno.sysmanage.security.utils.ArrayUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields, so any instance behaves the same, and each call prepares its own statement.
 */
public class OrgOperator implements Operator{
	public OrgOperator()
	{
		
	}
	
	/**
	 * Returns emp_no values of the employees listed directly under org operatorNo in the domain,
	 * with no tree walk.
	 */
	@Override
	public int[] getOperatorDirectUserNos(int operatorNo,int domainNo,String dimNos ,Connection conn) throws FLException
	{
		PreparedStatement st =null ;
		ResultSet rs =null;
		
		try{
			// The two int arguments are concatenated into the text, so the dim values are the only
			// bound parameters and they start at index 1.
			String sql ="select emp_no from view_orgemp_list_1 where org_no ="+operatorNo+" and domain_no="+domainNo;
			if (dimNos != null && dimNos.length()>0) sql += (" and  dim_no in ( "+dimPlaceholders(dimNos)+" )");
			st =  conn.prepareStatement(sql);
			if (dimNos != null && dimNos.length()>0) bindDimNos(st, 1, dimNos);
			rs =  st.executeQuery();
			
			List lst = new ArrayList();
			while (rs.next()){
				String empNo = rs.getString("emp_no");
				lst.add(empNo);
			}
			// Each emp_no is read as a string and ArrayUtils turns the list into int[]; a failure
			// there also reaches the catch and yields null.
			return ArrayUtils.stringlistToIntArray(lst);
			
		}catch(Exception e)
		{
			return null;			
		}finally{
			DBUtil.freeResource(st, rs);
			
		}
	}
	
	/**
	 * Returns employees of operatorNo and of every org above it in the tree.
	 */
	@Override
	public int[] getOperatorUserNosIncludeAncestor(int operatorNo,int domainNo,String dimNos, Connection conn) throws FLException
	{
		PreparedStatement st =null ;
		ResultSet rs =null;
		
		try{		
			// The walk starts at operatorNo itself and follows rows whose org_no equals the previous
			// row's pid. The dim filter is part of the START WITH condition only, and the
			// closing parenthesis of the subquery is added on both branches.
			String query = "select emp_no from view_orgemp_list_1 "
				+ "where org_no in (select org_no from view_org_info "
				+ " CONNECT BY PRIOR pid = org_no START WITH  org_no = "+operatorNo+" and domain_no="+domainNo;
			if (dimNos != null && dimNos.length()>0) query += (" and  dim_no in ( "+dimPlaceholders(dimNos)+" ) )");
			else query += ")";
			
			st =  conn.prepareStatement(query);
			if (dimNos != null && dimNos.length()>0) bindDimNos(st, 1, dimNos);
			rs =  st.executeQuery();
			
			List lst = new ArrayList();
			while (rs.next()){
				String empNo = rs.getString("emp_no");				
				lst.add(empNo);
			}
			return ArrayUtils.stringlistToIntArray(lst);			
		}catch(Exception e)
		{
			return null;
		}finally{
			DBUtil.freeResource(st, rs);
		}
	}
	
	/**
	 * Returns employees of the orgs below operatorNo. START WITH pid = operatorNo starts at its
	 * direct children, so for 10 with child 11 and grandchild 12, employees of 11 and 12 come back
	 * but not those of 10.
	 */
	@Override
	public int[] getOperatorUserNosIncludeChild(int operatorNo,int domainNo,String dimNos, Connection conn) throws FLException
	{
		PreparedStatement st =null ;
		ResultSet rs =null;
		
		try{
			String sql = "select emp_no from view_orgemp_list_1 "
				+ "where org_no in (select org_no from view_org_info "
				+ " CONNECT BY PRIOR org_no  = pid START WITH  pid = "+operatorNo+" and domain_no="+domainNo+")";
			if (dimNos != null && dimNos.length()>0)
			{
				// With dims, the filter sits both in CONNECT BY, so the walk stops at an org
				// outside the dims, and in START WITH. That gives two sets of placeholders: for
				// "3,5" they are ?,? twice, bound at indexes 1-2 and 3-4.
				sql = "select emp_no from view_orgemp_list_1 "
					+ "where org_no in (select org_no from view_org_info "
					+ " CONNECT BY PRIOR org_no  = pid  and dim_no in ("+dimPlaceholders(dimNos)+") START WITH  pid = "+operatorNo+" and domain_no="+domainNo+" and dim_no in ("+dimPlaceholders(dimNos)+")  )";
			}
			
			st =  conn.prepareStatement(sql);
			if (dimNos != null && dimNos.length()>0)
			{
				// The index returned by the first bind is where the second copy of the
				// placeholders begins.
				int index = bindDimNos(st, 1, dimNos);
				bindDimNos(st, index, dimNos);
			}
			rs =  st.executeQuery();
			
			List lst = new ArrayList();
			while (rs.next()){
				String empNo = rs.getString("emp_no");
				lst.add(empNo);
			}
			return ArrayUtils.stringlistToIntArray(lst);
			
		}catch(Exception e)
		{
			return null;			
		}finally{
			DBUtil.freeResource(st, rs);
		}
	}

	/**
	 * Returns the orgs in which user userNo is directly listed. The number is first mapped to an
	 * employee account, and any failure in that lookup returns null.
	 */
	@Override
	public OperatorInfo[] getUserDirectOperators(int userNo,int domainNo,String dimNos, Connection conn) throws FLException {
		PreparedStatement st =null ;
		ResultSet rs =null;
		try{
			//先根据编号取得 操作用户员工工号
		    String empNo = Employee.getEmpInfo(String.valueOf(userNo), conn).getEmpAcct();
			//查询
			String sql = "select org_no,org_name,domain_no from tab_org where org_no in (select org_no from view_orgemp_list_1 "
				+ "where emp_no = ? and domain_no="+domainNo;	
			// The subquery's closing parenthesis is added on both branches so that the dim filter
			// lands inside it.
			if (dimNos != null && dimNos.length()>0)
			{
				sql+= " and dim_no in ("+dimPlaceholders(dimNos)+") )";
			}else sql+=" )";
			st =  conn.prepareStatement(sql);
			// emp_no takes placeholder 1, so dim binding starts at 2.
			st.setString(1, empNo);
			if (dimNos != null && dimNos.length()>0) bindDimNos(st, 2, dimNos);
			
			rs =  st.executeQuery();
			List lst = new ArrayList();
			while(rs.next())
			{
				OperatorInfo info = new OperatorInfo();
				info.setDomainNo(rs.getInt("domain_no"));
				info.setName(rs.getString("org_name"));
				info.setNo(rs.getInt("org_no"));
				lst.add(info);
			}
			
			// When no row matches, toArray yields an empty array, not null.
			return (OperatorInfo[]) lst.toArray(new OperatorInfo[]{});			
		}catch(Exception e)
		{
			return null;
		}finally
		{
			DBUtil.freeResource(st, rs);
		}
	}
	/**
	 * Returns the user's own orgs and all their ancestors.
	 */
	@Override
	public OperatorInfo[] getUserOperatorsIncludeAncestor(int userNo,int domainNo,String dimNos, Connection conn)
			throws FLException {
		PreparedStatement st =null ;
		ResultSet rs =null;
		Statement st1 =null ;
		ResultSet rs1 =null;
		try{
			//先根据编号取得 操作用户员工工号
			String empNo=Employee.getEmpInfo(String.valueOf(userNo), conn).getEmpAcct();
			// distinct is needed because several start orgs can share ancestors: a user in 12 and
			// 13, both under 10, would otherwise get 10 twice.
			String sql = "select distinct org_no,org_name,domain_no from view_org_info "
				+" CONNECT BY PRIOR  pid = org_no START WITH  org_no in "
				+" (select org_no from view_orgemp_list_1 where emp_no = ? and domain_no="+domainNo;			
			if (dimNos != null && dimNos.length()>0)
			{
				sql+= " and dim_no in ("+dimPlaceholders(dimNos)+") )";
			}else sql+=" )";
			st =  conn.prepareStatement(sql);		
			st.setString(1, empNo);
			if (dimNos != null && dimNos.length()>0) bindDimNos(st, 2, dimNos);
			rs =  st.executeQuery();
			List lst = new ArrayList();
			while(rs.next())
			{
				OperatorInfo info = new OperatorInfo();
				info.setDomainNo(rs.getInt("domain_no"));
				info.setName(rs.getString("org_name"));
				info.setNo(rs.getInt("org_no"));
				lst.add(info);
			}			
			return (OperatorInfo[]) lst.toArray(new OperatorInfo[]{});			
		}catch(Exception e)
		{
			// Of all the methods here, only this one prints the stack trace before returning null.
			e.printStackTrace();
			return null;
		}finally
		{
			DBUtil.freeResource(st1, rs1);
			DBUtil.freeResource(st, rs);
		}
	}
	
	/**
	 * Returns the orgs below each org the user belongs to. Starting at pid in the user's orgs
	 * means the user's own orgs appear only if one lies beneath another.
	 */
	@Override
	public OperatorInfo[] getUserOperatorsIncludeChild(int userNo,int domainNo,String dimNos, Connection conn)
			throws FLException {
		PreparedStatement st =null ;
		ResultSet rs =null;
		try{
			//先根据编号取得 操作用户员工工号
			String empNo=Employee.getEmpInfo(String.valueOf(userNo), conn).getEmpAcct();
			//查询
			String sql = "select distinct org_no,org_name,domain_no from view_org_info "
				+ " CONNECT BY PRIOR  org_no =  pid START WITH  pid in "
				+" (select org_no from view_orgemp_list_1 where emp_no = ? and domain_no="+domainNo;
			if (dimNos != null && dimNos.length()>0)
			{
				sql+= " and dim_no in ("+dimPlaceholders(dimNos)+") )";
			}else sql+=" )";
			st =  conn.prepareStatement(sql);
			st.setString(1, empNo);
			if (dimNos != null && dimNos.length()>0) bindDimNos(st, 2, dimNos);
			
			rs =  st.executeQuery();
			List lst = new ArrayList();
			while(rs.next())
			{
				OperatorInfo info = new OperatorInfo();
				info.setDomainNo(rs.getInt("domain_no"));
				info.setName(rs.getString("org_name"));
				info.setNo(rs.getInt("org_no"));
				lst.add(info);
			}
			
			return (OperatorInfo[]) lst.toArray(new OperatorInfo[]{});
			
		}catch(Exception e)
		{		
			return null;
		}finally
		{
			DBUtil.freeResource(st, rs);
		}
	}

	/**
	 * Returns the principal itself if it is an org, or the orgs that list it directly if it is an
	 * employee.
	 */
	@Override
	public OperatorInfo[] getDirectOperators(OperatorPrincipal operator,int domainNo,String dimNos, Connection conn)
			throws FLException {
		
		PreparedStatement st =null ;
		ResultSet rs =null;
		
		String sql ="";
		
		try{
			//判断所传入的参数，是组织还是员工
			int containerType = operator.getOperatorContainer().getNo();
			int pno = operator.getNo();
			// The principal's container number is compared with the numbers configured for the org
			// and employee operator classes. If it matches neither, st stays null, executeQuery
			// throws and the method returns null.
			if (containerType == getOrgContainerNo())
			{				
				sql = "select org_no,org_name,domain_no from tab_org"
					+" where org_no = "+pno+" and domain_no="+domainNo;
				if (dimNos != null && dimNos.length()>0)
				{
					sql += " and dim_no in ("+dimPlaceholders(dimNos)+") ";
				}
				st =  conn.prepareStatement(sql);
				if (dimNos != null && dimNos.length()>0) bindDimNos(st, 1, dimNos);
			}else if(containerType == getEmpContainerNo())
			{				
				//先根据编号取得 操作用户员工工号
				String empNo=Employee.getEmpInfo(String.valueOf(pno), conn).getEmpAcct();
				// The employee branch runs the same subquery as getUserDirectOperators, with
				// emp_no bound first and dims from index 2.
				sql = "select org_no,org_name,domain_no from tab_org where org_no "
					+"in (select org_no from view_orgemp_list_1 "
					+ "where emp_no = ? and domain_no="+domainNo;
				if (dimNos != null && dimNos.length()>0)
				{
					sql+= " and dim_no in ("+dimPlaceholders(dimNos)+") )";
				}else sql+=" )";
				st =  conn.prepareStatement(sql);
				st.setString(1, empNo);
				if (dimNos != null && dimNos.length()>0) bindDimNos(st, 2, dimNos);
			}		
			rs =  st.executeQuery();
			List lst = new ArrayList();
			while(rs.next())
			{
				OperatorInfo info = new OperatorInfo();
				info.setDomainNo(rs.getInt("domain_no"));
				info.setName(rs.getString("org_name"));
				info.setNo(rs.getInt("org_no"));
				lst.add(info);
			}
			
			return (OperatorInfo[]) lst.toArray(new OperatorInfo[]{});
			
		}catch(Exception e)
		{
			return null;
		}finally{
			DBUtil.freeResource(st, rs);
		}
		
	}

	/**
	 * Same as getUserOperatorsIncludeAncestor for an employee principal. An org principal starts
	 * the upward walk at itself.
	 */
	@Override
	public OperatorInfo[] getOperatorsIncludeAncestor(
			OperatorPrincipal operator,int domainNo,String dimNos, Connection conn) throws FLException {
		PreparedStatement st =null ;
		ResultSet rs =null;
		
		String sql ="";
		
		try{
			//判断所传入的参数，是组织还是员工
			int containerType = operator.getOperatorContainer().getNo();
			int pno = operator.getNo();
			if (containerType == getOrgContainerNo())
			{				
				// The dim condition joins the START WITH clause only, so it limits which starting
				// rows match, while the walk upward is not filtered.
				sql = "select distinct org_no,org_name,domain_no from view_org_info "
					+" CONNECT BY PRIOR  pid = org_no START WITH  org_no = "+pno+" and domain_no="+domainNo;
				if (dimNos != null && dimNos.length()>0)
				{
					sql += " and dim_no in ("+dimPlaceholders(dimNos)+") ";
				}
				st =  conn.prepareStatement(sql);
				if (dimNos != null && dimNos.length()>0) bindDimNos(st, 1, dimNos);
			}else if(containerType == getEmpContainerNo())
			{				
				//先根据编号取得 操作用户员工工号
				String empNo=Employee.getEmpInfo(String.valueOf(pno), conn).getEmpAcct();
				sql = "select distinct org_no,org_name,domain_no from view_org_info "
					+" CONNECT BY PRIOR  pid = org_no START WITH  org_no in "
					+" (select org_no from view_orgemp_list_1 where emp_no = ? and domain_no="+domainNo;
				if (dimNos != null && dimNos.length()>0)
				{
					sql+= " and dim_no in ("+dimPlaceholders(dimNos)+") )";
				}else sql+=" )";
				st =  conn.prepareStatement(sql);
				st.setString(1, empNo);
				if (dimNos != null && dimNos.length()>0) bindDimNos(st, 2, dimNos);
			}		
			rs =  st.executeQuery();
			List lst = new ArrayList();
			while(rs.next())
			{
				OperatorInfo info = new OperatorInfo();
				info.setDomainNo(rs.getInt("domain_no"));
				info.setName(rs.getString("org_name"));
				info.setNo(rs.getInt("org_no"));
				lst.add(info);
			}
			return (OperatorInfo[])lst.toArray(new OperatorInfo[]{});
		}catch(Exception e)
		{
			return null;
		}finally{
			DBUtil.freeResource(st, rs);
		}
	}

	/**
	 * Downward counterpart of getOperatorsIncludeAncestor; in both branches the starting point
	 * itself is excluded.
	 */
	@Override
	public OperatorInfo[] getOperatorsIncludeChild(OperatorPrincipal operator,int domainNo, String dimNos, Connection conn)
			throws FLException {
		
		PreparedStatement st =null ;
		ResultSet rs =null;
		
		String sql ="";
		
		try{
			//判断所传入的参数，是组织还是员工
			int containerType = operator.getOperatorContainer().getNo();
			int pno = operator.getNo();
			if (containerType == getOrgContainerNo())
			{				
				// START WITH pid = pno begins at the org's direct children, so the org itself does
				// not appear in the result.
				sql = "select distinct org_no,org_name,domain_no from view_org_info "
					+" CONNECT BY PRIOR  org_no =  pid START WITH  pid = "+pno+" and domain_no="+domainNo;
				if (dimNos != null && dimNos.length()>0)
				{
					sql += " and dim_no in ("+dimPlaceholders(dimNos)+") ";
				}
				st =  conn.prepareStatement(sql);
				if (dimNos != null && dimNos.length()>0) bindDimNos(st, 1, dimNos);
			}else if(containerType == getEmpContainerNo())
			{				
				//先根据编号取得 操作用户员工工号
				String empNo=Employee.getEmpInfo(String.valueOf(pno), conn).getEmpAcct();
				// Starts from the children of each org that lists the employee, then walks down
				// through their descendants.
				sql = "select distinct org_no,org_name,domain_no from view_org_info "
					+" CONNECT BY PRIOR  org_no =  pid START WITH  pid in "
					+" (select org_no from view_orgemp_list_1 where emp_no = ? and domain_no="+domainNo;
				if (dimNos != null && dimNos.length()>0)
				{
					sql+= " and dim_no in ("+dimPlaceholders(dimNos)+") )";
				}else sql+=" )";
				st =  conn.prepareStatement(sql);
				st.setString(1, empNo);
				if (dimNos != null && dimNos.length()>0) bindDimNos(st, 2, dimNos);
			}		
			rs =  st.executeQuery();
			List lst = new ArrayList();
			while(rs.next())
			{
				OperatorInfo info = new OperatorInfo();
				info.setDomainNo(rs.getInt("domain_no"));
				info.setName(rs.getString("org_name"));
				info.setNo(rs.getInt("org_no"));
				lst.add(info);
			}
			
			return (OperatorInfo[]) lst.toArray(new OperatorInfo[]{});
			
		}catch(Exception e)
		{
			return null;
		}finally{
			DBUtil.freeResource(st, rs);
		}
		
	}
	
	/**
	 * The container number is read from OperatorConfig on each call, keyed by this class's fully
	 * qualified name.
	 */
	private int getOrgContainerNo() throws FLException{
		OperatorConfig op_cfg = OperatorConfig.getInstance();
		return op_cfg.getOperatorContainerNo("com.cyveno.sysmanage.security.orgmodel.impl.OrgOperator");
	}
	
	/**
	 * Same lookup, keyed by the employee operator class, for principals that stand for employees.
	 */
	private int getEmpContainerNo() throws FLException{
		OperatorConfig op_cfg = OperatorConfig.getInstance();
		return op_cfg.getOperatorContainerNo("com.cyveno.sysmanage.security.orgmodel.impl.EmpOperator");
	}
	
	/**
	 * Builds one ? per comma-separated item, for example "3, 5" gives "?,?". Callers invoke it
	 * only for a non-empty string, so there is at least one placeholder.
	 */
	private static String dimPlaceholders(String dimNos)
	{
		// A limit of -1 keeps trailing empty items, so "3,5," yields three items here and three in
		// bindDimNos, and the counts stay equal.
		String[] items = dimNos.split(",", -1);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.length; i++)
		{
			if (i > 0) sb.append(',');
			sb.append('?');
		}
		return sb.toString();
	}
	
	/**
	 * Binds each trimmed item as a string starting at index and returns the next free index. For
	 * index 2 and "3, 5" it sets 2="3" and 3="5", then returns 4.
	 */
	private static int bindDimNos(PreparedStatement ps, int index, String dimNos) throws SQLException
	{
		String[] items = dimNos.split(",", -1);
		for (int i = 0; i < items.length; i++)
		{
			// trim removes spaces around commas, so "3, 5" binds "5" rather than " 5".
			ps.setString(index++, items[i].trim());
		}
		return index;
	}
}
