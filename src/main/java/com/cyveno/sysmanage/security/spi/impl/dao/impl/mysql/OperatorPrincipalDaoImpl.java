/*
 * Reads operators and their role and role-group grants through a JDBC connection that the caller
 * passes in. Operator queries take their table name, column names and optional limit condition
 * from an OperatorTableMetadata copy of the container. A missing parent or domain column is
 * replaced by a constant, so every select list has the id, name, pid and domainNo aliases that
 * mapRow expects. Operator trees are walked one level per query, upward to build a dotted fullNo
 * and downward to collect subordinates, and each walk stops at the first level that returns no
 * rows. Role and role-group lookups use fixed tables with positional parameters, filtered by
 * domain, audit flag and effective dates. Each query method frees its statement and result set in
 * finally and reports database failures as SysException.
 */
package com.cyveno.sysmanage.security.spi.impl.dao.impl.mysql;

import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.pub.base.SysException;
import com.cyveno.pub.util.DBUtil;
import com.cyveno.sysmanage.security.om.EnumAuditFlag;
import com.cyveno.sysmanage.security.om.EnumSpecialNum;
import com.cyveno.sysmanage.security.om.OperatorContainer;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.OperatorTableMetadata;
import com.cyveno.sysmanage.security.om.RolePrincipal;
import com.cyveno.sysmanage.security.spi.impl.dao.OperatorPrincipalDao;
import com.cyveno.sysmanage.security.utils.ArrayUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.core.StatementCreatorUtils;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

/**
 * Keeps no per-call state in fields: the only field is the static logger, and every method works
 * on the connection and container it is passed.
 */
public class OperatorPrincipalDaoImpl implements OperatorPrincipalDao {
  
  /**
   * Written to only by getByNoWithoutPath, which logs the statement text followed by the operator
   * number at debug level.
   */
  private static final Log log = LogConfig.getLog(OperatorPrincipalDaoImpl.class);


  public OperatorPrincipalDaoImpl() {
  }
 

  /**
   * Reads one operator by the container's id column and builds its full dotted path with makePath,
   * which costs one extra query per ancestor level. No limit condition is applied here. Returns
   * null when no row matches.
   */
  public OperatorPrincipal getById(OperatorContainer operatorContainer,int operatorNo, Connection con) throws SysException {
    Assert.notNull(operatorContainer);
    // All table and column names below come from this copy and are concatenated into the SQL text;
    // only the operator number is bound as a parameter.
    OperatorTableMetadata md = OperatorTableMetadata.copy(operatorContainer);
    PreparedStatement pstmt = null;
    ResultSet rst = null;
    try {
        StringBuffer sb = new StringBuffer(50);
        sb.append("SELECT ");
        sb.append(md.getIdColName()).append(" id");
        sb.append(",").append(md.getNameColName()).append(" name");
        // The aliases matter: mapRow reads id, name and domainNo by alias, so a renamed alias
        // breaks the mapping.
        if (StringUtils.hasText(md.getPidColName())) {
          sb.append(",").append(md.getPidColName()).append(" pid");
        } else {
          // With no parent column a constant is selected under the pid alias, so the select list
          // keeps its shape whatever the container defines.
          sb.append(",").append(EnumSpecialNum.NONE.toInt()).append(" pid");
        }
        if (StringUtils.hasText(md.getDomainColName())) {
          sb.append(",").append(md.getDomainColName()).append(" domainNo");
        } else {
          sb.append(",").append(EnumSpecialNum.NONE.toInt()).append(" domainNo");
        }
        sb.append(" FROM ").append(md.getTableName());
        // Unlike getByNoWithoutPath and getByIdArray, no limit condition is added, so an operator
        // outside that condition is still found.
        sb.append(" WHERE ").append(md.getIdColName()).append("=?");
     

        pstmt = con.prepareStatement(sb.toString());
        pstmt.setInt(1,operatorNo);
       
        rst = pstmt.executeQuery();
        // Only the first row is used; if several rows share the id, the rest are ignored.
        if (rst.next()) {
          OperatorPrincipal operator = mapRow(rst);
          // makePath runs further queries on the same connection while this result set is still
          // open. For operator 7 whose parent is 3, whose parent is 1, the fullNo becomes "1.3.7".
          operator.setFullNo(makePath(md.getTableName(), md.getIdColName(), md.getPidColName(), operator.getNo(),con));
        
          operator.setOperatorContainer(operatorContainer);
          return (operator);
        } else {
          return (null);
        }
      } catch (SysException se) {
        throw se;
      } catch (Exception e) {
        throw new SysException("获取操作员信息,数据库异常.", e);
      } finally {
        DBUtil.freeResource(pstmt, rst);
      }
  }
  
  /**
   * Same single-row lookup as getById, but it also applies the container's limit condition and
   * skips the path walk: fullNo receives the raw parent value from the row, so no further queries
   * run.
   */
  public OperatorPrincipal getByNoWithoutPath(OperatorContainer operatorContainer, int operatorNo, Connection con) throws SysException {
	  Assert.notNull(operatorContainer);
	 
	  OperatorTableMetadata md = OperatorTableMetadata.copy(operatorContainer);
	  PreparedStatement pstmt = null;
	  ResultSet rst = null;
	  try {
	
		  // The limit condition is SQL text inserted verbatim inside parentheses, so its own OR
		  // terms cannot widen the id match.
		  String limitCondition = md.getLimitCondition();
		  StringBuffer sb = new StringBuffer(50);
		  sb.append("SELECT ");
		  sb.append(md.getIdColName()).append(" id");
		  sb.append(",").append(md.getNameColName()).append(" name");
		  if (StringUtils.hasText(md.getPidColName())) {
			  sb.append(",").append(md.getPidColName()).append(" pid");
		  } else {
			  sb.append(",").append(EnumSpecialNum.NONE.toInt()).append(" pid");
		  }
		  if (StringUtils.hasText(md.getDomainColName())) {
			  sb.append(",").append(md.getDomainColName()).append(" domainNo");
		  } else {
			  sb.append(",").append(EnumSpecialNum.NONE.toInt()).append(" domainNo");
		  }
		  sb.append(" FROM ").append(md.getTableName());
		  sb.append(" WHERE ").append(md.getIdColName()).append("=?");
		  if (StringUtils.hasText(limitCondition)) {
			  sb.append(" AND (").append(limitCondition).append(")");
		  }
		  // The number is appended right after the SQL with no separator, so the logged line reads
		  // "...=?operatorId:42" for operator 42.
		  log.debug(sb.toString() + "operatorId:" + operatorNo);
		  pstmt = con.prepareStatement(sb.toString());
		  pstmt.setInt(1,operatorNo);
		  rst = pstmt.executeQuery();
		  if (rst.next()) {
			  OperatorPrincipal operator = mapRow(rst);
			  // fullNo is the parent column's text, not a path. It is null when that column is
			  // null in the row, and the constant's text when the container has no parent column.
			  operator.setFullNo(rst.getString("pid"));
			  operator.setOperatorContainer(operatorContainer);
			  return (operator);
		  } else {
			  return (null);
		  }
	  } catch (Exception e) {
		  throw new SysException("获取操作员信息,数据库异常.", e);
	  } finally {
		  DBUtil.freeResource(pstmt, rst);
	  }
  }
  
  /**
   * Wraps getById for callers that require the operator to exist: a missing row becomes a
   * SysException naming the table and the number instead of a null return.
   */
  public OperatorPrincipal loadByNo(OperatorContainer operatorContainer,int operatorNo, Connection con) throws SysException {
    OperatorPrincipal o = getById(operatorContainer, operatorNo, con);
    if (o == null) {
      throw new SysException("指定的操作员不存在(表[" + operatorContainer.getTableName() + "], 编号[" + operatorNo + "]).");
    } else {
      return (o);
    }
  }


