/*
 * Stores and reads roles in a MySQL schema over plain JDBC: role rows in TAB_ROLE, each carrying a
 * dotted full_no path of its ancestors, and time-bounded mutual-exclusion pairs in TAB_ROLE_MUTEX.
 * Every public method takes the caller's Connection and runs its SQL on it. It frees only the
 * statements and result sets it opened, so commits and transaction boundaries stay with the
 * caller. insert, update and changeParentRole build full_no through recursiveMakePath, and the
 * inherited-permission and descendant queries read that path back. A mutex row counts as preset
 * while eff_date is in the future, effective from eff_date until ineff_date, and ineffective once
 * ineff_date has passed.
 */
package com.cyveno.sysmanage.security.spi.impl.dao.impl.mysql;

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
import java.util.Iterator;
import java.util.List;

/**
 * Has no fields, so each call's state lives only in its local variables and in the connection it
 * is given.
 */
public class RoleDAOImpl implements RoleDao {

	/**
	 * 判断角色是否已经被使用
	 * 
	 * @param roleNo
	 *            角色编号
	 * @return true表示使用了,false表示没被使用
	 * @throws FLException
	 */
	private boolean isUsedRole(int roleNo, java.sql.Connection connection)
			throws FLException {
		String sql;
		java.sql.Statement stmt = null;
		java.sql.ResultSet rs = null;
		boolean flag = false;
		try {
			// One statement serves all five lookups. Running a new query on the same Statement
			// closes its previous ResultSet under JDBC, so only the last one is left for the
			// finally block. The checks stop at the first table that has a row for the role: group
			// assignment, operator assignment, operation-object assignment, then the two history
			// tables.
			stmt = connection.createStatement();
			sql = "select role_group_no from TAB_ROLEGROUP_ASSIGN where role_no=" + roleNo;
			rs = stmt.executeQuery(sql);
			if (rs.next()) {
				return true;
			}
			// History tables count as use too, so a role that was assigned once and later removed
			// still cannot be deleted.
			sql = "select role_no from TAB_OPERATOR_ROLE where role_no=" + roleNo;
			rs = stmt.executeQuery(sql);
			if (rs.next()) {
				return true;
			}
            sql = "select role_no from TAB_OPOBJECT_ROLE where role_no=" + roleNo;
            rs = stmt.executeQuery(sql);
            if(rs.next())
                return true;
            sql = "select role_no from TAB_OPERATOR_ROLE_HIS where role_no=" + roleNo;
            rs = stmt.executeQuery(sql);
            if(rs.next())
                return true;
            sql = "select role_no from TAB_OPOBJECT_ROLE_HIS where role_no=" + roleNo;
            rs = stmt.executeQuery(sql);
            if(rs.next())
                return true;
		} catch (Exception e) {
			// The stack trace goes to standard error. The SysException carries only the message,
			// not the cause.
			e.printStackTrace();
			throw new SysException("判断角色是否已经被使用，数据库异常");
		} finally {
			DBUtil.freeResource(stmt, rs);
		}
		// flag is never set inside the try, so reaching this line means none of the five tables
		// referenced the role, and the result is false.
		return flag;
	}
	
    /**
     * 判断指定角色对在给定有效期内是否已经存在互斥关系。
     * ****此方法没有检查参数合法性，调用本方法前，确保连接可用，参数合法。
     * @param roleNo1
     * @param roleNo2
     * @param effDate      已加引号的生效时间
     * @param ineffDate    已加引号的失效时间
     *                           或null;
     * @param connection
     * @return             true 表示存在，false表示不存在。
     * @throws FLException
     */
    private boolean isExistEffMutexRoles(int roleNo1,
                                 int roleNo2,
                                 String effDate,
                                 String ineffDate,
                                 java.sql.Connection connection)throws FLException{
        Statement stmt=null;
        String sql="";
        ResultSet rs=null;
        boolean flag=false;
        try{
            stmt=connection.createStatement();
            // Finds a row for the pair, in either order, whose period covers the new one. Its
            // eff_date is at or before the new start. Its ineff_date is null, or, when the new end
            // is given, at or after the new end. Both dates arrive already quoted as SQL
            // literals.
            sql="select role_no_1 from TAB_ROLE_MUTEX where "
                    +"((role_no_1="+roleNo1+" and role_no_2="+roleNo2+")"
                   +" or (role_no_1="+roleNo2+" and role_no_2="+roleNo1+"))"
                   +" and eff_date<="+effDate;
            // Example with day numbers: an existing row for the pair runs from day 1 with no end.
            // A new request from day 5 to day 9 matches, because 1 <= 5 and the open end covers
            // day 9. A new request from day 0 does not match, because day 1 is later than day 0.
            // With no new end, only rows that are themselves open-ended count.
            if(ineffDate==null||ineffDate.length()==0)
                sql+=" and ineff_date is null";
            else
                sql+=" and (ineff_date is null or ineff_date>="+ineffDate+")";
            rs=stmt.executeQuery(sql);
            if(rs.next())
                flag=true;
        }catch(Exception e){
            // Only the message reaches the caller; the underlying SQL error is not attached.
            throw new SysException("判断互斥角色对是否存在，数据库异常");
        }finally{
            DBUtil.freeResource(stmt,rs);
        }
        return flag;
    }

	/**
	 * 递归建立角色的完整路径
	 * 
	 * @param roleNo角色编号
	 * @param list
	 *            列表
	 * @throws FLException
	 */
	private void recursiveMakePath(String roleNo, List list,
			java.sql.Connection connection) throws FLException {
		// Walks up the parent chain from roleNo. Each role is put in front of the ones found so far,
		// so the list runs from the top down to the starting role. Example: role 5 has parent 1, and
		// role 1 has parent 0 with no role 0, so starting at "5" gives [1, 5]. The walk stops when
		// the parent number matches no TAB_ROLE row. Each level opens its own statement and keeps it
		// open while the deeper levels run.
		String sql;
		java.sql.Statement stmt = null;
		java.sql.ResultSet rs = null;
		try {
			sql =
					"select role_no,role_name,domain_no,product_no,parent_role_no,base,full_no from TAB_ROLE where role_no="
							+ roleNo;
			stmt = connection.createStatement();
			rs = stmt.executeQuery(sql);
			while (rs.next()) {
				RolePrincipal res = new RolePrincipal();
				res.setNo(rs.getInt("role_no"));
				res.setName(rs.getString("role_name"));
				res.setDomainNo(rs.getInt("domain_no"));
				res.setProductNo(rs.getInt("product_no"));
				res.setParentRoleNo(rs.getInt("parent_role_no"));
				res.setBase(rs.getInt("base"));
				res.setFullNo(rs.getString("full_no"));
				list.add(0, res);
				// The parent number is read as a string and passed straight into the next level's
				// query. The chain must reach a number with no TAB_ROLE row for the recursion to
				// end, and its depth equals the number of ancestors. Because the role is added
				// before recursing, ancestors found later go in front of it.
				this.recursiveMakePath(rs.getString("parent_role_no"), list,
						connection);
			}
		} catch (Exception e) {
			// An error at a deep level is wrapped here and may be wrapped again by every caller
			// level on the way back up.
			throw new SysException("递归建立角色完整路径,数据库异常", e);
		} finally {
			DBUtil.freeResource(stmt, rs);
		}
	}
	
