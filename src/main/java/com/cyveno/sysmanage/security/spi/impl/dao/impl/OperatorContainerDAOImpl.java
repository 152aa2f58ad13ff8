/*
 * Reads and writes operator container registrations in TAB_OPERATOR_CONTAINER. Each registration
 * names a table and its id, name, parent, domain and date columns, plus a limit condition. The
 * three loaders build OperatorContainer objects from the same join with TABF_OPERATOR_TYPE and
 * turn doubled single quotes in limit_condition back into single ones; insert and update double
 * them again before writing. Insert and update first reject a name held by another container, then
 * use ExistCheck to confirm the table and each non-empty column exist. Delete first asks isUsed
 * whether six role, role-group and operator-object tables, current or history, still refer to the
 * container. Every method works on the caller's Connection and hands its own statement and result
 * set to DBUtil in finally.
 */
package com.cyveno.sysmanage.security.spi.impl.dao.impl;

import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.pub.base.FLException;
import com.cyveno.pub.util.DBUtil;
import com.cyveno.sysmanage.security.om.EnumAuthPassDirection;
import com.cyveno.sysmanage.security.om.OperatorContainer;
import com.cyveno.sysmanage.security.om.OperatorType;
import com.cyveno.sysmanage.security.spi.impl.dao.OperatorContainerDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

public class OperatorContainerDAOImpl implements OperatorContainerDao {
  private static final Log log = LogConfig.getLog(OperatorContainerDAOImpl.
      class);

  /**
   * 在权限体系、代理管理中是否使用过该操作员容器
   * @return boolean
   * @param containerNo int
   * @param conn Connection
   * @throws FLException
   */
  private boolean isUsed(int containerNo, Connection conn) throws
      com.cyveno.pub.base.FLException {
    Statement stmt = null;
    ResultSet rs = null;
    try {
      String sql;
      // containerNo is an int, so the text concatenated into each query here can only be digits
      // and an optional minus sign.
      sql =
          "select operator_container_no from TAB_OPERATOR_ROLE where operator_container_no=" +
          containerNo;
      // One Statement serves all six queries. Under JDBC each new executeQuery on it closes the
      // previous ResultSet, so only the last rs is left for freeResource.
      stmt = conn.createStatement();
      rs = stmt.executeQuery(sql);
      // The checks stop at the first table holding any row for the container, so the remaining
      // tables are not queried at all.
      if (rs.next()) {
        //权限体系中当前操作员容器使用过
        return true;
      }
      sql =
          "select operator_container_no from TAB_OPERATOR_ROLEGROUP where operator_container_no=" +
          containerNo;
      rs = stmt.executeQuery(sql);
      if (rs.next()) {
        //代理管理中当前操作员容器使用过
        return true;
      }
      sql =
          "select operator_container_no from TAB_OPOBJECT_OPERATOR where operator_container_no=" +
          containerNo;
      rs = stmt.executeQuery(sql);
      if (rs.next()) {
        //操作员载体中当前操作员容器使用过
        return true;
      }
      // The _HIS tables are checked as well, so a container referred to only in history rows still
      // counts as used and cannot be deleted.
      sql =
          "select operator_container_no from TAB_OPERATOR_ROLE_HIS where operator_container_no=" +
          containerNo;
      rs = stmt.executeQuery(sql);
      if (rs.next()) {
        //权限体系中当前操作员容器使用过
        return true;
      }
      sql =
          "select operator_container_no from TAB_OPERATOR_ROLEGROUP_HIS where operator_container_no=" +
          containerNo;
      rs = stmt.executeQuery(sql);
      if (rs.next()) {
        //代理管理中当前操作员容器使用过
        return true;
      }
      sql =
          "select operator_container_no from TAB_OPOBJECT_OPERATOR_HIS where operator_container_no=" +
          containerNo;
      rs = stmt.executeQuery(sql);
      if (rs.next()) {
        //操作员载体中当前操作员容器使用过
        return true;
      }
      // Reached only when all six queries returned no row.
      return false;
    }
    catch (Exception ex) {
      // Any failure in the six queries, including a missing table, is reported as SysException
      // with a fixed message.
      throw new com.cyveno.pub.base.SysException("\u5224\u65ad\u64cd\u4f5c\u5458\u5bb9\u5668\u662f\u5426\u88ab\u4f7f\u7528\uff0c\u6570\u636e\u5e93\u5f02\u5e38");
    }
    finally {
      // Runs on every path, including each early return of true.
      DBUtil.freeResource(stmt, rs);
    }
  }

