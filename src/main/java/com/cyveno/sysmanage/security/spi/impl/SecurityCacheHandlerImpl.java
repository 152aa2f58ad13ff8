/*
 * Keeps an Ehcache copy of security data read through data access objects over one JDBC
 * connection: domains, operator and operation object containers, operators, operation objects,
 * roles, operator role and role group assignments, role group members, operator and role
 * permissions, and menu-to-container mappings. The constructor opens the connection, creates the
 * static cache manager from the configured file and runs a full load. After that, updateCache
 * either reloads everything or applies the changes since CACHE_UPDATE_TIME, in both cases through
 * twelve steps in a fixed order, because later steps read the domain and container entries written
 * by earlier ones. Lookups read the caches, and the container, domain, menu, operator and
 * operation object lookups refresh from the database on a miss. Cache keys join numbers with a
 * colon.
 */
package com.cyveno.sysmanage.security.spi.impl;

import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.pub.base.FLException;
import com.cyveno.pub.base.SysException;
import com.cyveno.sysmanage.security.om.EnumSpecialNum;
import com.cyveno.sysmanage.security.om.OpObject;
import com.cyveno.sysmanage.security.om.OpObjectContainer;
import com.cyveno.sysmanage.security.om.OperatorContainer;
import com.cyveno.sysmanage.security.om.OperatorPermission;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.OperatorRole;
import com.cyveno.sysmanage.security.om.OperatorRoleGroup;
import com.cyveno.sysmanage.security.om.RolePermission;
import com.cyveno.sysmanage.security.om.RolePrincipal;
import com.cyveno.sysmanage.security.om.RoleRoleGroupMapping;
import com.cyveno.sysmanage.security.productdef.EnumConfigFile;
import com.cyveno.sysmanage.security.spi.OrgModelInterface;
import com.cyveno.sysmanage.security.spi.PersistentConnHandler;
import com.cyveno.sysmanage.security.spi.SecurityCacheHandler;
import com.cyveno.sysmanage.security.spi.impl.dao.OpObjectContainerDao;
import com.cyveno.sysmanage.security.spi.impl.dao.OpObjectDao;
import com.cyveno.sysmanage.security.spi.impl.dao.OperatorContainerDao;
import com.cyveno.sysmanage.security.spi.impl.dao.OperatorPermissionDao;
import com.cyveno.sysmanage.security.spi.impl.dao.OperatorPrincipalDao;
import com.cyveno.sysmanage.security.spi.impl.dao.OperatorRoleDao;
import com.cyveno.sysmanage.security.spi.impl.dao.OperatorRoleGroupDao;
import com.cyveno.sysmanage.security.spi.impl.dao.RoleDao;
import com.cyveno.sysmanage.security.spi.impl.dao.RoleGroupDao;
import com.cyveno.sysmanage.security.spi.impl.dao.RolePermissionDao;
import com.cyveno.sysmanage.security.spi.impl.dao.RolePermissionHistoryDao;
import com.cyveno.sysmanage.security.utils.ArrayUtils;
import com.cyveno.sysmanage.security.utils.TimeUtil;

import java.io.InputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

/**
 * The cache manager, the last refresh time and the incremental flag are static, so every instance
 * reads and writes the same values; the connection and the data access objects belong to one
 * instance. Refresh steps run under this instance's monitor, and several public lookups call into
 * them on a miss.
 */
public class SecurityCacheHandlerImpl implements SecurityCacheHandler
{
    private final static Log LOG = LogConfig.getLog(SecurityCacheHandlerImpl.class);

    /**
     * 缓存配置文件
     */
    private final static EnumConfigFile CACHE_CONFIG_FILE = EnumConfigFile.CACHE_CONFIG_FILE;

    /**
     * 缓存域信息
     */
    private final static String DOMAIN_CACHE_NAME = "domain";

    /**
     * 缓存操作对象容器
     */
    private final static String OPOBJECT_CONTAINER_CACHE_NAME = "opobject_container";

    /**
     * 缓存操作员容器
     */
    private final static String OPERATOR_CONTAINER_CACHE_NAME = "operator_container";

    /**
     * 缓存操作对象
     */
    private final static String OPOBJECT_CACHE_NAME = "opobject";

    /**
     * 缓存操作员
     */
    private final static String OPERATOR_CACHE_NAME = "operator";

    /**
     * 缓存角色
     */
    private final static String ROLE_CACHE_NAME = "role";

    /**
     * 缓存操作员角色
     */
    private final static String OPERATOR_ROLE_CACHE_NAME = "operator_role";

    /**
     * 缓存角色组角色
     */
    private final static String ROLEGROUP_ROLE_CACHE_NAME = "rolegroup_role";

    /**
     * 缓存操作员角色组
     */
    private final static String OPERATOR_ROLEGROUP_CACHE_NAME = "operator_rolegroup";

    /**
     * 缓存操作员权限
     */
    private final static String OPERATOR_AUTH_CACHE_NAME = "operator_auth";

    /**
     * 缓存角色权限
     */
    private final static String ROLE_AUTH_CACHE_NAME = "role_auth";

    /**
     * 缓存菜单-操作对象容器对照关系
     */
    private final static String MENU_CONTAINER_CACHE_NAME = "menu_container";

    /**
     * 用冒号分隔多个字段组成唯一标识KEY的值
     */
    private final static String splitStr = ":";

    /**
     * Set by initCache from the configuration stream; every cache getter goes through it, so it
     * must be set before any refresh or lookup runs.
     */
    private static CacheManager CACHE_MANAGER = null;

    /**
     * Database time of the last finished refresh, taken from TimeUtil.getTime. The incremental
     * queries use it as the lower bound for changed rows, and an incremental refresh does nothing
     * while it is still null.
     */
    private static Date CACHE_UPDATE_TIME = null;

    /** 是否执行过增量缓存更新 */
    private static boolean EVER_INCREMENTAL_UPDATE = false;

    /** 可用连接 */
    private Connection conn;

    /**
     * Supplies the connection in initConn and releases it in freeConn.
     */
    private PersistentConnHandler persistentConnHandler;

    private OpObjectContainerDao opObjectContainerDao;

    private OperatorContainerDao operatorContainerDao;

    private OpObjectDao opObjectDao;

    private OperatorPrincipalDao operatorPrincipalDao;

    private RoleDao roleDao;

    private OperatorRoleDao operatorRoleDao;

    private OperatorRoleGroupDao operatorRoleGroupDao;

    private RoleGroupDao roleGroupDao;

    private RolePermissionDao rolePermissionDao;

    private RolePermissionHistoryDao rolePermissionHistoryDao;

    private OperatorPermissionDao operatorPermissionDao;

    private OrgModelInterface orgModelInterface;

    /**
     * The calls at the end must run in this order: the connection must exist before the full load
     * queries through it, and the cache manager must exist before any cache getter is used. A
     * failure in any of them propagates, so no instance is built.
     */
    public SecurityCacheHandlerImpl(PersistentConnHandler persistentConnHandler, OpObjectContainerDao opObjectContainerDao,
            OperatorContainerDao operatorContainerDao, OpObjectDao opObjectDao, OperatorPrincipalDao operatorPrincipalDao,
            RoleDao roleDao, OperatorRoleDao operatorRoleDao, OperatorRoleGroupDao operatorRoleGroupDao, RoleGroupDao roleGroupDao,
            RolePermissionDao rolePermissionDao, RolePermissionHistoryDao rolePermissionHistoryDao, OperatorPermissionDao operatorPermissionDao, OrgModelInterface orgModelInterface) throws FLException
    {

        this.persistentConnHandler = persistentConnHandler;
        this.opObjectContainerDao = opObjectContainerDao;
        this.operatorContainerDao = operatorContainerDao;
        this.opObjectDao = opObjectDao;
        this.operatorPrincipalDao = operatorPrincipalDao;
        this.roleDao = roleDao;
        this.operatorRoleDao = operatorRoleDao;
        this.operatorRoleGroupDao = operatorRoleGroupDao;
        this.roleGroupDao = roleGroupDao;
        this.rolePermissionDao = rolePermissionDao;
        this.rolePermissionHistoryDao = rolePermissionHistoryDao;
        this.operatorPermissionDao = operatorPermissionDao;
        this.orgModelInterface = orgModelInterface;
        initConn();
        initCache();
        fullUpdateCache();
    }

    /**
     * Any exception from the handler, checked or not, is wrapped in a SysException, so callers see
     * a single failure type.
     */
    private void initConn() throws FLException
    {
        try
        {

            conn = this.persistentConnHandler.getConn();

        }
        catch (Exception e)
        {
            throw new SysException("初始化conn出错", e);
        }
    }

