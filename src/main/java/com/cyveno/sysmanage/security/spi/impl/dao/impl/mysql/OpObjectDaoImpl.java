/*
 * JDBC data access for operation objects that live in tables whose names and columns come from an
 * OpObjectContainer. Each object query copies the container's metadata, builds SQL that aliases
 * the configured columns to the fixed labels id, name, pid and domainNo, and runs it on the
 * caller's Connection. It maps rows through mapRow and frees the statement and result set in a
 * finally block. Parent chains are walked either by repeated per-level queries (the private
 * makePath with a connection, getChildrenIncludeSelfNos, getChildren) or in memory from one loaded
 * array (makePath over OpObject[] together with getParent). Any failure is rethrown as a
 * SysException.
 */
package com.cyveno.sysmanage.security.spi.impl.dao.impl.mysql;

import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.pub.base.SysException;
import com.cyveno.pub.util.DBUtil;
import com.cyveno.sysmanage.security.om.EnumSpecialNum;
import com.cyveno.sysmanage.security.om.OpObject;
import com.cyveno.sysmanage.security.om.OpObjectContainer;
import com.cyveno.sysmanage.security.om.OpObjectTableMetadata;
import com.cyveno.sysmanage.security.om.Operation;
import com.cyveno.sysmanage.security.spi.impl.dao.OpObjectDao;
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

public class OpObjectDaoImpl implements OpObjectDao {
	
	
	/**
	 * Used only to debug-log the SQL built by the two single-object lookups.
	 */
	private static final Log log = LogConfig.getLog(OpObjectDaoImpl.class);

	public OpObjectDaoImpl() {
	}