  /**
   * Builds the dotted path from the root down to operatorNo by climbing one parent level per
   * query. Trace for operator 7 with parent 3 and grandparent 1: WHERE id=7 gives path "7" and
   * parentIds "3"; WHERE id IN (3) gives "3.7" and "1"; WHERE id IN (1) gives "1.3.7". The climb
   * stops at the first query that returns no row.
   */
  private String makePath(String tableName, String idColName, String pidColName, int operatorNo, Connection con) throws SysException {
    Statement stmt = null;
    ResultSet rst = null;
    try {
        // Without a parent column there is no hierarchy, so the path is just the operator's own
        // number and no query runs.
        if (!StringUtils.hasText(pidColName)) {
        	return ("" + operatorNo);
        }
        // count starts at 1 only so that the first pass runs; after that it holds the row count of
        // the previous level.
        int count = 1;
        String sql = "";
        String parentIds = "";
        String path = "";
        // The first pass selects the operator itself by number; each later pass selects the rows
        // whose id is among the parent values gathered on the previous pass.
        while (count > 0) {
          sql = new StringBuffer(50)
              .append("SELECT " + idColName + "," + pidColName)
              .append(" FROM " + tableName).toString();
          if (parentIds.length() == 0) {
            sql += " WHERE " + idColName + "=" + operatorNo; 
          } else
            sql += " WHERE " + idColName + " IN (" + parentIds + ")";

        // Frees the previous level's statement and result set before the next one is created; on
        // the first pass both are still null.
        DBUtil.freeResource(stmt, rst);
        stmt = con.createStatement();
          rst = stmt.executeQuery(sql);

          // Reset before reading, so a level that returns no rows leaves count at 0 and ends the
          // loop.
          parentIds = "";
          count = 0;
          while (rst.next()) {
            // Rows of one level are put in front of the path, so ancestors always come before
            // descendants; the first row replaces parentIds instead of adding to it.
            if (rst.isFirst()) {
            	parentIds = rst.getString(pidColName);
            	path = path.length() == 0 ? rst.getString(idColName) : rst.getString(idColName) + "." + path;
            } else {
            	// Further rows on one level only appear when ids are not unique; their ids and
            	// parent values are put in front of those already collected, comma-separated.
            	parentIds = rst.getString(pidColName) + "," + parentIds;
            	path = rst.getString(idColName) + "." + path;
            }
            count++;
       
          }

        }
        // The path is made of id column values read as strings, joined by dots.
        return path;
      } catch (Exception e) {
        throw new SysException("建立菜单完整路径,数据库异常", e);
      } finally {
        DBUtil.freeResource(stmt, rst);
      }
  }

  /**
   * Reads all listed operators in one query, with the numbers written into the SQL as an OR chain.
   * No numbers give an empty result. Numbers with no row, or outside the limit condition, are left
   * out. Result order is whatever the database returns, and neither fullNo nor the container is
   * set.
   */
  public OperatorPrincipal[] getByIdArray(OperatorContainer operatorContainer, int[] operatorNos, Connection con) throws SysException {
    // The container is checked but operatorNos is not, so a null array fails at its length check
    // and is reported as a SysException.
    Assert.notNull(operatorContainer);
    PreparedStatement pstmt = null;
    ResultSet rst = null;

    OperatorTableMetadata md = OperatorTableMetadata.copy(operatorContainer);
    String idColName = md.getIdColName();
    String pidColName = md.getPidColName();
    String domainColName = md.getDomainColName();
    try {
        String limitCondition = md.getLimitCondition();
        StringBuffer sb = new StringBuffer(50);
        sb.append("SELECT ");
        sb.append(idColName + " id");
        sb.append("," + md.getNameColName() + " name");
        if (StringUtils.hasText(pidColName)) {
          sb.append("," + pidColName + " pid");
        } else {
          sb.append("," + EnumSpecialNum.NONE.toInt() + " pid");
        }
        if (StringUtils.hasText(domainColName)) {
          sb.append("," + domainColName + " domainNo");
        } else {
          sb.append("," + EnumSpecialNum.NONE.toInt() + " domainNo");
        }
        sb.append(" FROM " + md.getTableName());
        // The empty check runs before any statement is prepared, so an empty array costs no
        // database call.
        if (operatorNos.length == 0) return new OperatorPrincipal[0];
        sb.append(" WHERE ( ");
        for (int index = 0; index < operatorNos.length; index++) {
          if (index > 0) {
            sb.append(" OR ");
          }
          // Numbers are written into the SQL as literals, not bound. For {4, 9} the clause reads
          // "WHERE (  id=4 OR  id=9)", with the configured id column in place of id.
          sb.append(" " + idColName + "=" + operatorNos[index]);
        }
        sb.append(")");

        // The limit condition is ANDed after the closing parenthesis of the OR chain, so it
        // applies to every listed number.
        if (StringUtils.hasText(limitCondition)) {
          sb.append(" AND (").append(limitCondition).append(")");
        }

        pstmt = con.prepareStatement(sb.toString());
        rst = pstmt.executeQuery();

        List list = new ArrayList();
        // One principal per returned row; a number listed twice in operatorNos still matches its
        // row only once.
        while (rst.next()) {
          list.add(mapRow(rst));
        }
        return (OperatorPrincipal[]) list.toArray(new OperatorPrincipal[0]);
      } catch (Exception e) {
        throw new SysException("获取操作员信息,数据库异常.", e);
      } finally {
        DBUtil.freeResource(pstmt, rst);
      }
      }

	  
	

  /**
   * 获取操作员指定时点的子操作员列表，包含自己的No. 如果操作员没有下属，则仅仅包括自己.
   */
  public int[] getChildrenIncludeSelfNos(OperatorContainer operatorContainer, OperatorPrincipal operator, Date checkDate, Connection con) throws SysException {
    // Walks down the tree one level per query, starting at the operator's own row. Operator 5 with
    // children 8 and 9, and 12 under 9, takes four queries: id=5, pid IN (5), pid IN (9,8) and pid
    // IN (12). The last returns nothing and the result is {5, 8, 9, 12} in database order within
    // each level.
    Assert.notNull(operatorContainer);
    PreparedStatement pstmt = null;
    ResultSet rst = null;

    OperatorTableMetadata md = OperatorTableMetadata.copy(operatorContainer);
    String idColName = md.getIdColName();
    String pidColName = md.getPidColName();

    // With no parent column there are no subordinates, so only the operator's own number is
    // returned and no query runs.
    if (!StringUtils.hasText(pidColName)) {
      return (new int[] { operator.getNo()});
    }

    String domainColName = md.getDomainColName();
    String effDateColName = md.getEffDateColName();
    String ineffDateColName = md.getIneffDateColName();
    try {
        String limitCondition = md.getLimitCondition();
        List list = new ArrayList();
        int count = 1;
        String levelIds = "";

        // The loop stops once a level returns no rows; the previous level's ids become the parent
        // list for the next query.
        while (count > 0) {
          StringBuffer sb = new StringBuffer(50);
          sb.append("SELECT " + idColName + "," + pidColName);
          sb.append(" FROM " + md.getTableName());
          if (levelIds.length() == 0) {
            sb.append(" WHERE " + idColName + "=" + operator.getNo());
          } else {
            sb.append(" WHERE " + pidColName + " IN (" + levelIds + ")");
          }
          // The limit, domain and date filters apply at every level, the first included. A row
          // that fails them is left out together with its whole subtree, because its id never
          // joins levelIds. If the operator's own row fails them, the result is an empty array.
          if (StringUtils.hasText(limitCondition)) {
            sb.append(" AND  (").append(limitCondition).append(")");
          }

          // The domain filter uses the given operator's domain number as a literal, so
          // subordinates in another domain are cut off along with their subtrees.
          if (StringUtils.hasText(domainColName)) {
            sb.append(" AND  " + domainColName + "=" + operator.getDomainNo());
          }

          // The date filter is added only when both date columns are configured. An operator
          // counts as effective at checkDate if it started on or before that time and has no end
          // or ends after it.
          if (StringUtils.hasText(effDateColName) && StringUtils.hasText(ineffDateColName)) {
            sb.append(" AND  ").append(effDateColName).append(" <= ?");
            sb.append(" AND  (").append(ineffDateColName).append(" is null OR ").append(ineffDateColName).append("> ?)");
          }
          // Frees the previous level's statement before preparing the next; on the first pass both
          // are null.
          DBUtil.freeResource(pstmt, rst);
          pstmt = con.prepareStatement(sb.toString());
          // The two placeholders exist only in the date-filtered case, so the binds below use the
          // same condition as the SQL above; both are bound to checkDate.
          int preIndex = 1;
          if (StringUtils.hasText(effDateColName) && StringUtils.hasText(ineffDateColName)) {
            StatementCreatorUtils.setParameterValue(pstmt, preIndex++, new SqlParameter(Types.TIMESTAMP), checkDate);
            StatementCreatorUtils.setParameterValue(pstmt, preIndex++, new SqlParameter(Types.TIMESTAMP), checkDate);
          }
          rst = pstmt.executeQuery();

          // Cleared before reading so an empty level ends the loop.
          levelIds = "";
          count = 0;
          while (rst.next()) {
            if (rst.isFirst()) {
              levelIds = rst.getString(idColName);
            } else {
              levelIds = rst.getString(idColName) + "," + levelIds;
            }
            // Ids are kept as strings and converted to ints once at the end.
            list.add(rst.getString(idColName));
            count++;
          }

        }

        // The result includes the starting operator's own number, since the first pass selects its
        // row by id.
        return (ArrayUtils.stringlistToIntArray(list));
      } catch (Exception e) {
        throw new SysException("获取操作员信息,数据库异常.", e);
      } finally {
        DBUtil.freeResource(pstmt, rst);
      }
  }
  
