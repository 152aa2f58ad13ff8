/*
 * Serializable value holder for one role: its number, name, full number, domain number, product
 * number, base role number and parent role number, each read and written through a plain getter
 * and setter. Two static factories build a role from a number and a domain: a concrete role keeps
 * the number as given, while a product abstract role stores the negated number. copy overwrites
 * every field of this object from another instance.
 */
package com.cyveno.sysmanage.security.om;

import java.io.Serializable;

/**
 * <p>Title: 角色主类</p>
 * <p>Description: OM元素的角色主类，所有的角色都应该与这个类关联，
 * 即，所有OM中的角色元素都应该有一个RolePrincipal对象作为使用。</p>
 */
public class RolePrincipal implements Serializable {
    //定义角色序列号
    private int no = 0;
    //定义角色名称
    private String name = null;
    //定义角色的全名称
    private String fullNo = null;
    //定义域类型。
    private int domainNo = EnumSpecialNum.ALL.toInt();
    //定义产品序列号。
    private int productNo = 0;
    //定义基本角色的序列号
    private int base = -1;
    //定义父角色的序列号
    private int parentRoleNo = EnumSpecialNum.NONE.toInt();

    //角色中的产品内角色号不超过99
    public static final int MAX_INNER_NO = 99;
    //角色中的产品号不超过999
    public static final int MAX_PRODUCT_NO = 999;

    /**
     * 獲取角色名稱。
     */
    public String getName() {
        return name;
    }

    /**
     * 設定角色名稱。
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 獲取角色的全名稱。
     */
    public String getFullNo() {
        return fullNo;
    }

    /**
     * 設定角色的全名稱。
     */
    public void setFullNo(String fullNo) {
        this.fullNo = fullNo;
    }

    /**
     * 獲取域號（註冊域）。
     */
    public int getDomainNo() {
        return domainNo;
    }

    /**
     * 設定域號（註冊域）。
     */
    public void setDomainNo(int domainNo) {
        this.domainNo = domainNo;
    }

    /**
     * 獲取產品序列號。
     */
    public int getProductNo() {
        return productNo;
    }

    /**
     * 設定產品序列號。
     */
    public void setProductNo(int productNo) {
        this.productNo = productNo;
    }

    /**
     * 獲取基本角色編號。
     */
    public int getBase() {
        return base;
    }

    /**
     * 設定基本角色編號。
     */
    public void setBase(int base) {
        this.base = base;
    }

    /**
     * 獲取父角色編號。
     */
    public int getParentRoleNo() {
        return parentRoleNo;
    }

    /**
     * 設定父角色編號。
     */
    public void setParentRoleNo(int parentRoleNo) {
        this.parentRoleNo = parentRoleNo;
    }

    /**
     * 獲取角色編號。
     */
    public int getNo() {
        return no;
    }

    /**
     * 設定角色編號。
     */
    public void setNo(int no) {
        this.no = no;
    }

    /**
     * 構造函數。
     * @param no 序列號
     * @param domainNo 域號（註冊域）
     */
    public RolePrincipal(int no, int domainNo) {
        // Only no and domainNo are set here; name and fullNo stay null, productNo 0, base -1 and
        // parentRoleNo the NONE value of EnumSpecialNum.
        setNo(no);
        setDomainNo(domainNo);
    }

    /**
     * 構造函數。
     */
    public RolePrincipal() {
    }

    /**
     * 創建一個具體角色。
     * @param no 標識號
     * @param domainNo 域號（註冊域標識）
     * @return 具體角色
     */
    public static RolePrincipal createConcreteRole(int no, int domainNo) {
        // The number is stored unchanged, so a positive argument gives a positive no.
        return new RolePrincipal(no, domainNo);
    }

    /**
     * 創建一個抽象角色。
     * @param no 絕對值為產品編號
     * @param domainNo 域號（註冊域標識）
     * @return 抽象角色
     */
    public static RolePrincipal createProductAbstractRole(int no, int domainNo) {
        // Example: no 12 is stored as -12. A negative argument comes out positive, and
        // Integer.MIN_VALUE negates to itself.
        return new RolePrincipal( -no, domainNo);
    }

    /**
     * 將參數中的RolePrincipal角色的屬性值複製到本對象上。
     * @param roleValue RolePrincipal
     */
    public void copy(RolePrincipal roleValue) {
        // All seven fields are overwritten, null name or fullNo included. A null roleValue throws
        // NullPointerException at the first getter, before any field has changed.
        setNo(roleValue.getNo());
        setDomainNo(roleValue.getDomainNo());
        setName(roleValue.getName());
        setFullNo(roleValue.getFullNo());
        setBase(roleValue.getBase());
        setParentRoleNo(roleValue.getParentRoleNo());
        setProductNo(roleValue.getProductNo());
    }

}
