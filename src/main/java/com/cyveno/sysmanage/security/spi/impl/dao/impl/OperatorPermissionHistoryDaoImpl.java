/*
 * Writes rows into the history table TAB_OPOBJECT_OPERATOR_HIS using a Connection the caller
 * supplies. insert stores one OperatorPermission object. insertInactive copies every row of
 * TAB_OPOBJECT_OPERATOR whose ineff_date is at or before a given moment. Both methods build their
 * SQL around getTablename, bind values to a PreparedStatement and stamp update_date with the
 * database's SYSDATE. Any exception is wrapped in a SysException, and the statement is handed to
 * DBUtil.freeStatement. Neither method commits or rolls back, so transaction control stays with
 * the caller.
 */
package com.cyveno.sysmanage.security.spi.impl.dao.impl;

import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.pub.base.SysException;
import com.cyveno.pub.util.DBUtil;
import com.cyveno.sysmanage.security.om.OperatorPermission;
import com.cyveno.sysmanage.security.spi.impl.dao.OperatorPermissionHistoryDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Types;
import java.util.Date;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.core.StatementCreatorUtils;

public class OperatorPermissionHistoryDaoImpl implements	OperatorPermissionHistoryDao {

	private static final Log log = LogConfig.getLog(OperatorPermissionHistoryDaoImpl.class);
	
	@Override
	public void insert(OperatorPermission op,Connection conn) throws SysException {
		PreparedStatement pstmt=null;
		try{
			StringBuffer sql=new StringBuffer(50);
			sql.append("INSERT INTO ").append(getTablename());
			sql.append(" (seq_no,opobject_container_no,opobject_no,operator_container_no,operator_no");
			sql.append("  ,auth,product_no,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			sql.append("  ,eff_date,ineff_date,update_date");
			sql.append(" ) VALUES (");
			sql.append("  ?,?,?,?,?");
			sql.append("  ,?,?,?");
			sql.append("  ,?,?,?");
			sql.append("  ,?,?");
			sql.append("  ,?,?,SYSDATE");
			sql.append(" )");
			// Placeholders are bound in column order, so i runs from 1 to 15; update_date gets no
			// placeholder because SYSDATE fills it inside the SQL text.
			int i=1;
			pstmt=conn.prepareStatement(sql.toString());
			pstmt.setInt(i++, op.getSeqNo());
			pstmt.setInt(i++, op.getOpobjectContainerNo());
			pstmt.setInt(i++, op.getOpobjectNo());
			pstmt.setInt(i++, op.getOperatorContainerNo());
			pstmt.setInt(i++, op.getOperatorNo());
			pstmt.setInt(i++, op.getAuth());
			pstmt.setInt(i++, op.getProductNo());
			pstmt.setInt(i++, op.getDomainNo());
			// audit_flag is stored as text: a flag whose toInt() is 1 is bound as "1". A null
			// audit flag fails here with a NullPointerException, which the catch turns into a
			// SysException.
			pstmt.setString(i++, String.valueOf(op.getAuditFlag().toInt()));
			pstmt.setString(i++, op.getAuthPerson());
			// Person and date columns that may be null go through Spring's StatementCreatorUtils
			// with an explicit SQL type, so a null is bound as a typed NULL and a java.util.Date
			// is bound as a timestamp.
			StatementCreatorUtils.setParameterValue(pstmt,i++,new SqlParameter(Types.TIMESTAMP),op.getAuthDate());
			StatementCreatorUtils.setParameterValue(pstmt,i++,new SqlParameter(Types.VARCHAR),op.getAuditPerson());
			StatementCreatorUtils.setParameterValue(pstmt,i++,new SqlParameter(Types.TIMESTAMP),op.getAuditDate());
			StatementCreatorUtils.setParameterValue(pstmt,i++,new SqlParameter(Types.TIMESTAMP),op.getEffDate());
			StatementCreatorUtils.setParameterValue(pstmt,i++,new SqlParameter(Types.TIMESTAMP),op.getIneffDate());
			// Only the SQL text is logged, not the bound values.
			log.debug("preparing insert,SQL==>"+sql);
			pstmt.executeUpdate();
		}catch(Exception e){
			throw new SysException("保存操作对象操作员权限历史记录,数据库异常.",e);
		}finally{
			DBUtil.freeStatement(pstmt);
		}
	}

	private String getTablename(){
		return "TAB_OPOBJECT_OPERATOR_HIS";
	}
	
	/**
	 * 将无效的对象权限转历史表。即ineff_date<=p_ineff_date的记录转历史表。
	 * @param p_ineff_date 
	 * @param conn
	 *            连接串
	 * @throws SysException
	 *             出错时抛出异常
	 */
	@Override
	public void insertInactive(Date p_ineff_date,Connection conn)throws SysException{
		PreparedStatement pstmt=null;
		try{
			StringBuffer sql=new StringBuffer(50);
			sql.append("INSERT INTO ").append(getTablename());
			sql.append(" (seq_no,opobject_container_no,opobject_no,operator_container_no,operator_no");
			sql.append("  ,auth,product_no,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			sql.append("  ,eff_date,ineff_date,update_date");
			sql.append(" )  ( SELECT ");
			sql.append("  seq_no,opobject_container_no,opobject_no,operator_container_no,operator_no");
			sql.append("  ,auth,product_no,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			sql.append("  ,eff_date,ineff_date,SYSDATE");
			sql.append(" FROM ").append("TAB_OPOBJECT_OPERATOR");
			// The source rows are copied, not moved, so a repeat call with the same cutoff selects
			// the same rows again while they remain in TAB_OPOBJECT_OPERATOR.
			sql.append(" WHERE ineff_date<=?)");
			
			int i=1;
			pstmt = conn.prepareStatement(sql.toString());
			StatementCreatorUtils.setParameterValue(pstmt,i++,new SqlParameter(
					Types.TIMESTAMP),p_ineff_date);
			// The update count is ignored, so a cutoff that matches no rows finishes without
			// error.
			pstmt.executeUpdate();
		}catch(Exception e){
			throw new SysException("保存无效的操作对象操作员权限历史记录,数据库异常.",e);
		}finally{
			DBUtil.freeStatement(pstmt);
		}
	}
}
