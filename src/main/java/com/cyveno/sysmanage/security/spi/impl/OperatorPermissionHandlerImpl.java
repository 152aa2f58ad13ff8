/*
 * Keeps operator permission rows through a request-then-audit cycle. A grant is first inserted as
 * NOTAUDITED. A later audit then moves it to history, marks it PASSED, or merges it with the
 * operator's audited rows for the same permission, as chosen by the TimeframeProcessor's result.
 * Denials are written at once as PASSED rows whose auth is the negated action code. The remove
 * methods collect the PASSED and then the NOTAUDITED rows that match a principal, object or
 * container at a cutoff, and pass each row to one private routine that deletes or end-dates it.
 */
package com.cyveno.sysmanage.security.spi.impl;

import com.cyveno.pub.base.AppException;
import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.EnumAuditFlag;
import com.cyveno.sysmanage.security.om.InternalPermission;
import com.cyveno.sysmanage.security.om.OpObject;
import com.cyveno.sysmanage.security.om.OperatorPermission;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.TimeFrame;
import com.cyveno.sysmanage.security.om.TimeProcessResult;
import com.cyveno.sysmanage.security.spi.OperatorPermissionHandler;
import com.cyveno.sysmanage.security.spi.TimeframeProcessor;
import com.cyveno.sysmanage.security.spi.impl.dao.OperatorPermissionDao;
import com.cyveno.sysmanage.security.spi.impl.dao.OperatorPermissionHistoryDao;
import com.cyveno.sysmanage.security.spi.permission.AuthDataLoader;
import com.cyveno.sysmanage.security.utils.TimeUtil;

import java.sql.Connection;
import java.util.Date;

import org.springframework.util.Assert;

public class OperatorPermissionHandlerImpl implements OperatorPermissionHandler{
	/**
	 * Holds the live permission rows; the history DAO receives rows moved out by transferToHistory
	 * and cleanInactive.
	 */
	private OperatorPermissionDao operatorPermissionDao;
	private OperatorPermissionHistoryDao operatorPermissionHistoryDao;
	/**
	 * Its result picks which of the three PASSED outcomes auditOperatorPermission takes.
	 */
	private TimeframeProcessor timeframeProcessor;
	private AuthDataLoader authDataLoader;

	public void setTimeframeProcessor(TimeframeProcessor timeframeProcessor) {
		this.timeframeProcessor = timeframeProcessor;
	}

	public void setOperatorPermissionDao(OperatorPermissionDao operatorPermissionDao){
		this.operatorPermissionDao = operatorPermissionDao;
	}

	public void setOperatorPermissionHistoryDao(
			OperatorPermissionHistoryDao operatorPermissionHistoryDao) {
		this.operatorPermissionHistoryDao = operatorPermissionHistoryDao;
	}
	
	public void setAuthDataLoader(AuthDataLoader authDataLoader){
		this.authDataLoader = authDataLoader;
	}

	public OperatorPermission loadByNo(int permissionNo, Connection connection)
			throws FLException {
		OperatorPermission permission = operatorPermissionDao.getByNo(permissionNo, connection);
		// A missing number is an error here, not a null result. Transfer, single-number removal
		// and PASSED audit all go through this method, so they fail with AppException before
		// writing anything.
		if(permission == null){
			throw new AppException("要load的操作员权限记录["+permissionNo+"]不存在.");
		}
		return permission;
	}

	public void transferToHistory(int permissionNo, Connection connection)
			throws FLException {
		OperatorPermission permission = loadByNo(permissionNo,connection);
		// History receives a copy. The insert comes before the delete, so if the history insert
		// throws, the live row is never deleted.
		OperatorPermission copy = OperatorPermission.copy(permission);
		operatorPermissionHistoryDao.insert(copy,connection);
		operatorPermissionDao.delete(permissionNo,connection);
	}

	public void grantOperatorPermission(
			OperatorPrincipal principal, InternalPermission permission,
			String authPerson,Date effDate, Date ineffDate,
			Connection connection) throws FLException {
		// A grant is a request followed at once by a PASSED audit from the same person, so it goes
		// through the same timeframe handling as any audited request. The audit time is captured
		// before the request's own authorization time.
		Date auditTime = TimeUtil.getTime();
		int permissionNo = requestGrantOperatorPermission(principal,permission,authPerson,effDate,ineffDate,connection);
		auditOperatorPermission(permissionNo,EnumAuditFlag.PASSED,auditTime,authPerson,connection);
	}

