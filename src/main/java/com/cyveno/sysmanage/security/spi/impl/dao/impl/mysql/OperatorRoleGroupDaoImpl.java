/*
 * Stores and queries operator-to-role-group assignments in TAB_OPERATOR_ROLEGROUP over a JDBC
 * connection the caller supplies, using MySQL SQL such as now() and the last-insert-id lookup.
 * Each row links a role group to an operator within a container and domain. It carries an audit
 * flag stored as the string form of EnumAuditFlag.toInt(), and it is valid from eff_date up to an
 * optional ineff_date, so most reads filter on PASSED and on a point in time passed in as current
 * or now. Negative numbers mark wider grants: a row whose container and operator numbers equal the
 * negated domain number is picked up for any operator of that domain, and a row whose
 * role_group_no equals the negated domain number expands to every role group of that domain;
 * getAllRoleGroupNosByOperator joins all four kinds of lookup. Each method that runs SQL prepares
 * and frees its own statements, wraps failures inside its try block in SysException, and never
 * commits or closes the connection.
 */
package com.cyveno.sysmanage.security.spi.impl.dao.impl.mysql;

import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.pub.base.SysException;
import com.cyveno.pub.util.DBUtil;
import com.cyveno.sysmanage.security.om.EnumAuditFlag;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.OperatorRoleGroup;
import com.cyveno.sysmanage.security.om.RoleGroup;
import com.cyveno.sysmanage.security.spi.impl.dao.OperatorRoleGroupDao;
import com.cyveno.sysmanage.security.utils.ArrayUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.core.StatementCreatorUtils;
import org.springframework.util.Assert;

/**
 * MySQL implementation of OperatorRoleGroupDao that keeps no per-call state in fields; every
 * method works only on the Connection it is given, so transaction boundaries belong to the caller.
 */
public class OperatorRoleGroupDaoImpl implements OperatorRoleGroupDao {
	/**
	 * Shared logger; most updates log their SQL text at debug level, with values absent because
	 * they are bound as placeholders.
	 */
	private static final Log log = LogConfig.getLog(OperatorRoleGroupDaoImpl.class);

