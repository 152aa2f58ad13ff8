/*
 * Answers deny-first permission and role questions for roles, operators and users by turning
 * principals, resources and stored authorization records into colon-joined number strings and
 * testing list membership. The public checks load data through authDataLoader and expand the
 * principal and the resource into "container:number" keys. They then run a deny pass with the
 * negated action code before a grant pass with the action itself, so a matching deny record wins
 * and no match at all gives false. Negative numbers act as wide keys: -domainNo covers the whole
 * domain, and -productNo covers a product's abstract role. Every DAO and loader is injected
 * through a setter and must be set before a check runs.
 */
package com.cyveno.sysmanage.security.spi.impl;

import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.pub.base.FLException;
import com.cyveno.pub.base.SysException;
import com.cyveno.sysmanage.security.config.OperatorConfig;
import com.cyveno.sysmanage.security.om.EnumMenuAuth;
import com.cyveno.sysmanage.security.om.InternalPermission;
import com.cyveno.sysmanage.security.om.OpObject;
import com.cyveno.sysmanage.security.om.OpObjectContainer;
import com.cyveno.sysmanage.security.om.OperatorPermission;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.OperatorRole;
import com.cyveno.sysmanage.security.om.OperatorRoleGroup;
import com.cyveno.sysmanage.security.om.RolePermission;
import com.cyveno.sysmanage.security.om.RolePrincipal;
import com.cyveno.sysmanage.security.om.RoleRoleGroupMapping;
import com.cyveno.sysmanage.security.spi.OrgModelInterface;
import com.cyveno.sysmanage.security.spi.PermissionCheckHandler;
import com.cyveno.sysmanage.security.spi.impl.dao.OpObjectContainerDao;
import com.cyveno.sysmanage.security.spi.impl.dao.OperatorPermissionDao;
import com.cyveno.sysmanage.security.spi.impl.dao.OperatorRoleDao;
import com.cyveno.sysmanage.security.spi.impl.dao.OperatorRoleGroupDao;
import com.cyveno.sysmanage.security.spi.impl.dao.RoleDao;
import com.cyveno.sysmanage.security.spi.impl.dao.RoleGroupDao;
import com.cyveno.sysmanage.security.spi.impl.dao.RolePermissionDao;
import com.cyveno.sysmanage.security.spi.permission.AuthDataLoader;
import com.cyveno.sysmanage.security.spi.permission.RelatedObjectsLoader;
import com.cyveno.sysmanage.security.utils.TimeUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 将否定优先的权限验证接口默认实现
 */

public class RunTimePermissionCheckHandlerDenyFirstImpl implements PermissionCheckHandler {
    private static final Log log = LogConfig.getLog(RunTimePermissionCheckHandlerDenyFirstImpl.class);

    /**
     * Supplies the operators a user number maps to; only getUserAllOperator reads it.
     */
    private OrgModelInterface orgModelInterface;

    private RoleDao roleDao;
    private RoleGroupDao roleGroupDao;
    private AuthDataLoader authDataLoader;
    private OpObjectContainerDao opObjectContainerDao;
    private RelatedObjectsLoader relatedObjectsLoader;
    private OperatorPermissionDao operatorPermissionDao;
    private OperatorRoleDao operatorRoleDao;
    private OperatorRoleGroupDao operatorRoleGroupDao;
    private RolePermissionDao rolePermissionDao;

    /**
     * Separator for every key built here; built keys and record strings must use the same one, or
     * no contains test can ever match.
     */
    private static final String splitStr = ":";

