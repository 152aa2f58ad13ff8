/*
 * Links an operator and its container to an operation object and its container through an auth
 * value. It also holds product and domain numbers, an audit state with who authorised and audited
 * it and when, and a validity period kept in a private TimeFrame. Two static copy methods build
 * instances: one from the current row of a JDBC ResultSet, the other from another
 * OperatorPermission. Both set the same fifteen fields through the setters.
 */
package com.cyveno.sysmanage.security.om;

import com.cyveno.pub.base.SysException;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * <table>
 * <tr><th>Table Name</th><td>T_SYSTEM_OPERATOR_PERMISSION</td></tr>
 * <tr><th>Feature</th><td>操作者权限对象</td></tr>
 * <tr><th>Function Description</th><td>管理赋予操作者的权限</td></tr>
 * </table>
 */


public class OperatorPermission implements Serializable, TimeframeAware {
	/**
	 * Read from seq_no in copy(ResultSet) and carried over by copy(OperatorPermission); otherwise
	 * only its setter changes it.
	 */
	private int seqNo;
	private int opobjectContainerNo;
	private int opobjectNo;
	private int operatorNo;
	private int operatorContainerNo;
   /**
    * Stored and copied as a plain int; nothing in this class interprets its value or range.
    */
   private int auth;
   private int productNo;
   private int domainNo;
   /**
    * Defaults to NOTAUDITED, so a permission built by hand and never given a flag reports not
    * audited.
    */
   private EnumAuditFlag auditFlag = EnumAuditFlag.NOTAUDITED;
   private String authPerson;
   private String auditPerson;
   /**
    * Plain Date fields kept outside the TimeFrame, so the effective-date delegates do not affect
    * them.
    */
   private Date authDate;
   private Date auditDate;
	/**
	 * Final and created along with the object, so the effective dates are always stored in this
	 * TimeFrame; the date accessors below only forward to it.
	 */
	private final TimeFrame timeFrame = new TimeFrame();
   
	public void setEffDate(Date effDate) {
		timeFrame.setEffDate(effDate);
	}
	public void setIneffDate(Date ineffDate) {
		timeFrame.setIneffDate(ineffDate);
	}
	public Date getEffDate() {
		return timeFrame.getEffDate();
	}
	public Date getIneffDate() {
		return timeFrame.getIneffDate();
	}

	/**
	 * Delegates to TimeFrame.isAvaiable with the date supplied by the caller rather than the
	 * current time.
	 */
	public boolean isAvaiableNow(Date date) {
		return timeFrame.isAvaiable(date);
	}
   public int getOpobjectContainerNo() {
		return opobjectContainerNo;
	}
	public void setOpobjectContainerNo(int opobjectContainerNo) {
		this.opobjectContainerNo = opobjectContainerNo;
	}
	public int getOpobjectNo() {
		return opobjectNo;
	}

	/**
	 * @param opobjectNo The opobjectNo to set.
	 */
	public void setOpobjectNo(int opobjectNo) {
		this.opobjectNo = opobjectNo;
	}
	
	public int getOperatorNo() {
		return operatorNo;
	}

	/**
	 * @param operatorNo The operatorNo to set.
	 */
	public void setOperatorNo(int operatorNo) {
		this.operatorNo = operatorNo;
	}
	public int getOperatorContainerNo() {
		return operatorContainerNo;
	}

	/**
	 * @param operatorContainerNo The operatorContainerNo to set.
	 */
	public void setOperatorContainerNo(int operatorContainerNo) {
		this.operatorContainerNo = operatorContainerNo;
	}
	
	
	/**
	 * @return Returns the auth.
	 */
	public int getAuth() {
		return auth;
	}

	/**
	 * @param auth The auth to set.
	 */
	public void setAuth(int auth) {
		this.auth = auth;
	}
	/**
	 * @return Returns the auditFlag.
	 */
	public EnumAuditFlag getAuditFlag() {
		return auditFlag;
	}

	/**
	 * @param auditFlag The auditFlag to set.
	 */
	public void setAuditFlag(EnumAuditFlag auditFlag) {
		this.auditFlag = auditFlag;
	}

	/**
	 * @return Returns the authPerson.
	 */
	public String getAuthPerson() {
		return authPerson;
	}

	/**
	 * @param authPerson The authPerson to set.
	 */
	public void setAuthPerson(String authPerson) {
		this.authPerson = authPerson;
	}

	/**
	 * @return Returns the auditPerson.
	 */
	public String getAuditPerson() {
		return auditPerson;
	}

	/**
	 * @param auditPerson The auditPerson to set.
	 */
	public void setAuditPerson(String auditPerson) {
		this.auditPerson = auditPerson;
	}

	/**
	 * @return Returns the authDate.
	 */
	public Date getAuthDate() {
		return authDate;
	}