	/**
	 * base method for preparing insert with OperatorRoleGroupEntity INSERT,使用mysql时，用此方法插入数据
	 *
	 * @param entity OperatorRoleGroupEntity
	 * @param conn Connection
	 * @return int index
	 * @throws SysException
	 */
	public int insert(OperatorRoleGroup entity, Connection conn) throws SysException{
		// Declared before the try so the finally block can reach it; it is still null if the
		// failure happens before prepareStatement returns.
		PreparedStatement stat = null;

		try{
			StringBuffer sql = new StringBuffer(50);
			// Eleven placeholders follow for the first eleven listed columns, in the same order;
			// update_date takes the database's now() instead of a bound value, and seq_no is not
			// listed, its value being read back afterwards through nextId.
			sql.append("INSERT INTO ").append(this.getTablename());
			sql.append("(");
			sql.append(" role_group_no,operator_container_no,operator_no");
			sql.append(" ,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			sql.append("  ,eff_date,ineff_date,update_date");
			sql.append(" ) VALUES (");
	        sql.append("  ?,?,?");
			sql.append("  ,?");
			sql.append("  ,?,?,?");
			sql.append("  ,?,?");
			sql.append("  ,?,?,now()");
			sql.append(" )");

			// The index advances once per bind, so adding or removing a column means changing the
			// SQL text and the binds together, in the same order.
			int i = 1;
			stat = conn.prepareStatement(sql.toString());
			stat.setInt(i ++,entity.getRoleGroupNo());
			stat.setInt(i ++,entity.getOperatorContainerNo());
			stat.setInt(i ++,entity.getOperatorNo());
			stat.setInt(i ++,entity.getDomainNo());
			// A null audit flag fails here with a NullPointerException, which the catch below
			// reports as SysException.
			stat.setString(i ++,String.valueOf(entity.getAuditFlag().toInt()));
			stat.setString(i ++,entity.getAuthPerson());
		    // From here values go through Spring's StatementCreatorUtils with an explicit SQL
		    // type, so a null date or audit person is written as a typed SQL NULL.
		    StatementCreatorUtils.setParameterValue(stat,i ++,new SqlParameter(Types.TIMESTAMP),entity.getAuthDate());
			    StatementCreatorUtils.setParameterValue(stat,i ++,new SqlParameter(Types.VARCHAR),entity.getAuditPerson());
		    StatementCreatorUtils.setParameterValue(stat,i ++,new SqlParameter(Types.TIMESTAMP),entity.getAuditDate());
		    StatementCreatorUtils.setParameterValue(stat,i ++,new SqlParameter(Types.TIMESTAMP),entity.getEffDate());
		    StatementCreatorUtils.setParameterValue(stat,i ++,new SqlParameter(Types.TIMESTAMP),entity.getIneffDate());

			log.debug("preparing insert OperatorRoleGroup,SQL==>" + sql);
			// nextId must follow this update on the same connection, because MySQL tracks the last
			// generated key per connection and the next insert on it replaces the value.
			stat.executeUpdate();
			// The generated key is written back into the caller's entity as well as returned.
			entity.setSeqNo(this.nextId(conn));
			return entity.getSeqNo();
		}catch(Exception e){
			throw new SysException("保存操作员-角色组信息,数据库异常.",e);
		}finally{
			DBUtil.freeStatement(stat);
		}
	}



	/**
	 * Counts this operator's rows for roleGroup that are in force at current: eff_date at or
	 * before current and ineff_date null or at least current. A null auditFlag drops the audit
	 * filter, so rows in every audit state are counted. The upper bound is inclusive here: a row
	 * whose ineff_date equals current is counted, while the delete and list methods below use a
	 * strict ineff_date>?.
	 */
	public int getGrantedRecordCount(OperatorPrincipal operator, RoleGroup roleGroup,Date current, EnumAuditFlag auditFlag, Connection conn)throws SysException{
	    // The check runs before the try block, so a null current raises Spring's
	    // IllegalArgumentException rather than SysException.
	    Assert.notNull(current,"当前时间不能为null.");

	    PreparedStatement stat = null;
	    ResultSet rs = null;

	    try{
	        StringBuffer sql = new StringBuffer(50);
	        sql.append("SELECT COUNT(1) mycount FROM ").append(this.getTablename());
	        sql.append(" WHERE ");
	        sql.append("    role_group_no=? AND operator_container_no=? AND operator_no=? AND domain_no=?");

	        // This clause and its bind further down must stay under the same condition, otherwise
	        // the placeholder count and the timestamp positions stop lining up.
	        if(auditFlag != null){
	        	sql.append("  AND audit_flag=?");
	        }

	        sql.append("  AND eff_date<=?");
	        sql.append("  AND (ineff_date is null OR ineff_date>=?)");

	        int i = 1;
	        stat = conn.prepareStatement(sql.toString());
	        stat.setInt(i++,roleGroup.getGroupNo());
	        stat.setInt(i++,operator.getOperatorContainer().getNo());
	        stat.setInt(i++,operator.getNo());
	        stat.setInt(i++,operator.getDomainNo());

	        if(auditFlag != null){
	        	stat.setString(i++,String.valueOf(auditFlag.toInt()));
	        }

	        // current is bound twice, once for eff_date and once for ineff_date; these are
	        // positions 6 and 7 with the audit filter and 5 and 6 without it.
	        StatementCreatorUtils.setParameterValue(stat,i++,new SqlParameter(Types.TIMESTAMP),current);
	        StatementCreatorUtils.setParameterValue(stat,i++,new SqlParameter(Types.TIMESTAMP),current);


	        rs = stat.executeQuery();
	        // COUNT returns one row even when nothing matches, so the zero branch is only a
	        // fallback.
	        if(rs.next())
	        	return rs.getInt("mycount");
	        else
	        	return 0;
	    }catch(Exception e){
	        throw new SysException("获取操作员角色组信息,数据库异常.",e);
	    }finally{
	        DBUtil.freeResource(stat,rs);
	    }
	}





	/**
	 * 判断用户是否已经分配了某个角色组，该方法没有考虑某个角色组的分派情况，如果已经分配，则返回true
	 * @param operator
	 * @param roleGroup
	 * @param conn
	 * @return
	 * @throws SysException
	 */
	public boolean hasGranted(OperatorPrincipal operator,RoleGroup roleGroup,Date current,Connection conn)throws SysException{
        // Only PASSED rows count as granted, so rows still waiting for audit leave this false; a
        // null current is refused by the count's assert.
        EnumAuditFlag auditFlag = EnumAuditFlag.PASSED;
		if(this.getGrantedRecordCount(operator,roleGroup,current,auditFlag,conn) > 0)
			return true;
		return false;
	}

	/**
	 * 删除操作员角色组信息
	 *
	 * @param operator OperatorPrincipal
	 * @param conn Connection
	 * @throws com.cyveno.pub.base.SysException
	 */
	public void deleteTransferdRecord(OperatorPrincipal operator, RoleGroup roleGroup,Date current, EnumAuditFlag auditFlag,Connection conn) throws SysException{
		// Removes this operator's rows for roleGroup that are in force at current, limited to one
		// audit flag only when auditFlag is not null. current is not checked here; if it is null
		// the date comparisons are unknown in SQL, so no row is deleted.
		PreparedStatement stat = null;

		try{
			StringBuffer sql = new StringBuffer(50);
			sql.append(" DELETE ");
			sql.append("  FROM ").append(this.getTablename());
			sql.append("  WHERE ");
			sql.append("    role_group_no=?");
			sql.append("   AND operator_container_no=?");
			sql.append("   AND operator_no=?");
			sql.append("   AND domain_no=?");
			if(auditFlag != null){
				sql.append("   AND audit_flag=?");
			}
			sql.append("   AND eff_date<=?");
			// Strict bound: a row whose ineff_date equals current is kept here, although
			// getGrantedRecordCount still counts it.
			sql.append("   AND (ineff_date IS NULL OR ineff_date>?)");

			int i = 1;
			stat = conn.prepareStatement(sql.toString());
			stat.setInt(i ++,roleGroup.getGroupNo());
			stat.setInt(i ++,operator.getOperatorContainer().getNo());
			stat.setInt(i ++,operator.getNo());
			stat.setInt(i ++,operator.getDomainNo());
			if(auditFlag != null){
				stat.setString(i ++,String.valueOf(auditFlag.toInt()));
			}
			StatementCreatorUtils.setParameterValue(stat,i ++,new SqlParameter(Types.TIMESTAMP),current);
			StatementCreatorUtils.setParameterValue(stat,i ++,new SqlParameter(Types.TIMESTAMP),current);
			log.debug("preparing deleteTransferdRecord,SQL==>" + sql);
			stat.executeUpdate();
		}catch(Exception e){
			throw new SysException("删除操作员角色组信息,数据库异常.",e);
		}finally{
			DBUtil.freeStatement(stat);
		}
	}

	/* (non-Javadoc)
	 * @see com.cyveno.sysmanage.security.spi.impl.dao.OperatorRoleGroupDao#deleteInactiveRecord(com.cyveno.sysmanage.security.om.OperatorPrincipal, com.cyveno.sysmanage.security.om.RoleGroup, java.util.Date, com.cyveno.sysmanage.security.om.EnumAuditFlag, java.sql.Connection)
	 */
	public void deleteInactiveRecord(OperatorPrincipal operator,RoleGroup roleGroup,Date current,EnumAuditFlag auditFlag,Connection conn)
	throws SysException{
		// Both checks run before the try, so null arguments surface as IllegalArgumentException;
		// unlike the delete above, the audit flag is required here.
		Assert.notNull(current,"当前时间不能为null.");
		Assert.notNull(auditFlag,"审核标志不能为null.");

		PreparedStatement stat = null;

		try{
			StringBuffer sql = new StringBuffer(50);
			sql.append(" DELETE FROM ").append(this.getTablename());
			sql.append("  WHERE ");
			sql.append("    role_group_no=?");
			sql.append("   AND operator_container_no=?");
			sql.append("   AND operator_no=?");
			sql.append("   AND domain_no=?");
			sql.append("   AND eff_date>?");//生效日期大于当前时间代表为无效的记录

			sql.append("   AND audit_flag=?");

			int i = 1;
			stat = conn.prepareStatement(sql.toString());
			stat.setInt(i ++,roleGroup.getGroupNo());
			stat.setInt(i ++,operator.getOperatorContainer().getNo());
			stat.setInt(i ++,operator.getNo());
			stat.setInt(i ++,operator.getDomainNo());
			// Binds follow the SQL, timestamp before flag, the reverse of the other methods. A
			// matching row that starts after current is removed, while one already in force at
			// current is kept.
			StatementCreatorUtils.setParameterValue(stat,i ++,new SqlParameter(Types.TIMESTAMP),current);
			stat.setString(i ++,String.valueOf(auditFlag.toInt()));

			log.debug("preparing delete tab_operator_rolegroup,SQL==>" + sql);
			stat.executeUpdate();
		}catch(Exception e){
			throw new SysException("删除操作员角色信息,数据库异常.",e);
		}finally{
			DBUtil.freeStatement(stat);
		}
	}

	/**
	 * 返回操作员-角色组关联表名
	 *
	 * @return String
	 */
	protected String getTablename(){
		// Subclasses may override this to use another table; the two queries that read
		// TAB_ROLEGROUP name that table directly and do not change with it.
		return "TAB_OPERATOR_ROLEGROUP";
	}

	/**
	 * Reads MySQL's last generated key on this connection; the value is only meaningful straight
	 * after insert's executeUpdate.
	 */
	private int nextId(Connection conn)throws SysException{
    	return DBUtil.getMySqlLastInsertID(conn);
	}

	/**
	 * Loads one row by seq_no using the same twelve-column list as the other row-returning
	 * queries, which OperatorRoleGroup.copy reads from; update_date is not selected.
	 */
	public OperatorRoleGroup loadByNo(int seqNo, Connection conn) throws SysException{
		PreparedStatement stat = null;
		ResultSet rs = null;

		try{
			StringBuffer sql = new StringBuffer(50);
			sql.append(" SELECT");
			sql.append(" seq_no,role_group_no,operator_container_no,operator_no");
			sql.append(" ,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			sql.append("  ,eff_date,ineff_date");
			sql.append("  FROM ").append(this.getTablename());
			sql.append("  WHERE seq_no=?");

			int i = 1;
			stat = conn.prepareStatement(sql.toString());
			stat.setInt(i ++,seqNo);
			rs = stat.executeQuery();

			// An unknown seqNo returns null rather than throwing, so callers must check for it.
			if(!rs.next()){
				return null;
			}

			// copy builds the entity from the row rs is currently positioned on.
			return OperatorRoleGroup.copy(rs);
		}catch(Exception e){
			throw new SysException("获取操作员角色组信息,数据库异常.",e);
		}finally{
			DBUtil.freeResource(stat,rs);
		}
	}

	/**
	 * PASSED rows of this operator and role group that have not ended by current, ordered by
	 * eff_date. There is no eff_date<=current condition, so rows that start later are included
	 * after those already in force.
	 */
	public OperatorRoleGroup[] getAuditedRecords(OperatorPrincipal operator, RoleGroup roleGroup, Date current, Connection conn) throws SysException{
        PreparedStatement stat = null;
        ResultSet rs = null;

        try{
            StringBuffer sql = new StringBuffer(50);
            sql.append(" SELECT");

            sql.append(" seq_no,role_group_no,operator_container_no,operator_no");
            sql.append(" ,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			sql.append("  ,eff_date,ineff_date");
            sql.append("  FROM ").append(this.getTablename());
            sql.append("  WHERE ");
            sql.append("  role_group_no=? AND operator_container_no=? AND operator_no=? AND domain_no=?");
            sql.append("  AND audit_flag=?");
            sql.append("  AND (ineff_date is null OR ineff_date>?)");
            sql.append("  ORDER BY eff_date");
            int i = 1;
            stat = conn.prepareStatement(sql.toString());
            stat.setInt(i ++,roleGroup.getGroupNo());
            stat.setInt(i ++,operator.getOperatorContainer().getNo());
            stat.setInt(i ++,operator.getNo());
            stat.setInt(i ++,operator.getDomainNo());
            stat.setString(i ++,String.valueOf(EnumAuditFlag.PASSED.toInt()));

            // With a null current the comparison is unknown, so only rows whose ineff_date is null
            // come back.
            StatementCreatorUtils.setParameterValue(stat,i ++,new SqlParameter(Types.TIMESTAMP),current);
            rs = stat.executeQuery();

            List<OperatorRoleGroup> list = new ArrayList<OperatorRoleGroup>();
            while(rs.next()){
                list.add(OperatorRoleGroup.copy(rs));
            }

            // No match gives a zero-length array, never null.
            return list.toArray(new OperatorRoleGroup[0]);
        }catch(Exception e){
            throw new SysException("获取操作员角色组信息,数据库异常.",e);
        }finally{
            DBUtil.freeResource(stat,rs);
        }
	}

	/**
	 * Marks one row PASSED, records who audited it and when, and refreshes update_date; the auth
	 * fields and the validity dates are left as they were. If no row has seqNo the update changes
	 * nothing and no error is raised.
	 */
	public void audit(int seqNo, String auditPerson, Date auditDate, Connection conn) throws SysException{
		PreparedStatement stat = null;

		try{
			StringBuffer sql = new StringBuffer(50);
			sql.append(" UPDATE ").append(this.getTablename());
			sql.append(" set audit_flag = ?,audit_person =?,audit_date =?,update_date=now()");
			sql.append(" WHERE seq_no=?");

			int i = 1;
			stat = conn.prepareStatement(sql.toString());
			stat.setString(i ++,String.valueOf(EnumAuditFlag.PASSED.toInt()));
			stat.setString(i ++,auditPerson);
		    StatementCreatorUtils.setParameterValue(stat,i ++,new SqlParameter(Types.TIMESTAMP),auditDate);
		    stat.setInt(i ++,seqNo);

			log.debug("preparing audit,SQL==>" + sql);
			stat.executeUpdate();
		}catch(Exception e){
			throw new SysException("保存操作员-角色组审核信息,数据库异常.",e);
		}finally{
			DBUtil.freeStatement(stat);
		}
	}

	/* 合并审核：将记录置为已审核，并更新授权人、授权时间及生效、失效日期
	 */
	public void mergeAudit(int seqNo, String authPerson, Date effDate, Date ineffDate, Date authDate, Connection conn) throws SysException{
		// Unlike audit, this keeps audit_person and audit_date unchanged and instead overwrites
		// auth_person, auth_date and both validity dates, also setting the flag to PASSED.
		PreparedStatement stat = null;

		try{
			StringBuffer sql = new StringBuffer(50);
			sql.append(" UPDATE ").append(this.getTablename());
			sql.append(" set audit_flag = ?,auth_person =?,auth_date =?, eff_date=?, ineff_date=?,update_date=now()");
			sql.append(" WHERE seq_no=?");

			int i = 1;
			stat = conn.prepareStatement(sql.toString());
			stat.setString(i ++,String.valueOf(EnumAuditFlag.PASSED.toInt()));
			stat.setString(i ++,authPerson);
		    // Binds run flag, authPerson, authDate, effDate, ineffDate, seqNo, which is not the
		    // order of the method's parameters; a null ineffDate leaves the row open-ended.
		    StatementCreatorUtils.setParameterValue(stat,i ++,new SqlParameter(Types.TIMESTAMP),authDate);
		    StatementCreatorUtils.setParameterValue(stat,i ++,new SqlParameter(Types.TIMESTAMP),effDate);
		    StatementCreatorUtils.setParameterValue(stat,i ++,new SqlParameter(Types.TIMESTAMP),ineffDate);
		    stat.setInt(i ++,seqNo);

			log.debug("preparing combineAudit,SQL==>" + sql);
			stat.executeUpdate();
		}catch(Exception e){
			throw new SysException("保存合并操作员-角色组审核信息,数据库异常.",e);
		}finally{
			DBUtil.freeStatement(stat);
		}
	}

    /**
     * Role group numbers held directly by this operator that are PASSED and in force at current.
     * The role_group_no>0 condition leaves out the negative marker rows that
     * getRoleGroupNosByOperatorOfAllRoleGroup reads. A role group with several matching rows
     * appears once per row.
     */
    public int[] getRoleGroupNosByOperator(OperatorPrincipal operator,Date current,Connection conn)throws SysException{
        Assert.notNull(current,"当前时间不能为null.");
        PreparedStatement stat = null;
        ResultSet rs = null;

        try{
            StringBuffer sql = new StringBuffer(50);
            sql.append("SELECT ");
            sql.append(" role_group_no");
            sql.append(" FROM ").append(this.getTablename());
            sql.append(" WHERE ");
            sql.append("  role_group_no>0");//大于0，是普通角色组
            sql.append("  AND operator_container_no=?");
            sql.append("  AND operator_no=?");
            sql.append("  AND domain_no=?");
            sql.append("  AND audit_flag=?");
            sql.append("  AND eff_date<=?");
            sql.append("  AND (ineff_date is null OR ineff_date>?)");

            int i = 1;
            stat = conn.prepareStatement(sql.toString());
            stat.setInt(i++,operator.getOperatorContainer().getNo());
            stat.setInt(i++,operator.getNo());
            stat.setInt(i++,operator.getDomainNo());
            stat.setString(i ++,String.valueOf(EnumAuditFlag.PASSED.toInt()));

            StatementCreatorUtils.setParameterValue(stat,i++,new SqlParameter(Types.TIMESTAMP),current);
            StatementCreatorUtils.setParameterValue(stat,i++,new SqlParameter(Types.TIMESTAMP),current);

            rs = stat.executeQuery();
            List<String> roleGroupNos=new ArrayList<String>();
            while(rs.next()){
            	// Numbers are read as strings and turned into the returned int array by the
            	// project's ArrayUtils.
            	roleGroupNos.add(rs.getString("role_group_no"));
				}

            return ArrayUtils.stringlistToIntArray(roleGroupNos);
        }catch(Exception e){
            throw new SysException("获取操作员角色组信息,数据库异常.",e);
        }finally{
            DBUtil.freeResource(stat,rs);
        }
    }


	/**
	 * Role group numbers from rows stored under the domain instead of one operator:
	 * operator_container_no and operator_no both equal the negated domainNo, so domainNo 4 matches
	 * rows holding -4 in both columns. Audit and date filters match getRoleGroupNosByOperator.
	 */
	@Override
	public int[] getRoleGroupNosOfAllOperator(int domainNo,Date current, Connection conn) throws SysException {
		 Assert.notNull(current,"当前时间不能为null.");

	        PreparedStatement stat = null;
	        ResultSet rs = null;

	        try{
	            StringBuffer sql = new StringBuffer(50);
	            sql.append("SELECT ");
	            sql.append(" role_group_no");
	            sql.append(" FROM ").append(this.getTablename());
	            sql.append(" WHERE ");
	            sql.append("  role_group_no>0");//大于0，是普通角色组
	            // The minus sign is in the SQL text, so the positive domainNo is bound and the
	            // database negates it; the same value fills all three leading placeholders.
	            sql.append("  AND operator_container_no=-?");
	            sql.append("  AND operator_no=-?");
	            sql.append("  AND domain_no=?");
	            sql.append("  AND audit_flag=?");
	            sql.append("  AND eff_date<=?");
	            sql.append("  AND (ineff_date is null OR ineff_date>?)");

	            int i = 1;
	            stat = conn.prepareStatement(sql.toString());
	            stat.setInt(i++,domainNo);
	            stat.setInt(i++,domainNo);
	            stat.setInt(i++,domainNo);
	            stat.setString(i ++,String.valueOf(EnumAuditFlag.PASSED.toInt()));

	            StatementCreatorUtils.setParameterValue(stat,i++,new SqlParameter(Types.TIMESTAMP),current);
	            StatementCreatorUtils.setParameterValue(stat,i++,new SqlParameter(Types.TIMESTAMP),current);

	            rs = stat.executeQuery();
	            List<String> roleGroupNos=new ArrayList<String>();
	            while(rs.next()){
	            	roleGroupNos.add(rs.getString("role_group_no"));
					}

	            return ArrayUtils.stringlistToIntArray(roleGroupNos);
	        }catch(Exception e){
	            throw new SysException("获取操作员角色组信息,数据库异常.",e);
	        }finally{
	            DBUtil.freeResource(stat,rs);
	        }
	}

	/**
	 * Returns every role group number in TAB_ROLEGROUP whose domain_no equals the operator's
	 * domain, provided the operator holds a PASSED row, in force at current, whose role_group_no
	 * is the negated domain number. For an operator in domain 5, such a row with -5 yields all
	 * role groups of domain 5; without it the result is empty.
	 */
	@Override
	public int[] getRoleGroupNosByOperatorOfAllRoleGroup(OperatorPrincipal operator, Date current, Connection conn)
			throws SysException {
   	 	Assert.notNull(current,"当前时间不能为null.");
   	 	PreparedStatement stat = null;
        ResultSet rs = null;
        try{
            StringBuffer sql = new StringBuffer(50);
            sql.append("SELECT ");
            sql.append(" a.role_group_no");
            sql.append(" FROM ").append("TAB_ROLEGROUP").append(" a");
            sql.append(" WHERE ");
            //连接的角色组否定表示的是一定角色为当前人所拥有
            sql.append("   EXISTS( ");
            sql.append("      SELECT 1 FROM ").append(this.getTablename()).append(" b");
            sql.append("        WHERE b.operator_container_no=?");
            sql.append("          AND b.operator_no=?");
            // With b.role_group_no fixed to -domainNo, the next condition holds only when
            // a.domain_no equals the operator's domain, which ties each TAB_ROLEGROUP row to the
            // marker row.
            sql.append("          AND b.role_group_no=-?");
            sql.append("          AND -a.domain_no=b.role_group_no");
            sql.append("          AND b.audit_flag=?");
            sql.append("          AND b.eff_date<=?");
            sql.append("          AND (b.ineff_date is null OR b.ineff_date>?)");
            sql.append("   )");

            log.debug(sql.toString());
            int i = 1;
            stat = conn.prepareStatement(sql.toString());
            stat.setInt(i++,operator.getOperatorContainer().getNo());
            stat.setInt(i++,operator.getNo());
            stat.setInt(i++,operator.getDomainNo());
            stat.setString(i ++,String.valueOf(EnumAuditFlag.PASSED.toInt()));
            StatementCreatorUtils.setParameterValue(stat,i++,new SqlParameter(Types.TIMESTAMP),current);
            StatementCreatorUtils.setParameterValue(stat,i++,new SqlParameter(Types.TIMESTAMP),current);

            rs = stat.executeQuery();
            List<String> roleGroupNos=new ArrayList<String>();
            while(rs.next()){
            	roleGroupNos.add(rs.getString("role_group_no"));
				}

            return ArrayUtils.stringlistToIntArray(roleGroupNos);
        }catch(Exception e){
            throw new SysException("获取操作员角色组信息,数据库异常.",e);
        }finally{
            DBUtil.freeResource(stat,rs);
        }
	}

	/**
	 * Same expansion as the method above, but the marker row is stored under the domain itself:
	 * operator_container_no, operator_no and role_group_no all equal -domainNo, so domain 5 needs
	 * a PASSED row in force at current holding -5 in all three columns.
	 */
	@Override
	public int[] getRoleGroupNosOfAllOperatorAndRoleGroup(int domainNo, Date current, Connection conn) throws SysException {
		Assert.notNull(current,"当前时间不能为null.");
	   	PreparedStatement stat = null;
	    ResultSet rs = null;
        try{

            StringBuffer sql = new StringBuffer(50);
            sql.append("SELECT ");
            sql.append(" a.role_group_no");
            sql.append(" FROM ").append("TAB_ROLEGROUP").append(" a ");
            sql.append(" WHERE ");
            //连接的角色组否定表示的是一定角色为当前人所拥有
            sql.append("   EXISTS( ");
            sql.append("      SELECT 1 FROM ").append(this.getTablename()).append(" b ");
            sql.append("        WHERE b.operator_container_no=-?");
            sql.append("          AND b.operator_no=-?");
            sql.append("          AND b.role_group_no=-?");
            sql.append("          AND -a.domain_no=b.role_group_no");
            sql.append("          AND b.audit_flag=?");
            sql.append("          AND b.eff_date<=?");
            sql.append("          AND (b.ineff_date is null OR b.ineff_date>?)");
            sql.append("   )");

            int i = 1;
            stat = conn.prepareStatement(sql.toString());
            stat.setInt(i++,domainNo);
            stat.setInt(i++,domainNo);
            stat.setInt(i++,domainNo);
            stat.setString(i ++,String.valueOf(EnumAuditFlag.PASSED.toInt()));
            StatementCreatorUtils.setParameterValue(stat,i++,new SqlParameter(Types.TIMESTAMP),current);
            StatementCreatorUtils.setParameterValue(stat,i++,new SqlParameter(Types.TIMESTAMP),current);

            rs = stat.executeQuery();
            List<String> roleGroupNos=new ArrayList<String>();
            while(rs.next()){
            	roleGroupNos.add(rs.getString("role_group_no"));
				}

            return ArrayUtils.stringlistToIntArray(roleGroupNos);
        }catch(Exception e){
            throw new SysException("获取操作员角色组信息,数据库异常.",e);
        }finally{
            DBUtil.freeResource(stat,rs);
        }



	}

    /**
     * Joins the four lookups in a fixed order: direct grants, domain-level grants, the operator's
     * all-groups marker, then the domain's all-groups marker. The four queries run one after
     * another on conn, and the first SysException stops the rest.
     */
    public int[] getAllRoleGroupNosByOperator(OperatorPrincipal operator,Date current,Connection conn)throws SysException{


		int[] allRoleGroupNos=null;

    	int[] roleGroupNosByOperator=getRoleGroupNosByOperator(operator,current,conn);

    	int[] roleGroupNosOfAllOperator=getRoleGroupNosOfAllOperator(operator.getDomainNo(),current,conn);

    	int[] roleGroupNosByOperatorOfAllRoleGroup=getRoleGroupNosByOperatorOfAllRoleGroup(operator,current,conn);

    	int[] roleGroupNosOfAllOperatorAndRoleGroup=getRoleGroupNosOfAllOperatorAndRoleGroup(operator.getDomainNo(),current,conn);

      	// Each Commons Lang addAll builds a new array of the left elements followed by the right
      	// ones, with no de-duplication, so a role group reachable several ways appears several
      	// times and callers needing a set must remove repeats.
      	allRoleGroupNos= org.apache.commons.lang.ArrayUtils.addAll(roleGroupNosByOperator, roleGroupNosOfAllOperator);
      	allRoleGroupNos= org.apache.commons.lang.ArrayUtils.addAll(allRoleGroupNos, roleGroupNosByOperatorOfAllRoleGroup);
      	allRoleGroupNos= org.apache.commons.lang.ArrayUtils.addAll(allRoleGroupNos, roleGroupNosOfAllOperatorAndRoleGroup);

        return allRoleGroupNos;
    }

	/**
	 * Removes one row by seq_no; an unknown seqNo deletes nothing and raises no error.
	 */
	@Override
    public void delete(int seqNo, Connection conn) throws SysException {
        PreparedStatement stat = null;

        try{
            StringBuffer sql = new StringBuffer(50);
            sql.append(" DELETE FROM ").append(this.getTablename());
            sql.append("  WHERE ");
            sql.append("    seq_no=?");
            int i = 1;
            stat = conn.prepareStatement(sql.toString());
            stat.setInt(i ++,seqNo);
            log.debug("preparing delete tab_operator_rolegroup,SQL==>" + sql);
            stat.executeUpdate();
        }catch(Exception e){
            throw new SysException("删除操作员角色信息,数据库异常.",e);
        }finally{
            DBUtil.freeStatement(stat);
        }

    }

    /**
     * Overwrites every stored column of the row from the entity and refreshes update_date. A
     * seq_no of 0 is refused before the try, so that case surfaces as IllegalArgumentException
     * rather than SysException.
     */
    public void update(OperatorRoleGroup operatorRoleGroup, Connection conn) throws SysException {
        Assert.isTrue(operatorRoleGroup.getSeqNo() != 0,"要更新的权限记录id不能为0.");

        PreparedStatement stat = null;

        try{
            StringBuffer sql = new StringBuffer(50);
            // The SET list starts container, operator, role group, which differs from insert's
            // column order; the binds below follow this list.
            sql.append("UPDATE ").append(this.getTablename()).append(" SET ");
            sql.append("  operator_container_no=?,operator_no=?,role_group_no=?");
            sql.append("  ,domain_no=?");
            sql.append("  ,audit_flag=?,auth_person=?,auth_date=?");
            sql.append("  ,audit_person=?,audit_date=?");
            sql.append("  ,eff_date=?,ineff_date=?,update_date=now()");
            sql.append(" WHERE ");
            sql.append(" seq_no=?");

            int i = 1;
            stat = conn.prepareStatement(sql.toString());
            stat.setInt(i ++,operatorRoleGroup.getOperatorContainerNo());
            stat.setInt(i ++,operatorRoleGroup.getOperatorNo());
            stat.setInt(i ++,operatorRoleGroup.getRoleGroupNo());
            stat.setInt(i ++,operatorRoleGroup.getDomainNo());
            // A null audit flag fails here and is reported as SysException; null person or date
            // fields are written as typed NULLs.
            stat.setString(i ++,String.valueOf(operatorRoleGroup.getAuditFlag().toInt()));
            stat.setString(i ++,operatorRoleGroup.getAuthPerson());
            StatementCreatorUtils.setParameterValue(stat,i ++,new SqlParameter(Types.TIMESTAMP),operatorRoleGroup.getAuthDate());
            StatementCreatorUtils.setParameterValue(stat,i ++,new SqlParameter(Types.VARCHAR),operatorRoleGroup.getAuditPerson());
            StatementCreatorUtils.setParameterValue(stat,i ++,new SqlParameter(Types.TIMESTAMP),operatorRoleGroup.getAuditDate());

            StatementCreatorUtils.setParameterValue(stat,i ++,new SqlParameter(Types.TIMESTAMP),operatorRoleGroup.getEffDate());
            StatementCreatorUtils.setParameterValue(stat,i ++,new SqlParameter(Types.TIMESTAMP),operatorRoleGroup.getIneffDate());
            stat.setInt(i ++,operatorRoleGroup.getSeqNo());

            log.debug("preparing updateOperatorRoleGroup,SQL==>" + sql);
            stat.executeUpdate();
        }catch(Exception e){
            throw new SysException("保存操作员角色组信息,数据库异常.",e);
        }finally{
            DBUtil.freeStatement(stat);
        }

    }

    //清理无效的角色组
	public void deleteInactive(Date current,Connection conn) throws SysException {
        // Purges rows of every operator and domain whose ineff_date is at or before current,
        // whatever their audit flag or eff_date. Rows with a null ineff_date never match, because
        // a comparison with NULL is unknown.
        PreparedStatement stat=null;
        try{
        	StringBuffer sql=new StringBuffer(50);

        	sql.append("DELETE FROM ").append(this.getTablename());
        	sql.append(" WHERE ");
        	sql.append("   ineff_date<=?");
            int i = 1;
            stat=conn.prepareStatement(sql.toString());
            StatementCreatorUtils.setParameterValue(stat,i ++,new SqlParameter(Types.TIMESTAMP),current);

            log.debug("deleteInactive:"+sql.toString());

            stat.executeUpdate();
        }catch(Exception e){
			throw new SysException("删除无效的操作员角色组信息,数据库异常.",e);

        }finally{
        	DBUtil.freeStatement(stat);

        }
	}

	/* (non-Javadoc)
	 * @see com.cyveno.sysmanage.security.spi.impl.dao.OperatorRoleGroupDao#getOperatorRoleGroup(com.cyveno.sysmanage.security.om.OperatorPrincipal, com.cyveno.sysmanage.security.om.RoleGroup, com.cyveno.sysmanage.security.om.EnumAuditFlag, java.util.Date, java.sql.Connection)
	 */
	public OperatorRoleGroup[] getOperatorRoleGroup(OperatorPrincipal operatorPrincipal, RoleGroup roleGroup,  EnumAuditFlag flag, Date now, Connection conn) throws SysException{
	    // Like getAuditedRecords but with the audit flag chosen by the caller, for example
	    // NOTAUDITED. Rows starting after now are included, ordered by eff_date, and a null flag
	    // ends in SysException through flag.toInt() inside the try.
	    PreparedStatement stat = null;
	    ResultSet rs = null;

	    try{
	        StringBuffer sql = new StringBuffer(50);
	        sql.append(" SELECT");

	        sql.append(" seq_no,role_group_no,operator_container_no,operator_no");
	        sql.append(" ,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			sql.append("  ,eff_date,ineff_date");
	        sql.append("  FROM ").append(this.getTablename());
	        sql.append("  WHERE ");
	        sql.append("  role_group_no=? AND operator_container_no=? AND operator_no=? AND domain_no=?");
	        sql.append("  AND audit_flag=?");
	        sql.append("  AND (ineff_date is null OR ineff_date>?)");
	        sql.append("  ORDER BY eff_date");
	        int i = 1;
	        stat = conn.prepareStatement(sql.toString());
	        stat.setInt(i ++,roleGroup.getGroupNo());
	        stat.setInt(i ++,operatorPrincipal.getOperatorContainer().getNo());
	        stat.setInt(i ++,operatorPrincipal.getNo());
	        stat.setInt(i ++,operatorPrincipal.getDomainNo());
	        stat.setString(i ++,String.valueOf(flag.toInt()));

	        StatementCreatorUtils.setParameterValue(stat,i ++,new SqlParameter(Types.TIMESTAMP),now);
	        rs = stat.executeQuery();

	        List<OperatorRoleGroup> list = new ArrayList<OperatorRoleGroup>();
	        while(rs.next()){
	            list.add(OperatorRoleGroup.copy(rs));
	        }

	        return list.toArray(new OperatorRoleGroup[0]);
	    }catch(Exception e){
	        throw new SysException("获取操作员角色组信息,数据库异常.",e);
	    }finally{
	        DBUtil.freeResource(stat,rs);
	    }

	}


   /*
    * 删除未审核的记录
    */
	public void deleteUnAuditedRecord(
			OperatorPrincipal operator, RoleGroup roleGroup,
			Connection conn) throws SysException {
		// Removes every NOTAUDITED row of this operator and role group whatever its dates, leaving
		// rows with any other flag in place.
		PreparedStatement stat = null;
		try {
			StringBuffer sql = new StringBuffer(50);
			sql.append(" DELETE FROM ").append(this.getTablename());
			sql.append("  WHERE ");
			sql.append("   role_group_no=?");
			sql.append("   AND operator_container_no=?");
			sql.append("   AND operator_no=?");
			sql.append("  AND domain_no=?");
			sql.append("   AND audit_flag=?");

			int i = 1;
			stat = conn.prepareStatement(sql.toString());
			stat.setInt(i++, roleGroup.getGroupNo());
			stat.setInt(i++, operator.getOperatorContainer().getNo());
			stat.setInt(i++, operator.getNo());
			stat.setInt(i++, operator.getDomainNo());
			stat.setString(i++, String.valueOf(EnumAuditFlag.NOTAUDITED.toInt()));
			log.debug("preparing delete tab_operator_role,SQL==>" + sql);
			stat.executeUpdate();
		} catch (Exception e) {
			throw new SysException("删除未审核的操作员角色组信息,数据库异常.", e);
		} finally {
			DBUtil.freeStatement(stat);
		}
	}

	/**
	 * Every PASSED row of the domain in force at now. With operatorContainerNo above zero the rows
	 * are limited to that container plus those stored under the negated domain number, so
	 * container 7 in domain 2 keeps container numbers 7 and -2; zero or below drops the container
	 * filter.
	 */
	@Override
	public OperatorRoleGroup[] getAllEffOperatorRoleGroup(int domainNo,int operatorContainerNo,
			Date now, Connection conn) throws SysException {
	    PreparedStatement stat = null;
	    ResultSet rs = null;

	    try{
	        StringBuffer sql = new StringBuffer(50);
	        sql.append(" SELECT");

	        sql.append(" seq_no,role_group_no,operator_container_no,operator_no");
	        sql.append(" ,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			sql.append("  ,eff_date,ineff_date");
	        sql.append("  FROM ").append(this.getTablename());
	        sql.append("  WHERE ");
	        if(operatorContainerNo>0){
	        	sql.append("  (operator_container_no=? OR operator_container_no=?) AND ");
	        }
	        sql.append("  domain_no=?");
	        sql.append("  AND audit_flag=?");
	        sql.append("  AND eff_date<=? AND (ineff_date is null OR ineff_date>?)");

	        int i = 1;
	        stat = conn.prepareStatement(sql.toString());

	        // This branch must mirror the SQL branch above, or the domain and timestamp binds
	        // shift by two positions.
	        if(operatorContainerNo>0){
	        	stat.setInt(i ++,operatorContainerNo);
		        stat.setInt(i ++,-domainNo);
	        }
	        stat.setInt(i ++,domainNo);

	        stat.setString(i ++,String.valueOf(EnumAuditFlag.PASSED.toInt()));

	        StatementCreatorUtils.setParameterValue(stat,i ++,new SqlParameter(Types.TIMESTAMP),now);
			StatementCreatorUtils.setParameterValue(stat,i ++,new SqlParameter(Types.TIMESTAMP),now);
	        rs = stat.executeQuery();

	        List<OperatorRoleGroup> list = new ArrayList<OperatorRoleGroup>();
	        while(rs.next()){
	            list.add(OperatorRoleGroup.copy(rs));
	        }

	        return list.toArray(new OperatorRoleGroup[0]);
	    }catch(Exception e){
	        throw new SysException("获取所有生效的操作员角色组信息,数据库异常.",e);
	    }finally{
	        DBUtil.freeResource(stat,rs);
	    }
	}

	/**
	 * PASSED rows of every domain in force at now; no ORDER BY is given, so row order is whatever
	 * the database returns.
	 */
	@Override
    public OperatorRoleGroup[] getAllEffOperatorRoleGroup(Date now, Connection conn) throws SysException{
        PreparedStatement stat = null;
        ResultSet rs = null;

        try{
            StringBuffer sql = new StringBuffer(50);
            sql.append(" SELECT");

            sql.append(" seq_no,role_group_no,operator_container_no,operator_no");
            sql.append(" ,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			sql.append("  ,eff_date,ineff_date");
            sql.append("  FROM ").append(this.getTablename());
            sql.append("  WHERE ");
            sql.append("  audit_flag=?");
            sql.append("  AND eff_date<=? AND (ineff_date is null OR ineff_date>?)");

            int i = 1;
            stat = conn.prepareStatement(sql.toString());

            stat.setString(i ++,String.valueOf(EnumAuditFlag.PASSED.toInt()));

            StatementCreatorUtils.setParameterValue(stat,i ++,new SqlParameter(Types.TIMESTAMP),now);
            StatementCreatorUtils.setParameterValue(stat,i ++,new SqlParameter(Types.TIMESTAMP),now);
            rs = stat.executeQuery();

            List<OperatorRoleGroup> list = new ArrayList<OperatorRoleGroup>();
            while(rs.next()){
                list.add(OperatorRoleGroup.copy(rs));
            }

            return list.toArray(new OperatorRoleGroup[0]);
        }catch(Exception e){
            throw new SysException("获取所有生效的操作员角色组信息,数据库异常.",e);
        }finally{
            DBUtil.freeResource(stat,rs);
        }
    }

	/**
	 * Gathers PASSED rows with eff_date at or before now, compared against updateDate, in three
	 * queries appended to one list. The first takes rows updated at or after updateDate, the
	 * second rows still in force at now and not updated since, the third rows that ended by now.
	 * The update_date conditions keep the first query apart from the others, and ineff_date above
	 * now versus at or below now keeps the second and third apart, so no row is returned twice.
	 */
	@Override
	public OperatorRoleGroup[] getAllUpdateOperatorRoleGroup(Date now,
											Date updateDate, Connection conn) throws SysException {
		PreparedStatement stat = null;
		ResultSet rs = null;

		try {
			List<OperatorRoleGroup> list = new ArrayList<OperatorRoleGroup>();
			StringBuffer sql = new StringBuffer(50);
			sql.append(" SELECT");
			sql.append(" seq_no,role_group_no,operator_container_no,operator_no");
			sql.append(" ,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			sql.append("  ,eff_date,ineff_date");
			sql.append("  FROM ").append(this.getTablename());
			sql.append(" WHERE ");
			sql.append("  audit_flag=?");
			sql.append("  AND eff_date <= ?");


			//1. eff_date<=? and update_date>=? 
			StringBuffer changedSql = new StringBuffer(100);
			// The base text is copied rather than changed, so sql stays usable as the prefix of
			// the next two queries.
			changedSql.append(sql);
			changedSql.append("  AND update_date>=?");
			// Only this first group is ordered, by update_date then seq_no; rows from the later
			// queries follow it in database order.
			changedSql.append("  order by update_date, seq_no");
			int i = 1;
			stat = conn.prepareStatement(changedSql.toString());

			stat.setString(i++, String.valueOf(EnumAuditFlag.PASSED.toInt()));
			StatementCreatorUtils.setParameterValue(stat, i++,new SqlParameter(Types.TIMESTAMP), now);
			StatementCreatorUtils.setParameterValue(stat, i++,new SqlParameter(Types.TIMESTAMP), updateDate);
			rs = stat.executeQuery();
			while (rs.next()) {
				list.add(OperatorRoleGroup.copy(rs));
	        }
			// Freed before stat and rs are reassigned, since the finally block only sees the last
			// pair and would otherwise leave this statement open.
			DBUtil.freeResource(stat,rs);
			//2. eff_date<=? and ( ineff_date>? or ineff_date is null) and (update_date<? or update_date is null)
			StringBuffer addSql = new StringBuffer(100);
			addSql.append(sql);
			addSql.append("  AND (ineff_date>? OR ineff_date is null)");
			// A row with a null update_date lands here rather than in the first query, because
			// update_date>=? is unknown for NULL.
			addSql.append("  AND (update_date<? OR update_date is null)");
			i = 1;
			stat = conn.prepareStatement(addSql.toString());
			stat.setString(i++, String.valueOf(EnumAuditFlag.PASSED.toInt()));
			StatementCreatorUtils.setParameterValue(stat, i++,new SqlParameter(Types.TIMESTAMP), now);
			StatementCreatorUtils.setParameterValue(stat, i++,new SqlParameter(Types.TIMESTAMP), now);
			StatementCreatorUtils.setParameterValue(stat, i++,new SqlParameter(Types.TIMESTAMP), updateDate);
			rs = stat.executeQuery();
			while (rs.next()) {
				list.add(OperatorRoleGroup.copy(rs));
			}
			DBUtil.freeResource(stat,rs);
			//3. 处理失效的数据 ineff_date<=? and ineff_date >? and (update_date<? or update_date is null)
			StringBuffer delSql = new StringBuffer(100);
			delSql.append(sql);
			delSql.append("  AND eff_date<=?");
			delSql.append("  AND ineff_date<=? AND ineff_date >?");
			delSql.append("  AND (update_date<? OR update_date is null)");
			i = 1;
			stat = conn.prepareStatement(delSql.toString());
			stat.setString(i++, String.valueOf(EnumAuditFlag.PASSED.toInt()));

			// Binds run: flag, now for the base eff_date, updateDate for the added eff_date, now
			// for ineff_date<=, updateDate for ineff_date>, updateDate for update_date<. So with
			// updateDate at T1 and now at T2, a row is picked when it took effect by T1, ended
			// after T1 but by T2, and was not updated since T1.
			StatementCreatorUtils.setParameterValue(stat, i++,new SqlParameter(Types.TIMESTAMP), now);
			StatementCreatorUtils.setParameterValue(stat, i++,new SqlParameter(Types.TIMESTAMP), updateDate);

			StatementCreatorUtils.setParameterValue(stat, i++,new SqlParameter(Types.TIMESTAMP), now);
			StatementCreatorUtils.setParameterValue(stat, i++,new SqlParameter(Types.TIMESTAMP), updateDate);
			StatementCreatorUtils.setParameterValue(stat, i++,new SqlParameter(Types.TIMESTAMP), updateDate);
			rs = stat.executeQuery();
			while (rs.next()) {
				list.add(OperatorRoleGroup.copy(rs));
			}

			return list.toArray(new OperatorRoleGroup[0]);
		} catch (Exception e) {
			throw new SysException("获取所有变化的操作员角色组信息,数据库异常.", e);
		} finally {
			DBUtil.freeResource(stat, rs);
		}
	}

	/**
	 * All of this operator's rows across role groups with the given flag that have not ended by
	 * now, future rows included and no ordering requested; a null flag ends in SysException
	 * through flag.toInt().
	 */
	@Override
	public OperatorRoleGroup[] getOperatorRoleGroup(
			OperatorPrincipal operatorPrincipal, EnumAuditFlag flag,
			Date now, Connection conn) throws SysException {
	    PreparedStatement stat = null;
	    ResultSet rs = null;

	    try{
	        StringBuffer sql = new StringBuffer(50);
	        sql.append(" SELECT");

	        sql.append(" seq_no,role_group_no,operator_container_no,operator_no");
	        sql.append(" ,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			sql.append("  ,eff_date,ineff_date");
	        sql.append("  FROM ").append(this.getTablename());
	        sql.append(" WHERE ");
	        sql.append("  operator_container_no=?");
	        sql.append("  AND operator_no=?");
	        sql.append("  AND domain_no=?");
	        sql.append("  AND audit_flag=?");
	        sql.append("  AND (ineff_date is null OR ineff_date>?)");

	        int i = 1;
	        stat = conn.prepareStatement(sql.toString());

	        stat.setInt(i ++,operatorPrincipal.getOperatorContainer().getNo());
	        stat.setInt(i ++,operatorPrincipal.getNo());
	        stat.setInt(i ++,operatorPrincipal.getDomainNo());
	        // Here the flag is bound with setInt, while the other methods bind the same code as a
	        // string, so a change to the column's type must be checked against both forms.
	        stat.setInt(i ++,flag.toInt());


	        StatementCreatorUtils.setParameterValue(stat,i ++,new SqlParameter(Types.TIMESTAMP),now);
	        rs = stat.executeQuery();

	        List<OperatorRoleGroup> list = new ArrayList<OperatorRoleGroup>();
	        while(rs.next()){
	            list.add(OperatorRoleGroup.copy(rs));
	        }

	        return list.toArray(new OperatorRoleGroup[0]);
	    }catch(Exception e){
	        throw new SysException("获取操作员角色组信息,数据库异常.",e);
	    }finally{
	        DBUtil.freeResource(stat,rs);
	    }
	}

}