    /**
     * Returns true when TAB_ROLE_MUTEX has any row for the pair in either order, whatever its
     * dates. isInEffMutexRoles, isEffMutexRoles and isPrepMutexRoles use it as a first gate and
     * return false without a second query when it fails.
     */
    public boolean isExistMutexRoles(int roleNo1,
                                     int roleNo2,
                                     java.sql.Connection connection) throws FLException {
        Statement stmt=null;
        String sql="";
        ResultSet rs=null;
        boolean flag=false;
        try{
            stmt=connection.createStatement();
            sql="select role_no_1 from TAB_ROLE_MUTEX where "
                    +"(role_no_1="+roleNo1+" and role_no_2="+roleNo2+")"
                    +" or (role_no_1="+roleNo2+" and role_no_2="+roleNo1+")";
            rs=stmt.executeQuery(sql);
            if(rs.next())
                flag=true;
        }catch(Exception e){
            throw new SysException("判断互斥角色对是否存在，数据库异常");
        }finally{
            DBUtil.freeResource(stmt,rs);
        }
        return flag;
    }

    /**
     * 判断指定角色对是否是失效互斥角色对
     * ****此方法没有检查参数合法性，调用本方法前，确保连接可用，参数合法。
     * @param roleNo1
     * @param roleNo2
     * @param connection
     * @return false表示不是失效互斥角色对
     * @throws FLException
     */
    public boolean isInEffMutexRoles(int roleNo1,
                                   int roleNo2,
                                   java.sql.Connection connection)throws FLException{
        Statement stmt=null;
        String sql="";
        ResultSet rs=null;
        boolean flag=false;
        try{
            // The pair may have several rows with different periods, so this check, the effective
            // check and the preset check look at rows independently. One pair can therefore answer
            // true to more than one of them.
            if(isExistMutexRoles(roleNo1,roleNo2,connection)){
            sql="select * from TAB_ROLE_MUTEX where "
                    +"((role_no_1="+roleNo1+" and role_no_2="+roleNo2+")"
                    +" or (role_no_1="+roleNo2+" and role_no_2="+roleNo1+"))"
                    +" and ineff_date<=now()";
            stmt=connection.createStatement();
            rs=stmt.executeQuery(sql);
            if(rs.next())
                flag=true;
            }
        }catch(FLException e) {
            // FLException thrown by isExistMutexRoles passes through unchanged. Only other
            // exceptions are wrapped below.
            throw e;
        }catch(Exception e){
            throw new SysException("判断角色对是否是失效互斥角色对，数据库异常",e);
        }finally{
            // Only the statement is freed. Closing a JDBC Statement also closes the ResultSet it
            // produced.
            DBUtil.freeStatement(stmt);
        }
        return flag;
    }
	
	/**
	 * 判断指定角色对是否已经存在有效互斥关系
	 * ****此方法没有检查参数合法性，调用本方法前，确保连接可用，参数合法。
	 * @param roleNo1
	 * @param roleNo2
	 * @param connection
	 * @return false表示不是当前有效互斥关系
	 * @throws FLException
	 */
	public boolean isEffMutexRoles(int roleNo1,
								   int roleNo2,
								   java.sql.Connection connection)throws FLException{
		Statement stmt=null;
		String sql="";
		ResultSet rs=null;
		boolean flag=false;
		try{
			if(isExistMutexRoles(roleNo1,roleNo2,connection)){
			sql="select * from TAB_ROLE_MUTEX where "
					+"((role_no_1="+roleNo1+" and role_no_2="+roleNo2+")"
					+" or (role_no_1="+roleNo2+" and role_no_2="+roleNo1+"))"
					+" and eff_date<=now() and (ineff_date is null or ineff_date>now())";
			stmt=connection.createStatement();
			rs=stmt.executeQuery(sql);
			if(rs.next())
				flag=true;
			}
		}catch(FLException e) {
			throw e;
		}catch(Exception e){
			throw new SysException("判断角色对是否是当前有效互斥角色对，数据库异常",e);
		}finally{
			DBUtil.freeStatement(stmt);
		}
		return flag;
	}
    /**
     * 判断指定角色对是否已经存在预设互斥关系
     * ****此方法没有检查参数合法性，调用本方法前，确保连接可用，参数合法。
     * @param roleNo1
     * @param roleNo2
     * @param connection
     * @return false表示不是预设互斥角色对
     * @throws FLException
     */
    public boolean isPrepMutexRoles(int roleNo1,
                                      int roleNo2,
                                      java.sql.Connection connection)throws FLException{
        Statement stmt=null;
        String sql="";
        ResultSet rs=null;
        boolean flag=false;
        try{
            if(isExistMutexRoles(roleNo1,roleNo2,connection)){
            sql="select role_no_1 from TAB_ROLE_MUTEX where "
                    +"((role_no_1="+roleNo1+" and role_no_2="+roleNo2+")"
                   +" or (role_no_1="+roleNo2+" and role_no_2="+roleNo1+"))"
                   +" and eff_date>now()";
            stmt=connection.createStatement();
            rs=stmt.executeQuery(sql);
            if(rs.next())
                flag=true;
            }
        }catch(FLException e) {
            throw e;
        }catch(Exception e){
            e.printStackTrace();
            throw new SysException("判断互斥角色对是否是预设状态，数据库异常",e);
        }finally{
            DBUtil.freeStatement(stmt);
        }
        return flag;
    }

    /**
     * 根据角色编号加载 角色
     * 
     * @param roleNo
     *            角色编号
     * @param connection
     * @return
     * @throws FLException
     */
	public RolePrincipal loadByNo(int roleNo, java.sql.Connection connection)
			throws FLException {
		java.sql.Statement stmt = null;
		String sql = "";
		java.sql.ResultSet rs = null;
		RolePrincipal result = null;
		try {
			stmt = connection.createStatement();
			sql =
					"select role_no,role_name,domain_no,product_no,parent_role_no,base,full_no from TAB_ROLE where role_no="
							+ roleNo;
			rs = stmt.executeQuery(sql);
			// Only the first row is read, and null is returned when no role has this number.
			// Callers such as insert use that null to test for existence.
			if (rs.next()) {
				result = new RolePrincipal();
				result.setNo(rs.getInt("role_no"));
				result.setName(rs.getString("role_name"));
				result.setDomainNo(rs.getInt("domain_no"));
				result.setProductNo(rs.getInt("product_no"));
				result.setParentRoleNo(rs.getInt("parent_role_no"));
				result.setBase(rs.getInt("base"));
				result.setFullNo(rs.getString("full_no"));
			}
		} catch (Exception e) {
			// The cause is not attached to the SysException, only the message.
			throw new SysException("加载角色，数据库异常");
		} finally {
			DBUtil.freeResource(stmt, rs);
		}
		return result;
	}

    /**
     * 根据拥有角色的产品编号，域编号，以及 角色名称加载角色
     * 
     * @param roleName
     *            角色名称
     * @param productNo
     *            产品编号
     * @param domainNo
     *            域编号
     * @param connection
     * @return
     * @throws FLException
     */
	public RolePrincipal loadByName(String roleName,
			int productNo,
			int domainNo,
			java.sql.Connection connection) throws FLException {
		java.sql.PreparedStatement stmt = null;
		String sql = "";
		java.sql.ResultSet rs = null;
		RolePrincipal result = null;
		try {
			sql =
					"select role_no,role_name,domain_no,product_no,parent_role_no,base,full_no from TAB_ROLE where product_no="
							+ productNo + " and domain_no=" + domainNo + " and role_name=?";
			stmt = connection.prepareStatement(sql);
			stmt.setString(1, roleName);
			rs = stmt.executeQuery();
			// Returns the first role found with this name in the product and domain, or null.
			// insert and update rely on this to keep names unique within a product and domain.
			if (rs.next()) {
				result = new RolePrincipal();
				result.setNo(rs.getInt("role_no"));
				result.setName(rs.getString("role_name"));
				result.setDomainNo(rs.getInt("domain_no"));
				result.setProductNo(rs.getInt("product_no"));
				result.setParentRoleNo(rs.getInt("parent_role_no"));
				result.setBase(rs.getInt("base"));
				result.setFullNo(rs.getString("full_no"));
			}
		} catch (Exception e) {
			throw new SysException("加载角色，数据库异常");
		} finally {
			DBUtil.freeResource(stmt, rs);
		}
		return result;
	}

