/*
 * Declares a single operation that takes an array of timeframes, a start time, an end time and a
 * current time, and returns a TimeProcessResult or throws FLException.
 */
package com.cyveno.sysmanage.security.spi;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.TimeProcessResult;
import com.cyveno.sysmanage.security.om.TimeframeAware;

import java.util.Date;

public interface TimeframeProcessor
{
    public TimeProcessResult process(TimeframeAware[] timeframes, Date startTime, Date endTime, Date current)
            throws FLException ;
}