  /**
   * 获取所有下级操作员对象集合
   */
  public OperatorPrincipal[] getChildren(OperatorContainer operatorContainer, int operatorNo, Connection con) throws SysException {
    // Returns every operator below operatorNo as full principals, excluding operatorNo itself, by
    // the same level-by-level walk as getChildrenIncludeSelfNos. Only the limit condition filters
    // rows; domain and dates are not checked, and the returned principals have neither fullNo nor
    // container set.
    Assert.notNull(operatorContainer);
    PreparedStatement pstmt = null;
    ResultSet rst = null;

    OperatorTableMetadata md = OperatorTableMetadata.copy(operatorContainer);
    String idColName = md.getIdColName();
    String pidColName = md.getPidColName();

    // With no parent column there is no hierarchy, so the result is an empty array and no query
    // runs.
    if (!StringUtils.hasText(pidColName)) {
      return new OperatorPrincipal[0];
    }

    String domainColName = md.getDomainColName();
    try {
        String limitCondition = md.getLimitCondition();
        List list = new ArrayList();
        int count = 1;
        String levelIds = "";

        // count starts at 1 only to force the first pass; it then holds the number of rows found
        // on the previous level.
        while (count > 0) {
          StringBuffer sb = new StringBuffer(50);
          sb.append("SELECT " + idColName + " id," + md.getNameColName() + " name");
          if (StringUtils.hasText(pidColName)) {
            sb.append("," + pidColName + " pid");
          } else {
            sb.append("," + EnumSpecialNum.NONE.toInt() + " pid");
          }
          if (StringUtils.hasText(domainColName)) {
            sb.append("," + domainColName + " domainNo");
          } else {
            sb.append("," + EnumSpecialNum.NONE.toInt() + " domainNo");
          }
          sb.append(" FROM " + md.getTableName());
          if (levelIds.length() == 0) {
            sb.append(" WHERE " + idColName + "=" + operatorNo);
          } else {
            sb.append(" WHERE " + pidColName + " IN (" + levelIds + ")");
          }
          if (StringUtils.hasText(limitCondition)) {
            sb.append(" AND (").append(limitCondition).append(")");
          }

          // Releases the previous level's statement and result set before the next query; both are
          // null on the first pass.
          DBUtil.freeResource(pstmt, rst);
          pstmt = con.prepareStatement(sb.toString());
          rst = pstmt.executeQuery();

          levelIds = "";
          count = 0;
          while (rst.next()) {
            if (rst.isFirst()) {
              levelIds = rst.getString("id");
            } else {
              levelIds = rst.getString("id") + "," + levelIds;
            }
            // Skips the start operator, and any row on a lower level that carries the same number.
            if (rst.getInt("id") != operatorNo) {
              list.add(mapRow(rst));
            }
            count++;
         
          }

        }

        // Order follows the walk: all rows of one level come before those of the next, and within
        // a level the database's order holds.
        return (OperatorPrincipal[]) list.toArray(new OperatorPrincipal[0]);
      } catch (Exception e) {
        throw new SysException("获取操作员信息,数据库异常.", e);
      } finally {
        DBUtil.freeResource(pstmt, rst);
      }
  }     
  
  
  /**
   * Maps the three aliased columns every operator query here selects (id, name, domainNo). pid is
   * not read, so each caller sets fullNo, and the container, on its own.
   */
  private OperatorPrincipal mapRow(ResultSet rst) throws SQLException {
	    OperatorPrincipal operator = new OperatorPrincipal();
	    operator.setNo(rst.getInt("id"));
	    operator.setName(rst.getString("name"));
	    operator.setDomainNo(rst.getInt("domainNo"));
	    return operator;
  }
  ///---------------------------获取角色-----------------------------------------------------
  
