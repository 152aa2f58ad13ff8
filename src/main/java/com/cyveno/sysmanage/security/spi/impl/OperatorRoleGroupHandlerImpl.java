/*
 * Handles granting, auditing and removal of an operator's role-group assignments. A grant request
 * loads the operator and the group. It then checks every role in the group against every role the
 * operator already holds in the requested period, and inserts an unaudited record. Auditing either
 * files the request in history or resolves it against already-audited records through the
 * timeframe processor. Removal deletes or shortens records depending on their audit state and
 * effective time. All database work goes through the injected DAOs on the caller's connection, so
 * transaction boundaries belong to the caller.
 */
package com.cyveno.sysmanage.security.spi.impl;

import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.pub.base.AppException;
import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.EnumAuditFlag;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.OperatorRoleGroup;
import com.cyveno.sysmanage.security.om.RoleGroup;
import com.cyveno.sysmanage.security.om.RolePrincipal;
import com.cyveno.sysmanage.security.om.TimeFrame;
import com.cyveno.sysmanage.security.om.TimeProcessResult;
import com.cyveno.sysmanage.security.spi.OperatorRoleGroupHandler;
import com.cyveno.sysmanage.security.spi.PermissionQueryHandler;
import com.cyveno.sysmanage.security.spi.TimeframeProcessor;
import com.cyveno.sysmanage.security.spi.impl.dao.OperatorRoleGroupDao;
import com.cyveno.sysmanage.security.spi.impl.dao.OperatorRoleGroupHistoryDao;
import com.cyveno.sysmanage.security.spi.impl.dao.RoleDao;
import com.cyveno.sysmanage.security.spi.permission.AuthDataLoader;
import com.cyveno.sysmanage.security.utils.TimeUtil;

import java.sql.Connection;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.springframework.util.Assert;

/**
 * @description:操作员角色组授权处理类。
 */
public class OperatorRoleGroupHandlerImpl implements OperatorRoleGroupHandler {

	private static final Log log = LogConfig.getLog(OperatorRoleGroupHandlerImpl.class);
	// PermissionQueryHandler实现类
	private PermissionQueryHandler permissionQueryHandler;
	// 角色Dao
	private RoleDao roleDao;
	// 操作员角色组Dao
	private OperatorRoleGroupDao operatorRoleGroupDao;
	// 操作员角色组历史Dao
	private OperatorRoleGroupHistoryDao operatorRoleGroupHistoryDao;
	// TimeframeProcessor接口实现类
	private TimeframeProcessor timeframeProcessor;

	// AuthDataLoader接口实现类
	private AuthDataLoader authDataLoader;

	/**
	 * The setters inject the collaborators. None of them is null-checked here, so each public
	 * method depends on the ones it uses having been set.
	 */
	public void setTimeframeProcessor(TimeframeProcessor timeframeProcessor) {
		this.timeframeProcessor = timeframeProcessor;
	}

	public void setRoleDao(RoleDao roleDao) {
		this.roleDao = roleDao;
	}

	public void setOperatorRoleGroupDao(OperatorRoleGroupDao operatorRoleGroupDao) {
		this.operatorRoleGroupDao = operatorRoleGroupDao;
	}

	public void setOperatorRoleGroupHistoryDao(OperatorRoleGroupHistoryDao operatorRoleGroupHistoryDao) {
		this.operatorRoleGroupHistoryDao = operatorRoleGroupHistoryDao;
	}

	public void setPermissionQueryHandler(PermissionQueryHandler permissionQueryHandler) {
		this.permissionQueryHandler = permissionQueryHandler;
	}

	public void setAuthDataLoader(AuthDataLoader authDataLoader) {
		this.authDataLoader = authDataLoader;
	}

