package com.cyveno.sysmanage.security.om;

import java.io.Serializable;

/**
 * <p>Title: 角色和角色組映射</p>
 * <p>Description: 定義角色和角色組的映射。</p>
 */
public class RoleRoleGroupMapping implements Serializable {
    //定义角色组的序列号。
    private int roleGroupNo;
    //定义角色的序列号。
    private int roleNo;

    /**
     * 獲取 角色組的序列號。
     */
    public int getRoleGroupNo() {
        // A mapping always holds both numbers, because the only constructor takes both.
        return roleGroupNo;
    }

    /**
     * 設定角色組的序列號。
     */
    public void setRoleGroupNo(int roleGroupNo) {
        this.roleGroupNo = roleGroupNo;
    }

    /**
     * 獲取角色的序列號。
     */
    public int getRoleNo() {
        return roleNo;
    }

    /**
     * 設定 角色的序列號。
     */
    public void setRoleNo(int roleNo) {
        this.roleNo = roleNo;
    }

    /**
     * 帶參構造函數。
     * @param roleNo 角色序列號。
     * @param roleGroupNo 角色組序列號。
     */
    public RoleRoleGroupMapping(int roleNo, int roleGroupNo) {
        // The argument order is roleNo first and then roleGroupNo. This is the reverse of the
        // field order, so callers must not swap the two ints.
        this.roleGroupNo = roleGroupNo;
        this.roleNo = roleNo;
    }

}
