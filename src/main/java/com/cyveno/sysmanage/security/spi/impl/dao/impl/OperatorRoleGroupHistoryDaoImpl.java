/*
 * Moves operator-to-role-group links from TAB_OPERATOR_ROLEGROUP into TAB_OPERATOR_ROLEGROUP_HIS
 * using a Connection the caller supplies. insert writes one OperatorRoleGroup object directly. The
 * other methods use INSERT...SELECT to copy current rows chosen by seq_no, by operator, role group
 * and effective moment, or by an ineff_date cutoff. auditToHistory and the seq_no overload of
 * transferToHistory follow the copy with a DELETE of the same seq_no, so that row is moved; the
 * other copy methods leave the source rows in place. Every method wraps any exception in a
 * SysException and passes its last statement to DBUtil.freeStatement; none commits or rolls back.
 */
package com.cyveno.sysmanage.security.spi.impl.dao.impl;

import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.pub.base.SysException;
import com.cyveno.pub.util.DBUtil;
import com.cyveno.sysmanage.security.om.EnumAuditFlag;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.OperatorRoleGroup;
import com.cyveno.sysmanage.security.om.RoleGroup;
import com.cyveno.sysmanage.security.spi.impl.dao.OperatorRoleGroupHistoryDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Types;
import java.util.Date;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.core.StatementCreatorUtils;

/**
 * 操作员与角色组
 * 关系转历史表DAO实现
 *
 */
public class OperatorRoleGroupHistoryDaoImpl implements OperatorRoleGroupHistoryDao {

	private static final Log log = LogConfig.getLog(OperatorRoleGroupHistoryDaoImpl.class);
	
