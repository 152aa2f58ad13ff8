/*
 * Lists the configuration files the security module reads as a fixed set of instances, each an
 * anonymous subclass that gives a file name and says whether the file must exist. The instances
 * are created in declaration order, which sets their ordinals, and ValueArray and Values hold them
 * in that same order. Callers either check a folder for every required file, or locate one file
 * under /forbsm on the classpath through fileNameWithPath or getStream.
 */
package com.cyveno.sysmanage.security.productdef;

import com.cyveno.pub.tools.PubTools;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 记录服务器上运行的所有相关配置文件的信息
 * 
 */
public abstract class EnumConfigFile
{
    private static final boolean USE_RELATIVE_PATH = true;
    
    private static final String configFilePath = "forbsm";
    
    private final int ordinal;
    
    /**
     * Declared before the instances so that it is already 0 when their constructors run. Each
     * constructor takes the current value and advances it, giving ordinals 0 to 3.
     */
    private static int nextOrdinal = 0;
    
    public static final EnumConfigFile SECURITY_CONFIG_FILE = new EnumConfigFile()
    {
        public String fileName()
        {
            return "forlink-security-services-config.xml";
        }
        
        public boolean mustExist()
        {
            return true;
        }
    };
    
    public static final EnumConfigFile OPERATOR_CONFIG_FILE = new EnumConfigFile()
    {
        public String fileName()
        {
            return "operator-config.xml";
        }
        
        public boolean mustExist()
        {
            return true;
        }
    };
    
    public static final EnumConfigFile PRODUCTDEF_CONFIG_FILE = new EnumConfigFile()
    {
        public String fileName()
        {
            return "security-com-productdef.properties";
        }
        
        public boolean mustExist()
        {
            return true;
        }
    };
    
    public static final EnumConfigFile CACHE_CONFIG_FILE = new EnumConfigFile()
    {
        public String fileName()
        {
            return "security-ehcache.xml";
        }
        
        public boolean mustExist()
        {
            return true;
        }
    };
    
    /**
     * Must stay below the four constants: static fields initialize in text order, so an array
     * declared earlier would hold nulls.
     */
    private static final EnumConfigFile[] ValueArray = { EnumConfigFile.SECURITY_CONFIG_FILE,// 安全配置文件
            EnumConfigFile.OPERATOR_CONFIG_FILE, // OPERSERVER生成配置文件
            EnumConfigFile.PRODUCTDEF_CONFIG_FILE,// 产品配置文件
            EnumConfigFile.CACHE_CONFIG_FILE };// 缓存配置文件
                                               
    /**
     * An unmodifiable raw List view over ValueArray in the same order. Calls to add or remove on
     * it throw UnsupportedOperationException.
     */
    public static final List Values = Collections.unmodifiableList(Arrays.asList(ValueArray));
    
    /**
     * Final, so the subclasses keep Object's identity comparison, under which each instance equals
     * only itself.
     */
    public final boolean equals(Object o)
    {
        return super.equals(o);
    }
    
    public final int hashCode()
    {
        return super.hashCode();
    }
    
    /**
     * Private, so the only subclasses are the anonymous ones declared in this class.
     */
    private EnumConfigFile()
    {
        this.ordinal = nextOrdinal++;
    }
    
    public String toString()
    {
        // For example, OPERATOR_CONFIG_FILE gives (1-operator-config.xml) must exist=true.
        return "(" + ordinal + "-" + fileName() + ")" + " must exist=" + mustExist();
    }
    
    /**
     * 获得配置文件的名称
     */
    public abstract String fileName();
    
    /**
     * 配置文件是否必须存在
     */
    public abstract boolean mustExist();
    
    /**
     * 判断指定目录所在的文件池是否包含了所有必要的配置文件
     * 
     * @param folder 文件存储位置
     * @return 是否包含所有必须存在的配置文件
     */
    public static boolean hasAllMustExistFileInCFGFilePool(String folder)
    {
        for (int i = 0; i < ValueArray.length; i++)
        {
            // The folder is joined to the file name with no separator, so it must end with one, as
            // in conf/ plus operator-config.xml. The loop stops at the first missing required
            // file, in ValueArray order.
            if (ValueArray[i].mustExist()
                    && !(PubTools.isFileExist(folder + ValueArray[i].fileName())))
            {
                System.out.println("指定文件池" + folder + "中不存在必须的配置文件"
                        + ValueArray[i].fileName());
                return false;
            }
        }
        return true;
    }
    
    /***************************************************************************
     * 
     * P L E A S E C A R E F U L L Y C O N F I G U R I N G T H I S C L A S S B E L O W
     * 
     * 
     **************************************************************************/
    
    private String getRelativePath()
    {
         return "/" + configFilePath;  
    }
    
    private String getAbsolutePath()
    {
        return null;
    }
    
    public String FilePath()
    {
        return getRelativePath();
    }
    
    private String getRelativeName()
    {
         return "/" + configFilePath + "/" + fileName();
    }
    
    private String getAbsoluteName()
    {
        return null;
    }
    
    public String fileNameWithPath()
    {
        // USE_RELATIVE_PATH is the constant true, so this returns the relative name, for example
        // /forbsm/security-ehcache.xml.
        if (USE_RELATIVE_PATH)
        {
            return getRelativeName();
        }
        else
        {
            return getAbsoluteName();
        }
    }
    
    public InputStream getStream()
    {
        // With a leading slash, getResourceAsStream resolves the name from the classpath root, and
        // it returns null when the file is absent.
        return EnumConfigFile.class.getResourceAsStream(getRelativeName());
    }
}
