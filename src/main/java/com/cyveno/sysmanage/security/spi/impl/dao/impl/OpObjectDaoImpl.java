/*
 * Reads operation objects from configurable tables and returns them as OpObject instances, arrays
 * or a map, and reads the operations defined for an object type from the TAB_OPOBJECT_AUTH table.
 * Each container-based method takes its table, column names and optional limit condition from
 * OpObjectTableMetadata.copy and builds its SQL text by concatenation; only search values go
 * through bound parameters. Every row becomes an OpObject through mapRow, and the parent column,
 * when configured, drives the Oracle CONNECT BY queries and the dotted fullNo paths such as
 * "1.2.3". The caller owns the Connection: each method releases only its own statement and result
 * set in a finally block.
 */
package com.cyveno.sysmanage.security.spi.impl.dao.impl;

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
	 * Logger used only by the two single-object lookups, to write the generated SQL at debug
	 * level.
	 */
	private static final Log log = LogConfig.getLog(OpObjectDaoImpl.class);

    /**
     * @see com.cyveno.sysmanage.security.spi.impl.dao.OpObjectDao#getByNoWithoutPath(com.cyveno.sysmanage.security.om.OpObjectContainer, int, java.sql.Connection)
     */
    @Override
    public OpObject getByNoWithoutPath(OpObjectContainer opObjectContainer, int opObjectNo, Connection conn) throws SysException {
        // Looks up one object by primary key and returns it with fullNo set to the raw
        // parent-column value rather than a full path, which saves the extra hierarchy query that
        // getByNo makes.
        OpObjectTableMetadata metadata = OpObjectTableMetadata.copy(opObjectContainer);
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            String idColName = metadata.getIdColName();
            String nameColName = metadata.getNameColName();
            String pidColName = metadata.getPidColName();
            String domainColName = metadata.getDomainColName();
            String tableName = metadata.getTableName();

            String limitCondition = metadata.getLimitCondition();
            StringBuffer buff = new StringBuffer(50);
            buff.append("SELECT ");
            
            buff.append(idColName).append(" id");
            buff.append(",").append(nameColName).append(" name");
            // When the table has no parent or domain column, the EnumSpecialNum.NONE constant is
            // selected as a literal under the same alias, so the result set always has pid and
            // domainNo columns for mapRow and the getString("pid") call below.
            if (StringUtils.hasText(pidColName))
                buff.append(",").append(pidColName).append(" pid");
            else
                buff.append(",").append(EnumSpecialNum.NONE.toInt()).append(" pid");
            if (StringUtils.hasText(domainColName))
                buff.append(",").append(domainColName).append(" domainNo");
            else
                buff.append(",").append(EnumSpecialNum.NONE.toInt()).append(" domainNo");
            
            buff.append(" FROM ").append(tableName);
            // The key is a bound parameter, and the optional limit condition is wrapped in
            // parentheses so that an OR inside it cannot widen the key match.
            buff.append(" WHERE ").append(idColName).append("=?");
            if (StringUtils.hasText(limitCondition))
                buff.append(" AND (").append(limitCondition).append(")");

            pstmt = conn.prepareStatement(buff.toString());
            pstmt.setInt(1, opObjectNo);

            log.debug("preparing getByNoWithoutPath,SQL==>" + buff);
            rs = pstmt.executeQuery();
            // A missing row, or one excluded by the limit condition, gives null instead of an
            // exception; only the first row is read.
            if (!rs.next())
                return null;
            OpObject opObject = mapRow(rs);
            // fullNo here holds the parent's number as text, or the NONE literal when the table
            // has no parent column, not a dotted path.
            opObject.setFullNo(rs.getString("pid"));
            opObject.setOpObjectContainer(opObjectContainer);
            return opObject;
        } catch (Exception e) {
            throw new SysException("取得操作对象信息,数据库异常.", e);
        } finally {
            DBUtil.freeResource(pstmt, rs);
        }
    }    

    /**
     * @see com.cyveno.sysmanage.security.spi.impl.dao.OpObjectDao#getByNo(OpObjectContainer, int, Connection)
     */
	@Override
	public OpObject getByNo(OpObjectContainer opObjectContainer, int opObjectNo,Connection conn) throws SysException {
		// Does the same single-row lookup as getByNoWithoutPath but fills fullNo with the complete
		// root-to-object path built by makePath, at the cost of a second query.
		OpObjectTableMetadata metadata = OpObjectTableMetadata.copy(opObjectContainer);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			String idColName = metadata.getIdColName();
			String nameColName = metadata.getNameColName();
			String pidColName = metadata.getPidColName();
			String domainColName = metadata.getDomainColName();
			String tableName = metadata.getTableName();

			String limitCondition = metadata.getLimitCondition();
			StringBuffer buff = new StringBuffer(50);
			buff.append("SELECT ");

			buff.append(idColName).append(" id");
			buff.append(",").append(nameColName).append(" name");
			if (StringUtils.hasText(pidColName))
				buff.append(",").append(pidColName).append(" pid");
			else
                buff.append(",").append(EnumSpecialNum.NONE.toInt()).append(" pid");
			if (StringUtils.hasText(domainColName))
				buff.append(",").append(domainColName).append(" domainNo");
			else
                buff.append(",").append(EnumSpecialNum.NONE.toInt()).append(" domainNo");
			
			buff.append(" FROM ").append(tableName);
			buff.append(" WHERE ").append(idColName).append("=?");
			if (StringUtils.hasText(limitCondition))
				buff.append(" AND (").append(limitCondition).append(")");

			pstmt = conn.prepareStatement(buff.toString());
			pstmt.setInt(1, opObjectNo);

			log.debug("preparing getOpObjectById,SQL==>" + buff);
			rs = pstmt.executeQuery();
			if (!rs.next())
				return null;
			OpObject opObject = mapRow(rs);
			// The path query starts from the number read back from the row, so it describes the
			// object just found, and it ignores the limit condition.
			opObject.setFullNo(makePath(tableName, idColName, pidColName, opObject.getNo(), conn));
			opObject.setOpObjectContainer(opObjectContainer);
			return opObject;
		} catch (SysException e) {
		    throw e;
        } catch (Exception e) {
			throw new SysException("取得操作对象信息,数据库异常.", e);
		} finally {
			DBUtil.freeResource(pstmt, rs);
		}
	}

	@Override
	public OpObject loadByNo(OpObjectContainer opObjectContainer, int opObjectNo, Connection conn) throws SysException {
		// Adds a non-null guarantee to getByNo: a missing object becomes a SysException that names
		// the table and number.
		OpObject retValue = this.getByNo(opObjectContainer, opObjectNo, conn);
		if (retValue == null) {
			throw new SysException("指定的操作对象不存在(表[" + opObjectContainer.getTableName() + "], 编号[" + opObjectNo + "]).");
		}
		return retValue;
	}

	/**
	 * 区域列表显示完整的No，如：1.2.3 。
     * 
     * @param tabName 操作对象相应的表名
     * @param idColName 操作对象表的主键名
     * @param pidColName 操作对象表父操作对象关联字段
     * @param id 操作对象编号（主键）
     * @param conn
     * @return full no
     */
    private String makePath(String tabName, String idColName, String pidColName, int id, Connection conn) throws SysException {
		Statement stmt = null;
		ResultSet rs = null;
		try {
			// A table without a parent column has no hierarchy, so the path is just the object's
			// own number, e.g. "7", and no query runs.
			if (!StringUtils.hasText(pidColName))
				return "" + id;

			StringBuffer sb = new StringBuffer(50);
			sb.append("SELECT " + idColName + " id");
			sb.append(" FROM " + tabName);
			// Oracle hierarchical query that walks upward: each next row is the one whose id
			// equals the previous row's parent, so rows come back as self, parent, grandparent and
			// so on up to the root.
			sb.append(" CONNECT BY PRIOR " + pidColName + "=" + idColName);
			sb.append(" START WITH " + idColName + "=" + id);
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sb.toString());
			String path = "";
			// Each row is put in front of the path built so far, which turns the upward order into
			// root-first order: for self 3, parent 2, root 1 the path grows "3." then "2.3." then
			// "1.2.3.".
			while (rs.next()) {
				path = rs.getString("id") + "." + path;
			}
			// Removes the trailing dot left by the loop, giving "1.2.3"; if no row matched, the
			// path stays empty and is returned as "".
			if (path.endsWith("."))
				path = org.apache.commons.lang.StringUtils.removeEnd(path, ".");
			return path;
		} catch (Exception e) {
			throw new SysException("建立完整路径,数据库异常", e);
		} finally {
			DBUtil.freeResource(stmt, rs);
		}
	}

	/**
	 * Maps the current row through the fixed aliases id, name and domainNo, so every SELECT in
	 * this class must use those aliases. A SQL NULL domain reads as 0 through getInt. Callers set
	 * fullNo and the container themselves.
	 */
	private OpObject mapRow(ResultSet rs) throws SQLException {
		OpObject opObject = new OpObject();
		opObject.setNo(rs.getInt("id"));
		opObject.setName(rs.getString("name"));
		opObject.setDomainNo(rs.getInt("domainNo"));
		return opObject;
	}

	/**
	 * @see com.cyveno.sysmanage.security.spi.impl.dao.OpObjectDao#queryByName(com.cyveno.sysmanage.security.om.OpObjectContainer, java.lang.String, java.sql.Connection)
	 */
	@Override
	public OpObject[] queryByName(OpObjectContainer opObjectContainer, String name, Connection conn) throws SysException {
		// Finds objects whose name contains the given text. The returned objects carry only
		// number, name and domain number, with no fullNo or container set.
		OpObjectTableMetadata metadata = OpObjectTableMetadata.copy(opObjectContainer);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			String idColName = metadata.getIdColName();
			String nameColName = metadata.getNameColName();
			String pidColName = metadata.getPidColName();
			String domainColName = metadata.getDomainColName();
			String tableName = metadata.getTableName();

			String limitCondition = metadata.getLimitCondition();
			StringBuffer buff = new StringBuffer(50);
			buff.append("SELECT ");

			buff.append(idColName).append(" id");
			buff.append(",").append(nameColName).append(" name");
			if (StringUtils.hasText(pidColName))
				buff.append(",").append(pidColName).append(" pid");
			else
                buff.append(",").append(EnumSpecialNum.NONE.toInt()).append(" pid");
			if (StringUtils.hasText(domainColName))
				buff.append(",").append(domainColName).append(" domainNo");
			else
                buff.append(",").append(EnumSpecialNum.NONE.toInt()).append(" domainNo");
			
			buff.append(" FROM ").append(tableName);
			// Builds a substring match with concatenation around the bound value, so searching
			// "ab" matches "xaby"; a % or _ inside the value still acts as a LIKE wildcard.
			buff.append(" WHERE ").append(nameColName).append(" like '%' || ? || '%'");
			if (StringUtils.hasText(limitCondition))
				buff.append(" AND (").append(limitCondition).append(")");

			pstmt = conn.prepareStatement(buff.toString());
			pstmt.setString(1, name);

			rs = pstmt.executeQuery();
			List resultList = new ArrayList();
			while (rs.next()) {
				OpObject opObject = mapRow(rs);
				resultList.add(opObject);
			}
			// Gives an empty array, not null, when nothing matches.
			return (OpObject[]) resultList.toArray(new OpObject[0]);
		} catch (Exception e) {
			throw new SysException("取得操作对象信息,数据库异常.", e);
		} finally {
			DBUtil.freeResource(pstmt, rs);
		}
	}
	
    /**
     * @see com.cyveno.sysmanage.security.spi.impl.dao.OpObjectDao#getChildrenIncludeSelfNos(com.cyveno.sysmanage.security.om.OpObjectContainer, com.cyveno.sysmanage.security.om.OpObject, java.util.Date, java.sql.Connection)
     */
    @Override
    public int[] getChildrenIncludeSelfNos(OpObjectContainer opObjectContainer, OpObject opObject, Date validDate, Connection conn) throws SysException {
        // Returns the numbers of the object and every descendant under it, optionally limited to
        // one domain and to rows valid at validDate. The container is checked before any metadata
        // is read.
        Assert.notNull(opObjectContainer);

        PreparedStatement pstmt = null;
        ResultSet rs = null;

        OpObjectTableMetadata metadata = OpObjectTableMetadata.copy(opObjectContainer);
        String idColName = metadata.getIdColName();
        String pidColName = metadata.getPidColName();
        // Without a parent column there are no descendants, so only the object's own number is
        // returned and the database is not queried.
        if (!StringUtils.hasText(pidColName))
            return new int[] { opObject.getNo() };
        
        String domainColName = metadata.getDomainColName();
        String effDateColName = metadata.getEffDateColName();
        String ineffDateColName = metadata.getIneffDateColName();
        try {
            String limitCondition = metadata.getLimitCondition();
            StringBuffer buff = new StringBuffer(50);
            buff.append("SELECT ");
            buff.append(idColName + " id");
            buff.append(" FROM " + metadata.getTableName());
            // "1=1" lets every optional filter below start with AND whether or not an earlier one
            // was added.
            buff.append(" WHERE 1=1 ");

            if (StringUtils.hasText(limitCondition))
                buff.append(" AND  (" + limitCondition).append(")");

            if (StringUtils.hasText(domainColName)) 
                buff.append(" AND  ").append(domainColName).append(" = ?");
            // The validity filter is added only when both the effective and ineffective date
            // columns are configured; a null ineffective date counts as open-ended.
            if (StringUtils.hasText(effDateColName) && StringUtils.hasText(ineffDateColName)) {
                buff.append(" AND  ").append(effDateColName).append(" <= ?");
                buff.append(" AND  (").append(ineffDateColName).append(" is null OR ").append(ineffDateColName).append(">?)");
            }
            // Walks downward from the given object: the start row is the object itself and each
            // next level is the rows whose parent equals a prior id, so the object's own number is
            // included.
            buff.append(" START WITH " + idColName + "=?");
            buff.append(" CONNECT BY PRIOR " + idColName + "=" + pidColName);

            pstmt = conn.prepareStatement(buff.toString());
            // Parameters must be bound in the same order as their placeholders were appended:
            // domain, effective date, ineffective date, then the start number; index keeps that
            // count when filters are left out.
            int index = 1;
            if (StringUtils.hasText(domainColName)) {
                pstmt.setInt(index++, opObject.getDomainNo());
            }
            if (StringUtils.hasText(effDateColName) && StringUtils.hasText(ineffDateColName)) {
                // validDate is bound twice, once for each date comparison, and is sent as a
                // TIMESTAMP so the time of day takes part in the comparison.
                StatementCreatorUtils.setParameterValue(pstmt, index++, new SqlParameter(Types.TIMESTAMP), validDate);
                StatementCreatorUtils.setParameterValue(pstmt, index++, new SqlParameter(Types.TIMESTAMP), validDate);
            }
            pstmt.setInt(index++, opObject.getNo());
            
            rs = pstmt.executeQuery();
            List resultList = new ArrayList();
            while (rs.next()) 
                resultList.add(rs.getString("id"));
            // The id column is read as text and turned into an int array by
            // ArrayUtils.stringlistToIntArray.
            return ArrayUtils.stringlistToIntArray(resultList);
        } catch (Exception e) {
            throw new SysException("获取操作对象信息,数据库异常.", e);
        } finally {
            DBUtil.freeResource(pstmt, rs);
        }
    }
	
	/**
	 * @see com.cyveno.sysmanage.security.spi.impl.dao.OpObjectDao#getChildren(com.cyveno.sysmanage.security.om.OpObjectContainer, int, java.sql.Connection)
	 */
	@Override
	public OpObject[] getChildren(OpObjectContainer opObjectContainer, int opObjectNo, Connection conn) throws SysException {
		// Returns all descendants below the given object, not only direct children, leaving out
		// the object itself; the objects have no fullNo or container set.
		Assert.notNull(opObjectContainer);

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		OpObjectTableMetadata metadata = OpObjectTableMetadata.copy(opObjectContainer);
		String idColName = metadata.getIdColName();
		String pidColName = metadata.getPidColName();
		String domainColName = metadata.getDomainColName();

		// With no parent column there can be no children, so an empty array is returned before any
		// SQL is built.
		if (!StringUtils.hasText(pidColName))
			return new OpObject[0];

		try {
			String limitCondition = metadata.getLimitCondition();
			StringBuffer buff = new StringBuffer(50);
			buff.append("SELECT ");
            buff.append(idColName + " id");
            buff.append("," + metadata.getNameColName() + " name");
			if (StringUtils.hasText(pidColName))
				buff.append("," + pidColName + " pid");
			else
                buff.append("," + EnumSpecialNum.NONE.toInt() + " pid");
			if (StringUtils.hasText(domainColName))
				buff.append("," + domainColName + " domainNo");
			else
                buff.append("," + EnumSpecialNum.NONE.toInt() + " domainNo");
			
			buff.append(" FROM " + metadata.getTableName());
			// The id<>? condition drops the start row that START WITH would otherwise return, so
			// the result holds descendants only.
			buff.append(" WHERE " + idColName + "<>?");
			if (StringUtils.hasText(limitCondition))
				buff.append(" AND (" + limitCondition).append(")");
			// The start number is written into the SQL text as a literal and is also bound once
			// more above for the exclusion condition.
			buff.append(" START WITH " + idColName + "=" + opObjectNo);
			buff.append(" CONNECT BY PRIOR " + idColName + "=" + pidColName);

			pstmt = conn.prepareStatement(buff.toString());
			pstmt.setInt(1, opObjectNo);

			rs = pstmt.executeQuery();
			List resultList = new ArrayList();
			while (rs.next()) {
				OpObject opObject = mapRow(rs);
				resultList.add(opObject);
			}
			return (OpObject[]) resultList.toArray(new OpObject[0]);
		} catch (Exception e) {
			throw new SysException("获取操作对象信息,数据库异常.", e);
		} finally {
			DBUtil.freeResource(pstmt, rs);
		}
	}

	/**
	 * @see OpObjectDao#getByIdArray(com.cyveno.sysmanage.security.om.OpObjectContainer, int[], java.sql.Connection)
	 */
	@Override
	public OpObject[] getByIdArray(OpObjectContainer opObjectContainer, int[] ids, Connection conn) throws SysException {
		// Loads the objects whose numbers appear in ids, in whatever order the database returns
		// them; numbers with no row are simply left out.
		Assert.notNull(opObjectContainer);
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		OpObjectTableMetadata metadata = OpObjectTableMetadata.copy(opObjectContainer);
		String idColName = metadata.getIdColName();
		String pidColName = metadata.getPidColName();
		String domainColName = metadata.getDomainColName();

		try {
			String limitCondition = metadata.getLimitCondition();
			StringBuffer buff = new StringBuffer(50);
			buff.append("SELECT ");
			buff.append(idColName + " id");
			buff.append("," + metadata.getNameColName() + " name");
			if (StringUtils.hasText(pidColName))
				buff.append("," + pidColName + " pid");
			else
                buff.append("," + EnumSpecialNum.NONE.toInt()+ " pid");
			if (StringUtils.hasText(domainColName))
				buff.append("," + domainColName + " domainNo");
			else
			    buff.append("," + EnumSpecialNum.NONE.toInt()+ " domainNo");
			buff.append(" FROM " + metadata.getTableName());
			// An empty ids array gives an empty result without touching the database; a null array
			// throws inside the try and is wrapped in SysException.
			if (ids.length == 0)
				return new OpObject[0];
			buff.append(" WHERE ");
			if (ids.length > 0) {
				// The numbers are written into the SQL as an OR chain: ids {4, 7} with id column
				// ID gives "(ID=4 OR ID=7)", so the statement text grows with the array.
				buff.append(" (" + idColName + "=" + ids[0]);
				for (int i = 1; i < ids.length; i++) {
					buff.append(" OR " + idColName + "=" + ids[i]);
				}
				buff.append(")");
			}
			if (StringUtils.hasText(limitCondition)) {
				if (ids.length > 0)
					buff.append("AND");
				buff.append(" (" + limitCondition).append(")");
			}

			pstmt = conn.prepareStatement(buff.toString());

			rs = pstmt.executeQuery();
			List resultList = new ArrayList();
			while (rs.next()) {
				OpObject opObject = mapRow(rs);
				resultList.add(opObject);
			}
			return (OpObject[]) resultList.toArray(new OpObject[0]);
		} catch (Exception e) {
			throw new SysException("获取操作对象信息,数据库异常.", e);
		} finally {
			DBUtil.freeResource(pstmt, rs);
		}
	}


	/**
	 * @see com.cyveno.sysmanage.security.spi.impl.dao.OpObjectDao#getOperations(int, java.sql.Connection)
	 */
	@Override
	public Operation[] getOperations(int typeNo, Connection conn) throws SysException {
		// Lists every operation defined for an object type from the fixed TAB_OPOBJECT_AUTH table;
		// an unknown type gives an empty array.
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			StringBuffer buff = new StringBuffer(50);
			buff.append("SELECT auth,auth_name");
			buff.append(" FROM ").append("TAB_OPOBJECT_AUTH");
			buff.append(" WHERE type_no=?");
			pstmt = conn.prepareStatement(buff.toString());
			pstmt.setInt(1, typeNo);

			rs = pstmt.executeQuery();
			List resultList = new ArrayList();
			while (rs.next()) {
				Operation operation = new Operation();
				operation.setAuth(rs.getInt("auth"));
				operation.setAuthName(rs.getString("auth_name"));
				// Each operation starts out unavailable; this query fills only its code and name.
				operation.setAvailable(false);
				resultList.add(operation);
			}
			return (Operation[]) resultList.toArray(new Operation[0]);
		} catch (Exception e) {
			throw new SysException("取得操作对象角色权限信息,数据库异常.", e);
		} finally {
			DBUtil.freeResource(pstmt, rs);
		}
	}

	/**
     * @see com.cyveno.sysmanage.security.spi.impl.dao.OpObjectDao#getOperation(int, int, java.sql.Connection)
     */
    @Override
    public Operation getOperation(int typeNo, int auth, Connection conn) throws SysException {
        // Looks up a single operation by type and code from TAB_OPOBJECT_AUTH.
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            StringBuffer buff = new StringBuffer(50);
            buff.append("SELECT auth,auth_name");
            buff.append(" FROM ").append("TAB_OPOBJECT_AUTH");
            buff.append(" WHERE type_no=?");
            buff.append("   AND auth=?");
            pstmt = conn.prepareStatement(buff.toString());
            pstmt.setInt(1, typeNo);
            pstmt.setInt(2, auth);

            rs = pstmt.executeQuery();
            // Returns null when the pair is not defined; if several rows match, only the first is
            // used.
            if (!rs.next())
                return null;
            Operation operation = new Operation();
            operation.setAuth(rs.getInt("auth"));
            operation.setAuthName(rs.getString("auth_name"));
            operation.setAvailable(false);
            return operation;
        } catch (Exception e) {
            throw new SysException("取得操作对象角色权限信息,数据库异常.", e);
        } finally {
            DBUtil.freeResource(pstmt, rs);
        }
    }

	/**
	 * @see com.cyveno.sysmanage.security.spi.impl.dao.OpObjectDao#getAllOpObject(com.cyveno.sysmanage.security.om.OpObjectContainer, int, java.sql.Connection)
	 */
	@Override
	public OpObject[] getAllOpObject(OpObjectContainer opObjectContainer, int domainNo, Connection conn) throws SysException {
		// Loads every object of one domain that is valid now, with fullNo turned into a dotted
		// path whenever a parent column exists.
		Assert.notNull(opObjectContainer);

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		OpObjectTableMetadata metadata = OpObjectTableMetadata.copy(opObjectContainer);
		String idColName = metadata.getIdColName();
		String pidColName = metadata.getPidColName();
		String domainColName = metadata.getDomainColName();
		String effDateColName = metadata.getEffDateColName();
		String ineffDateColName = metadata.getIneffDateColName();

		try {
			String limitCondition = metadata.getLimitCondition();

			StringBuffer buff = new StringBuffer(50);
			buff.append("SELECT ");
            buff.append(idColName + " id");
            buff.append("," + metadata.getNameColName() + " name");

			if (StringUtils.hasText(pidColName))
				buff.append("," + pidColName + " pid");
			else
                buff.append("," + EnumSpecialNum.NONE.toInt() + " pid");
			// Without a domain column, the requested domainNo is selected as a literal, so every
			// returned object reports that domain instead of the NONE constant.
			if (StringUtils.hasText(domainColName))
				buff.append("," + domainColName + " domainNo");
			else
				buff.append("," + domainNo + " domainNo");
			
			buff.append(" FROM " + metadata.getTableName());
			buff.append(" WHERE 1=1");
			if (StringUtils.hasText(limitCondition))
				buff.append(" AND (" + limitCondition).append(")");
			// The domain number is written into the SQL text directly rather than bound.
			if (StringUtils.hasText(domainColName))
				buff.append(" AND " + domainColName + "=" + domainNo);
			// Validity is checked against the database clock (sysdate), not the application's
			// time, and only when both date columns are configured.
			if (StringUtils.hasText(effDateColName) && StringUtils.hasText(ineffDateColName))
				buff.append(" AND " + effDateColName + "<=sysdate AND (" + ineffDateColName + " is null or " + ineffDateColName + " > sysdate)");

			pstmt = conn.prepareStatement(buff.toString());

			rs = pstmt.executeQuery();
			List resultList = new ArrayList();
			// The two branches differ only in how fullNo is filled; only the hierarchical branch
			// calls the in-memory makePath afterwards.
			if (StringUtils.hasText(pidColName)) {

				while (rs.next()) {
					OpObject opObject = mapRow(rs);
					String pid = rs.getString("pid");
					// Seeds fullNo with the parent's number, or with the object's own number when
					// the parent is null, which marks it as a root. makePath below relies on this
					// form to find parents.
					opObject.setFullNo(pid != null ? pid : String.valueOf(opObject.getNo()));
					resultList.add(opObject);
				}

				OpObject[] opObjectArray = (OpObject[]) resultList.toArray(new OpObject[0]);
				this.makePath(opObjectArray);
				return opObjectArray;
			} else {
				while (rs.next()) {
					OpObject opObject = mapRow(rs);
					// Flat tables have no parents, so each object's full path is just its own
					// number.
					opObject.setFullNo(String.valueOf(opObject.getNo()));
					resultList.add(opObject);
				}

				return (OpObject[]) resultList.toArray(new OpObject[0]);
			}
		} catch (Exception e) {
			throw new SysException("获取操作对象信息,数据库异常.", e);
		} finally {
			DBUtil.freeResource(pstmt, rs);
		}
	}

	/**
	 * @see com.cyveno.sysmanage.security.spi.impl.dao.OpObjectDao#getAllOpObjectHashMap(com.cyveno.sysmanage.security.om.OpObjectContainer, int,
	 *      java.sql.Connection)
	 */
	@Override
	public HashMap getAllOpObjectHashMap(OpObjectContainer opObjectContainer, int domainNo, Connection conn) throws SysException {
		// Loads the same set of objects as getAllOpObject, but keyed by the object number as a
		// string, e.g. "12". A repeated number keeps the last row read.
		Assert.notNull(opObjectContainer);

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		OpObjectTableMetadata metadata = OpObjectTableMetadata.copy(opObjectContainer);
		String idColName = metadata.getIdColName();
		String pidColName = metadata.getPidColName();
		String domainColName = metadata.getDomainColName();
		String effDateColName = metadata.getEffDateColName();
		String ineffDateColName = metadata.getIneffDateColName();

		HashMap hashMap = new HashMap();
		try {
			String limitCondition = metadata.getLimitCondition();

			StringBuffer buff = new StringBuffer(50);
			buff.append("SELECT ");
			buff.append(idColName + " id");
			buff.append("," + metadata.getNameColName() + " name");
			if (StringUtils.hasText(pidColName))
				buff.append("," + pidColName + " pid");
			else
                buff.append("," + EnumSpecialNum.NONE.toInt() + " pid");
			if (StringUtils.hasText(domainColName))
				buff.append("," + domainColName + " domainNo");
			else
				buff.append("," + domainNo + " domainNo");
			
			buff.append(" FROM " + metadata.getTableName());
			buff.append(" WHERE 1=1");
			if (StringUtils.hasText(limitCondition))
				buff.append(" AND (" + limitCondition).append(")");
			if (StringUtils.hasText(domainColName))
				buff.append(" AND " + domainColName + "=" + domainNo);
			if (StringUtils.hasText(effDateColName) && StringUtils.hasText(ineffDateColName))
				buff.append(" AND " + effDateColName + "<=sysdate AND (" + ineffDateColName + " is null or " + ineffDateColName + " > sysdate)");

			pstmt = conn.prepareStatement(buff.toString());

			rs = pstmt.executeQuery();
			while (rs.next()) {
				OpObject opObject = mapRow(rs);
				// fullNo is left as the raw parent value and is not turned into a path here,
				// unlike in getAllOpObject.
				opObject.setFullNo(rs.getString("pid"));
				opObject.setOpObjectContainer(opObjectContainer);
				// String keys mean callers must look objects up with String.valueOf(no), not an
				// Integer.
				hashMap.put(String.valueOf(opObject.getNo()), opObject);
			}
			return hashMap;
		} catch (Exception e) {
			throw new SysException("获取操作对象信息,数据库异常.", e);
		} finally {
			DBUtil.freeResource(pstmt, rs);
		}
	}

	/**
	 * @see com.cyveno.sysmanage.security.spi.impl.dao.OpObjectDao#getAllUpdateOpObject(com.cyveno.sysmanage.security.om.OpObjectContainer, java.util.Date, java.sql.Connection)
	 */
	@Override
	public OpObject[] getAllUpdateOpObject(OpObjectContainer opObjectContainer, Date lastUpdateDate, Connection conn) throws SysException {
		// Returns currently valid objects changed at or after lastUpdateDate. No domain filter is
		// applied, and fullNo holds the raw parent value.
		Assert.notNull(opObjectContainer);

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		OpObjectTableMetadata metadata = OpObjectTableMetadata.copy(opObjectContainer);
		String idColName = metadata.getIdColName();
		String pidColName = metadata.getPidColName();
		String domainColName = metadata.getDomainColName();
		String effDateColName = metadata.getEffDateColName();
		String ineffDateColName = metadata.getIneffDateColName();
		String updateDateColName = metadata.getUpdateDateColName();

		try {
			String limitCondition = metadata.getLimitCondition();

			StringBuffer buff = new StringBuffer(50);
			buff.append("SELECT ");

			buff.append(idColName + " id");
			buff.append("," + metadata.getNameColName() + " name");
			if (StringUtils.hasText(pidColName))
				buff.append("," + pidColName + " pid");
			else
                buff.append("," + EnumSpecialNum.NONE.toInt() + " pid");
			if (StringUtils.hasText(domainColName))
				buff.append("," + domainColName + " domainNo");
			else
                buff.append("," + EnumSpecialNum.NONE.toInt() + " domainNo");
			
			buff.append(" FROM " + metadata.getTableName());
			buff.append(" WHERE 1=1");
			if (StringUtils.hasText(limitCondition))
				buff.append(" AND (" + limitCondition).append(")");
			if (StringUtils.hasText(effDateColName) && StringUtils.hasText(ineffDateColName))
				buff.append(" AND " + effDateColName + "<=sysdate AND (" + ineffDateColName + " is null or " + ineffDateColName + " > sysdate)");
			// Without an update-date column the date filter is dropped and lastUpdateDate is
			// ignored, so all valid rows are returned.
			if (StringUtils.hasText(updateDateColName))
				buff.append(" AND " + updateDateColName + ">=?");

			pstmt = conn.prepareStatement(buff.toString());
			int index = 1;
			// The bind happens under the same condition that added the placeholder, which keeps
			// the parameter count equal to the placeholder count.
			if (StringUtils.hasText(updateDateColName))
				StatementCreatorUtils.setParameterValue(pstmt, index++, new SqlParameter(Types.TIMESTAMP), lastUpdateDate);

			rs = pstmt.executeQuery();
			List resultList = new ArrayList();
			while (rs.next()) {
				OpObject opObject = mapRow(rs);
				opObject.setFullNo(rs.getString("pid"));
				opObject.setOpObjectContainer(opObjectContainer);
				resultList.add(opObject);
			}
			return (OpObject[]) resultList.toArray(new OpObject[0]);
		} catch (Exception e) {
			throw new SysException("获取变化的操作对象信息,数据库异常.", e);
		} finally {
			DBUtil.freeResource(pstmt, rs);
		}
	}

	/**
	 * 创建完整No。
	 * 
	 * @param OpObjectArr
	 */
	private void makePath(OpObject[] OpObjectArr) {
		// Rewrites each fullNo in place, from the parent number put there by getAllOpObject into a
		// dotted path from the root. Each pass also updates the other entries, so the array order
		// does not need to be parents first. It runs in quadratic time.
		if (OpObjectArr == null || OpObjectArr.length == 0)
			return;

		for (int i = 0; i < OpObjectArr.length; i++) {
			OpObject opObject = OpObjectArr[i];
			// A null parent means the object is a root, or its parent is not in the array (for
			// example filtered out by domain or date); either way its path becomes its own number.
			OpObject objParent = getParent(opObject, OpObjectArr);
			String fullNo = null;
			if (objParent == null) {
				opObject.setFullNo(String.valueOf(opObject.getNo()));
			} else {
				// Works out the parent's path prefix from whatever form the parent's fullNo has
				// reached: its own number (root), a path already ending in its number, a path that
				// still lacks its number but has an ancestor in the array, or otherwise just its
				// number.
				if (objParent.getFullNo().equals(String.valueOf(objParent.getNo())))
					fullNo = "" + objParent.getNo();
				else if (objParent.getFullNo().endsWith("." + objParent.getNo()))
					fullNo = objParent.getFullNo();
				else if (getParent(objParent, OpObjectArr) != null)
					fullNo = objParent.getFullNo() + "." + objParent.getNo();
				else
					fullNo = "" + objParent.getNo();

				// Example: parent 2 already holding "1.2" gives fullNo "1.2", so object 3 becomes
				// "1.2.3".
				opObject.setFullNo(fullNo + "." + opObject.getNo());
			}

			// Passes the new path on to the other entries: a direct child still holding this
			// number alone, e.g. "2", becomes "1.2.3"; a partial path starting with "2." gets the
			// parent prefix, so "2.3" becomes "1.2.3".
			for (int j = 0; j < OpObjectArr.length; j++) {
				if (i == j)
					continue;
				if (OpObjectArr[j].getFullNo().equals(String.valueOf(opObject.getNo()))) {
					OpObjectArr[j].setFullNo(opObject.getFullNo() + "." + OpObjectArr[j].getNo());
				} else if (OpObjectArr[j].getFullNo().startsWith(opObject.getNo() + ".")) {
					if (fullNo != null)
						OpObjectArr[j].setFullNo(fullNo + "." + OpObjectArr[j].getFullNo());
				}
			}
		}
	}

	/**
	 * 得到给出的区域的上级(区域）信息。
	 * 
	 * @param opObject 操作对象
	 * @param opObjectArr 操作对象集
	 * @return 父操作对象
	 */
	private OpObject getParent(OpObject opObject, OpObject[] opObjectArr) {
		// Finds opObject's parent in the array by its current fullNo; an object whose fullNo
		// equals its own number is treated as a root.
		if (opObject == null)
			return null;
		// Assumes fullNo was already set; a null fullNo would throw here.
		if (opObject.getFullNo().equals(String.valueOf(opObject.getNo())))
			return null;
		if (opObjectArr == null || opObjectArr.length == 0)
			return null;

		for (int i = 0; i < opObjectArr.length; i++) {
			// Matches the three forms fullNo can take: the bare parent number "2", a two-level
			// "2.3", or a longer path ending in ".2.3"; the first array entry that matches is
			// returned.
			if (opObject.getFullNo().equals(String.valueOf(opObjectArr[i].getNo())) || opObject.getFullNo().equals(opObjectArr[i].getNo() + "." + opObject.getNo()) || opObject.getFullNo().endsWith("." + opObjectArr[i].getNo() + "." + opObject.getNo())) {
				return opObjectArr[i];
			}
		}
		return null;
	}
}
