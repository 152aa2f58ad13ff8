/*
 * Contract for objects managed by time frame: a sequence number plus effective and ineffective
 * dates, each readable and writable.
 */
package com.cyveno.sysmanage.security.om;

import java.util.Date;

/**
 * <p>Title: 时间段意识</p>
 * <p>Description: 是否属于时间段管理的大对象。如果属于时间段管理，那么它必须有3个属性。</p>
 */

public interface TimeframeAware {
    //返回该元素的时间框编号。

    public abstract int getSeqNo();

    public abstract void setSeqNo(int seqNo);

    public abstract void setEffDate(Date EffDate);

    public abstract void setIneffDate(Date IneffDate);

    public abstract Date getEffDate();

    public abstract Date getIneffDate();

}