	@Override
	public void insert(OperatorRoleGroup op,Connection conn) throws SysException{
		PreparedStatement pstmt=null;
		try{
			StringBuffer sql=new StringBuffer(50);
			sql.append("INSERT INTO ").append(getTablename());
			sql.append("(");
			sql.append(" seq_no,role_group_no,operator_container_no,operator_no");
			sql.append(" ,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			sql.append("  ,eff_date,ineff_date,update_date");
			sql.append(" ) VALUES (");
			sql.append("  ?,?,?,?");
			sql.append("  ,?");
			sql.append("  ,?,?,?");
			sql.append("  ,?,?");
			sql.append("  ,?,?,SYSDATE");
			sql.append(" )");
			// Bound in column order, i runs from 1 to 12; update_date has no placeholder because
			// SYSDATE fills it.
			int i=1;
			pstmt=conn.prepareStatement(sql.toString());
			pstmt.setInt(i++, op.getSeqNo());
			pstmt.setInt(i++, op.getRoleGroupNo());
			pstmt.setInt(i++, op.getOperatorContainerNo());
			pstmt.setInt(i++, op.getOperatorNo());
			pstmt.setInt(i++, op.getDomainNo());
			// audit_flag is stored as the text of the flag's toInt() value, so a flag of 2 is
			// bound as "2". A null flag throws a NullPointerException here, which the catch wraps.
			pstmt.setString(i++, String.valueOf(op.getAuditFlag().toInt()));
			pstmt.setString(i++, op.getAuthPerson());
			// StatementCreatorUtils binds with an explicit SQL type, so a null auth date, audit
			// person or date becomes a typed NULL instead of failing.
			StatementCreatorUtils.setParameterValue(pstmt,i++,new SqlParameter(Types.TIMESTAMP),op.getAuthDate());
			StatementCreatorUtils.setParameterValue(pstmt,i++,new SqlParameter(Types.VARCHAR),op.getAuditPerson());
			StatementCreatorUtils.setParameterValue(pstmt,i++,new SqlParameter(Types.TIMESTAMP),op.getAuditDate());
			StatementCreatorUtils.setParameterValue(pstmt,i++,new SqlParameter(Types.TIMESTAMP),op.getEffDate());
			StatementCreatorUtils.setParameterValue(pstmt,i++,new SqlParameter(Types.TIMESTAMP),op.getIneffDate());
			log.debug("preparing insert,SQL==>"+sql);
			pstmt.executeUpdate();
		}catch(Exception e){
			throw new SysException("保存操作员-角色组历史记录信息,数据库异常.",e);
		}finally{
			DBUtil.freeStatement(pstmt);
		}
	}
	
	
	/**
	 * 操作员与角色组关系转历史表
	 * @param oper
	 * @param roleGroup
	 * @param date 失效日期
	 * @param auditFlag 审核状态
	 * @param conn
	 * @throws SysException
	 */
	@Override
	public void transferToHistory(OperatorPrincipal oper,RoleGroup roleGroup,Date date,EnumAuditFlag auditFlag,Connection conn)throws SysException{
		PreparedStatement pstmt=null;
		try {
			StringBuffer sql = new StringBuffer(50);
			sql.append("INSERT INTO ").append(getTablename());
			sql.append("(");
			sql.append("  seq_no, role_group_no,operator_container_no,operator_no");
			sql.append("  ,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			sql.append("  ,eff_date,ineff_date,update_date");
			sql.append(" ) ");
			sql.append(" SELECT ");
			sql.append("  seq_no, role_group_no,operator_container_no,operator_no");
			sql.append("  ,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			sql.append("  ,eff_date,ineff_date,SYSDATE");
			sql.append("  FROM ").append("TAB_OPERATOR_ROLEGROUP");
			sql.append("  WHERE ");
			sql.append("    role_group_no=?");
			sql.append("   AND operator_container_no=?")
				.append("   AND operator_no=?")
				.append("   AND domain_no=?");
			// The audit_flag condition is added only for a non-null auditFlag, so passing null
			// copies the matching rows in any audit state.
			if(auditFlag!=null){
				sql.append("   AND audit_flag=?");
			}
			// Both bounds use date, so the query picks only the rows in effect at that
			// moment. For example, with date 02:00, a row with eff 01:00 and a null ineff
			// matches, while a row with eff 03:00 does not. Matching rows keep their stored
			// ineff_date, and nothing is deleted here.
			sql.append("   AND eff_date<=?");
			sql.append("   AND (ineff_date IS NULL OR ineff_date>?)");
			int i = 1;
			pstmt = conn.prepareStatement(sql.toString());
			// These binds must follow the placeholder order built above. With auditFlag set, the
			// flag is parameter 5 and date fills 6 and 7; with a null auditFlag, date fills 5 and
			// 6.
			pstmt.setInt(i++, roleGroup.getGroupNo());
			pstmt.setInt(i++, oper.getOperatorContainer().getNo());
			pstmt.setInt(i++, oper.getNo());
			pstmt.setInt(i++, oper.getDomainNo());
			if(auditFlag!=null){
				pstmt.setString(i++,String.valueOf(auditFlag.toInt()));
			}
			StatementCreatorUtils.setParameterValue(pstmt,i++,new SqlParameter(Types.TIMESTAMP),date);
			StatementCreatorUtils.setParameterValue(pstmt,i++,new SqlParameter(Types.TIMESTAMP),date);
			log.debug("preparing transferToHistory,SQL==>"+sql);
			pstmt.executeUpdate();
		}catch (Exception e) {
			throw new SysException("删除操作对象角色权限信息,数据库异常.",e);
		}finally {
			DBUtil.freeStatement(pstmt);
		}
	}
	
	/**
	 * Being protected, a subclass can point every INSERT in this class at another history table.
	 * The source table TAB_OPERATOR_ROLEGROUP is written inline and does not follow this method.
	 */
	protected String getTablename(){
		return "TAB_OPERATOR_ROLEGROUP_HIS";
	}
	
	/**
	 * 通过insert into select 语句记录审核状态、审核人及审核时间到历史表，然后删除当前表中的记录。
	 * 
	 * @param  seqNo
	 * @param  auditFlag
	 * @param  auditPerson
	 * @param  auditDate
	 * @param  conn
	 * @throws SysException 
	 */
	@Override
	public void auditToHistory(int seqNo,EnumAuditFlag auditFlag,String auditPerson,Date auditDate,Connection conn)throws SysException{
		PreparedStatement pstmt = null;
		try{
		    StringBuffer sql = new StringBuffer(50);
			sql.append("INSERT INTO ").append(getTablename());
			sql.append("(");
			sql.append("  seq_no, role_group_no,operator_container_no,operator_no");
			sql.append("  ,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			sql.append("  ,eff_date,ineff_date,update_date");
			sql.append(" ) ");
			sql.append(" SELECT ");
			sql.append("  seq_no, role_group_no,operator_container_no,operator_no");
			sql.append("  ,domain_no");
			// audit_flag, audit_person and audit_date come from the arguments rather than the
			// current row, so the history row records the new audit result while the auth fields
			// and dates are copied unchanged. Placeholders count by position in the text, so these
			// three are 1 to 3 and seq_no is 4.
			sql.append("  ,?,auth_person,auth_date");
			sql.append("  ,?,?");
			sql.append("  ,eff_date,ineff_date,SYSDATE");
			sql.append("  FROM ").append("TAB_OPERATOR_ROLEGROUP");
			sql.append("  WHERE ");
			sql.append("    seq_no=?");
			int i = 1;
			pstmt = conn.prepareStatement(sql.toString());
			// A null auditFlag throws before any SQL runs, and the catch wraps it.
			pstmt.setString(i++, String.valueOf(auditFlag.toInt()));
			pstmt.setString(i++, auditPerson);
			StatementCreatorUtils.setParameterValue(pstmt,i++,new SqlParameter(Types.TIMESTAMP),auditDate);
			pstmt.setInt(i++, seqNo);
			log.debug("preparing auditToHistory,SQL==>"+sql);
			pstmt.executeUpdate();
			// The insert statement is closed before the variable is reused, because finally frees
			// only what pstmt holds at the end. If the INSERT itself throws, finally frees that
			// first statement instead.
			pstmt.close();
			StringBuffer sqlDel = new StringBuffer(50);
			// The DELETE must run after the copy, since reversing the order would leave nothing to
			// select. Both statements share the caller's connection and nothing is committed here,
			// so whether a failed DELETE also undoes the INSERT depends on that connection's
			// transaction.
			sqlDel.append(" DELETE ");
			sqlDel.append("  FROM ").append("TAB_OPERATOR_ROLEGROUP");
			sqlDel.append("  WHERE ");
			sqlDel.append("    seq_no=?");
			i = 1;
			pstmt = conn.prepareStatement(sqlDel.toString());
			pstmt.setInt(i++, seqNo);
			log.debug("preparing delete,SQL==>"+sqlDel);
			pstmt.executeUpdate();
		}catch(Exception e){
			throw new SysException("删除操作员角色组权限信息,数据库异常.",e);
		}finally{
			DBUtil.freeStatement(pstmt);
		}
	}
	
	/**
	 * 根据序号（seqNo）将操作员与角色组(RoleGroup)的关系转历史表，
	 * 然后删除当前表中的记录
	 * 
	 * @param seqNo
	 * @param conn
	 * @throws SysException 
	 */
	@Override
	public void transferToHistory(int seqNo,Connection conn)throws SysException{
		PreparedStatement pstmt = null;
		try{
			StringBuffer sql = new StringBuffer(50);
			sql.append("INSERT INTO ").append(getTablename());
			sql.append("(");
			sql.append("  seq_no, role_group_no,operator_container_no,operator_no");
			sql.append("  ,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			sql.append("  ,eff_date,ineff_date,update_date");
			sql.append(" ) ");
			sql.append(" SELECT ");
			sql.append("  seq_no, role_group_no,operator_container_no,operator_no");
			sql.append("  ,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			sql.append("  ,eff_date,ineff_date,SYSDATE");
			sql.append("  FROM ").append("TAB_OPERATOR_ROLEGROUP");
			sql.append("  WHERE ");
			sql.append("    seq_no=?");
			int i = 1;
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(i++, seqNo);
			log.debug("preparing transferToHistory,SQL==>"+sql);
			// A seq_no with no current row inserts nothing and then deletes nothing; update counts
			// are not checked, so no error is raised.
			pstmt.executeUpdate();
			pstmt.close();
			StringBuffer sqlDel = new StringBuffer(50);
			sqlDel.append(" DELETE ");
			sqlDel.append("  FROM ").append("TAB_OPERATOR_ROLEGROUP");
			sqlDel.append("  WHERE ");
			sqlDel.append("    seq_no=?");
			i = 1;
			pstmt = conn.prepareStatement(sqlDel.toString());
			pstmt.setInt(i++, seqNo);
			log.debug("preparing delete,SQL==>"+sqlDel);
			pstmt.executeUpdate();
		}catch(Exception e){
			throw new SysException("删除操作员角色组权限信息,数据库异常.",e);
		}finally{
			DBUtil.freeStatement(pstmt);
		}
	}

	/**
	 * 转历史表，失效日期记为系统时间前一秒。
	 * @param seqNo
	 * @param conn
	 * @throws SysException
	 */
	@Override
	public void deleteToHistory(int seqNo,Connection conn)throws SysException{
		PreparedStatement pstmt = null;
		try{
			StringBuffer sql=new StringBuffer(50);
			sql.append("INSERT INTO ").append(getTablename());
			sql.append("(");
			sql.append("  seq_no, role_group_no,operator_container_no,operator_no");
			sql.append("  ,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			sql.append("  ,eff_date,ineff_date,update_date");
			sql.append(" ) ");
			sql.append(" SELECT ");
			sql.append("  seq_no, role_group_no,operator_container_no,operator_no");
			sql.append("  ,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			// ineff_date is set one second before the database time, while update_date gets the
			// time itself. A call at 10:00:00 stores ineff_date 09:59:59 and update_date 10:00:00.
			sql.append("  ,eff_date,SYSDATE - INTERVAL '1' SECOND,SYSDATE");
			sql.append("  FROM ").append("TAB_OPERATOR_ROLEGROUP");
			sql.append("  WHERE ");
			sql.append("    seq_no=?");
			int i=1;
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(i++, seqNo);
			log.debug("preparing deleteToHistory,SQL==>"+sql);
			// Only the copy is made; the row stays in TAB_OPERATOR_ROLEGROUP, unlike
			// auditToHistory and the seq_no transferToHistory, which delete it afterwards.
			pstmt.executeUpdate();
		}catch(Exception e){
			throw new SysException("删除操作对象角色权限信息,数据库异常.",e);
		}finally{
			DBUtil.freeStatement(pstmt);
		}
	}

	/**
	 * 将无效的操作员角色组关系转历史表。即ineff_date<=p_ineff_date的记录转历史表。
	 * @param p_ineff_date
	 * @param conn
	 *            连接串 
	 * @throws SysException
	 *             出错时抛出异常
	 */
	@Override
	public void insertInactive(Date p_ineff_date,Connection conn)throws SysException{
		PreparedStatement pstmt = null;
		try{
		    StringBuffer sql = new StringBuffer(50);
			sql.append("INSERT INTO ").append(getTablename());
			sql.append("(");
			sql.append("  seq_no, role_group_no,operator_container_no,operator_no");
			sql.append("  ,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			sql.append("  ,eff_date,ineff_date,update_date");
			sql.append(" ) ");
			sql.append(" SELECT ");
			sql.append("  seq_no, role_group_no,operator_container_no,operator_no");
			sql.append("  ,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			// ineff_date is copied from the current row. The
			// bound filter still compares against the stored ineff_date. Rows with a null
			// ineff_date never match, and the source rows are not deleted.
			sql.append("  ,eff_date,ineff_date,SYSDATE");
			sql.append("  FROM ").append("TAB_OPERATOR_ROLEGROUP");
			sql.append("  WHERE ");
			sql.append("    ineff_date<=?");
			int i = 1;
			pstmt = conn.prepareStatement(sql.toString());
			// With a cutoff of 12:00, rows whose ineff_date is 11:59 or 12:00 are copied and 12:01
			// is not. A null cutoff is bound as a typed NULL, the comparison is never true, and no
			// row is copied.
			StatementCreatorUtils.setParameterValue(pstmt,i++,new SqlParameter(Types.TIMESTAMP),p_ineff_date);
			// Unlike the other methods, this one logs no SQL before running.
			pstmt.executeUpdate();
		}catch(Exception e){
			throw new SysException("保存无效的操作对象角色权限信息,数据库异常.",e);
		}finally{
			DBUtil.freeStatement(pstmt);
		}
	}

}
