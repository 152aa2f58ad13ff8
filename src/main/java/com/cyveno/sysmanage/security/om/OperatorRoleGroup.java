/*
 * Holds one link between an operator, known by container number plus operator number, and a role
 * group inside a domain, with who authorized and audited the link and when, and the dates between
 * which it applies. Instances are filled through the setters or by copy, which reads the current
 * row of a JDBC result set column by column. The two validity dates live in an internal TimeFrame
 * instead of plain fields, so their accessors and isAvaiableNow all delegate to that one object.
 */
package com.cyveno.sysmanage.security.om;

import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.pub.base.SysException;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class OperatorRoleGroup implements Serializable,TimeframeAware {

    private static final Log log = LogConfig.getLog(OperatorRoleGroup.class);

    /**
     * Row sequence number, filled from the seq_no column by copy; it stays 0 until set.
     */
    private int seqNo;

    /**
     * Number of the linked role group, read from role_group_no by copy.
     */
    private int roleGroupNo;
    /**
     * 操作员编号
     */
    private int operatorNo;

    /**
     * 关联的容器编号
     */
    private int operatorContainerNo;

    /**
     * 所属域
     */
    private int domainNo;

    /**
     * 稽核信息
     */
    private EnumAuditFlag auditFlag = EnumAuditFlag.NOTAUDITED;
    /**
     * Person who created or authorized the link; null when the column is SQL NULL, because
     * getString returns null for that.
     */
    private String authPerson;
    private String auditPerson;
    /**
     * copy stores the java.sql.Timestamp from the row directly, which works because Timestamp
     * extends java.util.Date.
     */
    private Date authDate;
    private Date auditDate;

    /**
     * 有效日期范围
     */
    private final TimeFrame timeFrame = new TimeFrame();

    /**
     * The timeFrame field is final, so the date setters change the dates inside the same object
     * and never replace it.
     */
    public void setEffDate(Date effDate){
        this.timeFrame.setEffDate(effDate);
    }
    public void setIneffDate(Date ineffDate){
        this.timeFrame.setIneffDate(ineffDate);
    }
    public Date getEffDate(){
        return this.timeFrame.getEffDate();
    }
    public Date getIneffDate(){
        return this.timeFrame.getIneffDate();
    }
    /**
     * The answer comes wholly from TimeFrame.isAvaiable for the instant the caller passes, so the
     * check can be made for any moment, not only the current one.
     */
    public boolean isAvaiableNow(Date nowDatetime){
        return this.timeFrame.isAvaiable(nowDatetime);
    }
    /**
     * @return 角色组编号
     * @hibernate.property column="role_group_no" type="int"
     */
    public int getRoleGroupNo() {
        return roleGroupNo;
    }
    /**
     * @param groupNo
     *            角色组编号
     */
    public void setRoleGroupNo(int groupNo) {
        this.roleGroupNo = groupNo;
    }
    /**
     * @return 操作员编号
     * @hibernate.property column="operator_no" type="int"
     */
    public int getOperatorNo() {
        return operatorNo;
    }

    /**
     * @param operatorNo 操作员编号
     */
    public void setOperatorNo(int operatorNo) {
        this.operatorNo = operatorNo;
    }


    /**
     * @return 操作员容器编号
     * @hibernate.property column="operator_container_no" type="int"
     */
    public int getOperatorContainerNo() {
        return operatorContainerNo;
    }

    /**
     * @param container 操作员所在的容器no
     */
    public void setOperatorContainerNo(int container) {
        this.operatorContainerNo = container;
    }


    /**
     * 是哪种域
     * @return 是哪种域
     * @hibernate.property column="domain_no" type="int"
     * not-null="true"
     */
    public int getDomainNo() {
        return domainNo;
    }

    /**
     * @param domainNo 是哪种域
     */
    public void setDomainNo(int domainNo) {
        this.domainNo = domainNo;
    }


    /**
     * @return 稽核标志(0-未稽核，1-已经稽核，2-不稽核).
     * @hibernate.property column="audit_flag" type="int" not-null="true"
     */
    public EnumAuditFlag getAuditFlag() {
        return auditFlag;
    }

    /**
     * 字段内容:稽核标志(0,1,2)
     * @param auditFlag 稽核标志
     */
    public void setAuditFlag(EnumAuditFlag auditFlag) {
        this.auditFlag = auditFlag;
    }

    /**
     * 字段内容:授权人 操作者 创建人
     * @return 操作者
     * @hibernate.property column="auth_person" type="java.lang.String"
     */
    public String getAuthPerson() {
        return authPerson;
    }

    /**
     * @param authPerson 授权人
     */
    public void setAuthPerson(String authPerson) {
        this.authPerson = authPerson;
    }

    /**
     * @return 稽核人
     * @hibernate.property column="audit_person" type="java.lang.String"
     */
    public String getAuditPerson() {
        return auditPerson;
    }

    /**
     * @param auditPerson 稽核人
     */
    public void setAuditPerson(String auditPerson) {
        this.auditPerson = auditPerson;
    }

    /**
     * 字段内容: 操作时间  创建时间
     * @return 操作时间
     * @hibernate.property column="auth_date" type="java.util.Date"
     */
    public Date getAuthDate() {
        return authDate;
    }

    /**
     * @param authDate 操作时间
     */
    public void setAuthDate(Date authDate) {
        this.authDate = authDate;
    }


    /**
     * 字段内容 2 稽核时间
     * @return 稽核时间
     * @hibernate.property column="audit_date" type="java.util.Date"
     */
    public Date getAuditDate() {
        return auditDate;
    }

    /**
     * @param auditDate 稽核时间
     */
    public void setAuditDate(Date auditDate) {
        this.auditDate = auditDate;
    }

    /**
     * Reads the row the cursor already points at, so the caller must call rs.next() first; this
     * method never moves the cursor. Integer columns that are SQL NULL come back as 0 from getInt.
     */
    public static OperatorRoleGroup copy(ResultSet rs) throws SQLException,
                SysException {
        OperatorRoleGroup og = new OperatorRoleGroup();
        og.setSeqNo(rs.getInt("seq_no"));
        og.setRoleGroupNo(rs.getInt("role_group_no"));
        og.setOperatorNo(rs.getInt("operator_no"));
        og.setOperatorContainerNo(rs.getInt("operator_container_no"));
        og.setDomainNo(rs.getInt("domain_no"));
        // The stored int is turned into the enum here; any exception from EnumAuditFlag.valueOf
        // passes straight out of copy, so the caller gets no partly filled object.
        og.setAuditFlag(EnumAuditFlag.valueOf(rs.getInt("audit_flag")));
        og.setAuthPerson(rs.getString("auth_person"));
        og.setAuthDate(rs.getTimestamp("auth_date"));
        og.setAuditPerson(rs.getString("audit_person"));
        og.setAuditDate(rs.getTimestamp("audit_date"));
        // The validity dates go through the setters into timeFrame, so they are the values
        // isAvaiableNow later checks.
        og.setEffDate(rs.getTimestamp("eff_date"));
        og.setIneffDate(rs.getTimestamp("ineff_date"));
        return og;
    }
    public int getSeqNo() {
        return seqNo;
    }
    /**
     *
     * @param seqNo 流水号
     */
    public void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }

}
