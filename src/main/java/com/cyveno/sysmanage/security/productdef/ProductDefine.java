/*
 * Exposes fixed product identity values through one instance, created while the class initializes
 * and returned by getInstance. The getters return the field initializer values, since the
 * constructor's call sets no field.
 */
package com.cyveno.sysmanage.security.productdef;

/**
 * 定义,产品PRODUCTID和PRODUCTNAME,产品号码
 * 
 */
public final class ProductDefine
{
    private static final EnumConfigFile configFile = EnumConfigFile.PRODUCTDEF_CONFIG_FILE;
    
    private String productId = "forbsmSecurity"; // 产品的ID
    
    private String productName = "系统管理"; // 产品名称
    
    private int productNo = 8; // 产品号码
    
    /**
     * Field initializers run in text order, so this copies productId's value and equals
     * forbsmSecurity.
     */
    private String virtualId = productId; // 产品的虚拟ID
    
    /**
     * Built from the product definition file's path, /forbsm/security-com-productdef.properties.
     */
    private static ProductDefine cfgFile = new ProductDefine(configFile.fileNameWithPath());
    
    public static ProductDefine getInstance()
    {
        return cfgFile;
    }
    
    private ProductDefine(String path)
    {
        loadConfigFile(path);
    }
    
    private ProductDefine loadConfigFile(String path)
    {
        return cfgFile;
    }
    
    /**
     * @return 返回 productId。
     */
    public String getProductId()
    {
        return productId;
    }
    
    /**
     * @return 返回 productName。
     */
    public String getProductName()
    {
        return productName;
    }
    
    /**
     * @return 返回 productNo。
     */
    public int getProductNo()
    {
        return productNo;
    }
    
    /**
     * @return 返回 virtualId。
     */
    public String getVirtualId()
    {
        return virtualId;
    }
}