    /**
     * 在角色所拥有的产品和所在的域里面增加角色
     * 
     * @param role
     *            RolePrincipal对象
     * @param connection
     * @throws FLException
     */
	public void insert(RolePrincipal role, java.sql.Connection connection)
			throws FLException {
		String sql = "";
		java.sql.Statement stmt = null;
		java.sql.PreparedStatement pstmt = null;
		java.sql.ResultSet rs = null;
		try {

			String roleNo = null;

			// The name must be unique inside its product and domain. This check and the insert
			// below are separate statements, so uniqueness between concurrent callers depends on
			// the caller's transaction or on database constraints.
			RolePrincipal r = this.loadByName(role.getName(),
					role.getProductNo(),
					role.getDomainNo(),
					connection);
			if (r != null) {
				throw new AppException("已经有同名角色存在,新建失败");
			}

			// A role number of 0 means the database assigns the number. Any other value is used as
			// given, after checking that no role already has it.
			if (role.getNo() != 0) {
				roleNo = String.valueOf(role.getNo());
				r = this.loadByNo(Integer.parseInt(roleNo), connection);
				if (r != null) {
					throw new AppException("角色已经存在");
				}
			}

			List list = new ArrayList();
			// The path is built from the parent, not from the new role, because the new role has
			// no row yet. A parent number with no row gives an empty list, and the role then
			// becomes a root.
			this.recursiveMakePath(String.valueOf(role.getParentRoleNo()),
					list,
					connection);
			// Joins the chain in list order, each number followed by a dot. Example: parent 5
			// under root 1 gives "1.5.". A parent that matches no row, such as 0, gives "".
			String fullNo =
					"";
			Iterator it = list.iterator();
			while (it.hasNext()) {
				RolePrincipal res = (RolePrincipal) it.next();
				fullNo += res.getNo() + ".";
			}

			// Both branches first store full_no as the parent path with the trailing dot. The
			// role's own number is appended by the update further down.
			if (roleNo != null) {
				sql =
						"insert into TAB_ROLE(role_no,domain_no,role_name,product_no,parent_role_no,base,full_no) values("
								+ roleNo
								+ ","
								+ role.getDomainNo()
								+ ",?,"
								+ role.getProductNo()
								+ ","
								+ role.getParentRoleNo()
								+ ","
								+ role.getBase()
								+ ",'"
								+ fullNo + "')";
			} else {
				sql =
						"insert into TAB_ROLE(domain_no,role_name,product_no,parent_role_no,base,full_no) values("
								+ role.getDomainNo()
								+ ",?,"
								+ role.getProductNo()
								+ ","
								+ role.getParentRoleNo()
								+ ","
								+ role.getBase()
								+ ",'"
								+ fullNo + "')";
			}

			// The name is the only bound parameter (index 1). Numbers and the path are
			// concatenated into the text.
			pstmt = connection.prepareStatement(sql);
			pstmt.setString(1, role.getName());
			pstmt.executeUpdate();

			stmt = connection.createStatement();

			// 未指定编号时取数据库自增生成的编号
			if (roleNo == null) {
				// In MySQL, LAST_INSERT_ID() is kept per connection. It must therefore run on the
				// same connection right after the insert, before any other insert on that
				// connection replaces it.
				sql = "SELECT LAST_INSERT_ID()";
				rs = stmt.executeQuery(sql);

				if (rs.next()) {
					roleNo = rs.getString(1);
				}
			}

			// The role's own number comes last. It is only known after the insert when the
			// database assigns it, which is why full_no is written in a second step. Example:
			// "1.5." and new number 9 give "1.5.9"; "" and 9 give "9".
			fullNo = fullNo + roleNo;
			sql = "update TAB_ROLE set full_no='" + fullNo + "' where role_no=" + roleNo;

			// Second write of the same row: full_no now ends with the role's own number,
			// completing the form the descendant queries rely on.
			stmt.executeUpdate(sql);

			// The caller's object receives the final number, including a number the database
			// generated.
			role.setNo(Integer.parseInt(roleNo));
		} catch (FLException e) {
			throw e;
		} catch (Exception e) {
			throw new SysException("新建角色,数据库异常", e);
		} finally {
			DBUtil.freeStatement(pstmt);
			DBUtil.freeStatement(stmt);
		}
	}

    /**
     * 修改角色信息：角色名称、父角色、是否基本；如果改变父角色需要对子角色的完整路径进行递归修改
     * 
     * @param role
     *            RolePrincipal对象
     * @param connection
     * @throws FLException
     */

