/*
 * Answers permission queries over operation objects. It builds a permission for a resource and
 * operation, lists the operations of resources with or without a role's grants marked, gathers the
 * role numbers reachable from an operator, and decides whether an operator or a role holds a
 * permission. Every collaborator is injected through a setter, and every call receives the
 * caller's JDBC Connection, which is passed straight to the DAOs and loaders. Both permission
 * checks first load the principal and the resource. They then turn related objects into
 * "container:object" keys plus a domain key. A grant record must match one of those keys, and a
 * deny record, looked up under the negated operation number, that matches a deny key overrules it.
 */
package com.cyveno.sysmanage.security.spi.impl;

import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.EnumAuditFlag;
import com.cyveno.sysmanage.security.om.InternalPermission;
import com.cyveno.sysmanage.security.om.OpObject;
import com.cyveno.sysmanage.security.om.OpObjectContainer;
import com.cyveno.sysmanage.security.om.Operation;
import com.cyveno.sysmanage.security.om.OperatorPermission;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.ResourcePermissions;
import com.cyveno.sysmanage.security.om.RolePermission;
import com.cyveno.sysmanage.security.om.RolePrincipal;
import com.cyveno.sysmanage.security.services.HierarchyResolver;
import com.cyveno.sysmanage.security.spi.PermissionQueryHandler;
import com.cyveno.sysmanage.security.spi.impl.dao.OpObjectContainerDao;
import com.cyveno.sysmanage.security.spi.impl.dao.OpObjectDao;
import com.cyveno.sysmanage.security.spi.impl.dao.OperatorPermissionDao;
import com.cyveno.sysmanage.security.spi.impl.dao.OperatorPrincipalDao;
import com.cyveno.sysmanage.security.spi.impl.dao.RoleDao;
import com.cyveno.sysmanage.security.spi.impl.dao.RoleGroupDao;
import com.cyveno.sysmanage.security.spi.impl.dao.RolePermissionDao;
import com.cyveno.sysmanage.security.spi.permission.AuthDataLoader;
import com.cyveno.sysmanage.security.spi.permission.RelatedObjectsLoader;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.ArrayUtils;
import org.springframework.util.Assert;

public class PermissionQueryHandlerImpl implements PermissionQueryHandler {

	private static final Log log = LogConfig
			.getLog(PermissionQueryHandlerImpl.class);

	private OpObjectContainerDao opObjectContainerDao;

	private RolePermissionDao rolePermissionDao;

	private OperatorPermissionDao operatorPermissionDao;

	private OpObjectDao opObjectDao;

	private OperatorPrincipalDao operatorPrincipalDao;

	private RoleGroupDao roleGroupDao;

	private RoleDao roleDao;

	/**
	 * Turns a role's full number into its ancestor role numbers for
	 * getAllRoleNosWithRelativeRoleByOperator.
	 */
	private HierarchyResolver hierarchyResolver;

	/**
	 * Loads the operator or role and the resource before either permission check reads them.
	 */
	private AuthDataLoader authDataLoader;

	/**
	 * Supplies the related object numbers from which the grant and deny keys are built.
	 */
	private RelatedObjectsLoader relatedObjectsLoader;

	private static final String splitStr = ":";

	/**
	 * Setters are the only way collaborators arrive, and none checks for null. Each DAO or loader
	 * a method uses must be set before that method is called, or the call fails with a
	 * NullPointerException.
	 */
	public void setHierarchyResolver(HierarchyResolver hierarchyResolver) {
		this.hierarchyResolver = hierarchyResolver;
	}

	public void setRoleGroupDao(RoleGroupDao roleGroupDao) {
		this.roleGroupDao = roleGroupDao;
	}

	public void setOperatorPrincipalDao(
			OperatorPrincipalDao operatorPrincipalDao) {
		this.operatorPrincipalDao = operatorPrincipalDao;
	}

	public void setOpObjectDao(OpObjectDao opObjectDao) {
		this.opObjectDao = opObjectDao;
	}

	public void setOpObjectContainerDao(
			OpObjectContainerDao opObjectContainerDao) {
		this.opObjectContainerDao = opObjectContainerDao;
	}

	public void setRolePermissionDao(RolePermissionDao rolePermissionDao) {
		this.rolePermissionDao = rolePermissionDao;
	}

	public void setRoleDao(RoleDao roleDao) {
		this.roleDao = roleDao;
	}

