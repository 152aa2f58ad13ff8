/*
 * Computes the related operators, resources and roles by the same rules as the cache-backed
 * loader, but fetches the objects through OpObjectDao and OperatorPrincipalDao over the supplied
 * Connection. The container's pass direction selects the lookup. UP asks a DAO for the children of
 * the subject's number; DOWN resolves the subject's fullNo into ancestor numbers with
 * HierarchyResolver and fetches those by id; any other direction yields an empty array or only the
 * subject. Every fetched relative is stamped with the container it was found in, and the
 * IncludeSelf and All methods wrap getRelativeOperators and getRelativeResources, putting the
 * subject and virtual principals first; all three collaborators must be injected through the
 * setters.
 */
package com.cyveno.sysmanage.security.spi.impl.permission;

import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.EnumAuthPassDirection;
import com.cyveno.sysmanage.security.om.OpObject;
import com.cyveno.sysmanage.security.om.OpObjectContainer;
import com.cyveno.sysmanage.security.om.OperatorContainer;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.RolePrincipal;
import com.cyveno.sysmanage.security.services.HierarchyResolver;
import com.cyveno.sysmanage.security.spi.impl.dao.OpObjectDao;
import com.cyveno.sysmanage.security.spi.impl.dao.OperatorPrincipalDao;
import com.cyveno.sysmanage.security.spi.permission.RelatedObjectsLoader;

import java.sql.Connection;
import java.util.Date;

import org.springframework.util.Assert;

/**
 * <p/>本类实现的关联对象的算法与{@link RelatedObjectsLoaderFromCacheImpl}
 * 基本一致，主要差别在于这是<strong>从数据库取数据</strong>。
 * @see RelatedObjectsLoaderFromCacheImpl
 */
public class RelatedObjectsLoaderImpl implements RelatedObjectsLoader {
    private static final Log log = LogConfig.getLog(RelatedObjectsLoaderImpl.class);
    /**
     * Reads resources by parent number, by an array of ids within a container, or as child numbers
     * including self at a date.
     */
    private OpObjectDao opObjectDao;
    /**
     * Turns fullNo strings into ancestor numbers or full path numbers for the DOWN lookups, the
     * role methods and the deny methods.
     */
    private HierarchyResolver hierarchyResolver;
    /**
     * Reads operators by parent number, by an array of ids, or as child numbers including self at
     * a date.
     */
    private OperatorPrincipalDao operatorPrincipalDao;

    public void setOperatorPrincipalDao(OperatorPrincipalDao operatorPrincipalDao) {
        this.operatorPrincipalDao = operatorPrincipalDao;
    }


    public void setHierarchyResolver(HierarchyResolver hierarchyResolver) {
        this.hierarchyResolver = hierarchyResolver;
    }

    /**
     * 取角色纵向关联角色
     */
    public int[] getRelativeRoleNos(RolePrincipal rolePrincipal, Connection conn) throws FLException {
        // fullNo must be non-empty; roles need no DAO, because their ancestors come from
        // HierarchyResolver and fullNo.
        Assert.hasText(rolePrincipal.getFullNo());
        return hierarchyResolver.resolveAncestors(rolePrincipal.getFullNo());
    }

    public int[] getRelativeRoleIncludeSelfNos(RolePrincipal rolePrincipal,
                                               Connection conn) throws
        FLException {
        // Self first, then ancestors: role 7 with ancestors [3, 1] yields [7, 3, 1].
        int[] orgRoleNos = getRelativeRoleNos(rolePrincipal, conn);
        int[] result = new int[orgRoleNos.length + 1];
        result[0] = rolePrincipal.getNo();
        for (int i = 0; i < orgRoleNos.length; i++) {
            result[i + 1] = orgRoleNos[i];
        }
        return result;
    }


