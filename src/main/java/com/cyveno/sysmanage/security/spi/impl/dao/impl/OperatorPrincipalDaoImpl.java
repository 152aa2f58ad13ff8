/*
 * Reads operators from a table whose name, columns and extra filter come from an
 * OperatorContainer, and reads an operator's role and role group grants from the fixed
 * TAB_OPERATOR_ROLE, TAB_ROLE and TAB_OPERATOR_ROLEGROUP tables. Each public method builds SQL in
 * a StringBuffer from the container's metadata and binds values in placeholder order on the
 * caller's Connection. It maps rows through mapRow or mapRoleRow, wraps failures in SysException
 * and hands the statement and result set to DBUtil.freeResource. The connection itself is not
 * closed by any method here. Operator queries alias columns as id, name, pid and domainNo, and
 * tree walks and fullNo paths use Oracle CONNECT BY or the in-memory makePath.
 */
package com.cyveno.sysmanage.security.spi.impl.dao.impl;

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
 * 数据访问接口实现
 */
public class OperatorPrincipalDaoImpl implements OperatorPrincipalDao {
	private static final Log log = LogConfig.getLog(OperatorPrincipalDaoImpl.class);

	public OperatorPrincipalDaoImpl() {
		super();
	}

	/**
	 * Reads one operator by id, ignoring the container's limit condition, and returns null when no
	 * row matches. A found operator gets its dotted root-to-self fullNo from a second query in
	 * makePath, and the container it was read from is attached.
	 */
	public OperatorPrincipal getById(OperatorContainer container, int no,
			Connection conn) throws SysException {
		// Spring's Assert.notNull throws IllegalArgumentException for a null container; this
		// happens before the try, so it is not wrapped in SysException.
		Assert.notNull(container);

		OperatorTableMetadata metadata = OperatorTableMetadata.copy(container);

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			StringBuffer sql = new StringBuffer(50);
			sql.append("SELECT ");
			sql.append(metadata.getIdColName()).append(" id");
			sql.append(",").append(metadata.getNameColName()).append(" name");
			
			// Without a parent column the constant EnumSpecialNum.NONE is selected under the pid
			// alias, so the column list has the same shape either way; the domainNo column below
			// works the same way.
			if (StringUtils.hasText(metadata.getPidColName())) {
				sql.append(",").append(metadata.getPidColName()).append(" pid");
			} else {
				sql.append(",").append(EnumSpecialNum.NONE.toInt()).append(" pid");
			}

			if (StringUtils.hasText(metadata.getDomainColName())) {
				sql.append(",").append(metadata.getDomainColName()).append(" domainNo");
			} else {
				sql.append(",").append(EnumSpecialNum.NONE.toInt()).append(" domainNo");
			}

			sql.append(" FROM ").append(metadata.getTableName());
			// Only the id value is a placeholder; table and column names are concatenated because
			// identifiers cannot be bound as parameters.
			sql.append(" WHERE ").append(metadata.getIdColName()).append("=?");

			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, no);
			rs = ps.executeQuery();
			
			// An id with no row gives null rather than an exception; loadByNo turns that null into
			// a SysException.
			if (!rs.next()) {
				return null;
			}
			
			OperatorPrincipal op = mapRow(rs);
			
			// The path uses the id read back from the row; with a parent column set it costs one
			// more CONNECT BY query, otherwise it is just the number as text.
			op.setFullNo(makePath(metadata.getTableName(),
					metadata.getIdColName(),
					metadata.getPidColName(),
					op.getNo(),
					conn));
			op.setOperatorContainer(container);
			
