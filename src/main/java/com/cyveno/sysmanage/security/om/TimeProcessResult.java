/*
 * Collects the outcome of adjusting a record's time range on insert or update: the ids of records
 * to delete, the adjusted effective and ineffective dates, and two flags. Dates are kept in an
 * internal TimeFrame, so its null check, millisecond clearing and ordering check all apply here
 * and can throw IllegalArgumentException. Delete ids live in a set, so an id added twice is
 * returned once. Both flags can only be switched on.
 */
package com.cyveno.sysmanage.security.om;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * <p>Title: 插入时间处理的返回结果</p>
 * <p>Description: 对时间进行处理的结果，包括生效时间、失效时间、需要删除的记录等。</p>
 */

public class TimeProcessResult {
    //定义需要删除的已经失效的数据的ID。不能为null。
    private final IdCollector deleteIdCollector = new IdCollector();

    //定义时间段。不能为null。
    private final TimeFrame timeframe = new TimeFrame();
    //是否不进行任何操作。因为，更新现有数据时，修改时间维持操作已经在外部进行了。
    private boolean isKeepDoNothing = false;

    //定义是否直接设置为待审核状态。
    private boolean auditDirectly = false;

    public TimeProcessResult() {
    }

    /**
     * Stores each id as its decimal string in a HashSet and parses the strings back in getIds.
     */
    public static class IdCollector
    {
        private final Set idSet = new HashSet();

        public int[] getIds()
        {
            // An empty set gives a zero-length array; element order follows HashSet iteration, not
            // the order of addition.
            int[] ids = new int[idSet.size()];
            int idx = 0;
            for(Iterator it = idSet.iterator(); it.hasNext(); idx++)
            {
                // Every element was produced by String.valueOf(int), so parseInt recovers the
                // original value, negatives included.
                ids[idx] = Integer.parseInt((String) it.next());
            }
            return ids;
        }

        public void addId(int id[])
        {
            // A null array throws NullPointerException; repeated ids in the array collapse into
            // one entry.
            for(int i = 0; i < id.length; i++)
                addId(id[i]);
        }

        public void addId(int id)
        {
            String s = String.valueOf(id);
            idSet.add(s);
        }
    }

    /**
     * 插入/更新的时候，会出现需要删除失效的异常数据。此方法返回需要的删除数据的id。
     */
    public int[] getDeleteIds() {
        return deleteIdCollector.getIds();
    }

    public void addDeleteId(int ids[])
    {
        deleteIdCollector.addId(ids);
    }

    /**
     * 需要删除的失效的异常数据。每次调用此方法，都叠加一个删除id。
     * @param deleteId int
     */
    public void addDeleteId(int deleteId) {
        deleteIdCollector.addId(deleteId);
    }

    /**
     * 插入/更新的时候，会出现数据生效时间的调整。此方法设置调整后的生效时间。
     */
    public void setEffDate(Date effDate) {
        // Delegates so that TimeFrame rejects null and an effective date after the stored
        // ineffective date.
        this.timeframe.setEffDate(effDate);
    }

    /**
     * 插入/更新的时候，会出现数据失效时间的调整。此方法设置调整后的失效时间。
     */
    public void setIneffDate(Date ineffDate) {
        // Null clears the end date without any ordering check.
        this.timeframe.setIneffDate(ineffDate);
    }

    /**
     * 修改的时候，会出现数据生效时间的调整。此方法返回调整后的生效时间。
     */
    public Date getEffDate() {
        return this.timeframe.getEffDate();
    }

    /**
     * 是否不进行任何操作。
     */
    public boolean isKeepDoNothing() {
        return isKeepDoNothing;
    }

    /**
     * 不进行任何操作。
     */
    public void setKeepDoNothing(){
        // Nothing resets this flag to false once set.
        this.isKeepDoNothing = true;
    }

    /**
     * 修改的时候，会出现数据失效时间的调整。此方法返回调整后的失效时间。
     */
    public Date getIneffDate() {
        return this.timeframe.getIneffDate();
    }

    /**
     * 更新或者插入时间数据的状态的时候，会出现数据状态的调整为待审核状态。
     */
    public void setAuditDirectly() {
        // Like setKeepDoNothing, this flag has no way back to false.
        this.auditDirectly =true;
    }

    /**
     * 更新时间数据的状态的时候，会出现数据状态的调整为待审核状态。
     */
    public boolean isAuditDirectly() {
        return this.auditDirectly;
    }

}
