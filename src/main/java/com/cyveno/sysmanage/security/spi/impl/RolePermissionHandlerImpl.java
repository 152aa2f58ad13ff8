/*
 * Manages role-permission records through an audit workflow. A request inserts a NOTAUDITED
 * record, and an audit either marks it PASSED or marks it UNPASSED and moves it to the history
 * table. Removal deletes unaudited records outright but copies audited ones to history first.
 * Grants store the permission's positive action code in auth and denials store its negation, each
 * keyed by role, operation object, its container, product and domain. The grant, deny and
 * role-based remove paths call AuthDataLoader for the role and operation object first, and every
 * DAO call shares the caller's Connection, so multi-step operations are atomic only inside the
 * caller's transaction.
 */
package com.cyveno.sysmanage.security.spi.impl;

import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.pub.base.AppException;
import com.cyveno.pub.base.FLException;
import com.cyveno.pub.base.SysException;
import com.cyveno.sysmanage.security.om.EnumAuditFlag;
import com.cyveno.sysmanage.security.om.InternalPermission;
import com.cyveno.sysmanage.security.om.OpObject;
import com.cyveno.sysmanage.security.om.RolePermission;
import com.cyveno.sysmanage.security.om.RolePrincipal;
import com.cyveno.sysmanage.security.spi.RolePermissionHandler;
import com.cyveno.sysmanage.security.spi.impl.dao.RolePermissionDao;
import com.cyveno.sysmanage.security.spi.impl.dao.RolePermissionHistoryDao;
import com.cyveno.sysmanage.security.spi.permission.AuthDataLoader;
import com.cyveno.sysmanage.security.utils.TimeUtil;

import java.sql.Connection;
import java.util.Date;

import org.springframework.util.Assert;

public class RolePermissionHandlerImpl implements RolePermissionHandler {

	private static final Log log = LogConfig.getLog(RolePermissionHandlerImpl.class);

	/**
	 * The three collaborators are set through setters and must all be present before use: the
	 * live-record DAO, the history DAO that receives removed or rejected records, and the loader
	 * that fills in role and operation-object data.
	 */
	private RolePermissionDao rolePermissionDao;
	private RolePermissionHistoryDao rolePermissionHistoryDao;
	private AuthDataLoader authDataLoader;

	public void setRolePermissionDao(RolePermissionDao rolePermissionDao) {
		this.rolePermissionDao = rolePermissionDao;
	}

	public RolePermission loadByNo(int seqNo, Connection connection)
			throws FLException {
		RolePermission rolePermission = rolePermissionDao.getByNo(seqNo,
				connection);
		// Unlike the DAO's getByNo, a missing seqNo is an error here: it throws AppException
		// saying the role permission record to load does not exist, instead of returning null.
		if (rolePermission == null)
			throw new AppException("要load的角色权限记录[" + seqNo + "]不存在.");
		return rolePermission;
	}

	public void setRolePermissionHistoryDao(RolePermissionHistoryDao rolePermissionHistoryDao) {
		this.rolePermissionHistoryDao = rolePermissionHistoryDao;
	}

	public void setAuthDataLoader(AuthDataLoader authDataLoader) {
		this.authDataLoader = authDataLoader;
	}

	public void transferToHistory(int seqNo, Connection connection)
			throws FLException {
		RolePermission srcRolePermission = loadByNo(seqNo, connection);
		RolePermission destRolePermission = RolePermission
				.copy(srcRolePermission);
		// History is written before the live row is deleted, so if the insert throws, the delete
		// is never reached and the record stays live. The history row is a RolePermission.copy,
		// not the loaded object itself.
		rolePermissionHistoryDao.insert(destRolePermission, connection);
		rolePermissionDao.delete(seqNo, connection);
	}