    public int[] getAllRelativeRoleNosIncludeSelfNos(RolePrincipal rolePrincipal,
                                                     Connection conn) throws
        FLException {
        // Every role, including one with a negative number, gets the same layout here: its own
        // number, the product abstract role's number, then its ancestors, e.g. [7, p, 3, 1].
        int[] orgRoleNos = getRelativeRoleNos(rolePrincipal, conn);
        int[] result = new int[orgRoleNos.length + 2];
        result[0] = rolePrincipal.getNo();
        result[1] = RolePrincipal.
            createProductAbstractRole(rolePrincipal.getProductNo(),
                                      rolePrincipal.getDomainNo()).
            getNo();

        for (int i = 0; i < orgRoleNos.length; i++) {
            result[i + 2] = orgRoleNos[i];
        }
        return result;
    }

    /**
     * <pre>
     *  1. 取前台用户授权传播方向，在OperatorContainer中已经取得该值(随container)
     *
     *  2. 根据取得的传播方向取得将被传播的前台用户编号
     *    * AuthPassDirection为UP时，取该用户及其下级用户
     *    * AuthPassDirection为DOWN时，按该用户的fullNo解析层次路径
     *    * 其他传播方式只返回该用户自身
     * </pre>
     * @param operatorContainer OperatorContainer
     * @param operatorPrincipal OperatorPrincipal
     * @param someDate Date
     * @param conn Connection
     * @return int[]
     * @throws FLException
     */
    public int[] getRelativeOperatorIncludeSelfNos(OperatorContainer operatorContainer,
                                                   OperatorPrincipal operatorPrincipal,
                                                   Date someDate,
                                                   Connection conn) throws
        FLException {
        Assert.notNull(operatorContainer);
        Assert.notNull(operatorContainer.getAuthPassDirection());
        EnumAuthPassDirection direction = operatorContainer.
            getAuthPassDirection();
        // UP hands everything to the DAO, which receives someDate and returns numbers that already
        // include the operator itself.
        if (direction.equals(EnumAuthPassDirection.UP)) { //向下纵向传递权力
            return operatorPrincipalDao.getChildrenIncludeSelfNos(
                operatorContainer, operatorPrincipal, someDate, conn);
        }
        else if (direction.equals(EnumAuthPassDirection.DOWN)) { //向上纵向传递权力
            // DOWN calls resolve, not resolveAncestors as getRelativeOperators does, so the whole
            // list is whatever path resolve produces from the fullNo.
            return this.hierarchyResolver.resolve(operatorPrincipal.
                getFullNo());
        }
        //其他传播方式
        return new int[] {operatorPrincipal.getNo()};
    }

    public int[] getRelativeResourceIncludeSelfNos(OpObjectContainer container,
                                                   OpObject opObject,
                                                   Date someDate,
                                                   Connection conn) throws
        FLException {
        Assert.notNull(container);
        Assert.notNull(container.getAuthPassDirection());
        EnumAuthPassDirection direction = container.getAuthPassDirection();

        if (direction.equals(EnumAuthPassDirection.UP)) { //向下纵向传递权力
            // someDate reaches the DAO only in this UP branch; the DAO returns child numbers
            // including the resource itself.
            return opObjectDao.getChildrenIncludeSelfNos(container,
                opObject, someDate, conn);
        }
        else if (direction.equals(EnumAuthPassDirection.DOWN)) { //向上纵向传递权力
            // Uses the same resolve call as the operator variant; the path numbers are returned
            // without loading any objects.
            return this.hierarchyResolver.resolve(opObject.getFullNo());
        }
        //其他传播方式
        return new int[] {opObject.getNo()};

    }


