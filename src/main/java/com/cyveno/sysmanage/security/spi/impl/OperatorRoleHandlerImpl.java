/*
 * Handles granting, auditing, moving forward and removal of an operator's direct role assignments,
 * and each record carries the role's product number. A grant request checks the single role
 * against every role the operator already holds in the requested period, then inserts an unaudited
 * record. Auditing files rejections in history and resolves approvals against already-audited
 * records through the timeframe processor. moveUpOperatorRoleEffDate combines both steps: it
 * requests a grant running from the new, earlier start up to the old start and approves it at
 * once. Removal deletes unaudited or not-yet-effective records and shortens ones in force.
 */
package com.cyveno.sysmanage.security.spi.impl;

import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.pub.base.AppException;
import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.EnumAuditFlag;
import com.cyveno.sysmanage.security.om.MutuxRoleAlreadyExistsException;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.OperatorRole;
import com.cyveno.sysmanage.security.om.RolePrincipal;
import com.cyveno.sysmanage.security.om.TimeFrame;
import com.cyveno.sysmanage.security.om.TimeProcessResult;
import com.cyveno.sysmanage.security.spi.OperatorRoleHandler;
import com.cyveno.sysmanage.security.spi.PermissionQueryHandler;
import com.cyveno.sysmanage.security.spi.TimeframeProcessor;
import com.cyveno.sysmanage.security.spi.impl.dao.OperatorRoleDao;
import com.cyveno.sysmanage.security.spi.impl.dao.OperatorRoleHistoryDao;
import com.cyveno.sysmanage.security.spi.impl.dao.RoleDao;
import com.cyveno.sysmanage.security.spi.permission.AuthDataLoader;
import com.cyveno.sysmanage.security.utils.TimeUtil;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.springframework.util.Assert;

/**
 * @description:操作员角色授权处理类。
 */
public class OperatorRoleHandlerImpl implements OperatorRoleHandler {

	private static final Log log = LogConfig.getLog(OperatorRoleHandlerImpl.class);
	// 角色Dao
	private RoleDao roleDao;
	// 操作员角色Dao
	private OperatorRoleDao operatorRoleDao;
	// 操作员角色历史Dao
	private OperatorRoleHistoryDao operatorRoleHistoryDao;
	// PermissionQueryHandler接口实现类
	private PermissionQueryHandler permissionQueryHandler;
	// TimeFrameProcessor接口实现类
	private TimeframeProcessor timeframeProcessor;
	// AuthDataLoader接口实现类
	private AuthDataLoader authDataLoader;

	/**
	 * The setters inject the collaborators, and none of them is null-checked here.
	 */
	public void setTimeframeProcessor(TimeframeProcessor timeframeProcessor) {
		this.timeframeProcessor = timeframeProcessor;
	}

	public void setPermissionQueryHandler(PermissionQueryHandler permissionQueryHandler) {
		this.permissionQueryHandler = permissionQueryHandler;
	}

	public void setOperatorRoleDao(OperatorRoleDao operatorRoleDao) {
		this.operatorRoleDao = operatorRoleDao;
	}

	public void setRoleDao(RoleDao roleDao) {
		this.roleDao = roleDao;
	}

	public void setOperatorRoleHistoryDao(OperatorRoleHistoryDao operatorRoleHistoryDao) {
		this.operatorRoleHistoryDao = operatorRoleHistoryDao;
	}

	public void setAuthDataLoader(AuthDataLoader authDataLoader) {
		this.authDataLoader = authDataLoader;
	}

	/**
	 * 申请授予操作员角色：验证互斥角色后插入一条未审核的授权数据，返回插入结果。
	 */
	public int requestGrantOperatorRole(OperatorPrincipal operator, RolePrincipal role, Date authDate, String grantPerson, Date grantEffTime, Date grantIneffTime, Connection conn) throws FLException {
		// A null effective date fails at once. A null ineffective date is stored as given.
		Assert.notNull(grantEffTime, "生效时间不能为null.");
		// 装载正确的信息
		authDataLoader.loadRole(role, conn);
		authDataLoader.loadOperator(operator, conn);
		Assert.notNull(operator, "要授予角色的操作员不存在.");
		OperatorRole grantOptRole = new OperatorRole();
		grantOptRole.setRoleNo(role.getNo());
		grantOptRole.setOperatorContainerNo(operator.getOperatorContainer().getNo()); 
		grantOptRole.setOperatorNo(operator.getNo());
		grantOptRole.setProductNo(role.getProductNo());
		grantOptRole.setDomainNo(role.getDomainNo());
		grantOptRole.setAuditFlag(EnumAuditFlag.NOTAUDITED);
		grantOptRole.setAuthPerson(grantPerson);
		grantOptRole.setAuthDate(authDate);
		// 未审核的时候审核人和审核时间都为空
		grantOptRole.setAuditPerson(null);
		grantOptRole.setAuditDate(null);
		grantOptRole.setEffDate(grantEffTime);
		grantOptRole.setIneffDate(grantIneffTime);
		// Validation runs before the insert, so a MutuxRoleAlreadyExistsException leaves nothing
		// written.
		validateGrantOperatorRole(operator, role, authDate, grantEffTime, grantIneffTime, conn);
		// Returns the DAO's insert result, which moveUpOperatorRoleEffDate passes on as the
		// sequence number to audit.
		return operatorRoleDao.insert(grantOptRole, conn);
	}

