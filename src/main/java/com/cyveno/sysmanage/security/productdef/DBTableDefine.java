/*
 * Builds the upper-case table and sequence names of the security schema from a few prefixes by
 * string concatenation, so changing a prefix renames every name derived from it. Most names are
 * PREFIX followed by an underscore part and a few use TABF_PREFIX. History, audit, assignment and
 * sequence names add a suffix to an earlier constant. Each value is a constant expression, so the
 * compiler folds the concatenations and inlines the results into callers, which must be recompiled
 * after any change.
 */
package com.cyveno.sysmanage.security.productdef;

/**
 * 
 * 记录表权限对应表名的定义
 * 
 */
public final class DBTableDefine
{
    /**
     * Has no trailing underscore, so every name built on it adds its own, as PREFIX + "_ROLE"
     * gives TAB_ROLE. A value ending in an underscore here would produce names such as TAB__ROLE.
     */
    public static final String PREFIX = "TAB";
    
    /**
     * Unlike PREFIX, this ends in an underscore and is followed directly by the name part:
     * TABF_PREFIX + "OPERATOR_TYPE" gives TABF_OPERATOR_TYPE. Only the operator type and operation
     * object type tables use it. Their sequences are written from PREFIX (PREFIX +
     * "_OPERATOR_TYPE_SEQ" is TAB_OPERATOR_TYPE_SEQ), so they are not the TABF_ table name plus
     * _SEQ.
     */
    public static final String TABF_PREFIX = "TABF_";
    
    /**
     * Evaluates to TAB_AUDIT. Audit names append an underscore part to it, as
     * BSM_AUDIT_OPERATOR_ROLE does to get TAB_AUDIT_OPERATOR_ROLE.
     */
    public static final String BSM_AUDIT_PREFIX = PREFIX + "_AUDIT";
    
    /**************************************************************************
     * 管理员组的SQL表名
     *************************************************************************/
    public static final String BSM_ROLE_GROUP = PREFIX + "_ROLEGROUP";
    
    /**
     * Derived from BSM_ROLE_GROUP, so it is TAB_ROLEGROUP_ASSIGN. The role group part has no
     * underscore between ROLE and GROUP, which keeps it apart from BSM_ROLE (TAB_ROLE).
     */
    public static final String BSM_ROLE_GROUP_ASSIGN = BSM_ROLE_GROUP + "_ASSIGN";
    
    /**************************************************************************
     * 产品信息定义SQL表名
     *************************************************************************/
    public static final String BSM_PRODUCT = PREFIX + "_PRODUCT";
    
    /**
     * Spelled out from PREFIX rather than from BSM_PRODUCT, but the result, TAB_PRODUCT_LOCATION,
     * is the same as BSM_PRODUCT + "_LOCATION".
     */
    public static final String BSM_PRODUCT_LOCATION = PREFIX + "_PRODUCT_LOCATION";
    
    /**************************************************************************
     * 角色信息定义和角色互斥定义SQL表名
     *************************************************************************/
    public static final String BSM_ROLE = PREFIX + "_ROLE";
    
    public static final String BSM_ROLE_MUTEX = PREFIX + "_ROLE_MUTEX";
    
    /**************************************************************************
     * 操作员类型定义SQL表名
     *************************************************************************/
    public static final String BSM_OPERATOR_TYPE = TABF_PREFIX + "OPERATOR_TYPE";
    
    /**************************************************************************
     * 操作员分组定义SQL表名
     *************************************************************************/
    public static final String BSM_OPERATOR_CONTAINER = PREFIX + "_OPERATOR_CONTAINER";
    
    /**************************************************************************
     * 操作员角色定义SQL表名
     *************************************************************************/
    public static final String BSM_OPERATOR_ROLE = PREFIX + "_OPERATOR_ROLE";
    
    /**
     * A history table takes _HIS on the live table's name, so this is TAB_OPERATOR_ROLE_HIS. The
     * same rule gives TAB_OPERATOR_ROLEGROUP_HIS, TAB_OPOBJECT_ROLE_HIS and
     * TAB_OPOBJECT_OPERATOR_HIS below.
     */
    public static final String BSM_OPERATOR_ROLE_HIS = BSM_OPERATOR_ROLE + "_HIS";
    
    /**
     * Not BSM_OPERATOR_ROLE with a suffix: it is the audit prefix followed by the same
     * OPERATOR_ROLE part, giving TAB_AUDIT_OPERATOR_ROLE.
     */
    public static final String BSM_AUDIT_OPERATOR_ROLE = BSM_AUDIT_PREFIX + "_OPERATOR_ROLE";
    
    /**************************************************************************
     * 操作员组定义SQL表名
     *************************************************************************/
    public static final String BSM_OPERATOR_ROLEGROUP = PREFIX + "_OPERATOR_ROLEGROUP";
    
    /**
     * Because this is derived from BSM_OPERATOR_ROLEGROUP, changing that constant's value also
     * renames this history table. The same holds for each _HIS and _SEQ name built from another
     * constant.
     */
    public static final String BSM_OPERATOR_ROLEGROUP_HIS = BSM_OPERATOR_ROLEGROUP + "_HIS";
    
