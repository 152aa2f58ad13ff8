/*
 * Keeps role groups in TAB_ROLEGROUP and their role membership in TAB_ROLEGROUP_ASSIGN, running
 * every statement on a connection the caller supplies and never opening or closing it, so all work
 * joins the caller's transaction. Writes pass private guard checks first. Insert and update reject
 * a group name already used in the same domain. Delete refuses a group still referenced by role
 * assignments, operator assignments or operator assignment history. Reads map rows into RoleGroup,
 * RolePrincipal or RoleRoleGroupMapping objects and return arrays that are empty, not null, when
 * nothing matches; loadByNo instead returns null when no row is found.
 */
package com.cyveno.sysmanage.security.spi.impl.dao.impl.mysql;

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
 * MySQL 角色组 DAO 实现
 * 
 */
public class RoleGroupDAOImpl implements RoleGroupDao {

	private static final Log log = LogConfig.getLog(RoleGroupDao.class);

	public RoleGroupDAOImpl() {
	}
	/**
	 * 判断角色组是否存在
	 * 
	 * @param groupNo
	 *            角色组 No。　新建时传0
	 * @param connection
	 * @return
	 * @throws SysException
	 */
	private boolean isExistGroup(int groupNo,int domainNo, String groupName, Connection connection)
			throws FLException {

		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean isExistInDb = false;

		try {
			StringBuffer sbSql = new StringBuffer(50);
			sbSql.append("select role_group_name from TAB_ROLEGROUP where ");
			sbSql.append("role_group_name=");
			// The domain number is appended as a literal, while the group name is bound as the
			// single parameter.
			sbSql.append("? and domain_no=" + domainNo);
			// groupNo 0 means a new group, so no row is excluded. A nonzero number excludes the
			// group itself, so keeping a name is not a clash: renaming group 7 in domain 2 to its
			// current name adds "and role_group_no<>7", finds no row, and the update proceeds.
			if (groupNo != 0) {
				sbSql.append(" and role_group_no<>");
				sbSql.append(groupNo);
			}

			stmt = connection.prepareStatement(sbSql.toString());
			stmt.setString(1, groupName);
			rs = stmt.executeQuery();

			// Any returned row at all counts as a duplicate.
			if (rs.next()) {
				isExistInDb = true;
			}

		} catch (Exception ex) {
			throw new SysException("判断角色组是否存在，数据库异常");
		} finally {
			DBUtil.freeResource(stmt, rs);
		}

		return isExistInDb;
	}
	
	/**
	 * 判断角色组是否已经被使用
	 * @param groupNo
	 * @param connection
	 * @return
	 * @throws FLException
	 */
	private boolean isUsedGroup(int groupNo, Connection connection)
			throws FLException {
		
		Statement stmt = null;
		ResultSet rs = null;
		boolean isUsed = false;
		try {
			StringBuffer sbSql = new StringBuffer(50);
			// One Statement serves all three queries, and sbSql is cleared before each new one so
			// the queries are not appended to each other.
			stmt = connection.createStatement();

			// 判断角色组下是否已分配角色
			sbSql.append("select role_group_no from TAB_ROLEGROUP_ASSIGN where ");
			sbSql.append("role_group_no=" + groupNo);
			rs = stmt.executeQuery(sbSql.toString());

			// The checks run in order and stop at the first hit, so later tables are not queried
			// once a reference is found.
			if (rs.next()) {
				return true;
			}
			
			// 判断是否操作人员-角色-角色组是否已经被分配
			sbSql.setLength(0);
			sbSql.append("select role_group_no from TAB_OPERATOR_ROLEGROUP where ");
			sbSql.append("role_group_no=" + groupNo);
			rs = stmt.executeQuery(sbSql.toString());

			if (rs.next()) {
				return true;
			}
			
			// 判断是否操作人员-角色-角色组有历史边的分配
			sbSql.setLength(0);
			sbSql.append("select role_group_no from TAB_OPERATOR_ROLEGROUP_HIS where ");
			sbSql.append("role_group_no=" + groupNo);
			rs = stmt.executeQuery(sbSql.toString());

			if (rs.next()) {
				return true;
			}
			
		} catch (Exception ex) {
			throw new SysException("判断角色是否已经被使用，数据库异常");
		} finally {
			DBUtil.freeResource(stmt, rs);
		}

		// isUsed is never set to true, so false is returned only when none of the three queries
		// returns a row.
		return isUsed;
	}
	