  /**
   * 通过标识号查询操作员容器
   * @return OperatorContainer
   * @param containerNo int
   * @param conn Connection
   * @throws FLException
   */
  @Override
  public OperatorContainer loadByNo(int containerNo, Connection conn) throws
      com.cyveno.pub.base.FLException {
    Statement stmt = null;
    ResultSet rs = null;
    try {
      String sql;
      // Inner join on type_no: a container whose type_no has no row in TABF_OPERATOR_TYPE is not
      // found, and this method returns null for it.
      sql = "select a.container_no,a.container_name,a.table_name," +
          "a.id_col_name,a.name_col_name,a.pid_col_name,a.domain_col_name,a.limit_condition,a.auth_pass_direction," +
          "a.eff_date_col_name,a.ineff_date_col_name,a.update_date_col_name," +
          "b.type_no,b.type_name from TAB_OPERATOR_CONTAINER a,TABF_OPERATOR_TYPE b " +
          "where a.container_no=" + containerNo + " and a.type_no=b.type_no";
      stmt = conn.createStatement();
      rs = stmt.executeQuery(sql);
      // Only the first row is read; any further rows are ignored.
      if (rs.next()) {
        //属性赋值
        OperatorType operatorType = new OperatorType();
        operatorType.setNo(rs.getInt("type_no"));
        operatorType.setName(rs.getString("type_name"));
        // The stored integer is turned into the enum through EnumAuthPassDirection.valueOf; insert
        // and update write it back with toInt(), so both sides must agree on the mapping.
        EnumAuthPassDirection direction = EnumAuthPassDirection.valueOf(rs.
            getInt(
            "auth_pass_direction"));
        //在数据库中，单引号是以两个单引号存储，读库后，转换成一个单引号
        String temp = rs.getString("limit_condition");
        // Worked example: stored text dept=''A01'' is read back as dept='A01'. Null or empty text
        // is kept unchanged. The indexOf test only skips replaceAll when there is nothing to
        // replace.
        if (temp != null && temp.length() > 0) {
          if (temp.indexOf("''") != -1) {
            temp = temp.replaceAll("''", "'");
          }
        }
        OperatorContainer oc = new OperatorContainer();
        oc.setNo(rs.getInt("container_no"));
        oc.setName(rs.getString("container_name"));
        oc.setOperatorType(operatorType);
        // Table names are upper-cased on read as well as on write. A null table_name would throw
        // here, and the catch below reports it as SysException.
        oc.setTableName(rs.getString("table_name").toUpperCase());
        oc.setIdColName(rs.getString("id_col_name"));
        oc.setNameColName(rs.getString("name_col_name"));
        oc.setPidColName(rs.getString("pid_col_name"));
        oc.setDomainColName(rs.getString("domain_col_name"));
        oc.setLimitCondition(temp);
        oc.setAuthPassDirection(direction);
        oc.setEffDateColName(rs.getString("eff_date_col_name"));
        oc.setIneffDateColName(rs.getString("ineff_date_col_name"));
        oc.setUpdateDateColName(rs.getString("update_date_col_name"));
        return oc;
      }
      else {
        // Null means no registration with this number. Insert relies on this to find a free
        // number.
        return null;
      }
    }
    catch (Exception ex) {
      // Any SQL or mapping failure is wrapped, with its cause, in SysException.
      throw new com.cyveno.pub.base.SysException(
          "\u52a0\u8f7d\u64cd\u4f5c\u5458\u5bb9\u5668\u6ce8\u518c\u4fe1\u606f,\u6570\u636e\u5e93\u5f02\u5e38", ex);
    }
    finally {
      DBUtil.freeResource(stmt, rs);
    }
  }

