/*
 * Decides at run time whether a role, operator, user or domain may perform an action on a
 * resource, or holds a given role. It works by matching composite string keys such as
 * "container:number" and "container:operator:role". Each check collects candidate resource keys
 * and unions the roles or operators granted on them for the action. It then subtracts those
 * granted on the deny-relevant resources for the negated action. A caller passes when one of its
 * operator keys survives, or when it holds a surviving role directly or through a role group.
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
 * one case the operatorno = -domainno , means all other operator
 */
public class RunTimePermissionCheckHandlerImpl implements PermissionCheckHandler{
    private static final Log log = LogConfig.getLog(RunTimePermissionCheckHandlerImpl.class);
    /**
     * Every collaborator is injected through the setters at the end of the class, and the
     * constructor sets none. Each one a check uses must therefore be set first, or the call fails
     * with a NullPointerException.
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
     * Separator for every composite key. Resource lists, permission maps and operator-role lists
     * only match each other because all of them build keys with it; for example, container 5 and
     * object 17 give "5:17".
     */
    private  final static String splitStr=":";
    public RunTimePermissionCheckHandlerImpl() {
    }

    /**
     * Grants here come only from role permissions. The role passes when the surviving roles hold
     * its own number or minus its product number. For example, role 12 of product 3 passes if the
     * surviving list contains "12" or "-3".
     */
    public boolean checkRolePermission(RolePrincipal role, InternalPermission permission, Connection con) throws FLException {
        Date now = TimeUtil.getTime();
        int domainno = role.getDomainNo();
        int opobjectcontainerno = permission.getResource().getOpObjectContainer().getNo();
        int action = permission.getAction();
        authDataLoader.loadRole(role, con);
        authDataLoader.loadOpObject(permission.getResource(), con);
        List allResource = getAllConsiderGrantOpObject(permission.getResource(), now, con);
        if (allResource == null || allResource.isEmpty())
            return false;

        List allDenyResource = getAllConsiderDenyOpObject(permission.getResource(), now, con);
        List finalRoles = getAllFinalGrantRole(allDenyResource, allResource, domainno, opobjectcontainerno, action, con);
        if (finalRoles == null || finalRoles.isEmpty())
            return false;
        if (finalRoles.contains(String.valueOf(role.getNo())))
            return true;
        if (finalRoles.contains(String.valueOf( -role.getProductNo())))
            return true;
        return false;

    }

    /**
     * Expands the operator into its related operators and wildcard keys via getAllOperator. It
     * then runs the shared check with the operator's own container number for the permission and
     * role lookups.
     */
    public boolean checkOperatorPermission(OperatorPrincipal operator, InternalPermission permission, Connection con) throws FLException {
        Date now = TimeUtil.getTime();
        authDataLoader.loadOperator(operator, con);
        authDataLoader.loadOpObject(permission.getResource(), con);
        return checkOperatorPermission(getAllOperator(operator, now, con),
                                      operator.getOperatorContainer().getNo(),permission,now,con);
    }

    /**
     * For a user, the candidate operators come from the organisation model for the resource's
     * domain. The lookups receive 0 as the operator container number, whereas the operator path
     * passes a real container.
     */
    public boolean checkUserPermission(int userno, InternalPermission permission, String usertype,Connection con) throws
            FLException {
        Date now = TimeUtil.getTime();
        List operators = getUserAllOperator(userno, permission.getResource().getDomainNo(), now, usertype, con);
        authDataLoader.loadOpObject(permission.getResource(), con);
        return checkOperatorPermission(operators,0,permission,now,con);
    }