	public void update(RolePrincipal role, java.sql.Connection connection)
			throws FLException {
		String sql = "";
		java.sql.PreparedStatement stmt = null;
		try {

			RolePrincipal r = this.loadByName(role.getName(),
					role.getProductNo(),
					role.getDomainNo(),
					connection);
			// A role whose name already exists is accepted only when that role is the one being
			// updated. Renaming role 9 to the name it already has therefore passes, while taking
			// role 4's name fails.
			if (r != null && role.getNo() != r.getNo()) {
				throw new AppException("角色名称重复,修改失败");
			}

			// A null or empty name leaves role_name unchanged. base is always written, so the
			// caller must supply the wanted base value even when only renaming.
			boolean hasName = role.getName() != null && role.getName().length() > 0;
			sql = "update TAB_ROLE set base=" + role.getBase();

			if (hasName) {
				sql += ",role_name=? ";
			}

			// A parent number of 0 means the parent is left as it is. Otherwise the parent and
			// this row's full_no are rewritten, for example to "1.5.9" for role 9 under parent 5,
			// which sits under root 1. Descendant rows are not touched by this method; their paths
			// are rewritten only through changeFullPath.
			if (role.getParentRoleNo() != 0) {
                List list=new ArrayList();
                this.recursiveMakePath(String.valueOf(role.getParentRoleNo()),
					list,
					connection);
                String fullNo="";
                Iterator it=list.iterator();
                while(it.hasNext()){
                    RolePrincipal res=(RolePrincipal)it.next();
                    fullNo+=res.getNo()+".";
                }
                fullNo+=role.getNo();
                sql+=",parent_role_no="+role.getParentRoleNo()
                        +",full_no='" + fullNo + "'";
			}
			// Product and domain are never changed here; the row is chosen only by role number.
			sql += " where role_no=" + role.getNo();

			stmt = connection.prepareStatement(sql);
			// The name is the only placeholder, so when present it is always parameter 1, whatever
			// else the SET clause holds.
			if (hasName) {
				stmt.setString(1, role.getName());
			}
			stmt.executeUpdate();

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
     * @param connection
     * @throws FLException
     */

	public void delete(int roleNo, java.sql.Connection connection)
			throws FLException {
		String sql = "";
		java.sql.Statement stmt = null;
		try {

			// Deletion is refused while any assignment table or history table still references the
			// role. Child roles whose parent_role_no points here are not checked.
			if (this.isUsedRole(roleNo, connection)) {
				throw new AppException("编号为" + roleNo + "角色已经被使用，不能删除");
			}

			stmt = connection.createStatement();

			// Mutex pairs are removed first, so no TAB_ROLE_MUTEX row keeps pointing at the
			// deleted role. Both deletes run on the caller's connection, and whether they succeed
			// or fail together depends on the caller's transaction.
			sql = "delete from TAB_ROLE_MUTEX where role_no_1=" + roleNo + " or role_no_2=" + roleNo;
			stmt.executeUpdate(sql);

			sql = "delete from TAB_ROLE where role_no=" + roleNo;
			stmt.executeUpdate(sql);

		} catch (FLException e) {
			throw e;
		} catch (Exception e) {
			throw new SysException("删除角色,数据库异常", e);
		} finally {
			DBUtil.freeStatement(stmt);
		}
	}

    /**
     * 改变父角色，修改当前角色的父角色和完整路径
     * 
     * @param role
     *            RolePrincipal对象
     * @param connection
     * @throws FLException
     */
	public void changeParentRole(RolePrincipal role,
			java.sql.Connection connection) throws FLException {
		String sql = "";
		java.sql.Statement stmt = null;
		try {

			stmt = connection.createStatement();

			List list = new ArrayList();
			// Same path rule as update: the new parent's chain, each number with a dot, then this
			// role's number. A parent of 0, or any number without a row, makes the role a root
			// with full_no equal to its own number, for example "9".
			this.recursiveMakePath(String.valueOf(role.getParentRoleNo()),
					list,
					connection);
			String fullNo =
					"";
			Iterator it = list.iterator();
			while (it.hasNext()) {
				RolePrincipal res = (RolePrincipal) it.next();
				fullNo += res.getNo() + ".";
			}
			fullNo += role.getNo();

			sql =
					"update TAB_ROLE set parent_role_no=" + role.getParentRoleNo()
							+ ",full_no='"
							+ fullNo + "' where role_no=" + role.getNo();

			// Only this row changes, and the affected-row count is ignored, so an unknown role
			// number passes silently. Descendants keep their old full_no until changeFullPath is
			// called for each of them.
			stmt.executeUpdate(sql);

		} catch (FLException e) {
			throw e;
		} catch (Exception e) {
			throw new SysException("改变父角色,数据库异常", e);
		} finally {
			DBUtil.freeStatement(stmt);
		}
	}

    /**
     * 修改角色完整路径
     * 
     * @param roleNo
     *            角色编号
     * @param fullNo
     *            完整路径
     * @param connection
     * @throws FLException
     */
	public void changeFullPath(int roleNo,
			String fullNo,
			java.sql.Connection connection)
			throws FLException {
		String sql = "";
		java.sql.PreparedStatement stmt = null;
		try {

			// The path is bound as a parameter and stored as given; nothing here checks its format
			// or that the role exists.
			sql =
					"update TAB_ROLE set full_no=?" + " where role_no="
							+ roleNo;
			stmt = connection.prepareStatement(sql);
			stmt.setString(1, fullNo);
			stmt.executeUpdate();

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
     *            角色1编号
     * @param roleNo2
     *            角色2编号
     * @param effDate
     *            Date
     * @param ineffDate
     *            Date
     * @param connection
     * @throws FLException
     */
	public void setMutexRoles(int roleNo1,
			int roleNo2,
			java.util.Date effDate,
			java.util.Date ineffDate,
			java.sql.Connection connection) throws FLException {
		Statement stmt = null;
		String sql = "";
		try {
			stmt = connection.createStatement();
			// Dates are formatted by DBUtil and wrapped in single quotes. That makes them
			// ready-quoted SQL literals, as isExistEffMutexRoles expects.
			String tempEffDate = "'" + DBUtil.DateToMySQLDateTimeString(effDate)
					+ "'";
			String tempIneffDate = null;
			// ineffDate is a Date, so it never equals the strings "null" or "". In practice only a
			// null ineffDate leaves the period open-ended.
			if (ineffDate != null && !"null".equals(ineffDate)
					&& !"".equals(ineffDate)) {
				tempIneffDate = "'"
						+ DBUtil.DateToMySQLDateTimeString(ineffDate) + "'";
			}
			// A request is rejected only when one existing row's period fully covers the new one.
			// A new period that merely overlaps an existing row, such as days 5 to 20 against days
			// 1 to 10, is inserted as an additional row.
			if (this.isExistEffMutexRoles(roleNo1,
					roleNo2,
					tempEffDate,
					tempIneffDate,
					connection))
				throw new
						AppException("互斥角色对已经存在，不能重复设置");
			sql = "insert into TAB_ROLE_MUTEX";
			String colName = "role_no_1,role_no_2,eff_date";
			String colValue = roleNo1 + "," + roleNo2 + "," + tempEffDate;
			// With no end date, ineff_date is left out of the column list, so the row gets the
			// column's default in the table.
			if (tempIneffDate != null) {
				colName += ",ineff_date";
				colValue += "," + tempIneffDate;
			}
			sql += "(" + colName + ")" + "values(" + colValue + ")";
			stmt.executeUpdate(sql);
		} catch (FLException e) {
			throw e;
		} catch (Exception e) {
			// The SysException carries only the message; the SQL error is not attached.
			throw new SysException("设置互斥角色，数据库异常");
		} finally {
			DBUtil.freeStatement(stmt);
		}
	}

    /**
     * 修改预设状态互斥角色对的有效期，前提是该角色对为预设状态
     * 
     * @param roleNo1
     *            角色1编号
     * @param roleNo2
     *            角色2编号
     * @param effDate
     *            生效日期
     * @param ineffDate
     *            失效日期
     * @param connection
     *            连接
     * @throws FLException
     */
	public void updatePrepMutexRoleEffTime(int roleNo1,
			int roleNo2,
			Date effDate,
			Date ineffDate,
			Connection connection) throws FLException {
		Statement stmt = null;
		try {
			String tempEffDate = "'" + DBUtil.DateToMySQLDateTimeString(effDate)
					+ "'";
			String tempIneffDate = null;
			// A null ineffDate leaves the stored end date as it was. This method cannot clear an
			// end date; updateEffMutexRolesIneffDate can, but only on effective rows.
			if (ineffDate != null) {
				tempIneffDate = "'" + DBUtil.DateToMySQLDateTimeString(ineffDate)
						+ "'";
			}
			StringBuffer sql = new StringBuffer();
			sql.append("update TAB_ROLE_MUTEX");
			StringBuffer set = new StringBuffer();
			set.append(" eff_date=" + tempEffDate);
			if (tempIneffDate != null) {
				set.append(",ineff_date=" + tempIneffDate);
			}
			sql.append(" set ").append(set);
			String where =
					" where "
							+ "((role_no_1="
							+ roleNo1
							+ " and role_no_2="
							+ roleNo2
							+ ")"
							+ " or (role_no_1="
							+ roleNo2
							+ " and role_no_2="
							+ roleNo1
							+ "))"
							+ " and eff_date>now()";
			sql.append(where);
			stmt = connection.createStatement();
			// Zero affected rows means the pair has no preset row, and this is reported to the
			// caller as an AppException rather than ignored.
			if (stmt.executeUpdate(sql.toString()) == 0)
				throw new AppException("互斥角色对不是预设状态，修改失败！");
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
     * 将互斥角色对state置为失效（实效操作）
     * 
     * @param roleNo1
     *            角色1编号
     * @param roleNo2
     *            角色2编号
     * @param connection
     * @throws FLException
     */
	public void setEffMutexRolesIneff(int roleNo1,
			int roleNo2,
			java.sql.Connection connection) throws FLException {
		Statement stmt = null;
		String sql = "";
		try {
			sql =
					"update TAB_ROLE_MUTEX"
							+ " set ineff_date=(SELECT now() - INTERVAL 1 SECOND) where "
							+ "((role_no_1=" + roleNo1 + " and role_no_2=" + roleNo2 + ")"
							+ " or (role_no_1=" + roleNo2 + " and role_no_2=" + roleNo1 + "))"
							+ " and eff_date<=now() and (ineff_date is null or ineff_date>now())";
			stmt = connection.createStatement();
			if (stmt.executeUpdate(sql) == 0)
				throw new AppException("互斥角色对不是有效状态，操作失败");
		} catch (FLException e) {
			throw e;
		} catch (Exception e) {
			throw new SysException("将生效互斥角色对置为失效，数据库异常", e);
		} finally {
			DBUtil.freeStatement(stmt);
		}
	}

    /**
     * 移除预设状态的互斥关系
     * 
     * @param roleNo1
     *            角色1编号
     * @param roleNo2
     *            角色2编号
     * @param connection
     * @throws FLException
     */
	public void removePrepMutexRole(int roleNo1,
			int roleNo2,
			java.sql.Connection connection) throws FLException {
		Statement stmt = null;
		try {
			String sql =
					"delete from TAB_ROLE_MUTEX"
							+ " where "
							+ "((role_no_1="
							+ roleNo1
							+ " and role_no_2="
							+ roleNo2
							+ ")"
							+ " or (role_no_1="
							+ roleNo2
							+ " and role_no_2="
							+ roleNo1
							+ "))"
							+ " and eff_date>now()";
			stmt = connection.createStatement();
			if (stmt.executeUpdate(sql) == 0)
				throw new AppException("互斥角色对不是预设状态，操作失败！");
		} catch (FLException e) {
			throw e;
		} catch (Exception e) {
			throw new SysException("移除预设角色互斥关系，数据库异常", e);
		} finally {
			DBUtil.freeStatement(stmt);
		}
	}

    /**
     * 修改有效互斥角色对的失效日期
     * 
     * @param roleNo1
     *            角色1编号
     * @param roleNo2
     *            角色2编号
     * @param ineffDate
     *            Date
     * @param connection
     * @throws FLException
     */
	public void updateEffMutexRolesIneffDate(int roleNo1,
			int roleNo2,
			java.util.Date ineffDate,
			java.sql.Connection connection) throws FLException {
		Statement stmt = null;
		String sql = "";
		try {
			// A null date becomes the SQL literal null, which makes the row open-ended again. A
			// date in the past makes the row ineffective at once.
			String tempIneffDate = "null";
			if (ineffDate != null) {
				tempIneffDate = "'"
						+ DBUtil.DateToMySQLDateTimeString(ineffDate) + "'";
			}
			sql =
					"update TAB_ROLE_MUTEX"
							+ " set ineff_date="
							+ tempIneffDate
							+ " where "
							+ "((role_no_1="
							+ roleNo1
							+ " and role_no_2="
							+ roleNo2
							+ ")"
							+ " or (role_no_1="
							+ roleNo2
							+ " and role_no_2="
							+ roleNo1
							+ "))"
							+ " and eff_date<=now() and (ineff_date is null or ineff_date>now())";
			stmt = connection.createStatement();
			if (stmt.executeUpdate(sql) == 0)
				throw new AppException("互斥角色对不是有效状态，操作失败！");
		} catch (FLException e) {
			throw e;
		} catch (Exception e) {
			throw new SysException("修改有效互斥角色对的失效时间，数据库异常", e);
		} finally {
			DBUtil.freeStatement(stmt);
		}
	}

	/**
	 * Returns every role in the given domain and product, in database order, as an empty array
	 * when none match. Each row is mapped to a RolePrincipal with the same seven columns loadByNo
	 * reads.
	 */
	public RolePrincipal[] getDomainProductRoles(int domainNo,
			int productNo,
			java.sql.Connection connection) throws FLException {
		java.sql.Statement stmt = null;
		String sql = "";
		java.sql.ResultSet rs = null;
		List list = null;
		try {
			stmt = connection.createStatement();
			sql =
					"select role_no,role_name,domain_no,product_no,parent_role_no,base,full_no from TAB_ROLE where domain_no="
							+ domainNo + " and product_no=" + productNo;
			rs = stmt.executeQuery(sql);
			list = new ArrayList();
			while (rs.next()) {
				RolePrincipal res = new RolePrincipal();
				res.setNo(rs.getInt("role_no"));
				res.setName(rs.getString("role_name"));
				res.setDomainNo(rs.getInt("domain_no"));
				res.setProductNo(rs.getInt("product_no"));
				res.setParentRoleNo(rs.getInt("parent_role_no"));
				res.setBase(rs.getInt("base"));
				res.setFullNo(rs.getString("full_no"));
				list.add(res);
			}
		} catch (Exception e) {
			throw new SysException("查询产品下所有角色，数据库异常", e);
		} finally {
			DBUtil.freeResource(stmt, rs);
		}
		return (RolePrincipal[]) list.toArray(new RolePrincipal[0]);
	}

    /**
     * 查找拥有角色域中的所有的角色
     * 
     * @param domainNo
     *            域编号
     * @param connection
     * @return
     * @throws FLException
     */
	public RolePrincipal[] queryDomainRoles(int domainNo,
			java.sql.Connection connection) throws FLException {
		java.sql.Statement stmt = null;
		String sql = "";
		java.sql.ResultSet rs = null;
		List list = null;
		try {
			stmt = connection.createStatement();
			sql =
					"select role_no,role_name,domain_no,product_no,parent_role_no,base,full_no from TAB_ROLE where domain_no="
							+ domainNo;
			rs = stmt.executeQuery(sql);
			list = new ArrayList();
			while (rs.next()) {
				RolePrincipal res = new RolePrincipal();
				res.setNo(rs.getInt("role_no"));
				res.setName(rs.getString("role_name"));
				res.setDomainNo(rs.getInt("domain_no"));
				res.setProductNo(rs.getInt("product_no"));
				res.setParentRoleNo(rs.getInt("parent_role_no"));
				res.setBase(rs.getInt("base"));
				res.setFullNo(rs.getString("full_no"));
				list.add(res);
			}
		} catch (Exception e) {
			throw new SysException("查询域下所有角色，数据库异常", e);
		} finally {
			DBUtil.freeResource(stmt, rs);
		}
		return (RolePrincipal[]) list.toArray(new RolePrincipal[0]);
	}

    /**
     * 查找所有的角色
     * 
     * @param connection
     * @return
     * @throws FLException
     */
	public RolePrincipal[] queryAllRoles(java.sql.Connection connection)
			throws FLException {
		java.sql.Statement stmt = null;
		String sql = "";
		java.sql.ResultSet rs = null;
		List list = null;
		try {
			stmt = connection.createStatement();
			sql =
					"select role_no,role_name,domain_no,product_no,parent_role_no,base,full_no from TAB_ROLE";
			rs = stmt.executeQuery(sql);
			list = new ArrayList();
			while (rs.next()) {
				RolePrincipal res = new RolePrincipal();
				res.setNo(rs.getInt("role_no"));
				res.setName(rs.getString("role_name"));
				res.setDomainNo(rs.getInt("domain_no"));
				res.setProductNo(rs.getInt("product_no"));
				res.setParentRoleNo(rs.getInt("parent_role_no"));
				res.setBase(rs.getInt("base"));
				res.setFullNo(rs.getString("full_no"));
				list.add(res);
			}

		} catch (Exception e) {
			throw new SysException("查询所有角色，数据库异常", e);
		} finally {
			DBUtil.freeResource(stmt, rs);
		}
		return (RolePrincipal[]) list.toArray(new RolePrincipal[0]);
	}

    /**
     * 查找角色的当前有效操作员
     * 
     * @param roleNo
     *            角色编号
     * @param connection
     * @return
     * @throws FLException
     */
	public OperatorPrincipal[] getRoleOperators(int roleNo,
			java.sql.Connection connection) throws FLException {
        java.sql.Statement stmt=null;
        String sql="";
        java.sql.ResultSet rs=null;
        java.sql.Statement stmt1=null;
        String sql1="";
        java.sql.ResultSet rs1=null;
        java.sql.Statement stmt2=null;
        String sql2="";
        java.sql.ResultSet rs2=null;
        List list=new ArrayList();
        try{
			// Only operator assignments that are currently in force are read, using the same start
			// and end rule as effective mutex rows.
			sql = "select operator_container_no,operator_no,domain_no from TAB_OPERATOR_ROLE"
					+ " where role_no=" + roleNo + " and eff_date<=now() and (ineff_date is null or ineff_date>now())";
            stmt=connection.createStatement();
            rs=stmt.executeQuery(sql);
            while(rs.next()){
                int oprContainerNo=rs.getInt("operator_container_no");
                int oprNo=rs.getInt("operator_no");
                int operatorDomainNo=rs.getInt("domain_no");
                
                // A fresh statement is opened for each assignment row and freed at the end of that
                // iteration, while the outer result set stays open on stmt.
                stmt1=connection.createStatement();
                // The container row says which table holds this kind of operator and which columns
                // hold its id, name, domain and validity dates. The operator's name is then read
                // from that table.
                sql1="select container_no,table_name,id_col_name,name_col_name,"
                	+"domain_col_name,eff_date_col_name, ineff_date_col_name from TAB_OPERATOR_CONTAINER "
                	+" where container_no=" + oprContainerNo;
                rs1=stmt1.executeQuery(sql1);
                if(rs1.next()){
                    OperatorContainer oprContainer=new OperatorContainer();
                    oprContainer.setNo(rs1.getInt("container_no"));
                    // The table name is upper-cased before being put into the query; the column
                    // names are used exactly as stored.
                    oprContainer.setTableName(rs1.getString("table_name").toUpperCase());
                    oprContainer.setIdColName(rs1.getString("id_col_name"));
                    oprContainer.setNameColName(rs1.getString("name_col_name"));
                    oprContainer.setDomainColName(rs1.getString("domain_col_name"));
                    oprContainer.setEffDateColName(rs1.getString("eff_date_col_name"));
                    oprContainer.setIneffDateColName(rs1.getString("ineff_date_col_name"));
                    
                    stmt2=connection.createStatement();
					// Missing date columns are replaced by null literals, so rs2 always has name,
					// eff_date and ineff_date columns. A column name that is null, empty or the
					// text "null" counts as missing.
					sql2 = "select " + oprContainer.getNameColName() + " as name ";
					if (oprContainer.getEffDateColName() != null
							&& oprContainer.getEffDateColName().length() > 0
							&& !"null".equals(oprContainer.getEffDateColName())) {
						sql2 += "," + oprContainer.getEffDateColName() + " as eff_date";
					} else {
						sql2 += ", null as eff_date";
					}
					if (oprContainer.getIneffDateColName() != null
							&& oprContainer.getIneffDateColName().length() > 0
							&& !"null".equals(oprContainer.getIneffDateColName())) {
						sql2 += "," + oprContainer.getIneffDateColName() + " as ineff_date";
					} else {
						sql2 += ", null as ineff_date";
					}
					sql2 += " from " + oprContainer.getTableName()
							+ " where " + oprContainer.getIdColName() + "=" + oprNo;
					// The operator itself must also be valid now, judged by the container's own
					// date columns when it has them. A container without date columns puts no time
					// limit on its operators.
					if (oprContainer.getEffDateColName() != null
							&& oprContainer.getEffDateColName().length() > 0
							&& !"null".equals(oprContainer.getEffDateColName())) {
						sql2 += " and " + oprContainer.getEffDateColName()
								+ " <=now()";
					}
					if (oprContainer.getIneffDateColName() != null
							&& oprContainer.getIneffDateColName().length() > 0
							&& !"null".equals(oprContainer.getIneffDateColName())) {
						sql2 += " and ("
								+ oprContainer.getIneffDateColName()
								+ " is null or " + oprContainer.getIneffDateColName() + " >now())";
					}
                    rs2=stmt2.executeQuery(sql2);
                    // Each matching row yields one principal. An assignment whose container row or
                    // operator row is missing, or whose operator is not valid now, adds nothing.
                    while(rs2.next()){
                        OperatorPrincipal opr=new OperatorPrincipal();
                        opr.setNo(oprNo);
                        opr.setName(rs2.getString("name"));
                        opr.setDomainNo(operatorDomainNo);
                        opr.setOperatorContainer(oprContainer);
                        String tempEffDate = rs2.getString("eff_date");
    					String tempIneffDate = rs2.getString("ineff_date");
                        // Dates are read back as strings and converted by TypeCastUtil. A null
                        // column, including the null literals selected above, leaves the
                        // principal's date unset.
                        if(tempEffDate!=null)
                        	opr.setEffDate(TypeCastUtil.changeStrToDate(tempEffDate));
                        if(tempIneffDate!=null)
                        	opr.setIneffDate(TypeCastUtil.changeStrToDate(tempIneffDate));
                        list.add(opr);
                    }
		   		// Inner resources are freed inside the loops so that each iteration starts with
		   		// new ones. The finally block frees the last ones again when the loops exit early
		   		// by an exception.
		   		DBUtil.freeResource(stmt2, rs2);
                }
		   	DBUtil.freeResource(stmt1, rs1);
            }
		DBUtil.freeResource(stmt, rs);
        }catch(FLException e) {
            throw e;
        }catch(Exception e){
            throw new SysException("查询角色操作员，数据库异常",e);
        }finally{
            DBUtil.freeResource(stmt2,rs2);
            DBUtil.freeResource(stmt1,rs1);
            DBUtil.freeResource(stmt,rs);
        }
        OperatorPrincipal[] result=
                        new OperatorPrincipal[list.size()];
        return(OperatorPrincipal[])list.toArray(result);
	}

    /**
     * 查找角色的权限，包括继承
     * 
     * @param roleNo
     *            角色编号
     * @param connection
     * @return
     * @throws FLException
     */
	public InternalPermission[] getRolePermissions(int roleNo,
			java.sql.Connection connection) throws FLException {
        java.sql.Statement stmt=null;
        String sql="";
        java.sql.ResultSet rs=null;
        java.sql.Statement stmt2=null;
        String sql2="";
        java.sql.ResultSet rs2 = null;
        InternalPermission[] perms=null;
        try{
            // A role number with no row is reported as an AppException rather than as an empty
            // result.
            RolePrincipal role = loadByNo(roleNo, connection);
            if(role == null) {
                throw new AppException("角色不存在");
            }
            // full_no lists the role's ancestors and the role itself. Example: "1.5.9" splits into
            // "1", "5" and "9", so the permissions granted to roles 1, 5 and 9 are all collected,
            // the top ancestor's first.
            String[] roleNos = role.getFullNo().split("\\.");
            if(roleNos == null || roleNos.length == 0) {
                roleNos = new String[]{String.valueOf(role.getNo())};
            }
            stmt=connection.createStatement();
            List perList=new ArrayList();
            //查询当前角色及其上的角色拥有的具体对操作权限关系
            for(int i=0; i<roleNos.length; i++) {
				// Each assignment row of TAB_OPOBJECT_ROLE is joined to the auth row with the same
				// code whose type matches the object's container type. The container row then
				// gives the table and columns where the object's name is read.
				sql = "select c.container_no,c.table_name,c.id_col_name,"
						+ "c.name_col_name, a.opobject_no,"
						+ "b.auth,b.auth_name from "
						+ "TAB_OPOBJECT_ROLE a,TAB_OPOBJECT_AUTH b,"
						+ "TAB_OPOBJECT_CONTAINER c where a.auth=b.auth "
						+ "and a.opobject_container_no=c.container_no and b.type_no=c.type_no and "
						+ "a.role_no=" + roleNos[i];
				rs = stmt.executeQuery(sql);
				// One helper statement per ancestor is opened here and freed once that ancestor's
				// rows are done.
				stmt2 = connection.createStatement();
				while (rs.next()) {
					String nameColName = rs.getString("name_col_name");
					String tableName = rs.getString("table_name")
							.toUpperCase();
					String idColName = rs.getString("id_col_name");

					int opObjectNo = rs.getInt("opobject_no");
					int opObjectContainerNo = rs.getInt("container_no");

					sql2 = "select " + nameColName + " as name from "
							+ tableName + " where " + idColName + "="
							+ opObjectNo;
					rs2 = stmt2.executeQuery(sql2);
					// An object whose row is missing from its container table adds no permission.
					// A permission granted at several levels of the chain appears once for each
					// level.
					if (rs2.next()) {
						OpObject opObj = new OpObject();
						opObj.setNo(opObjectNo);
						opObj.setName(rs2.getString("name"));
						// Objects take the domain of the role being queried, unlike
						// getRoleSelfPermissions, which uses the domain stored on the assignment
						// row.
						opObj.setDomainNo(role.getDomainNo());
						OpObjectContainer container = new OpObjectContainer();
						container.setNo(opObjectContainerNo);
						opObj.setOpObjectContainer(container);

						InternalPermission perm = new InternalPermission();
						perm.setResource(opObj);
						perm.setAction(rs.getInt("auth"));
						perm.setActionName(rs.getString("auth_name"));
						perList.add(perm);
					}
				}
				DBUtil.freeResource(stmt2, rs2);
            }
            perms=new InternalPermission[perList.size()];
            perms=(InternalPermission[])perList.toArray(perms);
        }catch(FLException e) {
            throw e;
        }catch(Exception e){
            throw new SysException("查询角色权限，数据库异常",e);
        }finally{
            DBUtil.freeResource(stmt2,rs2);
            DBUtil.freeResource(stmt,rs);
        }
        return perms;
	}

	/**
	 * 查询角色自身的权限（不包括继承）
	 * 
	 * @param roleNo
	 *            角色编号
	 * @param connection
	 *            java.sql.Connection
	 * @return
	 * @throws FLException
	 */
	public InternalPermission[] getRoleSelfPermissions(int roleNo,
			java.sql.Connection connection) throws FLException {
        java.sql.Statement stmt=null;
        java.sql.Statement stmt1=null;
        java.sql.ResultSet rs=null;
        java.sql.ResultSet rs1=null;
        List perList=new ArrayList();
        InternalPermission[] perms=null;
        try{
            stmt=connection.createStatement();
            //查询当前角色拥有的具体对操作权限关系
            String sql = "select c.container_no,c.table_name,c.id_col_name,"
					+ "c.name_col_name, a.opobject_no,a.domain_no,"
					+ "b.auth,b.auth_name from TAB_OPOBJECT_ROLE a,"
					+ "TAB_OPOBJECT_AUTH b,TAB_OPOBJECT_CONTAINER c where a.auth=b.auth "
					+ "and a.opobject_container_no=c.container_no and b.type_no=c.type_no and"
					+ " a.role_no=" + roleNo;

            rs=stmt.executeQuery(sql);
            stmt1=connection.createStatement();
            while(rs.next()){
            	String nameColName = rs.getString("name_col_name");
				String tableName = rs.getString("table_name").toUpperCase();
            	String idColName = rs.getString("id_col_name");
            	
                int opObjectNo=rs.getInt("opobject_no");
                int opObjectContainerNo=rs.getInt("container_no");
                int domainNo=rs.getInt("domain_no");
				String sql1 = "select " + nameColName + " as name from "
						+ tableName + " where " + idColName + "="
						+ opObjectNo;
                rs1=stmt1.executeQuery(sql1);
                // As in getRolePermissions, an assignment whose object row is missing from the
                // container table is dropped.
                if(rs1.next()){
					OpObject opeObj = new OpObject();
					opeObj.setNo(opObjectNo);
					opeObj.setName(rs1.getString("name"));
					// The object's domain comes from the assignment row (a.domain_no), not from
					// the role.
					opeObj.setDomainNo(domainNo);
					OpObjectContainer container = new OpObjectContainer();
					container.setNo(opObjectContainerNo);
					opeObj.setOpObjectContainer(container);

					InternalPermission per = new InternalPermission();
					per.setResource(opeObj);
					per.setAction(rs.getInt("auth"));
					per.setActionName(rs.getString("auth_name"));

					perList.add(per);
                }
            }
        }catch(Exception e){
            throw new SysException("查询角色自身权限，数据库异常",e);
        }finally{
            DBUtil.freeResource(stmt,rs);
            DBUtil.freeResource(stmt1,rs1);
        }
        perms=new InternalPermission[perList.size()];
        perms=(InternalPermission[])perList.toArray(perms);
        return perms;
	}

    /**
     * 查询角色所拥有的角色组
     * 
     * @param roleNo
     *            角色编号
     * @param connection
     * @return
     * @throws FLException
     */

	public RoleGroup[] getRoleGroup(int roleNo, java.sql.Connection connection)
			throws FLException {
		java.sql.Statement stmt = null;
		String sql = "";
		java.sql.ResultSet rs = null;
		List list = null;
		try {
			stmt = connection.createStatement();
			// Joins the role's group assignments to the group table, so an assignment whose group
			// row is missing adds nothing.
			sql =
					"select b.role_group_no,b.role_group_name,b.domain_no from TAB_ROLEGROUP_ASSIGN a,TAB_ROLEGROUP b "
							+ " where a.role_no="
							+ roleNo
							+ " and a.role_group_no=b.role_group_no";
			rs = stmt.executeQuery(sql);
			list = new ArrayList();
			while (rs.next()) {
				RoleGroup group = new RoleGroup();
				group.setGroupNo(rs.getInt("role_group_no"));
				group.setGroupName(rs.getString("role_group_name"));
				group.setDomainNo(rs.getInt("domain_no"));
				list.add(group);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new SysException("查询角色所属组，数据库异常");
		} finally {
			DBUtil.freeResource(stmt, rs);
		}
		return (RoleGroup[]) list.toArray(new RoleGroup[0]);
	}

    /**
     * 查询角色的当前有效互斥角色
     * 
     * @param roleNo
     *            角色编号
     * @param connection
     * @return
     * @throws FLException
     */
	public RolePrincipal[] getEffMutexRoles(int roleNo,
			java.sql.Connection connection) throws FLException {
		java.sql.Statement stmt = null;
		String sql = "";
		java.sql.ResultSet rs = null;
		List list = null;
		try {
			stmt = connection.createStatement();
			// The CASE picks the partner in each pair. Example: for the row (3, 7), querying role
			// 7 gives 3, because role_no_1 is not 7, and querying role 3 gives 7. Using IN means a
			// partner with several effective rows is listed once.
			sql = "select * from TAB_ROLE"
					+ " where role_no in (select case role_no_1 when "
					+ roleNo
					+ " then role_no_2 else role_no_1 end role from "
					+ "TAB_ROLE_MUTEX"
					+ " where ((role_no_1=" + roleNo
					+ " or role_no_2=" + roleNo + "))"
					+ " and eff_date<=now() and (ineff_date is null or ineff_date>now()))";
			rs = stmt.executeQuery(sql);
			list = new ArrayList();
			while (rs.next()) {
				RolePrincipal res = new RolePrincipal();
				res.setNo(rs.getInt("role_no"));
				res.setName(rs.getString("role_name"));
				res.setDomainNo(rs.getInt("domain_no"));
				res.setProductNo(rs.getInt("product_no"));
				res.setParentRoleNo(rs.getInt("parent_role_no"));
				res.setBase(rs.getInt("base"));
				res.setFullNo(rs.getString("full_no"));
				list.add(res);
			}
		} catch (Exception e) {
			throw new SysException("查询有效互斥角色，数据库异常");
		} finally {
			DBUtil.freeResource(stmt, rs);
		}
		return (RolePrincipal[]) list.toArray(new RolePrincipal[0]);
	}

    /**
     * 查询角色无效的互斥角色
     * 
     * @param roleNo
     *            角色编号
     * @param connection java.sql.Connection
     * @return RolePrincipal[]
     * @throws FLException
     */
	public RolePrincipal[] getIneffMutexRoles(int roleNo,
			java.sql.Connection connection) throws FLException {
		java.sql.Statement stmt = null;
		String sql = "";
		java.sql.ResultSet rs = null;
		List list = null;
		try {
			stmt = connection.createStatement();
			sql = "select * from TAB_ROLE"
					+ " where role_no in (select case role_no_1 when "
					+ roleNo
					+ " then role_no_2 else role_no_1"
					+ " end role from TAB_ROLE_MUTEX"
					+ " where ((role_no_1=" + roleNo + " or role_no_2=" + roleNo + "))"
					+ " and ineff_date<now())";
			rs = stmt.executeQuery(sql);
			list = new ArrayList();
			while (rs.next()) {
				RolePrincipal res = new RolePrincipal();
				res.setNo(rs.getInt("role_no"));
				res.setName(rs.getString("role_name"));
				res.setDomainNo(rs.getInt("domain_no"));
				res.setProductNo(rs.getInt("product_no"));
				res.setParentRoleNo(rs.getInt("parent_role_no"));
				res.setBase(rs.getInt("base"));
				res.setFullNo(rs.getString("full_no"));
				list.add(res);
			}
		} catch (Exception e) {
			throw new SysException("查询无效互斥角色，数据库异常");
		} finally {
			DBUtil.freeResource(stmt, rs);
		}
		return (RolePrincipal[]) list.toArray(new RolePrincipal[0]);
	}

    /**
     * 查找角色的子角色
     * 
     * @param roleNo
     *            角色编号
     * @param connection
     * @return
     * @throws FLException
     */
    public RolePrincipal[] getAllChildrenRoles(int roleNo,java.sql.Connection connection)
        throws FLException
    {
        java.sql.PreparedStatement stmt=null;
        String sql="";
        java.sql.ResultSet rs=null;
        List list=null;
        try{
            RolePrincipal role=loadByNo(roleNo,connection);
            sql="select role_no,role_name,domain_no,product_no,parent_role_no,base,full_no from TAB_ROLE where full_no like ?"
               + " and role_no<>" + roleNo;
            stmt=connection.prepareStatement(sql);
            stmt.setString(1, role.getFullNo() + ".%");
            rs=stmt.executeQuery();
            list=new ArrayList();
            while(rs.next())
            {
                 RolePrincipal res=new RolePrincipal();
                 res.setNo(rs.getInt("role_no"));
                 res.setName(rs.getString("role_name"));
                 res.setDomainNo(rs.getInt("domain_no"));
                 res.setProductNo(rs.getInt("product_no"));
                 res.setParentRoleNo(rs.getInt("parent_role_no"));
                 res.setBase(rs.getInt("base"));
                 res.setFullNo(rs.getString("full_no"));
                 list.add(res);
            }
        }catch(Exception e){
            throw new SysException("查找子角色，数据库异常",e);
        }finally{
            DBUtil.freeResource(stmt,rs);
        }
        RolePrincipal[] result=new RolePrincipal[list.size()];
        result=(RolePrincipal[])list.toArray(result);
        return result;
    }

    /**
     * 查找角色的直接子角色
     * 
     * @param roleNo
     *            角色编号
     * @param connection
     * @return
     * @throws FLException
     */
    public RolePrincipal[] getDirectChildrenRoles(int roleNo,java.sql.Connection connection) throws FLException{
        java.sql.Statement stmt=null;
        String sql="";
        java.sql.ResultSet rs=null;
        List list=null;
        try{
            stmt=connection.createStatement();
            // Only roles whose parent_role_no is exactly this role, that is, children one level
            // down.
            sql="select role_no,role_name,domain_no,product_no,parent_role_no,base,full_no from TAB_ROLE where parent_role_no="+roleNo;
            rs=stmt.executeQuery(sql);
            list=new ArrayList();
            while(rs.next()){
                RolePrincipal res=new RolePrincipal();
                res.setNo(rs.getInt("role_no"));
                res.setName(rs.getString("role_name"));
                res.setDomainNo(rs.getInt("domain_no"));
                res.setProductNo(rs.getInt("product_no"));
                res.setParentRoleNo(rs.getInt("parent_role_no"));
                res.setBase(rs.getInt("base"));
                res.setFullNo(rs.getString("full_no"));
                list.add(res);
            }
        }catch(Exception e){
            throw new SysException("查找直接子角色，数据库异常",e);
        }finally{
            DBUtil.freeResource(stmt,rs);
        }
        RolePrincipal[] result=new RolePrincipal[list.size()];
        result=(RolePrincipal[])list.toArray(result);
        return result;
    }

    /**
     * 查找角色的非直接子角色
     *
     * @param roleNo
     *            角色编号
     * @param connection
     * @return
     * @throws FLException
     */
    public RolePrincipal[] getNonDirectChildrenRoles(int roleNo,java.sql.Connection connection) throws FLException{
        java.sql.PreparedStatement stmt=null;
        String sql="";
        java.sql.ResultSet rs=null;
        List list=null;
        try{
            RolePrincipal role=loadByNo(roleNo,connection);

            sql="select role_no,role_name,domain_no,product_no,parent_role_no,base,full_no from TAB_ROLE where full_no like ?"
               + " and parent_role_no<>" + roleNo + " and role_no<>" + roleNo;
            stmt=connection.prepareStatement(sql);
            stmt.setString(1, role.getFullNo() + ".%");
            rs=stmt.executeQuery();
            list=new ArrayList();
            while(rs.next()){
                RolePrincipal res=new RolePrincipal();
                res.setNo(rs.getInt("role_no"));
                res.setName(rs.getString("role_name"));
                res.setDomainNo(rs.getInt("domain_no"));
                res.setProductNo(rs.getInt("product_no"));
                res.setParentRoleNo(rs.getInt("parent_role_no"));
                res.setBase(rs.getInt("base"));
                res.setFullNo(rs.getString("full_no"));
                list.add(res);
            }
        }catch(Exception e){
            throw new SysException("查找非直接子角色，数据库异常",e);
        }finally{
            DBUtil.freeResource(stmt,rs);
        }
        RolePrincipal[] result=new RolePrincipal[list.size()];
        result=(RolePrincipal[])list.toArray(result);
        return result;
    }

}