	/**
	 * 提前操作员角色记录的生效时间：
	 * @exception 先以新的生效时间授权，失效时间为原生效时间；
	 * @exception 再直接审核通过。
	 * @throws FLException 
	 */
	public void moveUpOperatorRoleEffDate(
			int compelEffSeqNo, 
			Date currentTime, 
			String person,
			Date compelEffDate,
			Connection conn) throws FLException {
		Assert.notNull(compelEffDate, "要提前的生效时间不能为null.");
		// The record to move forward is read by sequence number, and its stored start becomes the
		// end of the new grant.
		OperatorRole grantOptRole = operatorRoleDao.loadByNo(compelEffSeqNo, conn);
		// 当前生效的时间
		Date originEff = grantOptRole.getEffDate();
		// 提前的时间要在原生效时间之前
		if(TimeUtil.isNotAfter(originEff, compelEffDate)){
			// isNotAfter(originEff, compelEffDate) throws unless the new start is strictly
			// earlier. With an original start of 10:00, a new start of 10:00 or 10:30 is rejected
			// and 09:00 passes.
			throw new AppException("要提前的时间必须在原有时间之前.");
		}
		// Operator and role keys, including the product number, are rebuilt from the stored
		// record, so the new grant has the same identity.
		OperatorPrincipal operator = new OperatorPrincipal(
				grantOptRole.getOperatorNo(), 
				grantOptRole.getOperatorContainerNo(), 
				grantOptRole.getDomainNo());
		RolePrincipal role = new RolePrincipal(
				grantOptRole.getRoleNo(), 
				grantOptRole.getDomainNo());
		role.setProductNo(grantOptRole.getProductNo());
		// 判断数据库中是否已经有同样生效时间的记录.
		boolean isConflicted =
			operatorRoleDao.isExistTheSameRecord(operator, role, compelEffDate, EnumAuditFlag.PASSED, conn) || 
			operatorRoleDao.isExistTheSameRecord(operator, role, compelEffDate, EnumAuditFlag.NOTAUDITED, conn);
		// A passed or unaudited record of the same operator and role with exactly this start
		// counts as a conflict.
		if(isConflicted){
			// 在该时间的基础上加一秒钟, 避免与已有记录的生效时间相同.
			Calendar calendar = Calendar.getInstance();
			// The start is moved one second later, so 09:00:00 becomes 09:00:01. The lookup above
			// is not repeated.
			calendar.setTime(compelEffDate);
			calendar.add(Calendar.SECOND, 1);
			compelEffDate = calendar.getTime();
		}
		// The new grant covers the span from the new start to the original start. It goes through
		// requestGrantOperatorRole, including mutex validation, and is then approved immediately,
		// with currentTime serving as both request and audit time and person as both grantor and
		// auditor.
		auditOperatorRole(
				requestGrantOperatorRole(operator, role, currentTime, person, compelEffDate, originEff, conn), 
				EnumAuditFlag.PASSED, 
				currentTime, 
				person, 
				conn);
	}

	/**
	 * 删除操作员所具有的指定角色信息：
	 * @exception 分别将已审核和未审核的记录取得，进行循环操作。
	 */
	public void removeOperatorRole(OperatorPrincipal operator, RolePrincipal role, Date date, Connection conn) throws FLException {
		// 加载实际的信息
		authDataLoader.loadRole(role, conn);
		authDataLoader.loadOperator(operator, conn);
		// Passed records at the given date are removed first, then unaudited ones. A null or empty
		// result is skipped.
		OperatorRole[] passedOptRoles = getOperatorRole(operator, role, EnumAuditFlag.PASSED, date, conn);
		if(passedOptRoles != null && passedOptRoles.length > 0){
			for (int i = 0; i < passedOptRoles.length; i++) {
				removeOperatorRole(passedOptRoles[i], date, conn);
			}
		}
		OperatorRole[] notAuditedRoles = getOperatorRole(operator, role, EnumAuditFlag.NOTAUDITED, date, conn);
		if(notAuditedRoles != null && notAuditedRoles.length > 0){
			for (int i = 0; i < notAuditedRoles.length; i++) {
				removeOperatorRole(notAuditedRoles[i], date, conn);
			}
		}
	}

