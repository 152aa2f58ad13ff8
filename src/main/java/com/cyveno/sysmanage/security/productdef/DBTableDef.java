/*
 * Collects the lower-case database table names used by the security module as public string
 * constants, one per table, with no methods and no state. Each value is a compile-time constant,
 * so Java copies it into every class that reads it, and a changed value only reaches those callers
 * once they are recompiled.
 */
package com.cyveno.sysmanage.security.productdef;

/**
 * 记录表权限对应表名的定义
 */
public final class DBTableDef
{
    public static final String BSM_PROP = "bsm_prop"; // 属性
    
    public static final String BSM_PROXY = "bsm_proxy"; // 代理
    
    public static final String BSM_ORGANIZATION = "bsm_organization"; // 组织
    
    public static final String BSM_ORG_DIMENSION = "bsm_org_dimension"; // 组织维度
    
    public static final String BSM_ORG_ROLE = "bsm_org_role"; // 组织角色
    
    public static final String BSM_ORG_PROP = "bsm_org_prop"; // 组织属性
    
    public static final String BSM_ORG_RIGHT = "bsm_org_right"; // 组织权限
    
    /**
     * Each audit table is named bsm_audit_ plus the base table's name without its bsm_ prefix, so
     * bsm_org_role pairs with bsm_audit_org_role. The same pattern holds for every audit constant
     * in this class.
     */
    public static final String BSM_AUDIT_ORG_ROLE = "bsm_audit_org_role"; // 审计组织角色
    
    public static final String BSM_AUDIT_ORG_RIGHT = "bsm_audit_org_right"; // 审计组织权限
    
    /**
     * The bsm_position_* tables and the bsm_post_* tables are two separate sets with the same
     * suffixes (prop, right, proxy, role) and their own audit tables. Their trailing comments use
     * the same word for both sets, so choose by the table name.
     */
    public static final String BSM_POSITION = "bsm_position"; // 职位
    
    public static final String BSM_POSITION_RIGHT = "bsm_position_right"; // 岗位权限
    
    public static final String BSM_POSITION_PROXY = "bsm_position_proxy"; // 岗位代理
    
    public static final String BSM_POSITION_PROP = "bsm_position_prop"; // 岗位属性
    
    public static final String BSM_POSITION_ROLE = "bsm_position_role"; // 岗位角色
    
    public static final String BSM_AUDIT_POSITION_ROLE = "bsm_audit_position_role"; // 岗位角色审计
    
    public static final String BSM_AUDIT_POSITION_RIGHT = "bsm_audit_position_right"; // 岗位权限审计
    
    public static final String BSM_POST = "bsm_post"; // 岗位
    
    public static final String BSM_POST_PROP = "bsm_post_prop"; // 岗位属性
    
    public static final String BSM_POST_RIGHT = "bsm_post_right"; // 岗位权限
    
    public static final String BSM_POST_ROLE = "bsm_post_role"; // 岗位角色定义
    
    public static final String BSM_POST_PROXY = "bsm_post_proxy"; // 岗位代理
    
    public static final String BSM_AUDIT_POST_ROLE = "bsm_audit_post_role"; // 岗位角色审计
    
    public static final String BSM_AUDIT_POST_RIGHT = "bsm_audit_post_right"; // 岗位权限审计
    
    public static final String BSM_DOMAIN = "bsm_domain"; // 域
    
    public static final String BSM_VIRTUAL_DOMAIN = "bsm_virtual_domain"; // 虚拟域
    
    public static final String BSM_AGENT = "bsm_agent"; // 代办
    
    public static final String BSM_PRODUCT = "bsm_product"; // 服务产品
    
    public static final String BSM_PRODUCT_LOCATION = "bsm_product_location"; // 服务产品部署位置
    
    public static final String BSM_DOMAIN_PRODUCT = "bsm_domain_product"; // 域与产品对应表
    
    public static final String BSM_RIGHT = "bsm_right"; // 权限
    
    public static final String BSM_ROLE = "bsm_role"; // 角色
    
    public static final String BSM_ROLE_RIGHT = "bsm_role_right"; // 角色权限
    
    public static final String BSM_AUDIT_ROLE_RIGHT = "bsm_audit_role_right"; // 角色权限审计
    
    public static final String BSM_EMP_PROP = "bsm_emp_prop"; // 员工属性
    
    /**
     * Unlike the other constants, this one has no bsm_ prefix. Its value, tab_employee_account, is
     * the lower-case form of DBTableDefine.BSM_EMPLOYEE_ACCOUNT (TAB_EMPLOYEE_ACCOUNT).
     */
    public static final String BSM_EMPLOYEE = "tab_employee_account"; // 员工
    
    public static final String BSM_EMP_RIGHT = "bsm_emp_right"; // 员工权限
    
    public static final String BSM_EMP_ROLE = "bsm_emp_role"; // 员工角色
    
    public static final String BSM_EMP_SMS = "bsm_emp_sms"; // 员工SMS
    
    public static final String BSM_AUDIT_EMP_RIGHT = "bsm_audit_emp_right"; // 员工权限审计
    
    public static final String BSM_AUDIT_EMP_ROLE = "bsm_audit_emp_role"; // 员工角色审计
    
    public static final String BSM_DICTTABLE_DEF = "bsm_dicttable_def"; // 字典表定义
    
    public static final String BSM_DICT_DEF = "bsm_dict_def"; // 字典定义
    
    public static final String BSM_URL = "bsm_url"; // 权限相关URL
    
    public static final String BSM_LOG = "bsm_log"; // 日志
    
    public static final String BSM_SESSION = "bsm_session"; // 权限相关session
    
    public static final String BSM_EMP_MAIL = "bsm_emp_mail"; // 员工邮箱
    
    public static final String BSM_IDENTIFIER = "bsm_identifier"; // 设备信息
}