	/**
	 * Looks up one object by its id, filtered by the container's limit condition, and returns null
	 * when no row matches. fullNo is set to the raw value of the pid column, not a dotted path, so
	 * no ancestor queries run. When no parent column is configured, fullNo is the string form of
	 * EnumSpecialNum.NONE.toInt().
	 */
	@Override
	public OpObject getByNoWithoutPath(OpObjectContainer container, int no, Connection conn) throws SysException {
		OpObjectTableMetadata metadata = OpObjectTableMetadata.copy(container);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			String limitCond = metadata.getLimitCondition();
			StringBuffer sql = new StringBuffer(50);
			// the name of id,name,pid and domainNo is constant
			sql.append("SELECT ");
			sql.append(metadata.getIdColName()).append(" id");
			sql.append(",").append(metadata.getNameColName()).append(" name");
			// With no parent column, a numeric literal is selected under the alias pid, so the
			// result still has a pid label for the caller to read.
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
			// The id is bound as a parameter. The limit condition is wrapped in parentheses, so an
			// OR inside it cannot widen the id match.
			sql.append(" WHERE ").append(metadata.getIdColName()).append("=?");

			if (StringUtils.hasText(limitCond)) {
				sql.append(" AND (").append(limitCond).append(")");
			}

			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, no);
			log.debug("preparing getByNoWithoutPath,SQL==>" + sql);
			rs = pstmt.executeQuery();
			if (rs.next() == false) return null;
			OpObject obj = mapRow(rs);
			obj.setFullNo(rs.getString("pid"));
			obj.setOpObjectContainer(container);
			return obj;
		} catch (Exception ex) {
			throw new SysException("取得操作对象信息,数据库异常.", ex);
		} finally {
			DBUtil.freeResource(pstmt, rs);
		}
	}

	/**
	 * Same query as getByNoWithoutPath, but fullNo becomes the full dotted ancestor path built by
	 * makePath. That costs one extra query per tree level.
	 */
	@Override
	public OpObject getByNo(OpObjectContainer container, int no, Connection conn) throws SysException {
		OpObjectTableMetadata metadata = OpObjectTableMetadata.copy(container);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			String limitCond = metadata.getLimitCondition();
			StringBuffer sql = new StringBuffer(50);
			// the name of id,name,pid and domainNo is constant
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

			if (StringUtils.hasText(limitCond)) {
				sql.append(" AND (").append(limitCond).append(")");
			}

			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, no);
			// The two lookups log their SQL under different labels, so this message names
			// getOpObjectById rather than getByNo.
			log.debug("preparing getOpObjectById,SQL==>" + sql);
			rs = pstmt.executeQuery();
			if (rs.next() == false) return null;
			OpObject obj = mapRow(rs);
			// makePath re-reads the table without the limit condition, so ancestors are included
			// even if the limit condition would exclude them.
			obj.setFullNo(makePath(metadata.getTableName(), metadata.getIdColName(), metadata.getPidColName(),
					obj.getNo(), conn));
			obj.setOpObjectContainer(container);
			return obj;
		} catch (SysException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new SysException("取得操作对象信息,数据库异常.", ex);
		} finally {
			DBUtil.freeResource(pstmt, rs);
		}
	}

	/**
	 * Variant of getByNo that never returns null. A missing id becomes a SysException naming the
	 * table and the number.
	 */
	@Override
	public OpObject loadByNo(OpObjectContainer container, int no, Connection conn) throws SysException {
		OpObject obj = getByNo(container, no, conn);
		if (obj == null) {
			throw new SysException("指定的操作对象不存在(表[" + container.getTableName() + "], 编号[" + no + "]).");
		}
		return obj;
	}

	/**
	 * Builds a path such as "1.3.5" from the root down to no by querying one level at a time. Each
	 * pass selects the rows whose ids were the previous pass's parent ids and prepends those ids.
	 * Example: rows 5→3, 3→1, 1→0 with no row 0 give "5", then "3.5", then "1.3.5", and the query
	 * for id 0 returns nothing, which ends the loop. The walk only ends when a parent id matches
	 * no row, so it relies on an acyclic parent chain.
	 */
	private String makePath(String tableName, String id, String pid, int no, Connection conn) throws SysException {
		Statement stmt = null;
		ResultSet rs = null;
		try {
			// Without a parent column there is no hierarchy, so the path is just the number
			// itself.
			if (!StringUtils.hasText(pid)) return "" + no;
			String fullId = "";
			String parentIds = "";
			int rowcount = 1;
			while (rowcount > 0) {
				StringBuffer sql = new StringBuffer(50);
				sql.append("SELECT " + id + "," + pid);
				sql.append(" FROM " + tableName);

				if (parentIds.length() == 0) {
					sql.append(" WHERE " + id + "=" + no);
				} else {
					sql.append(" WHERE " + id + " IN (" + parentIds + ")");
				}

				// Frees the previous pass's statement and result set before opening new ones. The
				// finally block only frees the last pair.
				DBUtil.freeResource(stmt, rs);
				stmt = conn.createStatement();
				rs = stmt.executeQuery(sql.toString());
				// Resetting the parent ids and the row count before reading is what lets an empty
				// result stop the outer loop.
				parentIds = "";
				rowcount = 0;
				while (rs.next()) {
					// The first row assigns instead of prepending, which avoids a leading comma in
					// the IN list and a leading dot in the path.
					if (rs.isFirst()) {
						parentIds = rs.getString(pid);
						fullId = fullId.length() == 0 ? rs.getString(id) : rs.getString(id) + "." + fullId;
					} else {
						parentIds = rs.getString(pid) + "," + parentIds;
						fullId = rs.getString(id) + "." + fullId;
					}
					rowcount++;
				}
			}
			return fullId;
		} catch (Exception ex) {
			throw new SysException("建立完整路径,数据库异常", ex);
		} finally {
			DBUtil.freeResource(stmt, rs);
		}
	}

	/**
	 * Reads only the aliased id, name and domainNo labels. Every caller decides for itself what to
	 * put in fullNo and whether to attach the container.
	 */
	private OpObject mapRow(ResultSet rs) throws SQLException {
		OpObject obj = new OpObject();
		obj.setNo(rs.getInt("id"));
		obj.setName(rs.getString("name"));
		obj.setDomainNo(rs.getInt("domainNo"));
		return obj;
	}

	/**
	 * Returns the objects whose name column contains the given text as a substring. The result
	 * array is empty when nothing matches. A null name is concatenated as the text "null", and %
	 * or _ inside the name keep their LIKE meaning. fullNo and the container are left unset on the
	 * results.
	 */
	@Override
	public OpObject[] queryByName(OpObjectContainer container, String name, Connection conn) throws SysException {
		OpObjectTableMetadata metadata = OpObjectTableMetadata.copy(container);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			String limitCond = metadata.getLimitCondition();
			StringBuffer sql = new StringBuffer(50);
			// the name of id,name,pid and domainNo is constant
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

			sql.append(" WHERE ").append(metadata.getNameColName()).append(" like ? ");
			if (StringUtils.hasText(limitCond)) {
				sql.append(" AND (").append(limitCond).append(")");
			}

			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, "%" + name + "%");
			rs = pstmt.executeQuery();
			List lst = new ArrayList();
			while (rs.next()) {
				lst.add(mapRow(rs));
			}

			return (OpObject[]) lst.toArray(new OpObject[0]);
		} catch (Exception ex) {
			throw new SysException("取得操作对象信息,数据库异常.", ex);
		} finally {
			DBUtil.freeResource(pstmt, rs);
		}
	}

	/**
	 * Returns the parent's id followed by the ids of all its descendants, level by level. Every
	 * level is restricted by the limit condition, by the parent's domain number, and by being
	 * effective at date. Without a parent column only the parent's own number is returned.
	 */
	@Override
	public int[] getChildrenIncludeSelfNos(OpObjectContainer container, OpObject parent, Date date, Connection conn)
			throws SysException {
		Assert.notNull(container);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		OpObjectTableMetadata metadata = OpObjectTableMetadata.copy(container);
		String id = metadata.getIdColName();
		String pid = metadata.getPidColName();
		if (!StringUtils.hasText(pid)) {
			return new int[] { parent.getNo() };
		}
		String domain = metadata.getDomainColName();
		String effDate = metadata.getEffDateColName();
		String ineffDate = metadata.getIneffDateColName();

		try {
			String limitCond = metadata.getLimitCondition();
			// 查询可用子节点
			List lst = new ArrayList();
			String parentIds = "";
			int rowcount = 1;
			while (rowcount > 0) {
				StringBuffer sql = new StringBuffer(50);
				sql.append("SELECT " + id + " ," + pid);
				sql.append(" FROM " + metadata.getTableName());

				if (parentIds.length() == 0) {
					// The first pass selects the parent row itself. If that row fails the domain,
					// date or limit filters, nothing is collected and the descent stops at once.
					sql.append(" WHERE " + id + "=" + parent.getNo());
				} else {
					// Later passes select rows whose parent column is among the ids found in the
					// previous pass.
					sql.append(" WHERE " + pid + " IN (" + parentIds + ")");
				}

				if (StringUtils.hasText(limitCond)) {
					sql.append(" AND  (" + limitCond).append(")");
				}

				if (StringUtils.hasText(domain)) {
					sql.append(" AND  ").append(domain).append(" = ?");
				}
				// The date filter applies only when both date columns are configured. A row counts
				// as effective when its start is at or before date and its end is null or after
				// date.
				if (StringUtils.hasText(effDate) && StringUtils.hasText(ineffDate)) {
					sql.append(" AND  ").append(effDate).append(" <= ?");
					sql.append(" AND  (").append(ineffDate).append(" is null OR ").append(ineffDate).append(">?)");
				}

				DBUtil.freeResource(pstmt, rs);
				pstmt = conn.prepareStatement(sql.toString());
				// Parameters must be bound in the same order their placeholders were appended:
				// domain first, then the two timestamps.
				int i = 1;
				if (StringUtils.hasText(domain)) {
					pstmt.setInt(i++, parent.getDomainNo());
				}
				if (StringUtils.hasText(effDate) && StringUtils.hasText(ineffDate)) {
					StatementCreatorUtils.setParameterValue(pstmt, i++, new SqlParameter(Types.TIMESTAMP), date);
					StatementCreatorUtils.setParameterValue(pstmt, i++, new SqlParameter(Types.TIMESTAMP), date);

				}
				rs = pstmt.executeQuery();
				parentIds = "";
				rowcount = 0;
				while (rs.next()) {
					if (rs.isFirst()) {
						parentIds = rs.getString(id);
					} else {
						parentIds = rs.getString(id) + "," + parentIds;
					}
					// Ids are gathered as strings and converted to ints only once the walk is
					// complete.
					lst.add(rs.getString(id));
					rowcount++;
				}
			}
			return ArrayUtils.stringlistToIntArray(lst);
		} catch (Exception ex) {
			throw new SysException("获取操作对象信息,数据库异常.", ex);
		} finally {
			DBUtil.freeResource(pstmt, rs);
		}
	}

	/**
	 * Returns full objects for every descendant of parentNo, excluding the parent itself. Unlike
	 * getChildrenIncludeSelfNos, it applies no domain or date filter. Without a parent column it
	 * returns an empty array; fullNo and the container are not set.
	 */
	@Override
	public OpObject[] getChildren(OpObjectContainer container, int parentNo, Connection conn) throws SysException {
		Assert.notNull(container);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		OpObjectTableMetadata metadata = OpObjectTableMetadata.copy(container);
		String id = metadata.getIdColName();
		String pid = metadata.getPidColName();
		String domain = metadata.getDomainColName();
		if (!StringUtils.hasText(pid)) {
			return new OpObject[] {};
		}
		try {
			String limitCond = metadata.getLimitCondition();
			// the name of id,name,pid and domainNo is constant
			// 查询可用子节点
			List lst = new ArrayList();
			String parentIds = "";
			int rowcount = 1;
			while (rowcount > 0) {
				StringBuffer sql = new StringBuffer(50);
				sql.append("SELECT " + id + " id," + metadata.getNameColName()).append(" name");
				if (StringUtils.hasText(pid)) {
					sql.append("," + pid).append(" pid");
				} else {
					sql.append("," + EnumSpecialNum.NONE.toInt()).append(" pid");
				}
				if (StringUtils.hasText(domain)) {
					sql.append("," + domain).append(" domainNo");
				} else {
					sql.append("," + EnumSpecialNum.NONE.toInt()).append(" domainNo");
				}
				sql.append(" FROM " + metadata.getTableName());

				if (parentIds.length() == 0) {
					// The parent row seeds the first level. If the limit condition excludes it, no
					// descendants are found.
					sql.append(" WHERE " + id + "=" + parentNo);
				} else {
					sql.append(" WHERE " + pid + " IN (" + parentIds + ")");
				}

				if (StringUtils.hasText(limitCond)) {
					sql.append(" AND (" + limitCond).append(")");
				}

				DBUtil.freeResource(pstmt, rs);
				pstmt = conn.prepareStatement(sql.toString());
				rs = pstmt.executeQuery();
				parentIds = "";
				rowcount = 0;
				while (rs.next()) {
					if (rs.isFirst()) {
						parentIds = rs.getString("id");
					} else {
						parentIds = rs.getString("id") + "," + parentIds;
					}
					// The first level returns the parent row; it still seeds parentIds but is not
					// added to the result.
					if (rs.getInt("id") != parentNo) {
						lst.add(mapRow(rs));
					}
					rowcount++;
				}
			}

			return (OpObject[]) lst.toArray(new OpObject[0]);
		} catch (Exception ex) {
			throw new SysException("获取操作对象信息,数据库异常.", ex);
		} finally {
			DBUtil.freeResource(pstmt, rs);
		}
	}

	/**
	 * Fetches the rows whose id equals any of the given ids, using OR-joined comparisons with the
	 * ids written into the SQL. Ids with no row are simply absent, so the result can be shorter
	 * than the input. Order follows the database.
	 */
	@Override
	public OpObject[] getByIdArray(OpObjectContainer container, int[] id, Connection conn) throws SysException {
		Assert.notNull(container);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		OpObjectTableMetadata metadata = OpObjectTableMetadata.copy(container);
		String idC = metadata.getIdColName();
		String pid = metadata.getPidColName();
		String domain = metadata.getDomainColName();
		try {
			String limitCond = metadata.getLimitCondition();
			// the name of id,name,pid and domainNo is constant
			StringBuffer sql = new StringBuffer(50);
			sql.append("SELECT ");
			sql.append(idC + " id");
			sql.append("," + metadata.getNameColName()).append(" name");
			if (StringUtils.hasText(pid)) {
				sql.append("," + pid).append(" pid");
			} else {
				sql.append("," + EnumSpecialNum.NONE.toInt()).append(" pid");
			}
			if (StringUtils.hasText(domain)) {
				sql.append("," + domain).append(" domainNo");
			} else {
				sql.append("," + EnumSpecialNum.NONE.toInt()).append(" domainNo");
			}
			sql.append(" FROM " + metadata.getTableName());

			// An empty id array returns before any query, which also avoids producing a WHERE
			// clause with nothing after it.
			if (id.length == 0) return new OpObject[0];
			sql.append(" WHERE ");

			if (id.length > 0) {
				sql.append(" (" + idC + "=" + id[0]);
				for (int i = 1; i < id.length; i++) {
					sql.append(" OR " + idC + "=" + id[i]);
				}
				sql.append(")");
			}
			if (StringUtils.hasText(limitCond)) {
				// The appended AND directly follows the closing parenthesis, giving ")AND (",
				// which the SQL parser accepts.
				if (id.length > 0) sql.append("AND");
				sql.append(" (" + limitCond).append(")");
			}

			pstmt = conn.prepareStatement(sql.toString());
			rs = pstmt.executeQuery();
			List lst = new ArrayList();
			while (rs.next()) {
				lst.add(mapRow(rs));
			}
			return (OpObject[]) lst.toArray(new OpObject[0]);
		} catch (Exception ex) {
			throw new SysException("获取操作对象信息,数据库异常.", ex);
		} finally {
			DBUtil.freeResource(pstmt, rs);
		}
	}

	/**
	 * Lists the auth codes and names defined for a type number in the fixed table
	 * TAB_OPOBJECT_AUTH. Each returned Operation starts with available set to false.
	 */
	@Override
	public Operation[] getOperations(int typeNo, Connection conn) throws SysException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			StringBuffer sql = new StringBuffer(50);
			sql.append("SELECT auth,auth_name");
			sql.append(" FROM ").append("TAB_OPOBJECT_AUTH");

			sql.append(" WHERE type_no=?");

			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, typeNo);
			rs = pstmt.executeQuery();
			List lst = new ArrayList();
			while (rs.next()) {
				Operation aty = new Operation();
				aty.setAuth(rs.getInt("auth"));
				aty.setAuthName(rs.getString("auth_name"));
				aty.setAvailable(false);
				lst.add(aty);
			}
			return (Operation[]) lst.toArray(new Operation[0]);
		} catch (Exception ex) {
			throw new SysException("取得操作对象角色权限信息,数据库异常.", ex);
		} finally {
			DBUtil.freeResource(pstmt, rs);
		}
	}

	/**
	 * Returns the single auth entry for the type and auth code, or null if none matches. Like
	 * getOperations, the result starts unavailable.
	 */
	@Override
	public Operation getOperation(int typeNo, int auth, Connection conn) throws SysException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			StringBuffer sql = new StringBuffer(50);
			sql.append("SELECT auth,auth_name");
			sql.append(" FROM ").append("TAB_OPOBJECT_AUTH");

			sql.append(" WHERE type_no=?");
			sql.append("   AND auth=?");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, typeNo);
			pstmt.setInt(2, auth);
			rs = pstmt.executeQuery();
			if (rs.next() == false) return null;
			Operation aty = new Operation();
			aty.setAuth(rs.getInt("auth"));
			aty.setAuthName(rs.getString("auth_name"));
			aty.setAvailable(false);
			return aty;
		} catch (Exception ex) {
			throw new SysException("取得操作对象角色权限信息,数据库异常.", ex);
		} finally {
			DBUtil.freeResource(pstmt, rs);
		}
	}

	/**
	 * Loads every object in the domain that the database's current_timestamp treats as effective,
	 * then builds dotted paths in memory with makePath(OpObject[]). When no domain column exists,
	 * domainNo is selected as a literal, so each object still carries the requested domain. The
	 * container is not attached here.
	 */
	@Override
	public OpObject[] getAllOpObject(OpObjectContainer container, int domainNo, Connection conn) throws SysException {
		Assert.notNull(container);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		OpObjectTableMetadata metadata = OpObjectTableMetadata.copy(container);
		String idColN = metadata.getIdColName();
		String pidColN = metadata.getPidColName();
		String domainColName = metadata.getDomainColName();
		String effDateColName = metadata.getEffDateColName();
		String ineffDateColName = metadata.getIneffDateColName();
		try {
			String limitCond = metadata.getLimitCondition();
			// the name of id,name,pid and domainNo is constant
			StringBuffer sql = new StringBuffer(50);
			sql.append("SELECT ");
			sql.append(idColN + " id");
			sql.append("," + metadata.getNameColName()).append(" name");
			if (StringUtils.hasText(pidColN)) {
				sql.append("," + pidColN).append(" pid");
			} else {
				sql.append("," + EnumSpecialNum.NONE.toInt()).append(" pid");
			}
			if (StringUtils.hasText(domainColName)) {
				sql.append("," + domainColName).append(" domainNo");
			} else {
				sql.append("," + domainNo).append(" domainNo");
			}
			sql.append(" FROM " + metadata.getTableName());

			// "1=1" lets every optional filter below start with AND, whatever combination of them
			// is present.
			sql.append(" WHERE 1=1");

			if (StringUtils.hasText(limitCond)) {
				sql.append(" AND (" + limitCond).append(")");
			}
			if (StringUtils.hasText(domainColName)) {
				sql.append(" AND " + domainColName + "=" + domainNo);
			}
			if (StringUtils.hasText(effDateColName) && StringUtils.hasText(ineffDateColName)) {
				sql.append(" AND " + effDateColName + "<=current_timestamp AND (" + ineffDateColName + " is null or "
						+ ineffDateColName + " > current_timestamp)");
			}

			pstmt = conn.prepareStatement(sql.toString());
			rs = pstmt.executeQuery();
			List lst = new ArrayList();
			if (StringUtils.hasText(pidColN)) {
				while (rs.next()) {
					OpObject opObj = mapRow(rs);
					String pid = rs.getString("pid");
					// Seeds fullNo with the raw parent id, or the object's own number when pid is
					// null. makePath and getParent read this seed to tell roots from children.
					opObj.setFullNo(pid != null ? pid : String.valueOf(opObj.getNo()));
					lst.add(opObj);
				}
				OpObject[] nodes = (OpObject[]) lst.toArray(new OpObject[0]);
				makePath(nodes);
				return nodes;
			} else {
				while (rs.next()) {
					OpObject opObj = mapRow(rs);
					opObj.setFullNo(String.valueOf(opObj.getNo()));
					lst.add(opObj);
				}
				return (OpObject[]) lst.toArray(new OpObject[0]);
			}
		} catch (Exception ex) {
			throw new SysException("获取操作对象信息,数据库异常.", ex);
		} finally {
			DBUtil.freeResource(pstmt, rs);
		}
	}

	/**
	 * Same filters and columns as getAllOpObject, but keyed by the id as a String, with the
	 * container attached. fullNo holds the raw pid value, not a path. A later row with the same id
	 * replaces the earlier one.
	 */
	@Override
	public HashMap getAllOpObjectHashMap(OpObjectContainer container, int domainNo, Connection conn) throws SysException {
		Assert.notNull(container);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		OpObjectTableMetadata metadata = OpObjectTableMetadata.copy(container);
		String idColN = metadata.getIdColName();
		String pidColN = metadata.getPidColName();
		String domainColName = metadata.getDomainColName();
		String effDateColName = metadata.getEffDateColName();
		String ineffDateColName = metadata.getIneffDateColName();
		HashMap map = new HashMap();
		try {
			String limitCond = metadata.getLimitCondition();
			// the name of id,name,pid and domainNo is constant
			StringBuffer sql = new StringBuffer(50);
			sql.append("SELECT ");
			sql.append(idColN + " id");
			sql.append("," + metadata.getNameColName()).append(" name");
			if (StringUtils.hasText(pidColN)) {
				sql.append("," + pidColN).append(" pid");
			} else {
				sql.append("," + EnumSpecialNum.NONE.toInt()).append(" pid");
			}
			if (StringUtils.hasText(domainColName)) {
				sql.append("," + domainColName).append(" domainNo");
			} else {
				sql.append("," + domainNo).append(" domainNo");
			}
			sql.append(" FROM " + metadata.getTableName());

			sql.append(" WHERE 1=1");

			if (StringUtils.hasText(limitCond)) {
				sql.append(" AND (" + limitCond).append(")");
			}
			if (StringUtils.hasText(domainColName)) {
				sql.append(" AND " + domainColName + "=" + domainNo);
			}
			if (StringUtils.hasText(effDateColName) && StringUtils.hasText(ineffDateColName)) {
				sql.append(" AND " + effDateColName + "<=current_timestamp AND (" + ineffDateColName + " is null or "
						+ ineffDateColName + " > current_timestamp)");
			}

			pstmt = conn.prepareStatement(sql.toString());
			rs = pstmt.executeQuery();

			while (rs.next()) {
				OpObject opObj = mapRow(rs);
				opObj.setFullNo(rs.getString("pid"));
				opObj.setOpObjectContainer(container);
				map.put(String.valueOf(opObj.getNo()), opObj);
			}

			return map;
		} catch (Exception ex) {
			throw new SysException("获取操作对象信息,数据库异常.", ex);
		} finally {
			DBUtil.freeResource(pstmt, rs);
		}
	}

	/**
	 * Returns the objects that are effective now and whose update column is at or after
	 * lastUpdate, across all domains. If no update column is configured, the filter is skipped and
	 * lastUpdate is never bound, so every effective row is returned. fullNo holds the raw pid
	 * value.
	 */
	@Override
	public OpObject[] getAllUpdateOpObject(OpObjectContainer container, Date lastUpdate, Connection conn)
			throws SysException {
		Assert.notNull(container);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		OpObjectTableMetadata metadata = OpObjectTableMetadata.copy(container);
		String idColN = metadata.getIdColName();
		String pidColN = metadata.getPidColName();
		String domainColName = metadata.getDomainColName();
		String effDateColName = metadata.getEffDateColName();
		String ineffDateColName = metadata.getIneffDateColName();
		String dateColName = metadata.getUpdateDateColName();
		try {
			String limitCond = metadata.getLimitCondition();
			// the name of id,name,pid and domainNo is constant
			StringBuffer sql = new StringBuffer(50);
			sql.append("SELECT ");
			sql.append(idColN + " id");
			sql.append("," + metadata.getNameColName()).append(" name");
			if (StringUtils.hasText(pidColN)) {
				sql.append("," + pidColN).append(" pid");
			} else {
				sql.append("," + EnumSpecialNum.NONE.toInt()).append(" pid");
			}
			if (StringUtils.hasText(domainColName)) {
				sql.append("," + domainColName).append(" domainNo");
			} else {
				sql.append("," + EnumSpecialNum.NONE.toInt()).append(" domainNo");
			}
			sql.append(" FROM " + metadata.getTableName());

			sql.append(" WHERE 1=1");

			if (StringUtils.hasText(limitCond)) {
				sql.append(" AND (" + limitCond).append(")");
			}

			if (StringUtils.hasText(effDateColName) && StringUtils.hasText(ineffDateColName)) {
				sql.append(" AND " + effDateColName + "<=current_timestamp AND (" + ineffDateColName + " is null or "
						+ ineffDateColName + " > current_timestamp)");
			}
			if (StringUtils.hasText(dateColName)) {
				sql.append(" AND " + dateColName + ">=?");
			}

			pstmt = conn.prepareStatement(sql.toString());
			int i = 1;
			if (StringUtils.hasText(dateColName)) {
				StatementCreatorUtils.setParameterValue(pstmt, i++, new SqlParameter(Types.TIMESTAMP), lastUpdate);
			}
			rs = pstmt.executeQuery();
			List lst = new ArrayList();
			while (rs.next()) {
				OpObject opObj = mapRow(rs);
				opObj.setFullNo(rs.getString("pid"));
				opObj.setOpObjectContainer(container);
				lst.add(opObj);
			}
			return (OpObject[]) lst.toArray(new OpObject[0]);
		} catch (Exception ex) {
			throw new SysException("获取变化的操作对象信息,数据库异常.", ex);
		} finally {
			DBUtil.freeResource(pstmt, rs);
		}
	}

	/**
	 * Rewrites seeded fullNo values in place into dotted paths, using only the objects in the
	 * array. Example, in array order C(no 3, seed "2"), B(no 2, seed "1"), A(no 1, seed "1"): C's
	 * parent B still holds its seed and its own parent A is present, so C becomes "1.2.3". B's
	 * parent A is a root, so B becomes "1.2", and A stays "1". A node whose parent is not in the
	 * array becomes a root.
	 */
	private void makePath(OpObject[] opObj) {
		if (opObj == null || opObj.length == 0) return;
		for (int i = 0; i < opObj.length; i++) {
			OpObject node = opObj[i];
			OpObject parent = getParent(node, opObj);
			String parentPath = null;
			if (parent == null) {
				node.setFullNo(String.valueOf(node.getNo()));
			} else {
				// Works out the parent's path from its current state. If the parent is a root, the
				// path is its number. If it is already processed (ends in ".no"), its path is used
				// as is. If it still holds a seed and its own parent is loaded, the path is
				// seed.no. Otherwise the parent's parent is absent and the path is just its
				// number.
				if (parent.getFullNo().equals(String.valueOf(parent.getNo()))) {
					parentPath = "" + parent.getNo();
				} else if (parent.getFullNo().endsWith("." + parent.getNo())) {
					parentPath = parent.getFullNo();
				} else if (getParent(parent, opObj) != null) {
					parentPath = parent.getFullNo() + "." + parent.getNo();
				} else {
					parentPath = "" + parent.getNo();
				}
				node.setFullNo(parentPath + "." + node.getNo());
			}
			for (int j = 0; j < opObj.length; j++) {
				if (i == j) continue;
				// Direct children still holding this node's number as their seed get the node's
				// full path at once. Their own later turn then finds the parent via the
				// "parent.child" suffix form.
				if (opObj[j].getFullNo().equals(String.valueOf(node.getNo()))) {
					opObj[j].setFullNo(node.getFullNo() + "." + opObj[j].getNo());
				} else if (opObj[j].getFullNo().startsWith(node.getNo() + ".") && parentPath != null) {
					opObj[j].setFullNo(parentPath + "." + opObj[j].getFullNo());
				}
			}
		}
	}

	/**
	 * Finds a node's parent in the array. The candidate must match the raw seed exactly, or the
	 * node's fullNo must equal "candidate.node" or end in ".candidate.node". The first match in
	 * array order wins. A node whose fullNo equals its own number is a root, and a parent that is
	 * absent from the array yields null.
	 */
	private OpObject getParent(OpObject node, OpObject[] opObj) {
		if (node == null) return null;
		if (node.getFullNo().equals(String.valueOf(node.getNo()))) {
			return null;
		} else {
			if (opObj == null || opObj.length == 0) return null;
			for (int i = 0; i < opObj.length; i++) {
				if (node.getFullNo().equals(String.valueOf(opObj[i].getNo()))
						|| node.getFullNo().equals(opObj[i].getNo() + "." + node.getNo())
						|| node.getFullNo().endsWith("." + opObj[i].getNo() + "." + node.getNo())) {
					return opObj[i];
				}
			}
		}
		return null;
	}

}
