// Stand-in for the maker's com.cyveno.hrms library (not served by any registry): an employee's
// account, read from TAB_EMPLOYEE_ACCOUNT.
package com.cyveno.hrms.user;

import com.cyveno.pub.base.SysException;
import com.cyveno.pub.util.DBUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class Employee {

    private String empAcct;

    public static Employee getEmpInfo(String empNo, Connection conn) throws SysException {
        PreparedStatement st = null;
        ResultSet rs = null;
        try {
            st = conn.prepareStatement("select emp_acct from TAB_EMPLOYEE_ACCOUNT where emp_no=?");
            st.setString(1, empNo);
            rs = st.executeQuery();
            if (!rs.next()) {
                throw new SysException("员工不存在:" + empNo);
            }
            Employee emp = new Employee();
            emp.empAcct = rs.getString(1);
            return emp;
        } catch (SysException e) {
            throw e;
        } catch (Exception e) {
            throw new SysException("读取员工信息出错", e);
        } finally {
            DBUtil.freeResource(st, rs);
        }
    }

    public String getEmpAcct() {
        return empAcct;
    }
}
