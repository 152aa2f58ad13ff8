package com.cyveno.sysmanage.security.om;

import com.cyveno.pub.base.SysException;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * 角色和权限定义之间的关系表.
 * @hibernate.class table="tb_role_permission"
 */
public class RolePermission implements Serializable {
    /**
     * Primary key, generated natively as tagged on getSeqNo.
     */
    private int seqNo;

    /**
     * 操作权限受控资源的 所属容器.
     * 所有的资源都属于某一个容器的，一般来说属于资源表.
     * 本字段，一般对应于其 表显示名称键 记录在数据库中.
     * 具体可参考tb_prd_resource_container表.
     */
    private int opobjectContainerNo;

    /**
     * 权限定义所属的 受控资源编号.
     * 这是本权限针对的Controtable的主键.
     * 也就是，本权限，对应一个具体的记录，进行想过的权限控制.
     */
    private int opobjectNo;

    /**
     * 角色编号 针对哪个角色进行此操作的.
     */
    private int roleNo;

    /**
     * 权限;本权限，针对 operation的定义
     * 是对所有窗口中的操作的一个统一定义.
     * 归纳而言，所有的操作定义，都由一个权限的.
     * 二进制组合来描述.
     * 具体可以参考EnumPermission类.
     */
    private int auth;

    /**
     * 所属产品编号  本资源定义和成为，在哪个产品中使用.
     */
    private int productNo;

    /**
     * 所属域 本资源是在 哪种域环境中使用.
     */
    private int domainNo;

    /**
     * 稽核标志
     */
    private EnumAuditFlag auditFlag = EnumAuditFlag.NOTAUDITED;

    private String authPerson;

    private Date authDate;

    private String auditPerson;

    private Date auditDate;

    /**
     * @return 权限定义
     * @hibernate.property column="opobject_container_no" type="int"
     * 权限 ：表示 显示名称键 对照字典
     * not-null="true"
     */
    public int getOpobjectContainerNo() {
        return opobjectContainerNo;
    }
    public void setOpobjectContainerNo(int opobjectContainerNo) {
        this.opobjectContainerNo = opobjectContainerNo;
    }
    /**
     * @return 资源在所在各自的容器中的 主键.
     * @hibernate.property column="opobject_no" type="int"
     * not-null="true"
     */
    public int getOpobjectNo() {
        return opobjectNo;
    }
    public void setOpobjectNo(int opobjectNo) {
        this.opobjectNo = opobjectNo;
    }
    public int getRoleNo() {
        return roleNo;
    }
    public void setRoleNo(int roleNo) {
        this.roleNo = roleNo;
    }

    /**
     * auth表示权限，从最低位开始，分别表示1：可视，2：可访问，4:可修改等。具有可修改权限。
     * 一定也可以被读取可显示的权限.
     * 两个权限的包含关系如此，对于是否用，在代码上作检测.
     * 而不是DAO层，约束.
     * 更多权限，可以依次扩充.
     * 当然注意，一共也就是int类型，对应32位.
     * @return auth
     * @hibernate.property column="auth" type="int" not-null="true"
     */
    public int getAuth() {
        // Bits are combined by OR; for example, visible plus accessible plus modifiable gives
        // 1|2|4 = 7. This class stores any int unchecked, so a value such as 4 alone is kept as
        // is.
        return auth;
    }
    public void setAuth(int auth) {
        this.auth = auth;
    }
    /**
     * 获取表示该资源定义都属于哪个产品的
     *
     * @return 表示该记录都属于哪个产品的
     * @hibernate.property column="product_no" type="int" not-null="true"
     */
    public int getProductNo() {
        return productNo;
    }
    /**
     * @param productNo
     *            表示该记录都属于哪个产品的
     */
    public void setProductNo(int productNo) {
        this.productNo = productNo;
    }
    /**
     * 是哪种域  权限的作用域默认是这种环境域.
     * @return 是哪种域
     * @hibernate.property column="domain_no" type="int" not-null="true"
     */
    public int getDomainNo() {
        return domainNo;
    }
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
     *
     * @param auditFlag
     *            稽核标志
     */
    public void setAuditFlag(EnumAuditFlag auditFlag) {
        this.auditFlag = auditFlag;
    }