    /**
     * Checks whether any of the operators holds the role directly or through a role group.
     *
     * @param operators List
     * @param opcontainerno int
     * @param role RolePrincipal
     * @param now Date
     * @param con Connection
     * @throws FLException
     * @return boolean
     */
    private boolean checkIfOperatorHasRole(List operators,int opcontainerno,RolePrincipal role,Date now,Connection con) throws FLException{
        int domainno = role.getDomainNo();
        int productno = role.getProductNo();
        // Direct roles are checked first. The candidates are the role's own number and minus the
        // product number, each joined to every operator key as "container:operator:role" and
        // looked up among the direct role links.
        List operatorroles = getAllDirectOperatorRole(domainno, opcontainerno, productno, now, con);
        List allrole = new ArrayList();
        allrole.add(String.valueOf(role.getNo()));
        allrole.add(String.valueOf( -productno));
        if (isContained(operators, allrole, operatorroles))
            return true;
        // Role groups are checked next. getAllRoleRoleGroup starts every mapped role's list with
        // minus the domain number, so holding the domain public group also satisfies a role that
        // appears in any mapping, as well as the product public role.
        List operatorrolegroups = getAllDirectOperatorRoleGroup(domainno, opcontainerno, now, con);
        List allrolegroup = getContained(allrole, getAllRoleRoleGroup(domainno, productno, con));
        if (isContained(operators, allrolegroup, operatorrolegroups))
            return true;
        return false;
    }

    /**
     * Loads the operator and the role, then checks the operator's related operators and wildcard
     * keys against the role within the operator's own container.
     */
    public boolean checkIfOperatorHasRole(OperatorPrincipal operator, RolePrincipal role, Connection con) throws
            FLException {
        Date now = TimeUtil.getTime();
        authDataLoader.loadOperator(operator, con);
        authDataLoader.loadRole(role, con);
        return checkIfOperatorHasRole(getAllOperator(operator, now, con),
                                      operator.getOperatorContainer().getNo(),role,now,con);
    }

    /**
     * Runs the same role test for every operator the user has in the role's domain, with 0 as the
     * operator container number.
     */
    public boolean checkIfUserHasRole(int userno, RolePrincipal role, String usertype, Connection con) throws
            FLException {
        Date now = TimeUtil.getTime();
        authDataLoader.loadRole(role, con);
        return checkIfOperatorHasRole(getUserAllOperator(userno,role.getDomainNo(), now, usertype,con),0,
                                      role,now,con);
    }

    /**
     * Turns the menu into a concrete VISIT permission on the menu's container in the given domain,
     * then delegates to the user permission check.
     */
    public boolean checkIfUserCanVisitiMenu(int userno, int domainno, int menuno, String usertype, Connection con) throws
            FLException {
        // A menu without a menu container is treated as a configuration error and throws,
        // rather than counting as a denial.
        OpObjectContainer opcontainer = this.opObjectContainerDao.getMenuContainer(menuno, con);
        if (opcontainer == null)
            throw new SysException("无法获取产品菜单容器，请先在容器表中进行配置!");
        return checkUserPermission(userno, InternalPermission.createConcretePermission(menuno,
                opcontainer.getNo(), domainno, EnumMenuAuth.VISIT.toInt()), usertype, con);
    }

    /**
     * Checks a whole domain by building a concrete operator from the domain number and the given
     * operator container. It then runs the operator permission path with a VISIT permission on the
     * menu; a missing menu container throws, as in the user variant.
     */
    public boolean checkIfDomainCanVisitiMenu(int domainno, int operatorcontainerno, int menuno, Connection con) throws
            FLException {
        OpObjectContainer opcontainer = this.opObjectContainerDao.getMenuContainer(menuno, con);
        if (opcontainer == null)
            throw new SysException("无法获取产品菜单容器，请先在容器表中进行配置!");
        InternalPermission permission = InternalPermission.createConcretePermission(menuno,
                opcontainer.getNo(), domainno, EnumMenuAuth.VISIT.toInt());
        return checkOperatorPermission(OperatorPrincipal.createConcreteOperator(domainno,operatorcontainerno,domainno),
                                       permission,con);
    }

