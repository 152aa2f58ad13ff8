/*
 * Reads and writes roles, the role tree and mutually exclusive role pairs through JDBC, using the
 * tables TAB_ROLE, TAB_ROLE_MUTEX and the assignment and grant tables that reference them. Every
 * method works on a Connection supplied by the caller and never commits or closes it, so the
 * caller decides the transaction boundaries. Each method builds its SQL as a string, runs it on a
 * Statement it creates, and releases that Statement through DBUtil. The role tree is stored twice:
 * parent_role_no points one level up, and full_no holds the dotted path of role numbers from the
 * root, which makePath rebuilds from the parent chain. Mutex pairs are classified against the
 * database clock into preset (eff_date in the future), effective and expired pairs; the
 * classifiers and the state-changing updates all use the same date conditions. FLException is
 * rethrown unchanged, while other failures are wrapped in SysException.
 */
package com.cyveno.sysmanage.security.spi.impl.dao.impl;

import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.pub.base.AppException;
import com.cyveno.pub.base.FLException;
import com.cyveno.pub.base.SysException;
import com.cyveno.pub.util.DBUtil;
import com.cyveno.sysmanage.security.om.InternalPermission;
import com.cyveno.sysmanage.security.om.OpObject;
import com.cyveno.sysmanage.security.om.OpObjectContainer;
import com.cyveno.sysmanage.security.om.OperatorContainer;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.RoleGroup;
import com.cyveno.sysmanage.security.om.RolePrincipal;
import com.cyveno.sysmanage.security.spi.impl.dao.RoleDao;
import com.cyveno.sysmanage.security.utils.TypeCastUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds no instance state, only the static logger, so everything a call needs arrives through its
 * parameters and its Connection.
 */
public class RoleDAOImpl implements RoleDao {
	private final static Log log = LogConfig.getLog(RoleDAOImpl.class);