    /**
     * Role-only check with no operator involved. The resource is expanded to its related object
     * keys, and role permission records are grouped by object key. The role numbers under any of
     * the resource's keys are then collected. The role matches by its own number or by its negated
     * product number, so records for the product's abstract role apply to the role.
     */
    public boolean checkRolePermission(RolePrincipal role, InternalPermission p, Connection conn) throws FLException {
        Date now = TimeUtil.getTime();
        int dn = role.getDomainNo();
        // The resource's object container number narrows the role permission query.
        int roc = p.getResource().getOpObjectContainer().getNo();
        int ac = p.getAction();
        authDataLoader.loadRole(role, conn);
        authDataLoader.loadOpObject(p.getResource(), conn);
        List p_obj = getAllOpObject(p.getResource(), now, conn);
        // Deny records are stored under the negated action code, e.g. action 3 is denied by
        // records with action -3.
        HashMap p_val = getAllDirectPermissionRole(dn, roc, -ac, conn);
        List reduceList = getContained(p_obj, p_val);

        // getContained returns null when either input is empty, so a null list simply means no
        // deny record applies.
        if (reduceList != null && reduceList.isEmpty() == false) {
            if (reduceList.contains(String.valueOf(role.getNo()))) {
                return false;
            }
            if (reduceList.contains(String.valueOf(-role.getProductNo()))) {
                return false;
            }
        }
        p_val = getAllDirectPermissionRole(dn, roc, ac, conn);
        List grantList = getContained(p_obj, p_val);
        // With no grant record the answer defaults to false.
        if (grantList == null || grantList.isEmpty()) {
            return false;
        }
        if (grantList.contains(String.valueOf(role.getNo()))) {
            return true;
        }
        if (grantList.contains(String.valueOf(-role.getProductNo()))) {
            return true;
        }
        return false;
    }

    /**
     * Loads the operator and the resource, expands the operator into its related keys, and hands
     * both to the shared deny-then-grant check, using the operator's own container for the record
     * queries.
     */
    public boolean checkOperatorPermission(OperatorPrincipal operator, InternalPermission p, Connection conn) throws FLException {
        Date now = TimeUtil.getTime();
        authDataLoader.loadOperator(operator, conn);
        authDataLoader.loadOpObject(p.getResource(), conn);
        List objects = getAllOperator(operator, now, conn);
        return checkOperatorPermission(objects, operator.getOperatorContainer().getNo(), p, now, conn);
    }

    /**
     * Gathers every operator the user holds in the resource's domain and passes 0 as the operator
     * container to the record queries.
     */
    public boolean checkUserPermission(int userNo, InternalPermission p, String userType, Connection conn) throws FLException {
        Date now = TimeUtil.getTime();
        List objects = getUserAllOperator(userNo, p.getResource().getDomainNo(), now, userType, conn);
        authDataLoader.loadOpObject(p.getResource(), conn);
        return checkOperatorPermission(objects, 0, p, now, conn);
    }

    /**
     * The operator holds the role when an operator-role record joins one of its keys with the role
     * number or the negated product number. It also holds the role when an operator-role-group
     * record joins one of its keys with a group linked to the role. Example: key "7:12" and role 5
     * of product 3 give the candidates "7:12:5" and "7:12:-3".
     */
    private boolean checkIfOperatorHasRole(List objects, int opCon, RolePrincipal role, Date now, Connection conn)
            throws FLException {
        int dn = role.getDomainNo();
        int pn = role.getProductNo();

        //取所有操作员角色表
        List p_val = getAllOperatorRole(dn, opCon, pn, now, conn);//操作员角色
        List p_obj = new ArrayList();
        p_obj.add(String.valueOf(role.getNo()));
        p_obj.add(String.valueOf(-pn));

        if (isContained(objects, p_obj, p_val)) {
            return true;
        }

        p_val = getAllOperatorRoleGroup(dn, opCon, now, conn); //操作员所属角色组
        HashMap roleGroups = getAllRoleRoleGroup(dn, pn, conn);//通过入参角色查出的角色组
        // getAllRoleRoleGroup puts -dn into every role's list and maps -pn to -dn alone, so a
        // group record naming -dn for one of the operator's keys matches any role checked in that
        // domain.
        if (isContained(objects, getContained(p_obj, roleGroups), p_val)) {
            return true;
        }

        return false;
    }

