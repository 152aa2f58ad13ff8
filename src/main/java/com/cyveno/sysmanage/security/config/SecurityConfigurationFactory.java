/*
 * Builds one Spring application context from the security configuration file when the class is
 * initialised, and copies sixteen named beans from it into fields that the public getters return.
 * The constructor calls one private setter per bean in a fixed order. Each setter looks its bean
 * up by name, casts it to the service interface and logs at debug level. A missing bean becomes a
 * SysException, which the constructor wraps in IllegalStateException along with any other failure.
 * The context itself is only a local variable and is not kept after construction.
 */
package com.cyveno.sysmanage.security.config;

import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.pub.base.FLException;
import com.cyveno.pub.base.SysException;
import com.cyveno.sysmanage.security.productdef.EnumConfigFile;
import com.cyveno.sysmanage.security.services.MenuManager;
import com.cyveno.sysmanage.security.services.OpObjectContainerManager;
import com.cyveno.sysmanage.security.services.OpObjectTypeManager;
import com.cyveno.sysmanage.security.services.OperatorContainerManager;
import com.cyveno.sysmanage.security.services.OperatorPermissionManager;
import com.cyveno.sysmanage.security.services.OperatorRoleGroupManager;
import com.cyveno.sysmanage.security.services.OperatorRoleManager;
import com.cyveno.sysmanage.security.services.OperatorTypeManager;
import com.cyveno.sysmanage.security.services.PermissionCheckManager;
import com.cyveno.sysmanage.security.services.PermissionQueryManager;
import com.cyveno.sysmanage.security.services.ProductManager;
import com.cyveno.sysmanage.security.services.ProductOrderManager;
import com.cyveno.sysmanage.security.services.RoleGroupManager;
import com.cyveno.sysmanage.security.services.RoleManager;
import com.cyveno.sysmanage.security.services.RolePermissionManager;