	/**
	 * @param authDate The authDate to set.
	 */
	public void setAuthDate(Date authDate) {
		this.authDate = authDate;
	}

	/**
	 * @return Returns the auditDate.
	 */
	public Date getAuditDate() {
		return auditDate;
	}

	/**
	 * @param auditDate The auditDate to set.
	 */
	public void setAuditDate(Date auditDate) {
		this.auditDate = auditDate;
	}

	/**
	 * @param productNo The productNo to set.
	 */
	public void setProductNo(int productNo) {
		this.productNo = productNo;
	}

	/**
	 * @param domainNo The domainNo to set.
	 */
	public void setDomainNo(int domainNo) {
		this.domainNo = domainNo;
	}
	
	
	/**
	 * Reads the row the cursor currently points at, so the caller must already have moved it
	 * there, for example with next(). Each named column must exist in the result, or the
	 * SQLException propagates unchanged. Under JDBC rules an SQL NULL in an int column comes back
	 * as 0, so a NULL product_no becomes product 0. A NULL timestamp comes back as null. The
	 * stored dates are java.sql.Timestamp instances, a subclass of Date.
	 */
	public static OperatorPermission copy(ResultSet result) throws SQLException,SysException{
		OperatorPermission operatorPermission = new OperatorPermission() ;
		operatorPermission.setSeqNo(result.getInt("seq_no"));
		operatorPermission.setOpobjectContainerNo(result.getInt("opobject_container_no"));
		operatorPermission.setOpobjectNo(result.getInt("opobject_no"));
		operatorPermission.setOperatorContainerNo(result.getInt("operator_container_no"));
		operatorPermission.setOperatorNo(result.getInt("operator_no"));
		operatorPermission.setAuth(result.getInt("auth"));
		operatorPermission.setProductNo(result.getInt("product_no"));
		operatorPermission.setDomainNo(result.getInt("domain_no"));
		// audit_flag is read as an int and mapped through EnumAuditFlag.valueOf, so a NULL column
		// arrives there as 0.
		operatorPermission.setAuditFlag(EnumAuditFlag.valueOf(result.getInt("audit_flag")));
		operatorPermission.setAuthPerson(result.getString("auth_person"));
		operatorPermission.setAuthDate(result.getTimestamp("auth_date"));
		operatorPermission.setAuditPerson(result.getString("audit_person"));
		operatorPermission.setAuditDate(result.getTimestamp("audit_date"));
		operatorPermission.setEffDate(result.getTimestamp("eff_date"));
		operatorPermission.setIneffDate(result.getTimestamp("ineff_date"));
		return operatorPermission;
	}
	public int getProductNo() {
		return productNo;
	}
	public int getDomainNo() {
		return domainNo;
	}
	
	public int getSeqNo() {
		return seqNo;
	}
	/**
	 * @param seqNo The seqNo to set.
	 */
	public void setSeqNo(int seqNo) {
		this.seqNo = seqNo;
	}
	/**
	 * 复制操作者权限
	 *  
	 * @param orginOperatorPermission 原始操作者权限
	 * @return 复制后的操作者权限
	 */
	public static OperatorPermission copy(OperatorPermission orginOperatorPermission){
		OperatorPermission operatorPermission = new OperatorPermission() ;
		operatorPermission.setSeqNo(
				orginOperatorPermission.getSeqNo()) ;
		operatorPermission.setOpobjectContainerNo(
				orginOperatorPermission.getOpobjectContainerNo()) ;
		operatorPermission.setOpobjectNo(
				orginOperatorPermission.getOpobjectNo()) ;
		operatorPermission.setOperatorContainerNo(
				orginOperatorPermission.getOperatorContainerNo()) ;
		operatorPermission.setOperatorNo(
				orginOperatorPermission.getOperatorNo()) ;
		operatorPermission.setAuth(
				orginOperatorPermission.getAuth()) ;
		operatorPermission.setProductNo(
				orginOperatorPermission.getProductNo()) ;
		operatorPermission.setDomainNo(
				orginOperatorPermission.getDomainNo()) ;
		operatorPermission.setAuditFlag(
				orginOperatorPermission.getAuditFlag()) ;
		operatorPermission.setAuthPerson(
				orginOperatorPermission.getAuthPerson()) ;
		operatorPermission.setAuthDate(
				orginOperatorPermission.getAuthDate()) ;
		operatorPermission.setAuditPerson(
				orginOperatorPermission.getAuditPerson()) ;
		operatorPermission.setAuditDate(
				orginOperatorPermission.getAuditDate()) ;
		// Set through the TimeFrame delegates, the same path that copy(ResultSet) uses.
		operatorPermission.setEffDate(
				orginOperatorPermission.getEffDate()) ;
		operatorPermission.setIneffDate(
				orginOperatorPermission.getIneffDate()) ;
		
		return operatorPermission ;
	}
}