    /**
     * <pre>
     * 1. 取前台用户授权传播方向，在OperatorContainer中已经取得该值(随container)
     *
     * 2. 根据取得的传播方向取得相关的前台用户
     * * AuthPassDirection为UP时，取该用户的下级用户
     * * AuthPassDirection为DOWN时，取该用户的祖先用户
     * * 其他传播方式返回空数组
     * </pre>
     * @param oc OperatorContainer
     * @param operatorPrincipal OperatorPrincipal
     * @param conn Connection
     * @return OperatorPrincipal[]
     * @throws FLException
     */
    public OperatorPrincipal[] getRelativeOperators(OperatorContainer oc,
        OperatorPrincipal operatorPrincipal,
        Connection conn) throws FLException {
        Assert.notNull(oc);
        Assert.notNull(oc.getAuthPassDirection());
        OperatorPrincipal[] result=null;
        EnumAuthPassDirection passDirection = oc.getAuthPassDirection();
        if (passDirection.equals(EnumAuthPassDirection.UP)) { //向下纵向传递权力
            //NOTE:普通OP模式下，不从虚拟op逐级往上找
            result = operatorPrincipalDao.getChildren(oc,
                operatorPrincipal.getNo(), conn);
            // OperatorPrincipal不属于某个container，这里记下取得它们时所在的container
            if(result!=null&&result.length>0){
                // Operators are not tied to a container, so each fetched one is stamped with the
                // container it was read from; the null and length check keeps the loop off an
                // empty or null DAO result.
                for (int i = 0; i < result.length; i++) {
                    result[i].setOperatorContainer(oc);
                }
            }
        }
        else if (passDirection.equals(EnumAuthPassDirection.DOWN)) { //向上纵向传递权力
            // The ancestor numbers from fullNo are loaded in one DAO call rather than one call per
            // ancestor.
            int[] paths = this.hierarchyResolver.resolveAncestors(
                operatorPrincipal.getFullNo());
            result = operatorPrincipalDao.
                getByIdArray(oc, paths, conn);
            if(result!=null&&result.length>0){
                for (int i = 0; i < result.length; i++) {
                    result[i].setOperatorContainer(oc);
                }
            }
        }
        else {
            //其他传播方式
            result=new OperatorPrincipal[0];
        }
        // Other directions return an empty array, so the IncludeSelf and All wrappers can size
        // their arrays from src.length.
        return result;
    }


    /**
     * 取一个容器中资源的纵向依赖资源
     * @param container OpObjectContainer
     * @param opObject OpObject
     * @param conn Connection
     * @return OpObject[]
     * @throws FLException
     */
    public OpObject[] getRelativeResources(OpObjectContainer container,
                                           OpObject opObject,
                                           Connection conn) throws FLException {
        Assert.notNull(container);
        EnumAuthPassDirection passDirection = container.getAuthPassDirection();
        Assert.notNull(passDirection);
        OpObject[] result=null;
        if (passDirection.equals(EnumAuthPassDirection.UP)) { //向下纵向传递权力
            //NOTE:普通OP模式下，不从虚拟op逐级往上找
            result = opObjectDao.getChildren(container ,opObject.getNo(), conn);
            // As for operators, each child resource is stamped with the container it was read
            // from; the loop runs only on a non-empty result.
            if(result!=null&&result.length>0){
                for (int i = 0; i < result.length; i++) {
                    result[i].setOpObjectContainer(container);
                }
            }            
        }
        else if (passDirection.equals(EnumAuthPassDirection.DOWN)) { //向上纵向传递权力
            // DOWN loads the ancestor resources by id array in a single call.
            int[] paths = this.hierarchyResolver.resolveAncestors(
                opObject.getFullNo());
            result = opObjectDao.getByIdArray(container, paths, conn);
            if(result!=null&&result.length>0){
                for (int i = 0; i < result.length; i++) {
                    result[i].setOpObjectContainer(container);
                }
            }            
        }
        else {
            //其他传播方式
            result=new OpObject[0];            
        }
        // Other directions give an empty array, which keeps the length arithmetic in the
        // IncludeSelf wrappers valid.
        return result;
    }


    /**
     * Every resource lookup except getConsiderDenyResourceNos dereferences this DAO, so it must be
     * set first.
     */
    public void setOpObjectDao(OpObjectDao opObjectDao) {
        this.opObjectDao = opObjectDao;
    }


    public OperatorPrincipal[] getRelativeOperatorsIncludeSelf(OperatorContainer oc,
        OperatorPrincipal operator,
        Connection conn) throws FLException {
        OperatorPrincipal[] src = getRelativeOperators(oc, operator, conn);
        // Related operators are shifted by one so that index 0 holds the caller's operator.
        OperatorPrincipal[] dest = new OperatorPrincipal[src.length + 1];
        dest[0] = operator;
        for (int i = 0; i < src.length; i++) {
            dest[i + 1] = src[i];
        }
        return dest;
    }

