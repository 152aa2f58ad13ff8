/*
 * Records where operators are stored: a table name, the names of its id, name and other columns,
 * and an extra limiting condition. The static copy takes these from an OperatorContainer, checking
 * the three names that must be present before building the object; the other six may be null.
 */
package com.cyveno.sysmanage.security.om;

import java.io.Serializable;

import org.springframework.util.Assert;

/**
 * 用于在表层面控制操作员
 * 本质上应该是：管理所有的表的元数据.
 */
public class OperatorTableMetadata implements Serializable{

    private String tableName;
    private String idColName;
    private String nameColName;
    /**
     * Held as given by the container; copy does not check it, so it may be null or empty.
     */
    private String pidColName;
    private String domainColName;
    /**
     * Condition text copied verbatim from the container, without any check or change.
     */
    private String limitCondition;
    private String effDateColName;
    private String ineffDateColName;
    private String updateDateColName;

    public String getTableName() {
        return tableName;
    }
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
    public String getIdColName() {
        return idColName;
    }
    public void setIdColName(String idColName) {
        this.idColName = idColName;
    }
    public String getNameColName() {
        return nameColName;
    }
    public void setNameColName(String nameColName) {
        this.nameColName = nameColName;
    }
    public String getPidColName() {
        return pidColName;
    }
    public void setPidColName(String pidColName) {
        this.pidColName = pidColName;
    }
    public String getDomainColName() {
        return domainColName;
    }
    public void setDomainColName(String domainColName) {
        this.domainColName = domainColName;
    }
    public String getLimitCondition() {
        return limitCondition;
    }
    public void setLimitCondition(String limitCondition) {
        this.limitCondition = limitCondition;
    }

    /**
     * Assert.hasText throws IllegalArgumentException with the given message when a value is null,
     * empty or only whitespace, so a container whose tableName is "  " fails here before any
     * object is built. A null container fails with NullPointerException on the first call.
     */
    public static OperatorTableMetadata copy(OperatorContainer container){
        Assert.hasText(container.getTableName(),"操作员容器的tableName属性不能为空.");
        Assert.hasText(container.getIdColName(),"操作员容器的idColName属性不能为空.");
        Assert.hasText(container.getNameColName(),"操作员容器的nameColName属性不能为空.");
        OperatorTableMetadata meta = new OperatorTableMetadata();
        meta.setTableName(container.getTableName());
        meta.setIdColName(container.getIdColName());
        meta.setNameColName(container.getNameColName());
        // These six properties are copied unchecked, so nulls pass through as they are.
        meta.setPidColName(container.getPidColName());
        meta.setDomainColName(container.getDomainColName());
        meta.setLimitCondition(container.getLimitCondition());
        meta.setEffDateColName(container.getEffDateColName());
        meta.setIneffDateColName(container.getIneffDateColName());
        meta.setUpdateDateColName(container.getUpdateDateColName());
        return meta;
    }
    public String getEffDateColName() {
        return effDateColName;
    }
    public void setEffDateColName(String effDateColName) {
        this.effDateColName = effDateColName;
    }
    public String getIneffDateColName() {
        return ineffDateColName;
    }
    public void setIneffDateColName(String ineffDateColName) {
        this.ineffDateColName = ineffDateColName;
    }
    public String getUpdateDateColName() {
        return updateDateColName;
    }
    public void setUpdateDateColName(String updateDateColName) {
        this.updateDateColName = updateDateColName;
    }

}