  /**
   * 获取指定操作员在指定的单位,指定的产品域值下的有效角色.
   *  本方法包括以下权限:
   * (1) 直接分配给操作员的角色.
   * (2) 父操作员分配给子操作员的角色
   * (3) 域产品节点有效时候,上级操作员分配给该操作员的角色
   * @param operator OperatorPrincipal 操作员
   * @return RolePrincipal[] 角色列表
   * @throws SysException
   */
  public RolePrincipal[] getRolesByOperator(OperatorPrincipal operator, Date checkDate, Connection con) throws SysException {

    // The checkDate filter applies only to the operator's grant rows (b and d). Role rows pulled
    // in through a product (c) are filtered only by domain and product number.
    PreparedStatement pstmt = null;
    ResultSet rst = null;

    try {
        // The derived table e unions two role sets: positive role numbers granted directly, and
        // roles reached through product grants. It is then joined to TAB_ROLE on role_no so that
        // full role details are returned.
        StringBuffer sb = new StringBuffer(50);
        sb.append("SELECT ");
        sb.append(" a.role_no,a.domain_no,a.role_name");
        sb.append(" ,a.product_no,a.parent_role_no,a.base,a.full_no");
        sb.append(" FROM TAB_ROLE a,");
        sb.append(" (");
        sb.append("    SELECT role_no FROM TAB_OPERATOR_ROLE b");
        sb.append("    WHERE");
        sb.append("       (");
        sb.append("         (b.operator_container_no=? AND b.operator_no=?)"); //container_no,operator_no
        // The third parameter is the operator's domain number, so a grant stored with the negated
        // domain as its container number applies to every operator of that domain.
        sb.append("         OR (b.operator_container_no=-?)");
        sb.append("       )");
        // Positive role_no rows are plain role grants; rows with a negative role_no are handled by
        // the product branch below.
        sb.append("       AND b.role_no>0 AND b.domain_no=?"); //role_no>0,  --and domain
        sb.append("       AND audit_flag=? AND eff_date<=?"); //domain和product的有效与失效日期，checkDate
        sb.append("       AND (ineff_date is null OR ineff_date>?)");
        // UNION drops duplicate role numbers, so a role reached both directly and through a
        // product appears once.
        sb.append("    UNION ");
        sb.append("    SELECT role_no FROM TAB_OPERATOR_ROLE c");
        sb.append("    WHERE c.domain_no=? and c.product_no IN");
        sb.append("       (");
        // A negative role_no marks a product grant: negating it gives the product number, so a row
        // with role_no -20 makes every TAB_OPERATOR_ROLE row with product_no 20 in the domain add
        // its role_no.
        sb.append("          SELECT -role_no AS product_no FROM TAB_OPERATOR_ROLE d"); //以 product查询
        sb.append("          WHERE");
        sb.append("              (");
        sb.append("                  (d.operator_container_no=? AND d.operator_no=?)");
        sb.append("                  OR (d.operator_container_no=-?)");
        sb.append("              )");
        sb.append("              AND d.role_no<0 AND d.domain_no=?");
        sb.append("              AND audit_flag=? AND eff_date<=?"); //domain和product的有效与失效日期，checkDate
        sb.append("              AND (ineff_date is null OR ineff_date>?)");
        sb.append("       )");
        sb.append(" ) e"); 
        sb.append(" WHERE "); 
        // A role number found in e but absent from TAB_ROLE drops out at this join.
        sb.append("    a.role_no=e.role_no");
      

      pstmt = con.prepareStatement(sb.toString());
      // Fifteen placeholders, bound in text order: container, operator, domain for -?, domain,
      // audit flag and checkDate twice for b; domain for c; then the same seven for d. Any edit to
      // the SQL must keep this order.
      int pos = 1;
      pstmt.setInt(pos++, operator.getOperatorContainer().getNo());
      pstmt.setInt(pos++, operator.getNo());
      pstmt.setInt(pos++, operator.getDomainNo());
      
      pstmt.setInt(pos++, operator.getDomainNo());
      pstmt.setInt(pos++, EnumAuditFlag.PASSED.toInt());
      // Binding through StatementCreatorUtils with a TIMESTAMP type sends SQL NULL for a null
      // checkDate. eff_date<=NULL is never true, so no grant passes in that case.
      StatementCreatorUtils.setParameterValue(pstmt, pos++, new SqlParameter(Types.TIMESTAMP), checkDate);
      StatementCreatorUtils.setParameterValue(pstmt, pos++, new SqlParameter(Types.TIMESTAMP), checkDate);
      
      pstmt.setInt(pos++, operator.getDomainNo());
      
      pstmt.setInt(pos++, operator.getOperatorContainer().getNo());
      pstmt.setInt(pos++, operator.getNo());
      pstmt.setInt(pos++, operator.getDomainNo());
      
      pstmt.setInt(pos++, operator.getDomainNo());
      pstmt.setInt(pos++, EnumAuditFlag.PASSED.toInt());
      StatementCreatorUtils.setParameterValue(pstmt, pos++, new SqlParameter(Types.TIMESTAMP), checkDate);
      StatementCreatorUtils.setParameterValue(pstmt, pos++, new SqlParameter(Types.TIMESTAMP), checkDate);

      rst = pstmt.executeQuery();

      List list = new ArrayList();
      // product_no, parent_role_no, base and full_no come from the TAB_ROLE row, not from the
      // grant row.
      while (rst.next()) {
        RolePrincipal rolePrincipal = new RolePrincipal();
        rolePrincipal.setNo(rst.getInt("role_no"));
        rolePrincipal.setName(rst.getString("role_name"));
        rolePrincipal.setDomainNo(rst.getInt("domain_no"));
        rolePrincipal.setProductNo(rst.getInt("product_no"));
        rolePrincipal.setParentRoleNo(rst.getInt("parent_role_no"));
        rolePrincipal.setBase(rst.getInt("base"));
        rolePrincipal.setFullNo(rst.getString("full_no"));
        list.add(rolePrincipal);
      }

      return (RolePrincipal[]) list.toArray(new RolePrincipal[0]);
    } catch (Exception e) {
      // The stack trace is printed to standard error before the wrapped SysException is thrown.
      e.printStackTrace();
      throw new SysException("获取操作员角色信息,数据库异常.", e);
    } finally {
      DBUtil.freeResource(pstmt, rst);
    }
  }
  
  /**
   * 获取指定操作员在指定的单位,指定的产品域值下的有效角色.
   *  本方法包括以下权限:
   * (1) 直接分配给操作员的角色.
   * (2) 父操作员分配给子操作员的角色
   * (3) 域产品节点有效时候,上级操作员分配给该操作员的角色
   * @param operator OperatorPrincipal 操作员
   * @return RolePrincipal[] 角色列表
   * @throws SysException
   */
  public RolePrincipal[] getRolesByOperator(OperatorPrincipal operator, Date startTime,Date endTime, Connection con) throws SysException {

    PreparedStatement pstmt = null;
    ResultSet rst = null;

    try {
        // Unlike the checkDate version, this one has no audit flag condition and tests ineff_date
        // >= startTime, which includes the end date. It adds eff_date <= endTime only when endTime
        // is not null.
        StringBuffer sb = new StringBuffer(50);
        // Same two-branch shape as the checkDate version, but the grant rows are filtered by a
        // time window from startTime to endTime instead of a single point in time.
        sb.append("SELECT ");
        sb.append(" a.role_no,a.domain_no,a.role_name");
        sb.append(" ,a.product_no,a.parent_role_no,a.base,a.full_no");
        sb.append(" FROM TAB_ROLE a,");
        sb.append(" (");
        sb.append("    SELECT role_no FROM TAB_OPERATOR_ROLE b");
        sb.append("    WHERE");
        sb.append("       (");
        sb.append("         (b.operator_container_no=? AND b.operator_no=?)"); //container_no,operator_no
        sb.append("         OR (b.operator_container_no=-?)");
        sb.append("       )");
        sb.append("       AND b.role_no>0 AND b.domain_no=?"); //role_no>0,  --and domain
        // Each conditional append here has a matching conditional bind below; changing one without
        // the other shifts every later parameter. With endTime the statement has 12 parameters,
        // without it 10.
        if(endTime!=null)
        	sb.append("   AND eff_date<=?");
        // The window test is an overlap test: a grant effective from day 5 to day 9 passes a
        // window from day 8 to day 12, because 5 <= 12 and 9 >= 8; a grant ending on day 7 does
        // not.
        sb.append("       AND (ineff_date>=? or ineff_date is null)");
        sb.append("    UNION ");
        sb.append("    SELECT role_no FROM TAB_OPERATOR_ROLE c");
        sb.append("    WHERE c.domain_no=? and c.product_no IN");
        sb.append("       (");
        sb.append("          SELECT -role_no AS product_no FROM TAB_OPERATOR_ROLE d"); //以 product查询
        sb.append("          WHERE");
        sb.append("              (");
        sb.append("                  (d.operator_container_no=? AND d.operator_no=?)");
        sb.append("                  OR (d.operator_container_no=-?)");
        sb.append("              )");
        sb.append("              AND d.role_no<0 AND d.domain_no=?");
        if(endTime!=null) 
        	sb.append("          AND eff_date<=?");
        sb.append("              AND (ineff_date>=? or ineff_date is null)");
        sb.append("       )");
        sb.append(" ) e"); 
        sb.append(" WHERE "); 
        sb.append("    a.role_no=e.role_no");
      

      // Each half binds container, operator, domain for -?, domain, then endTime if it is present,
      // then startTime. The c branch's domain sits between the two halves.
      pstmt = con.prepareStatement(sb.toString());
      int pos = 1;
      pstmt.setInt(pos++, operator.getOperatorContainer().getNo());
      pstmt.setInt(pos++, operator.getNo());
      pstmt.setInt(pos++, operator.getDomainNo());
      pstmt.setInt(pos++, operator.getDomainNo());
      
      if(endTime!=null)
    	  StatementCreatorUtils.setParameterValue(pstmt, pos++, new SqlParameter(Types.TIMESTAMP), endTime);
      
      // A null startTime binds SQL NULL, so only grants with a null ineff_date pass.
      StatementCreatorUtils.setParameterValue(pstmt, pos++, new SqlParameter(Types.TIMESTAMP), startTime);
      
      pstmt.setInt(pos++, operator.getDomainNo());
      
      pstmt.setInt(pos++, operator.getOperatorContainer().getNo());
      pstmt.setInt(pos++, operator.getNo());
      pstmt.setInt(pos++, operator.getDomainNo());
      pstmt.setInt(pos++, operator.getDomainNo());
      
      if(endTime!=null)
    	  StatementCreatorUtils.setParameterValue(pstmt, pos++, new SqlParameter(Types.TIMESTAMP), endTime);

      StatementCreatorUtils.setParameterValue(pstmt, pos++, new SqlParameter(Types.TIMESTAMP), startTime);
      

      // Product-reached role rows (c) are filtered by domain and product only; the window checks
      // apply to the operator's grant rows alone.
      rst = pstmt.executeQuery();

      List list = new ArrayList();
      while (rst.next()) {
        RolePrincipal rolePrincipal = new RolePrincipal();
        rolePrincipal.setNo(rst.getInt("role_no"));
        rolePrincipal.setName(rst.getString("role_name"));
        rolePrincipal.setDomainNo(rst.getInt("domain_no"));
        rolePrincipal.setProductNo(rst.getInt("product_no"));
        rolePrincipal.setParentRoleNo(rst.getInt("parent_role_no"));
        rolePrincipal.setBase(rst.getInt("base"));
        rolePrincipal.setFullNo(rst.getString("full_no"));
        list.add(rolePrincipal);
      }

      return (RolePrincipal[]) list.toArray(new RolePrincipal[0]);
    } catch (Exception e) {
      e.printStackTrace();
      throw new SysException("获取操作员角色信息,数据库异常.", e);
    } finally {
      DBUtil.freeResource(pstmt, rst);
    }
  }