	public int requestGrantOperatorPermission(OperatorPrincipal principal, InternalPermission permission,
			String authPerson, Date effDate, Date ineffDate, Connection connection) throws FLException {
		Date authTime = TimeUtil.getTime();
		// Spring's Assert throws IllegalArgumentException when the action is zero or negative.
		// Negative auth values are what denyOperatorPermission stores.
		Assert.isTrue(permission.getAction() > 0 ,"要授予的权限代号必须大于0");
		EnumAuditFlag auditFlag = EnumAuditFlag.NOTAUDITED;

		// 0.参数load
		authDataLoader.loadOperator(principal, connection);
		// Both loads run before the setters below, which read the principal's container and domain
		// and the resource's container and product number.
		authDataLoader.loadOpObject(permission.getResource(), connection);

		// 1.实例化OperatorPermission对象
		OperatorPermission operatorPermission = new OperatorPermission();

		// 2.设置OperatorPermission各个属性的值
		operatorPermission.setOpobjectContainerNo(permission.getResource().getOpObjectContainer().getNo());
		operatorPermission.setOpobjectNo(permission.getResource().getNo());
		operatorPermission.setOperatorNo(principal.getNo());
		operatorPermission.setOperatorContainerNo(principal.getOperatorContainer().getNo());
		operatorPermission.setAuth(permission.getAction());
		operatorPermission.setProductNo(permission.getResource().getOpObjectContainer().getProductNo());
		operatorPermission.setDomainNo(principal.getDomainNo());
		operatorPermission.setAuditFlag(auditFlag);
		operatorPermission.setAuthPerson(authPerson);
		operatorPermission.setAuthDate(authTime);
		operatorPermission.setAuditPerson(null);
		operatorPermission.setAuditDate(null);
		// The dates are stored as given, with no ordering check. The int that the insert returns
		// is the permission number that grantOperatorPermission passes to the audit.
		operatorPermission.setEffDate(effDate);
		operatorPermission.setIneffDate(ineffDate);

		// 3.插入数据库
		return operatorPermissionDao.insert(operatorPermission,connection);
	}

	public void removeOperatorPermission(OperatorPrincipal principal, InternalPermission permission,
			Date ineffDate,Connection connection) throws FLException {
		// The same positive-action precondition as the grant path.
		Assert.isTrue(permission.getAction() > 0 ,"要移除的权限代号必须大于0");
		// 0.参数load
		authDataLoader.loadOperator(principal, connection);
		authDataLoader.loadOpObject(permission.getResource(), connection);

		// 1.get PASSED
		OperatorPermission[] permissions = getOperatorPermission(principal,permission,EnumAuditFlag.PASSED,ineffDate,connection);
		// Both queries use ineffDate as the active time, and a null or empty result just skips
		// that pass. PASSED rows are handled before NOTAUDITED ones.
		if(permissions != null && permissions.length > 0){
			for(int i = 0 ; i < permissions.length ; i ++){
				removeOperatorPermission(permissions[i],ineffDate,connection);
			}
		}

		// 2.get NOTAUDITED
		permissions = getOperatorPermission(principal,permission,EnumAuditFlag.NOTAUDITED,ineffDate,connection);
		if(permissions != null && permissions.length > 0){
			for(int i = 0 ; i < permissions.length ;i ++){
				removeOperatorPermission(permissions[i],ineffDate,connection);
			}
		}
	}

	public void removeOperatorPermission(int permissionNo, Date ineffDate,
			Connection connection) throws FLException {
		// An unknown number fails in loadByNo with AppException before any change is made.
		OperatorPermission permission = loadByNo(permissionNo,connection);
		removeOperatorPermission(permission,ineffDate,connection);
	}

