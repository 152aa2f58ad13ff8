/*
 * Implements Operator for member accounts, where the logged-in user and the operator are one
 * account, so each lookup resolves to that account itself. The two query methods read
 * TAB_MEMBER_ACCOUNT rows with status 'T' whose delete_time is null or still in the future,
 * matching emp_no and domain_no, and turn each row into an OperatorInfo. The ancestor and child
 * variants delegate to these two methods, since an account has no parent or child operators here.
 * Both query methods return null on any failure instead of throwing.
 */
package com.cyveno.sysmanage.security.orgmodel.impl;

import com.cyveno.pub.base.FLException;
import com.cyveno.pub.util.DBUtil;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.orgmodel.Operator;
import com.cyveno.sysmanage.security.orgmodel.OperatorInfo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title: 会员操作员</p>
 * <p>Description: 直接返回会员作为操作员。</p>
 */

public class MemberOperator implements Operator {
    /**
     * Holds no fields, so a single instance can be reused for every call.
     */
    public MemberOperator() {
    }

    /**
     * 根据指定的用户，从会员账户表中获取其本身作为操作员。
     *
     * @param userNo 用户序列号。
     * @param userDomain 域序列号。
     * @param namespace 用户命名空间，未使用。
     * @param conn 数据库连接。
     * @return  操作员数组；查询出错时返回null。
     */
    public OperatorInfo[] getUserDirectOperators(int userNo, int userDomain,
                                                 String namespace,
                                                 Connection conn) throws
            FLException {
        // Declared before the try so the finally block can release whatever was opened, even if
        // opening failed and they are still null.
        Statement stmt = null;
        ResultSet resultset = null;
        try {
            // namespace is not used; rows are selected by account number and domain only.
            stmt = conn.createStatement();
            //由于登录人和操作员等同，那么没有用户概念。只需查询操作员即可。
            resultset = stmt.executeQuery(
                    "select emp_no, emp_name, domain_no from TAB_MEMBER_ACCOUNT where status='T' and (delete_time is null or delete_time>CURRENT_TIMESTAMP) and emp_no=" +
                    userNo + " and domain_no=" + userDomain);
            // Only OperatorInfo objects are added, which keeps the typed array conversion below
            // valid.
            List userlist = new ArrayList();
            while (resultset.next()) {
                // Each row fills domain number, name and number from domain_no, emp_name and
                // emp_no; nothing else is set.
                OperatorInfo oprinfo = new OperatorInfo();
                oprinfo.setDomainNo(resultset.getInt("domain_no"));
                oprinfo.setName(resultset.getString("emp_name"));
                oprinfo.setNo(resultset.getInt("emp_no"));
                userlist.add(oprinfo);
            }
            // No matching row gives a zero-length array rather than null.
            OperatorInfo[] childUserArray = (OperatorInfo[]) userlist.toArray(
                    new OperatorInfo[0]);
            return childUserArray;
        }
        catch (Exception ex) {
            // Any exception, SQLException included, is swallowed and null returned, so callers
            // must treat null as failure and an empty array as no account.
            return null;
        }
        finally {
            // Runs on every path; the connection is not handed to freeResource and remains the
            // caller's responsibility.
            DBUtil.freeResource(stmt, resultset);
        }
    }

    /**
     * 账户本身即操作员，没有父、子操作员，故同getUserDirectOperators。
     */
    public OperatorInfo[] getUserOperatorsIncludeAncestor(int userNo,
            int userDomain, String namespace, Connection conn) throws
            FLException {
        // Same result as the direct lookup, including null on failure.
        return getUserDirectOperators(userNo, userDomain, namespace, conn);
    }

    /**
     * 账户本身即操作员，没有父、子操作员，故同getUserDirectOperators。
     */
    public OperatorInfo[] getUserOperatorsIncludeChild(int userNo,
            int userDomain, String namespace, Connection conn) throws
            FLException {
        // Delegates too, so the child lookup returns exactly the direct result.
        return getUserDirectOperators(userNo, userDomain, namespace, conn);
    }

    /**
     * 未实现，始终返回null。
     */
    public int[] getOperatorDirectUserNos(int operatorNo, int operatorDomain,
                                          String namespace, Connection conn) throws
            FLException {
        // Callers have to check for null before using the array.
        return null;
    }

    /**
     * 未实现，始终返回null。
     */
    public int[] getOperatorUserNosIncludeAncestor(int operatorNo,
            int operatorDomain, String namespace, Connection conn) throws
            FLException {
        return null;
    }

    /**
     * 未实现，始终返回null。
     */
    public int[] getOperatorUserNosIncludeChild(int operatorNo,
                                                int operatorDomain,
                                                String namespace,
                                                Connection conn) throws
            FLException {
        return null;
    }

    /**
     * 根据操作员，从会员账户表中获取其本身作为操作员。
     *
     * @param operator 操作员。
     * @param domainNo 域序列号。
     * @param namespace 用户命名空间，未使用。
     * @param conn 数据库连接。
     * @return  操作员数组；查询出错时返回null。
     */
    public OperatorInfo[] getDirectOperators(OperatorPrincipal operator,
                                             int domainNo,
                                             String namespace,
                                             Connection conn) throws
            FLException {
        Statement stmt = null;
        ResultSet resultset = null;
        try {
            // Same query shape as getUserDirectOperators, with the number taken from operator and
            // the domain from domainNo.
            stmt = conn.createStatement();
            //由于登录人和操作员等同，那么没有用户概念。只需查询操作员即可。
            resultset = stmt.executeQuery(
                    "select emp_no, emp_name, domain_no from TAB_MEMBER_ACCOUNT where status='T' and (delete_time is null or delete_time>CURRENT_TIMESTAMP) and emp_no=" +
                    operator.getNo() + " and domain_no=" + domainNo);
            // Collects one OperatorInfo per row before converting to an array.
            List userlist = new ArrayList();
            while (resultset.next()) {
                OperatorInfo oprinfo = new OperatorInfo();
                oprinfo.setDomainNo(resultset.getInt("domain_no"));
                oprinfo.setName(resultset.getString("emp_name"));
                oprinfo.setNo(resultset.getInt("emp_no"));
                userlist.add(oprinfo);
            }
            // An operator without an active member row yields an empty array.
            OperatorInfo[] childUserArray = (OperatorInfo[]) userlist.toArray(
                    new OperatorInfo[0]);
            return childUserArray;
        }
        catch (Exception ex) {
            // Any failure, a null operator failing at operator.getNo() included, returns null
            // instead of throwing.
            return null;
        }
        finally {
            // Releases statement and result set whether the method returned normally or through
            // the catch.
            DBUtil.freeResource(stmt, resultset);
        }
    }

    /**
     * 账户本身即操作员，没有父、子操作员，故同getDirectOperators。
     */
    public OperatorInfo[] getOperatorsIncludeAncestor(OperatorPrincipal operator,
                                          int domainNo, String namespace,
                                          Connection conn) throws FLException {
        // Inherits the null-on-failure result of getDirectOperators.
        return getDirectOperators(operator, domainNo, namespace, conn);
    }

    /**
     * 账户本身即操作员，没有父、子操作员，故同getDirectOperators。
     */
    public OperatorInfo[] getOperatorsIncludeChild(OperatorPrincipal operator,
                                          int domainNo, String namespace,
                                          Connection conn) throws FLException {
        // Same delegation, so the child variant also matches the direct lookup.
        return getDirectOperators(operator, domainNo, namespace, conn);
    }

}