	/**
	 * 申请授予操作员角色组：验证互斥角色后插入一条未审核的授权数据，返回插入结果。
	 */
	public int requestGrantOperatorRoleGroup(OperatorPrincipal operator, RoleGroup group, Date authDate, String grantPerson, Date grantEffTime, Date grantIneffTime, Connection conn) throws FLException {
		// A null effective date fails at once through Spring's Assert. A null ineffective date is
		// accepted and stored as given.
		Assert.notNull(grantEffTime, "生效时间不能为null.");
		// 装载真实的信息
		authDataLoader.loadOperator(operator, conn);
		// Loading comes before the reads below, which take the container, operator number and
		// domain from the loaded operator and the group number from the loaded group.
		authDataLoader.loadRoleGroup(group, conn);
		OperatorRoleGroup grantOptRoleGroup = new OperatorRoleGroup();
		grantOptRoleGroup.setRoleGroupNo(group.getGroupNo());
		grantOptRoleGroup.setOperatorContainerNo(operator.getOperatorContainer().getNo());
		grantOptRoleGroup.setOperatorNo(operator.getNo());
		grantOptRoleGroup.setDomainNo(operator.getDomainNo());
		// Every new grant starts unaudited, with no auditor and no audit date.
		// auditOperatorRoleGroup fills these in later.
		grantOptRoleGroup.setAuditFlag(EnumAuditFlag.NOTAUDITED);
		grantOptRoleGroup.setAuthPerson(grantPerson);
		grantOptRoleGroup.setAuthDate(authDate);
		grantOptRoleGroup.setAuditPerson(null);
		grantOptRoleGroup.setAuditDate(null);
		grantOptRoleGroup.setEffDate(grantEffTime);
		grantOptRoleGroup.setIneffDate(grantIneffTime);
		// Validation runs after the record is built but before the insert, so a mutex conflict
		// throws and nothing is written.
		validateGrantOperatorRoleGroup(operator, group, authDate, grantPerson, grantEffTime, grantIneffTime, conn);
		return operatorRoleGroupDao.insert(grantOptRoleGroup, conn);
	}

	/**
	 * 删除操作员所具有的指定角色组信息：
	 * @exception 分别将已审核和未审核的记录取得，进行循环操作。
	 */
	public void removeOperatorRoleGroup(OperatorPrincipal operator, RoleGroup group, Date date, Connection conn) throws FLException {
		// 装载实际的信息
		authDataLoader.loadOperator(operator, conn);
		authDataLoader.loadRoleGroup(group, conn);
		// Passed records for this operator and group at the given date are handled first, then
		// unaudited ones, each through the private removal rules below. A null or empty array is
		// skipped.
		OperatorRoleGroup[] passedOptRoleGroups = getOperatorRoleGroup(operator, group, EnumAuditFlag.PASSED, date, conn);
		if (passedOptRoleGroups != null && passedOptRoleGroups.length > 0) {
			for (int i = 0; i < passedOptRoleGroups.length; i++) {
				removeOperatorRoleGroup(passedOptRoleGroups[i], date, conn);
			}
		}
		OperatorRoleGroup[] notAuditedOptRoleGroups = getOperatorRoleGroup(operator, group, EnumAuditFlag.NOTAUDITED, date, conn);
		if (notAuditedOptRoleGroups != null && notAuditedOptRoleGroups.length > 0) {
			for (int i = 0; i < notAuditedOptRoleGroups.length; i++) {
				removeOperatorRoleGroup(notAuditedOptRoleGroups[i], date, conn);
			}
		}
	}

	/*
	 * 验证要授予的角色组中的角色是否与操作员在该时间段内已拥有的角色互斥。
	 */
	private void validateGrantOperatorRoleGroup(OperatorPrincipal operator, RoleGroup group,
			Date authDate, String grantPerson, Date grantEffTime, Date grantIneffTime, Connection conn)throws FLException{
		// 获得该操作员拥有的所有角色的标识信息
		Set<Integer> ownRoleNoSet = new TreeSet<Integer>();
		// Owned roles are gathered over the requested period from two sources: direct roles with
		// their related roles, and roles reached through role groups. The TreeSet drops
		// duplicates, so each owned role is checked once.
		ownRoleNoSet.addAll(permissionQueryHandler.getAllRoleNosWithRelativeRoleByOperator(operator, grantEffTime, grantIneffTime, conn));
		ownRoleNoSet.addAll(permissionQueryHandler.getAllRoleNosInRoleGroupsByOperator(operator, grantEffTime, grantIneffTime, conn));
		// 判断是否有互斥的角色
		Set<Integer> roleNoSetInGroup = permissionQueryHandler.getAllRoleNosInGroup(group.getGroupNo(), conn);
		// Every owned role is paired with every role in the group. With 3 owned roles and 4 group
		// roles that is up to 12 isEffMutexRoles calls. The first mutex pair throws an
		// AppException naming the group, the operator and the owned role. An empty owned set or an
		// empty group passes.
		Iterator<Integer> it = ownRoleNoSet.iterator();
		while(it.hasNext()){
			// The inner iterator is recreated for each owned role so the group set is walked again
			// from its start.
			Iterator<Integer> itInGroup = roleNoSetInGroup.iterator();
			Integer ownRoleNo = it.next();
			while(itInGroup.hasNext()){
				Integer roleNoInGroup = itInGroup.next();
				if(roleDao.isEffMutexRoles(roleNoInGroup, ownRoleNo, conn)){
					RolePrincipal ownRole = roleDao.loadByNo(ownRoleNo, conn);
					throw new AppException("当前授予的角色组: " + group.getGroupName() + " 与当前操作员: " + operator.getName() + " 所具有的角色:" + ownRole.getName() + " 互斥,不允许重复授予.");
				}
			}
		}
	}