	/**
	 * Applies one of three outcomes against the cutoff. A NOTAUDITED row is deleted. A row whose
	 * effective date lies after the cutoff is deleted. A row still open at the cutoff, meaning it
	 * has no ineffective date or one later than the cutoff, gets its ineffective date replaced by
	 * TimeFrame.generateIneffTime(effDate, cutoff) and is updated. For example, a PASSED row that
	 * took effect before the cutoff and has no end takes the third branch. A row already ended at
	 * or before the cutoff matches no branch and is left unchanged. None of these paths writes
	 * history.
	 */
	private void removeOperatorPermission(OperatorPermission permission,
			Date ineffDate, Connection connection) throws FLException {
		// 1.已发送未审
		if(permission.getAuditFlag().equals(EnumAuditFlag.NOTAUDITED)){
			operatorPermissionDao.delete(permission.getSeqNo(),connection);
		}
		// 2.未生效
		else if(TimeUtil.isBefore(ineffDate,permission.getEffDate())){
			// This covers PASSED rows, and any other flag except NOTAUDITED, whose effective date
			// is later than the cutoff. They are dropped outright instead of being end-dated.
			operatorPermissionDao.delete(permission.getSeqNo(),connection);
		}
		// 3.生效中
		else if(permission.getIneffDate() == null || TimeUtil.isAfter(permission.getIneffDate(),ineffDate)){
			Date ineff = TimeFrame.generateIneffTime(permission.getEffDate(),ineffDate);
			permission.setIneffDate(ineff);
			operatorPermissionDao.update(permission,connection);
		}
	}

	public void removeOperatorPermissions(OperatorPrincipal principal, Connection connection) throws FLException {
		// One cutoff value is shared by both queries and every removal, so all rows are judged
		// against the same instant. Only the operator is loaded, because no object is involved.
		Date ineffDate = TimeUtil.getTime();
		// 0.参数load
		authDataLoader.loadOperator(principal, connection);

		// 1.get PASSED
		OperatorPermission[] permissions = operatorPermissionDao.getOperatorPermission(principal,
				EnumAuditFlag.PASSED,ineffDate,connection);
		if(permissions != null && permissions.length > 0){
			for(int i = 0 ; i < permissions.length ; i ++){
				removeOperatorPermission(permissions[i],ineffDate,connection);
			}
		}

		// 2.get NOTAUDITED
		permissions = operatorPermissionDao.getOperatorPermission(principal,
				EnumAuditFlag.NOTAUDITED,ineffDate,connection);
		if(permissions != null && permissions.length > 0){
			for(int i = 0 ; i < permissions.length ;i ++){
				removeOperatorPermission(permissions[i],ineffDate,connection);
			}
		}
	}

	/**
	 * Removes rows recorded for one operator container on one object, using the current time as
	 * cutoff. Only the object is loaded.
	 */
	public void removeOperatorPermissions(int operatorContainerNo, OpObject opObject,
			Connection connection) throws FLException {
		Date ineffDate = TimeUtil.getTime();
		// 0.参数load
		authDataLoader.loadOpObject(opObject,connection);

		// 1.get PASSED
		OperatorPermission[] permissions = operatorPermissionDao.getOperatorPermission(operatorContainerNo,opObject,
				EnumAuditFlag.PASSED,ineffDate,connection);
		if(permissions != null && permissions.length > 0){
			for(int i = 0 ; i < permissions.length ; i ++){
				removeOperatorPermission(permissions[i],ineffDate,connection);
			}
		}

		// 2.get NOTAUDITED
		permissions = operatorPermissionDao.getOperatorPermission(operatorContainerNo,opObject,
				EnumAuditFlag.NOTAUDITED,ineffDate,connection);
		if(permissions != null && permissions.length > 0){
			for(int i = 0 ; i < permissions.length ;i ++){
				removeOperatorPermission(permissions[i],ineffDate,connection);
			}
		}
	}

	/**
	 * The widest removal: rows of every principal on the given object, judged at the current time.
	 */
	public void removeOperatorPermissions(OpObject opObject, Connection connection) throws FLException {
		Date ineffDate = TimeUtil.getTime();
		// 0.参数load
		authDataLoader.loadOpObject(opObject,connection);

		// 1.get PASSED
		OperatorPermission[] permissions = operatorPermissionDao.getOperatorPermission(opObject,
				EnumAuditFlag.PASSED,ineffDate,connection);
		if(permissions != null && permissions.length > 0){
			for(int i = 0 ; i < permissions.length ; i ++){
				removeOperatorPermission(permissions[i],ineffDate,connection);
			}
		}

		// 2.get NOTAUDITED
		permissions = operatorPermissionDao.getOperatorPermission(opObject,
				EnumAuditFlag.NOTAUDITED,ineffDate,connection);
		if(permissions != null && permissions.length > 0){
			for(int i = 0 ; i < permissions.length ;i ++){
				removeOperatorPermission(permissions[i],ineffDate,connection);
			}
		}

	}