    /**
     * Loads both the operator and the role before expanding the operator's keys.
     */
    public boolean checkIfOperatorHasRole(OperatorPrincipal operator, RolePrincipal role, Connection conn) throws FLException {
        Date now = TimeUtil.getTime();
        authDataLoader.loadOperator(operator, conn);
        authDataLoader.loadRole(role, conn);
        List objects = getAllOperator(operator, now, conn);
        return checkIfOperatorHasRole(objects, operator.getOperatorContainer().getNo(), role, now, conn);
    }

    /**
     * Loads only the role; operator keys come from the user's operators in the role's domain, and
     * 0 is passed as the operator container.
     */
    public boolean checkIfUserHasRole(int userNo, RolePrincipal role, String userType, Connection conn) throws FLException {
        Date now = TimeUtil.getTime();
        authDataLoader.loadRole(role, conn);
        List objects = getUserAllOperator(userNo, role.getDomainNo(), now, userType, conn);
        return checkIfOperatorHasRole(objects, 0, role, now, conn);
    }

    public boolean checkIfUserCanVisitiMenu(int userNo, int domainNo, int menuNo, String userType, Connection conn) throws FLException {
        // The menu container is looked up per menu. Without one no permission can be built, so
        // a SysException is raised instead of answering false.
        OpObjectContainer container = opObjectContainerDao.getMenuContainer(menuNo, conn);
        if (container == null) {
            throw new SysException("无法获取产品菜单容器，请先在容器表中进行配置!");
        }
        int oc = container.getNo();
        // Menu access is the VISIT action on the menu in its menu container.
        InternalPermission p = InternalPermission
                .createConcretePermission(menuNo, oc, domainNo, EnumMenuAuth.VISIT.toInt());
        return checkUserPermission(userNo, p, userType, conn);
    }

    /**
     * Asks whether the domain as a whole may visit the menu. It builds a concrete operator from
     * the domain number and the given operator container, then runs the public operator check,
     * which loads that operator first.
     */
    public boolean checkIfDomainCanVisitiMenu(int domainNo, int operatorContainerNo, int menuNo, Connection conn) throws FLException {
        OpObjectContainer container = opObjectContainerDao.getMenuContainer(menuNo, conn);
        if (container == null) {
            throw new SysException("无法获取产品菜单容器，请先在容器表中进行配置!");
        }
        int oc = container.getNo();
        InternalPermission p = InternalPermission
                .createConcretePermission(menuNo, oc, domainNo, EnumMenuAuth.VISIT.toInt());
        OperatorPrincipal operator = OperatorPrincipal.createConcreteOperator(domainNo, operatorContainerNo, domainNo);
        return checkOperatorPermission(operator, p, conn);
    }

    /**
     * Expands the operator's related keys without loading the operator, loads only the resource,
     * and passes 0 as the operator container to the shared check.
     */
    public boolean checkIfOperatorCanVisitMenu(OperatorPrincipal operator, int productNo, InternalPermission p, String userType, Connection conn) throws FLException {
        Date now = TimeUtil.getTime();
        List objects = getAllOperator(operator, now, conn);
        authDataLoader.loadOpObject(p.getResource(), conn);
        return checkOperatorPermission(objects, 0, p, now, conn);
    }

    /**
     * Builds an operator's match keys: one "container:number" per number the loader returns, plus
     * two domain-wide keys. Example: container 7, domain 2 and returned numbers 12 and 15 give
     * "7:12", "7:15", "-2:-2" and "7:-2".
     */
    private List getAllOperator(OperatorPrincipal operator, Date now, Connection conn) throws FLException {
        int OperatorContainerNo = operator.getOperatorContainer().getNo();
        int dn = operator.getDomainNo();
        int relatedNum[] = this.relatedObjectsLoader.getRelativeOperatorIncludeSelfNos(operator.getOperatorContainer(),
                operator, now, conn);
        List objects = new ArrayList();
        for (int i = 0; i < relatedNum.length; i++) {
            objects.add(OperatorContainerNo + splitStr + relatedNum[i]);
        }
        // These keys let records stored against the whole domain match, whether they use -dn as
        // the container or sit in the operator's own container.
        objects.add(-dn + splitStr + (-dn));
        objects.add(OperatorContainerNo + splitStr + (-dn));
        return objects;
    }

