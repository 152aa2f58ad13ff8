// Stand-in for the maker's com.cyveno.log library (not served by any registry): the business log,
// one row in bsm_log written on the caller's connection.
package com.cyveno.log;

import com.cyveno.pub.base.SysException;
import com.cyveno.pub.util.DBUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

public class BizLog {

    private final String operatorId;
    private String productNo;
    private String targetId;
    private String description;

    public BizLog(String operatorId, String a, String b, String c) {
        this.operatorId = operatorId;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void logSucc(Connection conn) throws SysException {
        PreparedStatement st = null;
        try {
            st = conn.prepareStatement("insert into bsm_log(operator_id,product_no,target_id,description,log_time,succ) values(?,?,?,?,?,'T')");
            st.setString(1, operatorId);
            st.setString(2, productNo);
            st.setString(3, targetId);
            st.setString(4, description);
            st.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
            st.executeUpdate();
        } catch (Exception e) {
            throw new SysException("写业务日志出错", e);
        } finally {
            DBUtil.freeStatement(st);
        }
    }
}
