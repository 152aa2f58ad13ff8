/*
 * Holds an effective date and an optional ineffective date, both with milliseconds cleared, and
 * rejects a pair whose ineffective date falls before the effective date. Each setter normalises
 * its argument through a single Calendar held by the instance and then re-validates, so the bounds
 * may be set in either order as long as the final pair is consistent. isAvaiable treats the frame
 * as half-open, from effDate inclusive to ineffDate exclusive, with a null bound leaving that side
 * open. The static generateIneffTime derives an end time one second before a given current time,
 * kept strictly after the start.
 */
package com.cyveno.sysmanage.security.om;

import com.cyveno.sysmanage.security.utils.TimeUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.springframework.util.Assert;

/**
 * <p>Title: 时间框</p>
 * <p>Description: 定义一个时间段，包括其生效的时间和失效的时间。</p>
 */

public class TimeFrame {
    /**
     * Null until set; setEffDate refuses null, so once assigned it never returns to null.
     */
    private Date effDate;
    /**
     * Null means the frame has no end.
     */
    private Date ineffDate;
    //内部使用的一个变量，用于清除时间中的毫秒值。
    private Calendar cal = new GregorianCalendar(Locale.CHINA);

    /**
     * Both bounds start null, so isAvaiable accepts every date until a bound is set.
     */
    public TimeFrame() {
    }

    /**
     * 獲取生效日期。
     */
    public Date getEffDate() {
        return effDate;
    }

    /**
     * 設定生效日期。
     * @param effDate Date
     * @throws IllegalArgumentException 當要設定的參數為null時，拋出此異常；
     * 或者，當時間框的生效日期晚於失效日期時，拋出此異常。
     */
    public void setEffDate(Date effDate) throws IllegalArgumentException {
        Assert.notNull(effDate,"生效时间不能为null.");
        // Normalised before the check, so validation compares the values actually stored.
        this.effDate = stripTime(effDate);
        verifyTimeFrame();
    }

    /**
     * 獲取失效日期。
     */
    public Date getIneffDate() {
        return ineffDate;
    }

    /**
     * 設定失效日期。
     * @throws IllegalArgumentException 當時間框的生效日期晚於失效日期時，拋出此異常。
     */
    public void setIneffDate(Date ineffDate) throws IllegalArgumentException {
        // Null clears the end bound and skips verifyTimeFrame, because an open-ended frame cannot
        // be out of order.
        if (ineffDate==null) {
            this.ineffDate=null;
            return;
        }
        this.ineffDate = stripTime(ineffDate);
        verifyTimeFrame();
    }

    /**
     * 验证时间框是否合理。如果不合理，那么抛出非法参数异常。
     * @throws IllegalArgumentException
     */
    private void verifyTimeFrame(){
        // Nothing to compare until both bounds exist, so the first setter called never throws
        // here.
        if (effDate!=null&&ineffDate!=null){
            //如果失效时间早于生效时间
            if(!TimeUtil.isNotBefore(this.ineffDate,this.effDate)) throw new IllegalArgumentException("失效时间不能早于生效时间.");
        }
    }

    /**
     * 判断一个时间是否在这个时间框中。
     * @param checkedDate 需要判断对象。
     * @return 如果在时间框之中，那么返回true；否则，返回false。
     */
    public boolean isAvaiable(Date checkedDate){
        Assert.notNull(checkedDate,"要判断的日期不能为null.");
        // Cleared the same way as the bounds: with effDate 10:00:00.000, a checked 10:00:00.500
        // becomes 10:00:00.000 and counts as inside.
        checkedDate = stripTime(checkedDate);
        // A date equal to effDate is inside and one equal to ineffDate is outside.
        if((effDate==null||(!checkedDate.before(effDate)))
           &&
           (ineffDate==null||checkedDate.before(ineffDate))) return true;
        return false;
    }

    /**
     * 剥除日期中的毫秒值。
     * @param date Date日期。如果date为null，应用层必须自行处理。
     * @return 被剥除的日期。
     */
    private Date stripTime(Date date){
        // clear() resets every field first; after setTime only the millisecond field is zeroed, so
        // seconds and larger units are kept as given.
        cal.clear();
        cal.setTime(date);
        cal.clear(Calendar.MILLISECOND);
        return cal.getTime();
    }

    /**
     * 保护时间段的规则，动态推断时间段的失效时间。
     * @param theEffDate Date，生效时间
     * @param currentTime Date，当前时间
     * @return 失效时间。
     * @throws IllegalArgumentException 如果生效时间或者当前时间为null，那么抛出此异常。
     */
    public static Date generateIneffTime(Date theEffDate, Date currentTime){
        Assert.notNull(theEffDate,"生效时间不能为null.");
        Assert.notNull(currentTime,"当前时间不能为null.");
        // A fresh local Calendar, separate from the instance field, since this method is static.
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentTime);
        //当前时间前一秒作为失效时间
        cal.add(Calendar.SECOND, -1);
        //如果不晚于生效时间，那么将其置为生效时间加上一毫秒。必须晚生效时间一毫秒。
        //这样，以后查询条件用：effDate <= tdate 和 ineffDate > tdate，那么结果才能完全一致。
        if (TimeUtil.isNotAfter(cal.getTime(),theEffDate)){
            // Example: effDate 10:00:00.000 and current 10:00:00.500 give 09:59:59.500, not after
            // the start, so the result becomes 10:00:00.001.
            cal.setTime(theEffDate);
            cal.add(Calendar.MILLISECOND, 1);
        }
        // Otherwise, e.g. current 12:00:00.250 with effDate 10:00:00, the result is 11:59:59.250,
        // keeping the milliseconds of currentTime.
        return cal.getTime();
    }
}