import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class SecurityConfigurationFactory {

    private static final Log LOG = LogConfig.getLog(SecurityConfigurationFactory.class);

    /**
     * This value comes from a method call, so it is not a compile-time constant. It and LOG have
     * to be declared above factory, otherwise the constructor would run while they are still null.
     */
    private static final String SECURITY_CONFIG_FILE = EnumConfigFile.SECURITY_CONFIG_FILE.fileNameWithPath();
    /**
     * Created during class initialisation. If construction throws, the first use of the class
     * fails with ExceptionInInitializerError, and later uses fail with NoClassDefFoundError.
     */
    private static final SecurityConfigurationFactory factory = new SecurityConfigurationFactory();
    /**
     * This field and each manager field below start null and are assigned once, in the
     * constructor, by their matching private setter. Nothing reassigns them afterwards.
     */
    private RoleManager roleManager = null;
    private RoleGroupManager roleGroupManager = null;
    private PermissionQueryManager permissionQueryManager = null;
    private RolePermissionManager rolePermissionManager = null;
    private OperatorPermissionManager operatorPermissionManager = null;
    private OperatorRoleManager operatorRoleManager = null;
    private OperatorRoleGroupManager operatorRoleGroupManager = null;
    //鉴权计算
    private PermissionCheckManager permissionCheckManager = null;
    /**
     * Shares its interface with permissionCheckManager but is fetched under the bean name
     * runTimePermissionCheckManager. Whether the two are the same object depends on the
     * configuration.
     */
    private PermissionCheckManager runTimePermissionCheckManager = null;

    private MenuManager menuManager = null;
    private ProductManager productManager = null;
    private ProductOrderManager productOrderManager = null;

    private OperatorContainerManager operatorContainerManager = null;

    private OperatorTypeManager operatorTypeManager = null;

    private OpObjectContainerManager opObjectContainerManager = null;

    private OpObjectTypeManager opObjectTypeManager = null;

    /**
     * Any failure here is rethrown, so class initialisation fails instead of leaving nulls. The
     * setters run in sequence, and the first one that throws stops the rest.
     */
    private SecurityConfigurationFactory() {
        try {
            // The true argument refreshes the context immediately, so bean definitions are read
            // and non-lazy singletons are created here rather than on the first getBean.
            ClassPathXmlApplicationContext applicationContext = new ClassPathXmlApplicationContext(getConfigurations(), true);
            setRoleManager(applicationContext);
            setRoleGroupManager(applicationContext);
            setPermissionQueryManager(applicationContext);
            setRolePermissionManager(applicationContext);
            setOperatorPermissionManager(applicationContext);
            setOperatorRoleManager(applicationContext);
            setOperatorRoleGroupManager(applicationContext);
            setPermissionCheckManager(applicationContext);
            setRunTimePermissionCheckManager(applicationContext);
            setMenuManager(applicationContext);
            setProductManager(applicationContext);
            setProductOrderManager(applicationContext);
            setOperatorContainerManager(applicationContext);
            setOperatorTypeManager(applicationContext);
            setOpObjectContainerManager(applicationContext);
            setOpObjectTypeManager(applicationContext);
        } catch (Exception e) {
            // The message carries the configured path, and the cause keeps the original exception.
            // That may be a setter's SysException or a Spring exception thrown while the context
            // was refreshing.
            throw new IllegalStateException("Unable to initialise security configuration from " + SECURITY_CONFIG_FILE, e);
        }
    }

    private String[] getConfigurations() {
        // Returns a one-element array, so the context loads only the security configuration file,
        // the same path that SECURITY_CONFIG_FILE holds.
        return new String[]{EnumConfigFile.SECURITY_CONFIG_FILE.fileNameWithPath()};
    }

    /**
     * Always returns the same instance. A failed construction makes class initialisation fail.
     */
    public static SecurityConfigurationFactory getFactory() {
        return factory;
    }

    /**
     * Each getter returns the bean fetched by the matching setter during construction.
     */
    public RoleManager getRoleManager() {
        return roleManager;
    }

    public MenuManager getMenuManager() {
        return menuManager;
    }

    public ProductManager getProductManager() {
        return productManager;
    }

    public ProductOrderManager getProductOrderManager() {
        return productOrderManager;
    }

    public OperatorContainerManager getOperatorContainerManager() {
        return operatorContainerManager;
    }

    public OperatorPermissionManager getOperatorPermissionManager() {
        return operatorPermissionManager;
    }

    public OperatorRoleGroupManager getOperatorRoleGroupManager() {
        return operatorRoleGroupManager;
    }

    public OperatorRoleManager getOperatorRoleManager() {
        return operatorRoleManager;
    }

    public OperatorTypeManager getOperatorTypeManager() {
        return operatorTypeManager;
    }

    public OpObjectContainerManager getOpObjectContainerManager() {
        return opObjectContainerManager;
    }

    public OpObjectTypeManager getOpObjectTypeManager() {
        return opObjectTypeManager;
    }

    public PermissionCheckManager getPermissionCheckManager() {
        return permissionCheckManager;
    }

    /**
     * Returns the bean looked up under its own name, separately from the one
     * getPermissionCheckManager returns.
     */
    public PermissionCheckManager getRunTimePermissionCheckManager() {
        return runTimePermissionCheckManager;
    }

    public PermissionQueryManager getPermissionQueryManager() {
        return permissionQueryManager;
    }

    public RolePermissionManager getRolePermissionManager() {
        return rolePermissionManager;
    }

    public RoleGroupManager getRoleGroupManager() {
        return roleGroupManager;
    }

    private void setRoleManager(ClassPathXmlApplicationContext applicationContext) throws FLException {
        // The guard skips building the message string when debug logging is off. Every setter
        // below repeats this same pattern.
        if (LOG.isDebugEnabled()) {
            LOG.debug("Retrieving security config from: " + SECURITY_CONFIG_FILE);
        }

        try {
            // getBean throws NoSuchBeanDefinitionException for an unknown name, and that is caught
            // below. A bean of the wrong type instead fails the cast with ClassCastException,
            // which is not caught here and reaches the constructor's catch.
            this.roleManager = (RoleManager) applicationContext.getBean("roleManager");
            if (LOG.isDebugEnabled()) {
                // Logs the concrete implementation class found under the bean name.
                LOG.debug("security config of type " + roleManager.getClass()
                    + " Initialized and Ready For Service.");
            }
        } catch (NoSuchBeanDefinitionException e) {
            // Wraps the Spring exception in a project exception that names the missing service.
            // The constructor then wraps it once more.
            throw new SysException("Unable to find RoleManager Configuration.", e);
        }
    }

    /**
     * Fills roleGroupManager from the bean of that name. It runs second, so if the definition is
     * missing, only roleManager has been set when the constructor fails.
     */
    private void setRoleGroupManager(ClassPathXmlApplicationContext applicationContext) throws FLException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Retrieving security config from: " + SECURITY_CONFIG_FILE);
        }
        try {
            this.roleGroupManager = (RoleGroupManager) applicationContext.getBean("roleGroupManager");
            if (LOG.isDebugEnabled()) {
                LOG.debug("security config of type " + roleGroupManager.getClass()
                    + " Initialized and Ready For Service.");
            }
        } catch (NoSuchBeanDefinitionException e) {
            throw new SysException("Unable to find RoleGroupManager Configuration.", e);
        }

    }

    /**
     * Third lookup, for the bean named permissionQueryManager. A wrong bean type fails the cast
     * here, during construction, rather than later when a caller of getPermissionQueryManager uses
     * it.
     */
    private void setPermissionQueryManager(ClassPathXmlApplicationContext applicationContext) throws FLException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Retrieving security config from: " + SECURITY_CONFIG_FILE);
        }
        try {
            this.permissionQueryManager = (PermissionQueryManager) applicationContext.getBean("permissionQueryManager");
            if (LOG.isDebugEnabled()) {
                LOG.debug("security config of type " + permissionQueryManager.getClass()
                    + " Initialized and Ready For Service.");
            }
        } catch (NoSuchBeanDefinitionException e) {
            throw new SysException("Unable to find PermissionQueryManager Configuration.", e);
        }

    }

    /**
     * Fourth lookup, for the bean named rolePermissionManager, which getRolePermissionManager
     * exposes.
     */
    private void setRolePermissionManager(ClassPathXmlApplicationContext applicationContext) throws FLException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Retrieving security config from: " + SECURITY_CONFIG_FILE);
        }
        try {
            this.rolePermissionManager = (RolePermissionManager) applicationContext.getBean("rolePermissionManager");
            if (LOG.isDebugEnabled()) {
                LOG.debug("security config of type " + rolePermissionManager.getClass()
                    + " Initialized and Ready For Service.");
            }
        } catch (NoSuchBeanDefinitionException e) {
            throw new SysException("Unable to find RolePermissionManager Configuration.", e);
        }

    }

    /**
     * Fifth lookup, for the bean named operatorPermissionManager. The SysException message names
     * the service, so the log shows which definition is absent.
     */
    private void setOperatorPermissionManager(ClassPathXmlApplicationContext applicationContext) throws FLException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Retrieving security config from: " + SECURITY_CONFIG_FILE);
        }
        try {
            this.operatorPermissionManager = (OperatorPermissionManager) applicationContext.getBean("operatorPermissionManager");
            if (LOG.isDebugEnabled()) {
                LOG.debug("security config of type " + operatorPermissionManager.getClass()
                    + " Initialized and Ready For Service.");
            }
        } catch (NoSuchBeanDefinitionException e) {
            throw new SysException("Unable to find OperatorPermissionManager Configuration.", e);
        }

    }

    /**
     * Sixth lookup, for the bean named operatorRoleManager, which getOperatorRoleManager exposes.
     */
    private void setOperatorRoleManager(ClassPathXmlApplicationContext applicationContext) throws FLException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Retrieving security config from: " + SECURITY_CONFIG_FILE);
        }
        try {
            this.operatorRoleManager = (OperatorRoleManager) applicationContext.getBean("operatorRoleManager");
            if (LOG.isDebugEnabled()) {
                LOG.debug("security config of type " + operatorRoleManager.getClass()
                    + " Initialized and Ready For Service.");
            }
        } catch (NoSuchBeanDefinitionException e) {
            throw new SysException("Unable to find OperatorRoleManager Configuration.", e);
        }

    }

    /**
     * Seventh lookup, for the bean named operatorRoleGroupManager, which
     * getOperatorRoleGroupManager exposes.
     */
    private void setOperatorRoleGroupManager(ClassPathXmlApplicationContext applicationContext) throws FLException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Retrieving security config from: " + SECURITY_CONFIG_FILE);
        }
        try {
            this.operatorRoleGroupManager = (OperatorRoleGroupManager) applicationContext.getBean("operatorRoleGroupManager");
            if (LOG.isDebugEnabled()) {
                LOG.debug("security config of type " + operatorRoleGroupManager.getClass()
                    + " Initialized and Ready For Service.");
            }
        } catch (NoSuchBeanDefinitionException e) {
            throw new SysException("Unable to find OperatorRoleGroupManager Configuration.", e);
        }

    }

    /**
     * Eighth lookup, for the bean named permissionCheckManager. It shares its interface with the
     * next setter's bean, so only the name, not the cast, tells the two apart.
     */
    private void setPermissionCheckManager(ClassPathXmlApplicationContext applicationContext) throws FLException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Retrieving security config from: " + SECURITY_CONFIG_FILE);
        }
        try {
            this.permissionCheckManager = (PermissionCheckManager) applicationContext.getBean("permissionCheckManager");
            if (LOG.isDebugEnabled()) {
                LOG.debug("security config of type " + permissionCheckManager.getClass()
                    + " Initialized and Ready For Service.");
            }
        } catch (NoSuchBeanDefinitionException e) {
            throw new SysException("Unable to find PermissionCheckManager Configuration.", e);
        }

    }

    /**
     * Ninth lookup. Unlike the other messages, this one names the missing bean in lower camel
     * case, exactly as the bean name runTimePermissionCheckManager is written.
     */
    private void setRunTimePermissionCheckManager(ClassPathXmlApplicationContext applicationContext) throws FLException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Retrieving security config from: " + SECURITY_CONFIG_FILE);
        }
        try {
            this.runTimePermissionCheckManager = (PermissionCheckManager) applicationContext.getBean("runTimePermissionCheckManager");
            if (LOG.isDebugEnabled()) {
                LOG.debug("security config of type " + runTimePermissionCheckManager.getClass()
                    + " Initialized and Ready For Service.");
            }
        } catch (NoSuchBeanDefinitionException e) {
            throw new SysException("Unable to find runTimePermissionCheckManager Configuration.", e);
        }

    }

    /**
     * Tenth lookup, for the bean named menuManager, which getMenuManager exposes.
     */
    private void setMenuManager(ClassPathXmlApplicationContext applicationContext) throws FLException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Retrieving security config from: " + SECURITY_CONFIG_FILE);
        }
        try {
            this.menuManager = (MenuManager) applicationContext.getBean("menuManager");
            if (LOG.isDebugEnabled()) {
                LOG.debug("security config of type " + menuManager.getClass()
                    + " Initialized and Ready For Service.");
            }
        } catch (NoSuchBeanDefinitionException e) {
            throw new SysException("Unable to find MenuManager Configuration.", e);
        }

    }

    /**
     * Eleventh lookup, for the bean named productManager, which getProductManager exposes.
     */
    private void setProductManager(ClassPathXmlApplicationContext applicationContext) throws FLException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Retrieving security config from: " + SECURITY_CONFIG_FILE);
        }
        try {
            this.productManager = (ProductManager) applicationContext.getBean("productManager");
            if (LOG.isDebugEnabled()) {
                LOG.debug("security config of type " + productManager.getClass()
                    + " Initialized and Ready For Service.");
            }
        } catch (NoSuchBeanDefinitionException e) {
            throw new SysException("Unable to find ProductManager Configuration.", e);
        }

    }

    /**
     * Twelfth lookup, for the bean named productOrderManager, which getProductOrderManager
     * exposes.
     */
    private void setProductOrderManager(ClassPathXmlApplicationContext applicationContext) throws FLException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Retrieving security config from: " + SECURITY_CONFIG_FILE);
        }
        try {
            this.productOrderManager = (ProductOrderManager) applicationContext.getBean("productOrderManager");
            if (LOG.isDebugEnabled()) {
                LOG.debug("security config of type " + productOrderManager.getClass()
                    + " Initialized and Ready For Service.");
            }
        } catch (NoSuchBeanDefinitionException e) {
            throw new SysException("Unable to find ProductOrderManager Configuration.", e);
        }

    }

    /**
     * Thirteenth lookup, for the bean named operatorContainerManager, which
     * getOperatorContainerManager exposes.
     */
    private void setOperatorContainerManager(ClassPathXmlApplicationContext applicationContext) throws FLException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Retrieving security config from: " + SECURITY_CONFIG_FILE);
        }
        try {
            this.operatorContainerManager = (OperatorContainerManager) applicationContext.getBean("operatorContainerManager");
            if (LOG.isDebugEnabled()) {
                LOG.debug("security config of type " + operatorContainerManager.getClass()
                    + " Initialized and Ready For Service.");
            }
        } catch (NoSuchBeanDefinitionException e) {
            throw new SysException("Unable to find OperatorContainerManager Configuration.", e);
        }

    }

    /**
     * Fourteenth lookup, for the bean named operatorTypeManager, which getOperatorTypeManager
     * exposes.
     */
    private void setOperatorTypeManager(ClassPathXmlApplicationContext applicationContext) throws FLException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Retrieving security config from: " + SECURITY_CONFIG_FILE);
        }
        try {
            this.operatorTypeManager = (OperatorTypeManager) applicationContext.getBean("operatorTypeManager");
            if (LOG.isDebugEnabled()) {
                LOG.debug("security config of type " + operatorTypeManager.getClass()
                    + " Initialized and Ready For Service.");
            }
        } catch (NoSuchBeanDefinitionException e) {
            throw new SysException("Unable to find OperatorTypeManager Configuration.", e);
        }

    }

    /**
     * Fifteenth lookup, for the bean named opObjectContainerManager, which
     * getOpObjectContainerManager exposes.
     */
    private void setOpObjectContainerManager(ClassPathXmlApplicationContext applicationContext) throws FLException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Retrieving security config from: " + SECURITY_CONFIG_FILE);
        }
        try {
            this.opObjectContainerManager = (OpObjectContainerManager) applicationContext.getBean("opObjectContainerManager");
            if (LOG.isDebugEnabled()) {
                LOG.debug("security config of type " + opObjectContainerManager.getClass()
                    + " Initialized and Ready For Service.");
            }
        } catch (NoSuchBeanDefinitionException e) {
            throw new SysException("Unable to find OpObjectContainerManager Configuration.", e);
        }

    }

    /**
     * Last lookup, for the bean named opObjectTypeManager. Once it returns, every manager field
     * has been assigned and the constructor finishes.
     */
    private void setOpObjectTypeManager(ClassPathXmlApplicationContext applicationContext) throws FLException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Retrieving security config from: " + SECURITY_CONFIG_FILE);
        }
        try {
            this.opObjectTypeManager = (OpObjectTypeManager) applicationContext.getBean("opObjectTypeManager");
            if (LOG.isDebugEnabled()) {
                LOG.debug("security config of type " + opObjectTypeManager.getClass()
                    + " Initialized and Ready For Service.");
            }
        } catch (NoSuchBeanDefinitionException e) {
            throw new SysException("Unable to find OpObjectTypeManager Configuration.", e);
        }

    }
}