	/**
	 * 获取指定操作员在指定的单位,指定的产品域值下的有效角色编号.
	 *  本方法包括以下权限:
	 * (1) 直接分配给操作员的角色.
	 * (2) 父操作员分配给子操作员的角色
	 * (3) 域产品节点有效时候,上级操作员分配给该操作员的角色
	 * @param operator OperatorPrincipal 操作员
	 * @return int[] 角色号列表
	 * @throws SysException
	 */
  public int[] getRoleNosByOperator(OperatorPrincipal operator, Date checkDate,Connection con) throws SysException {
	  // Returns only role numbers from TAB_OPERATOR_ROLE, with the same direct and product
	  // branches and the same filters as the checkDate getRolesByOperator, but without the
	  // TAB_ROLE join, so a number with no TAB_ROLE row is still returned.
	  PreparedStatement pstmt = null;
	  ResultSet rst = null;	
	  try {
		  StringBuffer sb = new StringBuffer(150);
		  sb.append(" SELECT role_no FROM TAB_OPERATOR_ROLE a");
		  sb.append(" WHERE");
		  sb.append("     (");
		  sb.append("       (a.operator_container_no=? AND a.operator_no=?)"); //container_no,operator_no
		  sb.append("       OR (a.operator_container_no=-?)");
		  sb.append("     )");
		  sb.append("     AND a.role_no>0 AND a.domain_no=?"); //所属domain
		  sb.append("     AND audit_flag=? AND eff_date<=?"); //audit_flag=EnumAuditFlag.PASSED.toInt() 域的有效与失效日期，checkDate
		  sb.append("     AND (ineff_date is null OR ineff_date>?)");
		  // UNION removes duplicates, so each role number appears at most once.
		  sb.append(" UNION ");
		  sb.append(" SELECT role_no FROM TAB_OPERATOR_ROLE c");
		  sb.append("  WHERE c.domain_no=? and c.product_no IN");
		  sb.append("  (");
		  sb.append("    SELECT -role_no AS product_no FROM TAB_OPERATOR_ROLE b");
		  sb.append("      WHERE");
		  sb.append("       (");
		  sb.append("         (b.operator_container_no=? AND b.operator_no=?)");
		  sb.append("         OR (b.operator_container_no=-?)");
		  sb.append("       )");
		  sb.append("       AND b.role_no<0 AND b.domain_no=?");
		  sb.append("       AND audit_flag=? AND eff_date<=?"); //audit_flag=EnumAuditFlag.PASSED.toInt() 域的有效与失效日期，checkDate
		  sb.append("       AND (ineff_date is null OR ineff_date>?)");
		  sb.append("  )");

		  pstmt = con.prepareStatement(sb.toString());
		  // Same fifteen-parameter order as the checkDate getRolesByOperator: seven for a, domain
		  // for c, seven for b.
		  int pos = 1;
		  pstmt.setInt(pos++,operator.getOperatorContainer().getNo());
		  pstmt.setInt(pos++,operator.getNo());
		  pstmt.setInt(pos++,operator.getDomainNo());
		  
		  pstmt.setInt(pos++,operator.getDomainNo());
		  pstmt.setInt(pos++,EnumAuditFlag.PASSED.toInt());
		  StatementCreatorUtils.setParameterValue(pstmt, pos++, new SqlParameter(Types.TIMESTAMP), checkDate);
		  StatementCreatorUtils.setParameterValue(pstmt, pos++, new SqlParameter(Types.TIMESTAMP), checkDate);
		  
		  pstmt.setInt(pos++,operator.getDomainNo());
		  
		  pstmt.setInt(pos++,operator.getOperatorContainer().getNo());
		  pstmt.setInt(pos++,operator.getNo());
		  pstmt.setInt(pos++,operator.getDomainNo());
		  
		  pstmt.setInt(pos++,operator.getDomainNo());
		  pstmt.setInt(pos++,EnumAuditFlag.PASSED.toInt());
		  StatementCreatorUtils.setParameterValue(pstmt, pos++, new SqlParameter(Types.TIMESTAMP), checkDate);
		  StatementCreatorUtils.setParameterValue(pstmt, pos++, new SqlParameter(Types.TIMESTAMP), checkDate);
		  
		  rst = pstmt.executeQuery();

		  List list = new ArrayList();
		  // Numbers are boxed into the list, then unboxed into a sized int array below, so an
		  // empty result gives a zero-length array.
		  while(rst.next()) {
			  int roleNo = rst.getInt("role_no");
			  list.add(new Integer(roleNo));
		  }

		  int[] nos = new int[list.size()];
		  for (int l = 0; l < list.size(); l++) {
			  nos[l] = (Integer)list.get(l);
		  }
		  return (nos);
      } catch (Exception e) {
        throw new SysException("获取操作员角色信息,数据库异常.", e);
      } finally {
        DBUtil.freeResource(pstmt, rst);
      }
  }

