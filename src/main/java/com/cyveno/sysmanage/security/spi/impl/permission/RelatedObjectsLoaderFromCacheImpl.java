/*
 * Finds the operators, resources and roles that sit above or below a given one in its hierarchy,
 * reading operators, resources and product roles from SecurityCacheHandler maps rather than
 * through the Connection. The container's pass direction picks the walk. UP gathers descendants by
 * recursively matching fullNo against a parent's number. DOWN turns the fullNo into ancestor
 * numbers with HierarchyResolver and looks each one up in the cached map, keyed by the number's
 * string form. The IncludeSelf and All variants build on getRelativeOperators,
 * getRelativeResources and getRelativeRoleNos, placing the subject first, then any virtual
 * principals, then the related entries; both collaborators must be injected through the setters
 * before any call.
 */
package com.cyveno.sysmanage.security.spi.impl.permission;

import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.pub.base.FLException;
import com.cyveno.pub.base.SysException;
import com.cyveno.sysmanage.security.om.EnumAuthPassDirection;
import com.cyveno.sysmanage.security.om.OpObject;
import com.cyveno.sysmanage.security.om.OpObjectContainer;
import com.cyveno.sysmanage.security.om.OperatorContainer;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.RolePrincipal;
import com.cyveno.sysmanage.security.services.HierarchyResolver;
import com.cyveno.sysmanage.security.spi.SecurityCacheHandler;
import com.cyveno.sysmanage.security.spi.permission.RelatedObjectsLoader;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.springframework.util.Assert;

/**
 * <p/>
 * 本类实现的关联对象的算法与{@link RelatedObjectsLoaderImpl}
 * 基本一致，主要差别在于这是<strong>从cache取数据</strong>。
 * @see SecurityCacheHandler
 */
public class RelatedObjectsLoaderFromCacheImpl implements RelatedObjectsLoader{
    private static final Log log = LogConfig.getLog(RelatedObjectsLoaderFromCacheImpl.class);
    /**
     * Turns a fullNo into the numbers of its ancestors; every DOWN walk and the role and deny
     * lookups depend on it.
     */
    private HierarchyResolver hierarchyResolver;
    /**
     * Supplies per-container maps of operators and resources keyed by String.valueOf(number), plus
     * product roles; apart from the caller's own object and the virtual ones, every object
     * returned comes from here.
     */
    private SecurityCacheHandler securityCacheHandler;

    public void setHierarchyResolver(HierarchyResolver hierarchyResolver) {
        this.hierarchyResolver = hierarchyResolver;
    }

    public void setSecurityCacheHandler(SecurityCacheHandler securityCacheHandler) {
        this.securityCacheHandler = securityCacheHandler;
    }

    public OperatorPrincipal[] getRelativeOperators(OperatorContainer oc, OperatorPrincipal operator,
                                                    Connection conn) throws FLException {
        // Both the container and its direction must be set; a null fails here before the cache is
        // read.
        Assert.notNull(oc);
        Assert.notNull(oc.getAuthPassDirection());
        List result =new ArrayList();
        EnumAuthPassDirection passDirection = oc.getAuthPassDirection();
        if(passDirection.equals(EnumAuthPassDirection.UP)){ //向下纵向传递权力
            // The cached map for this container and the operator's domain is flattened to an array
            // so the recursive child search can scan it repeatedly.
            OperatorPrincipal[] operatorPrincipals = (OperatorPrincipal[])this.securityCacheHandler.getOperatorsInContainer(oc.getNo(),operator.getDomainNo()).values().toArray(new OperatorPrincipal[0]);

            // Descendants are collected depth-first: each child is followed immediately by its own
            // descendants, before the next child.
            result = getChildOperators(String.valueOf(operator.getNo()),operatorPrincipals);
        }else if(passDirection.equals(EnumAuthPassDirection.DOWN)){ //向上纵向传递权力
            // Ancestor numbers are looked up in the same cached map; a number with no cached entry
            // adds a null element, since HashMap.get returns null for a missing key.
            int[] ids = this.hierarchyResolver.resolveAncestors(operator.getFullNo());           
            HashMap opr = this.securityCacheHandler.getOperatorsInContainer(oc.getNo(),operator.getDomainNo());
            for (int i = 0; i < ids.length; i++) {
                result.add((OperatorPrincipal) opr.get(String.valueOf(ids[i])));
            }
        }
        // Any other direction leaves the list empty, so the result is an empty array.
        return (OperatorPrincipal[])result.toArray(new OperatorPrincipal[0]);                
    }