    private List getUserAllOperator(int userNo, int domainNo, Date now, String userType, Connection conn)
            throws FLException {
        List objects = new ArrayList(); //<操作员的操作员容器>:<操作员表的关系记录编号>
        // A null or empty array just leaves the domain-wide keys below.
        OperatorPrincipal[] ops = orgModelInterface.getUserAllOperators(userNo, domainNo, userType, conn);
        if (ops != null && ops.length > 0) {
            for (int i = 0; i < ops.length; i++) {
                objects.add(ops[i].getOperatorContainer().getNo() + splitStr + ops[i].getNo());
            }
        }
        objects.add(-domainNo + splitStr + (-domainNo)); //dn域管理员角色或者关系
        String opscontains = "";
        HashMap ops2 = OperatorConfig.getInstance().getOperators();
        // Each key of the OperatorConfig operator map adds "key:-domainNo"; this happens whenever
        // the org model returned an array, even an empty one.
        if (ops != null && ops2.isEmpty() == false) {
            for (Object elem : ops2.keySet()) {
                opscontains = elem.toString();
                objects.add(opscontains + splitStr + (-domainNo));
            }
        }
        return objects;
    }

    /**
     * Builds the resource's match keys from the numbers relatedObjectsLoader returns, plus one
     * domain-wide key. Example: container 9, domain 2 and numbers 40 and 41 give "9:40", "9:41"
     * and "9:-2".
     */
    private List getAllOpObject(OpObject opobj, Date now, Connection conn) throws FLException {
        int opobjContainerNo = opobj.getOpObjectContainer().getNo();
        int relatedNum[] = this.relatedObjectsLoader.getRelativeResourceIncludeSelfNos(opobj.getOpObjectContainer(),
                opobj, now, conn);
        List objects = new ArrayList();
        for (int i = 0; i < relatedNum.length; i++) {
            objects.add(opobjContainerNo + splitStr + relatedNum[i]);
        }

        //包含-domainNo
        objects.add(opobjContainerNo + splitStr + (-opobj.getDomainNo()));
        return objects;
    }