	@Override
	public int requestGrantRolePermission(RolePrincipal role,
			InternalPermission permission, String hrcode, Connection connection)
			throws FLException {
		EnumAuditFlag auditFlag = EnumAuditFlag.NOTAUDITED;
		Date authDate = TimeUtil.getTime();
		int auth = permission.getAction();

		// A zero or negative action fails Spring's Assert with IllegalArgumentException; negative
		// auth values are what denyRolePermission writes.
		Assert.isTrue(auth > 0, "要授予的权限代号必须大于0");

		// The role and the resource are loaded before any of their fields are read for the new
		// record.
		authDataLoader.loadRole(role, connection);
		authDataLoader.loadOpObject(permission.getResource(), connection);

		RolePermission rolePermission = new RolePermission();
		rolePermission.setOpobjectContainerNo(permission.getResource()
				.getOpObjectContainer().getNo());
		rolePermission.setOpobjectNo(permission.getResource().getNo());
		rolePermission.setRoleNo(role.getNo());
		rolePermission.setAuth(auth);
		rolePermission.setProductNo(role.getProductNo());
		rolePermission.setDomainNo(role.getDomainNo());
		rolePermission.setAuditFlag(auditFlag);
		rolePermission.setAuthPerson(hrcode);
		rolePermission.setAuthDate(authDate);

		// The duplicate check runs after the record is built but before insert. On a hit nothing
		// is written and -1 is returned, which grantRolePermission reads as already granted;
		// otherwise the insert's return value is handed back as the new seqNo.
		if (rolePermissionDao.hasGranted(role, permission, connection)) {
			log.info("当前的权限:" + permission.getResource().getName()
					+ " 已经被授予角色:" + role.getName() + " ,不再重复授权.");
			return -1;
		}
		return rolePermissionDao.insert(rolePermission, connection);
	}

	@Override
	public void grantRolePermission(RolePrincipal role, InternalPermission permission,
			String hrcode, Connection connection) throws FLException {
		// The audit time is taken before the request runs, so the audit date can sit slightly
		// earlier than the authDate stamped inside requestGrantRolePermission. Example: a new
		// record with seqNo 42 is at once audited PASSED by the same hrcode.
		Date auditDate = TimeUtil.getTime();
		int seqNo = requestGrantRolePermission(role, permission, hrcode, connection);
		// 如果角色权限已经存在，则不进行处理
		if(seqNo != -1) {
			auditRolePermission(seqNo, EnumAuditFlag.PASSED, auditDate, hrcode, connection);
		}
	}

	@Override
	public void removeRolePermission(RolePrincipal role, InternalPermission permission,
			Connection connection) throws FLException {
		Assert.isTrue(permission.getAction() > 0, "要授予的权限代号必须大于0");

		authDataLoader.loadRole(role, connection);
		authDataLoader.loadOpObject(permission.getResource(), connection);

		// Looks up the PASSED record and then the NOTAUDITED record for this role and permission,
		// and removes whichever exist; UNPASSED records are not looked up here.
		RolePermission rolePermission = getRolePermission(role, permission,
				EnumAuditFlag.PASSED, connection);
		if (rolePermission != null)
			removeRolePermission(rolePermission, connection);

		rolePermission = getRolePermission(role, permission,
				EnumAuditFlag.NOTAUDITED, connection);
		if (rolePermission != null)
			removeRolePermission(rolePermission, connection);
	}

	@Override
	public void removeRolePermissions(RolePrincipal role, Connection connection)
			throws FLException {
		// Both passes go through the private removeRolePermission, so PASSED records are archived
		// to history before deletion while NOTAUDITED ones are deleted with no history row. A null
		// or empty result skips its pass.
		authDataLoader.loadRole(role, connection);

		// 移除审核通过的角色权限记录
		RolePermission[] rolePermissions = rolePermissionDao.getRolePermission(
				role, EnumAuditFlag.PASSED, connection);
		if (rolePermissions != null && rolePermissions.length > 0) {
			for (int i = 0; i < rolePermissions.length; i++) {
				removeRolePermission(rolePermissions[i], connection);
			}
		}

		// 移除没有被审核的角色权限记录
		rolePermissions = rolePermissionDao.getRolePermission(role,
				EnumAuditFlag.NOTAUDITED, connection);
		if (rolePermissions != null && rolePermissions.length > 0) {
			for (int i = 0; i < rolePermissions.length; i++) {
				removeRolePermission(rolePermissions[i], connection);
			}
		}
	}

	@Override
	public void denyRolePermission(RolePrincipal role,
			InternalPermission permission, String hrcode,
			Connection connection) throws FLException {
		Assert.isTrue(permission.getAction() > 0, "要禁止的权限代号必须大于0");
		Date date = TimeUtil.getTime();

		authDataLoader.loadRole(role, connection);
		authDataLoader.loadOpObject(permission.getResource(),
				connection);

		RolePermission rolePermission = new RolePermission();
		rolePermission.setOpobjectContainerNo(permission
				.getResource()
				.getOpObjectContainer().getNo());
		rolePermission.setOpobjectNo(permission.getResource()
				.getNo());
		rolePermission.setRoleNo(role.getNo());
		// A deny stores the negated action, for example action 4 becomes auth -4. It is written
		// already PASSED, with hrcode and the same timestamp as both granter and auditor, so it
		// never goes through auditRolePermission.
		rolePermission.setAuth(0 - permission.getAction());
		rolePermission.setProductNo(role.getProductNo());
		rolePermission.setDomainNo(role.getDomainNo());
		rolePermission.setAuditFlag(EnumAuditFlag.PASSED);
		rolePermission.setAuthPerson(hrcode);
		rolePermission.setAuthDate(date);
		rolePermission.setAuditPerson(hrcode);
		rolePermission.setAuditDate(date);

		rolePermissionDao.insert(rolePermission, connection);
	}

