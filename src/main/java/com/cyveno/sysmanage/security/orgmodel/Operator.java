package com.cyveno.sysmanage.security.orgmodel;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;

import java.sql.Connection;

/**
 * <p>Title: 人员探测算法接口</p>
 * <p>Description: 定义根据用户获取其日常办公中使用的人员（人员或者委托人）算法，一般都是一般和操作系统的功能（如委托）在一起。</p>
 */
public interface Operator {
    /**
     * 根据指定的用户和命名空间，获取其直接使用操作员，`直接使用`的涵义是指其真实自己的，而不是通过委托等方式再转出去的。
     *
     * 对于操作员的委托，由操作员委托实现。
     *
     * @param userNo 用户序列号。
     * @param domainNo 域序列号。
     * @param uon 用户命名空间
     * @param conn 数据库连接。
     * @return  直接使用操作员数组
     */
    OperatorInfo[] getUserDirectOperators(int userNo, int domainNo, String uon,
                                          Connection conn) throws FLException;

    /**
     * 根据指定的用户和命名空间，获取包含存续期间所有使用操作员（即爷父辈委托的），
     * `包含存续期间所有使用操作员`的涵义是指其真实自己的和祖先委托下来的，而不是通过委托等方式再转出去的。
     * 对于操作员的委托，由操作员委托实现。
     *
     * @param userNo 用户序列号。
     * @param domainNo 域序列号。
     * @param uon 用户命名空间
     * @param conn 数据库连接。
     * @return  操作员数组
     */
    OperatorInfo[] getUserOperatorsIncludeAncestor(int userNo, int domainNo,
                                                   String uon, Connection conn)
            throws FLException;

    /**
     * 根据指定的用户和命名空间，获取其直接使用操作员，`直接使用`的涵义是指其真实自己的和给儿辈委托赋予的，而不是通过委托等方式再转出去的。
     * 对于操作员的委托，由操作员委托实现。
     *
     * @param userNo 用户序列号。
     * @param domainNo 域序列号。
     * @param uon 用户命名空间
     * @param conn 数据库连接。
     * @return  操作员数组
     */
    OperatorInfo[] getUserOperatorsIncludeChild(int userNo, int domainNo,
                                                String uon, Connection conn)
            throws FLException;

    /**
     * 根据指定的操作员和命名空间，获取其直接使用用户，`直接使用`的涵义是指其真实自己的，而不是通过委托等方式再转出去的。
     * 对于操作员的委托，由操作员委托实现。
     *
     * @param operatorNo 操作员序列号。
     * @param domainNo 域序列号。
     * @param uon 用户命名空间
     * @param conn 数据库连接。
     * @return  用户序列号数组
     */
    int[] getOperatorDirectUserNos(int operatorNo, int domainNo, String uon,
                                   Connection conn) throws FLException;

    /**
     * 根据指定的操作员和命名空间，获取包含存续期间所有使用用户（即爷父辈委托的），
     * 其涵义是指其真实自己的和祖先委托下来的，而不是通过委托等方式再转出去的。
     * 对于操作员的委托，由操作员委托实现。
     *
     * @param operatorNo 操作员序列号。
     * @param domainNo 域序列号。
     * @param uon 用户命名空间
     * @param conn 数据库连接。
     * @return  用户序列号数组
     */
    int[] getOperatorUserNosIncludeAncestor(int operatorNo, int domainNo,
                                            String uon, Connection conn)
            throws FLException;

    /**
     * 根据指定的操作员和命名空间，获取其使用用户，其涵义是指其真实自己的和给儿辈委托赋予的，而不是通过委托等方式再转出去的。
     * 对于操作员的委托，由操作员委托实现。
     *
     * @param operatorNo 操作员序列号。
     * @param domainNo 域序列号。
     * @param uon 用户命名空间
     * @param conn 数据库连接。
     * @return  用户序列号数组
     */
    int[] getOperatorUserNosIncludeChild(int operatorNo, int domainNo,
                                         String uon, Connection conn)
            throws FLException;

    /**
     * 签收/转办等场景使用，自己没委托。根据操作员，获取这个操作员能够操作的范围（即其受委托的人）。
     *
     * @param operator OperatorPrincipal
     * @param domainNo int
     * @param uon String
     * @param conn Connection
     * @return OperatorInfo[]
     */
    OperatorInfo[] getDirectOperators(OperatorPrincipal operator, int domainNo, String uon,
                                          Connection conn) throws FLException;

    /**
     * 由操作员，获取其本身和其存续期限内祖先委托给它的所有其他的操作员。
     */
    OperatorInfo[] getOperatorsIncludeAncestor(OperatorPrincipal operator, int domainNo, String uon,
                                          Connection conn) throws FLException;


    /**
     * 由操作员，获取其本身和其存续期限内儿辈委托给它的所有其他的操作员。
     */
     OperatorInfo[] getOperatorsIncludeChild(OperatorPrincipal operator, int domainNo, String uon,
                                             Connection conn) throws FLException;

}
