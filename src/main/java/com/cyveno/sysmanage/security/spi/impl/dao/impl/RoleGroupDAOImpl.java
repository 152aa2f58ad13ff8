/*
 * Stores and reads role groups and their role assignments through JDBC on a connection the caller
 * supplies; no method here opens, commits or closes it. Insert and update first check that the
 * group name is unique within its domain, and delete first checks three tables that may reference
 * the group. Group data comes from TAB_ROLEGROUP, and assignments come from TAB_ROLEGROUP_ASSIGN,
 * joined to TAB_ROLE or TAB_ROLEGROUP when more columns are needed. Failures other than
 * FLException are rethrown as SysException.
 */
package com.cyveno.sysmanage.security.spi.impl.dao.impl;

import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.pub.base.AppException;
import com.cyveno.pub.base.FLException;
import com.cyveno.pub.base.SysException;
import com.cyveno.pub.util.DBUtil;
import com.cyveno.sysmanage.security.om.RoleGroup;
import com.cyveno.sysmanage.security.om.RolePrincipal;
import com.cyveno.sysmanage.security.om.RoleRoleGroupMapping;
import com.cyveno.sysmanage.security.spi.impl.dao.RoleGroupDao;
import com.cyveno.sysmanage.security.utils.ArrayUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 角色组管理数据操作实现类
 * </p>
 */
public class RoleGroupDAOImpl implements RoleGroupDao {
	private static final Log log = LogConfig
			.getLog(RoleGroupDao.class);

	/**
	 * Returns true when some group in the same domain already uses this name. A groupNo of 0 means
	 * a new group, so every row counts. Any other value excludes that group's own row: groupNo 7
	 * appends "and role_group_no<>7", so saving group 7 with its current name is not a clash.
	 */
	private boolean isExistGroup(int groupNo, int domainNo, String name,
			Connection conn) throws FLException{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select role_group_name from TAB_ROLEGROUP where role_group_name=?"
					+ " and domain_no=" + domainNo;
			if (groupNo != 0) {
				sql += " and role_group_no<>" + groupNo;
			}
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, name);
			rs = stmt.executeQuery();
			if (rs.next()) return true;
				