	/**
	 * Builds an InternalPermission whose resource is the given object and whose action is the auth
	 * code of the operation numbered operationNo within the resource's object type.
	 */
	public InternalPermission getPermission(OpObject resource,
			int operationNo, Connection conn) throws FLException {
		// Spring's Assert throws IllegalArgumentException with the given message when the
		// container or its object type is missing, before any DAO call is made.
		Assert.notNull(resource.getOpObjectContainer(), "操作对象的操作容器不能为null.");
		Assert
				.notNull(resource.getOpObjectContainer().getOpObjectType(),
						"操作对象类型不能为null");
		OpObjectContainer container = resource.getOpObjectContainer();
		InternalPermission internalPermission = new InternalPermission();
		internalPermission.setResource(resource);
		int type = container.getOpObjectType().getNo();
		Operation operation = this.opObjectDao.getOperation(
				type, operationNo, conn);
		// The action is the operation's auth code, not operationNo itself; the check methods later
		// read this value as the operation number for their permission record queries.
		internalPermission.setAction(operation.getAuth());
		return internalPermission;
	}

	/**
	 * Resolves the container by number first, then searches the objects in it by name.
	 */
	public OpObject[] queryOpObjects(int opObjectContNo,
			String name, Connection conn) throws FLException {
		OpObjectContainer container = this.opObjectContainerDao
				.loadByNo(opObjectContNo, conn);
		return this.opObjectDao.queryByName(container, name, conn);
	}

	/**
	 * For each requested object number, in order, loads the object in the given container and
	 * pairs it with the operations rolePermissionDao reports for the role. An empty opObjectNos
	 * array yields an empty result.
	 */
	public ResourcePermissions[] listAvaiableResourcePermissionsForRole(
			int roleNo, int opObjectContainerNo, int[] opObjectNos,
			Connection conn) throws FLException {
		List<ResourcePermissions> permissionList = new ArrayList<ResourcePermissions>();
		RolePrincipal role = this.roleDao.loadByNo(roleNo, conn);
		OpObjectContainer container = this.opObjectContainerDao.loadByNo(
				opObjectContainerNo, conn);
		for (int i = 0; i < opObjectNos.length; i++) {
			int opObjectNo = opObjectNos[i];
			OpObject resource = this.opObjectDao.loadByNo(container,
					opObjectNo, conn);
			ResourcePermissions resourcePermissions = this
					.getResourcePermissionsForRole(role, resource, conn);
			permissionList.add(resourcePermissions);
		}
		return permissionList
				.toArray(new ResourcePermissions[0]);
	}

	/**
	 * Like listAvaiableResourcePermissionsForRole, but each entry lists every operation of the
	 * container's object type. An operation is marked available when the role has an available
	 * operation with the same auth code.
	 */
	public ResourcePermissions[] listAllResourcePermissionsForRole(
			int roleNo, int opObjectContNo, int[] opObjectNos, Connection conn)
			throws FLException {
		List<ResourcePermissions> permissionList = new ArrayList<ResourcePermissions>();
		RolePrincipal role = this.roleDao.loadByNo(roleNo, conn);
		OpObjectContainer container = this.opObjectContainerDao.loadByNo(
				opObjectContNo, conn);
		// The object type's operations are fetched once per call and used for every requested
		// object.
		Operation[] operations = this.getAllOperations(container
				.getOpObjectType().getNo(), conn);
		for (int i = 0; i < opObjectNos.length; i++) {
			int opObjectNo = opObjectNos[i];
			OpObject resource = this.opObjectDao.loadByNo(container,
					opObjectNo, conn);
			ResourcePermissions originalResourcePermissions = new ResourcePermissions(
					resource, operations);
			ResourcePermissions permissionsForRole = this
					.getResourcePermissionsForRole(role, resource, conn);
			ResourcePermissions copyPermissions = new ResourcePermissions();
			copyPermissions.setResource(resource);
			copyPermissions.setOperations(this.intersectOperations(
					originalResourcePermissions.getOperations(),
					permissionsForRole.getOperations()));
			permissionList.add(copyPermissions);
		}
		return permissionList
				.toArray(new ResourcePermissions[0]);
	}