	/*
	 * 以数据no在数据库存储数据中找到相应数据，以该条数据的operatorNo，operatorContainerNo，roleGroupNo为条件查询出该用户在该角色组的所有审核通过数据，按时间段处理结果进行审核
	 * @exception 审核未通过时，将数据转入历史表；
	 * @exception 审核通过时，根据时间段处理结果保持不变、直接审核，或将需删除的数据转入历史表后合并审核。
	 */
	public void auditOperatorRoleGroup(int seqNo, EnumAuditFlag auditFlag, Date auditDate, String auditPerson, Connection conn) throws FLException {
		// 审核标志设置不正确，抛出异常
		if(auditFlag == null || auditFlag.equals(EnumAuditFlag.NOTAUDITED)){
			// Only a non-null flag other than NOTAUDITED gets past here. UNPASSED rejects the
			// request, and any other flag is treated as approval.
			throw new AppException("审核标志设置不正确！");
		}
		// 审核未通过，直接将数据放到历史表中
		if(auditFlag.equals(EnumAuditFlag.UNPASSED)){
			// A rejected request goes straight to history as UNPASSED; the active records are not
			// consulted.
			operatorRoleGroupHistoryDao.auditToHistory(seqNo, EnumAuditFlag.UNPASSED, auditPerson, auditDate, conn);
		} else {
			// 在审核通过的时候处理审核时间段
			// 获得审核对象信息
			OperatorRoleGroup grantOptRoleGroup = operatorRoleGroupDao.loadByNo(seqNo, conn);
			// 要审核的记录的生效与失效时间
			Date effTime = grantOptRoleGroup.getEffDate();
			Date ineffTime = grantOptRoleGroup.getIneffDate();
			// 审核对象处理
			OperatorPrincipal operator = new OperatorPrincipal(
					grantOptRoleGroup.getOperatorNo(),
					grantOptRoleGroup.getOperatorContainerNo(),
					grantOptRoleGroup.getDomainNo());
			RoleGroup roleGroup = new RoleGroup(grantOptRoleGroup.getRoleGroupNo(), grantOptRoleGroup.getDomainNo());
			// 在这边处理掉此条数据关联的审核信息列表
			OperatorRoleGroup[] optRoleGroupList = operatorRoleGroupDao.getAuditedRecords(operator, roleGroup, auditDate, conn);
			// The already-audited records of the same operator and group at the audit date are
			// weighed against the new period, and the result picks one of three outcomes.
			TimeProcessResult result = timeframeProcessor.process(optRoleGroupList, effTime, ineffTime, auditDate);
			if(result.isKeepDoNothing()){
				// Keep outcome: the request is filed in history as PASSED and the active records
				// stay as they are.
				operatorRoleGroupHistoryDao.auditToHistory(seqNo, EnumAuditFlag.PASSED, auditPerson, auditDate, conn);
			} else if(result.isAuditDirectly()){
				// Direct outcome: the pending record is marked audited in place.
				operatorRoleGroupDao.audit(seqNo, auditPerson, auditDate, conn);
			} else {
				// 首先将需要删除的数据转到历史表中
				int[] deleteIds = result.getDeleteIds();
				for (int i = 0; i < deleteIds.length; i++) {
					int id = deleteIds[i];
					operatorRoleGroupHistoryDao.transferToHistory(id, conn);
				}
				operatorRoleGroupDao.mergeAudit(seqNo, auditPerson, result.getEffDate(), result.getIneffDate(), auditDate, conn);
			}
		}
	}