			return op;

		} catch (SysException ex) {
			throw ex;

		} catch (Exception ex) {
			throw new SysException("获取操作员信息,数据库异常.", ex);

		} finally {
			// Runs on every exit, including the early null return, so the statement and result set
			// are handed back in all cases.
			DBUtil.freeResource(ps, rs);
		}
	}

	

	/**
	 * Like getById, but the container's limit condition is also applied and no path query is made:
	 * fullNo holds the raw parent value instead of a dotted path. An operator excluded by the
	 * limit condition reads as absent and gives null.
	 */
	public OperatorPrincipal getByNoWithoutPath(OperatorContainer container, int no, Connection conn) throws SysException {
		Assert.notNull(container);

		OperatorTableMetadata metadata = OperatorTableMetadata.copy(container);

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			String limitCondition = metadata.getLimitCondition();

			StringBuffer sql = new StringBuffer(50);
			sql.append("SELECT ");
			sql.append(metadata.getIdColName()).append(" id");
			sql.append(",").append(metadata.getNameColName()).append(" name");

			if (StringUtils.hasText(metadata.getPidColName())) {
				sql.append(",").append(metadata.getPidColName()).append(" pid");
			} else {
				sql.append(",").append(EnumSpecialNum.NONE.toInt()).append(" pid");
			}

			if (StringUtils.hasText(metadata.getDomainColName())) {
				sql.append(",").append(metadata.getDomainColName()).append(" domainNo");
			} else {
				sql.append(",").append(EnumSpecialNum.NONE.toInt()).append(" domainNo");
			}

			sql.append(" FROM ").append(metadata.getTableName());
			sql.append(" WHERE ").append(metadata.getIdColName()).append("=?");

			//若有条件限制
			if (StringUtils.hasText(limitCondition)) {
				// The condition is wrapped in parentheses so an OR inside it cannot widen the id
				// match; it is inserted into the SQL text as given.
				sql.append(" AND (").append(limitCondition).append(")");
			}

			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, no);
			rs = ps.executeQuery();

			if (!rs.next()) {
				return null;
			}

			OperatorPrincipal op = mapRow(rs);

			// Example: operator 12 whose parent column holds 3 gets fullNo "3"; with no parent
			// column configured it gets the NONE constant as text; a NULL parent value gives a
			// null fullNo.
			op.setFullNo(rs.getString("pid"));
			op.setOperatorContainer(container);

			return op;

		} catch (Exception ex) {
			// There is no separate SysException branch here; every exception, including
			// SQLException, becomes a new SysException.
			throw new SysException("获取操作员信息,数据库异常.", ex);

		} finally {
			DBUtil.freeResource(ps, rs);
		}
	}

	/**
	 * Delegates to getById, so the limit condition is not applied and fullNo is a full path; a
	 * missing operator raises SysException naming the table and number instead of returning null.
	 */
	public OperatorPrincipal loadByNo(OperatorContainer container, int no, Connection conn) throws SysException {
		OperatorPrincipal op = getById(container,no, conn);
		if (op == null) {
			throw new SysException("指定的操作员不存在(表["+container.getTableName()+"], 编号["+no+"]).");
		}
		return op;
	}


	/**
	 * 创建完整路径(从根到指定编号,以"."分隔)
	 * 
	 * @param tableName String
	 * @param idColName String
	 * @param pidColName String
	 * @param no int
	 * @param conn Connection
	 * @return String
	 * @throws SysException
	 */
	private String makePath(String tableName,String idColName,String pidColName,int no, Connection conn)
			throws SysException {

		// Uses its own statement and result set, separate from the caller's, which stay open while
		// this query runs.
		Statement pathStatement = null;
		ResultSet pathResult = null;

		try {
			
			//如果没有设置上级列，直接返回
			if(!StringUtils.hasText(pidColName)) return no+"";

			// With no parent column the path is just the number. Otherwise PRIOR pid=id makes each
			// next row the parent of the previous one, so the walk runs from the start node up to
			// the root; no is inlined as a literal.
			StringBuffer sqlBuffer = new StringBuffer(50);
			sqlBuffer.append("SELECT "+idColName+" id");
			sqlBuffer.append(" FROM " + tableName);
			sqlBuffer.append(" CONNECT BY PRIOR "+pidColName+"="+idColName);
			sqlBuffer.append(" START WITH "+idColName+"="+no);

			pathStatement = conn.createStatement();
			pathResult = pathStatement.executeQuery(sqlBuffer.toString());


			String path="";
			// Rows arrive child first, so each id is put in front. Example: 12 with parent 3 with
			// parent 1 returns rows 12, 3, 1 and the path grows "12.", "3.12.", "1.3.12.".
			while (pathResult.next()) {
				path=pathResult.getString("id")+"."+path;
			}
			// Strips the single trailing dot, giving "1.3.12"; when the start id has no row the
			// loop never runs and the empty string is returned.
			if(path.endsWith(".")){
				//去掉末尾的"."
				path=org.apache.commons.lang.StringUtils.removeEnd(path, ".");
			}
			
			return path;


		} catch (Exception ex) {
			// Every failure is wrapped here; this is the SysException that getById lets through
			// unchanged.
			throw new SysException("建立菜单完整路径,数据库异常", ex);

		} finally {

			DBUtil.freeResource(pathStatement, pathResult);
		}
	}

	/**
	 * Loads operators by number, filtered by the limit condition, with the numbers inlined as
	 * integer literals joined by OR. Rows come in database order, not ids order. Unknown numbers
	 * are absent, and a repeated number still gives its row once. fullNo and the container stay
	 * unset. An empty array gives an empty result.
	 */
	public OperatorPrincipal[] getByIdArray(OperatorContainer container,
			int[] ids, Connection conn) throws SysException {
		// A null container fails here with IllegalArgumentException; a null ids array would fail
		// at ids.length inside the try and come back wrapped in SysException.
		Assert.notNull(container);

		PreparedStatement ps = null;
		ResultSet rs = null;

		OperatorTableMetadata metadata = OperatorTableMetadata.copy(container);

		String idCol = metadata.getIdColName();
		String pidCol = metadata.getPidColName();
		String domainCol = metadata.getDomainColName();

		try {

			String limitCondition = metadata.getLimitCondition();

			StringBuffer sql = new StringBuffer(50);

			sql.append("SELECT ");
			sql.append(idCol + " id");
			sql.append("," + metadata.getNameColName() + " name");

			if (StringUtils.hasText(pidCol)) {
				sql.append("," + pidCol + " pid");
			} else {
				sql.append("," + EnumSpecialNum.NONE.toInt() + " pid");
			}

			if (StringUtils.hasText(domainCol)) {
				sql.append("," + domainCol + " domainNo");
			} else {
				sql.append("," + EnumSpecialNum.NONE.toInt() + " domainNo");
			}

			sql.append(" FROM " + metadata.getTableName());
			// The empty check comes after the select list is built but before any statement is
			// prepared, so an empty array never runs a query and never produces an empty WHERE (
			// ).
			if (ids.length == 0)
				return new OperatorPrincipal[0];
			sql.append(" WHERE ( ");
			
			for (int i = 0; i < ids.length; i++) {
				if (i > 0)
					sql.append(" OR ");
				// Example: ids {5, 9} with id column ID give WHERE (  ID=5 OR  ID=9); every value
				// is a Java int, so only digits and a minus sign reach the SQL.
				sql.append(" " + idCol + "=" + ids[i]);
			}
			
			sql.append(")");

			//若有条件限制
			if (StringUtils.hasText(limitCondition)) {
				// The limit condition is ANDed after the OR group, so it applies to every listed
				// id.
				sql.append(" AND (" + limitCondition).append(")");
			}
            // Nothing is bound because all values are already in the text.
            ps = conn.prepareStatement(sql.toString());

			rs = ps.executeQuery();

			List list = new ArrayList();
			while (rs.next()) {
				list.add(mapRow(rs));
			}

			return (OperatorPrincipal[]) list.toArray(new OperatorPrincipal[0]);

		} catch (Exception ex) {
			throw new SysException("获取操作员信息,数据库异常.", ex);

		} finally {

			DBUtil.freeResource(ps, rs);
		}
	}

	/**
	 * Returns the numbers of op and every descendant reached through the parent column, keeping
	 * only rows in op's domain, inside the limit condition and effective at date. Example: with 1
	 * as parent of 3 and 3 as parent of 12, starting at 3 yields 3 and 12 when all rows pass the
	 * filters.
	 */
	public int[] getChildrenIncludeSelfNos(OperatorContainer container,
			OperatorPrincipal op, Date date, Connection conn)
			throws SysException {

		Assert.notNull(container);

		PreparedStatement ps = null;
		ResultSet rs = null;

		OperatorTableMetadata metadata = OperatorTableMetadata.copy(container);

		String idCol = metadata.getIdColName();
		String pidCol = metadata.getPidColName();
		
		//如果没有父结构，返回自身编码
		if(StringUtils.hasText(pidCol)==false){
			// Without a parent column there is no tree, so the result is op's own number and no
			// query runs, whatever the filters would have said.
			return new int[] {op.getNo()};
		}

		String domainCol = metadata.getDomainColName();
		String effDateCol = metadata.getEffDateColName();
		String ineffDateCol = metadata.getIneffDateColName();

		try {

			String limitCondition = metadata.getLimitCondition();

			StringBuffer sql = new StringBuffer(50);

			sql.append("SELECT ");
			sql.append(idCol + " id");
			
			sql.append(" FROM " + metadata.getTableName());
			

			// 1=1 lets every optional filter below start with AND, whatever combination is
			// configured.
			sql.append(" WHERE 1=1 ");


			//若有条件限制
			if (StringUtils.hasText(limitCondition)) {
				sql.append(" AND  (" + limitCondition).append(")");
			}
			
			//限制域
			if(StringUtils.hasText(domainCol)){
				// In an Oracle hierarchical query these WHERE filters are applied after the tree
				// is built, so they remove rows from the result, but the walk still continues
				// beneath a removed row.
				sql.append(" AND  ").append(domainCol).append(" = ?");
			}

			//有效期
			if (StringUtils.hasText(effDateCol)
					&& StringUtils.hasText(ineffDateCol)) {

				// Applied only when both date columns are configured: a row counts when eff <=
				// date and ineff is null or later than date, so an ineff equal to date is already
				// excluded.
				sql.append(" AND  ").append(effDateCol).append(" <= ?");

				sql.append(" AND  (").append(ineffDateCol).append(" is null OR ")
						.append(ineffDateCol).append(">?)");
			}

			// The starting row is op itself and is returned too, but only if it passes the WHERE
			// filters.
			sql.append(" START WITH " + idCol+"=?");
			// PRIOR id=pid walks downward, each next row being a child of the previous one;
			// makePath uses the reverse to walk up.
			sql.append(" CONNECT BY PRIOR " + idCol + "=" + pidCol);

			ps = conn.prepareStatement(sql.toString());


			// The counter keeps binds in the order the placeholders were appended: domain if
			// present, the two dates if present, then the start id.
			int position = 1;
			if (StringUtils.hasText(domainCol)) {
				ps.setInt(position++, op.getDomainNo());
			}

			if (StringUtils.hasText(effDateCol)
					&& StringUtils.hasText(ineffDateCol)) {
				// The same date is bound for both the eff and ineff placeholders, typed as
				// TIMESTAMP.
				StatementCreatorUtils.setParameterValue(ps, position++,
						new SqlParameter(Types.TIMESTAMP), date);

				StatementCreatorUtils.setParameterValue(ps, position++,
						new SqlParameter(Types.TIMESTAMP), date);
			}

			//设置编号
			ps.setInt(position++, op.getNo());

			
			rs = ps.executeQuery();

			List list = new ArrayList();

			while (rs.next()) {
				// Ids are read as strings and converted in one step by
				// ArrayUtils.stringlistToIntArray.
				String id = rs.getString("id");
				list.add(id);
			}


			return ArrayUtils.stringlistToIntArray(list);
			
		} catch (Exception ex) {
			throw new SysException("获取操作员信息,数据库异常.", ex);

		} finally {

			DBUtil.freeResource(ps, rs);
		}

	}

	/**
	 * 获取指定操作员的所有下级(包括下级的下级,不包括自身)
	 * 
	 * @param container
	 *            OperatorContainer
	 * @param no
	 *            int
	 * @param conn
	 *            Connection
	 * @throws SysException
	 * @return OperatorPrincipal[]
	 */
	public OperatorPrincipal[] getChildren(OperatorContainer container, int no,
			Connection conn) throws SysException {

		// No domain or date filter is applied here, unlike getChildrenIncludeSelfNos; only the
		// limit condition narrows the rows.
		Assert.notNull(container);

		PreparedStatement ps = null;
		ResultSet rs = null;

		OperatorTableMetadata metadata = OperatorTableMetadata.copy(container);

		String idCol = metadata.getIdColName();
		String pidCol = metadata.getPidColName();

		// Without a parent column no operator has children, so an empty array is returned without
		// a query.
		if (StringUtils.hasText(pidCol) == false) {
			return new OperatorPrincipal[] {};
		}

		String domainCol = metadata.getDomainColName();

		try {

			String limitCondition = metadata.getLimitCondition();

			StringBuffer sql = new StringBuffer(50);

			sql.append("SELECT ");
			sql.append(idCol + " id");
			sql.append("," + metadata.getNameColName() + " name");

			if (StringUtils.hasText(pidCol)) {
				sql.append("," + pidCol + " pid");
			} else {
				sql.append("," + EnumSpecialNum.NONE.toInt() + " pid");
			}

			if (StringUtils.hasText(domainCol)) {
				sql.append("," + domainCol + " domainNo");
			} else {
				sql.append("," + EnumSpecialNum.NONE.toInt() + " domainNo");
			}

			sql.append(" FROM " + metadata.getTableName());

			// The id<>? filter drops the starting operator, leaving only descendants; because
			// WHERE is applied after the walk, its children are still reached.
			sql.append(" WHERE " + idCol + "<>?");

			//若有条件限制
			if (StringUtils.hasText(limitCondition)) {
				sql.append(" AND (" + limitCondition).append(")");
			}

			//若是获取下级，包括下级的下级.
			sql.append(" START WITH " + idCol + "=" + no);
			// Walks downward from no, which is inlined in START WITH, while the same value is
			// bound for the exclusion above.
			sql.append(" CONNECT BY PRIOR " + idCol + "=" + pidCol);

			ps = conn.prepareStatement(sql.toString());

			// The only placeholder is the one in id<>?.
			ps.setInt(1, no);

			rs = ps.executeQuery();

			List list = new ArrayList();

			while (rs.next()) {
				// Rows are mapped with mapRow only, so fullNo and the container are left unset on
				// the returned operators.
				list.add(mapRow(rs));
			}

			OperatorPrincipal[] pns = (OperatorPrincipal[]) list
					.toArray(new OperatorPrincipal[] {});

			return pns;

		} catch (Exception ex) {
			throw new SysException("获取操作员信息,数据库异常.", ex);

		} finally {

			DBUtil.freeResource(ps, rs);
		}
	}

	// 从数据库集填充到Principle中
	private OperatorPrincipal mapRow(ResultSet rs) throws SQLException {

		// Reads the id, name and domainNo aliases that every operator query selects; pid is read
		// separately by callers that need it. A NULL domain value reads as 0 through getInt.
		OperatorPrincipal r = new OperatorPrincipal();
		r.setNo(rs.getInt("id"));
		r.setName(rs.getString("name"));
		r.setDomainNo(rs.getInt("domainNo"));
		
		return r;
	}

	/**
	 * 
	 * <p>填充从库中得到的属性</p>
	 * @param rs
	 * @param r
	 * @throws SQLException
	 */
	private void mapRoleRow(ResultSet rs, RolePrincipal r) throws SQLException {
		// Column names match the select list of both getRolesByOperator queries; NULL integer
		// columns read as 0 and a NULL full_no as null.
		r.setNo(rs.getInt("role_no"));
		r.setName(rs.getString("role_name"));
		r.setDomainNo(rs.getInt("domain_no"));
		r.setProductNo(rs.getInt("product_no"));
		r.setParentRoleNo(rs.getInt("parent_role_no"));
		r.setBase(rs.getInt("base"));
		r.setFullNo(rs.getString("full_no"));
	}


	/**
	 * Returns TAB_ROLE rows for the union of two sets of role numbers, each filtered to the
	 * operator's domain, a passed audit flag and a grant window around date. The first set is
	 * positive role numbers granted to the operator itself or under the negated domain number in
	 * operator_container_no. The second treats a negative role_no grant as product -role_no and
	 * takes every role_no listed under that product in the domain.
	 */
	public RolePrincipal[] getRolesByOperator(OperatorPrincipal operator, Date date, Connection conn)
			throws SysException {
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			StringBuffer sql = new StringBuffer(50);
			sql.append("SELECT ");
			sql.append(" a.role_no,a.domain_no,a.role_name");
			sql.append(" ,a.product_no,a.parent_role_no,a.base,a.full_no");
			sql.append(" FROM TAB_ROLE a,");
			//包含本身角色
			sql.append(" (");
			sql.append("    SELECT role_no FROM TAB_OPERATOR_ROLE b");
			sql.append("    WHERE");
			sql.append("       (");
			sql.append("         (b.operator_container_no=? AND b.operator_no=?)");
			// The value bound here is the domain number, so this branch matches grant rows whose
			// container number is the negated domain number, for example -4 for domain 4.
			sql.append("         OR (b.operator_container_no=-?)");
			sql.append("       )");
			sql.append("       AND b.role_no>0 AND b.domain_no=?");
			sql.append("       AND audit_flag=? AND eff_date<=?");
			sql.append("       AND (ineff_date is null OR ineff_date>?)");

			//包含产品角色时所包含的角色
			sql.append("    UNION ");
			sql.append("    SELECT role_no FROM TAB_OPERATOR_ROLE c");
			sql.append("    WHERE c.domain_no=? and c.product_no IN");
			sql.append("       (");
			// A grant row with role_no -7 contributes product_no 7; the outer query then takes
			// role_no from every row of product 7 in the domain, without checking the operator or
			// the dates of those rows.
			sql.append("          SELECT -role_no AS product_no FROM TAB_OPERATOR_ROLE d");
			sql.append("          WHERE");
			sql.append("              (");
			sql.append("                  (d.operator_container_no=? AND d.operator_no=?)");
			sql.append("                  OR (d.operator_container_no=-?)");
			sql.append("              )");
			sql.append("              AND d.role_no<0 AND d.domain_no=?");
			// The unqualified audit_flag and date columns resolve to d, the innermost table.
			sql.append("              AND audit_flag=? AND eff_date<=?");
			sql.append("              AND (ineff_date is null OR ineff_date>?)");
			sql.append("       )");
			sql.append(" ) e");
			sql.append(" WHERE ");
			// UNION removes duplicate role numbers, so a role reached both directly and through a
			// product appears once; role numbers with no TAB_ROLE row are dropped by this join.
			sql.append("    a.role_no=e.role_no");

			ps = conn.prepareStatement(sql.toString());

			// Fifteen values in placeholder order: seven for the direct branch (container,
			// operator, domain for the negated match, domain, audit flag, date twice) and eight
			// for the product branch, which starts with c.domain_no.
			int p = 1;
			ps.setInt(p++, operator.getOperatorContainer().getNo());
			ps.setInt(p++, operator.getNo());
			ps.setInt(p++, operator.getDomainNo());
			ps.setInt(p++, operator.getDomainNo());
			ps.setInt(p++, EnumAuditFlag.PASSED.toInt());
			StatementCreatorUtils.setParameterValue(ps, p++, new SqlParameter(Types.TIMESTAMP), date);
			StatementCreatorUtils.setParameterValue(ps, p++, new SqlParameter(Types.TIMESTAMP), date);

			ps.setInt(p++, operator.getDomainNo());
			ps.setInt(p++, operator.getOperatorContainer().getNo());
			ps.setInt(p++, operator.getNo());
			ps.setInt(p++, operator.getDomainNo());
			ps.setInt(p++, operator.getDomainNo());
			ps.setInt(p++, EnumAuditFlag.PASSED.toInt());
			StatementCreatorUtils.setParameterValue(ps, p++, new SqlParameter(Types.TIMESTAMP), date);
			StatementCreatorUtils.setParameterValue(ps, p++, new SqlParameter(Types.TIMESTAMP), date);

			rs = ps.executeQuery();


			List list = new ArrayList();
			RolePrincipal r ;
			while (rs.next()) {
				r=new RolePrincipal();
				mapRoleRow(rs, r);
				list.add(r);
			}
			
			return (RolePrincipal[]) list.toArray(new RolePrincipal[0]);

		} catch (Exception ex) {
			ex.printStackTrace();
			throw new SysException("获取操作员角色信息,数据库异常.", ex);

		} finally {
			DBUtil.freeResource(ps, rs);
		}
	}

	/**
	 * The same two-branch role lookup for a period instead of an instant, and without the audit
	 * flag filter. A grant counts when ineff_date is null or on or after beginDate and, when
	 * endDate is given, eff_date is on or before endDate. A null endDate leaves the start of the
	 * grant unbounded.
	 */
	public RolePrincipal[] getRolesByOperator(OperatorPrincipal operator, Date beginDate,Date endDate,
			Connection conn) throws SysException {
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			StringBuffer sql = new StringBuffer(50);
			sql.append("SELECT ");
			sql.append(" a.role_no,a.domain_no,a.role_name");
			sql.append(" ,a.product_no,a.parent_role_no,a.base,a.full_no");
			sql.append(" FROM TAB_ROLE a,");
			//包含本身角色
			sql.append(" (");
			sql.append("    SELECT role_no FROM TAB_OPERATOR_ROLE b");
			sql.append("    WHERE");
			sql.append("       (");
			sql.append("         (b.operator_container_no=? AND b.operator_no=?)");
			sql.append("         OR (b.operator_container_no=-?)");
			sql.append("       )");
			sql.append("       AND b.role_no>0 AND b.domain_no=?");
			// The eff_date placeholder exists only for a non-null endDate; the bind below is
			// guarded by the same test so later positions stay aligned.
			if(endDate!=null) 
				sql.append("   AND eff_date<=?");
			sql.append("       AND (ineff_date>=? or ineff_date is null)");

			//包含产品角色时所包含的角色
			sql.append("    UNION ");
			sql.append("    SELECT role_no FROM TAB_OPERATOR_ROLE c");
			sql.append("    WHERE c.domain_no=? and c.product_no IN");
			sql.append("       (");
			sql.append("          SELECT -role_no AS product_no FROM TAB_OPERATOR_ROLE d");
			sql.append("          WHERE");
			sql.append("              (");
			sql.append("                  (d.operator_container_no=? AND d.operator_no=?)");
			sql.append("                  OR (d.operator_container_no=-?)");
			sql.append("              )");
			sql.append("              AND d.role_no<0 AND d.domain_no=?");
			if(endDate!=null)
				sql.append("          AND eff_date<=?");
			sql.append("              AND (ineff_date>=? or ineff_date is null)");
			sql.append("       )");
			sql.append(" ) e");
			sql.append(" WHERE ");
			sql.append("    a.role_no=e.role_no");

			ps = conn.prepareStatement(sql.toString());

			// Eleven values without endDate, thirteen with it: each branch binds container,
			// operator and domain twice, then the optional endDate and beginDate, with c.domain_no
			// added first in the second branch.
			int p = 1;
			ps.setInt(p++, operator.getOperatorContainer().getNo());
			ps.setInt(p++, operator.getNo());
			ps.setInt(p++, operator.getDomainNo());
			ps.setInt(p++, operator.getDomainNo());
			if(endDate!=null) StatementCreatorUtils.setParameterValue(ps, p++, new SqlParameter(Types.TIMESTAMP), endDate);
			StatementCreatorUtils.setParameterValue(ps, p++, new SqlParameter(Types.TIMESTAMP), beginDate);

			ps.setInt(p++, operator.getDomainNo());
			ps.setInt(p++, operator.getOperatorContainer().getNo());
			ps.setInt(p++, operator.getNo());
			ps.setInt(p++, operator.getDomainNo());
			ps.setInt(p++, operator.getDomainNo());
			if(endDate!=null)StatementCreatorUtils.setParameterValue(ps, p++, new SqlParameter(Types.TIMESTAMP), endDate);
			StatementCreatorUtils.setParameterValue(ps, p++, new SqlParameter(Types.TIMESTAMP), beginDate);

			rs = ps.executeQuery();


			List list = new ArrayList();
			RolePrincipal r ;
			while (rs.next()) {
				r=new RolePrincipal();
				mapRoleRow(rs, r);
				list.add(r);
			}

			return (RolePrincipal[]) list.toArray(new RolePrincipal[0]);

		} catch (Exception ex) {
			ex.printStackTrace();
			throw new SysException("获取操作员角色信息,数据库异常.", ex);

		} finally {
			DBUtil.freeResource(ps, rs);
		}
	}

	/**
	 * Returns the role numbers that the single-date getRolesByOperator joins to TAB_ROLE, without
	 * the join, so numbers with no role row are kept; UNION still removes duplicates.
	 */
	public int[] getRoleNosByOperator(OperatorPrincipal operator, Date date, Connection conn) throws SysException {
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			StringBuffer sql = new StringBuffer(150);
			sql.append(" SELECT role_no FROM TAB_OPERATOR_ROLE a");
			sql.append(" WHERE");
			sql.append("     (");
			sql.append("       (a.operator_container_no=? AND a.operator_no=?)");
			sql.append("       OR (a.operator_container_no=-?)");
			sql.append("     )");
			sql.append("     AND a.role_no>0 AND a.domain_no=?");
			sql.append("     AND audit_flag=? AND eff_date<=?");
			sql.append("     AND (ineff_date is null OR ineff_date>?)");
			sql.append(" UNION ");
			sql.append(" SELECT role_no FROM TAB_OPERATOR_ROLE c");
			sql.append("  WHERE c.domain_no=? and c.product_no IN");
			sql.append("  (");
			sql.append("    SELECT -role_no AS product_no FROM TAB_OPERATOR_ROLE b");
			sql.append("      WHERE");
			sql.append("       (");
			sql.append("         (b.operator_container_no=? AND b.operator_no=?)");
			sql.append("         OR (b.operator_container_no=-?)");
			sql.append("       )");
			sql.append("       AND b.role_no<0 AND b.domain_no=?");
			sql.append("       AND audit_flag=? AND eff_date<=?");
			sql.append("       AND (ineff_date is null OR ineff_date>?)");
			sql.append("  )");

			ps = conn.prepareStatement(sql.toString());

			// Binding order matches the single-date getRolesByOperator: seven values for the
			// direct branch, then eight starting with c.domain_no.
			int p = 1;
			ps.setInt(p++, operator.getOperatorContainer().getNo());
			ps.setInt(p++, operator.getNo());
			ps.setInt(p++, operator.getDomainNo());
			ps.setInt(p++, operator.getDomainNo());
			ps.setInt(p++, EnumAuditFlag.PASSED.toInt());
			StatementCreatorUtils.setParameterValue(ps, p++, new SqlParameter(Types.TIMESTAMP), date);
			StatementCreatorUtils.setParameterValue(ps, p++, new SqlParameter(Types.TIMESTAMP), date);

			ps.setInt(p++, operator.getDomainNo());
			ps.setInt(p++, operator.getOperatorContainer().getNo());
			ps.setInt(p++, operator.getNo());
			ps.setInt(p++, operator.getDomainNo());
			ps.setInt(p++, operator.getDomainNo());
			ps.setInt(p++, EnumAuditFlag.PASSED.toInt());
			StatementCreatorUtils.setParameterValue(ps, p++, new SqlParameter(Types.TIMESTAMP), date);
			StatementCreatorUtils.setParameterValue(ps, p++, new SqlParameter(Types.TIMESTAMP), date);

			rs = ps.executeQuery();

			List list = new ArrayList();
			
			while (rs.next()) {
				int role_no= rs.getInt("role_no");
				list.add(new Integer(role_no));
			}
			// Copied in result order; with no ORDER BY, the order is whatever the database
			// returns.
			int[] roleNos=new int[list.size()];
			for(int i=0;i<list.size();i++)
				roleNos[i]=((Integer)list.get(i)).intValue();
			return roleNos;
		} catch (Exception ex) {
			throw new SysException("获取操作员角色信息,数据库异常.", ex);

		} finally {
			DBUtil.freeResource(ps, rs);
		}
	}

	/**
	 * Returns role group numbers from TAB_OPERATOR_ROLEGROUP in the operator's domain, with a
	 * passed audit flag and a grant window around date.
	 */
	public int[] getRoleGroupNosByOperator(OperatorPrincipal operator,
			Date date, Connection conn) throws SysException {

		// Checked before the try, so a null date raises IllegalArgumentException rather than
		// SysException.
		Assert.notNull(date,"当前时间不能为null.");

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			StringBuffer sql = new StringBuffer(50);
			sql.append("SELECT ");
			sql.append(" role_group_no");
			sql.append(" FROM ").append("TAB_OPERATOR_ROLEGROUP");

			sql.append(" WHERE ");
			// The two ORs are independent: container and operator may each match the operator's
			// own value or the negated domain number, so four combinations match, for example the
			// operator's container together with operator_no equal to -domain.
			sql.append("    (operator_container_no=? OR operator_container_no=?) ");
			sql.append("  AND (operator_no=? OR operator_no=?) ");
			sql.append("  AND audit_flag=? AND domain_no=?");
			sql.append("  AND eff_date<=?");
			sql.append("  AND (ineff_date is null OR ineff_date>?)");

			int p = 1;
			ps = conn.prepareStatement(sql.toString());

			ps.setInt(p++, operator.getOperatorContainer().getNo());
			// Negated domain, for example -4 for domain 4; bound again for operator_no below.
			ps.setInt(p++, -operator.getDomainNo());

			ps.setInt(p++, operator.getNo());
			ps.setInt(p++, -operator.getDomainNo());

			// Here the audit flag is bound as text, whereas the role queries bind it as an
			// integer.
			ps.setString(p++, String.valueOf(EnumAuditFlag.PASSED.toInt()));
			ps.setInt(p++, operator.getDomainNo());

			StatementCreatorUtils.setParameterValue(ps, p++,
					new SqlParameter(Types.TIMESTAMP), date);
			StatementCreatorUtils.setParameterValue(ps, p++,
					new SqlParameter(Types.TIMESTAMP), date);

			rs = ps.executeQuery();

			List list = new ArrayList();

			while (rs.next()) {
				list.add(rs.getString("role_group_no"));
			}

			return ArrayUtils.stringlistToIntArray(list);

		} catch (Exception ex) {
			throw new SysException("获取操作员权限信息,数据库异常.", ex);

		} finally {
			DBUtil.freeResource(ps, rs);
		}

	}

	/**
	 * Period form of the role group lookup, without the audit flag filter. The value passed as
	 * ineffDate is the lower bound and must not be null; it matches rows whose ineff_date is null
	 * or on or after it. effDate, when given, is the upper bound on eff_date.
	 */
	public int[] getRoleGroupNosByOperator(OperatorPrincipal operator, Date ineffDate,Date effDate,Connection conn) throws SysException {
		Assert.notNull(ineffDate,"生效时间不能为null.");

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			StringBuffer sql = new StringBuffer(50);
			sql.append("SELECT ");
			sql.append(" role_group_no");
			sql.append(" FROM ").append("TAB_OPERATOR_ROLEGROUP");

			sql.append(" WHERE ");
			sql.append("    (operator_container_no=? OR operator_container_no=?) ");
			sql.append("  AND (operator_no=? OR operator_no=?) ");

			sql.append("  AND domain_no=?");

			// The optional placeholder and its bind both depend on effDate being non-null, so the
			// last parameter always lands on the ineff_date placeholder.
			if(effDate!=null) sql.append("   AND eff_date<=?");
			sql.append("       AND (ineff_date>=? or ineff_date is null)");

			int p = 1;
			ps = conn.prepareStatement(sql.toString());

			// Five fixed values come before the dates: container, negated domain, operator,
			// negated domain, domain.
			ps.setInt(p++, operator.getOperatorContainer().getNo());
			ps.setInt(p++, -operator.getDomainNo());

			ps.setInt(p++, operator.getNo());
			ps.setInt(p++, -operator.getDomainNo());

			ps.setInt(p++, operator.getDomainNo());

			if(effDate!=null) StatementCreatorUtils.setParameterValue(ps, p++, new SqlParameter(Types.TIMESTAMP), effDate);
			StatementCreatorUtils.setParameterValue(ps, p++, new SqlParameter(Types.TIMESTAMP), ineffDate);

			rs = ps.executeQuery();

			List list = new ArrayList();

			while (rs.next()) {
				list.add(rs.getString("role_group_no"));
			}

			return ArrayUtils.stringlistToIntArray(list);

		} catch (Exception ex) {
			throw new SysException("获取操作员权限信息,数据库异常.", ex);

		} finally {
			DBUtil.freeResource(ps, rs);
		}
	}

	/**
	 * Returns role numbers granted to exactly this operator under one product, with a passed audit
	 * flag, in its domain and effective at date. Grants under the negated domain and product
	 * expansion are not considered, and role_no is not filtered by sign.
	 */
	public int[] getRoleNosInProductByOperatorSelf(OperatorPrincipal operator,
			int productNo, Date date, Connection conn) throws SysException {
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			StringBuffer sql = new StringBuffer(150);
			sql.append(" SELECT role_no FROM TAB_OPERATOR_ROLE a ");
			sql.append(" WHERE ");
			sql.append(" a.operator_container_no=? AND a.operator_no=?");
			sql.append(" AND a.product_no = ?");
			sql.append("  AND audit_flag=? AND domain_no=?");
			sql.append("  AND eff_date<=?");
			sql.append("  AND (ineff_date is null OR ineff_date>?)");

			ps = conn.prepareStatement(sql.toString());

			int p = 1;
			ps.setInt(p++, operator.getOperatorContainer().getNo());
			ps.setInt(p++, operator.getNo());
			ps.setInt(p++, productNo);
			ps.setString(p++, String.valueOf(EnumAuditFlag.PASSED.toInt()));
			ps.setInt(p++, operator.getDomainNo());
			StatementCreatorUtils.setParameterValue(ps, p++, new SqlParameter(Types.TIMESTAMP), date);
			StatementCreatorUtils.setParameterValue(ps, p++, new SqlParameter(Types.TIMESTAMP), date);

			rs = ps.executeQuery();

			List list = new ArrayList();
			
			while (rs.next()) {
				int role_no= rs.getInt("role_no");
				list.add(new Integer(role_no));
			}
			int[] roleNos=new int[list.size()];
			for(int i=0;i<list.size();i++)
				roleNos[i]=((Integer)list.get(i)).intValue();
			return roleNos;
		} catch (Exception ex) {
			throw new SysException("获取操作员自身角色信息,数据库异常.", ex);

		} finally {
			DBUtil.freeResource(ps, rs);
		}
	}

	/**
	 * Returns every operator of the container in domainNo that passes the limit condition and,
	 * when both date columns are configured, is effective at the database's sysdate rather than a
	 * passed time. fullNo is built as a dotted path in memory; the container is not attached to
	 * the results.
	 */
	public OperatorPrincipal[] getAllOperator(OperatorContainer container,
			int domainNo, Connection conn) throws SysException {

		Assert.notNull(container);

		PreparedStatement ps = null;
		ResultSet rs = null;

		OperatorTableMetadata metadata = OperatorTableMetadata.copy(container);
		String idCol = metadata.getIdColName();
		String pidCol = metadata.getPidColName();
		String domainCol = metadata.getDomainColName();
		String effDateCol = metadata.getEffDateColName();
		String ineffDateCol = metadata.getIneffDateColName();

		try {

			String limitCondition = metadata.getLimitCondition();

			StringBuffer sql = new StringBuffer(50);
			sql.append("SELECT ");
			sql.append(idCol + " id");
			sql.append("," + metadata.getNameColName() + " name");
			
			if (StringUtils.hasText(pidCol)) {
				sql.append("," + pidCol + " pid");
			} else {
				sql.append("," + EnumSpecialNum.NONE.toInt() + " pid");
			}
			
			if (StringUtils.hasText(domainCol)) {
				sql.append("," + domainCol + " domainNo");
			} else {
				// Without a domain column the requested domainNo is selected as a literal, so
				// every returned operator carries it; with one, the filter below is inlined.
				sql.append("," + domainNo + " domainNo");
			}
			
			sql.append(" FROM " + metadata.getTableName());
			
			sql.append(" WHERE 1=1");
			
			//若有条件限制
			if (StringUtils.hasText(limitCondition)) {
				sql.append(" AND (" + limitCondition).append(")");
			}
			
			//限制域
			if (StringUtils.hasText(domainCol)) {
				sql.append(" AND " + domainCol + "=" + domainNo);
			}
			
			//有效期
			if (StringUtils.hasText(effDateCol)
					&& StringUtils.hasText(ineffDateCol)) {
				
				// sysdate is read from the database clock, so the window does not depend on the
				// application server's time.
				sql.append(" AND " + effDateCol + "<=sysdate");
				
				sql.append(" AND (").append(ineffDateCol)
				.append(" is null or ").append(ineffDateCol).append(
						" > sysdate)");
			}
			
			ps = conn.prepareStatement(sql.toString());

			rs = ps.executeQuery();
			
			List list = new ArrayList();
			
			OperatorPrincipal op=null;
			// With a parent column, fullNo first holds the raw parent id and
			// makePath(OperatorPrincipal[]) turns these into paths; an ancestor missing from this
			// result cannot be reached, so such an operator's path starts at itself.
			if (StringUtils.hasText(pidCol)) {
				// 先暂存上级编号，再由makePath建立完整路径
				while (rs.next()) {
					op = mapRow(rs);
					String pid = rs.getString("pid");
					// A NULL parent is stored as the operator's own number, which getParent reads
					// as the top-level marker.
					op.setFullNo(pid != null ? pid : String.valueOf(op.getNo()));
					list.add(op);
				}
				
				OperatorPrincipal[] tmp=(OperatorPrincipal[]) list
						.toArray(new OperatorPrincipal[] {});
				
				makePath(tmp);
				
				return tmp;
			}else{
				while (rs.next()) {
					op = mapRow(rs);
					// Without a tree every path is the operator's own number.
					op.setFullNo(String.valueOf(op.getNo()));
					list.add(op);
				}
				
				return (OperatorPrincipal[]) list
						.toArray(new OperatorPrincipal[] {});
			}
			

		} catch (Exception ex) {
			throw new SysException("获取操作员信息,数据库异常.", ex);

		} finally {

			DBUtil.freeResource(ps, rs);
		}

	}

	/**
	 * Runs the same query as getAllOperator but returns a HashMap keyed by the operator number as
	 * a string; fullNo holds the raw parent value, not a path, and the container is attached.
	 */
	public HashMap getAllOperatorHashMap(OperatorContainer container,
			int domainNo, Connection conn) throws SysException {

		Assert.notNull(container);

		PreparedStatement ps = null;
		ResultSet rs = null;

		OperatorTableMetadata metadata = OperatorTableMetadata.copy(container);
		String idCol = metadata.getIdColName();
		String pidCol = metadata.getPidColName();
		String domainCol = metadata.getDomainColName();
		String effDateCol = metadata.getEffDateColName();
		String ineffDateCol = metadata.getIneffDateColName();
		
		HashMap hashMap = new HashMap();

		try {

			String limitCondition = metadata.getLimitCondition();

			StringBuffer sql = new StringBuffer(50);

			sql.append("SELECT ");
			sql.append(idCol + " id");
			sql.append("," + metadata.getNameColName() + " name");

			if (StringUtils.hasText(pidCol)) {
				sql.append("," + pidCol + " pid");
			} else {
				sql.append("," + EnumSpecialNum.NONE.toInt() + " pid");
			}

			if (StringUtils.hasText(domainCol)) {
				sql.append("," + domainCol + " domainNo");
			} else {
				sql.append("," + domainNo + " domainNo");
			}

			sql.append(" FROM " + metadata.getTableName());

			sql.append(" WHERE 1=1");
			
			//若有条件限制
			if (StringUtils.hasText(limitCondition)) {
				sql.append(" AND (" + limitCondition).append(")");
			}

			//限制域
			if (StringUtils.hasText(domainCol)) {
				sql.append(" AND " + domainCol + "=" + domainNo);
			}

			//有效期
			if (StringUtils.hasText(effDateCol)
					&& StringUtils.hasText(ineffDateCol)) {

				sql.append(" AND " + effDateCol + "<=sysdate");

				sql.append(" AND (").append(ineffDateCol)
						.append(" is null or ").append(ineffDateCol).append(
								" > sysdate)");
			}
			
			ps = conn.prepareStatement(sql.toString());

			rs = ps.executeQuery();
			
			OperatorPrincipal op=null;
			while (rs.next()) {
				op = mapRow(rs);
				op.setFullNo(rs.getString("pid"));
				op.setOperatorContainer(container);
				// A repeated id replaces the earlier entry, so the map holds one operator per
				// number.
				hashMap.put(String.valueOf(op.getNo()),op);
			}
			
						
			return hashMap;
			

		} catch (Exception ex) {
			throw new SysException("获取操作员信息,数据库异常.", ex);

		} finally {

			DBUtil.freeResource(ps, rs);
		}

	}

	/**
	 * Returns operators effective at sysdate and inside the limit condition whose update date
	 * column is on or after updateDate; no domain filter is applied. With no update date column
	 * configured, updateDate is ignored and every currently effective operator is returned.
	 */
	public OperatorPrincipal[] getAllUpdateOperator(OperatorContainer container,
			Date updateDate, Connection conn) throws SysException {

		Assert.notNull(container);

		PreparedStatement ps = null;
		ResultSet rs = null;

		OperatorTableMetadata metadata = OperatorTableMetadata.copy(container);
		String idCol = metadata.getIdColName();
		String pidCol = metadata.getPidColName();
		String domainCol = metadata.getDomainColName();
		String effDateCol = metadata.getEffDateColName();
		String ineffDateCol = metadata.getIneffDateColName();
		String updateDateCol = metadata.getUpdateDateColName();

		try {

			String limitCondition = metadata.getLimitCondition();

			StringBuffer sql = new StringBuffer(50);

			sql.append("SELECT ");
			sql.append(idCol + " id");
			sql.append("," + metadata.getNameColName() + " name");

			if (StringUtils.hasText(pidCol)) {
				sql.append("," + pidCol + " pid");
			} else {
				sql.append("," + EnumSpecialNum.NONE.toInt() + " pid");
			}

			if (StringUtils.hasText(domainCol)) {
				sql.append("," + domainCol + " domainNo");
			} else {
				sql.append("," + EnumSpecialNum.NONE.toInt() + " domainNo");
			}

			sql.append(" FROM " + metadata.getTableName());

			sql.append(" WHERE 1=1");

			//若有条件限制
			if (StringUtils.hasText(limitCondition)) {
				sql.append(" AND (" + limitCondition).append(")");
			}

			//有效期
			if (StringUtils.hasText(effDateCol)
					&& StringUtils.hasText(ineffDateCol)) {

				sql.append(" AND " + effDateCol + "<=sysdate");

				sql.append(" AND (").append(ineffDateCol)
						.append(" is null or ").append(ineffDateCol).append(
								" > sysdate)");
			}
			
			//限制修改时间
			if(StringUtils.hasText(updateDateCol)){
				sql.append(" AND " + updateDateCol + ">=?");
			}

            ps = conn.prepareStatement(sql.toString());
            int p=1;
			// At most one placeholder exists, so its bind is guarded by the same test that added
			// it.
			if (StringUtils.hasText(updateDateCol)) {
				StatementCreatorUtils.setParameterValue(ps, p++,
						new SqlParameter(Types.TIMESTAMP), updateDate);
			}
			
			rs = ps.executeQuery();

			List list = new ArrayList();

			while (rs.next()) {
				OperatorPrincipal op = mapRow(rs);
				// fullNo is the raw parent value here as well, not a path.
				op.setFullNo(rs.getString("pid"));
				op.setOperatorContainer(container);
				list.add(op);
			}

			return(OperatorPrincipal[]) list.toArray(new OperatorPrincipal[] {});
			

		} catch (Exception ex) {
			throw new SysException("获取变化的操作员信息,数据库异常.", ex);

		} finally {

			DBUtil.freeResource(ps, rs);
		}

	}
	/**
	 * 给定编号集合建立结构视图
	 * @param all
	 */
	private void makePath(OperatorPrincipal[] all) {
		// Rewrites each fullNo from a raw parent id into a dotted path from the topmost ancestor
		// present in the array, in place and in array order. Example: numbers 1, 3, 12 with fullNo
		// "1", "1", "3": the step for 1 turns 3 into "1.3", the step for 3 turns 12 into "1.3.12",
		// and the step for 12 finds parent 3 and keeps "1.3.12".
		if (all == null || all.length == 0)
			return;
		for (int i = 0; i < all.length; i++) {
			OperatorPrincipal op = all[i];
			String v = null;
			// The current fullNo may still be a raw parent id or already a partial or full path
			// from earlier steps; getParent accepts all three forms.
			OperatorPrincipal parent = getParent(op, all);
			// No parent in the array, or already marked top level: the path becomes just the
			// operator's own number and v stays null.
			if (parent == null) {
				// 最顶层
				op.setFullNo(String.valueOf(op.getNo()));
			} else {
				// v becomes the parent's path including the parent itself: its number when it is
				// top level, its fullNo when that already ends with its own number, otherwise its
				// fullNo plus its number when it has a parent in the array, else just its number.
				if (parent.getFullNo().equals(String.valueOf(parent.getNo())))
					v = parent.getNo() + "";
				else if (parent.getFullNo().endsWith("." + parent.getNo()))
					v = parent.getFullNo();
				else
					v = (getParent(parent, all) != null) ? parent.getFullNo()
							+ "." + parent.getNo() : parent.getNo() + "";
				op.setFullNo(v + "." + op.getNo());
			}
			// Pushes the new path to the others. An operator whose fullNo is still exactly this
			// number is a direct child and gets this path plus its own number. One whose fullNo
			// starts with this number and a dot gets v in front, which is skipped when v is null.
			for (int j = 0; j < all.length; j++) {
				if (i == j)
					continue;
				if (all[j].getFullNo().equals(String.valueOf(op.getNo())))
					all[j].setFullNo(op.getFullNo() + "." + all[j].getNo());
				else if (all[j].getFullNo().startsWith(op.getNo() + ".")
						&& v != null)
					all[j].setFullNo(v + "." + all[j].getFullNo());
			}
		}
	}
	/**
	 * Finds the element that fullNo names as the immediate parent: fullNo equal to its number,
	 * equal to its number plus a dot and op's number, or ending with a dot, its number, a dot and
	 * op's number. The first match in array order wins; null means top level, an empty array or no
	 * match.
	 */
	private OperatorPrincipal getParent(OperatorPrincipal op,
			OperatorPrincipal[] all) {
		// 最顶层
		if (op == null || op.getFullNo().equals(String.valueOf(op.getNo())))
			return null;
			
		if (all == null || all.length == 0)
			return null;
		for (int i = 0; i < all.length; i++) {
			if (op.getFullNo().equals(String.valueOf(all[i].getNo()))
					|| op.getFullNo().equals(all[i].getNo() + "." + op.getNo())
					|| op.getFullNo().endsWith(
							"." + all[i].getNo() + "." + op.getNo()))
				return all[i];
		}
		return null;
	}
}