    public OperatorPrincipal[] getAllRelativeOperatorsIncludeSelf(OperatorContainer oc,
        OperatorPrincipal operator,
        Connection conn) throws FLException {
        OperatorPrincipal[] src = getRelativeOperators(oc, operator, conn);
        // The layout is fixed: index 0 is the operator, 1 the domain's virtual operator, 2 the
        // container's virtual operator, and relatives start at 3; two relatives give a length-5
        // array.
        OperatorPrincipal[] dest = new OperatorPrincipal[src.length + 3];
        dest[0] = operator; //作为当前op。
        dest[1] = OperatorPrincipal.createDomainAbstractOperator(operator.
            getDomainNo()); //作为domain对应的虚拟op
        dest[2] = OperatorPrincipal.createContainerAbstractOperator(oc.getNo(),
            operator.getDomainNo()); //作为operator容器对应的虚拟op
        for (int i = 0; i < src.length; i++) {
            dest[i + 3] = src[i];
        }
        return dest;
    }


    public OpObject[] getRelativeResourcesIncludeSelf(OpObjectContainer oc,
        OpObject opObject,
        Connection conn) throws FLException {
        OpObject[] src = getRelativeResources(oc, opObject, conn);
        // Related resources are shifted by one so that index 0 holds the caller's resource.
        OpObject[] dest = new OpObject[src.length + 1];
        dest[0] = opObject;
        for (int i = 0; i < src.length; i++) {
            dest[i + 1] = src[i];
        }
        return dest;
    }


    public OpObject[] getAllRelativeResourcesIncludeSelf(OpObjectContainer oc, OpObject opObject,
        Connection conn) throws FLException {
        OpObject[] src = getRelativeResources(oc, opObject, conn);
        // Index 1 holds a virtual object built for this container and domain, created here rather
        // than fetched; relatives start at index 2.
        OpObject[] dest = new OpObject[src.length + 2];
        dest[0] = opObject;
        dest[1] = OpObject.createContainerAbstractOpObject(oc.getNo(),opObject.getDomainNo());
        for (int i = 0; i < src.length; i++) {
            dest[i + 2] = src[i];
        }
        return dest;
    }


    public OpObject[] getAllConsiderDenyResources(OpObjectContainer oc, OpObject opObject,
        Connection conn) throws
        FLException {
        // Ancestors are used regardless of pass direction, so this lookup always looks upward.
        int[] ancestorNos = hierarchyResolver.resolveAncestors(opObject.getFullNo());
        OpObject[] objects = opObjectDao.getByIdArray(oc, ancestorNos, conn);
        // The array is sized by what getByIdArray returns rather than by the ancestor count, so an
        // ancestor the DAO does not return takes no slot.
        OpObject[] result = new OpObject[objects.length + 2];
        result[0] = opObject;
        result[1] = OpObject.createContainerAbstractOpObject(oc.getNo(),opObject.getDomainNo());
        for (int i = 0; i < objects.length; i++) {
            // Each loaded ancestor is stamped with the container before it is stored, as
            // getRelativeResources does.
            objects[i].setOpObjectContainer(oc);
            result[i + 2] = objects[i];
        }
        return result;
    }

    public int[] getConsiderDenyResourceNos(OpObjectContainer oc, OpObject opObject,
                                            Connection conn) throws FLException {
        Assert.notNull(oc);
        // Numbers only, with no DAO call: the ancestors come from fullNo, so resource 9 with
        // ancestors [4, 2] gives [9, 4, 2].
        int[] ancestorNos = hierarchyResolver.resolveAncestors(opObject.
            getFullNo());
        int[] result = new int[ancestorNos.length + 1];
        result[0] = opObject.getNo();
        for (int i = 0; i < ancestorNos.length; i++) {
            result[i + 1] = ancestorNos[i];
        }
        return result;
    }

}