	/**
	 * Lists every operation of the container's object type for each requested object, with no role
	 * involved; the result order follows opObjectNos.
	 */
	public ResourcePermissions[] listAllResourcePermissions(
			int opObjectContainerNo, int[] opObjectNos, Connection conn)
			throws FLException {
		List<ResourcePermissions> permissionList = new ArrayList<ResourcePermissions>();
		OpObjectContainer container = this.opObjectContainerDao.loadByNo(
				opObjectContainerNo, conn);
		Operation[] operations = this.getAllOperations(container
				.getOpObjectType().getNo(), conn);
		for (int i = 0; i < opObjectNos.length; i++) {
			int opObjectNo = opObjectNos[i];
			OpObject resource = this.opObjectDao.loadByNo(container,
					opObjectNo, conn);
			ResourcePermissions permissions = new ResourcePermissions(resource,
					operations);
			permissionList.add(permissions);
		}
		return permissionList
				.toArray(new ResourcePermissions[0]);
	}

	public Operation[] getAllOperations(int opObjectTypeNo, Connection conn)
			throws FLException {
		return this.opObjectDao.getOperations(opObjectTypeNo, conn);
	}

	/**
	 * Marks in place each original operation whose auth code matches an available operation, then
	 * returns the same array it was given. Flags are only ever set to true here, never cleared.
	 * Example: originals with auth 1, 2 and 4, checked against role operations auth 2 (available)
	 * and auth 4 (not available), end with only auth 2 newly marked.
	 */
	private Operation[] intersectOperations(
			Operation[] originalOperations,
			Operation[] availableOperations) {
		for (int i = 0; i < originalOperations.length; i++) {
			Operation original = originalOperations[i];
			for (int j = 0; j < availableOperations.length; j++) {
				Operation available = availableOperations[j];
				// A match needs equal auth codes and the role's operation flagged available; the
				// first such match ends the inner scan.
				if (available.getAuth() == original.getAuth()
						&& available.isAvailable()) {
					original.setAvailable(true);
					break;
				}
			}
		}
		return originalOperations;
	}

	/**
	 * Wraps the role's operations on one resource, as returned by rolePermissionDao, in a new
	 * ResourcePermissions.
	 */
	private ResourcePermissions getResourcePermissionsForRole(
			RolePrincipal role, OpObject rootResource, Connection conn)
			throws FLException {
		ResourcePermissions resourcePermissions = new ResourcePermissions();
		resourcePermissions.setResource(rootResource);
		resourcePermissions.setOperations(this.rolePermissionDao
				.getOperationsForRole(role, rootResource, conn));
		return resourcePermissions;
	}

	/**
	 * Unions the role numbers of each group into a TreeSet, so a role reached from two groups
	 * appears once and numbers come back in ascending order. An empty group array gives an empty
	 * set.
	 */
	private Set getAllRoleNosInGroups(int[] roleGroupNos, Connection conn)
			throws FLException {
		Set roleNoSet = new TreeSet();
		for (int i = 0; i < roleGroupNos.length; i++) {
			roleNoSet.addAll(this.getAllRoleNosInGroup(roleGroupNos[i], conn));
		}
		return roleNoSet;
	}

	/**
	 * Boxes each role number the DAO reports under the group into a HashSet, which drops repeats;
	 * iteration order is not defined.
	 */
	public Set getAllRoleNosInGroup(int rootGroupNo, Connection conn)
			throws FLException {
		Set roleNoSet = new HashSet();
		int[] array = this.roleGroupDao.getAllRoleNosUnderGroup(rootGroupNo,
				conn);
		for (int i = 0; i < array.length; i++) {
			roleNoSet.add(new Integer(array[i]));
		}
		return roleNoSet;
	}

	/**
	 * Finds the operator's root role group numbers for the date range, then expands them to all
	 * role numbers under those groups.
	 */
	public Set getAllRoleNosInRoleGroupsByOperator(
			OperatorPrincipal operator, Date startDate, Date endDate,
			Connection conn) throws FLException {
		int[] rootGroupNos = this.operatorPrincipalDao.getRoleGroupNosByOperator(
				operator, startDate, endDate, conn);
		return this.getAllRoleNosInGroups(rootGroupNos, conn);
	}

