/*
 * Reads and writes operator types in TABF_OPERATOR_TYPE, where each row holds a type_no and a
 * type_name, on a Connection that the caller supplies and keeps. The three load methods return the
 * first matching row or null. insert and update call loadByName first, so a name held by another
 * type is rejected with AppException before any write. insert reads the generated type_no back
 * with MySQL's LAST_INSERT_ID(), and delete turns a foreign-key refusal into an AppException
 * naming the type.
 */
package com.cyveno.sysmanage.security.spi.impl.dao.impl.mysql;

import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.pub.base.AppException;
import com.cyveno.pub.base.FLException;
import com.cyveno.pub.base.SysException;
import com.cyveno.pub.util.DBUtil;
import com.cyveno.sysmanage.security.om.OperatorType;
import com.cyveno.sysmanage.security.spi.impl.dao.OperatorTypeDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class OperatorTypeDAOImpl implements OperatorTypeDao{
	private static final Log log = LogConfig.getLog(OperatorTypeDAOImpl.class);
	
	/**
	 * Matches on type_id but maps only type_no and type_name, so the id is not copied onto the
	 * returned object.
	 */
	public OperatorType loadById(String operatorTypeId, Connection conn)
			throws FLException {
		PreparedStatement statement= null;
		ResultSet rs= null;
		OperatorType operatorType= null;
		
		try
	      { String sql= "select type_no,type_name from TABF_OPERATOR_TYPE" +
		    		" where type_id=?";
		    statement= conn.prepareStatement(sql);
		    statement.setString(1, operatorTypeId);
		    rs= statement.executeQuery();
		    // Only the first row is read: further matches are ignored, and no match returns null.
		    if(rs.next())
	        { operatorType= new OperatorType();
	          operatorType.setNo(rs.getInt("type_no"));
	          operatorType.setName(rs.getString("type_name"));
	        }
	      } catch(Exception ex)
	      { throw new SysException("加载操作员类型，数据库异常",
	                               ex);
	      } finally
	      { DBUtil.freeResource(statement,rs);
	      }
	      return operatorType;
	}

	public OperatorType loadByNo(int operatorTypeNo, Connection conn)
			throws FLException {
		Statement statement = null;
		ResultSet rs = null;
		OperatorType operatorType = null;

		try {
			statement = conn.createStatement();
			String sql = "select type_no,type_name from TABF_OPERATOR_TYPE"
					+ " where type_no=" + operatorTypeNo;
			rs = statement.executeQuery(sql);
			if (rs.next()) {
				operatorType = new OperatorType();
				operatorType.setNo(rs.getInt("type_no"));
				operatorType.setName(rs.getString("type_name"));
			}
		} catch (Exception ex) {
			throw new SysException("加载操作员类型，数据库异常", ex);
		} finally {
			DBUtil.freeResource(statement, rs);
		}
		return operatorType;
	}

	public OperatorType loadByName(String operatorTypeName, Connection conn)
			throws FLException {
		PreparedStatement statement = null;
		ResultSet rs = null;
		OperatorType operatorType = null;

		try {
			String sql = "select type_no,type_name from TABF_OPERATOR_TYPE"
					+ " where type_name=?";
			statement = conn.prepareStatement(sql);
			statement.setString(1, operatorTypeName);
			rs = statement.executeQuery();
			if (rs.next()) {
				operatorType = new OperatorType();
				operatorType.setNo(rs.getInt("type_no"));
				operatorType.setName(rs.getString("type_name"));
			}
		} catch (Exception ex) {
			throw new SysException("加载操作员类型，数据库异常", ex);
		} finally {
			DBUtil.freeResource(statement, rs);
		}
		return operatorType;
	}

	public void insert(OperatorType operatorType, Connection conn)
			throws FLException {
		Statement statement = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			//先检查中文名称是否重复
			if (loadByName(operatorType.getName(), conn) != null) {
				throw new AppException("操作员中文名称重复，请重新输入");
			}
			// type_no is not supplied here; the database generates it, and the LAST_INSERT_ID
			// query below reads it back.
			String sql = "insert into TABF_OPERATOR_TYPE (type_name) values(?)";
			ps = conn.prepareStatement(sql);
			ps.setString(1, operatorType.getName());
			ps.executeUpdate();
			statement = conn.createStatement();
			// MySQL tracks LAST_INSERT_ID() per connection, so this must run on conn right after
			// the insert. If no row comes back, the type is left with number 0.
			String sql2 = "SELECT LAST_INSERT_ID()";
			rs = statement.executeQuery(sql2);
			int no = 0;
			if (rs.next()) {
				no = rs.getInt(1);
			}
			operatorType.setNo(no);;
		} catch (FLException fe) {
			throw fe;
		} catch (Exception se) {
			throw new SysException("新建操作员类型,数据库异常", se);
		} finally {
			DBUtil.freeStatement(ps);
			DBUtil.freeStatement(statement);
		}
	}

	public void update(OperatorType operatorType, Connection conn)
			throws FLException {
		PreparedStatement statement = null;

		try {
			// 先检查修改后的名称是否在库表存在
			OperatorType value = loadByName(operatorType.getName(), conn);
			// A match on the same type_no means the type is keeping its own name, which is
			// allowed. Renaming type 3 to a name held by type 5 is rejected, while saving type 3
			// with its current name passes.
			if (value != null && value.getNo() != operatorType.getNo()) {
				throw new AppException("操作员类型名称重复,"
						+ "请重新输入");
			}
			String sql = "update TABF_OPERATOR_TYPE set type_name=? where type_no=?";
			statement = conn.prepareStatement(sql);
			statement.setString(1, operatorType.getName());
			statement.setInt(2, operatorType.getNo());
			// An unknown type_no updates zero rows without error.
			statement.executeUpdate();
		} catch (FLException oe) {
			throw oe;
		} catch (Exception se) {
			throw new SysException("修改操作员类型,数据库异常", se);
		} finally {
			DBUtil.freeStatement(statement);
		}
	}

	public void delete(int operatorTypeNo, Connection conn) throws FLException {
		Statement statement = null;
		try {
			statement = conn.createStatement();
			String sql = "delete from TABF_OPERATOR_TYPE where type_no="
					+ operatorTypeNo;
			statement.executeUpdate(sql);
		} catch (SQLException se) {
			se.printStackTrace();
			// Error code 1451 (a foreign-key refusal) becomes the in-use message; every other
			// SQLException is wrapped as SysException.
			if (se.getErrorCode() == 1451) {
				throw new AppException("编号为"
						+ operatorTypeNo
						+ "的操作员类型在使用中，不能被删除");
			} else {
				throw new SysException("删除操作员类型,数据库异常", se);
			}
		} catch (Exception se) {
			throw new SysException("删除操作员类型,数据库异常", se);
		} finally {
			DBUtil.freeStatement(statement);
		}
	}

	public OperatorType[] queryAll(Connection conn) throws FLException {
		OperatorType[] types = null;
		Statement statement = null;
		ResultSet rs = null;
		List rList = null;
		try {
			statement = conn.createStatement();
			rs = statement.executeQuery("select * from TABF_OPERATOR_TYPE");
			OperatorType type = null;
			rList = new ArrayList();
			while (rs.next()) {
				type = new OperatorType();
				type.setNo(rs.getInt("type_no"));
				type.setName(rs.getString("type_name"));
				rList.add(type);
			}
		} catch (Exception se) {
			throw new SysException("查询操作员类型,数据库异常", se);
		} finally {
			DBUtil.freeStatement(statement);
		}
		// An empty table yields a zero-length array, never null; a query failure throws before
		// reaching this line.
		types = (OperatorType[]) rList.toArray(new OperatorType[0]);
		return types;
	}
}
