package com.cyveno.sysmanage.security.spi;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;

import java.sql.Connection;

/**
 * Queries over the organisation model: which operators sit under a user, and which users an
 * operator maps to.
 */
public interface OrgModelInterface {

    /**
     * 获取系统/租户/交易中心/机构/用户下的直属客户的所有操作员
     * @param userNo int
     * @param domainNo int
     * @param userType String 机构/用户类型 若为null或"" 表示所有类型
     * @param conn Connection
     * @return OperatorPrincipal[]
     * @throws FLException
     */
    OperatorPrincipal[] getUserDirectOperators(int userNo, int domainNo, String userType,
        Connection conn) throws FLException;

    /**
     * 获取系统/租户/交易中心/机构/用户下的所有的操作员，包括直属或下级机构或下级用户
     * @param userNo int
     * @param domainNo int
     * @param userType String 机构/用户类型 若为null或"" 表示所有类型
     * @param conn Connection
     * @return OperatorPrincipal[]
     * @throws FLException
     */
    OperatorPrincipal[] getUserAllOperators(int userNo, int domainNo, String userType,
        Connection conn) throws FLException;

    /**
     * 获取系统/租户/交易中心/机构/用户下的[所有的]操作员，包括直属或下级机构或下级用户或虚拟用户的操作员
     * 最底层用户的操作员
     * @param userNo int
     * @param domainNo int
     * @param userType String 机构/用户类型 若为null或"" 表示所有类型
     * @param conn Connection
     * @return OperatorPrincipal[]
     * @throws FLException
     */
    OperatorPrincipal[] getUserAllOperatorsIncludeAbstarctOperators(int userNo, int domainNo,
        String userType, Connection conn) throws FLException;

    /**
     * 获取机构虚拟用户名下的[所有的]操作员，包括直属或下级机构或下级用户或虚拟用户的操作员
     * 最底层用户的操作员
     * @param operator OperatorPrincipal
     * @param domainNo int
     * @param userType String 机构/用户类型 若为null或"" 表示所有类型
     * @param conn Connection
     * @return OperatorPrincipal[]
     * @throws FLException
     */
    OperatorPrincipal[] getAllOperatorsIncludeAbstarctOperators(OperatorPrincipal operator,
        int domainNo, String userType, Connection conn) throws FLException;

    /**
     * 获取当前操作员所对应的所有真实用户
     * @param operatorNo int
     * @param domainNo int
     * @param productNo int
     * @param userType String 机构/用户类型 若为null或"" 表示所有类型
     * @param conn Connection
     * @return int[] 返回多个租户下的用户号码
     * 能够做为操作员的都是最底层的用户，即系统/租户/交易/机构下的最底层机构
     *                  （如柜台/用户）不能做操作员
     * @throws FLException
     */
    int[] getOperatorAllUserNos(int operatorNo, int domainNo, int productNo,
        String userType, Connection conn) throws FLException;

    /**
     * 获取当前操作员所对应的真实用户
     * @param operatorNo int
     * @param domainNo int
     * @param productNo int
     * @param userType String 机构/用户类型 若为null或"" 表示所有类型
     * @param conn Connection
     * @return int[] 返回多个租户下的用户号码
     * @throws FLException
     */
    int[] getOperatorDirectUserNos(int operatorNo, int domainNo, int productNo,
        String userType, Connection conn) throws FLException;

    /**
     * 获取所有租户
     * @param conn Connection
     * @throws FLException
     * @return int[]
     */
    int[] getAllDomainNos(Connection conn)
        throws FLException;
}