	/**
	 * Collects each role the operator holds directly in the date range, together with every
	 * ancestor resolved from its full number. Example: if roles 12 and 15 each resolve only to
	 * ancestor 3, the result is {3, 12, 15}, because the TreeSet keeps one copy of each number.
	 */
	public Set getAllRoleNosWithRelativeRoleByOperator(
			OperatorPrincipal operator, Date startDate, Date endDate,
			Connection conn) throws FLException {
		RolePrincipal[] roles = this.operatorPrincipalDao.getRolesByOperator(
				operator, startDate, endDate, conn);
		Set allRoleNos = new TreeSet();
		for (int i = 0; i < roles.length; i++) {
			allRoleNos.addAll(Arrays.asList(ArrayUtils
					.toObject(this.hierarchyResolver
							.resolveAncestors(roles[i].getFullNo()))));
			allRoleNos.add(new Integer(roles[i].getNo()));
		}
		return allRoleNos;
	}

	public int[] getRoleNosInProductByOperatorSelf(
			OperatorPrincipal operator, int productNo, Date date,
			Connection conn) throws FLException {
		return this.operatorPrincipalDao.getRoleNosInProductByOperatorSelf(
				operator, productNo, date, conn);
	}

	/**
	 * Returns true when some grant key for the resource matches an effective operator permission
	 * for the action's operation on the date, unless a deny record under the negated operation
	 * matches a deny key. The order matters: with no matching grant the method returns false
	 * without reading deny records.
	 */
	public boolean checkOperatorSelfPermission(OperatorPrincipal operator,
			InternalPermission permission, Date date, Connection conn)
			throws FLException {
		// 将一些基本的数据进行加载
		this.authDataLoader.loadOperator(operator, conn);
		this.authDataLoader.loadOpObject(permission.getResource(), conn);
		int operationNum = permission.getAction();
		int opObjectContNo = permission.getResource().getOpObjectContainer()
				.getNo();
		List<String> objectInfo = this.getAllConsiderGrantOpObject(permission
				.getResource(), date, conn);
		if (objectInfo == null || objectInfo.isEmpty())
			return false;
		// 判断是否有阻拒权限
		List denyObjectInfo = this.getAllConsiderDenyOpObject(permission
				.getResource(), date, conn);
		// Records are filtered by operator, container number, operation and date; the object
		// number is compared afterwards through the keys.
		OperatorPermission[] operatorPermissions = this.operatorPermissionDao
				.getEffOperatorPermission(operator, opObjectContNo,
						operationNum, date, conn);
		if (operatorPermissions == null || operatorPermissions.length == 0) {
			return false;
		}
		// 判断权限
		boolean hasordinary = false;
		// Each key is compared with "containerNo:objectNo" built from a record, so key "5:42"
		// matches a record of container 5 and object 42. The break only ends the inner loop, so
		// later keys are still scanned after a hit.
		for (int i = 0; i < objectInfo.size(); i++) {
			for (int j = 0; j < operatorPermissions.length; j++) {
				if (objectInfo.get(i).equals(
						operatorPermissions[j].getOpobjectContainerNo() + ":"
								+ operatorPermissions[j].getOpobjectNo())) {
					hasordinary = true;
					break;
				}
			}
		}
		if (!hasordinary) {
			return false;
		}

		if (denyObjectInfo != null && denyObjectInfo.size() > 0) {
			// Deny records are looked up under the negated operation number: for operation 3 the
			// query asks for operation -3.
			operatorPermissions = this.operatorPermissionDao
					.getEffOperatorPermission(operator, opObjectContNo, -1
							* operationNum, date, conn);
			if (operatorPermissions == null || operatorPermissions.length == 0) {
				// With no deny records at all, the grant found above stands.
				return true;
			}
			// 判断是否有阻拒权限
			for (int i = 0; i < denyObjectInfo.size(); i++) {
				for (int j = 0; j < operatorPermissions.length; j++) {
					if (denyObjectInfo.get(i).equals(
							operatorPermissions[j].getOpobjectContainerNo()
									+ ":"
									+ operatorPermissions[j].getOpobjectNo())) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * This follows the same grant-then-deny rule as the operator check. Grant records are read
	 * with audit flag PASSED, and deny records are read under the negated operation with flag
	 * PASSED too.
	 */
	public boolean checkRoleSelfPermission(RolePrincipal role,
			InternalPermission permission, Date date, Connection conn)
			throws FLException {
		// 将一些基本的数据进行加载
		this.authDataLoader.loadRole(role, conn);
		this.authDataLoader.loadOpObject(permission.getResource(), conn);
		int operationNum = permission.getAction();
		int opObjectContNo = permission.getResource().getOpObjectContainer()
				.getNo();
		List<String> objectInfo = this.getAllConsiderGrantOpObject(permission
				.getResource(), date, conn);
		if (objectInfo == null || objectInfo.isEmpty())
			return false;
		// 判断是否有阻拒权限
		List denyObjectInfo = this.getAllConsiderDenyOpObject(permission
				.getResource(), date, conn);
		// Unlike the operator check, the date is not passed to the role permission query; it only
		// shapes which grant keys are built.
		RolePermission[] rolePermissions = this.rolePermissionDao
				.getRolePermission(role, opObjectContNo, operationNum,
						EnumAuditFlag.PASSED, conn);
		if (rolePermissions == null || rolePermissions.length == 0) {
			return false;
		}
		// 判断权限
		boolean hasordinary = false;
		for (int i = 0; i < objectInfo.size(); i++) {
			for (int j = 0; j < rolePermissions.length; j++) {
				if (objectInfo.get(i).equals(
						rolePermissions[j].getOpobjectContainerNo() + ":"
								+ rolePermissions[j].getOpobjectNo())) {
					hasordinary = true;
					break;
				}
			}
		}
		if (!hasordinary) {
			return false;
		}
		if (denyObjectInfo != null && denyObjectInfo.size() > 0) {
			rolePermissions = this.rolePermissionDao.getRolePermission(role,
					opObjectContNo, -1 * operationNum,
					EnumAuditFlag.PASSED, conn);
			// No deny record for the role under the negated operation leaves the grant in force.
			if (rolePermissions == null || rolePermissions.length == 0) {
				return true;
			}
			// 判断是否有阻拒权限
			for (int i = 0; i < denyObjectInfo.size(); i++) {
				for (int j = 0; j < rolePermissions.length; j++) {
					if (denyObjectInfo.get(i).equals(
							rolePermissions[j].getOpobjectContainerNo() + ":"
									+ rolePermissions[j].getOpobjectNo())) {
						return false;
					}
				}
			}
		}
		return true;
	}

	// 返回要考虑的阻止权实体 key为 操作容器:操作对象
	private List getAllConsiderDenyOpObject(OpObject obj, Date date,
			Connection conn) throws FLException {
		// Builds deny keys from the objects relatedObjectsLoader reports for denial, each prefixed
		// with the resource's own container number.
		int opObjectContNo = obj.getOpObjectContainer().getNo();
		int[] realObject = this.relatedObjectsLoader
				.getConsiderDenyResourceNos(obj.getOpObjectContainer(), obj,
						conn);
		List objects = new ArrayList();
		for (int i = 0; i < realObject.length; i++) {
			objects.add(opObjectContNo + ":" + realObject[i]);
		}
		// The multiplication binds before the concatenation, so container 5 and domain 7 give
		// "5:-7". This key lets a record stored against the negated domain number match.
		objects.add(opObjectContNo + ":" + -1
				* obj.getDomainNo());
		return objects;
	}

    // 返回要考虑的肯定权实体 key为 操作容器:操作对象
	private List getAllConsiderGrantOpObject(OpObject obj, Date date,
			Connection conn) throws FLException {
		int opObjectContNo = obj.getOpObjectContainer().getNo();
		// Grant keys come from the related resource numbers for the given date, each prefixed with
		// the resource's container number.
		int[] realObject = this.relatedObjectsLoader
				.getRelativeResourceIncludeSelfNos(obj.getOpObjectContainer(),
						obj, date, conn);
		List objects = new ArrayList();
		for (int i = 0; i < realObject.length; i++) {
			objects.add(opObjectContNo + ":" + realObject[i]);
		}
		// Same domain key as for deny, so a grant record against the negated domain number also
		// matches.
		objects.add(opObjectContNo + ":" + -1
				* obj.getDomainNo());
		return objects;
	}

	/**
	 * Required by both permission checks, which call it before anything else.
	 */
	public void setAuthDataLoader(AuthDataLoader authDataLoader) {
		this.authDataLoader = authDataLoader;
	}

	public void setRelatedObjectsLoader(RelatedObjectsLoader relatedObjectsLoader) {
		this.relatedObjectsLoader = relatedObjectsLoader;
	}

	public void setOperatorPermissionDao(
			OperatorPermissionDao operatorPermissionDao) {
		this.operatorPermissionDao = operatorPermissionDao;
	}



}