	/*
	 * 验证要授予的角色是否与操作员在该时间段内已拥有的角色互斥。
	 */
	private void validateGrantOperatorRole(OperatorPrincipal operator, RolePrincipal role,
			Date authDate, Date grantEffTime, Date grantIneffTime, Connection conn)throws FLException{
		int roleNo = role.getNo();
		// 获得该操作员拥有的所有角色的标识信息
		Set<Integer> ownRoleNoSet = new TreeSet<Integer>();
		// Owned roles over the requested period come from direct roles with their related roles
		// and from role groups. The TreeSet merges duplicates.
		ownRoleNoSet.addAll(permissionQueryHandler.getAllRoleNosWithRelativeRoleByOperator(operator, grantEffTime, grantIneffTime, conn));
		ownRoleNoSet.addAll(permissionQueryHandler.getAllRoleNosInRoleGroupsByOperator(operator, grantEffTime, grantIneffTime, conn));
		// 判断是否有互斥的角色
		Iterator<Integer> it = ownRoleNoSet.iterator();
		// Each owned role is tested against the one role being granted. The first mutex pair
		// throws MutuxRoleAlreadyExistsException naming both roles and the operator. With no owned
		// roles the grant passes.
		while(it.hasNext()){
			Integer ownRoleNo = it.next();
			if(roleDao.isEffMutexRoles(roleNo, ownRoleNo, conn)){
				RolePrincipal ownRole = roleDao.loadByNo(ownRoleNo, conn);
				throw new MutuxRoleAlreadyExistsException("当前授予的角色: " + role.getName() + " 与当前操作员: " + operator.getName() + " 所具有的角色:" + ownRole.getName() + " 互斥,不允许重复授予.");
			}
		}
	}

	/*
	 * 以数据no在数据库存储数据中找到相应数据，以该条数据的operatorNo，operatorContainerNo，roleNo为条件查询出该用户在该角色的所有审核通过数据，按时间段处理结果进行审核
	 * @exception 审核未通过时，将数据转入历史表；
	 * @exception 审核通过时，根据时间段处理结果保持不变、直接审核，或将需删除的数据转入历史表后合并审核。
	 */
	public void auditOperatorRole(int seqNo, EnumAuditFlag auditFlag, Date auditDate, String auditPerson, Connection conn) throws FLException {
		// 审核标志设置不正确，抛出异常
		if(auditFlag == null || auditFlag.equals(EnumAuditFlag.NOTAUDITED)){
			// Null and NOTAUDITED are rejected here. UNPASSED files the request in history, and
			// any other flag is treated as approval.
			throw new AppException("审核标志设置不正确！");
		}
		// 审核未通过，直接将数据放到历史表中
		if(auditFlag.equals(EnumAuditFlag.UNPASSED)){
			operatorRoleHistoryDao.auditToHistory(seqNo, EnumAuditFlag.UNPASSED, auditPerson, auditDate, conn);
		} else {
			// 通过，则处理审核信息
			// 要审核的记录的生效与失效时间
			OperatorRole grantOptRole = operatorRoleDao.loadByNo(seqNo, conn);
			Date effTime = grantOptRole.getEffDate();
			Date ineffTime = grantOptRole.getIneffDate();
			// 审核对象处理
			OperatorPrincipal operator = 
				new OperatorPrincipal(
						grantOptRole.getOperatorNo(), 
						grantOptRole.getOperatorContainerNo(), 
						grantOptRole.getDomainNo());
			RolePrincipal role = new RolePrincipal(grantOptRole.getRoleNo(), grantOptRole.getDomainNo());
			role.setProductNo(grantOptRole.getProductNo());
			// 在这边处理掉此条数据关联的审核信息列表
			OperatorRole[] optRoleList = operatorRoleDao.getAuditedRecords(operator, role, auditDate, conn);
			// Audited records of the same operator and role at the audit date go to the timeframe
			// processor along with the new period, and its result picks one of three outcomes.
			TimeProcessResult result = timeframeProcessor.process(optRoleList, effTime, ineffTime, auditDate);
			if(result.isKeepDoNothing()){
				// Keep outcome: the request is filed in history as PASSED and the active records
				// are unchanged.
				operatorRoleHistoryDao.auditToHistory(seqNo, EnumAuditFlag.PASSED, auditPerson, auditDate, conn);
			} else if(result.isAuditDirectly()){
				// Direct outcome: the record is marked audited in place.
				operatorRoleDao.audit(seqNo, auditPerson, auditDate, conn);
			} else {
				// 首先将需要删除的数据转到历史表中
				int[] deleteIds = result.getDeleteIds();
				for (int i = 0; i < deleteIds.length; i++) {
					int id = deleteIds[i];
					operatorRoleHistoryDao.transferToHistory(id, conn);
				}
				operatorRoleDao.mergeAudit(seqNo, auditPerson, result.getEffDate(), result.getIneffDate(), auditDate, conn);
			}
		}
	}