			return false;
		} catch (Exception ex) {
			throw new SysException("判断角色组是否存在，数据库异常");
		} finally {
			DBUtil.freeResource(stmt, rs);
		}
}

	/**
	 * Treats a group as in use if its number appears in TAB_ROLEGROUP_ASSIGN,
	 * TAB_OPERATOR_ROLEGROUP or TAB_OPERATOR_ROLEGROUP_HIS. The tables are checked in that order,
	 * and the method returns at the first hit.
	 */
	private boolean isUsedGroup(int groupNo, Connection conn) throws FLException {
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery("select role_group_no from TAB_ROLEGROUP_ASSIGN where role_group_no="
							+ groupNo);
			if (rs.next())return true;

			// Re-executing the same Statement closes its previous ResultSet under JDBC rules, so
			// only the latest rs is left for the finally block to hand to freeResource.
			rs = stmt.executeQuery("select role_group_no from TAB_OPERATOR_ROLEGROUP where role_group_no=" + groupNo);
			if (rs.next())return true;
				
			rs = stmt.executeQuery("select role_group_no from TAB_OPERATOR_ROLEGROUP_HIS where role_group_no=" + groupNo);
			if (rs.next()) return true;
				
			return false;
		} catch (Exception ex) {
			throw new SysException("判断角色是否已经被使用，数据库异常");
		} finally {
			DBUtil.freeResource(stmt, rs);
		}
	}

	public void insert(RoleGroup group, Connection conn) throws FLException {
		PreparedStatement stmt = null;
		try {
			// The name check runs before a number is drawn, so a rejected duplicate name consumes
			// no sequence value.
			if (isExistGroup(0, group.getDomainNo(), group.getGroupName(), conn)) { throw new AppException(
					"角色组名称重复，新建失败"); }
			String groupNo = DBUtil.getNextVal("TAB_ROLEGROUP_SEQ", conn);
			// Draws again from TAB_ROLEGROUP_SEQ while loadByNo finds a row with the drawn number.
			// If the sequence yields 12 and group 12 already exists, the next value is drawn and
			// checked the same way.
			while (loadByNo(Integer.parseInt(groupNo), conn) != null) { // 角色组序列号已经存在
				groupNo = DBUtil.getNextVal("TAB_ROLEGROUP_SEQ", conn);
			}
			String sql = "insert into TAB_ROLEGROUP" + "(role_group_no,role_group_name,domain_no)"
					+ "values(" + groupNo + ",?," + group.getDomainNo()
					+ ")";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, group.getGroupName());
			stmt.executeUpdate();
			// Writes the generated number back so that, after the call, the caller's object
			// identifies the new row.
			group.setGroupNo(Integer.parseInt( groupNo));
		} catch (FLException ex) {
			// Passes FLException through unchanged so that the generic catch below does not rewrap
			// it as SysException.
			throw ex;
		} catch (Exception ex) {
			throw new SysException("新建角色组,数据库异常", ex);
		} finally {
			DBUtil.freeStatement(stmt);
		}
	}

	public void update(RoleGroup group, Connection conn) throws FLException {
		PreparedStatement stmt = null;
		try {
			// Passing the group's own number lets an unchanged name pass the duplicate check. The
			// statement below changes only the name, so domainNo is used only to scope that check.
			if (isExistGroup(group.getGroupNo(), group.getDomainNo(), group.getGroupName(), conn)) { throw new AppException(
					"角色组名称重复，修改失败"); }

			String sql = "update TAB_ROLEGROUP set role_group_name=?"
					+ " where role_group_no=" + group.getGroupNo();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, group.getGroupName());
			stmt.executeUpdate();
		} catch (FLException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new SysException("修改角色组,数据库异常", ex);
		} finally {
			DBUtil.freeStatement(stmt);
		}
	}

	public void delete(int groupNo, Connection conn) throws FLException {
		Statement stmt = null;
		try {
			// The delete runs only when isUsedGroup finds no reference in the assignment table or
			// in the current or historical operator tables.
			if (isUsedGroup(groupNo, conn)) { throw new AppException("该角色组被使用不能被删除"); }

			stmt = conn.createStatement();
			stmt.executeUpdate("delete TAB_ROLEGROUP where role_group_no=" + groupNo);
		} catch (FLException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new SysException("删除角色组,数据库异常", ex);
		} finally {
			DBUtil.freeStatement(stmt);
		}
	}

	/**
	 * Returns null when no row has that number; insert relies on this null to recognise a free
	 * sequence value.
	 */
	public RoleGroup loadByNo(int groupNo, Connection conn) throws SysException {
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery("select role_group_no,role_group_name,domain_no from TAB_ROLEGROUP where role_group_no="
							+ groupNo);
			if (rs.next()) {
				RoleGroup group = new RoleGroup();
				group.setGroupNo(rs.getInt("role_group_no"));
				group.setGroupName(rs.getString("role_group_name"));
				group.setDomainNo(rs.getInt("domain_no"));
				return group;
			}
			return null;
		} catch (Exception ex) {
			throw new SysException("获取本域下角色组,数据库异常", ex);
		} finally {
			DBUtil.freeResource(stmt, rs);
		}
	}

	public RoleGroup[] getAllRoleGroupUnderDomain(int domainNo, Connection conn)
			throws FLException {
		Statement stmt = null;
		ResultSet rs = null;
		List rsList = null;
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery("select role_group_no,role_group_name,domain_no from TAB_ROLEGROUP where domain_no="
							+ domainNo);
			rsList = new ArrayList();
			while (rs.next()) {
				RoleGroup group = new RoleGroup();
				group.setGroupNo(rs.getInt("role_group_no"));
				group.setGroupName(rs.getString("role_group_name"));
				group.setDomainNo(rs.getInt("domain_no"));
				rsList.add(group);
			}
			// When the domain has no groups, the result is an empty array rather than null.
			return (RoleGroup[]) rsList.toArray(new RoleGroup[0]);
		} catch (Exception ex) {
			throw new SysException("获取本域下角色组,数据库异常", ex);
		} finally {
			DBUtil.freeResource(stmt, rs);
		}
	}

	public int[] getAllRoleNosUnderGroup(int groupNo,Connection conn)
			throws FLException {
		Statement stmt = null;
		ResultSet rs = null;
		List rsList = null;
		try {
			String sql = "select role_no from TAB_ROLEGROUP_ASSIGN where role_group_no=" + groupNo;
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			rsList = new ArrayList();
			while (rs.next()) {
				// role_no is collected as text. ArrayUtils.stringlistToIntArray turns it into ints
				// only after the finally block, outside the try.
				rsList.add(rs.getString("role_no"));
			}
		} catch (Exception ex) {
			throw new SysException("查询角色组下所有角色，数据库异常");
		} finally {
			DBUtil.freeResource(stmt, rs);
		}
		return ArrayUtils.stringlistToIntArray(rsList);
	}
	public RolePrincipal[] getAllRolesUnderGroup(int groupNo, Connection conn)
			throws FLException {
		Statement stmt = null;
		ResultSet rs = null;
		List rsList = null;
		try {
			stmt = conn.createStatement();
			// Joins the group's assignment rows to TAB_ROLE on role_no, so callers get full role
			// records rather than bare numbers.
			rs = stmt
					.executeQuery("select b.role_no,b.role_name,b.domain_no,b.product_no,b.parent_role_no,b.base,b.full_no from TAB_ROLEGROUP_ASSIGN a,TAB_ROLE b where role_group_no="
							+ groupNo + " and a.role_no=b.role_no");
			rsList = new ArrayList();
			RolePrincipal role = null;
			while (rs.next()) {
				role = new RolePrincipal();
				role.setNo(rs.getInt("role_no"));
				role.setName(rs.getString("role_name"));
				role.setDomainNo(rs.getInt("domain_no"));
				role.setProductNo(rs.getInt("product_no"));
				role.setParentRoleNo(rs.getInt("parent_role_no"));
				role.setBase(rs.getInt("base"));
				role.setFullNo(rs.getString("full_no"));
				rsList.add(role);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new SysException("查询角色组下所有角色，数据库异常");
		} finally {
			DBUtil.freeResource(stmt, rs);
		}
		return (RolePrincipal[]) rsList.toArray(new RolePrincipal[0]);
	}

	public void addRole(int groupNo, int roleNo, Connection conn)
			throws FLException {		
		Statement stmt=null;
		try{
			stmt=conn.createStatement();
			// Adds one assignment row. This method does not look for an existing pair with the
			// same numbers first.
			stmt.executeUpdate("insert into TAB_ROLEGROUP_ASSIGN(role_group_no,role_no)values("+groupNo+","+roleNo+")");
		}catch(Exception e){
			e.printStackTrace();
			throw new SysException("在角色组中添加角色，数据库异常");
		}finally{
			DBUtil.freeStatement(stmt);			
		}
	}

	public void removeRole(int groupNo, int roleNo, Connection conn)
			throws FLException {
		Statement stmt=null;
		try{
			stmt=conn.createStatement();
			// Removes only the one group and role pair. A pair that is not assigned matches no
			// rows and raises nothing.
			stmt.executeUpdate("delete from TAB_ROLEGROUP_ASSIGN where role_group_no="+groupNo+" and role_no="+roleNo);
		}catch(Exception e){
			throw new SysException("从角色组中删除角色，数据库异常");
		}finally{
			DBUtil.freeStatement(stmt);	
		}
		
	}
	/**
	 * Lists every role-to-group assignment whose group belongs to domainNo, by joining
	 * TAB_ROLEGROUP_ASSIGN to TAB_ROLEGROUP on the group number.
	 */
	public RoleRoleGroupMapping[] getAllRoleRoleGroup(int domainNo,Connection conn) throws FLException{
		Statement stmt = null;
		ResultSet rs = null;
		List rsList = null;
		try {
			stmt = conn.createStatement();
			String sql="select a.role_no, a.role_group_no from TAB_ROLEGROUP_ASSIGN a,TAB_ROLEGROUP b where a.role_group_no=b.role_group_no and b.domain_no= "+domainNo;
			rs=stmt.executeQuery(sql);
			rsList = new ArrayList();
			while ( rs.next() ) {
				rsList.add( new RoleRoleGroupMapping(rs.getInt("role_no"),rs.getInt("role_group_no")));
			}
		} catch (Exception ex) {
			throw new SysException("查询所有的角色角色组分派信息，数据库异常");
		} finally {
			DBUtil.freeResource(stmt, rs);
		}
		return (RoleRoleGroupMapping[]) rsList.toArray(new RoleRoleGroupMapping[0]);
	}
	/**
	 * Works like the domain variant but spans all domains. Each mapping still carries only the
	 * role and group numbers.
	 */
	public RoleRoleGroupMapping[] getAllRoleRoleGroup( Connection conn) throws FLException{
		Statement stmt = null;
		ResultSet rs = null;
		List rsList = null;
		try {
			stmt = conn.createStatement();
			String sql="select a.role_no, a.role_group_no,b.domain_no from TAB_ROLEGROUP_ASSIGN a,TAB_ROLEGROUP b where a.role_group_no=b.role_group_no";
			rs=stmt.executeQuery(sql);
			rsList = new ArrayList();
			while ( rs.next() ) {
				rsList.add( new RoleRoleGroupMapping(rs.getInt("role_no"),rs.getInt("role_group_no")));
			}
		} catch (Exception ex) {
			throw new SysException("查询所有的角色角色组分派信息，数据库异常");
		} finally {
			DBUtil.freeResource(stmt, rs);
		}
		return (RoleRoleGroupMapping[]) rsList.toArray(new RoleRoleGroupMapping[0]);
	}
}