    /**
     * Releases through the handler only when a connection was obtained; any exception from the
     * release is caught and discarded, so this method does not throw.
     */
    @Override
    public void freeConn()
    {
        try
        {
            if (conn != null)
            {
                this.persistentConnHandler.freeConn();
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Builds the static cache manager from the configured stream and closes the stream in the
     * finally block; an exception from closing is caught and discarded.
     */
    private void initCache() throws FLException
    {

        InputStream in = null;
        try
        {
            in = CACHE_CONFIG_FILE.getStream();
            // The new manager replaces the static field shared by all instances.
            CACHE_MANAGER = CacheManager.create(in);
        }
        finally
        {
            try
            {
                in.close();
            }
            catch (Exception e)
            {
            }
        }

    }

    /**
     * Runs under this instance's monitor, so two refreshes on one instance do not interleave. A
     * full request reloads only after an incremental refresh has completed at least once; before
     * that the caches stay as the constructor's full load left them. Any other request applies the
     * changes since CACHE_UPDATE_TIME.
     */
    @Override
    public synchronized void updateCache(boolean fullUpdate) throws FLException
    {
        if (fullUpdate)
        {
            if (EVER_INCREMENTAL_UPDATE)
            {
                fullUpdateCache();
            }

        }
        else
        {
            incrementalUpdateCache();
        }

    }

    /**
     * Each step clears its own cache and reloads it through conn. TimeUtil is bound to conn before
     * the steps because several of them use TimeUtil.getTime as the effective date, and its
     * resources are released in finally even when a step fails. Any exception, including a
     * SysException from a step, is wrapped again in a new SysException.
     */
    private void fullUpdateCache() throws FLException
    {
        try
        {
            LOG.info("...................begin fullUpdateCache......................." + new Date());
            // Same order as the incremental refresh. CACHE_UPDATE_TIME is set to the time of this
            // load, so the next incremental refresh reads the changes made since then.
            TimeUtil.init(conn);
            // Runs first because the operation object, operator and role steps spread rows across
            // the domain numbers stored here. With an empty domain list the object and operator
            // caches stay empty and shared roles are not stored.
            fullUpdateDomainCache();
            // Both container caches are filled before the operation object and operator steps,
            // which iterate over the keys of these caches to decide which containers to load.
            fullUpdateOperatorContainerCache();
            fullUpdateOpObjectContainerCache();
            fullUpdateOpObjectCache();
            fullUpdateOperatorCache();
            fullUpdateRoleCache();
            fullUpdateOperatorRoleCache();
            fullUpdateRoleGroupRoleCache();
            fullUpdateOperatorRoleGroupCache();
            fullUpdateOperatorPermissionCache();
            fullUpdateRolePermissionCache();
            fullUpdateMenuContainerCache();
            CACHE_UPDATE_TIME = TimeUtil.getTime();
            LOG.info("...................end fullUpdateCache......................." + CACHE_UPDATE_TIME);
        }
        catch (Exception e)
        {
            throw new SysException("全量更新缓存出错", e);
        }
        finally
        {
            TimeUtil.releaseResource();
        }
    }

    /**
     * Apart from logging, nothing happens while CACHE_UPDATE_TIME is null. The domain, container,
     * role, role group and menu steps re-read whole tables and merge every row in. The operation
     * object, operator, assignment and permission steps read only rows changed since
     * CACHE_UPDATE_TIME. No step clears a cache, so keys that a full-table query no longer returns
     * stay cached until a full reload.
     */
    private void incrementalUpdateCache() throws FLException
    {
        try
        {
            LOG.info("...................begin incrementalUpdateCache......................." + new Date());
            // CACHE_UPDATE_TIME is set only at the end of a completed refresh, so this guard keeps
            // the changed-row queries from running without a lower bound.
            if (CACHE_UPDATE_TIME != null)
            {
                TimeUtil.init(conn);
                incrementalUpdateDomainCache();
                incrementalUpdateOperatorContainerCache();
                incrementalUpdateOpObjectContainerCache();
                incrementalUpdateOpObjectCache();
                incrementalUpdateOperatorCache();
                incrementalUpdateRoleCache();
                incrementalUpdateOperatorRoleCache();
                incrementalUpdateRoleGroupRoleCache();
                incrementalUpdateOperatorRoleGroupCache();
                incrementalUpdateOperatorPermissionCache();
                incrementalUpdateRolePermissionCache();
                incrementalUpdateMenuContainerCache();
                // Taken after every step has finished, and becomes the lower bound for the next
                // incremental refresh.
                CACHE_UPDATE_TIME = TimeUtil.getTime();
                // From here on updateCache(true) performs full reloads.
                EVER_INCREMENTAL_UPDATE = true;
            }
            LOG.info("...................end incrementalUpdateCache......................." + CACHE_UPDATE_TIME);
        }
        catch (Exception e)
        {
            throw new SysException("增量更新缓存出错", e);
        }
        finally
        {
            TimeUtil.releaseResource();
        }

    }

    // ///////////////////////////////////////
    // 全部变量的更新方法
    // ///////////////////////////////////////

    /**
     * 得到域
     */
    private int[] getDomain() throws FLException
    {
        return orgModelInterface.getAllDomainNos(conn);

    }

    /**
     * The query runs before the cache is cleared, so a failing query leaves the previous array in
     * place.
     */
    private synchronized void fullUpdateDomainCache() throws FLException
    {

        int[] domainNo = getDomain();
        getDomainCache().removeAll();
        getDomainCache().put(new Element(DOMAIN_CACHE_NAME, domainNo));

    }

    /**
     * Replaces the single cached array with a fresh query result; isDomainExist also calls it when
     * a domain number is not found.
     */
    private synchronized void incrementalUpdateDomainCache() throws FLException
    {
        int[] domainNo = getDomain();
        getDomainCache().put(new Element(DOMAIN_CACHE_NAME, domainNo));

    }

    // ///////////////////////////////////////
    // 更新操作员容器缓存/操作对象容器缓存
    // ///////////////////////////////////////
    private synchronized void fullUpdateOperatorContainerCache() throws FLException
    {
        Cache operatorContainerCache = getOperatorContainerCache();
        operatorContainerCache.removeAll();
        OperatorContainer[] operatorContainer = this.operatorContainerDao.queryAll(conn);
        if (operatorContainer != null && operatorContainer.length > 0)
        {
            for (int i = 0; i < operatorContainer.length; i++)
            {
                operatorContainerCache.put(new Element(String.valueOf(operatorContainer[i].getNo()), operatorContainer[i]));
            }
        }
    }

    /**
     * Re-reads every operator container and overwrites each key. getOperatorContainer also calls
     * it on a lookup miss, so one unknown number costs a full container query.
     */
    private synchronized void incrementalUpdateOperatorContainerCache() throws FLException
    {
        Cache operatorContainerCache = getOperatorContainerCache();
        OperatorContainer[] operatorContainer = this.operatorContainerDao.queryAll(conn);
        if (operatorContainer != null && operatorContainer.length > 0)
        {
            for (int i = 0; i < operatorContainer.length; i++)
            {
                operatorContainerCache.put(new Element(String.valueOf(operatorContainer[i].getNo()), operatorContainer[i]));
            }
        }
    }

    /**
     * Keyed like the operator containers, by the container number as a string; the operation
     * object steps later parse these keys back with Integer.parseInt.
     */
    private synchronized void fullUpdateOpObjectContainerCache() throws FLException
    {
        Cache opObjectContainerCache = getOpObjectContainerCache();
        opObjectContainerCache.removeAll();
        OpObjectContainer[] opObjectContainer = this.opObjectContainerDao.queryAllOpObjContainer(conn);

        if (opObjectContainer != null && opObjectContainer.length > 0)
        {
            for (int i = 0; i < opObjectContainer.length; i++)
            {
                opObjectContainerCache.put(new Element(String.valueOf(opObjectContainer[i].getNo()), opObjectContainer[i]));
            }
        }

    }

    /**
     * Called by the incremental refresh and by getOpObjectContainer on a miss; it only adds or
     * overwrites keys.
     */
    private synchronized void incrementalUpdateOpObjectContainerCache() throws FLException
    {
        Cache opObjectContainerCache = getOpObjectContainerCache();
        OpObjectContainer[] opObjectContainer = this.opObjectContainerDao.queryAllOpObjContainer(conn);

        if (opObjectContainer != null && opObjectContainer.length > 0)
        {
            for (int i = 0; i < opObjectContainer.length; i++)
            {
                opObjectContainerCache.put(new Element(String.valueOf(opObjectContainer[i].getNo()), opObjectContainer[i]));
            }
        }

    }

    // ///////////////////////////////////////
    // 更新操作对象缓存
    // ///////////////////////////////////////
    private synchronized void fullUpdateOpObjectCache() throws FLException
    {
        Cache opObjectCache = getOpObjectCache();
        opObjectCache.removeAll();

        // An empty domain array leaves this cache empty after the removeAll above.
        int[] domainNo = getAllDomainNos();

        List<String> opobjectContainerNoList = getOpObjectContainerCache().getKeys();

        // 由于要考虑到有管理查询操作对象在多个域内的权限，所以不仅以操作对象容器为键值，而且需要以域为键来存储操作对象资料

        for (int i = 0; i < domainNo.length; i++)
        {
            for (int j = 0; j < opobjectContainerNoList.size(); j++)
            {
                // The key was written with String.valueOf of the container number, so parsing it
                // gives that number back.
                OpObjectContainer opObjectContainer = getOpObjectContainer(Integer.parseInt(opobjectContainerNoList.get(j)));
                String containerDomain = opObjectContainer.getNo() + splitStr + domainNo[i];
                // Lookups read this map with String.valueOf of the object number and, while
                // rebuilding paths, with fullNo strings.
                HashMap opobjectHashMap = this.opObjectDao.getAllOpObjectHashMap(opObjectContainer, domainNo[i], conn);
                opObjectCache.put(new Element(containerDomain, opobjectHashMap));

            }
        }

    }

    /**
     * Works one container at a time, and only on containers whose update-date column name is
     * non-empty; the others keep what the last full load stored. Changed objects are put into the
     * cached "container:domain" maps in place, without the element being put back, and a map is
     * created when none is cached. No object is removed here.
     */
    private synchronized void incrementalUpdateOpObjectCache() throws FLException
    {

        Cache opObjectCache = getOpObjectCache();

        List<String> opobjectContainerNoList = getOpObjectContainerCache().getKeys();
        // Read once per refresh, so shared objects are copied only into the domains known at this
        // point.
        int[] domainNo = getAllDomainNos();
        for (int i = 0; i < opobjectContainerNoList.size(); i++)
        {
            // 以操作对象容器为单位进行更新
            OpObjectContainer opObjectContainer = getOpObjectContainer(Integer.parseInt(opobjectContainerNoList.get(i)));

            // 操作对象容器必须设有更新日期字段
            if (opObjectContainer.getUpdateDateColName() != null && opObjectContainer.getUpdateDateColName().length() > 0)
            {
                // Only objects of this container that changed since the last refresh time come
                // back.
                OpObject[] opObject = this.opObjectDao.getAllUpdateOpObject(opObjectContainer, CACHE_UPDATE_TIME, conn);
                for (int j = 0; j < opObject.length; j++)
                {
                    // 如果更新的操作对象是通用的，则需要循环添加到所有域的MAP中去
                    if (opObject[j].getDomainNo() == EnumSpecialNum.NONE.toInt())
                    {
                        for (int k = 0; k < domainNo.length; k++)
                        {
                            String containerDomain = opObjectContainer.getNo() + splitStr + domainNo[k];
                            OpObject newOpObject = new OpObject();
                            // A fresh copy per domain is needed; calling setDomainNo on one shared
                            // instance would leave every map holding the last domain number.
                            newOpObject.copy(opObject[j]);
                            newOpObject.setDomainNo(domainNo[k]);
                            Element e = opObjectCache.get(containerDomain);
                            if (e != null && e.getObjectValue() != null)
                            {
                                ((HashMap)e.getObjectValue()).put(String.valueOf(newOpObject.getNo()), newOpObject);
                            }
                            // 缓存未命中
                            else
                            {
                                HashMap nameMap = new HashMap();
                                nameMap.put(String.valueOf(newOpObject.getNo()), newOpObject);
                                opObjectCache.put(new Element(containerDomain, nameMap));
                            }
                        }
                    }
                    // 其他情况则直接从更新清单中取出数据更新缓存即可
                    else
                    {
                        // A domain-specific object goes only to its own domain's map, whether or
                        // not that domain is in the cached domain list.
                        String containerDomain = opObjectContainer.getNo() + splitStr + opObject[j].getDomainNo();
                        Element e = opObjectCache.get(containerDomain);
                        if (e != null && e.getObjectValue() != null)
                        {
                            ((HashMap)e.getObjectValue()).put(String.valueOf(opObject[j].getNo()), opObject[j]);
                        }
                        // 缓存未命中
                        else
                        {
                            HashMap nameMap = new HashMap();
                            nameMap.put(String.valueOf(opObject[j].getNo()), opObject[j]);
                            opObjectCache.put(new Element(containerDomain, nameMap));
                        }
                    }
                }
            }
            else
            {
                // 操作对象未设置更新日期字段
                continue;
            }
        }

    }

    /**
     * 将单个操作对象加入缓存
     */
    private synchronized void addOpobjectToCache(int opObjectNo,int opObjectContainerNo,int domainNo) throws FLException
    {
        Cache opObjectCache = getOpObjectCache();
        
        // May refresh the container cache before giving up.
        OpObjectContainer opObjectContainer = getOpObjectContainer(opObjectContainerNo);
        if (opObjectContainer == null)
        	throw new SysException("无法获取操作对象容器");
        OpObject opObject = opObjectDao.getByNoWithoutPath(opObjectContainer,opObjectNo,conn);
        if (opObject != null){
            //因为目标可能是通用的,所以需要重置域值
        	opObject.setDomainNo(domainNo);
        	
            String containerDomain = opObjectContainerNo + splitStr + domainNo;
            //此处取出时,可能没有缓存对应的(容器+域)值
            Element e = opObjectCache.get(containerDomain);
            if (e != null && e.getObjectValue() != null)
            {
                ((HashMap)e.getObjectValue()).put(String.valueOf(opObjectNo), opObject);
            }
            // 该容器,对应该域,没有已经缓存的操作对象,需要新建
            else
            {
                HashMap nameMap = new HashMap();
                nameMap.put(String.valueOf(opObjectNo), opObject);
                e = new Element(containerDomain, nameMap);
                opObjectCache.put(e);
            }
            opObjectCache.put(e);
        }
        else{
        	throw new SysException("无法获取操作对象");
        }
    }

    // ///////////////////////////////////////
    // 更新操作员缓存
    // ///////////////////////////////////////
    private synchronized void fullUpdateOperatorCache() throws FLException
    {
        Cache operatorCache = getOperatorCache();
        operatorCache.removeAll();

        int[] domainNo = getAllDomainNos();

        List<String> operatorContainerNoList = getOperatorContainerCache().getKeys();

        // 由于操作员比较特殊不能以账号为键来存储，所以不仅以操作员容器为键值，而且需要以域为键来存储操作员资料

        for (int i = 0; i < domainNo.length; i++)
        {
            for (int j = 0; j < operatorContainerNoList.size(); j++)
            {
                OperatorContainer operatorContainer = getOperatorContainer(Integer.parseInt(operatorContainerNoList.get(j)));
                String containerDomain = operatorContainer.getNo() + splitStr + domainNo[i];
                // Lookups read this map with String.valueOf of the operator number and, while
                // rebuilding paths, with fullNo strings.
                HashMap operatorHashMap = this.operatorPrincipalDao.getAllOperatorHashMap(operatorContainer, domainNo[i], conn);
                operatorCache.put(new Element(containerDomain, operatorHashMap));

            }
        }

    }

    /**
     * Follows the incremental operation object step: containers without an update-date column name
     * are skipped, shared operators are copied into every cached domain, and maps are updated in
     * place or created on a miss.
     */
    private synchronized void incrementalUpdateOperatorCache() throws FLException
    {

        Cache operatorCache = getOperatorCache();

        List<String> operatorContainerNoList = getOperatorContainerCache().getKeys();
        int[] domainNo = getAllDomainNos();
        for (int i = 0; i < operatorContainerNoList.size(); i++)
        {
            // 以操作员容器为单位进行更新
            OperatorContainer operatorContainer = getOperatorContainer(Integer.parseInt(operatorContainerNoList.get(i)));

            // 操作员容器必须设有更新日期字段
            if (operatorContainer.getUpdateDateColName() != null && operatorContainer.getUpdateDateColName().length() > 0)
            {
                // Operators of this container that changed since the last refresh time.
                OperatorPrincipal[] operator = this.operatorPrincipalDao.getAllUpdateOperator(operatorContainer, CACHE_UPDATE_TIME, conn);

                for (int j = 0; j < operator.length; j++)
                {
                    // 如果更新操作员是通用的，则需要循环添加到所有域的MAP中去
                    if (operator[j].getDomainNo() == EnumSpecialNum.NONE.toInt())
                    {
                        for (int k = 0; k < domainNo.length; k++)
                        {
                            String containerDomain = operatorContainer.getNo() + splitStr + domainNo[k];
                            // A separate copy per domain keeps each map's operator carrying its
                            // own domain number.
                            OperatorPrincipal newOperator = new OperatorPrincipal();
                            newOperator.copy(operator[j]);
                            newOperator.setDomainNo(domainNo[k]);
                            Element e = operatorCache.get(containerDomain);
                            if (e != null && e.getObjectValue() != null)
                            {
                                ((HashMap)e.getObjectValue()).put(String.valueOf(newOperator.getNo()), newOperator);
                            }
                            // 缓存未命中
                            else
                            {
                                HashMap nameMap = new HashMap();
                                nameMap.put(String.valueOf(newOperator.getNo()), newOperator);
                                operatorCache.put(new Element(containerDomain, nameMap));
                            }
                        }
                    }
                    // 其他情况则直接从更新清单中取出数据更新缓存即可
                    else
                    {
                        String containerDomain = operatorContainer.getNo() + splitStr + operator[j].getDomainNo();
                        Element e = operatorCache.get(containerDomain);
                        if (e != null && e.getObjectValue() != null)
                        {
                            ((HashMap)e.getObjectValue()).put(String.valueOf(operator[j].getNo()), operator[j]);
                        }
                        // 缓存未命中
                        else
                        {
                            HashMap nameMap = new HashMap();
                            nameMap.put(String.valueOf(operator[j].getNo()), operator[j]);
                            operatorCache.put(new Element(containerDomain, nameMap));
                        }
                    }
                }
            }
            else
            {
                // 操作员未设置更新日期字段
                continue;
            }
        }

    }

    /**
     * 将单个操作员加入缓存
     */
    private synchronized void addOperatorToCache(int operatorNo,int operatorContainerNo,int domainNo) throws FLException
    {
        Cache operatorCache = getOperatorCache();
        
        OperatorContainer operatorContainer = getOperatorContainer(operatorContainerNo);
        if (operatorContainer == null)
        	throw new SysException("无法获取操作员容器");
        OperatorPrincipal operator = operatorPrincipalDao.getByNoWithoutPath(operatorContainer,operatorNo,conn);
        if (operator != null){
        	//因为目标可能是通用的,所以需要重置域值
        	operator.setDomainNo(domainNo);
        	
            String containerDomain = operatorContainerNo + splitStr + domainNo;
            Element e = operatorCache.get(containerDomain);
            if (e != null && e.getObjectValue() != null)
            {
                ((HashMap)e.getObjectValue()).put(String.valueOf(operatorNo), operator);
            }
            // 该容器,对应该域,没有已经缓存的操作员,需要新建
            else
            {
                HashMap nameMap = new HashMap();
                nameMap.put(String.valueOf(operatorNo), operator);
                
                operatorCache.put(new Element(containerDomain, nameMap));
            }
        }
        else{
        	throw new SysException("无法获取操作员");
        }
    }
    
    // ///////////////////////////////////////
    // 更新角色缓存
    // ///////////////////////////////////////
    private synchronized void fullUpdateRoleCache() throws FLException
    {
        Cache roleCache = getRoleCache();
        roleCache.removeAll();
        int[] domainNo = getAllDomainNos();

        RolePrincipal[] role = roleDao.queryAllRoles(conn);

        // 如果域值为通用，则需要针对所有域建立新的缓存
        for (int i = 0; i < role.length; i++)
        {
            if (role[i].getDomainNo() == EnumSpecialNum.NONE.toInt())
            {
                for (int j = 0; j < domainNo.length; j++)
                {
                    // Copying gives each domain's entry its own domain number, which
                    // getProductRole filters on.
                    RolePrincipal element = new RolePrincipal();
                    element.copy(role[i]);
                    element.setDomainNo(domainNo[j]);

                    String key = role[i].getNo() + splitStr + domainNo[j];

                    roleCache.put(new Element(key, element));

                }
            }
            else
            {
                String key = role[i].getNo() + splitStr + role[i].getDomainNo();
                roleCache.put(new Element(key, role[i]));
            }
        }

    }

    /**
     * Expands shared roles the same way as the full load but does not clear the cache first, so it
     * only adds or replaces keys.
     */
    private synchronized void incrementalUpdateRoleCache() throws FLException
    {
        Cache roleCache = getRoleCache();
        int[] domainNo = getAllDomainNos();

        RolePrincipal[] role = roleDao.queryAllRoles(conn);

        // 如果域值为通用，则需要针对所有域建立新的缓存
        for (int i = 0; i < role.length; i++)
        {
            if (role[i].getDomainNo() == EnumSpecialNum.NONE.toInt())
            {
                for (int j = 0; j < domainNo.length; j++)
                {
                    RolePrincipal element = new RolePrincipal();
                    element.copy(role[i]);
                    element.setDomainNo(domainNo[j]);

                    String key = role[i].getNo() + splitStr + domainNo[j];

                    roleCache.put(new Element(key, element));

                }
            }
            else
            {
                String key = role[i].getNo() + splitStr + role[i].getDomainNo();
                roleCache.put(new Element(key, role[i]));
            }
        }

    }

    // ///////////////////////////////////////
    // 更新操作员角色缓存
    // ///////////////////////////////////////

    /**
     * 生成操作员角色缓存KEY
     */
    private String generateOperatorRoleKey(OperatorRole operatorRole)
    {
        return operatorRole.getOperatorContainerNo() + splitStr + operatorRole.getOperatorNo() + splitStr + operatorRole.getProductNo() + splitStr + operatorRole.getDomainNo();
    }

    /**
     * Each key holds, as strings, the role numbers of the assignments in effect at the current
     * database time; rows that share a key are appended to one list.
     */
    private synchronized void fullUpdateOperatorRoleCache() throws FLException
    {
        Cache operatorRoleCache = getOperatorRoleCache();
        operatorRoleCache.removeAll();

        // TimeUtil must already be bound to conn, which fullUpdateCache does before calling this.
        OperatorRole[] operatorRole = operatorRoleDao.getAllEffOperatorRole(TimeUtil.getTime(), conn);

        for (int i = 0; i < operatorRole.length; i++)
        {
            String key = generateOperatorRoleKey(operatorRole[i]);

            Element e = operatorRoleCache.get(key);

            if (e != null && e.getObjectValue() != null)
            {
                List<String> operatorRoleList = (List<String>)e.getObjectValue();
                operatorRoleList.add(String.valueOf(operatorRole[i].getRoleNo()));
            }
            // 缓存未命中
            else
            {
                List<String> roleList = new ArrayList<String>();
                roleList.add(String.valueOf(operatorRole[i].getRoleNo()));
                operatorRoleCache.put(new Element(key, roleList));
            }

        }
    }

    /**
     * Applies assignments changed since the last refresh. A row counts as active when it has no
     * end date or its end date is after now; an active row adds its role number if it is not
     * listed yet, and an ended row removes it.
     */
    private synchronized void incrementalUpdateOperatorRoleCache() throws FLException
    {
        Cache operatorRoleCache = getOperatorRoleCache();

        Date currDate = TimeUtil.getTime();

        OperatorRole[] operatorRole = operatorRoleDao.getAllUpdateOperatorRole(currDate, CACHE_UPDATE_TIME, conn);
        if (operatorRole != null && operatorRole.length > 0)
        {
            for (int i = 0; i < operatorRole.length; i++)
            {
                String key = generateOperatorRoleKey(operatorRole[i]);

                Element e = operatorRoleCache.get(key);
                String roleNo = String.valueOf(operatorRole[i].getRoleNo());

                // 命中缓存
                if (e != null && e.getObjectValue() != null)
                {
                    List<String> operatorRoleList = (List<String>)e.getObjectValue();

                    // Example: with an end date of tomorrow the role is added once; with an end
                    // date of yesterday it is removed.
                    if (operatorRole[i].getIneffDate() == null || TimeUtil.isBefore(currDate, operatorRole[i].getIneffDate()))
                    {
                        if (!operatorRoleList.contains(roleNo))
                            operatorRoleList.add(roleNo);
                    }
                    else
                    {
                        // roleNo is a String, so this removes the matching element, not an index.
                        operatorRoleList.remove(roleNo);
                    }

                }
                // 缓存未命中
                else
                {
                    // An ended assignment with no cached list needs no action, so no empty list is
                    // created.
                    if (operatorRole[i].getIneffDate() == null || TimeUtil.isBefore(currDate, operatorRole[i].getIneffDate()))
                    {
                        List<String> roleList = new ArrayList<String>();
                        roleList.add(roleNo);
                        operatorRoleCache.put(new Element(key, roleList));
                    }

                }

            }
        }
    }

    // ///////////////////////////////////////
    // 更新角色组角色缓存
    // ///////////////////////////////////////
    private synchronized void fullUpdateRoleGroupRoleCache() throws FLException
    {
        Cache roleGroupRoleCache = getRoleGroupRoleCache();
        roleGroupRoleCache.removeAll();

        RoleRoleGroupMapping[] roleRoleGroup = roleGroupDao.getAllRoleRoleGroup(conn);

        HashMap<String, List<String>> roleGroupRoleHashMap = new HashMap<String, List<String>>();
        for (int i = 0; i < roleRoleGroup.length; i++)
        {
            String g = String.valueOf(roleRoleGroup[i].getRoleGroupNo());

            Element e = roleGroupRoleCache.get(g);

            if (e != null && e.getObjectValue() != null)
            {
                List<String> roleList = (List<String>)e.getObjectValue();
                roleList.add(String.valueOf(roleRoleGroup[i].getRoleNo()));
            }
            // 缓存未命中
            else
            {
                List<String> roleList = new ArrayList<String>();
                roleList.add(String.valueOf(roleRoleGroup[i].getRoleNo()));
                roleGroupRoleCache.put(new Element(g, roleList));
            }
        }

    }

    /**
     * Re-reads every mapping and adds the members not yet listed. It only adds; members leave a
     * list through the full reload's removeAll.
     */
    private synchronized void incrementalUpdateRoleGroupRoleCache() throws FLException
    {
        Cache roleGroupRoleCache = getRoleGroupRoleCache();

        RoleRoleGroupMapping[] roleRoleGroup = roleGroupDao.getAllRoleRoleGroup(conn);

        HashMap<String, List<String>> roleGroupRoleHashMap = new HashMap<String, List<String>>();
        for (int i = 0; i < roleRoleGroup.length; i++)
        {
            String g = String.valueOf(roleRoleGroup[i].getRoleGroupNo());

            Element e = roleGroupRoleCache.get(g);

            if (e != null && e.getObjectValue() != null)
            {
                List<String> roleList = (List<String>)e.getObjectValue();
                if (!roleList.contains(String.valueOf(roleRoleGroup[i].getRoleNo())))
                    roleList.add(String.valueOf(roleRoleGroup[i].getRoleNo()));
            }
            // 缓存未命中
            else
            {
                List<String> roleList = new ArrayList<String>();
                roleList.add(String.valueOf(roleRoleGroup[i].getRoleNo()));
                roleGroupRoleCache.put(new Element(g, roleList));
            }

        }

    }

    // ///////////////////////////////////////
    // 更新操作员角色组缓存
    // ///////////////////////////////////////
    private String generateOperatorRoleGroupKey(OperatorRoleGroup operatorRoleGroup)
    {
        return operatorRoleGroup.getOperatorContainerNo() + splitStr + operatorRoleGroup.getOperatorNo() + splitStr + operatorRoleGroup.getDomainNo();
    }

    /**
     * Each key lists the role group numbers in effect at the current database time; rows that
     * share a key are appended to one list.
     */
    private synchronized void fullUpdateOperatorRoleGroupCache() throws FLException
    {
        Cache operatorRoleGroupCache = getOperatorRoleGroupCache();
        operatorRoleGroupCache.removeAll();

        OperatorRoleGroup[] operatorRoleGroup = this.operatorRoleGroupDao.getAllEffOperatorRoleGroup(TimeUtil.getTime(), conn);

        for (int i = 0; i < operatorRoleGroup.length; i++)
        {
            String key = generateOperatorRoleGroupKey(operatorRoleGroup[i]);

            Element e = operatorRoleGroupCache.get(key);

            if (e != null && e.getObjectValue() != null)
            {
                List<String> roleGroupList = (List<String>)e.getObjectValue();
                roleGroupList.add(String.valueOf(operatorRoleGroup[i].getRoleGroupNo()));

            }
            // 缓存未命中
            else
            {
                List<String> roleGroupList = new ArrayList<String>();
                roleGroupList.add(String.valueOf(operatorRoleGroup[i].getRoleGroupNo()));
                operatorRoleGroupCache.put(new Element(key, roleGroupList));
            }

        }

    }

    /**
     * Same rules as the operator role step: a row changed since the last refresh is added if it
     * has no end date or ends after now and is removed otherwise, and an ended row with no cached
     * list creates nothing.
     */
    private synchronized void incrementalUpdateOperatorRoleGroupCache() throws FLException
    {
        Cache operatorRoleGroupCache = getOperatorRoleGroupCache();

        Date currDate = TimeUtil.getTime();

        OperatorRoleGroup[] operatorRoleGroup = this.operatorRoleGroupDao.getAllUpdateOperatorRoleGroup(currDate, CACHE_UPDATE_TIME, conn);

        if (operatorRoleGroup != null && operatorRoleGroup.length > 0)
        {
            for (int i = 0; i < operatorRoleGroup.length; i++)
            {
                String key = generateOperatorRoleGroupKey(operatorRoleGroup[i]);
                Element e = operatorRoleGroupCache.get(key);

                String roleGroupNo = String.valueOf(operatorRoleGroup[i].getRoleGroupNo());

                if (e != null && e.getObjectValue() != null)
                {
                    List<String> roleGroupList = (List<String>)e.getObjectValue();

                    if (operatorRoleGroup[i].getIneffDate() == null || TimeUtil.isBefore(currDate, operatorRoleGroup[i].getIneffDate()))
                    {
                        if (!roleGroupList.contains(roleGroupNo))
                            roleGroupList.add(roleGroupNo);
                    }
                    else
                    {
                        // roleGroupNo is a String, so List.remove matches by value.
                        roleGroupList.remove(roleGroupNo);
                    }

                }
                // 缓存未命中
                else
                {
                    if (operatorRoleGroup[i].getIneffDate() == null || TimeUtil.isBefore(currDate, operatorRoleGroup[i].getIneffDate()))
                    {
                        List<String> roleGroupList = new ArrayList<String>();
                        roleGroupList.add(roleGroupNo);
                        operatorRoleGroupCache.put(new Element(key, roleGroupList));
                    }

                }

            }
        }
    }

    // ///////////////////////////////////////
    // 更新角色各节点权限缓存
    // ///////////////////////////////////////
    /**
     * 生成角色权限缓存KEY
     */
    private String generateRolePermissionKey(RolePermission rolePermission)
    {
        return rolePermission.getOpobjectContainerNo() + splitStr + rolePermission.getOpobjectNo() + splitStr + rolePermission.getRoleNo() + splitStr + rolePermission.getDomainNo();
    }

    /**
     * Values are lists of permission codes as strings, one code appended for each effective row
     * that shares a key; getRoleAuth converts them back to ints.
     */
    private synchronized void fullUpdateRolePermissionCache() throws FLException
    {
        Cache roleAuthCache = getRoleAuthCache();
        roleAuthCache.removeAll();

        RolePermission[] rolePermission = this.rolePermissionDao.getAllEffRolePermission(conn);

        if (rolePermission != null && rolePermission.length > 0)
        {
            for (int i = 0; i < rolePermission.length; i++)
            {
                String key = generateRolePermissionKey(rolePermission[i]);

                Element e = roleAuthCache.get(key);

                String auth = String.valueOf(rolePermission[i].getAuth());

                // 缓存命中
                if (e != null && e.getObjectValue() != null)
                {
                    List<String> authList = (List<String>)e.getObjectValue();
                    authList.add(auth);
                }
                // 缓存未命中
                else
                {
                    List<String> authList = new ArrayList<String>();
                    authList.add(auth);
                    roleAuthCache.put(new Element(key, authList));
                }
            }
        }
    }

    /**
     * Deletions recorded in the history since the last refresh are removed first, then rows
     * changed since then are added if they are not listed. The order matters: a permission deleted
     * and granted again in the same window ends up present, while the reverse order would remove
     * it.
     */
    private synchronized void incrementalUpdateRolePermissionCache() throws FLException
    {
        Cache roleAuthCache = getRoleAuthCache();

        RolePermission[] rolePermission = this.rolePermissionHistoryDao.getAllDeleteRolePermission(CACHE_UPDATE_TIME, conn);
        if (rolePermission != null && rolePermission.length > 0)
        {
            for (int i = 0; i < rolePermission.length; i++)
            {
                String key = generateRolePermissionKey(rolePermission[i]);
                String auth = String.valueOf(rolePermission[i].getAuth());
                Element e = roleAuthCache.get(key);
                if (e != null && e.getObjectValue() != null)
                {
                    List<String> authList = (List<String>)e.getObjectValue();
                    // auth is a String, so this removes by value; a key with no cached list needs
                    // no action.
                    authList.remove(auth);
                }
                // 缓存未命中则不需要删除了
            }
        }

        // 处理更新清单
        rolePermission = this.rolePermissionDao.getAllUpdateRolePermission(CACHE_UPDATE_TIME, conn);
        if (rolePermission != null && rolePermission.length > 0)
        {
            for (int i = 0; i < rolePermission.length; i++)
            {
                String key = generateRolePermissionKey(rolePermission[i]);
                String auth = String.valueOf(rolePermission[i].getAuth());

                Element e = roleAuthCache.get(key);

                // 命中缓存
                if (e != null && e.getObjectValue() != null)
                {
                    List<String> authList = (List<String>)e.getObjectValue();
                    if (!authList.contains(auth))
                        authList.add(auth);
                }
                // 缓存未命中
                else
                {
                    List<String> authList = new ArrayList<String>();
                    authList.add(auth);
                    roleAuthCache.put(new Element(key, authList));
                }

            }
        }

    }

    // ///////////////////////////////////////
    // 更新操作员权限缓存
    // ///////////////////////////////////////
    /**
     * 生成操作员权限缓存KEY
     */
    private String generateOperatorPermissionKey(OperatorPermission operatorPermission)
    {
        return operatorPermission.getOperatorContainerNo() + splitStr + operatorPermission.getOperatorNo() + splitStr + operatorPermission.getProductNo() + splitStr + operatorPermission.getOpobjectContainerNo() + splitStr + operatorPermission.getOpobjectNo() + splitStr + operatorPermission.getDomainNo();
    }

    /**
     * Loads the operator permissions in effect at the current database time, as one list of
     * permission codes per key.
     */
    private synchronized void fullUpdateOperatorPermissionCache() throws FLException
    {

        Cache operatorAuthCache = getOperatorAuthCache();
        operatorAuthCache.removeAll();

        OperatorPermission[] operatorPermission = this.operatorPermissionDao.getAllEffOperatorPermission(TimeUtil.getTime(), conn);

        if (operatorPermission != null && operatorPermission.length > 0)
        {
            for (int i = 0; i < operatorPermission.length; i++)
            {
                String key = generateOperatorPermissionKey(operatorPermission[i]);
                Element e = operatorAuthCache.get(key);
                String auth = String.valueOf(operatorPermission[i].getAuth());

                // 命中缓存
                if (e != null && e.getObjectValue() != null)
                {
                    List<String> authList = (List<String>)e.getObjectValue();
                    authList.add(auth);
                }
                // 缓存未命中
                else
                {
                    List<String> authList = new ArrayList<String>();
                    authList.add(auth);
                    operatorAuthCache.put(new Element(key, authList));
                }
            }
        }
    }

    /**
     * Uses the same end-date rule as the assignment steps: a changed row with no end date or an
     * end date after now adds its code if it is missing, otherwise it removes the code; an ended
     * row with no cached list is ignored.
     */
    private synchronized void incrementalUpdateOperatorPermissionCache() throws FLException
    {
        Cache operatorAuthCache = getOperatorAuthCache();
        // 刷新更新清单
        Date currDate = TimeUtil.getTime();

        OperatorPermission[] operatorPermission = this.operatorPermissionDao.getAllUpdateOperatorPermission(currDate, CACHE_UPDATE_TIME, conn);
        if (operatorPermission != null && operatorPermission.length > 0)
        {
            for (int i = 0; i < operatorPermission.length; i++)
            {
                String key = generateOperatorPermissionKey(operatorPermission[i]);
                String auth = String.valueOf(operatorPermission[i].getAuth());

                Element e = operatorAuthCache.get(key);

                // 命中缓存
                if (e != null && e.getObjectValue() != null)
                {
                    List<String> authList = (List<String>)e.getObjectValue();

                    if (operatorPermission[i].getIneffDate() == null || TimeUtil.isBefore(currDate, operatorPermission[i].getIneffDate()))
                    {
                        if (!authList.contains(auth))
                            authList.add(auth);
                    }
                    else
                    {
                        authList.remove(auth);
                    }

                }
                // 缓存未命中
                else
                {
                    if (operatorPermission[i].getIneffDate() == null || TimeUtil.isBefore(currDate, operatorPermission[i].getIneffDate()))
                    {
                        List<String> authList = new ArrayList<String>();
                        authList.add(auth);
                        operatorAuthCache.put(new Element(key, authList));
                    }
                }

            }
        }
    }

    // ///////////////////////////////////////
    // 更新菜单
    // ///////////////////////////////////////
    private synchronized void fullUpdateMenuContainerCache() throws FLException
    {
        Cache menuContainerCache = getMenuContainerCache();
        menuContainerCache.removeAll();
        HashMap menuContainerMappingHashMap = opObjectContainerDao.getAllEffMenuContainerMapping(conn);
        Iterator it = menuContainerMappingHashMap.keySet().iterator();
        while (it.hasNext())
        {
            String menuNo = (String)it.next();
            menuContainerCache.put(new Element(menuNo, (String)menuContainerMappingHashMap.get(menuNo)));
        }
    }

    /**
     * Puts every current mapping over the cached ones; getMenuContainer also calls it on a miss.
     */
    private synchronized void incrementalUpdateMenuContainerCache() throws FLException
    {
        Cache menuContainerCache = getMenuContainerCache();
        HashMap menuContainerMappingHashMap = opObjectContainerDao.getAllEffMenuContainerMapping(conn);
        Iterator it = menuContainerMappingHashMap.keySet().iterator();
        while (it.hasNext())
        {
            String menuNo = (String)it.next();
            menuContainerCache.put(new Element(menuNo, (String)menuContainerMappingHashMap.get(menuNo)));
        }
    }

    // ///////////////////////////////////////
    // 返回缓存
    // ///////////////////////////////////////
    private Cache getDomainCache() throws FLException
    {
        Cache result = CACHE_MANAGER.getCache(DOMAIN_CACHE_NAME);
        if (result == null)
        {
            throw new SysException("请在" + CACHE_CONFIG_FILE.fileNameWithPath() + "中配置" + DOMAIN_CACHE_NAME);
        }
        return result;
    }

    private Cache getOpObjectContainerCache() throws FLException
    {
        Cache result = CACHE_MANAGER.getCache(OPOBJECT_CONTAINER_CACHE_NAME);
        if (result == null)
        {
            throw new SysException("请在" + CACHE_CONFIG_FILE.fileNameWithPath() + "中配置" + OPOBJECT_CONTAINER_CACHE_NAME);
        }
        return result;
    }

    private Cache getOperatorContainerCache() throws FLException
    {
        Cache result = CACHE_MANAGER.getCache(OPERATOR_CONTAINER_CACHE_NAME);
        if (result == null)
        {
            throw new SysException("请在" + CACHE_CONFIG_FILE.fileNameWithPath() + "中配置" + OPERATOR_CONTAINER_CACHE_NAME);
        }
        return result;
    }

    private Cache getOpObjectCache() throws FLException
    {
        Cache result = CACHE_MANAGER.getCache(OPOBJECT_CACHE_NAME);
        if (result == null)
        {
            throw new SysException("请在" + CACHE_CONFIG_FILE.fileNameWithPath() + "中配置" + OPOBJECT_CACHE_NAME);
        }
        return result;
    }

    private Cache getOperatorCache() throws FLException
    {
        Cache result = CACHE_MANAGER.getCache(OPERATOR_CACHE_NAME);
        if (result == null)
        {
            throw new SysException("请在" + CACHE_CONFIG_FILE.fileNameWithPath() + "中配置" + OPERATOR_CACHE_NAME);
        }
        return result;
    }

    private Cache getRoleCache() throws FLException
    {
        Cache result = CACHE_MANAGER.getCache(ROLE_CACHE_NAME);
        if (result == null)
        {
            throw new SysException("请在" + CACHE_CONFIG_FILE.fileNameWithPath() + "中配置" + ROLE_CACHE_NAME);
        }
        return result;
    }

    private Cache getOperatorRoleCache() throws FLException
    {
        Cache result = CACHE_MANAGER.getCache(OPERATOR_ROLE_CACHE_NAME);
        if (result == null)
        {
            throw new SysException("请在" + CACHE_CONFIG_FILE.fileNameWithPath() + "中配置" + OPERATOR_ROLE_CACHE_NAME);
        }
        return result;
    }

    private Cache getRoleGroupRoleCache() throws FLException
    {
        Cache result = CACHE_MANAGER.getCache(ROLEGROUP_ROLE_CACHE_NAME);
        if (result == null)
        {
            throw new SysException("请在" + CACHE_CONFIG_FILE.fileNameWithPath() + "中配置" + ROLEGROUP_ROLE_CACHE_NAME);
        }
        return result;
    }

    private Cache getOperatorRoleGroupCache() throws FLException
    {
        Cache result = CACHE_MANAGER.getCache(OPERATOR_ROLEGROUP_CACHE_NAME);
        if (result == null)
        {
            throw new SysException("请在" + CACHE_CONFIG_FILE.fileNameWithPath() + "中配置" + OPERATOR_ROLEGROUP_CACHE_NAME);
        }
        return result;
    }

    private Cache getOperatorAuthCache() throws FLException
    {
        Cache result = CACHE_MANAGER.getCache(OPERATOR_AUTH_CACHE_NAME);
        if (result == null)
        {
            throw new SysException("请在" + CACHE_CONFIG_FILE.fileNameWithPath() + "中配置" + OPERATOR_AUTH_CACHE_NAME);
        }
        return result;
    }

    private Cache getRoleAuthCache() throws FLException
    {
        Cache result = CACHE_MANAGER.getCache(ROLE_AUTH_CACHE_NAME);
        if (result == null)
        {
            throw new SysException("请在" + CACHE_CONFIG_FILE.fileNameWithPath() + "中配置" + ROLE_AUTH_CACHE_NAME);
        }
        return result;
    }

    private Cache getMenuContainerCache() throws FLException
    {
        Cache result = CACHE_MANAGER.getCache(MENU_CONTAINER_CACHE_NAME);
        if (result == null)
        {
            throw new SysException("请在" + CACHE_CONFIG_FILE.fileNameWithPath() + "中配置" + MENU_CONTAINER_CACHE_NAME);
        }
        return result;
    }

    /**
     * Returns the array cached by the domain steps, or an empty array when nothing is cached.
     * Every per-domain loop iterates over this result, so an empty array means those loops store
     * nothing.
     */
    public int[] getAllDomainNos() throws FLException
    {

        Element e = getDomainCache().get(DOMAIN_CACHE_NAME);

        if (e != null)
        {
            return (int[])e.getObjectValue();
        }
        else
        {
            return new int[0];
        }

    }

    /**
     * <pre>
     * 返回操作对象容器信息,如果缓存不存在,则更新缓存
     * 
     * </pre>
     */
    @Override
    public OpObjectContainer getOpObjectContainer(int opObjectContainerNo) throws FLException
    {
        OpObjectContainer opObjectContainer = getOpObjectContainerOnlyFromCache(opObjectContainerNo);
        if (opObjectContainer == null)
        {
            incrementalUpdateOpObjectContainerCache();
            opObjectContainer = getOpObjectContainerOnlyFromCache(opObjectContainerNo);
        }
        return opObjectContainer;
    }

    /**
     * Cache-only read keyed by the container number as a string.
     */
    private OpObjectContainer getOpObjectContainerOnlyFromCache(int opObjectContainerNo) throws FLException
    {
        Element e = getOpObjectContainerCache().get(String.valueOf(opObjectContainerNo));

        if (e != null)
        {
            return (OpObjectContainer)e.getObjectValue();
        }
        else
        {
            return null;
        }
    }

    /**
     * <pre>
     * 返回操作员容器信息,如果缓存不存在,则更新缓存
     * 
     * </pre>
     */
    @Override
    public OperatorContainer getOperatorContainer(int operatorContainerNo) throws FLException
    {
        OperatorContainer operatorContainer = getOperatorContainerOnlyFromCache(operatorContainerNo);
        if (operatorContainer == null)
        {
            incrementalUpdateOperatorContainerCache();
            operatorContainer = getOperatorContainerOnlyFromCache(operatorContainerNo);
        }
        return operatorContainer;
    }

    private OperatorContainer getOperatorContainerOnlyFromCache(int operatorContainerNo) throws FLException
    {
        Element e = getOperatorContainerCache().get(String.valueOf(operatorContainerNo));

        if (e != null)
        {
            return (OperatorContainer)e.getObjectValue();
        }
        else
        {
            return null;
        }
    }

    /**
     * 返回操作员对操作对象的权限
     */
    @Override
    public synchronized int[] getOperatorAuth(OpObject opObject, OperatorPrincipal operator, int productNo) throws FLException
    {

        String key = operator.getOperatorContainer().getNo() + splitStr + operator.getNo() + splitStr + productNo + splitStr + opObject.getOpObjectContainer().getNo() + splitStr + opObject.getNo() + splitStr + operator.getDomainNo();

        Element e = getOperatorAuthCache().get(key);

        if (e != null)
        {
            List<String> authList = (List<String>)e.getObjectValue();
            if (authList != null)
            {
                return ArrayUtils.stringlistToIntArray(authList);
            }
        }

        return new int[0];

    }

    /**
     * 返回角色对某个操作对象的权限
     */
    @Override
    public synchronized int[] getRoleAuth(OpObject opObject, RolePrincipal role) throws FLException
    {

        String key = opObject.getOpObjectContainer().getNo() + splitStr + opObject.getNo() + splitStr + role.getNo() + splitStr + role.getDomainNo();

        Element e = getRoleAuthCache().get(key);

        if (e != null)
        {
            List<String> authList = (List<String>)e.getObjectValue();
            if (authList != null)
            {
                return ArrayUtils.stringlistToIntArray(authList);
            }
        }

        return new int[0];

    }

    // ///////////////////////////////////////
    // 操作对象
    // ///////////////////////////////////////
    /**
     * <pre>
     * 返回单个操作对象
     * 采用了path replacement模式来返回可直接使用的数据
     *  
     * </pre>
     */
    @Override
    public synchronized OpObject getOpObjectInContainer(int opObjectContainerNo, int opObjectNo, int domainNo) throws FLException
    {
        OpObject opObject = getOpObjectInContainerOnlyFromCache(opObjectContainerNo, opObjectNo, domainNo);
        if (opObject == null)
        {
            addOpobjectToCache(opObjectNo, opObjectContainerNo, domainNo);
            opObject = getOpObjectInContainerOnlyFromCache(opObjectContainerNo, opObjectNo, domainNo);
        }
        return opObject;
    }

    private OpObject getOpObjectInContainerOnlyFromCache(int opObjectContainerNo, int opObjectNo, int domainNo) throws FLException
    {
        // Not null here: the call below throws for an unknown domain or container and otherwise
        // returns a map, empty at least.
        HashMap opObjectHashMap = getOpObjectsInContainer(opObjectContainerNo, domainNo);

        OpObject opObject = (OpObject)opObjectHashMap.get(String.valueOf(opObjectNo));

        // Path replacement: the result is a copy whose fullNo is rebuilt as a dotted chain of
        // numbers, while the cached instance keeps its stored fullNo. The walk looks the current
        // fullNo up in the same container and domain map and prepends it while the lookup hits. It
        // stops at the first miss, or after an ancestor whose fullNo is its own number. Example:
        // object 7 has fullNo "3", object 3 has fullNo "0", and "0" is not in the map, so the
        // result is "3.7". An object whose fullNo equals its own number is returned with that
        // number alone.
        if (opObject != null)
        {
            OpObject copy = new OpObject();
            copy.copy(opObject);
            String prefix = String.valueOf(copy.getNo());
            String fullNo = copy.getFullNo();
            if (!prefix.equals(fullNo))
            {
                while (true)
                {
                    OpObject tmpOpObject = (OpObject)opObjectHashMap.get(fullNo);
                    if (tmpOpObject != null)
                    {
                        prefix = fullNo + "." + prefix;
                        if (fullNo.equals(tmpOpObject.getFullNo()))
                        {
                            break;
                        }
                        fullNo = tmpOpObject.getFullNo();
                    }
                    else
                    {
                        break;
                    }
                }
            }
            copy.setFullNo(prefix);
            return copy;
        }
        else
        {
            return null;
        }
    }

    /**
     * <pre>
     * 返回在某个域内的全部操作对象
     * 从缓存中读出来的信息,是完整的,可以直接用来处理
     * </pre>
     */
    @Override
    public HashMap getOpObjectsInContainer(int opObjectContainerNo, int domainNo) throws FLException
    {

        HashMap opObjectHashMap = getOpObjectsInContainerOnlyFromCache(opObjectContainerNo, domainNo);
        if (opObjectHashMap == null)
        {
            if (!isDomainExist(domainNo))
            {
                throw new SysException("无法获取域");
            }
            else
            {
                if (getOpObjectContainer(opObjectContainerNo) == null)
                {
                    throw new SysException("无法获取操作对象容器");
                }
                else
                {
                    opObjectHashMap = getOpObjectsInContainerOnlyFromCache(opObjectContainerNo, domainNo);
                }
            }
        }
        // The substitute empty map is not stored in the cache; addOpobjectToCache creates the
        // entry when an object is loaded later.
        if (opObjectHashMap == null)
            opObjectHashMap = new HashMap();
        return opObjectHashMap;
    }

    /**
     * Returns the cached map for "container:domain" or null, without querying the database.
     */
    private HashMap getOpObjectsInContainerOnlyFromCache(int opObjectContainerNo, int domainNo) throws FLException
    {
        HashMap opObjectHashMap = null;
        String containerDomain = opObjectContainerNo + splitStr + domainNo;

        Element e = getOpObjectCache().get(containerDomain);

        if (e != null && e.getObjectValue() != null)
        {
            opObjectHashMap = (HashMap)e.getObjectValue();

        }

        return opObjectHashMap;
    }

    // ///////////////////////////////////////
    // 操作员
    // ///////////////////////////////////////
    /**
     * <pre>
     * 返回单个操作员
     * 采用了path replacement模式来返回可直接使用的数据
     *  
     * </pre>
     */
    @Override
    public synchronized OperatorPrincipal getOperatorInContainer(int operatorContainerNo, int operatorNo, int domainNo) throws FLException
    {
        OperatorPrincipal operator = getOperatorInContainerOnlyFormCache(operatorContainerNo, operatorNo, domainNo);
        if (operator == null)
        {
            addOperatorToCache(operatorNo, operatorContainerNo, domainNo);
            operator = getOperatorInContainerOnlyFormCache(operatorContainerNo, operatorNo, domainNo);
        }
        return operator;
    }

    /**
     * Rebuilds fullNo on a copy in the same way as for operation objects. Example: operator 20 has
     * fullNo "8" and operator 8 has fullNo "8", so the walk prepends "8" and stops, giving "8.20".
     */
    private OperatorPrincipal getOperatorInContainerOnlyFormCache(int operatorContainerNo, int opeartorNo, int domainNo) throws FLException
    {
        HashMap operatorHashMap = getOperatorsInContainer(operatorContainerNo, domainNo);

        OperatorPrincipal operator = (OperatorPrincipal)operatorHashMap.get(String.valueOf(opeartorNo));

        if (operator != null)
        {
            OperatorPrincipal copy = new OperatorPrincipal();
            copy.copy(operator);
            String prefix = String.valueOf(copy.getNo());
            String fullNo = copy.getFullNo();
            if (!prefix.equals(fullNo))
            {
                while (true)
                {
                    OperatorPrincipal tmpOperator = (OperatorPrincipal)operatorHashMap.get(fullNo);
                    if (tmpOperator != null)
                    {
                        prefix = fullNo + "." + prefix;
                        if (fullNo.equals(tmpOperator.getFullNo()))
                        {
                            break;
                        }
                        fullNo = tmpOperator.getFullNo();
                    }
                    else
                    {
                        break;
                    }
                }
            }
            copy.setFullNo(prefix);
            return copy;
        }
        else
        {
            return null;
        }
    }

    /**
     * <pre>
     * 返回在某个域内的全部操作员
     * 从缓存中读出来的信息,是完整的,可以直接用来处理
     * </pre>
     */
    @Override
    public HashMap getOperatorsInContainer(int operatorContainerNo, int domainNo) throws FLException
    {

        HashMap operatorHashMap = getOperatorsInContainerOnlyFromCache(operatorContainerNo, domainNo);
        if (operatorHashMap == null)
        {
            // Same checks as for operation objects. The null check below substitutes an empty
            // map, so callers always get a non-null map.
            if (!isDomainExist(domainNo))
            {
                throw new SysException("无法获取域");
            }
            else
            {
                if (getOperatorContainer(operatorContainerNo) == null)
                {
                    throw new SysException("无法获取操作员容器");
                }
                else
                {
                    operatorHashMap = getOperatorsInContainerOnlyFromCache(operatorContainerNo, domainNo);
                }
            }
        }
        if (operatorHashMap == null)
            operatorHashMap = new HashMap();
        return operatorHashMap;
    }

    /**
     * Cache-only read of the "container:domain" operator map, giving null when it is absent.
     */
    private HashMap getOperatorsInContainerOnlyFromCache(int operatorContainerNo, int domainNo) throws FLException
    {
        HashMap operatorHashMap = null;
        String containerDomain = operatorContainerNo + splitStr + domainNo;

        Element e = getOperatorCache().get(containerDomain);

        if (e != null && e.getObjectValue() != null)
        {
            operatorHashMap = (HashMap)e.getObjectValue();
        }

        return operatorHashMap;
    }

    /**
     * On a miss the domain list is queried again from the organisation model and the check is
     * repeated once.
     */
    private boolean isDomainExist(int domainNo) throws FLException
    {
        // 首先从缓存中取出完整的域信息
        boolean exist = isDomainExistOnlyFromCache(domainNo);
        if (!exist)
        {
            incrementalUpdateDomainCache();
            exist = isDomainExistOnlyFromCache(domainNo);
        }
        return exist;
    }

    /**
     * Linear scan of the cached domain array, false when the array is empty.
     */
    private boolean isDomainExistOnlyFromCache(int domainNo) throws FLException
    {
        boolean result = false;
        int[] domainArray = getAllDomainNos();
        for (int i = 0; i < domainArray.length; i++)
        {
            if (domainArray[i] == domainNo)
            {
                result = true;
                break;
            }
        }
        return result;
    }

    // ///////////////////////////////////////
    // 角色
    // ///////////////////////////////////////
    /**
     * 返回单个角色
     */
    @Override
    public RolePrincipal getRole(int roleNo, int domainNo) throws FLException
    {

        String key = roleNo + splitStr + domainNo;

        Element e = getRoleCache().get(key);

        if (e != null)
        {
            return (RolePrincipal)e.getObjectValue();
        }

        return null;
    }

    /**
     * 返回某个产品的全部角色
     */
    @Override
    public RolePrincipal[] getProductRole(int productNo, int domainNo) throws FLException
    {
        RolePrincipal[] result;

        List<RolePrincipal> resultArrayList = new ArrayList<RolePrincipal>();

        List roleKeyList = getRoleCache().getKeys();

        if (roleKeyList != null && roleKeyList.size() > 0)
        {
            for (int i = 0; i < roleKeyList.size(); i++)
            {
                // Each key is fetched again to get its role.
                RolePrincipal element = (RolePrincipal)getRoleCache().get(roleKeyList.get(i)).getObjectValue();
                if (element.getProductNo() == productNo && element.getDomainNo() == domainNo)
                {
                    resultArrayList.add(element);
                }

            }
        }
        // With no match the result is a zero-length array, not null.
        result = (RolePrincipal[])resultArrayList.toArray(new RolePrincipal[0]);
        return result;
    }

    // ///////////////////////////////////////
    // 菜单功能权限
    // ///////////////////////////////////////
    /**
     * 返回菜单对应的操作对象容器,如果缓存不存在,则更新缓存
     */
    @Override
    public OpObjectContainer getMenuContainer(int menuNo) throws FLException
    {
        OpObjectContainer opObjectContainer = getMenuContainerOnlyFromCache(menuNo);
        if (opObjectContainer == null)
        {
            incrementalUpdateMenuContainerCache();
            opObjectContainer = getMenuContainerOnlyFromCache(menuNo);
        }
        return opObjectContainer;
    }

    private OpObjectContainer getMenuContainerOnlyFromCache(int menuNo) throws FLException
    {
        String key = String.valueOf(menuNo);

        Element e = getMenuContainerCache().get(key);

        if (e != null)
        {
            // Resolving through getOpObjectContainer may itself refresh the container cache when
            // the mapped container is not cached.
            return getOpObjectContainer(Integer.parseInt((String)e.getObjectValue()));
        }
        else
        {
            return null;
        }
    }

    // ///////////////////////////////////////
    // 操作员权限
    // ///////////////////////////////////////

    /**
     * <pre>
     *  返回操作员的直接/组赋角色列表
     *  只返回符合当前产品编号的角色
     * </pre>
     */
    @Override
    public synchronized int[] getOperatorRoleNos(OperatorPrincipal operator, int productNo) throws FLException
    {
        List resultArrayList = new ArrayList();

        // Must match generateOperatorRoleKey: container, operator, product, domain.
        String key = operator.getOperatorContainer().getNo() + splitStr + operator.getNo() + splitStr + productNo + splitStr + operator.getDomainNo();

        Element e = getOperatorRoleCache().get(key);

        if (e != null && e.getObjectValue() != null)
        {
            resultArrayList.addAll((List)e.getObjectValue());
        }

        // Must match generateOperatorRoleGroupKey, which has no product part.
        String keyRoleGroup = operator.getOperatorContainer().getNo() + splitStr + operator.getNo() + splitStr + operator.getDomainNo();

        e = getOperatorRoleGroupCache().get(keyRoleGroup);

        if (e != null && e.getObjectValue() != null)
        {
            List roleGroupList = (List)e.getObjectValue();
            for (int i = 0; i < roleGroupList.size(); i++)
            {
                String tmpRoleGroupNo = (String)roleGroupList.get(i);
                e = getRoleGroupRoleCache().get(tmpRoleGroupNo);
                if (e != null && e.getObjectValue() != null)
                {
                    List roleList = (List)e.getObjectValue();
                    for (int j = 0; j < roleList.size(); j++)
                    {
                        // 判断是否已经存在
                        if (!resultArrayList.contains(roleList.get(j)))
                        {
                            // Group roles are read under the operator's domain, where shared roles
                            // have per-domain copies; a role missing from the cache raises a
                            // SysException.
                            RolePrincipal role = getRole(Integer.parseInt((String)roleList.get(j)), operator.getDomainNo());
                            if (role != null)
                            {

                                    if (role.getProductNo() == productNo)
                                    {
                                        resultArrayList.add(roleList.get(j));
                                    }

                            }
                            else
                            {
                                // 程序内部一致性错误 此结果不应当出现
                                throw new SysException("编号为" + roleList.get(j) + "的角色信息丢失");
                            }
                        }
                    }
                }
            }
        }

        // The collected role number strings are converted to ints in the order they were added.
        return ArrayUtils.stringlistToIntArray(resultArrayList);

    }

}