  /**
   * 获取指定操作员在指定的单位的有效开发菜单使用权限组列表
   *  本方法包括以下权限:
   * (1) 直接分配给操作员的角色.
   * (2) 父操作员分配给子操作员的角色
   * (3) 域有效时候,上级操作员分配给该操作员的角色
   * @param operator OperatorPrincipal 操作员
   * @return int[] 权限组号列表
   * @throws SysException
   */
  public int[] getRoleGroupNosByOperator(OperatorPrincipal operator, Date currentDate, Connection con) throws SysException {
    // Rejected up front: a null date would otherwise bind SQL NULL and quietly match nothing.
    Assert.notNull(currentDate, "当前时间不能为null.");

    PreparedStatement pstmt = null;
    ResultSet rst = null;
    try {
        StringBuffer sb = new StringBuffer(50);
        sb.append("SELECT ");
        sb.append(" role_group_no");
        sb.append(" FROM ").append("TAB_OPERATOR_ROLEGROUP");
        sb.append(" WHERE ");
        // The container and operator tests are independent ORs, each also accepting the negated
        // domain number. A row matches when each column holds either the operator's own value or
        // that negated domain value.
        sb.append("    (operator_container_no=? OR operator_container_no=?) ");
        sb.append("  AND (operator_no=? OR operator_no=?) ");
        sb.append("  AND audit_flag=? AND domain_no=?");
        sb.append("  AND eff_date<=?");
        sb.append("  AND (ineff_date is null OR ineff_date>?)");

        int index = 1;
        pstmt = con.prepareStatement(sb.toString());
        pstmt.setInt(index++, operator.getOperatorContainer().getNo());
        // The negated domain marks group grants shared by every operator of the domain, bound here
        // in both the container and operator positions.
        pstmt.setInt(index++, -operator.getDomainNo());
        pstmt.setInt(index++, operator.getNo());
        pstmt.setInt(index++, -operator.getDomainNo());
        // The audit flag is bound as the string form of the PASSED number, not as an int as in the
        // role queries.
        pstmt.setString(index++, String.valueOf(EnumAuditFlag.PASSED.toInt()));
        pstmt.setInt(index++, operator.getDomainNo());
        StatementCreatorUtils.setParameterValue(pstmt, index++, new SqlParameter(Types.TIMESTAMP), currentDate);
        StatementCreatorUtils.setParameterValue(pstmt, index++, new SqlParameter(Types.TIMESTAMP), currentDate);
        
        rst = pstmt.executeQuery();

        List list = new ArrayList();
        while (rst.next()) {
          list.add(rst.getString("role_group_no"));
        }

        // There is no DISTINCT, so a group granted by more than one matching row appears more than
        // once.
        return (ArrayUtils.stringlistToIntArray(list));
      } catch (Exception e) {
        throw new SysException("获取操作员权限信息,数据库异常.", e);
      } finally {
        DBUtil.freeResource(pstmt, rst);
      }
  }
  
  /**
   * 获取指定操作员在指定的单位的有效开发菜单使用权限组列表
   *  本方法包括以下权限:
   * (1) 直接分配给操作员的角色.
   * (2) 父操作员分配给子操作员的角色
   * (3) 域有效时候,上级操作员分配给该操作员的角色
   * @param operator OperatorPrincipal 操作员
   * @return int[] 权限组号列表
   * @throws SysException
   */
  public int[] getRoleGroupNosByOperator(OperatorPrincipal operator, Date startTime,Date endTime, Connection con) throws SysException {
    // startTime is required and endTime optional, and the window test is the same overlap test as
    // the start/end getRolesByOperator. Operator and container matching work as in the currentDate
    // version.
    Assert.notNull(startTime, "生效时间不能为null.");

    PreparedStatement pstmt = null;
    ResultSet rst = null;
    try {
        StringBuffer sb = new StringBuffer(50);
        sb.append("SELECT ");
        sb.append(" role_group_no");
        sb.append(" FROM ").append("TAB_OPERATOR_ROLEGROUP");
        sb.append(" WHERE ");
        sb.append("    (operator_container_no=? OR operator_container_no=?) ");
        sb.append("  AND (operator_no=? OR operator_no=?) ");
        // No audit flag condition here. eff_date is bounded only when endTime is given, and
        // ineff_date >= startTime includes the end date. The conditional append and the conditional
        // bind must stay paired: 7 parameters with endTime, 6 without.
        sb.append("  AND domain_no=?");
        if(endTime!=null) 
        	sb.append("   AND eff_date<=?");
        sb.append("       AND (ineff_date>=? or ineff_date is null)");
       

        // Binds container, negated domain, operator, negated domain and domain in that order, then
        // endTime only when it was added to the SQL, then startTime last.
        int index = 1;
        pstmt = con.prepareStatement(sb.toString());
        pstmt.setInt(index++, operator.getOperatorContainer().getNo());
        pstmt.setInt(index++, -operator.getDomainNo());
        pstmt.setInt(index++, operator.getNo());
        pstmt.setInt(index++, -operator.getDomainNo());
        pstmt.setInt(index++, operator.getDomainNo());
        
        if(endTime!=null)
            StatementCreatorUtils.setParameterValue(pstmt, index++, new SqlParameter(Types.TIMESTAMP), endTime);

        StatementCreatorUtils.setParameterValue(pstmt, index++, new SqlParameter(Types.TIMESTAMP), startTime);
        
        rst = pstmt.executeQuery();

        List list = new ArrayList();
        while (rst.next()) {
          list.add(rst.getString("role_group_no"));
        }

        return (ArrayUtils.stringlistToIntArray(list));
      } catch (Exception e) {
        throw new SysException("获取操作员权限信息,数据库异常.", e);
      } finally {
        DBUtil.freeResource(pstmt, rst);
      }
  }
  
  /**
	 * 获取指定操作员在指定的单位,指定的产品域值下的有效角色编号.
	 *  本方法包括以下权限:
	 * (1) 直接分配给操作员的角色.
	 * @param operator OperatorPrincipal 操作员
	 * @return int[] 角色号列表
	 * @throws SysException
	 */
  public int[] getRoleNosInProductByOperatorSelf(OperatorPrincipal operator, int productNo, Date checkDate,Connection con) throws SysException {
	  // Returns roles granted to this exact container and operator for one product. Grants shared
	  // through the negated domain, and roles reached through product grants, are not included.
	  PreparedStatement pstmt = null;
	  ResultSet rst = null;	
	  try {
		  StringBuffer sb = new StringBuffer(150);
		  sb.append(" SELECT role_no FROM TAB_OPERATOR_ROLE a ");
		  sb.append(" WHERE ");
		  // Only the operator's own rows match; there is no OR against the negated domain here.
		  sb.append(" a.operator_container_no=? AND a.operator_no=?");//container_no,operator_no, 仅仅本人操作员
		  // product_no is compared directly, and role_no's sign is not restricted, so any role_no
		  // on a matching row is returned, negative ones included.
		  sb.append(" AND a.product_no = ?");//产品编号
		  sb.append("  AND audit_flag=? AND domain_no=?"); //audit_flag=EnumAuditFlag.PASSED.toInt() 域的有效与失效日期，checkDate
		  sb.append("  AND eff_date<=?");
		  sb.append("  AND (ineff_date is null OR ineff_date>?)");
		 

		  // Seven parameters in text order: container, operator, product, audit flag as a string,
		  // domain, then checkDate twice.
		  pstmt = con.prepareStatement(sb.toString());
		  int pos = 1;
		  pstmt.setInt(pos++,operator.getOperatorContainer().getNo());
		  pstmt.setInt(pos++,operator.getNo());
		  
		  pstmt.setInt(pos++,productNo);
		  pstmt.setString(pos++,String.valueOf(EnumAuditFlag.PASSED.toInt()));
		  
		  pstmt.setInt(pos++,operator.getDomainNo());
		  
		  StatementCreatorUtils.setParameterValue(pstmt, pos++, new SqlParameter(Types.TIMESTAMP), checkDate);
		  StatementCreatorUtils.setParameterValue(pstmt, pos++, new SqlParameter(Types.TIMESTAMP), checkDate);
		  
		
		  rst = pstmt.executeQuery();

		  List list = new ArrayList();
		  // No UNION or DISTINCT here, so a role granted by two matching rows is returned twice.
		  while(rst.next()) {
			  int roleNo = rst.getInt("role_no");
			  list.add(new Integer(roleNo));
		  }

		  int[] nos = new int[list.size()];
		  for (int l = 0; l < list.size(); l++) {
			  nos[l] = (Integer)list.get(l);
		  }
		  return (nos);
      } catch (Exception e) {
        throw new SysException("获取操作员自身角色信息,数据库异常.", e);
      } finally {
        DBUtil.freeResource(pstmt, rst);
      }
  }
  
  
  