	/**
	 * 转义SQL字符串字面量中的单引号
	 * 
	 * @param value
	 *            原始字符串
	 * @return 转义后的字符串，null原样返回
	 */
	private static String escapeSql(String value) {
		// Doubles every single quote so that a value stays inside the surrounding quoted SQL
		// literal; for example it's becomes it''s, and null comes back as null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 判断该角色是否被授权或使用
	 * 
	 * @param roleNo
	 *            角色编号
	 * @param con
	 *            数据库连接
	 * @return 如果被授权返回true，否则为false
	 * @throws FLException
	 */
	private boolean isUsedRole(int roleNo, Connection con) throws FLException {
		// Reports whether any of five tables references the role: group assignment, operator
		// assignment, resource grant, and the two history tables. It returns true at the first
		// table that has a row, and false only when all five queries come back empty.
		Statement stmt = null;
		ResultSet rs = null;
		boolean flag = false;
		try {
			// One Statement serves all five queries; under JDBC, running a new query on a
			// Statement closes that Statement's previous ResultSet.
			stmt = con.createStatement();
			rs = stmt
					.executeQuery("select role_group_no from TAB_ROLEGROUP_ASSIGN where role_no="
							+ roleNo); // 判断角色是否被角色组分配
			if (rs.next()) {
				// Returning from inside the try still runs the finally block, so the Statement is
				// released on the early exits too.
				return true;
			}

			rs = stmt
					.executeQuery("select role_no from TAB_OPERATOR_ROLE where role_no="
							+ roleNo); // 判断角色是否被操作员分配
			System.out.println("2");
			if (rs.next()) {
				return true;
			}

			rs = stmt
					.executeQuery("select role_no from TAB_OPOBJECT_ROLE where role_no="
							+ roleNo); // 判断角色是否被资源授权
			System.out.println("3");
			if (rs.next()) {
				return true;
			}

			rs = stmt
					.executeQuery("select role_no from TAB_OPERATOR_ROLE_HIS where role_no="
							+ roleNo); // 判断角色是否被授权操作员历史
			System.out.println("4");
			if (rs.next()) {
				return true;
			}

			rs = stmt
					.executeQuery("select role_no from TAB_OPOBJECT_ROLE_HIS where role_no="
							+ roleNo); // 判断角色是否被授权资源历史
			System.out.println("5");
			if (rs.next()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a SQLException, is reported as a SysException with this fixed
			// message.
			throw new SysException("判断角色是否已经被使用，数据库异常");
		} finally {
			DBUtil.freeResource(stmt, rs);
		}

		return flag;
	}

	/**
	 * 判断是否存在生效的互斥角色对
	 * 
	 * @param roleNo1
	 *            角色1
	 * @param roleNo2
	 *            角色2
	 * @param effDate
	 *            起始时间
	 * @param ineffDate
	 *            终止时间
	 * @param con
	 *            数据库连接
	 * @return boolean 如果存在返回true，否则为false
	 * @throws FLException
	 */
	private boolean isExistEffMutexRoles(int roleNo1, int roleNo2,
			String effDate, String ineffDate, Connection con)
			throws FLException {
		// True only when a stored pair, in either order, starts no later than effDate. When
		// ineffDate is given, the stored pair must also be open-ended or end no earlier than it;
		// with no ineffDate, only stored pairs without an end count. Both date strings must match
		// the YYYY-MM-DD HH24:MI:SS mask.
		Statement stmt = null;
		// Only the existence of a row matters here, so the query selects a single column and the
		// method reads at most one row.
		ResultSet rs = null;
		boolean flag = false;
		try {
			stmt = con.createStatement();

			// Both member orders are matched; for roleNo1=3 and roleNo2=7, the stored pairs (3,7)
			// and (7,3) both satisfy the condition.
			String query = "select "
					+ "role_no_1"
					+ " from "
					+ "TAB_ROLE_MUTEX"
					+ " where (("
					+ "role_no_1"
					+ "="
					+ roleNo1
					+ " and "
					+ "role_no_2"
					+ "="
					+ roleNo2
					+ ") or ("
					+ "role_no_1"
					+ "="
					+ roleNo2
					+ " and "
					+ "role_no_2"
					+ "="
					+ roleNo1
					+ ")) and "
					+ "eff_date"
					+ "<=to_date('"
					+ effDate
					+ "','YYYY-MM-DD HH24:MI:SS')";
			if (ineffDate == null || ineffDate.length() == 0) {
				query += " and " + "ineff_date" + " is null";
			} else {
				query += " and (" + "ineff_date" + " is null or " + "ineff_date"
						+ ">=to_date('" + ineffDate + "','YYYY-MM-DD HH24:MI:SS'))";
			}

			// The date strings are placed inside the to_date literals exactly as given, so a
			// string that does not fit the mask makes the query fail, and that failure becomes the
			// SysException below.
			rs = stmt.executeQuery(query);

			if (rs.next()) {
				flag = true;
			}

		} catch (Exception e) {
			throw new SysException("判断互斥角色对是否存在，数据库异常");

		} finally {
			DBUtil.freeResource(stmt, rs);
		}

		return flag;
	}

	/**
	 * 生成角色完整路径 并不对其进行写数据库
	 * 
	 * @param parentRoleNo
	 *            父角色序号
	 * @param roleNo
	 *            角色序号
	 * @param con
	 *            数据库连接
	 * @return String 路径字符串
	 * @throws FLException
	 * 
	 */

	private String makePath(String parentRoleNo, String roleNo, Connection con)
			throws FLException {
		// Builds the dotted path for roleNo by walking from the parent up to the root and putting
		// the ancestors in front of roleNo. It reads the database but writes nothing.
		Statement stmt = null;
		ResultSet rs = null;
		try {
			// A missing parent is turned into -1. Unless some role is numbered -1, the tree walk
			// then finds no row and the path is just roleNo. An int parent of 0 arrives as "0",
			// which is not empty, so that case starts its walk at role 0 instead.
			if (parentRoleNo == null || parentRoleNo.length() <= 0) {
				parentRoleNo = "-1";
			}
			stmt = con.createStatement();
			// CONNECT BY PRIOR parent_role_no=role_no walks upward: the start row comes first,
			// then its parent, and so on until a parent_role_no matches no role.
			rs = stmt
					.executeQuery("select role_no from TAB_ROLE CONNECT BY PRIOR parent_role_no=role_no start with role_no="
							+ parentRoleNo);
			String fullNo = "";
			while (rs.next()) {
				fullNo = rs.getString("role_no") + "." + fullNo;
			}
			fullNo = fullNo + roleNo;
			return fullNo;
		} catch (Exception e) {
			throw new SysException("建立角色完整路径,数据库异常", e);
		} finally {
			DBUtil.freeResource(stmt, rs);
		}
	}

	/**
	 * 判断是否存在互斥角色对，存在包括有效、无效和预设状态
	 * 
	 * @param roleNo1
	 *            int
	 * @param roleNo2
	 *            int
	 * @param con
	 *            Connection
	 * @return boolean
	 * @throws FLException
	 */
	@Override
	public boolean isExistMutexRoles(int roleNo1, int roleNo2, Connection con)
			throws FLException {
		// Matches a pair in either order regardless of its dates, so a preset, effective or
		// expired row all count. The three state checks below call this first as a quick filter.
		Statement stmt = null;
		ResultSet rs = null;
		boolean flag = false;
		try {
			stmt = con.createStatement();

			rs = stmt.executeQuery("select " + "role_no_1"
					+ " from TAB_ROLE_MUTEX where (" + "role_no_1" + "="
					+ roleNo1 + " and " + "role_no_2" + "=" + roleNo2 + ") or ("
					+ "role_no_1" + "=" + roleNo2 + " and " + "role_no_2"
					+ "=" + roleNo1 + ")");

			if (rs.next()) {
				flag = true;
			}
		} catch (Exception e) {
			throw new SysException("判断互斥角色对是否存在，数据库异常");

		} finally {
			DBUtil.freeResource(stmt, rs);
		}

		return flag;
	}

	/**
	 * 判断是否是失效互斥角色对
	 * 
	 * @param roleNo1
	 *            int
	 * @param roleNo2
	 *            int
	 * @param con
	 *            Connection
	 * @return boolean true 是失效互斥角色对 false 不是
	 * @throws FLException
	 */
	@Override
	public boolean isInEffMutexRoles(int roleNo1, int roleNo2, Connection con)
			throws FLException {
		Statement stmt = null;
		ResultSet rs = null;
		boolean flag = false;
		try {
			// When no pair exists at all, the second query is skipped and false is returned. The
			// inner call uses its own Statement.
			if (isExistMutexRoles(roleNo1, roleNo2, con)) {
				stmt = con.createStatement();
				// A pair counts as expired once ineff_date is at or before the current database
				// time. An open-ended pair never matches, because comparing a NULL ineff_date
				// gives no true result.
				rs = stmt
						.executeQuery("select *"
								+ " from TAB_ROLE_MUTEX"
								+ " where (("
								+ "role_no_1"
								+ "="
								+ roleNo1
								+ " and "
								+ "role_no_2"
								+ "="
								+ roleNo2
								+ ") or ("
								+ "role_no_1"
								+ "="
								+ roleNo2
								+ " and "
								+ "role_no_2"
								+ "="
								+ roleNo1
								+ ")) and ineff_date<=(select sysdate from dual)");

				if (rs.next()) {
					flag = true;
				}
			}
		} catch (FLException e) {
			throw e;
		} catch (Exception e) {
			throw new SysException("判断角色对是否是失效互斥角色对，数据库异常", e);

		} finally {
			DBUtil.freeStatement(stmt);
		}

		return flag;
	}

	/**
	 * 判断是否是当前有效互斥角色对
	 * 
	 * @param roleNo1
	 *            int
	 * @param roleNo2
	 *            int
	 * @param con
	 *            Connection
	 * @return boolean true 是当前有效互斥角色对 false 不是
	 * @throws FLException
	 */
	@Override
	public boolean isEffMutexRoles(int roleNo1, int roleNo2, Connection con)
			throws FLException {
		Statement stmt = null;
		ResultSet rs = null;
		boolean flag = false;
		try {
			if (isExistMutexRoles(roleNo1, roleNo2, con)) {
				stmt = con.createStatement();
				// The effective window is eff_date <= now and (no end, or end > now). At the
				// instant ineff_date equals sysdate, this returns false while isInEffMutexRoles
				// returns true, so each instant puts a pair in exactly one of the two states.
				rs = stmt
						.executeQuery("select *"
								+ " from TAB_ROLE_MUTEX"
								+ " where (("
								+ "role_no_1"
								+ "="
								+ roleNo1
								+ " and "
								+ "role_no_2"
								+ "="
								+ roleNo2
								+ ") or ("
								+ "role_no_1"
								+ "="
								+ roleNo2
								+ " and "
								+ "role_no_2"
								+ "="
								+ roleNo1
								+ ")) and eff_date<=(select sysdate from dual) and (ineff_date is null or ineff_date>(select sysdate from dual))");

				if (rs.next()) {
					flag = true;
				}
			}
		} catch (FLException e) {
			throw e;
		} catch (Exception e) {
			throw new SysException("判断角色对是否是当前有效互斥角色对，数据库异常", e);
		} finally {
			DBUtil.freeStatement(stmt);
		}

		return flag;
	}

	/**
	 * 判断是否是预设状态互斥角色对
	 * 
	 * @param roleNo1
	 *            int
	 * @param roleNo2
	 *            int
	 * @param con
	 *            Connection
	 * @return boolean true 是预设状态互斥角色对 false 不是
	 * @throws FLException
	 */
	@Override
	public boolean isPrepMutexRoles(int roleNo1, int roleNo2, Connection con)
			throws FLException {
		Statement stmt = null;
		ResultSet rs = null;
		boolean flag = false;
		try {
			if (isExistMutexRoles(roleNo1, roleNo2, con)) {
				stmt = con.createStatement();
				// A preset pair is one whose eff_date is still in the future.
				// updatePrepMutexRoleEffTime and removePrepMutexRole use the same condition in
				// their WHERE clauses.
				rs = stmt
						.executeQuery("select " + "role_no_1"
								+ " from TAB_ROLE_MUTEX where (("
								+ "role_no_1" + "=" + roleNo1 + " and "
								+ "role_no_2" + "=" + roleNo2 + ") or ("
								+ "role_no_1" + "=" + roleNo2 + " and "
								+ "role_no_2" + "=" + roleNo1
								+ ")) and eff_date>(select sysdate from dual)");

				if (rs.next()) {
					flag = true;
				}
			}
		} catch (FLException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new SysException("判断互斥角色对是否是预设状态，数据库异常", e);

		} finally {
			DBUtil.freeStatement(stmt);
		}

		return flag;
	}

	/**
	 * 根据角色编号，从数据库中加载角色
	 * 
	 * @param roleNo
	 *            角色编号
	 * @param con
	 *            数据库连接
	 * @return 角色实体
	 * @throws FLException
	 */
	@Override
	public RolePrincipal loadByNo(int roleNo, Connection con)
			throws FLException {
		Statement stmt = null;
		ResultSet rs = null;
		RolePrincipal role = null;
		try {
			stmt = con.createStatement();
			// Returns null when no role has this number. insert and getRolePermissions rely on
			// that null.
			rs = stmt.executeQuery("select role_no,role_name,domain_no,product_no,parent_role_no,base,full_no"
					+ " from TAB_ROLE where role_no=" + roleNo);

			if (rs.next()) {
				role = new RolePrincipal();
				// getInt returns 0 for SQL NULL, so a role stored without parent_role_no is loaded
				// with parent 0.
				role.setNo(rs.getInt("role_no"));
				role.setName(rs.getString("role_name"));
				role.setDomainNo(rs.getInt("domain_no"));
				role.setProductNo(rs.getInt("product_no"));
				role.setParentRoleNo(rs.getInt("parent_role_no"));
				role.setBase(rs.getInt("base"));
				role.setFullNo(rs.getString("full_no"));
			}
		} catch (Exception e) {
			throw new SysException("加载角色，数据库异常");
		} finally {
			DBUtil.freeResource(stmt, rs);
		}

		return role;
	}

	/**
	 * 根据角色名称、产品号和域编号，从数据库中加载角色
	 * 
	 * @param roleName
	 *            角色名称
	 * @param productNo
	 *            产品号
	 * @param domainNo
	 *            域编号
	 * @param con
	 *            数据库连接
	 * @return 角色实体
	 * @throws FLException
	 */
	@Override
	public RolePrincipal loadByName(String roleName, int productNo,
			int domainNo, Connection con) throws FLException {
		Statement stmt = null;
		ResultSet rs = null;
		RolePrincipal role = null;
		try {
			stmt = con.createStatement();
			// Names are looked up within one product and domain, so the same name may exist under
			// another product or domain. The name is quoted with escapeSql, and only the first
			// matching row is loaded.
			rs = stmt.executeQuery("select role_no,role_name,domain_no,product_no,parent_role_no,base,full_no"
					+ " from TAB_ROLE where product_no=" + productNo
					+ " and domain_no=" + domainNo + " and role_name='"
					+ escapeSql(roleName) + "'");

			if (rs.next()) {
				role = new RolePrincipal();
				role.setNo(rs.getInt("role_no"));
				role.setName(rs.getString("role_name"));
				role.setDomainNo(rs.getInt("domain_no"));
				role.setProductNo(rs.getInt("product_no"));
				role.setParentRoleNo(rs.getInt("parent_role_no"));
				role.setBase(rs.getInt("base"));
				role.setFullNo(rs.getString("full_no"));
			}
		} catch (Exception e) {
			throw new SysException("加载角色，数据库异常");
		} finally {
			DBUtil.freeResource(stmt, rs);
		}

		return role;
	}

	/**
	 * 新建角色
	 * 
	 * @param roleO
	 *            角色对象
	 * @param con
	 *            数据库连接
	 * @throws FLException
	 */
	@Override
	public void insert(RolePrincipal roleO, Connection con)
			throws FLException {
		Statement stmt = null;
		try {
			String sql = null;
			// The duplicate-name check runs before any number is assigned, so a rejected insert
			// uses up no sequence value.
			RolePrincipal other = loadByName(roleO.getName(),
					roleO.getProductNo(), roleO.getDomainNo(), con);
			if (other != null) {
				throw new AppException("已经有同名角色存在,新建失败");
			}

			String newNo = null;
			// A non-zero number supplied by the caller is used as is, and the insert is refused
			// when a role with that number already exists.
			if (roleO.getNo() != 0) {
				newNo = String.valueOf(roleO.getNo());
				if (loadByNo(Integer.parseInt(newNo), con) != null) {
					throw new AppException("角色已经存在");
				}
			} else {
				// 取序列值，直到取得未被占用的角色编号
				newNo = DBUtil.getNextVal("TAB_ROLE_SEQ", con);
				while (loadByNo(Integer.parseInt(newNo), con) != null) {
					newNo = DBUtil.getNextVal("TAB_ROLE_SEQ", con);
				}
			}
			// The parent number is passed as text, so a parent of 0 becomes "0" and the path walk
			// starts at role 0, not at -1.
			String pno = makePath(String.valueOf(roleO.getParentRoleNo()),
					newNo, con);

			sql = "insert into TAB_ROLE"
					+ "(role_no,domain_no,role_name,product_no,parent_role_no,base,full_no) "
					+ "values("
					+ newNo
					+ ","
					+ roleO.getDomainNo()
					+ ",'"
					+ escapeSql(roleO.getName())
					+ "',"
					+ roleO.getProductNo()
					+ ","
					+ roleO.getParentRoleNo()
					+ ","
					+ roleO.getBase()
					+ ",'"
					+ pno
					+ "')";

			stmt = con.createStatement();
			stmt.executeUpdate(sql);
			// The final number is written back to roleO only after the insert succeeds, so the
			// caller can read a number that came from the sequence.
			roleO.setNo(Integer.parseInt(newNo));
		} catch (FLException e) {
			throw e;
		} catch (Exception e) {
			throw new SysException("新建角色,数据库异常", e);
		} finally {
			DBUtil.freeStatement(stmt);
		}

	}

	/**
	 * 修改角色
	 * 
	 * @param roleO
	 *            角色对象
	 * @param con
	 *            数据库连接
	 * @throws FLException
	 */
	@Override
	public void update(RolePrincipal roleO, Connection con)
			throws FLException {
		Statement stmt = null;
		String sql = null;
		try {
			RolePrincipal other = loadByName(roleO.getName(),
					roleO.getProductNo(), roleO.getDomainNo(), con);
			// Finding its own name is allowed; the update is refused only when another role in the
			// same product and domain already uses the name.
			if (other != null && roleO.getNo() != other.getNo()) {
				throw new AppException("角色名称重复,修改失败");
			}

			stmt = con.createStatement();
			// base is always written. The name is changed only when it is non-empty, so a null or
			// empty name keeps the stored one.
			sql = "update TAB_ROLE set base=" + roleO.getBase();
			if (roleO.getName() != null && roleO.getName().length() > 0) {
				sql += ",role_name='" + escapeSql(roleO.getName()) + "' ";
			}

			// 父角色号不为0时，同时更新父角色和完整路径
			if (roleO.getParentRoleNo() != 0) {
				// Only this row's full_no is rebuilt. Rows below it keep their old prefix, which
				// the full_no based child queries match against, until their paths are changed
				// separately, for example with changeFullPath.
				String pno = makePath(String.valueOf(roleO.getParentRoleNo()),
						String.valueOf(roleO.getNo()), con);
				sql += ",parent_role_no=" + roleO.getParentRoleNo()
						+ ",full_no='" + pno + "'";
			}

			sql += " where role_no=" + roleO.getNo();
			stmt.executeUpdate(sql);
		} catch (FLException e) {
			throw e;
		} catch (Exception e) {
			throw new SysException("修改角色,数据库异常", e);
		} finally {
			DBUtil.freeStatement(stmt);
		}
	}

	/**
	 * 删除角色
	 * 
	 * @param roleNo
	 *            角色编号
	 * @param con
	 *            数据库连接
	 * @throws FLException
	 */
	@Override
	public void delete(int roleNo, Connection con) throws FLException {
		Statement stmt = null;
		try {
			// A role that is still referenced by any of the five tables that isUsedRole checks
			// cannot be deleted.
			if (isUsedRole(roleNo, con)) {
				throw new AppException("编号为" + roleNo + "角色已经被使用，不能删除");
			}

			stmt = con.createStatement();

			// Mutex pairs are not among the usages checked above, so they are removed together
			// with the role and do not block the delete.
			String query = "delete TAB_ROLE_MUTEX where role_no_1=" + roleNo + " or role_no_2=" + roleNo;
			stmt.executeUpdate(query); // 删除与该角色有关的互斥角色

			query = "delete TAB_ROLE where role_no=" + roleNo;
			stmt.executeUpdate(query); // 删除该角色
		} catch (FLException e) {
			throw e;
		} catch (Exception e) {
			throw new SysException("删除角色,数据库异常", e);
		} finally {
			DBUtil.freeStatement(stmt);
		}
	}

	/**
	 * 改变角色的父角色，并重新生成该角色的完整路径
	 */
	@Override
	public void changeParentRole(RolePrincipal roleO, Connection con)
			throws FLException {
		Statement stmt = null;
		try {
			stmt = con.createStatement();
			// The path is computed from the new parent before the row is updated. As in update,
			// descendants keep their old full_no.
			String pno = makePath(String.valueOf(roleO.getParentRoleNo()),
					String.valueOf(roleO.getNo()), con);
			stmt.executeUpdate("update TAB_ROLE set parent_role_no="
					+ roleO.getParentRoleNo() + ",full_no='" + pno
					+ "' where role_no=" + roleO.getNo());

		} catch (FLException e) {
			throw e;
		} catch (Exception e) {
			throw new SysException("改变父角色,数据库异常", e);
		} finally {
			DBUtil.freeStatement(stmt);
		}
	}

	/**
	 * 修改角色的完整路径
	 * 
	 * @param roleNo
	 *            角色编号
	 * @param fullPath
	 *            角色完整路径
	 * @param con
	 *            数据库连接
	 * @throws FLException
	 */
	@Override
	public void changeFullPath(int roleNo, String fullPath, Connection con)
			throws FLException {
		Statement stmt = null;
		// Replaces the whole stored path with the given text, with quotes doubled. When no row has
		// roleNo, the update affects nothing and no error is raised.
		String query = "update TAB_ROLE set full_no='" + escapeSql(fullPath) + "'"
				+ " where role_no=" + roleNo;

		try {
			stmt = con.createStatement();
			stmt.executeUpdate(query);
		} catch (Exception e) {
			throw new SysException("修改角色完整路径,数据库异常", e);
		} finally {
			DBUtil.freeStatement(stmt);
		}
	}

	/**
	 * 设置互斥角色对
	 * 
	 * @param roleNo1
	 *            角色1
	 * @param roleNo2
	 *            角色2
	 * @param effDate
	 *            起始时间
	 * @param ineffDate
	 *            终止时间
	 * @param con
	 *            数据库连接
	 * @throws FLException
	 */
	@Override
	public void setMutexRoles(int roleNo1, int roleNo2, Date effDate,
			Date ineffDate, Connection con) throws FLException {
		Statement stmt = null;

		try {
			stmt = con.createStatement();
			// The formatted text must fit the YYYY-MM-DD HH24:MI:SS mask, because it is placed
			// directly into to_date.
			String effDateStr = TypeCastUtil.changeDateToString(effDate);
			String ineffDateStr = null;
			if (ineffDate != null && !"null".equals(ineffDate)
					&& !"".equals(ineffDate)) {
				// ineffDateStr stays null when ineffDate is null. The column is then left out of
				// the insert, so the stored pair has no end.
				ineffDateStr = TypeCastUtil.changeDateToString(ineffDate);
			}

			// The overlap test in isExistEffMutexRoles decides whether the pair may be stored. For
			// example, an existing open-ended (7,3) pair that starts before the new start date
			// blocks a new open-ended (3,7) pair.
			if (isExistEffMutexRoles(roleNo1, roleNo2, effDateStr,
					ineffDateStr, con)) {
				throw new AppException("互斥角色对已经存在，不能重复设置");
			}

			String strSql = "insert into TAB_ROLE_MUTEX";

			String strCol = "role_no_1,role_no_2,eff_date";

			// Produces values such as 3,7,to_date('<start>','YYYY-MM-DD HH24:MI:SS'), and the end
			// date is appended only when it was given.
			String strVal = roleNo1
					+ ","
					+ roleNo2
					+ ","
					+ "to_date('"
					+ effDateStr
					+ "'"
					+ ","
					+ "'YYYY-MM-DD HH24:MI:SS'"
					+ ")";

			if (ineffDateStr != null) {
				strCol += ",ineff_date";
				strVal += ",to_date('" + ineffDateStr + "'"
						+ "," + "'YYYY-MM-DD HH24:MI:SS'" + ")";
			}

			strSql += "(" + strCol + ")values(" + strVal + ")";

			stmt.executeUpdate(strSql);
		} catch (FLException e) {
			throw e;
		} catch (Exception e) {
			throw new SysException("设置互斥角色，数据库异常");
		} finally {
			DBUtil.freeStatement(stmt);
		}
	}

	/**
	 * 修改互斥角色对的有效期 方法内部判断是否是预设状态，不是则修改失败
	 * 
	 * @param roleNo1
	 *            角色1
	 * @param roleNo2
	 *            角色2
	 * @param effDate
	 *            起始时间
	 * @param ineffDate
	 *            终止时间
	 * @param con
	 *            数据库连接
	 * @throws FLException
	 */
	@Override
	public void updatePrepMutexRoleEffTime(int roleNo1, int roleNo2,
			Date effDate, Date ineffDate, Connection con) throws FLException {
		Statement stmt = null;

		try {
			String effDateStr = TypeCastUtil.changeDateToString(effDate);
			String ineffDateStr = "";
			if (ineffDate != null) {
				ineffDateStr = TypeCastUtil.changeDateToString(ineffDate);
			}
			stmt = con.createStatement();
			String strSql = "update TAB_ROLE_MUTEX";

			// eff_date is always rewritten, even when it is unchanged.
			String strVal = " eff_date="
					+ "to_date('" + effDateStr + "'" + ","
					+ "'YYYY-MM-DD HH24:MI:SS'" + ")";

			if (ineffDateStr != null) {
				strVal += ","
						+ "ineff_date="
						+ "to_date('" + ineffDateStr + "'"
						+ "," + "'YYYY-MM-DD HH24:MI:SS'"
						+ ")";
			}

			// The preset condition sits in the WHERE clause, so checking the state and changing
			// the row happen in one statement.
			strSql += " set " + strVal + " where ((role_no_1"
					+ "=" + roleNo1 + " and role_no_2"
					+ "=" + roleNo2 + ") or (role_no_1="
					+ roleNo2 + " and role_no_2="
					+ roleNo1 + "))" + " and "
					+
					/** *****判断是否是预设置状态******* */
					"eff_date>(select sysdate from dual)";

			/** *********判断是否是预设********** */

			if (stmt.executeUpdate(strSql) == 0) {
				throw new AppException("互斥角色对不是预设状态，修改失败！");
			}
		} catch (FLException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new SysException("修改预设互斥角色对有效期，数据库异常", e);
		} finally {
			DBUtil.freeStatement(stmt);
		}
	}

	/**
	 * 将生效互斥角色对置为失效 方法内部判断是否是有效状态，不是则修改失败
	 * 
	 * @param roleNo1
	 *            角色1
	 * @param roleNo2
	 *            角色2
	 * @param con
	 *            数据库连接
	 * @throws FLException
	 */
	@Override
	public void setEffMutexRolesIneff(int roleNo1, int roleNo2, Connection con)
			throws FLException {
		Statement stmt = null;

		try {
			stmt = con.createStatement();
			String strSql = "update TAB_ROLE_MUTEX";

			// One day divided by 3600*24 is one second, so right after this call isInEffMutexRoles
			// returns true and isEffMutexRoles returns false for the pair.
			String strVal = " ineff_date"
					+ "=(select sysdate-1/(3600*24) from dual)"; // 将终止日期修改为系统时间前一秒

			// Only pairs that are effective at this moment are ended; preset or already expired
			// pairs make the update count 0 and trigger the AppException.
			strSql += " set " + strVal + " where ((role_no_1"
					+ "=" + roleNo1 + " and role_no_2"
					+ "=" + roleNo2 + ") or (role_no_1="
					+ roleNo2 + " and role_no_2="
					+ roleNo1 + "))" + " and "
					+

					/** *****判断是否是有效状态******* */
					"eff_date<=(select sysdate from dual)"
					+ " and (ineff_date is null or "
					+ "ineff_date>(select sysdate from dual))";

			/** *********判断是否是有效状态********** */
			if (stmt.executeUpdate(strSql) == 0) {
				throw new AppException("互斥角色对不是有效状态，操作失败");
			}
		} catch (FLException e) {
			throw e;
		} catch (Exception e) {
			throw new SysException("将生效互斥角色对置为失效，数据库异常", e);
		} finally {
			DBUtil.freeStatement(stmt);
		}
	}

	/**
	 * 移除预设角色互斥关系 方法内部判断是否是预设状态，不是则修改失败
	 * 
	 * @param roleNo1
	 *            角色1
	 * @param roleNo2
	 *            角色2
	 * @param con
	 *            数据库连接
	 * @throws FLException
	 */
	@Override
	public void removePrepMutexRole(int roleNo1, int roleNo2, Connection con)
			throws FLException {
		Statement stmt = null;

		try {
			stmt = con.createStatement();
			// Only pairs that have not yet started are deleted. Effective or expired pairs stay in
			// the table and the call fails; an effective pair is ended through
			// setEffMutexRolesIneff.
			String sql = "delete "
					+ "TAB_ROLE_MUTEX"
					+ " where (("
					+ "role_no_1"
					+ "="
					+ roleNo1
					+ " and "
					+ "role_no_2"
					+ "="
					+ roleNo2
					+ ") or "
					+ "("
					+ "role_no_1"
					+ "="
					+ roleNo2
					+ " "
					+ "and "
					+ "role_no_2"
					+ "="
					+ roleNo1
					+ ")) "
					+ "and "
					+
					/** *****判断是否是预设置状态******* */
					"eff_date>(select sysdate from dual)";

			/** *********判断是否是预设********** */

			if (stmt.executeUpdate(sql) == 0) {
				throw new AppException("互斥角色对不是预设状态，操作失败！");
			}
		} catch (FLException e) {
			throw e;
		} catch (Exception e) {
			throw new SysException("移除预设角色互斥关系，数据库异常", e);
		} finally {
			DBUtil.freeStatement(stmt);
		}
	}

	/**
	 * 修改有效互斥角色对的失效时间 方法内部判断是否是有效状态，不是则修改失败
	 * 
	 * @param roleNo1
	 *            角色1
	 * @param roleNo2
	 *            角色2
	 * @param ineffDate
	 *            失效时间
	 * @param con
	 *            数据库连接
	 * @throws FLException
	 */
	@Override
	public void updateEffMutexRolesIneffDate(int roleNo1, int roleNo2,
			Date ineffDate, Connection con) throws FLException {
		Statement stmt = null;

		try {
			String ineffDateStr = "";
			if (ineffDate != null) {
				ineffDateStr = TypeCastUtil.changeDateToString(ineffDate);
			}
			stmt = con.createStatement();

			String strSql = "update TAB_ROLE_MUTEX";

			// The new end date is not compared with the current time, so it may also lie in the
			// past. The filter below looks only at the pair's current state.
			String strVal = " ineff_date=" + "to_date('"
					+ ineffDateStr + "'" + "," + "'YYYY-MM-DD HH24:MI:SS'" + ")";

			// The WHERE clause requires the pair to be effective now, so the state check and the
			// change happen in one statement, as in setEffMutexRolesIneff.
			strSql += " set" + strVal + " where ((role_no_1"
					+ "=" + roleNo1 + " and role_no_2"
					+ "=" + roleNo2 + ") or (role_no_1="
					+ roleNo2 + " and role_no_2="
					+ roleNo1 + "))" + " and "
					+
					/** *****判断是否是有效状态******* */
					"eff_date<=(select sysdate from dual)"
					+ " and (ineff_date is null or "
					+ "ineff_date>(select sysdate from dual))";

			/** *********判断是否是有效状态********** */
			if (stmt.executeUpdate(strSql) == 0) {
				throw new AppException("互斥角色对不是有效状态，操作失败！");
			}
		} catch (FLException e) {
			throw e;
		} catch (Exception e) {
			throw new SysException("修改有效互斥角色对的失效时间，数据库异常", e);
		} finally {
			DBUtil.freeStatement(stmt);
		}
	}

	/**
	 * 查询指定域和产品下的所有角色
	 * 
	 * @param domainNo
	 *            域编号
	 * @param productNo
	 *            产品编号
	 * @param con
	 *            数据库连接
	 * @return 角色集合
	 * @throws FLException
	 */
	@Override
	public RolePrincipal[] getDomainProductRoles(int domainNo, int productNo,
			Connection con) throws FLException {
		Statement stmt = null;
		ResultSet rs = null;
		List roles = null;
		RolePrincipal role = null;
		try {
			stmt = con.createStatement();
			// Returns every role of one domain and product, mapped the same way as in loadByNo.
			// The result is an empty array, never null, when no role matches.
			rs = stmt.executeQuery("select role_no,role_name,domain_no,product_no,parent_role_no,base,full_no"
					+ " from TAB_ROLE where domain_no=" + domainNo
					+ " and product_no=" + productNo);

			roles = new ArrayList();
			while (rs.next()) {
				role = new RolePrincipal();
				role.setNo(rs.getInt("role_no"));
				role.setName(rs.getString("role_name"));
				role.setDomainNo(rs.getInt("domain_no"));
				role.setProductNo(rs.getInt("product_no"));
				role.setParentRoleNo(rs.getInt("parent_role_no"));
				role.setBase(rs.getInt("base"));
				role.setFullNo(rs.getString("full_no"));
				roles.add(role);
			}
		} catch (Exception e) {
			throw new SysException("查询产品下所有角色，数据库异常", e);
		} finally {
			DBUtil.freeResource(stmt, rs);
		}

		return (RolePrincipal[]) roles.toArray(new RolePrincipal[0]);
	}

	/**
	 * 查询指定域下的所有角色
	 * 
	 * @param domainNo
	 *            域编号
	 * @param con
	 *            数据库连接
	 * @return 角色集合
	 * @throws FLException
	 */
	@Override
	public RolePrincipal[] queryDomainRoles(int domainNo, Connection con)
			throws FLException {
		Statement stmt = null;
		ResultSet rs = null;
		List roles = null;
		RolePrincipal role = null;
		try {
			stmt = con.createStatement();
			// Same mapping as getDomainProductRoles, filtered by domain only.
			rs = stmt.executeQuery("select role_no,role_name,domain_no,product_no,parent_role_no,base,full_no"
					+ " from TAB_ROLE where domain_no=" + domainNo);

			roles = new ArrayList();
			while (rs.next()) {
				role = new RolePrincipal();
				role.setNo(rs.getInt("role_no"));
				role.setName(rs.getString("role_name"));
				role.setDomainNo(rs.getInt("domain_no"));
				role.setProductNo(rs.getInt("product_no"));
				role.setParentRoleNo(rs.getInt("parent_role_no"));
				role.setBase(rs.getInt("base"));
				role.setFullNo(rs.getString("full_no"));
				roles.add(role);
			}
		} catch (Exception e) {
			throw new SysException("查询域下所有角色，数据库异常", e);
		} finally {
			DBUtil.freeResource(stmt, rs);
		}

		return (RolePrincipal[]) roles.toArray(new RolePrincipal[0]);
	}

	/**
	 * 查询所有角色
	 * 
	 * @param con
	 *            Connection
	 * @return RolePrincipal[]
	 * @throws FLException
	 */
	@Override
	public RolePrincipal[] queryAllRoles(Connection con) throws FLException {
		Statement stmt = null;
		ResultSet rs = null;
		List roles = null;
		RolePrincipal role = null;
		try {
			stmt = con.createStatement();
			// Reads the whole table with no filter, so the size of the result grows with TAB_ROLE.
			rs = stmt.executeQuery("select role_no,role_name,domain_no,product_no,parent_role_no,base,full_no"
					+ " from TAB_ROLE");

			roles = new ArrayList();

			while (rs.next()) {
				role = new RolePrincipal();
				role.setNo(rs.getInt("role_no"));
				role.setName(rs.getString("role_name"));
				role.setDomainNo(rs.getInt("domain_no"));
				role.setProductNo(rs.getInt("product_no"));
				role.setParentRoleNo(rs.getInt("parent_role_no"));
				role.setBase(rs.getInt("base"));
				role.setFullNo(rs.getString("full_no"));
				roles.add(role);
			}

		} catch (Exception e) {
			throw new SysException("查询所有角色，数据库异常", e);
		} finally {
			DBUtil.freeResource(stmt, rs);
		}

		return (RolePrincipal[]) roles.toArray(new RolePrincipal[0]);
	}

	/**
	 * 根据角色查询被授予该角色的操作员
	 * 
	 * @param roleNo
	 *            角色编号
	 * @param con
	 *            数据库连接
	 * @return 该角色的操作员
	 * @throws FLException
	 */
	@Override
	public OperatorPrincipal[] getRoleOperators(int roleNo, Connection con)
			throws FLException {
		Statement stmt = null;
		ResultSet rs = null;
		Statement subStmt = null;
		ResultSet subRs = null;
		Statement tempStmt = null;
		ResultSet tempRs = null;

		OperatorPrincipal operator = null;
		List ops = new ArrayList();

		try {
			stmt = con.createStatement();

			int containerNo, operatorNo, domainNo;
			// Only assignments that are currently effective are read, using the same window as the
			// mutex checks but with sysdate used directly.
			rs = stmt
					.executeQuery("select operator_container_no,operator_no,domain_no"
							+ " from TAB_OPERATOR_ROLE where role_no=" + roleNo
							+ " and eff_date<=sysdate and (ineff_date is null or ineff_date>sysdate)");

			OperatorContainer oprContainer = null; // 操作员容器实体
			while (rs.next()) {
				containerNo = rs.getInt("operator_container_no");
				operatorNo = rs.getInt("operator_no");
				domainNo = rs.getInt("domain_no");
				subStmt = con.createStatement();
				// Each assignment names an operator container, and the container row gives the
				// table and the column names where the operator itself is stored. The operator
				// table therefore differs from row to row.
				subRs = subStmt.executeQuery("select "
						+ "container_no,table_name,id_col_name,name_col_name,domain_col_name,eff_date_col_name, ineff_date_col_name"
						+ " from TAB_OPERATOR_CONTAINER where container_no="
						+ containerNo);
				if (subRs.next()) {
					oprContainer = new OperatorContainer();
					oprContainer.setNo(subRs.getInt("container_no"));
					oprContainer.setTableName(subRs.getString("table_name")
							.toUpperCase());
					oprContainer.setIdColName(subRs.getString("id_col_name"));
					oprContainer.setNameColName(subRs
							.getString("name_col_name"));
					oprContainer.setDomainColName(subRs
							.getString("domain_col_name"));
					oprContainer.setEffDateColName(subRs
							.getString("eff_date_col_name"));
					oprContainer.setIneffDateColName(subRs
							.getString("ineff_date_col_name"));

					tempStmt = con.createStatement();

					String sql;
					// Missing date columns are replaced by the literal '', so the result always
					// has the aliases name, eff_date and ineff_date. A column name configured as
					// the text "null" counts as missing.
					sql = "select " + oprContainer.getNameColName()
							+ " as name ";

					if (oprContainer.getEffDateColName() != null
							&& oprContainer.getEffDateColName().length() > 0
							&& !"null".equals(oprContainer.getEffDateColName())) {
						sql += ","
								+ oprContainer.getEffDateColName()
								+ " as eff_date";
					} else {
						sql += ", '' as eff_date";
					}
					
					if (oprContainer.getIneffDateColName() != null
							&& oprContainer.getIneffDateColName().length() > 0
							&& !"null".equals(oprContainer.getIneffDateColName())) {
						sql += ","
								+ oprContainer.getIneffDateColName()
								+ " as ineff_date";
					} else {
						sql += ", '' as ineff_date";
					}					

					// The operator is looked up by its id column. The table and column names come
					// from the container row and are placed into the SQL unquoted.
					sql += " from " + oprContainer.getTableName() + " where "
							+ oprContainer.getIdColName() + "=" + operatorNo;

					// The container's own validity window is applied only when its date columns
					// are configured. Operators outside that window, or missing from the table,
					// are not returned.
					if (oprContainer.getEffDateColName() != null
							&& oprContainer.getEffDateColName().length() > 0
							&& !"null".equals(oprContainer.getEffDateColName())) {
						sql += " and " + oprContainer.getEffDateColName()
								+ " <=sysdate";
					}					
				
					if(oprContainer.getIneffDateColName()!=null
						&& oprContainer.getIneffDateColName().length()>0
						&& !"null".equals(oprContainer.getIneffDateColName())	
					){
						sql += " and ("+oprContainer.getIneffDateColName()
								+ " is null or " + oprContainer.getIneffDateColName() + " >sysdate)";
					}

					tempRs = tempStmt.executeQuery(sql);

					// Every matching row becomes an operator, each with the assignment's operator
					// number and domain and the shared container object.
					while (tempRs.next()) {
						operator = new OperatorPrincipal();
						operator.setNo(operatorNo);
						operator.setName(tempRs.getString("name"));
						operator.setDomainNo(domainNo);
						operator.setOperatorContainer(oprContainer);

						String temp = null;
						temp = tempRs.getString("eff_date");
						// A date is parsed only when a value was read; otherwise that date on the
						// operator is left unset.
						if (temp != null) {
						operator.setEffDate(TypeCastUtil.changeStrToDate(temp));
						}
						temp = tempRs.getString("ineff_date");
						if (temp != null) {	
						operator.setIneffDate(TypeCastUtil.changeStrToDate(temp));
						}						
						ops.add(operator);
					}
					DBUtil.freeResource(tempStmt, tempRs);
				}
				// When the container row is missing, the assignment is skipped and no operator is
				// added.
				DBUtil.freeResource(subStmt, subRs);
			}

			DBUtil.freeResource(stmt, rs);
		} catch (FLException e) {
			throw e;
		} catch (Exception e) {
			throw new SysException("查询角色操作员，数据库异常", e);
		} finally {
			DBUtil.freeResource(tempStmt, tempRs);
			DBUtil.freeResource(subStmt, subRs);
			DBUtil.freeResource(stmt, rs);
		}

		return (OperatorPrincipal[]) ops.toArray(new OperatorPrincipal[0]);
	}

	/**
	 * 查询从根角色到该角色路径上所有角色的所有权限
	 * 
	 * @param roleNo
	 *            角色编号
	 * @param con
	 *            数据库连接
	 * @return InternalPermission[] 权限数组
	 * @throws FLException
	 */
	@Override
	public InternalPermission[] getRolePermissions(int roleNo, Connection con)
			throws FLException {
		Statement stmt = null;
		ResultSet rs = null;
		ResultSet subRs = null;
		Statement tempStmt = null;

		InternalPermission permission = null;
		List perms = null;

		try {
			RolePrincipal role = loadByNo(roleNo, con);

			if (role == null) {
				// An unknown role number is reported as a rule violation, not as a database error.
				throw new AppException("角色不存在");
			}

			String[] NOs = role.getFullNo().split("\\.");

			if (NOs == null || NOs.length == 0) {
				// When splitting yields no elements, the method falls back to the role's own
				// number, so at least the directly granted permissions are queried.
				NOs = new String[]{String.valueOf(role.getNo())};
			}

			stmt = con.createStatement();

			perms = new ArrayList();

			for (int i = 0; i < NOs.length; i++) {
				// A grant counts only when its authority's type matches its container's type. The
				// same permission reached through several levels of the path appears once per
				// level.
				rs = stmt
						.executeQuery("select "
								+ "c.container_no,c.table_name,c.id_col_name,c.name_col_name,"
								+ " a.opobject_no,b.auth,b.auth_name "
								+ "from TAB_OPOBJECT_ROLE a,TAB_OPOBJECT_AUTH b,TAB_OPOBJECT_CONTAINER c "
								+ "where a.auth=b.auth and a.opobject_container_no=c.container_no and b.type_no=c.type_no and "
								+ "a.role_no=" + NOs[i]);
				OpObject resource = null;
				OpObjectContainer rContainer = null;

				String nameColName; // 资源名称字段
				String tableName; // 资源对象表
				String idColName; // 资源标识字段
				int resourceNo; // 资源编号
				int rContainerNo; // 资源容器编号
				tempStmt = con.createStatement();
					
				while (rs.next()) {
					nameColName = rs.getString("name_col_name");
					tableName = rs.getString("table_name").toUpperCase();
					idColName = rs.getString("id_col_name");
					resourceNo = rs.getInt("opobject_no");
					rContainerNo = rs.getInt("container_no");
					// The resource's display name is read from the table that its container names.
					// A grant whose resource row is missing produces no permission.
					subRs = tempStmt.executeQuery("select " + nameColName
							+ " as name from " + tableName + " where "
							+ idColName + "=" + resourceNo);

					if (subRs.next()) {
						resource = new OpObject();
						resource.setNo(resourceNo);
						resource.setName(subRs.getString("name"));
						// The domain comes from the role, not from the grant row, unlike
						// getRoleSelfPermissions.
						resource.setDomainNo(role.getDomainNo());
						rContainer = new OpObjectContainer();
						rContainer.setNo(rContainerNo);
						resource.setOpObjectContainer(rContainer);
						permission = new InternalPermission();
						permission.setResource(resource);
						permission.setAction(rs.getInt("auth"));
						permission.setActionName(rs.getString("auth_name"));
						perms.add(permission);
					}
				}
				DBUtil.freeResource(tempStmt, subRs);
			}
		} catch (FLException e) {
			throw e;
		} catch (Exception e) {
			throw new SysException("查询角色权限，数据库异常", e);

		} finally {
			DBUtil.freeResource(tempStmt, subRs);
			DBUtil.freeResource(stmt, rs);
		}

		return (InternalPermission[]) perms.toArray(new InternalPermission[0]);
	}

	/**
	 * 查询直接授予该角色的权限
	 * 
	 * @param roleNo
	 *            角色编号
	 * @param con
	 *            数据库连接
	 * @return InternalPermission[] 权限数组
	 * @throws FLException
	 */
	@Override
	public InternalPermission[] getRoleSelfPermissions(int roleNo, Connection con)
			throws FLException {
		Statement stmt = null;
		Statement sub = null;
		ResultSet rs = null;
		ResultSet sub_rs = null;
		List perms = new ArrayList();
		InternalPermission permission = null;
		try {
			stmt = con.createStatement();
			
			// Reads only grants made to this role, not to its ancestors, and also selects the
			// grant's own domain_no.
			rs = stmt
					.executeQuery("select "
							+ "c.container_no,c.table_name,c.id_col_name,c.name_col_name,"
							+ " a.opobject_no,a.domain_no,b.auth,b.auth_name "
							+ "from TAB_OPOBJECT_ROLE a,TAB_OPOBJECT_AUTH b,TAB_OPOBJECT_CONTAINER c "
							+ "where a.auth=b.auth and a.opobject_container_no=c.container_no and b.type_no=c.type_no and "
							+ "a.role_no=" + roleNo);
			String nameColName; // 资源名称字段
			String tableName; // 资源对象表
			String idColName; // 资源标识字段
			int resourceNo; // 资源编号
			int oContainerNo; // 资源容器编号
			OpObject opObj = null;
			int domainNo = 1;
			sub = con.createStatement();
			OpObjectContainer oContainer = null;
			while (rs.next()) {
				nameColName = rs.getString("name_col_name");
				tableName = rs.getString("table_name").toUpperCase();
				idColName = rs.getString("id_col_name");
				resourceNo = rs.getInt("opobject_no");
				oContainerNo = rs.getInt("container_no");
				// The domain is taken from each grant row, replacing the starting value of 1.
				domainNo = rs.getInt("domain_no");
				
				// Same per-container name lookup as in getRolePermissions; a grant whose resource
				// row is missing is left out.
				sub_rs = sub.executeQuery("select " + nameColName
						+ " as name from " + tableName + " where "
						+ idColName + "=" + resourceNo);
				if (sub_rs.next()) {
					opObj = new OpObject();
					opObj.setNo(resourceNo);
					opObj.setName(sub_rs.getString("name"));
					opObj.setDomainNo(domainNo);
					oContainer = new OpObjectContainer();
					oContainer.setNo(oContainerNo);
					opObj.setOpObjectContainer(oContainer);
					permission = new InternalPermission();
					permission.setResource(opObj);
					permission.setAction(rs.getInt("auth"));
					permission.setActionName(rs.getString("auth_name"));
					perms.add(permission);
				}
			}
		} catch (Exception e) {
			throw new SysException("查询角色自身权限，数据库异常", e);
		} finally {
			DBUtil.freeResource(stmt, rs);
			DBUtil.freeResource(sub, sub_rs);
		}

		return (InternalPermission[]) perms.toArray(new InternalPermission[0]);
	}

	/**
	 * 获得角色所属组
	 * 
	 * @param roleNo
	 *            角色编号
	 * @param con
	 *            数据库连接
	 * @return 角色组数组
	 * @throws FLException
	 */
	@Override
	public RoleGroup[] getRoleGroup(int roleNo, Connection con)
			throws FLException {
		Statement stmt = null;
		ResultSet rs = null;
		List groups = null;
		RoleGroup group = null;

		try {
			stmt = con.createStatement();

			// Joins the role's group assignments with the group table, so an assignment that
			// points at a group missing from TAB_ROLEGROUP is not returned.
			String query = "select b.role_group_no,b.role_group_name,b.domain_no from "
					+ "TAB_ROLEGROUP_ASSIGN a,TAB_ROLEGROUP b  where a.role_no="
					+ roleNo + " and a.role_group_no=b.role_group_no";
			rs = stmt.executeQuery(query);
			groups = new ArrayList();
			while (rs.next()) {
				group = new RoleGroup();
				group.setGroupNo(rs.getInt("role_group_no"));
				group.setGroupName(rs.getString("role_group_name"));
				group.setDomainNo(rs.getInt("domain_no"));
				groups.add(group);
			}

		} catch(Exception e) {
			e.printStackTrace();
			throw new SysException("查询角色所属组，数据库异常");
		} finally {
			DBUtil.freeResource(stmt, rs);
		}

		return (RoleGroup[]) groups.toArray(new RoleGroup[0]);
	}

	/**
	 * 查找所有指定角色的有效互斥角色
	 * 
	 * @param roleNo
	 *            角色编号
	 * @param con
	 *            数据库连接
	 * @return 互斥角色组
	 * @throws FLException
	 */
	@Override
	public RolePrincipal[] getEffMutexRoles(int roleNo, Connection con)
			throws FLException {
		Statement stmt = null;
		ResultSet rs = null;
		List roles = null;
		RolePrincipal role = null;
		try {
			stmt = con.createStatement();
			// The CASE picks the other member of each pair; for roleNo 3, both (3,7) and (7,3)
			// yield 7. Because the query uses IN, a role that appears in several such pairs is
			// returned once.
			String query = "select * from TAB_ROLE where role_no in "
					+ "(select case role_no_1 when " + roleNo + " then role_no_2 "
					+ "else role_no_1 end role from " + "TAB_ROLE_MUTEX"
					+ " where ((role_no_1=" + roleNo + " or role_no_2=" + roleNo + ")) "
					+ "and eff_date<=(select sysdate from dual) and (ineff_date is null or "
					+ "ineff_date>(select sysdate from dual)))";
			rs = stmt.executeQuery(query);

			roles = new ArrayList();
			while (rs.next()) {
				role = new RolePrincipal();
				role.setNo(rs.getInt("role_no"));
				role.setName(rs.getString("role_name"));
				role.setDomainNo(rs.getInt("domain_no"));
				role.setProductNo(rs.getInt("product_no"));
				role.setParentRoleNo(rs.getInt("parent_role_no"));
				role.setBase(rs.getInt("base"));
				role.setFullNo(rs.getString("full_no"));
				roles.add(role);
			}
		} catch (Exception e) {
			throw new SysException("查询有效互斥角色，数据库异常");
		} finally {
			DBUtil.freeResource(stmt, rs);
		}

		return (RolePrincipal[]) roles.toArray(new RolePrincipal[0]);
	}

	/**
	 * 查找所有指定角色的无效互斥角色
	 * 
	 * @param roleNo
	 *            角色编号
	 * @param con
	 *            数据库连接
	 * @return 互斥角色组
	 * @throws FLException
	 */
	@Override
	public RolePrincipal[] getIneffMutexRoles(int roleNo, Connection con)
			throws FLException {
		Statement stmt = null;
		ResultSet rs = null;
		List roles = null;
		RolePrincipal role = null;
		try {
			stmt = con.createStatement();
			// Uses a strict comparison, so a pair whose end equals the current instant is not
			// listed here, while isInEffMutexRoles already counts it as expired. Open-ended pairs
			// never appear.
			String query = "select * from TAB_ROLE where role_no in "
					+ "(select case role_no_1 when " + roleNo + " then role_no_2 "
					+ "else role_no_1 end role from " + "TAB_ROLE_MUTEX"
					+ " where ((role_no_1=" + roleNo + " or role_no_2=" + roleNo + ")) "
					+ "and ineff_date<(select sysdate from dual))";

			rs = stmt.executeQuery(query);

			roles = new ArrayList();
			while (rs.next()) {
				role = new RolePrincipal();
				role.setNo(rs.getInt("role_no"));
				role.setName(rs.getString("role_name"));
				role.setDomainNo(rs.getInt("domain_no"));
				role.setProductNo(rs.getInt("product_no"));
				role.setParentRoleNo(rs.getInt("parent_role_no"));
				role.setBase(rs.getInt("base"));
				role.setFullNo(rs.getString("full_no"));
				roles.add(role);
			}
		} catch (Exception e) {
			throw new SysException("查询无效互斥角色，数据库异常");
		} finally {
			DBUtil.freeResource(stmt, rs);
		}

		return (RolePrincipal[]) roles.toArray(new RolePrincipal[0]);
	}

	/**
	 * 查找指定角色的所有下属角色(全部子角色)
	 * 
	 * @param roleNo
	 *            角色编号
	 * @param con
	 *            数据库连接
	 * @return 下属角色组
	 * @throws FLException
	 */
	@Override
	public RolePrincipal[] getAllChildrenRoles(int roleNo, Connection con)
			throws FLException {
		Statement stmt = null;
		ResultSet rs = null;
		List roles = null;
		RolePrincipal role = null;
		try {
			// The role must exist, because its full_no is the prefix for the search below.
			RolePrincipal roleP = loadByNo(roleNo, con);

			stmt = con.createStatement();
			String query = "select role_no,role_name,domain_no,product_no,parent_role_no,base,full_no"
					+ " from TAB_ROLE where full_no like '"
					+ roleP.getFullNo() + ".%' and role_no<>"
					+ roleNo; // 排除角色本身
			rs = stmt.executeQuery(query);

			roles = new ArrayList();
			while (rs.next()) {
				role = new RolePrincipal();
				role.setNo(rs.getInt("role_no"));
				role.setName(rs.getString("role_name"));
				role.setDomainNo(rs.getInt("domain_no"));
				role.setProductNo(rs.getInt("product_no"));
				role.setParentRoleNo(rs.getInt("parent_role_no"));
				role.setBase(rs.getInt("base"));
				role.setFullNo(rs.getString("full_no"));
				roles.add(role);
			}
		} catch (Exception e) {
			throw new SysException("查找子角色，数据库异常", e);
		} finally {
			DBUtil.freeResource(stmt, rs);
		}

		return (RolePrincipal[]) roles.toArray(new RolePrincipal[0]);
	}

	/**
	 * 查找指定角色的直接下属角色
	 * 
	 * @param roleNo
	 *            角色编号
	 * @param con
	 *            数据库连接
	 * @return 下属角色组
	 * @throws FLException
	 */
	@Override
	public RolePrincipal[] getDirectChildrenRoles(int roleNo, Connection con)
			throws FLException {
		Statement stmt = null;
		ResultSet rs = null;
		List roles = null;
		RolePrincipal role = null;
		try {
			stmt = con.createStatement();
			// Uses parent_role_no rather than full_no, so the direct children are found even when
			// stored paths are out of date.
			String query = "select role_no,role_name,domain_no,product_no,parent_role_no,base,full_no"
					+ " from TAB_ROLE where parent_role_no=" + roleNo;
			rs = stmt.executeQuery(query);

			roles = new ArrayList();
			while (rs.next()) {
				role = new RolePrincipal();
				role.setNo(rs.getInt("role_no"));
				role.setName(rs.getString("role_name"));
				role.setDomainNo(rs.getInt("domain_no"));
				role.setProductNo(rs.getInt("product_no"));
				role.setParentRoleNo(rs.getInt("parent_role_no"));
				role.setBase(rs.getInt("base"));
				role.setFullNo(rs.getString("full_no"));
				roles.add(role);
			}
		} catch (Exception e) {
			throw new SysException("查找直接子角色，数据库异常", e);
		} finally {
			DBUtil.freeResource(stmt, rs);
		}

		return (RolePrincipal[]) roles.toArray(new RolePrincipal[0]);
	}

	/**
	 * 查找指定角色的非直接下属角色
	 * 
	 * @param roleNo
	 *            角色编号
	 * @param con
	 *            数据库连接
	 * @return 下属角色组
	 * @throws FLException
	 */
	@Override
	public RolePrincipal[] getNonDirectChildrenRoles(int roleNo, Connection con)
			throws FLException {
		Statement stmt = null;
		ResultSet rs = null;
		List roles = null;
		RolePrincipal role = null;
		try {
			RolePrincipal roleP = loadByNo(roleNo, con);

			stmt = con.createStatement();
			String query = "select role_no,role_name,domain_no,product_no,parent_role_no,base,full_no"
					+ " from TAB_ROLE where full_no like '"
					+ roleP.getFullNo() + ".%' and parent_role_no<>" + roleNo
					+ " and role_no<>" + roleNo;
			rs = stmt.executeQuery(query);
			roles = new ArrayList();
			while (rs.next()) {
				role = new RolePrincipal();
				role.setNo(rs.getInt("role_no"));
				role.setName(rs.getString("role_name"));
				role.setDomainNo(rs.getInt("domain_no"));
				role.setProductNo(rs.getInt("product_no"));
				role.setParentRoleNo(rs.getInt("parent_role_no"));
				role.setBase(rs.getInt("base"));
				role.setFullNo(rs.getString("full_no"));
				roles.add(role);
			}

		} catch (Exception e) {
			throw new SysException("查找非直接子角色，数据库异常", e);
		} finally {
			DBUtil.freeResource(stmt, rs);
		}

		return (RolePrincipal[]) roles.toArray(new RolePrincipal[0]);
	}
}