    /**
     * Resolves the operator's related operators and loads the resource. It then runs the shared
     * check with 0 as the operator container number.
     */
    public boolean checkIfOperatorCanVisitMenu(OperatorPrincipal operator, int productno,InternalPermission permission,
                                             String usertype, Connection con) throws FLException {
        Date now = TimeUtil.getTime();
        List operators = getAllOperator(operator, now, con);
        authDataLoader.loadOpObject(permission.getResource(), con);
        return checkOperatorPermission(operators,0,permission,now,con);
    }

    /**
     * Builds the caller-side keys: "container:id" for each number the loader returns, followed by
     * "-d:-d" and "container:-d", the keys under which grants to all other operators of the domain
     * match. Example: ids 17 and 20 in container 5, domain 2, give ["5:17","5:20","-2:-2","5:-2"].
     */
    private List getAllOperator(OperatorPrincipal operator, Date now, Connection con) throws FLException {
        int opcontainerno = operator.getOperatorContainer().getNo();
        int[] operators_ids = relatedObjectsLoader.getRelativeOperatorIncludeSelfNos(operator.getOperatorContainer(), operator, now, con);
        List l = new ArrayList();
        for (int  i= 0; i < operators_ids.length; i++)
            l.add(opcontainerno + splitStr + operators_ids[i]);
        l.add( -operator.getDomainNo() + splitStr + -operator.getDomainNo());
        l.add(opcontainerno + splitStr + -operator.getDomainNo());
        return l;
    }

    /**
     * Builds the same key shape for a user: one "container:no" per operator, the "-d:-d" wildcard,
     * and one "key:-d" per key of the OperatorConfig operators map. Example: domain 2, operator 17
     * in container 5 and config key 8 give ["5:17","-2:-2","8:-2"].
     */
    private List getUserAllOperator(int userno, int domainno, Date now,String usertype,Connection con) throws FLException {
        //-domainno : other operator pk
        //opcontainer:-domainno: domain and document process operator  pk
        List l = new ArrayList();
        OperatorPrincipal[] operators = this.orgModelInterface.getUserAllOperators(userno, domainno, usertype, con);
        if (operators != null && operators.length > 0) {
            for (int i = 0; i < operators.length; i++) {
                l.add(operators[i].getOperatorContainer().getNo() + splitStr  + operators[i].getNo());
            }
        }

        l.add( -domainno + splitStr + -domainno);
        HashMap docuser_ids = OperatorConfig.getInstance().getOperators();
        // The config entries are added whenever the organisation model returned an array, even an
        // empty one.
        if (operators != null && !docuser_ids.isEmpty()) {
            for(Object k : docuser_ids.keySet()){
                String operatorno = k.toString();
                l.add(operatorno + splitStr + -domainno);
            }
        }

        return l;
    }

    /**
     * Builds the deny-side keys: each number the loader reports as deny-relevant, in the
     * resource's container, plus "container:-domainno" so a domain-wide deny also applies. Unlike
     * the grant side, no time is passed to the loader.
     */
    private List getAllConsiderDenyOpObject(OpObject opObject, Date now, Connection con) throws FLException {
        int opcontainer_id = opObject.getOpObjectContainer().getNo();
        int[] resource_ids = relatedObjectsLoader.getConsiderDenyResourceNos(opObject.getOpObjectContainer(),
                opObject, con);
        List l = new ArrayList();
        for (int  i= 0; i < resource_ids.length; i++)
            l.add(opcontainer_id + splitStr + resource_ids[i]);
        l.add(opcontainer_id + splitStr + -opObject.getDomainNo());
        return l;
    }

    /**
     * Builds the grant-side keys: the resource and the related resources in effect at now, plus
     * the domain-wide key. Example: container 9, resource 40, related 41 and domain 2 give
     * ["9:40","9:41","9:-2"].
     */
    private List getAllConsiderGrantOpObject(OpObject opObject, Date now, Connection con) throws FLException {
        int opcontainer_id = opObject.getOpObjectContainer().getNo();
        int[] resource_ids = relatedObjectsLoader.getRelativeResourceIncludeSelfNos(opObject.getOpObjectContainer(),
                opObject, now, con);
        List l = new ArrayList();
        for (int  i= 0; i < resource_ids.length; i++)
            l.add(opcontainer_id + splitStr + resource_ids[i]);
        l.add(opcontainer_id + splitStr + -opObject.getDomainNo());
        return l;
    }