  /**
   * 通过名称查询某个操作员容器
   * @return OperatorContainer
   * @param containerName String
   * @param conn Connection
   * @throws FLException
   */
  @Override
  public OperatorContainer loadByName(String containerName
					 , Connection conn) throws
		  FLException {
	// The name is bound as a parameter, so it is compared exactly as given, quotes included,
	// rather than spliced into the SQL text.
	PreparedStatement stmt = null;
	ResultSet rs = null;
	try {
		String sql;
		sql = "select a.container_no,a.container_name,a.table_name," +
			"a.id_col_name,a.name_col_name,a.pid_col_name,a.domain_col_name,a.limit_condition,a.auth_pass_direction," +
			"a.eff_date_col_name,a.ineff_date_col_name,a.update_date_col_name," +
			"b.type_no,b.type_name from TAB_OPERATOR_CONTAINER a,TABF_OPERATOR_TYPE b " +
			"where a.container_name=? and a.type_no=b.type_no";
		stmt = conn.prepareStatement(sql);
		stmt.setString(1, containerName);
		rs = stmt.executeQuery();
	    // If several rows share the name, only the first one the database returns is used. Insert
	    // and update keep names unique through this same lookup.
	    if (rs.next()) {
			//属性赋值
			OperatorType operatorType = new OperatorType();
			operatorType.setNo(rs.getInt("type_no"));
			operatorType.setName(rs.getString("type_name"));
			// The mapping matches loadByNo and queryAll line for line. A change to the selected
			// columns or to the quote handling must be made in all three.
			EnumAuthPassDirection direction = EnumAuthPassDirection.valueOf(rs.
				getInt(
				"auth_pass_direction"));
			//在数据库中，单引号是以两个单引号存储，读库后，转换成一个单引号
			String temp = rs.getString("limit_condition");
			if (temp != null && temp.length() > 0) {
			if (temp.indexOf("''") != -1) {
				temp = temp.replaceAll("''", "'");
			}
			}
			OperatorContainer oc = new OperatorContainer();
			oc.setNo(rs.getInt("container_no"));
			oc.setName(rs.getString("container_name"));
			oc.setOperatorType(operatorType);
			oc.setTableName(rs.getString("table_name").toUpperCase());
			oc.setIdColName(rs.getString("id_col_name"));
			oc.setNameColName(rs.getString("name_col_name"));
			oc.setPidColName(rs.getString("pid_col_name"));
			oc.setDomainColName(rs.getString("domain_col_name"));
			oc.setLimitCondition(temp);
			oc.setAuthPassDirection(direction);
			oc.setEffDateColName(rs.getString("eff_date_col_name"));
			oc.setIneffDateColName(rs.getString("ineff_date_col_name"));
			oc.setUpdateDateColName(rs.getString("update_date_col_name"));
			return oc;
		}
	    else {
		    // Insert and update read null as meaning the name is free.
		    return null;
	   }
	}catch (Exception ex) {
		throw new com.cyveno.pub.base.SysException(
			"\u52a0\u8f7d\u64cd\u4f5c\u5458\u5bb9\u5668\u6ce8\u518c\u4fe1\u606f,\u6570\u636e\u5e93\u5f02\u5e38", ex);
	}	finally {
		      DBUtil.freeResource(stmt, rs);
	   }
  }