	public void insert(RoleGroup roleGroup, Connection connection)
			throws FLException {
		PreparedStatement stmt = null;
		Statement stmt1 = null;
		ResultSet rs = null;

		try {
			// Passing 0 makes the check compare against every group in the domain.
			if (isExistGroup(0, roleGroup.getDomainNo(), roleGroup.getGroupName(),
					connection)) {
				throw new AppException("角色组名称重复，新建失败");
			}
			StringBuffer sbSql = new StringBuffer(50);
			sbSql.append("insert into TAB_ROLEGROUP(");
			sbSql.append("role_group_name,domain_no)");
			sbSql.append("values(");
			sbSql.append("?,");
			sbSql.append(roleGroup.getDomainNo() + ")");
			stmt = connection.prepareStatement(sbSql.toString());
			stmt.setString(1, roleGroup.getGroupName());
			stmt.executeUpdate();
			
			// 取同一连接上刚生成的自增主键
			stmt1 = connection.createStatement();
			rs = stmt1.executeQuery("SELECT LAST_INSERT_ID()");
			// Stays 0 if the query returns no row, and that 0 is what gets written back as the
			// group number.
			int lastInsertId=0;
			if (rs.next()) {
				lastInsertId = rs.getInt(1);
			}
			
			// The generated key is written back into the caller's object, so later calls such as
			// addRole can use the new group number.
			roleGroup.setGroupNo(lastInsertId);
		} catch (FLException sysEx) {
			throw sysEx;
		} catch (Exception ex) {
			throw new SysException("新建角色组,数据库异常", ex);
		} finally {
			DBUtil.freeStatement(stmt);
			DBUtil.freeResource(stmt1, rs);
		}
	}
	
	public void update(RoleGroup roleGroup, Connection connection)
			throws FLException {
		PreparedStatement stmt = null;
		try {
			// Passing the group's own number excludes it from the duplicate check.
			if (isExistGroup(roleGroup.getGroupNo(), roleGroup.getDomainNo(), roleGroup
					.getGroupName(), connection)) {
				throw new AppException("角色组名称重复，修改失败");
			}
			StringBuffer sbSql = new StringBuffer(50);
			sbSql.append("update TAB_ROLEGROUP set ");
			sbSql.append("role_group_name=");
			sbSql.append("?");
			// Only the name changes; domain_no is used for the duplicate check but never updated.
			sbSql.append(" where role_group_no=");
			sbSql.append(roleGroup.getGroupNo());

			stmt = connection.prepareStatement(sbSql.toString());
			stmt.setString(1, roleGroup.getGroupName());
			stmt.executeUpdate();
		} catch (FLException sysEx) {
			throw sysEx;
		} catch (Exception ex) {
			throw new SysException("修改角色组,数据库异常", ex);
		} finally {
			DBUtil.freeStatement(stmt);
		}
	}

