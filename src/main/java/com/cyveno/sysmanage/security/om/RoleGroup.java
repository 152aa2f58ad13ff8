/*
 * Role group with a number, name, domain and role list; the factories derive the group number from
 * a role or a domain, and copy takes over everything but the roles.
 */
package com.cyveno.sysmanage.security.om;

import java.io.Serializable;
import java.util.List;

public class RoleGroup implements Serializable {

    private int groupNo = 0;
    private String groupName = null;
    /**
     * Defaults to the int value of EnumSpecialNum.ALL until a domain is set.
     */
    private int domainNo = EnumSpecialNum.ALL.toInt();
    private List roles = null;

    public int getDomainNo() {
        return domainNo;
    }

    public void setDomainNo(int domainNo) {
        this.domainNo = domainNo;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getGroupNo() {
        return groupNo;
    }

    public void setGroupNo(int groupNo) {
        this.groupNo = groupNo;
    }

    public List getRoles() {
        return roles;
    }

    public void setRoles(List roles) {
        this.roles = roles;
    }

    public RoleGroup() {
    }

    public RoleGroup(int groupNo, int domainNo) {
        super();
        this.setGroupNo(groupNo);
        this.setDomainNo(domainNo);
    }

    /**
     * Uses the role number itself as the group number.
     */
    public static RoleGroup createConcreteRoleGroup(int roleNo, int domainNo) {
        return new RoleGroup(roleNo, domainNo);
    }

    public static RoleGroup createDomainAbstractRoleGroup(int domainNo) {
        // Group number is the negated domain, e.g. domain 5 gives group -5; domain 0 gives 0, the
        // same as the default groupNo.
        return new RoleGroup(-domainNo, domainNo);
    }

    /**
     * The roles list is not copied; this object keeps its own, which is null if never set.
     */
    public void copy(RoleGroup group) {
        this.setGroupNo(group.getGroupNo());
        this.setGroupName(group.getGroupName());
        this.setDomainNo(group.getDomainNo());
    }
}