	/**
	 * 以数据no在数据库存储数据中找到相应数据，对该数据的失效时间进行处理：
	 * @param seqNo
	 * @param currentTime
	 * @param conn
	 * @throws FLException 
	 */
	public void removeOperatorRole(int seqNo, Date currentTime, Connection conn) throws FLException {
		// Loads by sequence number, then applies the private removal rules.
		OperatorRole grantOptRole = operatorRoleDao.loadByNo(seqNo, conn);
		removeOperatorRole(grantOptRole, currentTime, conn);
	}

	/**
	 * 在该数据未审核或未生效时，删除该数据；
	 * 在该数据已生效时，更新该数据的实际失效时间。
	 * @param grantOptRole
	 * @param currentTime
	 * @param conn
	 * @throws FLException 
	 */
	private void removeOperatorRole(OperatorRole grantOptRole, Date currentTime, Connection conn) throws FLException {
		// 未审核的直接删除
		if(grantOptRole.getAuditFlag().equals(EnumAuditFlag.NOTAUDITED)){
			operatorRoleDao.delete(grantOptRole.getSeqNo(), conn);
		// 未生效的直接删除
		} else if(TimeUtil.isBefore(currentTime, grantOptRole.getEffDate())){
			operatorRoleDao.delete(grantOptRole.getSeqNo(), conn);
		// 生效过程中,更新失效时间
		} else if(grantOptRole.getIneffDate() == null || 
				TimeUtil.isAfter(grantOptRole.getIneffDate(), currentTime)){
			// A record in force with no end, or with an end after currentTime, gets a new end
			// computed by TimeFrame.generateIneffTime from its start and currentTime, and is then
			// updated.
			grantOptRole.setIneffDate(TimeFrame.generateIneffTime(grantOptRole.getEffDate(), currentTime));
			operatorRoleDao.update(grantOptRole, conn);
		// 已失效的记录不进行任何操作.
		}
	}

	/**
	 * 清除无效数据，以该数据的失效时间为依据，在相应表中将无效数据拷贝到历史表中并将其删除。
	 */
	public void cleanInactive(Date startTime, Connection conn) throws FLException {
		// The copy to history runs before the delete, both keyed on startTime. The reverse order
		// would drop rows before they are copied.
		operatorRoleHistoryDao.insertInactive(startTime, conn);
		operatorRoleDao.deleteInactive(startTime, conn);		
	}

	/**
	 * 以操作员、角色、审核标志和当前时间为条件查询操作员角色记录
	 * @param operator 操作员
	 * @param role 角色
	 * @param flag 审核标志
	 * @param currentTime 当前时间
	 * @return
	 * @throws FLException 
	 */
	public OperatorRole[] getOperatorRole(OperatorPrincipal operator, RolePrincipal role, EnumAuditFlag flag, Date currentTime, Connection conn) throws FLException {
		return operatorRoleDao.getOperatorRole(operator, role, flag, currentTime, conn);
	}

	/**
	 * 删除操作员所具有角色信息：
	 * 分别将操作员所具有的已审核和未审核的角色信息取得，进行循环操作。
	 */
	public void removeOperatorRole(OperatorPrincipal operator, Date currentTime, Connection conn) throws FLException {
		// Only the operator is loaded here. All its passed records at currentTime are removed
		// first, then all unaudited ones, and both passes reuse the same array variable.
		authDataLoader.loadOperator(operator, conn);
		OperatorRole[] optRoles = operatorRoleDao.getOperatorRole(operator, EnumAuditFlag.PASSED, currentTime, conn);
		if(optRoles != null && optRoles.length > 0){
			for (int i = 0; i < optRoles.length; i++) {
				removeOperatorRole(optRoles[i], currentTime, conn);
			}
		}
		optRoles = operatorRoleDao.getOperatorRole(operator, EnumAuditFlag.NOTAUDITED, currentTime, conn);
		if(optRoles != null && optRoles.length > 0){
			for (int i = 0; i < optRoles.length; i++) {
				removeOperatorRole(optRoles[i], currentTime, conn);
			}
		}
	}
}