	@Override
	public void auditRolePermission(int seqNo, EnumAuditFlag flag, Date date,
			String hrcode, Connection connection) throws FLException {
		// NOTAUDITED is rejected because an audit must move a record out of that state. UNPASSED
		// is the only flag that removes the record, and every other flag is stored as PASSED.
		if (flag == null || flag.equals(EnumAuditFlag.NOTAUDITED))
			throw new AppException("审核标志设置不正确.");
		if (flag.equals(EnumAuditFlag.UNPASSED)) {
			// 当审核没通过时删除
			rolePermissionDao.audit(seqNo, EnumAuditFlag.UNPASSED, hrcode, date, connection);
			// The UNPASSED audit call comes first, and transferToHistory then reloads the row by
			// seqNo through loadByNo, throwing AppException if the row no longer exists.
			transferToHistory(seqNo, connection);
		} else {
			rolePermissionDao.audit(seqNo, EnumAuditFlag.PASSED, hrcode, date, connection);
		}
	}

	@Override
	public void removeRolePermissions(RolePrincipal role, int opObjectContainerNo, int action, String auth, Connection connection) throws FLException {
		// Covers both grant and deny records for the given container and action, PASSED first, then
		// NOTAUDITED.
		authDataLoader.loadRole(role, connection);

		// 移除审核通过的角色权限记录
		RolePermission[] rolePermissions =
				rolePermissionDao.getRolePermissionIncludeDenyAndGrant(role, opObjectContainerNo, action,
						EnumAuditFlag.PASSED, connection);
		if (rolePermissions != null && rolePermissions.length > 0) {
			for (int i = 0; i < rolePermissions.length; i++) {
				removeRolePermission(rolePermissions[i], connection);
			}
		}

		// 移除没有被审核的角色权限记录
		rolePermissions =
				rolePermissionDao.getRolePermissionIncludeDenyAndGrant(role, opObjectContainerNo, action,
						EnumAuditFlag.NOTAUDITED, connection);
		if (rolePermissions != null && rolePermissions.length > 0) {
			for (int i = 0; i < rolePermissions.length; i++) {
				removeRolePermission(rolePermissions[i], connection);
			}
		}

	}

	@Override
	public void removeRolePermission(int seqNo, Connection connection) throws FLException {
		// Uses getByNo rather than loadByNo, so an unknown seqNo yields null and the private
		// overload does nothing instead of throwing.
		removeRolePermission(rolePermissionDao.getByNo(seqNo, connection), connection);
	}

	private void removeRolePermission(RolePermission rolePermission, Connection connection)
			throws FLException {
		if (rolePermission == null)
			return;
		// Only NOTAUDITED records are deleted without trace. Any other flag is inserted into
		// history as the same object, not a copy, and then deleted; history goes first, so a
		// failed insert leaves the live row in place.
		if (rolePermission.getAuditFlag().equals(EnumAuditFlag.NOTAUDITED))
			rolePermissionDao.delete(rolePermission.getSeqNo(), connection);
		else {
			rolePermissionHistoryDao.insert(rolePermission, connection);
			rolePermissionDao.delete(rolePermission.getSeqNo(), connection);
		}
	}

	@Override
	public RolePermission getRolePermission(RolePrincipal role, InternalPermission permission,
			EnumAuditFlag flag, Connection connection) throws SysException {
		return rolePermissionDao.getRolePermission(role, permission, flag, connection);
	}

	@Override
	public RolePermission[] getRolePermission(RolePrincipal role, OpObject opObject,
			EnumAuditFlag flag, Connection connection) throws SysException {
		return rolePermissionDao.getRolePermission(role, opObject, flag, connection);
	}
	@Override
	public RolePermission[] getPassedAuditedRolePermission(RolePrincipal role, int opObjectContainerNo, int action, Connection connection) throws FLException{
		// Although it returns only PASSED records, this query covers both grant rows (positive
		// auth) and deny rows (negative auth) for the container and action.
		return rolePermissionDao.getRolePermissionIncludeDenyAndGrant(role, opObjectContainerNo, action, EnumAuditFlag.PASSED, connection);
	}
}