    /**
     * Direct operator permission records become four-part strings, so that isContained can join an
     * operator key with a resource key. For example, "7:12" and "9:40" give "7:12:9:40".
     */
    private List getAllOperatorPermission(int domainNo, int OperatorContainerNo, int OpObjectContainerNo, int action,
                                          Date now, Connection conn) throws FLException {
        List list = new ArrayList();
        OperatorPermission[] permissions = operatorPermissionDao.getAllEffOperatorPermission(domainNo, OperatorContainerNo,
                OpObjectContainerNo, action, now, conn);
        if (permissions != null && permissions.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                /*集合的元素格式:<操作员容器编号>:<操作员的编号>:<对象容器的编号>:<对象编号>*/
                list.add(permissions[i].getOperatorContainerNo() + splitStr + permissions[i].getOperatorNo() + splitStr
                        + permissions[i].getOpobjectContainerNo() + splitStr + permissions[i].getOpobjectNo());
            }
        }
        return list;
    }

    /**
     * Groups role permission records by object key. A role can repeat within a list, and callers
     * only test these lists with contains or flatten them.
     */
    private HashMap getAllDirectPermissionRole(int domainNo, int OpObjectContainerNo, int action, Connection conn)
            throws FLException {
        HashMap objects = new HashMap();
        RolePermission[] permissions = rolePermissionDao.getAllEffRolePermission(domainNo, OpObjectContainerNo, action, conn);
        if (permissions != null && permissions.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                /*集合的objects的key和value的格式:<对象容器编号>:<对象编号> & <角色编号>*/
                String obj = permissions[i].getOpobjectContainerNo() + splitStr + permissions[i].getOpobjectNo();
                String roleNo = String.valueOf(permissions[i].getRoleNo());
                List ls = (List) objects.get(obj);
                if (ls == null) {
                    ls = new ArrayList();
                }
                ls.add(roleNo);
                objects.put(obj, ls);
            }
        }
        return objects;
    }

    /**
     * Builds a map from the object key "container:object" to lists of role numbers. A negative
     * role number marks an abstract role. It is added to the key's list, followed by the
     * concrete roles roleDao returns for product -n in the domain. A grant to the abstract role
     * therefore also matches operators holding any of those roles. Positive role numbers are added
     * once per key.
     */
    private HashMap getAllRolePermissionWithAbstarctRole(int domainNo, int OpObjectContainerNo, int action,
                                                         Connection conn) throws FLException {
        HashMap objects = new HashMap();
        RolePermission[] permissions = rolePermissionDao.getAllEffRolePermission(domainNo, OpObjectContainerNo, action, conn);
        if (permissions != null && permissions.length > 0) {
            RolePrincipal[] productRoles = null;
            for (int i = 0; i < permissions.length; i++) {
                /*集合的objects的key和value的格式:<对象容器编号>:<对象编号> & <角色编号>*/
                String obj = permissions[i].getOpobjectContainerNo() + splitStr + permissions[i].getOpobjectNo();
                String roleNo = String.valueOf(permissions[i].getRoleNo());
                if ((Integer.parseInt(roleNo)) < 0) {        //获取抽象角色下的所有具体角色
                    List ls = (List) objects.get(obj);
                    if (ls == null) {
                        ls = new ArrayList();
                    }
                    ls.add(roleNo);
                    // roleDao is queried once per abstract record, and the abstract branch does
                    // not drop duplicates. Example: a record for role -3 on "9:40" adds "-3" and
                    // then every role returned for product 3 in the domain.
                    productRoles = roleDao.getDomainProductRoles(domainNo, -(Integer.parseInt(roleNo)), conn);
                    if (productRoles != null && productRoles.length > 0) {
                        for (int j = 0; j < productRoles.length; j++) {
                            ls.add(String.valueOf(productRoles[j].getNo()));
                        }
                    }
                    objects.put(obj, ls);
                } else {
                    List ls = (List) objects.get(obj);
                    if (ls == null) {
                        ls = new ArrayList();
                    }
                    // Concrete role numbers stay unique within each key's list.
                    if (!ls.contains(roleNo)) {
                        ls.add(roleNo);
                    }
                    objects.put(obj, ls);
                }
            }
        }
        return objects;
    }

    /**
     * Operator-role records, limited to one product, become "container:operator:role" strings,
     * matched against an operator key joined with a role number.
     */
    private List getAllOperatorRole(int domainNo, int OperatorContainerNo, int productNo, Date now, Connection conn)
            throws FLException {
        List list = new ArrayList();
        OperatorRole[] roles = operatorRoleDao.getProductAllEffOperatorRole(domainNo, OperatorContainerNo, productNo, now, conn);
        if (roles != null && roles.length > 0) {
            for (int i = 0; i < roles.length; i++) {
                /*集合的元素格式:<操作员容器编号>:<操作员编号>:<角色编号>*/
                list.add(roles[i].getOperatorContainerNo() + splitStr + roles[i].getOperatorNo() + splitStr
                        + roles[i].getRoleNo());
            }
        }
        return list;
    }

    /**
     * Operator-role-group records become "container:operator:group" strings; unlike operator
     * roles, they are not limited by product.
     */
    private List getAllOperatorRoleGroup(int domainNo, int OperatorContainerNo, Date now, Connection conn)
            throws FLException {
        List list = new ArrayList();
        OperatorRoleGroup[] orgs = operatorRoleGroupDao.getAllEffOperatorRoleGroup(domainNo, OperatorContainerNo, now, conn);
        if (orgs != null && orgs.length > 0) {
            for (int i = 0; i < orgs.length; i++) {
                list.add(orgs[i].getOperatorContainerNo() + splitStr + orgs[i].getOperatorNo() + splitStr
                        + orgs[i].getRoleGroupNo());
            }
        }
        return list;
    }

    /**
     * Maps each role number of the domain to -dn followed by that role's group numbers. It then
     * sets the key -pn to a list holding only -dn, replacing any earlier entry under that key.
     * Example: role 5 linked to groups 20 and 21 in domain 2 gives "5" -> ["-2", "20", "21"].
     */
    @SuppressWarnings("unchecked")
    private HashMap getAllRoleRoleGroup(int dn, int pn, Connection conn) throws FLException {
        HashMap objects = new HashMap();
        RoleRoleGroupMapping[] mappings = roleGroupDao.getAllRoleRoleGroup(dn, conn);
        if (mappings != null && mappings.length > 0) {
            for (int i = 0; i < mappings.length; i++) {
                String obj = String.valueOf(mappings[i].getRoleNo());
                String roleGroupNo = String.valueOf(mappings[i].getRoleGroupNo());
                List ls = (List) objects.get(obj);
                if (ls == null) {
                    ls = new ArrayList();
                    // -dn is added only once, when the role's list is first created.
                    ls.add(String.valueOf(-dn));
                }
                ls.add(roleGroupNo);
                objects.put(obj, ls);
            }
        }
        List ls = new ArrayList();
        ls.add(String.valueOf(-dn));
        objects.put(String.valueOf(-pn), ls);
        return objects;
    }

    /**
     * True when some joined string "object:target" appears in vals. Example: object "7:12" and
     * target "5" give "7:12:5", which matches an operator-role record for container 7, operator 12,
     * role 5. Any null or empty argument gives false.
     */
    private boolean isContained(List objects, List targets, List vals) {
        if (objects == null || objects.isEmpty()) {
            return false;
        }
        if (targets == null || targets.isEmpty()) {
            return false;
        }
        if (vals == null || vals.isEmpty()) {
            return false;
        }

        for (int i = 0; i < objects.size(); i++) {
            for (int j = 0; j < targets.size(); j++) {
                if (vals.contains((String) objects.get(i) + splitStr + targets.get(j))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Flattens the lists that vals holds for each key in objects into one list, in key order and
     * keeping duplicates. Null or empty inputs give null, while keys with no entries give an empty
     * list; callers treat both as no match.
     */
    private List getContained(List objects, HashMap vals) {
        if (objects == null || objects.isEmpty()) {
            return null;
        }
        if (vals == null || vals.isEmpty()) {
            return null;
        }
        List newlist = new ArrayList();
        for (int i = 0; i < objects.size(); i++) {
            List ls = (List) vals.get(objects.get(i));
            if (ls != null && ls.isEmpty() == false) {
                newlist.addAll(ls);
            }
        }
        return newlist;
    }

    /**
     * Returns at the first hit: three deny tests, then the same three tests as grants. The tests
     * cover direct operator permission records, role permissions matched to the operator's roles,
     * and those roles' groups matched to the operator's role groups. The role tests chain lookups:
     * resource keys give role numbers, those give "operatorKey:role" candidates, and through
     * getAllRoleRoleGroup they also give group numbers. ps, the product of the resource's
     * container, limits the operator-role records.
     */
    private boolean checkOperatorPermission(List objects, int opCon, InternalPermission p, Date now, Connection conn)
            throws FLException {
        List p_obj, p_val;
        List opobjects = null;
        List operatorRole = null;
        List operatorRoleGroup = null;
        HashMap roleRoleGroup = null;

        int dn = p.getResource().getDomainNo();
        int ac = p.getAction();
        int roc = p.getResource().getOpObjectContainer().getNo();
        int ps = p.getResource().getOpObjectContainer().getProductNo();

        // 取权限值的目标属性集
        opobjects = getAllOpObject(p.getResource(), now, conn);

        //****************拒绝验证******************//
        // 直接用户权限
        p_val = getAllOperatorPermission(dn, opCon, roc, -ac, now, conn);
        if (isContained(objects, opobjects, p_val)) {
            return false;
        }
        // 抽象角色权限
        p_val = getContained(opobjects, getAllRolePermissionWithAbstarctRole(dn, roc, -ac, conn));
        operatorRole = getAllOperatorRole(dn, opCon, ps, now, conn);
        // Example: a deny record for role 5 on "9:40" gives role "5", and an operator-role entry
        // "7:12:5" then denies operator key "7:12".
        if (isContained(objects, p_val, operatorRole)) {
            return false;
        }
        // 操作员角色组
        operatorRoleGroup = getAllOperatorRoleGroup(dn, opCon, now, conn);
        roleRoleGroup = getAllRoleRoleGroup(dn, ps, conn);
        // Uses the role numbers found just above; when there are none, getContained returns null
        // and this test fails.
        if (isContained(objects, getContained(p_val, roleRoleGroup), operatorRoleGroup)) {
            return false;
        }

        //****************授权验证******************//
        // 直接用户权限
        p_val = getAllOperatorPermission(dn, opCon, roc, ac, now, conn);
        if (isContained(objects, opobjects, p_val)) {
            return true;
        }
        // 抽象角色权限
        p_val = getContained(opobjects, getAllRolePermissionWithAbstarctRole(dn, roc, ac, conn));
        // Reuses the operator-role and role-group data from the deny phase, since those queries do
        // not depend on the action.
        p_obj = operatorRole;
        if (p_obj == null) {
            p_obj = getAllOperatorRole(dn, opCon, ps, now, conn);
        }
        if (isContained(objects, p_val, p_obj)) {
            return true;
        }
        // 操作员角色组
        p_obj = operatorRoleGroup;
        if (p_obj == null) {
            p_obj = getAllOperatorRoleGroup(dn, opCon, now, conn);
        }
        if (roleRoleGroup == null) {
            roleRoleGroup = getAllRoleRoleGroup(dn, ps, conn);
        }
        if (isContained(objects, getContained(p_val, roleRoleGroup), p_obj)) {
            return true;
        }

        return false;
    }

    public void setOrgModelInterface(OrgModelInterface orgModelInterface) {
        this.orgModelInterface = orgModelInterface;
    }

    /**
     * The public checks use this loader to load the resource, and in most cases the principal,
     * before the resource keys are expanded.
     */
    public void setAuthDataLoader(AuthDataLoader authDataLoader) {
        this.authDataLoader = authDataLoader;
    }

    /**
     * @param roleGroupDao the roleGroupDao to set
     */
    public void setRoleGroupDao(RoleGroupDao roleGroupDao) {
        this.roleGroupDao = roleGroupDao;
    }

    /**
     * @param opObjectContainerDao the opObjectContainerDao to set
     */
    public void setOpObjectContainerDao(OpObjectContainerDao opObjectContainerDao) {
        this.opObjectContainerDao = opObjectContainerDao;
    }

    /**
     * @param relatedObjectsLoader the relatedObjectsLoader to set
     */
    public void setRelatedObjectsLoader(RelatedObjectsLoader relatedObjectsLoader) {
        this.relatedObjectsLoader = relatedObjectsLoader;
    }

    /**
     * @param operatorPermissionDao the operatorPermissionDao to set
     */
    public void setOperatorPermissionDao(OperatorPermissionDao operatorPermissionDao) {
        this.operatorPermissionDao = operatorPermissionDao;
    }

    /**
     * @param operatorRoleDao the operatorRoleDao to set
     */
    public void setOperatorRoleDao(OperatorRoleDao operatorRoleDao) {
        this.operatorRoleDao = operatorRoleDao;
    }

    /**
     * @param operatorRoleGroupDao the operatorRoleGroupDao to set
     */
    public void setOperatorRoleGroupDao(OperatorRoleGroupDao operatorRoleGroupDao) {
        this.operatorRoleGroupDao = operatorRoleGroupDao;
    }

    /**
     * @param rolePermissionDao the rolePermissionDao to set
     */
    public void setRolePermissionDao(RolePermissionDao rolePermissionDao) {
        this.rolePermissionDao = rolePermissionDao;
    }

    /**
     * @param roleDao the roleDao to set
     */
    public void setRoleDao(RoleDao roleDao) {
        // roleDao is read only to expand abstract role records into the product's concrete roles.
        this.roleDao = roleDao;
    }

}