	/**
	 * 以数据no在数据库存储数据中找到相应数据，对该数据的失效时间进行处理：
	 * @exception 在该数据未生效时，删除该数据；
	 * @exception 在该数据已生效时，更新该数据的实际失效时间。
	 */
	public void removeOperatorRoleGroup(int seqNo, Date currentTime, Connection conn) throws FLException {
		// Loads the record by sequence number and applies the same rules as the bulk removals.
		OperatorRoleGroup grantOptRoleGroup = operatorRoleGroupDao.loadByNo(seqNo, conn);
		removeOperatorRoleGroup(grantOptRoleGroup, currentTime, conn);
	}

	private void removeOperatorRoleGroup(OperatorRoleGroup grantOptRoleGroup, Date currentTime, Connection conn) throws FLException {
		// 未审核的直接删除
		if(grantOptRoleGroup.getAuditFlag().equals(EnumAuditFlag.NOTAUDITED)){
			operatorRoleGroupDao.delete(grantOptRoleGroup.getSeqNo(), conn);
		// 未生效的直接删除
		} else if(TimeUtil.isBefore(currentTime, grantOptRoleGroup.getEffDate())){
			operatorRoleGroupDao.delete(grantOptRoleGroup.getSeqNo(), conn);
		// 生效过程中，更新失效时间
		} else if(grantOptRoleGroup.getIneffDate() == null || 
				TimeUtil.isAfter(grantOptRoleGroup.getIneffDate(), currentTime)){
			grantOptRoleGroup.setIneffDate(TimeFrame.generateIneffTime(grantOptRoleGroup.getEffDate(), currentTime));
			operatorRoleGroupDao.update(grantOptRoleGroup, conn);
		}
	}

	/**
	 * 清除无效数据，以该数据的失效时间为依据，在相应表中将无效数据拷贝到历史表中并将其删除。
	 */
	public void cleanInactive(Date startTime, Connection conn) throws FLException {
		// The history copy runs before the delete, both keyed on startTime. Reversing them would
		// delete the rows before they are copied.
		operatorRoleGroupHistoryDao.insertInactive(startTime, conn);
		operatorRoleGroupDao.deleteInactive(startTime, conn);
	}

	/**
	 * 以操作员、角色组、审核标志和当前时间为条件查询操作员角色组记录。
	 */
	public OperatorRoleGroup[] getOperatorRoleGroup(OperatorPrincipal operator, RoleGroup group, EnumAuditFlag auditFlag, Date currentTime, Connection conn) throws FLException {
		return operatorRoleGroupDao.getOperatorRoleGroup(operator, group, auditFlag, currentTime, conn);
	}

	/**
	 * 删除操作员所具有角色组信息：
	 * @exception 分别将操作员所具有的已审核和未审核的角色组信息取得，进行循环操作。
	 */
	public void removeOperatorRoleGroup(OperatorPrincipal operator, Date date, Connection conn) throws FLException {
		// 装载实际的信息
		authDataLoader.loadOperator(operator, conn);
		// This is the same two-pass removal as the group-specific version, but across all of the
		// operator's role groups. No role group is loaded, since none is given.
		OperatorRoleGroup[] chckedOperatorRoleGroupArr = operatorRoleGroupDao.getOperatorRoleGroup(operator, EnumAuditFlag.PASSED, date, conn);
		if (chckedOperatorRoleGroupArr != null && chckedOperatorRoleGroupArr.length > 0) {
			for (int i = 0; i < chckedOperatorRoleGroupArr.length; i++) {
				removeOperatorRoleGroup(chckedOperatorRoleGroupArr[i], date, conn);
			}
		}
		OperatorRoleGroup[] notCheckedOperatorRoleGroupArr = operatorRoleGroupDao.getOperatorRoleGroup(operator, EnumAuditFlag.NOTAUDITED, date, conn);
		if (notCheckedOperatorRoleGroupArr != null && notCheckedOperatorRoleGroupArr.length > 0) {
			for (int i = 0; i < notCheckedOperatorRoleGroupArr.length; i++) {
				removeOperatorRoleGroup(notCheckedOperatorRoleGroupArr[i], date, conn);
			}
		}
	}
}