    /**************************************************************************
     * 操作对象类型定义SQL表名
     *************************************************************************/
    public static final String BSM_OPOBJECT_TYPE = TABF_PREFIX + "OPOBJECT_TYPE";
    
    /**************************************************************************
     * 操作对象分组定义SQL表名
     *************************************************************************/
    public static final String BSM_OPOBJECT_CONTAINER = PREFIX + "_OPOBJECT_CONTAINER";
    
    /**************************************************************************
     * 操对象角色定义SQL表
     *************************************************************************/
    public static final String BSM_OPOBJECT_ROLE = PREFIX + "_OPOBJECT_ROLE";
    
    public static final String BSM_OPOBJECT_ROLE_HIS = BSM_OPOBJECT_ROLE + "_HIS";
    
    /**************************************************************************
     * 操对象角色成员定义SQL表
     *************************************************************************/
    public static final String BSM_OPOBJECT_OPERATOR = PREFIX + "_OPOBJECT_OPERATOR";
    
    /**
     * Gives TAB_OPOBJECT_OPERATOR_HIS. Its sequence further down is built the same way, from
     * BSM_OPOBJECT_OPERATOR, as TAB_OPOBJECT_OPERATOR_SEQ.
     */
    public static final String BSM_OPOBJECT_OPERATOR_HIS = BSM_OPOBJECT_OPERATOR + "_HIS";
    
    /**************************************************************************
     * 操对象角色成对授权定义SQL表名
     *************************************************************************/
    public static final String BSM_OPOBJECT_AUTH = PREFIX + "_OPOBJECT_AUTH";
    
    /**************************************************************************
     * 菜单定义SQL表名
     *************************************************************************/
    public static final String BSM_MENU = PREFIX + "_MENU";
    
    /**************************************************************************
     * URL定义SQL表名
     *************************************************************************/
    public static final String BSM_MENU_URL = PREFIX + "_MENU_URL";
    
    /**************************************************************************
     * 员工的账号定义SQL表名
     *************************************************************************/
    public static final String BSM_EMPLOYEE_ACCOUNT = PREFIX + "_EMPLOYEE_ACCOUNT";
    
    /**************************************************************************
     * 域SQL表名
     *************************************************************************/
    public static final String BSM_DOMAIN = PREFIX + "_DOMAIN";
    
    /**************************************************************************
     * 产品订购SQL表名
     *************************************************************************/
    public static final String BSM_PRODUCT_ORDER = PREFIX + "_PRODUCT_ORDER";
    
    /**************************************************************************
     * 操作员类型定义SQL序列
     *************************************************************************/
    public static final String BSM_OPERATOR_TYPE_SEQ = PREFIX + "_OPERATOR_TYPE_SEQ";
    
    /**************************************************************************
     * 操作对象类型定义SQL序列
     *************************************************************************/
    public static final String BSM_OPOBJECT_TYPE_SEQ = PREFIX + "_OPOBJECT_TYPE_SEQ";
    
    /**************************************************************************
     * 操作员分组定义SQL序列
     *************************************************************************/
    public static final String BSM_OPERATOR_CONTAINER_SEQ = BSM_OPERATOR_CONTAINER + "_SEQ";
    
    /**************************************************************************
     * 操作对象分组定义SQL序列
     *************************************************************************/
    public static final String BSM_OPOBJECT_CONTAINER_SEQ = BSM_OPOBJECT_CONTAINER + "_SEQ";
    
    /**************************************************************************
     * 菜单定义SQL序列
     *************************************************************************/
    public static final String BSM_MENU_SEQ = BSM_MENU + "_SEQ";
    
    /**************************************************************************
     * 角色类型定义SQL序列
     *************************************************************************/
    public static final String BSM_ROLE_SEQ = BSM_ROLE + "_SEQ";
    
    /**************************************************************************
     * 管理员组定义SQL序列
     *************************************************************************/
    public static final String BSM_ROLEGROUP_SEQ = BSM_ROLE_GROUP + "_SEQ";
    
    /**************************************************************************
     * 操对象角色定义SQL序列
     *************************************************************************/
    public static final String BSM_OPOBJECT_ROLE_SEQ = BSM_OPOBJECT_ROLE + "_SEQ";
    
    /**************************************************************************
     * 操对象角色成员定义SQL序列
     *************************************************************************/
    public static final String BSM_OPOBJECT_OPERATOR_SEQ = BSM_OPOBJECT_OPERATOR + "_SEQ";
    
    /**************************************************************************
     * 操作员角色定义SQL序列
     *************************************************************************/
    public static final String BSM_OPERATOR_ROLE_SEQ = BSM_OPERATOR_ROLE + "_SEQ";
    
    /**************************************************************************
     * 操作员组定义SQL序列
     *************************************************************************/
    public static final String BSM_OPERATOR_ROLEGROUP_SEQ = BSM_OPERATOR_ROLEGROUP + "_SEQ";
    
    /**************************************************************************
     * 会员的账号定义SQL表名
     *************************************************************************/
    public static final String BSM_MEMBER_ACCOUNT = PREFIX + "_MEMBER_ACCOUNT";
}