    /**
     * Returns every object whose fullNo equals fullId, each followed by the objects found by
     * repeating the search with that object's number as the new fullId; with A(no 5, fullNo "2")
     * and B(no 9, fullNo "5"), a search for "2" yields [A, B].
     */
    private List getChildOpObjects(String fullId,OpObject[] opObjects){
        List result = new ArrayList();
        for (int i = 0; i < opObjects.length; i++) {
            OpObject opObject =opObjects[i];
            if(opObject.getFullNo().equals(fullId)){
                result.add(opObject);
                result.addAll(getChildOpObjects(String.valueOf(opObject.getNo()),opObjects));
            }
        }
        return result;
    }

    /**
     * Same depth-first search as getChildOpObjects, applied to operators; the whole array is
     * rescanned at every level.
     */
    private List getChildOperators(String fullId,OperatorPrincipal[] operatorPrincipals){
        List result = new ArrayList();
        for (int i = 0; i < operatorPrincipals.length; i++) {
            OperatorPrincipal operatorPrincipal =operatorPrincipals[i];
            if(operatorPrincipal.getFullNo().equals(fullId)){
                result.add(operatorPrincipal);
                result.addAll(getChildOperators(String.valueOf(operatorPrincipal.getNo()),operatorPrincipals));
            }
        }
        return result;
    }

    /**
     * 取授权对象的纵向相关授权对象。
     * @param oc OpObjectContainer
     * @param opObject OpObject
     * @param conn Connection
     * @return OpObject[]
     * @throws FLException
     */
    public OpObject[] getRelativeResources(OpObjectContainer oc, OpObject opObject,
                                           Connection conn) throws FLException {
        Assert.notNull(oc);
        EnumAuthPassDirection passDirection = oc.getAuthPassDirection();
        Assert.notNull(passDirection);
        List result =new ArrayList();
        if(passDirection.equals(EnumAuthPassDirection.UP)){ //向下纵向传递权力
            // Mirrors the operator UP branch: the container's cached resources are scanned for
            // descendants of this resource's number.
            OpObject[] objects = (OpObject[])this.securityCacheHandler.getOpObjectsInContainer(oc.getNo(),opObject.getDomainNo()).values().toArray(new OpObject[0]);
            result = getChildOpObjects(String.valueOf(opObject.getNo()),objects);
        }else if(passDirection.equals(EnumAuthPassDirection.DOWN)){ //向上纵向传递权力
            // Ancestors come from the resource's fullNo and are resolved through the cache, in the
            // order HierarchyResolver returns them.
            int[] ids = this.hierarchyResolver.resolveAncestors(opObject.getFullNo());
            HashMap res = this.securityCacheHandler.getOpObjectsInContainer(oc.getNo(),opObject.getDomainNo());
            for (int i = 0; i < ids.length; i++) {
                result.add((OpObject) res.get(String.valueOf(ids[i])));
            }
        }

        return (OpObject[])result.toArray(new OpObject[0]);
    }

    /**
     * 取角色纵向关联角色
     */
    public int[] getRelativeRoleNos(RolePrincipal rolePrincipal, Connection conn) throws
        SysException {
        // fullNo must be non-empty; no cache is consulted, because the ancestors come from
        // HierarchyResolver and fullNo alone.
        Assert.hasText(rolePrincipal.getFullNo());
        return hierarchyResolver.resolveAncestors(rolePrincipal.getFullNo());
    }

