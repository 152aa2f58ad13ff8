package com.cyveno.sysmanage.security.om;

import com.cyveno.pub.base.SysException;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * 操作员/角色关联
 * @hibernate.class table="tb_operator_role"
 */
public class OperatorRole implements Serializable, TimeframeAware {

    /**
     * Primary key, generated natively on insert, as tagged on getSeqNo. It stays 0 until the row
     * is saved or loaded through copy.
     */
    private int seqNo;

    /**
     * 角色编号
     */
    private int roleNo;

    /**
     * 操作员所属的容器的编号
     */
    private int operatorContainerNo;

    /**
     * 操作员编号
     */
    private int operatorNo;

    /**
     * 所属产品编号
     */
    private int productNo;

    /**
     * 所属域
     */
    private int domainNo;

    /**
     * 稽核信息
     */
    private EnumAuditFlag auditFlag = EnumAuditFlag.NOTAUDITED;
    /**
     * These four audit columns carry no not-null tag, so they may be null. They are also null on a
     * new object until set.
     */
    private String authPerson;
    private Date authDate;
    private String auditPerson;
    private Date auditDate;

    /**
     * 有效日期范围
     */
    private final TimeFrame activeTimeRange = new TimeFrame();

    /**
     * @return 角色编号
     */
    public int getRoleNo() {
        return roleNo;
    }

    /**
     * @param roleNo 角色编号
     */
    public void setRoleNo(int roleNo) {
        this.roleNo = roleNo;
    }

    /**
     * @return 操作员容器编号
     * @hibernate.property column="operator_container_no" type="int"
     * not-null="true"
     */
    public int getOperatorContainerNo() {
        return operatorContainerNo;
    }

    /**
     * @param container 操作员容器编号
     */
    public void setOperatorContainerNo(int container) {
        this.operatorContainerNo = container;
    }

    /**
     * @return 操作员编号
     * @hibernate.property column="operator_no" type="int"
     * not-null="true"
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
     * 获取表示该记录都属于哪个产品的
     * @return 表示该记录都属于哪个产品的
     * @hibernate.property column="product_no" type="int"
     * not-null="true"
     */
    public int getProductNo() {
        return productNo;
    }

    /**
     * @param productNo 表示该记录都属于哪个产品的
     */
    public void setProductNo(int productNo) {
        this.productNo = productNo;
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
     * 字段内容:2 稽核员
     * @return 稽核员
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
     * @param effDate 生效日期
     * @hibernate.property column="eff_date" type="java.util.Date"
     * not-null="true"
     */
    public void setEffDate(Date effDate) {
        // The eff_date mapping sits on this setter because the value has no field of its own here.
        // It is stored in activeTimeRange and read back through getEffDate.
        activeTimeRange.setEffDate(effDate);
    }

    /**
     * @param ineffDate 失效日期
     * @hibernate.property column="ineff_date" type="java.util.Date"
     * not-null="true"
     */
    public void setIneffDate(Date ineffDate) {
        activeTimeRange.setIneffDate(ineffDate);
    }

    /**
     * @return 生效日期
     */
    public Date getEffDate() {
        return activeTimeRange.getEffDate();
    }

    /**
     * @return 失效日期
     */
    public Date getIneffDate() {
        return activeTimeRange.getIneffDate();
    }

    /**
     * 判断在给定时间是否处于有效日期范围内.
     * @param nowDate
     * @return boolean
     */
    public boolean isAvaiableNow(Date nowDate) {
        // The result depends entirely on the dates held in activeTimeRange, so set both dates
        // before calling this.
        return activeTimeRange.isAvaiable(nowDate);
    }

    /**
     * ID-Operator和Role中间表的主键.
     * @return 主键
     * @hibernate.property column="seq_no" type="int" not-null="true"
     * @hibernate.id generator-class="native"
     */
    public int getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }

    /**
     * Builds an object from the current row only and does not advance the cursor. By JDBC rules, a
     * SQL NULL in an int column comes back as 0, and in a string or timestamp column as null. If
     * anything throws, no partly filled object is returned.
     */
    public static OperatorRole copy(ResultSet rs) throws SQLException,
            SysException {
        OperatorRole _or = new OperatorRole();
        _or.setSeqNo(rs.getInt("seq_no"));
        _or.setRoleNo(rs.getInt("role_no"));
        _or.setOperatorContainerNo(rs.getInt("operator_container_no"));
        _or.setOperatorNo(rs.getInt("operator_no"));
        _or.setProductNo(rs.getInt("product_no"));
        _or.setDomainNo(rs.getInt("domain_no"));
        // The stored int is turned into an EnumAuditFlag here. A value outside the enum's codes
        // cannot be kept as a raw number.
        _or.setAuditFlag(EnumAuditFlag.valueOf(rs.getInt("audit_flag")));
        _or.setAuthPerson(rs.getString("auth_person"));
        // getTimestamp keeps the time of day. The resulting Timestamp is stored directly as a
        // java.util.Date.
        _or.setAuthDate(rs.getTimestamp("auth_date"));
        _or.setAuditPerson(rs.getString("audit_person"));
        _or.setAuditDate(rs.getTimestamp("audit_date"));
        // Both dates go into activeTimeRange, so isAvaiableNow sees them as soon as copy returns.
        _or.setEffDate(rs.getTimestamp("eff_date"));
        _or.setIneffDate(rs.getTimestamp("ineff_date"));
        return _or;
    }
}