  /**
	* 插入操作员容器注册信息
	* @param oc OperatorContainer
	* @param conn Connection
	* @throws FLException
	*/
  @Override
  public void insert(OperatorContainer oc, Connection conn) throws
      FLException {
    PreparedStatement stmt = null;
    try {
      //新操作员容器名称不允许重复
      OperatorContainer oce = loadByName(oc.getName(), conn);
      // Any existing container with this name, whatever its number, makes the insert fail.
      if (oce != null) {
	  	throw new com.cyveno.pub.base.AppException("\u64cd\u4f5c\u5458\u5bb9\u5668\u540d\u79f0\u91cd\u590d\uff0c\u65b0\u5efa\u64cd\u4f5c\u5931\u8d25");
      }
      //是否存在、合法
      if (!ExistCheck.isTableExist(oc.getTableName(), conn)) {
        throw new com.cyveno.pub.base.AppException(oc.getTableName() + "\u8868\u4e0d\u5b58\u5728\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
      }
      if (!ExistCheck.isColExist(oc.getTableName(), oc.getIdColName(), conn)) {
        throw new com.cyveno.pub.base.AppException(oc.getTableName() +
            "\u8868\u4e2d\u4e0d\u5b58\u5728" + oc.getIdColName() + "\u5b57\u6bb5\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
      }
      if (!ExistCheck.isColExist(oc.getTableName(), oc.getNameColName(), conn)) {
        throw new com.cyveno.pub.base.AppException(oc.getTableName() +
            "\u8868\u4e2d\u4e0d\u5b58\u5728" + oc.getNameColName() + "\u5b57\u6bb5\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
      }
      // Optional column: null or empty becomes an empty string for the insert, and only a
      // non-empty name is checked against the table. The pid and three date columns below follow
      // the same rule.
      String domainCol = oc.getDomainColName();
      if (domainCol != null && domainCol.length() > 0) {
        if (!ExistCheck.isColExist(oc.getTableName(), oc.getDomainColName(),
                                   conn)) {
          throw new com.cyveno.pub.base.AppException(oc.getTableName() +
              "\u8868\u4e2d\u4e0d\u5b58\u5728" + oc.getDomainColName() + "\u5b57\u6bb5\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
        }
      }
      else {
        domainCol = "";
      }
      String pidCol = oc.getPidColName();
      if (pidCol != null && pidCol.length() > 0) {
        if (!ExistCheck.isColExist(oc.getTableName(), oc.getPidColName(),
                                   conn)) {
          throw new com.cyveno.pub.base.AppException(oc.getTableName() +
              "\u8868\u4e2d\u4e0d\u5b58\u5728" + oc.getPidColName() + "\u5b57\u6bb5\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
        }
      }
      else {
        pidCol = "";
      }
      String effDateCol = oc.getEffDateColName();
      if (effDateCol != null && effDateCol.length() > 0) {
        if (!ExistCheck.isColExist(oc.getTableName(), oc.getEffDateColName(),
                                   conn)) {
          throw new com.cyveno.pub.base.AppException(oc.getTableName() +
              "\u8868\u4e2d\u4e0d\u5b58\u5728" + oc.getEffDateColName() + "\u5b57\u6bb5\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
        }
      }
      else {
        effDateCol = "";
      }
      String ineffDateCol = oc.getIneffDateColName();
      if (ineffDateCol != null && ineffDateCol.length() > 0) {
        if (!ExistCheck.isColExist(oc.getTableName(), oc.getIneffDateColName(),
                                   conn)) {
          throw new com.cyveno.pub.base.AppException(oc.getTableName() +
              "\u8868\u4e2d\u4e0d\u5b58\u5728" + oc.getIneffDateColName() + "\u5b57\u6bb5\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
        }
      }
      else {
        ineffDateCol = "";
      }
      String updateDateCol = oc.getUpdateDateColName();
      if (updateDateCol != null && updateDateCol.length() > 0) {
        if (!ExistCheck.isColExist(oc.getTableName(), oc.getUpdateDateColName(),
                                   conn)) {
          throw new com.cyveno.pub.base.AppException(oc.getTableName() +
              "\u8868\u4e2d\u4e0d\u5b58\u5728" + oc.getUpdateDateColName() + "\u5b57\u6bb5\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
        }
      }
      else {
        updateDateCol = "";
      }
      String condition = oc.getLimitCondition();
      if (condition == null) {
        // A null condition is stored as an empty string. Otherwise each single quote is stored
        // doubled, as the loaders expect.
        condition = "";
      }
      // Takes the next value of TAB_OPOBJECT_CONTAINER_SEQ. The string is parsed as an int, so a
      // value that is not a number or does not fit an int raises NumberFormatException, which is
      // wrapped as SysException below.
      String newContainerNo =
	  	DBUtil.getNextVal("TAB_OPOBJECT_CONTAINER_SEQ", conn);
	  oce = loadByNo(Integer.parseInt(newContainerNo), conn);
      //序号已被占用时取下一个
	  while (oce != null) {
		  newContainerNo =
			  DBUtil.getNextVal("TAB_OPOBJECT_CONTAINER_SEQ", conn);
		  oce = loadByNo(Integer.parseInt(newContainerNo), conn);
	  }

      String sql =
          "insert into TAB_OPERATOR_CONTAINER (container_no,type_no,container_name," +
          "table_name,id_col_name,name_col_name,pid_col_name, domain_col_name,limit_condition," +
          "auth_pass_direction,eff_date_col_name,ineff_date_col_name,update_date_col_name) " +
          " values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
      stmt = conn.prepareStatement(sql);
      // Uses the number chosen above; any number already set on oc is ignored.
      stmt.setInt(1, Integer.parseInt(newContainerNo));
      // getOperatorType() must not be null here, and neither may getAuthPassDirection() at
      // parameter 10. A NullPointerException from either is wrapped as SysException.
      stmt.setInt(2, oc.getOperatorType().getNo());
      stmt.setString(3, oc.getName());
      stmt.setString(4, oc.getTableName().toUpperCase());
      stmt.setString(5, oc.getIdColName());
      stmt.setString(6, oc.getNameColName());
      stmt.setString(7, pidCol);
      stmt.setString(8, domainCol);
      // Doubles every single quote, the reverse of the loaders' replaceAll. Example: dept='A01' is
      // written as dept=''A01''. An empty condition stays empty.
      stmt.setString(9, condition.replaceAll("'", "''"));
      stmt.setInt(10, oc.getAuthPassDirection().toInt());
      stmt.setString(11, effDateCol);
      stmt.setString(12, ineffDateCol);
      stmt.setString(13, updateDateCol);
      stmt.executeUpdate();
      //将生成的新容器序号赋给oc
      oc.setNo(Integer.parseInt(newContainerNo));
    }
    catch (FLException ex) {
      // FLException and its subtypes pass through unwrapped, so callers see the message about the
      // duplicate name, the missing table or the missing column.
      throw ex;
    }
    catch (Exception ex) {
      throw new com.cyveno.pub.base.SysException(
          "\u65b0\u5efa\u64cd\u4f5c\u5458\u5bb9\u5668\u6ce8\u518c\u4fe1\u606f,\u6570\u636e\u5e93\u5f02\u5e38", ex);
    }
    finally {
      // Only the insert statement is freed here; loadByName, loadByNo and ExistCheck are called
      // with the connection alone.
      DBUtil.freeStatement(stmt);
    }
  }

  /**
   * 修改操作员容器注册信息
   * @param oc OperatorContainer
   * @param conn Connection
   * @throws FLException
   */
  @Override
  public void update(OperatorContainer oc, Connection conn) throws
      FLException {
    PreparedStatement stmt = null;
    try {
	  //新操作员容器名称不允许重复修改
	  OperatorContainer oce = loadByName(oc.getName(), conn);
	  // A container may keep its own name: a match on the same number is allowed. Example:
	  // container 5 keeping its name passes, while renaming 5 to a name held by 7 throws.
	  if (oce != null && oce.getNo() != oc.getNo()) {
		  throw new com.cyveno.pub.base.AppException("\u64cd\u4f5c\u5458\u5bb9\u5668\u540d\u79f0\u91cd\u590d\uff0c\u4fee\u6539\u64cd\u4f5c\u5931\u8d25");
	  }

      //是否存在、合法
      if (!ExistCheck.isTableExist(oc.getTableName(), conn)) {
        throw new com.cyveno.pub.base.AppException(oc.getTableName() + "\u8868\u4e0d\u5b58\u5728\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
      }
      if (!ExistCheck.isColExist(oc.getTableName(), oc.getIdColName(), conn)) {
        throw new com.cyveno.pub.base.AppException(oc.getTableName() +
            "\u8868\u4e2d\u4e0d\u5b58\u5728" + oc.getIdColName() + "\u5b57\u6bb5\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
      }
      if (!ExistCheck.isColExist(oc.getTableName(), oc.getNameColName(), conn)) {
        throw new com.cyveno.pub.base.AppException(oc.getTableName() +
            "\u8868\u4e2d\u4e0d\u5b58\u5728" + oc.getNameColName() + "\u5b57\u6bb5\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
      }
	   String domainCol = oc.getDomainColName();
	   if (domainCol != null && domainCol.length() > 0) {
		   if (!ExistCheck.isColExist(oc.getTableName(), oc.getDomainColName(),
									  conn)) {
			   throw new com.cyveno.pub.base.AppException(oc.getTableName() +
					   "\u8868\u4e2d\u4e0d\u5b58\u5728" + oc.getDomainColName() + "\u5b57\u6bb5\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
		   }
	   }
	   else {
		   domainCol = "";
	   }
       String pidCol = oc.getPidColName();
      if (pidCol != null && pidCol.length() > 0) {
        if (!ExistCheck.isColExist(oc.getTableName(), oc.getPidColName(),
                                   conn)) {
          throw new com.cyveno.pub.base.AppException(oc.getTableName() +
              "\u8868\u4e2d\u4e0d\u5b58\u5728" + oc.getPidColName() + "\u5b57\u6bb5\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
        }
      }
      else {
        pidCol = "";
      }
	  String effDateCol = oc.getEffDateColName();
	  if (effDateCol != null && effDateCol.length() > 0) {
		  if (!ExistCheck.isColExist(oc.getTableName(), oc.getEffDateColName(),
									 conn)) {
			  throw new com.cyveno.pub.base.AppException(oc.getTableName() +
					  "\u8868\u4e2d\u4e0d\u5b58\u5728" + oc.getEffDateColName() + "\u5b57\u6bb5\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
		  }
	  }
	  else {
		  effDateCol = "";
	  }
	  String ineffDateCol = oc.getIneffDateColName();
	  if (ineffDateCol != null && ineffDateCol.length() > 0) {
		  if (!ExistCheck.isColExist(oc.getTableName(), oc.getIneffDateColName(),
									 conn)) {
			  throw new com.cyveno.pub.base.AppException(oc.getTableName() +
					  "\u8868\u4e2d\u4e0d\u5b58\u5728" + oc.getIneffDateColName() + "\u5b57\u6bb5\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
		  }
	  }
	  else {
		  ineffDateCol = "";
	  }
	  String updateDateCol = oc.getUpdateDateColName();
	  if (updateDateCol != null && updateDateCol.length() > 0) {
		  if (!ExistCheck.isColExist(oc.getTableName(), oc.getUpdateDateColName(),
									 conn)) {
			  throw new com.cyveno.pub.base.AppException(oc.getTableName() +
					  "\u8868\u4e2d\u4e0d\u5b58\u5728" + oc.getUpdateDateColName() + "\u5b57\u6bb5\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
		  }
	  }
	  else {
		  updateDateCol = "";
	  }
	   // A null condition is stored as an empty string; quotes are doubled when parameter 8 is
	   // bound, as in insert.
	   String condition = oc.getLimitCondition();
	   if (condition == null) {
		   condition = "";
	   }
	  // Every column except container_no is overwritten. Optional columns left null or empty in oc
	  // are stored as empty strings, replacing what was there.
	  String upSql = "update TAB_OPERATOR_CONTAINER set type_no=?" +
		  ",container_name=?" +
		  ",table_name=?" +
		  ",id_col_name=?" +
		  ",name_col_name=?" +
		  ",pid_col_name=?" +
		  ",domain_col_name=?" +
		  ",limit_condition=?" +
		  ",auth_pass_direction=?" +
		  ",eff_date_col_name=?" +
		  ",ineff_date_col_name=?" +
		  ",update_date_col_name=?" +
		  " where container_no=?";
	  stmt = conn.prepareStatement(upSql);
	  stmt.setInt(1, oc.getOperatorType().getNo());
	  stmt.setString(2, oc.getName());
	  stmt.setString(3, oc.getTableName().toUpperCase());
	  stmt.setString(4, oc.getIdColName());
	  stmt.setString(5, oc.getNameColName());
	  stmt.setString(6, pidCol);
	  stmt.setString(7, domainCol);
	  stmt.setString(8, condition.replaceAll("'", "''"));
	  stmt.setInt(9, oc.getAuthPassDirection().toInt());
	  stmt.setString(10, effDateCol);
	  stmt.setString(11, ineffDateCol);
	  stmt.setString(12, updateDateCol);
	  // oc.getNo() selects the row, so oc must carry the number of an existing registration, such
	  // as one returned by loadByNo, loadByName or insert.
	  stmt.setInt(13, oc.getNo());
      stmt.executeUpdate();
    }
    catch (FLException ex) {
      // Validation errors pass through unwrapped; other failures are wrapped with their cause
      // below.
      throw ex;
    }
    catch (Exception ex) {
      throw new com.cyveno.pub.base.SysException(
          "\u66f4\u65b0\u64cd\u4f5c\u5458\u5bb9\u5668\u6ce8\u518c\u4fe1\u606f,\u6570\u636e\u5e93\u5f02\u5e38", ex);
    }
    finally {
      DBUtil.freeStatement(stmt);
    }
  }

  /**
   * 删除操作员容器注册信息
   * @param containerNo int
   * @param conn Connection
   * @throws FLException
   */
  @Override
  public void delete(int containerNo, Connection conn) throws
      FLException {
    Statement stmt = null;
    try {
      //如果在权限管理系统、代理管理系统中使用过该操作员容器，则不能删除
      boolean used = isUsed(containerNo, conn);
      if (used) {
        throw new com.cyveno.pub.base.AppException("\u64cd\u4f5c\u5458\u5bb9\u5668\u5df2\u88ab\u4f7f\u7528\uff0c\u4e0d\u80fd\u5220\u9664");
      }
      stmt = conn.createStatement();
      // containerNo is an int, so only digits and an optional minus sign reach the SQL text.
      String sql =
          "delete TAB_OPERATOR_CONTAINER where container_no=" + containerNo;
      // A number with no matching row deletes nothing and raises no error.
      stmt.executeUpdate(sql);
    }
    catch (FLException ex) {
      throw ex;
    }
    catch (Exception ex) {
      throw new com.cyveno.pub.base.SysException(
          "\u5220\u9664\u64cd\u4f5c\u5458\u5bb9\u5668\u6ce8\u518c\u4fe1\u606f,\u6570\u636e\u5e93\u5f02\u5e38", ex);
    }
    finally {
      DBUtil.freeStatement(stmt);
    }
  }

  /**
   * 查询所有操作员容器
   * @param conn Connection
   * @throws FLException
   * @return OperatorContainer[]
   */
  @Override
  public OperatorContainer[] queryAll(Connection conn) throws
      FLException {
    Statement stmt = null;
    ResultSet rs = null;
    OperatorContainer[] ocs = null;
    try {
      String sql = "select a.container_no,a.container_name,a.table_name," +
          "a.id_col_name,a.name_col_name,a.pid_col_name,a.domain_col_name,a.limit_condition,a.auth_pass_direction," +
          "a.eff_date_col_name,a.ineff_date_col_name,a.update_date_col_name," +
          "b.type_no,b.type_name from TAB_OPERATOR_CONTAINER a,TABF_OPERATOR_TYPE b " +
          "where a.type_no=b.type_no";
      stmt = conn.createStatement();
      rs = stmt.executeQuery(sql);
      // A raw ArrayList collects the containers; the cast at toArray restores the element type.
      ArrayList al = new ArrayList();
      while (rs.next()) {
        //属性赋值
        OperatorType operatorType = new OperatorType();
        operatorType.setNo(rs.getInt("type_no"));
        operatorType.setName(rs.getString("type_name"));
        EnumAuthPassDirection direction = EnumAuthPassDirection.valueOf(rs.
            getInt(
            "auth_pass_direction"));
        //在数据库中，单引号是以两个单引号存储，读库后，转换成一个单引号
        String temp = rs.getString("limit_condition");
        if (temp != null && temp.length() > 0) {
          if (temp.indexOf("''") != -1) {
            temp = temp.replaceAll("''", "'");
          }
        }
        OperatorContainer oc = new OperatorContainer();
        oc.setNo(rs.getInt("container_no"));
        oc.setName(rs.getString("container_name"));
        oc.setOperatorType(operatorType);
        oc.setTableName(rs.getString("table_name").toUpperCase());
        oc.setIdColName(rs.getString("id_col_name"));
        oc.setNameColName(rs.getString("name_col_name"));
        oc.setPidColName(rs.getString("pid_col_name"));
        oc.setDomainColName(rs.getString("domain_col_name"));
        oc.setLimitCondition(temp);
        oc.setAuthPassDirection(direction);
        oc.setEffDateColName(rs.getString("eff_date_col_name"));
        oc.setIneffDateColName(rs.getString("ineff_date_col_name"));
        oc.setUpdateDateColName(rs.getString("update_date_col_name"));
        al.add(oc);
      }
      // With no rows this yields an empty array, not null.
      ocs = (OperatorContainer[]) al.toArray(new OperatorContainer[0]);
    }
    catch (Exception ex) {
      throw new com.cyveno.pub.base.SysException(
          "\u67e5\u8be2\u64cd\u4f5c\u5458\u5bb9\u5668\u6ce8\u518c\u4fe1\u606f,\u6570\u636e\u5e93\u5f02\u5e38", ex);
    }
    finally {
      DBUtil.freeResource(stmt, rs);
    }
    // ocs is never null here, because every failure above throws instead of reaching this return.
    return ocs;
  }

}