    //key = opcontainer : opobjectno  value = operatorcontainerno:operatorno list

    private HashMap getAllDirectPermissionOperator(int domainno, int opcontainerno, int opobjectcontainerno,
                                                   int action, Date now, Connection con) throws FLException {
        HashMap operators = new HashMap();
        // Reads only the operator permissions in effect at now for this domain, operator
        // container, object container and action. Deny lookups reuse this method with the action
        // negated.
        OperatorPermission[] permissions = operatorPermissionDao.getAllEffOperatorPermission(domainno, opcontainerno,
                opobjectcontainerno, action, now, con);
        if (permissions != null && permissions.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                String key = permissions[i].getOpobjectContainerNo() + splitStr +permissions[i].getOpobjectNo();
                String value = permissions[i].getOperatorContainerNo() + splitStr+permissions[i].getOperatorNo();
                // The list is created on the first permission for an object and appended to
                // afterwards; duplicates are kept.
                List l = (List) operators.get(key);
                if (l == null) {
                    l = new ArrayList();
                }
                l.add(value);
                operators.put(key, l);
            }
        }
        return operators;
    }

    //key = opcontainer : opobjectno  value = roleno list
    private HashMap getAllDirectPermissionRole(int domainno, int opobjectcontainerno,
                                               int action, Connection con) throws FLException {
        HashMap roles = new HashMap();
        // Role permissions are read without a time argument. Deny lookups reuse this method with
        // the action negated, so the same map shape serves both sides.
        RolePermission[] permissions = rolePermissionDao.getAllEffRolePermission(domainno,
                opobjectcontainerno, action, con);
        if (permissions != null && permissions.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                String key = permissions[i].getOpobjectContainerNo() + splitStr + permissions[i].getOpobjectNo();
                String value = String.valueOf(permissions[i].getRoleNo());
                List l = (List) roles.get(key);
                if (l == null) {
                    l = new ArrayList();
                }
                l.add(value);
                roles.put(key, l);
            }

        }
        return roles;
    }

    //operatorcontainerno:operatorno:roleno
    private List getAllDirectOperatorRole(int domainno, int opcontainerno, int productno, Date now, Connection con) throws
            FLException {
        List l = new ArrayList();
        // Each effective link becomes "operatorcontainer:operator:role", the same shape the
        // three-list isContained builds from an operator key plus a role. A plain contains test on
        // this list therefore finds a direct assignment.
        OperatorRole[] operatorroles = operatorRoleDao.getProductAllEffOperatorRole(domainno, opcontainerno, productno, now, con);
        if (operatorroles != null && operatorroles.length > 0) {
            for (int i = 0; i < operatorroles.length; i++) {
                l.add(operatorroles[i].getOperatorContainerNo() + splitStr +
                      operatorroles[i].getOperatorNo() + splitStr +
                      operatorroles[i].getRoleNo());
            }
        }
        return l;
    }

    //operatorcontainerno:operatorno:rolegroup
    private List getAllDirectOperatorRoleGroup(int domainno, int opcontainerno, Date now, Connection con) throws
            FLException {
        List operatorrolegroups = new ArrayList();
        // Produces the same triple shape with a role group as the last part. Unlike the role
        // links, no product number filters the query.
        OperatorRoleGroup[] rolegroups = operatorRoleGroupDao.getAllEffOperatorRoleGroup(domainno, opcontainerno, now, con);
        if (rolegroups != null && rolegroups.length > 0) {
            for (int i = 0; i < rolegroups.length; i++) {
                operatorrolegroups.add(rolegroups[i].getOperatorContainerNo() + splitStr +
                                  rolegroups[i].getOperatorNo() + splitStr +
                                  rolegroups[i].getRoleGroupNo());
            }
        }
        return operatorrolegroups;
    }

    //key = roleno  value = rolegroup list
    private HashMap getAllRoleRoleGroup(int domainno, int productno, Connection con) throws FLException {
        HashMap m = new HashMap();
        // Mappings are read for the whole domain; productno only decides the extra public entry
        // added after the loop.
        RoleRoleGroupMapping[] mapping = roleGroupDao.getAllRoleRoleGroup(domainno, con);
        if (mapping != null && mapping.length > 0) {
            for (int i = 0; i < mapping.length; i++) {
                String key = String.valueOf(mapping[i].getRoleNo());
                String value = String.valueOf(mapping[i].getRoleGroupNo());
                List l = (List) m.get(key);
                // A new list starts with minus the domain number, so every mapped role also counts
                // as held through the domain public group. Example: domain 2 with role 4 in groups
                // 9 and 10 gives "4" mapped to ["-2","9","10"].
                if (l == null) {
                    l = new ArrayList();
                    //add pub role
                    l.add(String.valueOf( -domainno));
                }
                l.add(value);
                m.put(key, l);
            }
        }
        //add product role group PUBROLE
        List l = new ArrayList();
        //only for operator
        l.add(String.valueOf( -domainno));
        // The product public role maps only to the public group. Because this put comes last, it
        // replaces any mapping whose role number equals minus the product number.
        m.put(String.valueOf( -productno), l);
        return m;
    }

    //l == a*b 交集不能为空
    private boolean isContained(List a, List b, List l) {
        // Returns false if any list is null or empty. Otherwise it tries every pairing "a_i:b_j"
        // as a key in l; for example, operator key "5:17" and role "12" test "5:17:12".
        if (a == null || a.isEmpty() || b == null || b.isEmpty() ||
            l == null || l.isEmpty())
            return false;
        for (int i = 0; i < a.size(); i++) {
            for (int j = 0; j < b.size(); j++) {
                if (l.contains((String) a.get(i) + splitStr + b.get(j)))
                    return true;
            }
        }
        return false;
    }
    //l == a 交集不能为空
    private boolean isContained(List a,  List l){
        // Returns true on the first element of a found in l; a null or empty list counts as no
        // match.
        if (a == null || a.isEmpty() || l == null || l.isEmpty())
            return false;
        for (int i = 0; i < a.size(); i++) {
            if (l.contains(a.get(i)))
                return true;
        }
        return false;
    }
    //获取集合key的所有值，集合本身不允许重复
    private List getContained(List key, HashMap value){
        // Returns null, not an empty list, when either input is null or empty. Otherwise it
        // returns the union of the lists stored under each key, in first-seen order without
        // repeats, which may be empty. Example: keys ["9:40","9:-2"] with "9:40" mapped to ["12"]
        // and "9:-2" mapped to ["12","7"] give ["12","7"].
        if (key == null || key.isEmpty() || value == null || value.isEmpty())
            return null;
        List l = new ArrayList();
        for (int i = 0; i < key.size(); i++) {
            List v = (List)value.get(key.get(i));
            if (v == null || v.isEmpty())
                continue;
            for(int j = 0; j < v.size(); j++)
                if (!l.contains(v.get(j)))
                    l.add(v.get(j));
        }
        return l;
    }
    private List getAllFinalGrantRole(List allDenyResource, List allResource,
                                      int domainno, int opobjectcontainerno, int action,
                                      Connection con) throws FLException {
        // The result is null or empty when nothing was granted. Otherwise it holds the roles
        // granted on any grant resource for the action.
        List finalrole = null;
        if (allResource != null && !allResource.isEmpty()) {
            finalrole = getContained(allResource, getAllDirectPermissionRole(domainno,
                    opobjectcontainerno, action, con));
        }
        //如果授权为空，只有拒绝:返回空
        //如果授权不空，    拒绝为空，               返回授权的所有角色
        //如果授权不为空，  拒绝不为空             返回最终角色
        if (finalrole == null || finalrole.isEmpty())
            return finalrole;
        List denyrole = null;
        if (allDenyResource != null && !allDenyResource.isEmpty()) {
            // Denies are role permissions on the deny-relevant resources for the negated action.
            denyrole = getContained(allDenyResource, getAllDirectPermissionRole(domainno,
                    opobjectcontainerno, -action, con));
        }
        if (denyrole == null || denyrole.isEmpty())
            return finalrole;
        // removeAll edits only the list getContained built. Example: granted ["12","7"] and denied
        // ["7"] leave ["12"].
        finalrole.removeAll(denyrole);
        return finalrole;
    }
    //input all need
    //output all need : replace domain productno to domain pubproductno or product pubproductno
    private List getAllFinalGrantRoleConsiderAbstractRole(List allDenyResource, List allResource,
                                      int domainno, int opobjectcontainerno,int productno, int action,
                                      Connection con) throws FLException {
        List grantrolelist =  getAllFinalGrantRole(allDenyResource, allResource,
                domainno, opobjectcontainerno, action, con);
        List finalrolelist = new ArrayList();
        boolean ispubrole = false;
        if (grantrolelist != null && !grantrolelist.isEmpty()){
            for (int i = 0; i < grantrolelist.size(); i++){
                int no = Integer.parseInt((String)grantrolelist.get(i));
                // A negative entry is a product public role. Only the first one is kept, followed
                // by every role of that product in this domain, and the scan stops, so concrete
                // roles are not carried over. Example: ["12","-5","7"], with product 5 holding
                // roles 30 and 31, gives ["-5","30","31"].
                if (no < 0){
                    finalrolelist.add( (String)grantrolelist.get(i));
                    ispubrole = true;
                    //replace domain productno to domain pubproductno
                    RolePrincipal[] roles = roleDao.getDomainProductRoles(domainno,-no,con);
                    if (roles != null && roles.length > 0){
                        for (int j = 0; j < roles.length; j++)
                            finalrolelist.add(String.valueOf(roles[j].getNo()));
                    }
                    break;
                }
            }
        }
        // When no public role was granted, minus the resource's product number is appended to the
        // grant list; for example, ["12","7"] for product 3 becomes ["12","7","-3"]. A null or
        // empty grant list yields the empty finalrolelist.
        if (!ispubrole && grantrolelist != null && !grantrolelist.isEmpty()){
            grantrolelist.add(String.valueOf( -productno));
            return grantrolelist;
        }else
            return finalrolelist;
    }
    private List getAllFinalGrantOperator(List allDenyResource, List allResource,
            int domainno, int operatorcontainerno,int opobjectcontainerno,
             int action,Date now,
             Connection con) throws FLException {
       List finaloperator = null;
       if (allResource != null && !allResource.isEmpty()) {
           // Uses the grant-minus-deny scheme of getAllFinalGrantRole, but over
           // "container:operator" keys from operator permissions in effect at now.
           finaloperator = getContained(allResource, getAllDirectPermissionOperator(domainno,
                      operatorcontainerno,  opobjectcontainerno,action, now,con));
       }
       //如果授权为空，只有拒绝:返回空
       //如果授权不空，    拒绝为空，               返回授权的所有操作员
       //如果授权不为空，  拒绝不为空             返回最终操作员
       if (finaloperator == null || finaloperator.isEmpty())
           return finaloperator;
       List denyoperator = null;
       if (allDenyResource != null && !allDenyResource.isEmpty()) {
           // Operator denies are looked up with the negated action on the deny-relevant resources.
           denyoperator = getContained(allDenyResource, getAllDirectPermissionOperator(domainno,
                  operatorcontainerno, opobjectcontainerno,
                    -action,now,con));
       }
       if (denyoperator == null || denyoperator.isEmpty())
           return finaloperator;
       finaloperator.removeAll(denyoperator);
       return finaloperator;
   }

    private boolean checkOperatorPermission(List operators,int operatorcontainerno,InternalPermission permission,
                                            Date now, Connection con) throws
            FLException {
        List allResource = null;
        List finalrole = null;
        HashMap allrolegroup = null;
        int domainno = permission.getResource().getDomainNo();
        int action = permission.getAction();
        int opobjectcontainerno = permission.getResource().getOpObjectContainer().getNo();
        // The product number comes from the resource's container. It limits the role links and
        // names the public role to add.
        int productno = permission.getResource().getOpObjectContainer().getProductNo();

        allResource = getAllConsiderGrantOpObject(permission.getResource(), now, con);
        if (allResource == null || allResource.isEmpty())
            return false;
        List allDenyResource = getAllConsiderDenyOpObject(permission.getResource(), now, con);
        // Direct operator grants are tried first; a match returns true before any role table is
        // queried.
        List finaloperators = getAllFinalGrantOperator(allDenyResource, allResource,
                domainno, operatorcontainerno,opobjectcontainerno, action, now,con);
        if (isContained(operators, finaloperators))
            return true;
        // Roles are only consulted after the operator keys fail, and the list already includes the
        // public-role expansion.
        finalrole = getAllFinalGrantRoleConsiderAbstractRole(allDenyResource, allResource,
                                                             domainno, opobjectcontainerno,productno, action, con);
        if (finalrole == null || finalrole.isEmpty())
            return false;
        List operatorroles = getAllDirectOperatorRole(domainno, operatorcontainerno, productno, now, con);
        if (isContained(operators, finalrole, operatorroles))
            return true;
        List operatorrolegroups = getAllDirectOperatorRoleGroup(domainno, operatorcontainerno, now, con);
        // Without any role-group links, the check ends before the role-group mapping is read.
        if (operatorrolegroups == null || operatorrolegroups.isEmpty())
            return false;
        allrolegroup = getAllRoleRoleGroup(domainno, productno, con);
        // Collects the groups containing any surviving role, including the domain public group
        // that starts every mapped role's list. A null result counts as no match in isContained.
        List allrolegroupfilter = getContained(finalrole,allrolegroup);
        if (isContained(operators,allrolegroupfilter,operatorrolegroups))
            return true;
        return false;
    }
    public void setOrgModelInterface(OrgModelInterface orgModelInterface) {
        this.orgModelInterface = orgModelInterface;
    }

    public void setAuthDataLoader(AuthDataLoader authDataLoader) {
        this.authDataLoader = authDataLoader;
    }

    public void setRoleGroupDao(RoleGroupDao roleGroupDao) {
        this.roleGroupDao = roleGroupDao;
    }

    public void setOpObjectContainerDao(OpObjectContainerDao opObjectContainerDao) {
        this.opObjectContainerDao = opObjectContainerDao;
    }

    public void setRelatedObjectsLoader(RelatedObjectsLoader relatedObjectsLoader) {
        this.relatedObjectsLoader = relatedObjectsLoader;
    }

    public void setOperatorPermissionDao(OperatorPermissionDao operatorPermissionDao) {
        this.operatorPermissionDao = operatorPermissionDao;
    }

    public void setOperatorRoleDao(OperatorRoleDao operatorRoleDao) {
        this.operatorRoleDao = operatorRoleDao;
    }

    public void setOperatorRoleGroupDao(OperatorRoleGroupDao operatorRoleGroupDao) {
        this.operatorRoleGroupDao = operatorRoleGroupDao;
    }

    public void setRolePermissionDao(RolePermissionDao rolePermissionDao) {
        this.rolePermissionDao = rolePermissionDao;
    }

    public void setRoleDao(RoleDao roleDao) {
        this.roleDao = roleDao;
    }
}