    public int[] getRelativeRoleIncludeSelfNos(RolePrincipal rolePrincipal,
                                               Connection conn) throws
        FLException {
        // The result is the role's own number followed by its ancestors; for role 7 with ancestors
        // [3, 1], the array is [7, 3, 1].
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
        // 对于产品级虚拟角色(编号为负)特殊处理
        if (rolePrincipal.getNo() < 0) {
            // A product virtual role is related to every role the cache holds for its product and
            // domain, so those numbers follow its own instead of ancestors.
            RolePrincipal[] roles = this.securityCacheHandler.
                getProductRole(
                    rolePrincipal.getProductNo(), rolePrincipal.getDomainNo());
            int[] result = new int[roles.length + 1];
            result[0] = rolePrincipal.getNo();
            for (int i = 0; i < roles.length; i++) {
                result[i + 1] = roles[i].getNo();
            }
            return result;
        }
        else {
            int[] orgRoleNos = getRelativeRoleNos(rolePrincipal, conn);
            // Two fixed slots come before the ancestors: the role itself and the product's
            // abstract role. Role 7 with ancestors [3, 1] gives [7, p, 3, 1], where p is the
            // number of the role built by createProductAbstractRole.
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
    }

    public int[] getRelativeOperatorIncludeSelfNos(OperatorContainer oc,
                                                   OperatorPrincipal operator,
                                                   Date someDate,
                                                   Connection conn) throws
        FLException {
        // Numbers are read from the operator list in its own order, so the operator itself comes
        // first.
        OperatorPrincipal[] operators =
            getRelativeOperatorsIncludeSelf(oc, operator, conn);
        int[] operatorIds = new int[operators.length];
        for (int i = 0; i < operators.length; i++) {
            operatorIds[i] = operators[i].getNo();
        }
        return operatorIds;
    }

    public OperatorPrincipal[] getRelativeOperatorsIncludeSelf(OperatorContainer oc,
        OperatorPrincipal operator,
        Connection conn) throws FLException {
        OperatorPrincipal[] src = getRelativeOperators(oc, operator, conn);
        // One extra slot at index 0 holds the caller's operator; the related operators follow in
        // their original order.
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
        // Three fixed slots come before the related operators, so a related list of length n
        // yields n + 3 entries.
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


    public int[] getRelativeResourceIncludeSelfNos(OpObjectContainer oc,
                                                   OpObject opObject,
                                                   Date someDate,
                                                   Connection conn) throws
        FLException {
        // Numbers are taken in the order getRelativeResourcesIncludeSelf returns the objects, so
        // index 0 is this resource's own number.
        OpObject[] resources = getRelativeResourcesIncludeSelf(oc, opObject,
            conn);
        int[] result = new int[resources.length];
        for (int i = 0; i < resources.length; i++) {
            result[i] = resources[i].getNo();
        }
        return result;
    }

    public OpObject[] getRelativeResourcesIncludeSelf(OpObjectContainer oc,
        OpObject opObject,
        Connection conn) throws
        FLException {
        OpObject[] src = getRelativeResources(oc, opObject, conn);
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
        // There are two fixed slots: the resource itself, then the container's virtual object,
        // which is created here rather than read from the cache; related resources start at index
        // 2.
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
        Assert.notNull(oc);
        // Unlike getRelativeResources, this ignores the pass direction and always walks ancestors,
        // whatever the container's setting.
        int[] ancestorNos = hierarchyResolver.resolveAncestors(opObject.getFullNo());
        OpObject[] result = new OpObject[ancestorNos.length + 2];
        result[0] = opObject;
        result[1] = OpObject.createContainerAbstractOpObject(oc.getNo(),opObject.getDomainNo());        
        HashMap objects = this.securityCacheHandler.getOpObjectsInContainer(oc.getNo(),opObject.getDomainNo());
        for (int i = 0; i < ancestorNos.length; i++) {
            // Ancestor entries are read from the cache by string key; an ancestor that is not
            // cached leaves a null slot.
            result[i + 2] =(OpObject) objects.get(String.valueOf(ancestorNos[i]));
        }
        return result;
    }

    public int[] getConsiderDenyResourceNos(OpObjectContainer oc, OpObject opObject,
                                            Connection conn) throws FLException {
        Assert.notNull(oc);
        // Numbers only: the resource's own number, then its ancestors from fullNo, without
        // touching the cache; resource 9 with ancestors [4, 2] gives [9, 4, 2].
        int[] ancestorNos = hierarchyResolver.resolveAncestors(opObject.getFullNo());
        int[] result = new int[ancestorNos.length + 1];
        result[0] = opObject.getNo();
        for (int i = 0; i < ancestorNos.length; i++) {
            result[i + 1] = ancestorNos[i];
        }
        return result;
    }
}
