/*
 * Merges a requested validity window (a null end meaning open-ended) with the still-live audited
 * records for the same permission. The result is a no-op, a direct-audit signal, or the adjusted
 * window plus the seqNos of records it replaces. One loop handles a request that has already
 * started, the other a later one, and each stops at the first record it does not absorb.
 */
package com.cyveno.sysmanage.security.spi.impl;

import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.pub.base.AppException;
import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.TimeProcessResult;
import com.cyveno.sysmanage.security.om.TimeframeAware;
import com.cyveno.sysmanage.security.spi.TimeframeProcessor;
import com.cyveno.sysmanage.security.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.springframework.util.Assert;

public class TimeframeProcessorImpl implements TimeframeProcessor {

	private static final Log log = LogConfig
			.getLog(TimeframeProcessorImpl.class);
	
	public TimeframeProcessorImpl() {
	}

	public TimeProcessResult process(TimeframeAware[] records,
			Date inputEffDate, Date inputIneffDate, Date sysDate)
			throws FLException {

		TimeProcessResult tpr = new TimeProcessResult();

		Assert.notNull(records, "相同权限的已审核记录数组不能为null.");

		if (inputEffDate == null) {
			throw new AppException("生效时间不能为空！");
		}

		// Compared to the second, so an end equal to the start is rejected as well as an earlier
		// one.
		if (inputIneffDate != null
				&& TimeUtil.isNotAfter(inputIneffDate, inputEffDate,
						Calendar.SECOND)) {
			throw new AppException("失效时间必须晚于生效时间！");
		}

		if (inputIneffDate != null
				&& TimeUtil.isNotAfter(inputIneffDate, sysDate,
						Calendar.SECOND)) {
			tpr.setKeepDoNothing();

			return tpr;
		}

		// Parallel lists sharing one index; seqNos are held as Strings and parsed back to int when
		// the delete ids are added.
		List prevEffDateList = new ArrayList();
		List prevIneffDateList = new ArrayList();
		List seqNoList = new ArrayList();
		List deleteIdsList = new ArrayList();

		// Only records that are open-ended or still end after sysDate take part; expired ones are
		// ignored.
		for (int i = 0; i < records.length; i++) {
			if (records[i].getIneffDate() == null
					|| (!TimeUtil.isNotAfter(records[i].getIneffDate(), sysDate))) {
				prevEffDateList.add(records[i].getEffDate());
				prevIneffDateList.add(records[i].getIneffDate());
				seqNoList.add(String.valueOf(records[i].getSeqNo()));
			}
		}

		int len = prevEffDateList.size();
		// No live record to merge with: a past start is moved up to sysDate, while a start from
		// sysDate on is returned through setAuditDirectly.
		if (len == 0) {
			if (TimeUtil.isBefore(inputEffDate, sysDate)) {
				tpr.setEffDate(sysDate);
				tpr.setIneffDate(inputIneffDate);
			} else {
				tpr.setAuditDirectly();
			}

			return tpr;
		}

		boolean isEffDateBeforNowTime = TimeUtil.isNotAfter(inputEffDate,
				sysDate, Calendar.SECOND);
		if (isEffDateBeforNowTime) {
			for (int i = 0; i < len; i++) {
				Date prevIneffDate = (Date) prevIneffDateList.get(i);
				Date prevEffDate = (Date) prevEffDateList.get(i);

				// The request outlasts this record, so the record is absorbed and deleted; the
				// start becomes the record's start when both have begun, else sysDate, and the
				// loop moves to the next record.
				if (prevIneffDate != null
						&& (inputIneffDate == null || TimeUtil.isAfter(
								inputIneffDate, prevIneffDate,
								Calendar.SECOND))) {
					if ((TimeUtil.isNotBefore(sysDate, inputEffDate,
							Calendar.SECOND) && TimeUtil.isNotBefore(
							sysDate, prevEffDate, Calendar.SECOND))) {
						inputEffDate = prevEffDate;
					} else {
						inputEffDate = sysDate;
					}

					deleteIdsList.add(seqNoList.get(i));

					continue;
				}

				// The record has begun and ends no earlier than the request, so it already covers
				// it.
				if ((TimeUtil.isNotBefore(sysDate, inputEffDate,
						Calendar.SECOND) && TimeUtil.isNotBefore(sysDate,
						prevEffDate, Calendar.SECOND))) {
					tpr.setKeepDoNothing();

					return tpr;
				}

				// The request ends before this later record starts: only its start moves to
				// sysDate and the record is kept.
				if (inputIneffDate != null
						&& TimeUtil.isBefore(inputIneffDate, prevEffDate,
								Calendar.SECOND)) {
					inputEffDate = sysDate;
					break;
				}

				// Otherwise the request overlaps a later record: start now, take over its end and
				// delete it.
				inputEffDate = sysDate;
				inputIneffDate = prevIneffDate;
				deleteIdsList.add(seqNoList.get(i));

				break;
			}
		} else {
			for (int i = 0; i < len; i++) {
				Date prevIneffDate = (Date) prevIneffDateList.get(i);
				Date prevEffDate = (Date) prevEffDateList.get(i);

				// Example in hours with sysDate 10: a request for 12 to 20 against a record for 11
				// to 15 is not disjoint (15 is not before 12) and 12 is not before 11, so the
				// result is 11 to 20 with the record deleted.
				if (prevIneffDate != null
						&& (inputIneffDate == null || TimeUtil.isAfter(
								inputIneffDate, prevIneffDate,
								Calendar.SECOND))) {
					// Disjoint: the record ended before the request starts, so it is left alone.
					if (TimeUtil.isBefore(prevIneffDate, inputEffDate,
							Calendar.SECOND)) {

					} else {
						if (TimeUtil.isBefore(inputEffDate, prevEffDate,
								Calendar.SECOND)) {
							deleteIdsList.add(seqNoList.get(i));
						} else {

							inputEffDate = prevEffDate;
							deleteIdsList.add(seqNoList.get(i));
						}
					}

					continue;
				}

				// A record starting no later than the request and ending no earlier already covers
				// it.
				if (TimeUtil.isNotAfter(prevEffDate, inputEffDate,
						Calendar.SECOND)) {

					tpr.setKeepDoNothing();

					return tpr;
				}

				if (inputIneffDate != null
						&& TimeUtil.isBefore(inputIneffDate, prevEffDate,
								Calendar.SECOND)) {
					break;
				}

				// The request overlaps a later record: its end is extended to the record's end and
				// the record is deleted, keeping the request's start.
				inputIneffDate = prevIneffDate;
				deleteIdsList.add(seqNoList.get(i));

				break;
			}
		}

		for (int i = 0; i < deleteIdsList.size(); i++) {
			tpr.addDeleteId(Integer.parseInt((String) deleteIdsList.get(i)));
		}

		tpr.setEffDate(inputEffDate);
		tpr.setIneffDate(inputIneffDate);
		return tpr;
	}
}