	public void delete(int roleGroupNo, Connection connection)
			throws FLException {
		Statement stmt = null;

		try {
			// Deletion runs only after isUsedGroup finds no reference in any of its three tables.
			if (isUsedGroup(roleGroupNo, connection)) {
				throw new AppException("该角色组被使用不能被删除");
			}

			StringBuffer sbSql = new StringBuffer(50);
			sbSql.append("delete from TAB_ROLEGROUP where role_group_no=");
			sbSql.append(roleGroupNo);

			stmt = connection.createStatement();
			stmt.executeUpdate(sbSql.toString());
		} catch (FLException sysEx) {
			throw sysEx;
		} catch (Exception ex) {
			throw new SysException("删除角色组,数据库异常", ex);
		} finally {
			DBUtil.freeStatement(stmt);
		}
	}

	
	public RoleGroup loadByNo(int roleGroupNo, Connection connection)
			throws SysException {
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = connection.createStatement();

			StringBuffer sbSql = new StringBuffer(50);
			sbSql.append("select role_group_no,role_group_name,domain_no from");
			sbSql.append(" TAB_ROLEGROUP where role_group_no=");
			sbSql.append(roleGroupNo);

			rs = stmt.executeQuery(sbSql.toString());
			// Only the first returned row is mapped.
			if (rs.next()) {
				RoleGroup rg = new RoleGroup();
				rg.setGroupNo(rs.getInt("role_group_no"));
				rg.setGroupName(rs.getString("role_group_name"));
				rg.setDomainNo(rs.getInt("domain_no"));
				return rg;
			}
			return null;
		} catch (Exception ex) {
			throw new SysException("获取本域下角色组,数据库异常", ex);
		} finally {
			DBUtil.freeResource(stmt, rs);
		}
	}

	public RoleGroup[] getAllRoleGroupUnderDomain(int domainNo,
			Connection connection) throws FLException {
		Statement stmt = null;
		ResultSet rs = null;

		try {
			stmt = connection.createStatement();

			StringBuffer sbSql = new StringBuffer(50);
			sbSql.append("select role_group_no,role_group_name,domain_no from");
			sbSql.append(" TAB_ROLEGROUP where domain_no=");
			sbSql.append(domainNo);
			rs = stmt.executeQuery(sbSql.toString());

			List<RoleGroup> listResult = new ArrayList<RoleGroup>();

			while (rs.next()) {
				RoleGroup rg = new RoleGroup();
				rg.setGroupNo(rs.getInt("role_group_no"));
				rg.setGroupName(rs.getString("role_group_name"));
				rg.setDomainNo(rs.getInt("domain_no"));
			
				listResult.add(rg);
			}

			// An empty domain yields an empty array.
			return listResult.toArray(new RoleGroup[0]);

		} catch (Exception ex) {
			
			throw new SysException("获取本域下角色组,数据库异常", ex);
		} finally {
			DBUtil.freeResource(stmt, rs);
		}
	}

	public int[] getAllRoleNosUnderGroup(int groupNo, Connection connection)
			throws FLException {
		Statement stmt = null;
		ResultSet rs = null;

		try {
			StringBuffer sbSql = new StringBuffer(50);
			sbSql
					.append("select role_no from TAB_ROLEGROUP_ASSIGN where role_group_no=");
			sbSql.append(groupNo);

			stmt = connection.createStatement();
			rs = stmt.executeQuery(sbSql.toString());

			List<String> listResult = new ArrayList<String>();
			while (rs.next()) {
				// Role numbers are read as strings and turned into an int array by
				// ArrayUtils.stringlistToIntArray.
				listResult.add(rs.getString("role_no"));
			}

			return ArrayUtils.stringlistToIntArray(listResult);

		} catch (Exception ex) {
			
			throw new SysException("查询角色组下所有角色，数据库异常");
		} finally {
			DBUtil.freeResource(stmt, rs);
		}
	}

	public RolePrincipal[] getAllRolesUnderGroup(int groupNo,
			Connection connection) throws FLException {
		Statement stmt = null;
		ResultSet rs = null;

		try {
			StringBuffer sbSql = new StringBuffer(50);
			sbSql
					.append("select b.role_no,b.role_name,b.domain_no,b.product_no,b.parent_role_no,b.base,b.full_no from ");
			sbSql.append("TAB_ROLEGROUP_ASSIGN a,");
			sbSql.append("TAB_ROLE b");
			sbSql
					.append(" where role_group_no=" + groupNo + " and a.role_no=b.role_no");

			stmt = connection.createStatement();
			rs = stmt.executeQuery(sbSql.toString());

			List<RolePrincipal> listResult = new ArrayList<RolePrincipal>();
			while (rs.next()) {
				RolePrincipal tempRole = new RolePrincipal();
				tempRole.setNo(rs.getInt("role_no"));
				tempRole.setName(rs.getString("role_name"));
				tempRole.setDomainNo(rs.getInt("domain_no"));
				tempRole.setProductNo(rs.getInt("product_no"));
				tempRole.setParentRoleNo(rs.getInt("parent_role_no"));
				tempRole.setBase(rs.getInt("base"));
				tempRole.setFullNo(rs.getString("full_no"));
				listResult.add(tempRole);
			}

			return listResult.toArray(new RolePrincipal[0]);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new SysException("查询角色组下所有角色，数据库异常");
		} finally {
			DBUtil.freeResource(stmt, rs);
		}
	}

	public void addRole(int roleGroupNo, int roleNo, Connection connection)
			throws FLException {
		Statement stmt = null;
		try {
			StringBuffer sbSql = new StringBuffer(50);
			sbSql.append("insert into TAB_ROLEGROUP_ASSIGN(");
			sbSql.append("role_group_no,role_no)");
			sbSql.append("values(");
			sbSql.append(roleGroupNo);
			sbSql.append(",");
			// No existence check runs first. Whether a repeated group/role pair is rejected
			// depends on the table's constraints; if it is, the error surfaces as SysException.
			sbSql.append(roleNo + ")");

			stmt = connection.createStatement();
			stmt.executeUpdate(sbSql.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new SysException("在角色组中添加角色，数据库异常");
		} finally {
			DBUtil.freeStatement(stmt);
		}
	}

	public void removeRole(int roleGroupNo, int roleNo, Connection connection)
			throws FLException {
		Statement stmt = null;
		try {
			StringBuffer sbSql = new StringBuffer(50);
			sbSql.append("delete from TAB_ROLEGROUP_ASSIGN where ");
			sbSql.append("role_group_no=" + roleGroupNo);
			// Removing a pair that is not assigned affects no rows and raises no error.
			sbSql.append(" and role_no=" + roleNo);

			
			stmt = connection.createStatement();
			stmt.executeUpdate(sbSql.toString());
		} catch (Exception ex) {
			throw new SysException("从角色组中删除角色，数据库异常");
		} finally {
			DBUtil.freeStatement(stmt);
		}
	}
	
	/**
	 * 获得业务域下的所有角色角色组分配信息
	 * @param domainNo 业务域序列
	 * @param connection Connection
	 * @return 角色与角色组的分配关系
	 */
	public RoleRoleGroupMapping[] getAllRoleRoleGroup(int domainNo,
			Connection connection) throws FLException {
		Statement stmt = null;
		ResultSet rs = null;
		
		try {
			stmt = connection.createStatement();
			// The join keeps only assignments whose group belongs to the given domain.
			rs = stmt
					.executeQuery("select a.role_no, a.role_group_no from TAB_ROLEGROUP_ASSIGN a,TAB_ROLEGROUP b where a.role_group_no=b.role_group_no and b.domain_no= "+domainNo);
			
			List<RoleRoleGroupMapping> listResult = new ArrayList<RoleRoleGroupMapping>();
			while (rs.next()) {
				listResult.add(new RoleRoleGroupMapping(rs.getInt("role_no"), rs.getInt("role_group_no")));
			}
			
			return listResult.toArray(new RoleRoleGroupMapping[0]);
		} catch (Exception ex) {
			throw new SysException("查询所有的角色角色组分派信息，数据库异常");
		} finally {
			DBUtil.freeResource(stmt, rs);
		}
	}
	
	/**
	 * 查询所有的角色角色组分派信息(内部查询，不对业务域限制)
	 */
	public RoleRoleGroupMapping[] getAllRoleRoleGroup(Connection connection)
			throws FLException {
		Statement stmt = null;
		ResultSet rs = null;
		
		try {
			stmt = connection.createStatement();
			// Unlike the domain-scoped overload, no domain filter applies; assignments are
			// returned only where the group row still exists.
			rs = stmt
					.executeQuery("select a.role_no, a.role_group_no,b.domain_no from TAB_ROLEGROUP_ASSIGN a,TAB_ROLEGROUP b where a.role_group_no=b.role_group_no");
			
			List<RoleRoleGroupMapping> listResult = new ArrayList<RoleRoleGroupMapping>();
			while (rs.next()) {
				listResult.add(new RoleRoleGroupMapping(rs.getInt("role_no"), rs.getInt("role_group_no")));
			}
			
			return listResult.toArray(new RoleRoleGroupMapping[0]);
		} catch (Exception ex) {
			throw new SysException("查询所有的角色角色组分派信息，数据库异常");
		} finally {
			DBUtil.freeResource(stmt, rs);
		}

	}

}