	public void denyOperatorPermission(OperatorPrincipal principal, InternalPermission permission, String authPerson,
			Connection connection) throws FLException {
		// The same precondition as grant and remove. Here it also keeps the negated value below
		// zero.
		Assert.isTrue(permission.getAction() > 0 ,"要禁止的权限代号必须大于0");
		Date authDate = TimeUtil.getTime();
		// 0.参数load
		authDataLoader.loadOperator(principal, connection);
		authDataLoader.loadOpObject(permission.getResource(), connection);

		// 1.实例化OperatorPermission对象
		OperatorPermission operatorPermission = new OperatorPermission();

		// 2.设置属性
		operatorPermission.setOpobjectContainerNo(permission.getResource().getOpObjectContainer().getNo());
		operatorPermission.setOpobjectNo(permission.getResource().getNo());
		operatorPermission.setOperatorNo(principal.getNo());
		operatorPermission.setOperatorContainerNo(principal.getOperatorContainer().getNo());
		// The stored value is negated to mark a denial: action 4 is written as auth -4.
		operatorPermission.setAuth(-permission.getAction());
		operatorPermission.setProductNo(permission.getResource().getOpObjectContainer().getProductNo());
		operatorPermission.setDomainNo(principal.getDomainNo());
		// The row is written as PASSED with effDate equal to authDate, so it skips
		// auditOperatorPermission and the timeframe merge. No ineffective date, audit person or
		// audit date is set.
		operatorPermission.setAuditFlag(EnumAuditFlag.PASSED);
		operatorPermission.setAuthPerson(authPerson);
		operatorPermission.setAuthDate(authDate);
		operatorPermission.setEffDate(authDate);

		// 3.插入数据库
		operatorPermissionDao.insert(operatorPermission,connection);

	}

	public void auditOperatorPermission(int permissionNo, EnumAuditFlag auditFlag, Date auditDate,
			String auditPerson, Connection connection) throws FLException {
		// Only PASSED and UNPASSED are accepted; null or NOTAUDITED fails with AppException before
		// any write.
		if(auditFlag == null || auditFlag.equals(EnumAuditFlag.NOTAUDITED)){
			throw new AppException("审核标志设置不正确.");
		}
		// 1.if unpassed transfer to history
		if(auditFlag.equals(EnumAuditFlag.UNPASSED)){
			// The row is stamped UNPASSED before the transfer, so the history copy carries the
			// rejection and its auditor.
			operatorPermissionDao.audit(permissionNo,EnumAuditFlag.UNPASSED,auditPerson,auditDate,connection);
			transferToHistory(permissionNo,connection);
			return;
		}
		// 2.if passed
		OperatorPermission permission = loadByNo(permissionNo,connection);
			// 2.1 load 参数
		Date effDate = permission.getEffDate();
		Date ineffDate = permission.getIneffDate();
		// The principal and permission are rebuilt from the stored row, so the audited-record
		// lookup uses the row's own operator, object, container and domain numbers.
		InternalPermission ip = new InternalPermission(permission.getOpobjectNo(),permission.getOpobjectContainerNo(),
				permission.getDomainNo(),permission.getAuth());
		OperatorPrincipal principal = new OperatorPrincipal(permission.getOperatorNo(),
				permission.getOperatorContainerNo(),
				permission.getDomainNo());
			// 2.2 获得同一主体审核通过的权限记录
		OperatorPermission[] permissions = operatorPermissionDao.getAuditedRecords(principal,ip,auditDate,connection);
			// 2.3 处理
		TimeProcessResult result = timeframeProcessor.process(permissions,effDate,ineffDate,auditDate);
			// 2.4 do nothing
		if(result.isKeepDoNothing()){
			// On keep-do-nothing the request is stamped PASSED and then moved to history, so only
			// the already audited rows stay live.
			operatorPermissionDao.audit(permissionNo,EnumAuditFlag.PASSED,auditPerson,auditDate,connection);
			transferToHistory(permissionNo,connection);
			return;
		}
			// 2.5 audit directly
		if(result.isAuditDirectly()){
			// On audit-directly the request stays live as PASSED with its own effective and
			// ineffective dates.
			operatorPermissionDao.audit(permissionNo,EnumAuditFlag.PASSED,auditPerson,auditDate,connection);
			return;
		}
		// 2.6 merge
		int[] needDeleteIds = result.getDeleteIds();
		// On the merge path, each row the processor lists is moved to history first. The request
		// is then given the processor's combined dates. getDeleteIds must not be null here,
		// because its length is read without a check.
		for(int i = 0 ; i < needDeleteIds.length ; i ++){
			transferToHistory(needDeleteIds[i],connection);
		}
		operatorPermissionDao.mergeAudit(permissionNo,EnumAuditFlag.PASSED,result.getEffDate(),result.getIneffDate(),
				auditPerson,auditDate,connection);
	}