    /**
     * 字段内容:授权人 操作者 创建人
     *
     * @return 操作者
     * @hibernate.property column="auth_person" type="java.lang.String"
     */
    public String getAuthPerson() {
        return authPerson;
    }

    /**
     * @param authPerson
     *            授权人
     */
    public void setAuthPerson(String authPerson) {
        this.authPerson = authPerson;
    }

    /**
     * 字段内容: 操作时间 创建时间
     *
     * @return 操作时间
     * @hibernate.property column="auth_date" type="java.util.Date"
     */
    public Date getAuthDate() {
        return authDate;
    }

    /**
     * @param authDate
     *            操作时间
     */
    public void setAuthDate(Date authDate) {
        this.authDate = authDate;
    }

    /**
     * 字段内容:2 稽核员
     *
     * @return 稽核员
     * @hibernate.property column="audit_person" type="java.lang.String"
     */
    public String getAuditPerson() {
        return auditPerson;
    }

    /**
     * @param auditPerson
     *            稽核人
     */
    public void setAuditPerson(String auditPerson) {
        this.auditPerson = auditPerson;
    }

    /**
     * 字段内容 2 稽核时间
     *
     * @return 稽核时间
     * @hibernate.property column="audit_date" type="java.util.Date"
     */
    public Date getAuditDate() {
        return auditDate;
    }

    /**
     * @param auditDate
     *            稽核时间
     */
    public void setAuditDate(Date auditDate) {
        this.auditDate = auditDate;
    }
    /**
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
     * Reads the current row only. Int columns that are SQL NULL become 0, and string and timestamp
     * columns become null. This class holds no validity dates, so no date range is read.
     */
    public static RolePermission copy(ResultSet rs) throws SQLException,
            SysException {
        RolePermission rp = new RolePermission();
        rp.setSeqNo(rs.getInt("seq_no"));
        rp.setOpobjectContainerNo(rs.getInt("opobject_container_no"));
        rp.setOpobjectNo(rs.getInt("opobject_no"));
        rp.setRoleNo(rs.getInt("role_no"));
        rp.setAuth(rs.getInt("auth"));
        rp.setProductNo(rs.getInt("product_no"));
        rp.setDomainNo(rs.getInt("domain_no"));
        // The stored int is converted to the enum here.
        rp.setAuditFlag(EnumAuditFlag.valueOf(rs.getInt("audit_flag")));
        rp.setAuthPerson(rs.getString("auth_person"));
        rp.setAuthDate(rs.getTimestamp("auth_date"));
        rp.setAuditPerson(rs.getString("audit_person"));
        rp.setAuditDate(rs.getTimestamp("audit_date"));
        return rp;
    }

    /**
     * Field-by-field copy that also keeps seqNo, so the copy names the same row. The Date objects
     * are shared by reference, not cloned: changing a date on one changes it on the other. A null
     * argument fails with a NullPointerException.
     */
    public static RolePermission copy(RolePermission rp) {
        RolePermission nrp = new RolePermission();
        nrp.setSeqNo(rp.getSeqNo());
        nrp.setOpobjectContainerNo(rp.getOpobjectContainerNo());
        nrp.setOpobjectNo(rp.getOpobjectNo());
        nrp.setRoleNo(rp.getRoleNo());
        nrp.setAuth(rp.getAuth());
        nrp.setProductNo(rp.getProductNo());
        nrp.setDomainNo(rp.getDomainNo());
        nrp.setAuditFlag(rp.getAuditFlag());
        nrp.setAuthPerson(rp.getAuthPerson());
        nrp.setAuthDate(rp.getAuthDate());
        nrp.setAuditPerson(rp.getAuditPerson());
        nrp.setAuditDate(rp.getAuditDate());
        return nrp;
    }
}