  ///---------------------------获取角色-----------------------------------------------------
  
  
  /**
   * 获取所指定单位的所有操作员记录
   *
   * @param operatorContainer OperatorContainer 需要查找的操作员动作容器
   * @param domainNo int 需要查找的领域节点号
   * @return OperatorPrincipal[] 指定单位的所有操作员记录列表
   */
  public OperatorPrincipal[] getAllOperator(OperatorContainer operatorContainer, int domainNo, Connection con) throws SysException {
    // Returns every currently effective operator of one domain with fullNo set to a path built
    // within the result. The date check uses the database's current_timestamp, not a Java date,
    // and the container is not set on the returned principals.
    Assert.notNull(operatorContainer);
    PreparedStatement pstmt = null;
    ResultSet rst = null;

    OperatorTableMetadata md = OperatorTableMetadata.copy(operatorContainer);
    String idColName = md.getIdColName();
    String pidColName = md.getPidColName();
    String domainColName = md.getDomainColName();
    
    String effDateColName =  md.getEffDateColName();
    String ineffDateColName = md.getIneffDateColName();

    try {
        String limitCondition = md.getLimitCondition();
        StringBuffer sb = new StringBuffer(50);
        sb.append("SELECT ");
        sb.append(idColName + " id");
        sb.append("," + md.getNameColName() + " name");
        if (StringUtils.hasText(pidColName)) {
          sb.append("," + pidColName + " pid");
        } else {
          sb.append("," + EnumSpecialNum.NONE.toInt() + " pid");
        }
        if (StringUtils.hasText(domainColName)) {
          sb.append("," + domainColName + " domainNo");
        } else {
          // Without a domain column the requested domainNo is selected as a constant, so every
          // returned operator carries that domain rather than the constant the other methods use.
          sb.append("," + domainNo + " domainNo");
        }
        sb.append(" FROM " + md.getTableName());
        // The always-true 1=1 lets each optional filter below start with AND, whichever of them
        // apply.
        sb.append(" WHERE 1=1");
        if (StringUtils.hasText(limitCondition)) {
          sb.append(" AND (").append(limitCondition).append(")");
        }
        // domainNo is written into the SQL as a literal and only applies when the container has a
        // domain column.
        if (StringUtils.hasText(domainColName)) {
          sb.append(" AND " + domainColName + "=" + domainNo);
        }
        
        // Effective means started at or before the database's current time and either open-ended
        // or ending after it; the check is skipped unless both date columns are configured.
        if (StringUtils.hasText(effDateColName) &&
        		StringUtils.hasText(ineffDateColName)) {
        	sb.append(" AND " +  effDateColName+  "<=current_timestamp AND (" + ineffDateColName + " is null or " + ineffDateColName + " > current_timestamp)");
        }
        // No parameters are bound; every value in this statement is part of the SQL text.
        pstmt = con.prepareStatement(sb.toString());
        rst = pstmt.executeQuery();

        List list = new ArrayList();

        // fullNo first holds the raw parent number, which makePath(OperatorPrincipal[]) needs as
        // input. It then rewrites these into paths built only from rows in this result. A null
        // parent value makes the row a root, holding its own number.
        if (StringUtils.hasText(pidColName)) {
          while (rst.next()) {
            OperatorPrincipal operator = mapRow(rst);
            String pid = rst.getString("pid");
            operator.setFullNo(pid != null ? pid : String.valueOf(operator.getNo()));
            list.add(operator);
          }
          OperatorPrincipal target[] = (OperatorPrincipal[]) list.toArray(new OperatorPrincipal[0]);
          makePath(target);
          return (target);
        } else {
          // Without a parent column each operator is its own root, so fullNo is just its number
          // and no path building is needed.
          while (rst.next()) {
            OperatorPrincipal operator = mapRow(rst);
            operator.setFullNo(String.valueOf(operator.getNo()));
            list.add(operator);
          }
          return (OperatorPrincipal[]) list.toArray(new OperatorPrincipal[0]);
        }
      } catch (Exception e) {
        throw new SysException("获取操作员信息,数据库异常.", e);
      } finally {
        DBUtil.freeResource(pstmt, rst);
      }
   
  }
  
  
  /**
   * 获取所指定单位的所有操作员记录
   *
   * @param operatorContainer OperatorContainer 需要查找的操作员动作容器
   * @param domainNo int 需要查找的领域节点号
   * @return HashMap 以操作员编号为键的指定单位所有操作员记录
   */
  public HashMap getAllOperatorHashMap(OperatorContainer operatorContainer, int domainNo, Connection con) throws SysException {
    // Same query as getAllOperator, but keyed by the operator number as a string and with no path
    // building. A later row with the same number replaces an earlier one.
    Assert.notNull(operatorContainer);
    PreparedStatement pstmt = null;
    ResultSet rst = null;

    OperatorTableMetadata md = OperatorTableMetadata.copy(operatorContainer);
    String idColName = md.getIdColName();
    String pidColName = md.getPidColName();
    String domainColName = md.getDomainColName();
    
    String effDateColName =  md.getEffDateColName();
    String ineffDateColName = md.getIneffDateColName();

    HashMap list = new HashMap();
    try {
        String limitCondition = md.getLimitCondition();
        StringBuffer sb = new StringBuffer(50);
        sb.append("SELECT ");
        sb.append(idColName + " id");
        sb.append("," + md.getNameColName() + " name");
        if (StringUtils.hasText(pidColName)) {
          sb.append("," + pidColName + " pid");
        } else {
          sb.append("," + EnumSpecialNum.NONE.toInt() + " pid");
        }
        if (StringUtils.hasText(domainColName)) {
          sb.append("," + domainColName + " domainNo");
        } else {
          // As in getAllOperator, a missing domain column yields the requested domainNo as a
          // constant on every row.
          sb.append("," + domainNo + " domainNo");
        }
        sb.append(" FROM " + md.getTableName());
        sb.append(" WHERE 1=1");
        if (StringUtils.hasText(limitCondition)) {
          sb.append(" AND (").append(limitCondition).append(")");
        }
        if (StringUtils.hasText(domainColName)) {
          sb.append(" AND " + domainColName + "=" + domainNo);
        }
        
        if (StringUtils.hasText(effDateColName) &&
        		StringUtils.hasText(ineffDateColName)) {
        	sb.append(" AND " +  effDateColName+  "<=current_timestamp AND (" + ineffDateColName + " is null or " + ineffDateColName + " > current_timestamp)");
        }
        pstmt = con.prepareStatement(sb.toString());
        rst = pstmt.executeQuery();

        // Each value is an OperatorPrincipal with the container set.
        while (rst.next()) {
          OperatorPrincipal operator = mapRow(rst);
          // fullNo holds the raw parent value, which is null when the row's parent column is null
          // and the constant's text when the container has no parent column.
          operator.setFullNo(rst.getString("pid"));
          operator.setOperatorContainer(operatorContainer);
          // Keys are strings, so a lookup must use String.valueOf of the number rather than an
          // Integer.
          list.put(String.valueOf(operator.getNo()), operator);
        }
        return list;
      } catch (Exception e) {
        throw new SysException("获取操作员信息,数据库异常.", e);
      } finally {
        DBUtil.freeResource(pstmt, rst);
      }
  }
  
  
  /**
   * 获取指定单位的所有有效状态并时间变化的操作员记录. 如果不存在时间变化的操作员，返回长度为0的数组.
   * @param operatorContainer OperatorContainer
   * @param lastCheckDate Date
   * @return OperatorPrincipal[]
   */
  public OperatorPrincipal[] getAllUpdateOperator(OperatorContainer operatorContainer, Date lastCheckDate, Connection con) throws SysException {
    // Returns currently effective operators whose update column is at or after lastCheckDate, in
    // every domain, with raw parent values in fullNo and the container set. With no update column
    // configured the date filter is dropped and all effective operators come back.
    Assert.notNull(operatorContainer);
    PreparedStatement pstmt = null;
    ResultSet rst = null;

    OperatorTableMetadata md = OperatorTableMetadata.copy(operatorContainer);
    String idColName = md.getIdColName();
    String pidColName = md.getPidColName();
    String domainColName = md.getDomainColName();
    
    String effDateColName =  md.getEffDateColName();
    String ineffDateColName = md.getIneffDateColName();
    // Only this column decides whether a placeholder exists, so the SQL and the bind below share
    // the same test.
    String updateDateColName = md.getUpdateDateColName();

    try {
        String limitCondition = md.getLimitCondition();
        StringBuffer sb = new StringBuffer(50);
        sb.append("SELECT ");
        sb.append(idColName + " id");
        sb.append("," + md.getNameColName() + " name");
        if (StringUtils.hasText(pidColName)) {
          sb.append("," + pidColName + " pid");
        } else {
          sb.append("," + EnumSpecialNum.NONE.toInt() + " pid");
        }
        if (StringUtils.hasText(domainColName)) {
          sb.append("," + domainColName + " domainNo");
        } else {
          sb.append("," + EnumSpecialNum.NONE.toInt() + " domainNo");
        }
        sb.append(" FROM " + md.getTableName());
        // No domain filter is added here, unlike getAllOperator; operators of every domain that
        // pass the other filters are returned.
        sb.append(" WHERE 1=1");
        if (StringUtils.hasText(limitCondition)) {
          sb.append(" AND (").append(limitCondition).append(")");
        }
        if (StringUtils.hasText(effDateColName) &&
        		StringUtils.hasText(ineffDateColName)) {
        	sb.append(" AND " +  effDateColName+  "<= current_timestamp AND (" + ineffDateColName + " is null or " + ineffDateColName + " > current_timestamp)");
        }
        // Rows updated exactly at lastCheckDate are included by the >= test, so a caller polling
        // with the previous check time can see such a row twice.
        if(StringUtils.hasText(updateDateColName))
        	sb.append(" AND " + updateDateColName + " >= ?");
        pstmt = con.prepareStatement(sb.toString());
        int preIndex = 1;
        // A null lastCheckDate binds SQL NULL, and the >= test then matches no row, giving an
        // empty array.
        if (StringUtils.hasText(updateDateColName)) {
        	StatementCreatorUtils.setParameterValue(pstmt, preIndex++, new SqlParameter(Types.TIMESTAMP), lastCheckDate);
        }
        rst = pstmt.executeQuery();

        List list = new ArrayList();
        while (rst.next()) {
          OperatorPrincipal operator = mapRow(rst);
          // fullNo is the unprocessed parent value, not a path; makePath(OperatorPrincipal[]) is
          // not run here.
          operator.setFullNo(rst.getString("pid"));
          operator.setOperatorContainer(operatorContainer);
          list.add(operator);
        }

        return (OperatorPrincipal[]) list.toArray(new OperatorPrincipal[0]);
      } catch (Exception e) {
        throw new SysException("获取变化的操作员信息,数据库异常.", e);
      } finally {
        DBUtil.freeResource(pstmt, rst);
      }
   
  }
  
  
  