	public void cleanInactive(Date ineffDate, Connection connection) throws FLException {
		// Rows are copied to history before they are deleted, so these two calls must keep this
		// order for the same ineffDate.
		operatorPermissionHistoryDao.insertInactive(ineffDate,connection);
		operatorPermissionDao.deleteInactive(ineffDate,connection);
	}

	public OperatorPermission[] getOperatorPermission(
			OperatorPrincipal operatorPrincipal,
			InternalPermission internalPermission, EnumAuditFlag auditFlag,
			Date activeTime, Connection connection) throws FLException {
		// The query methods from here on pass straight to OperatorPermissionDao, with no loading
		// or validation.
		return operatorPermissionDao.getOperatorPermission(operatorPrincipal,
				internalPermission, auditFlag, activeTime, connection);
	}

	public OperatorPermission[] getOperatorPermission(
			OperatorPrincipal operatorPrincipal, OpObject opObject,
			EnumAuditFlag auditFlag, Date activeTime, Connection connection)
			throws FLException {
		return operatorPermissionDao.getOperatorPermission(operatorPrincipal,
				opObject, auditFlag, activeTime, connection);
	}

	public OperatorPermission[] getOperatorPermission(int operatorContainerNo,
			InternalPermission internalPermission, EnumAuditFlag auditFlag,
			Date activeTime, Connection connection) throws FLException {
		return operatorPermissionDao.getOperatorPermission(operatorContainerNo,
				internalPermission, auditFlag, activeTime, connection);
	}

	public OperatorPermission[] getOperatorPermission(int opObjectContainerNo,
			int domainNo, EnumAuditFlag auditFlag, Date activeTime,
			Connection connection) throws FLException {
		return operatorPermissionDao.getOperatorPermission(opObjectContainerNo, domainNo,
				auditFlag, activeTime, connection);
	}

	public OperatorPermission[] getEffOperatorPermission(
			OperatorPrincipal operatorPrincipal, int opObjectContainerNo, int action,
			Date time, Connection connection) throws FLException {
		return operatorPermissionDao.getEffOperatorPermission( operatorPrincipal, opObjectContainerNo,action,time,connection);
	}
	
	/**
	 * 
	 * @see com.cyveno.sysmanage.security.spi.OperatorPermissionHandler#removeOperatorPermissions(OperatorPrincipal, int, int, String, Connection)
	 */
	public void removeOperatorPermissions(OperatorPrincipal principal,  int opObjectContainerNo, int action,
			String auditPerson,Connection connection) throws FLException {
		// This query includes both grant (positive) and deny (negative) records for the container
		// and action. The cutoff is the current time.
		Date ineffDate = TimeUtil.getTime();
		// 0.参数load
		authDataLoader.loadOperator(principal, connection);

		// 1.get PASSED
		OperatorPermission[] permissions = operatorPermissionDao.getOperatorPermissionIncludeDenyAndGrant(principal,
				opObjectContainerNo,action,EnumAuditFlag.PASSED,ineffDate,connection);
		// Deny rows go through the same private routine as grants, so a PASSED denial still open
		// at the cutoff is end-dated, not deleted.
		if(permissions != null && permissions.length > 0){
			for(int i = 0 ; i < permissions.length ; i ++){
				
				removeOperatorPermission(permissions[i],ineffDate,connection);
			}
		}

		// 2.get NOTAUDITED
		permissions = operatorPermissionDao.getOperatorPermissionIncludeDenyAndGrant(principal,
				opObjectContainerNo,action,EnumAuditFlag.NOTAUDITED,ineffDate,connection);
		if(permissions != null && permissions.length > 0){
			for(int i = 0 ; i < permissions.length ;i ++){
				removeOperatorPermission(permissions[i],ineffDate,connection);
			}
		}
	}

}