  /**
   * Rewrites fullNo in place, from a parent number into a dotted path, using only the operators in
   * the array. Example: 3 (fullNo "1"), root 1 (fullNo "1") and 7 (fullNo "3"). Pass 0 gives 3
   * "1.3" and its child 7 "1.3.7"; pass 1 leaves root 1 as "1"; pass 2 finds 3 as 7's parent and
   * keeps "1.3.7".
   */
  private void makePath(OperatorPrincipal[] target) {
    // Nothing to rewrite for a null or empty array.
    if (target == null || target.length == 0) {
      return;
    }

    // Passes run in array order, and each pass also updates descendants' fullNo, so a later pass
    // can see values that earlier passes already rewrote.
    for (int i = 0; i < target.length; i++) {
    	OperatorPrincipal d1 = target[i];
    	// getParent accepts fullNo as a bare parent number, a two-part path or a longer path, so
    	// it still matches after earlier passes rewrote the value.
    	OperatorPrincipal parent = getParent(d1, target);
      // Stays null when d1 has no parent in the array; the inner loop's prefix branch tests this.
      String str_lastFullNo = null;
      if (parent == null) {
    	  // With no parent in the array, whether it is a real root or its parent was filtered out
    	  // of the result, the operator becomes a root holding just its own number.
    	  d1.setFullNo(String.valueOf(d1.getNo()));
      } else {
        //如果上级结点是ROOT, No=FullNo.
        if (parent.getFullNo().equals(String.valueOf(parent.getNo()))) {
          // A root parent gives a prefix of just its number, so child 3 of root 1 becomes "1.3".
          str_lastFullNo = "" + parent.getNo();
        } else {
          //如果父结点的FullNo最后部分是父编号
          //那么此值就是fullNo
          if (parent.getFullNo().endsWith("." + parent.getNo())) {
            // A parent whose fullNo already ends with its own number has been rewritten into a
            // full path, e.g. "1.3", which serves as the prefix directly.
            str_lastFullNo = parent.getFullNo();
          } else {
            //如果父结点的fullno是立刻父结点no，那么同理可以算出这个fullNo

            if (getParent(parent, target) != null) {
              //如果pa的父结点存在，那么fulNo就是父结点的no加上pa的no
              str_lastFullNo = parent.getFullNo() + "." + parent.getNo();
            } else {
              //如果pa的父结点不存在，那么fullNo就是父结点的no
              str_lastFullNo = "" + parent.getNo();
            }
          }
        }
        //把本结点的no作为结尾，放到父结点fullNo的后面
        d1.setFullNo(str_lastFullNo + "." + d1.getNo());
      }
      //并非最下级结点的子结点可能还没获得正确的fullNo，循环一下
      for (int j = 0; j < target.length; j++) {
        // Children still holding d1's bare number get d1's new path in front of their own number.
        // Children already holding a path that starts at d1, such as "3.7" when d1 is 3, get d1's
        // prefix in front when d1 has a parent, giving "1.3.7".
        if (i != j) {
          //看一下是不是这个结点的直接子结点，如果是
          if (target[j].getFullNo().equals(String.valueOf(d1.getNo()))) {
            // Example: d1 is 3 with fullNo "1.3" and 7 holds "3", so 7 becomes "1.3.7".
            target[j].setFullNo(d1.getFullNo() + "." + target[j].getNo());
          } else if (target[j].getFullNo().startsWith(d1.getNo() + ".") &&
                     str_lastFullNo != null) {
            //当前结点是j结点的父结点
            //当前结点存在父结点
            target[j].setFullNo(str_lastFullNo + "." + target[j].getFullNo());
          }
        }
      }
    }

  }

  /**
   * Finds opr's parent in target by comparing fullNo strings and returns the first match in array
   * order. Three forms match: a bare parent number ("3"), a two-part path ending in opr's own
   * number ("3.7"), or a longer path whose last two parts are the parent and opr (".3.7").
   */
  private OperatorPrincipal getParent(OperatorPrincipal opr, OperatorPrincipal[] target) {
    // A fullNo equal to the operator's own number marks a root, so there is no parent to look for.
    if (opr == null || opr.getFullNo().equals(String.valueOf(opr.getNo()))) {
      return null;
    }

    if (target != null && target.length != 0) {
      for (int i = 0; i < target.length; i++) {
        // A bare parent number is the form fullNo has before makePath rewrites it.
        if (opr.getFullNo().equals(String.valueOf(target[i].getNo()))) {
          return target[i];
        } else if (opr.getFullNo().equals(target[i].getNo() + "." + opr.getNo())) {
          return target[i];
        } else if (opr.getFullNo().endsWith("." + target[i].getNo() + "." + opr.getNo())) {
          return target[i];
        }
      }
    } else {
      return null;
    }

    // No operator in the array matches, so the parent is taken to be outside the array.
    return null;
  }



}
