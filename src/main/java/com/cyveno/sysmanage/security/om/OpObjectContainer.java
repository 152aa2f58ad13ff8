/*
 * Describes a database table that holds operation objects. It records the column names for the id,
 * name, parent, domain and date fields, an extra filter condition, how authority passes through
 * the tree, the object type and a product number. OpObjectTableMetadata.copy reads the table and
 * column fields out of it. copy brings in every field of another container and reuses this
 * instance's OpObjectType when one is set.
 */
package com.cyveno.sysmanage.security.om;

import java.io.Serializable;

public class OpObjectContainer implements Serializable{
	private int no ;
	private String name ;
	private String tableName;		//包含操作对象的数据库表名
	private String idColName;		//该表的主键字段名称
    private String nameColName;		//该表的名称字段名称
    private String pidColName;		//该表的父结点字段名称
    private String domainColName;	//该表用于处理多域操作的字段名称
    private String limitCondition;	//在列表或树展开对象时，在底层加上的条件
    /**
     * Defaults to EnumAuthPassDirection.NOT rather than null, so getAuthPassDirection returns
     * non-null unless null is set explicitly.
     */
    private EnumAuthPassDirection authPassDirection = EnumAuthPassDirection.NOT;
    /**
     * These three fields name the columns that hold each row's effective, ineffective and update
     * dates; nothing here requires them to be set.
     */
    private String effDateColName;
    private String ineffDateColName;
    private String updateDateColName;
    
    /**
     * Null until it is set; copy creates one when it is needed.
     */
    private OpObjectType opObjectType;
    
    /**
     * Defaults to 0, and OpObjectTableMetadata.copy does not carry it over.
     */
    private int productNo = 0;
    
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	public EnumAuthPassDirection getAuthPassDirection(){
		return this.authPassDirection ;
	}
	
	public void setAuthPassDirection(EnumAuthPassDirection
						passDirection){
		this.authPassDirection = passDirection ;
	}
	public String getDomainColName() {
		return domainColName;
	}
	public void setDomainColName(String domainColName) {
		this.domainColName = domainColName;
	}
	public String getIdColName() {
		return idColName;
	}
	public void setIdColName(String idColName) {
		this.idColName = idColName;
	}
	public String getLimitCondition() {
		return limitCondition;
	}
	public void setLimitCondition(String limitCondition) {
		this.limitCondition = limitCondition;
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
	public void setPidColName(String parentColName) {
		this.pidColName = parentColName;
	}
	public OpObjectType getOpObjectType() {
		return opObjectType;
	}
	public void setOpObjectType(OpObjectType opObjectType) {
		this.opObjectType = opObjectType;
	}
	public int getNo() {
		return no;
	}
	public void setNo(int no) {
		this.no = no;
	}
	
	public int getProductNo() {
		return productNo;
	}
	public void setProductNo(int productNo) {
		this.productNo = productNo;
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
	
	/**
	 * orginContainer must be non-null. When this container already has an OpObjectType, the source
	 * type is copied into that instance, so other objects sharing it see the change; otherwise a
	 * new one is created first. Whether a null source type is accepted depends on
	 * OpObjectType.copy. All other fields, including productNo and the three date column names,
	 * are assigned directly from the source.
	 */
	public void copy(OpObjectContainer orginContainer){
		this.setNo(orginContainer.getNo()) ;
		this.setName(orginContainer.getName()) ;
		
		if (this.getOpObjectType() == null) {
			this.setOpObjectType(new OpObjectType()) ;
		}
		// Runs after number and name but before the table fields. If OpObjectType.copy throws,
		// this container keeps its old column names but already has the new number and name.
		this.getOpObjectType().copy(orginContainer.getOpObjectType()) ;
		this.setTableName(orginContainer.getTableName()) ;
		this.setIdColName(orginContainer.getIdColName()) ;
		this.setNameColName(orginContainer.getNameColName()) ;
		this.setPidColName(orginContainer.getPidColName()) ;
		this.setDomainColName(orginContainer.getDomainColName()) ;
		this.setLimitCondition(orginContainer.getLimitCondition()) ;
		this.setAuthPassDirection(orginContainer.getAuthPassDirection()) ;
		this.setProductNo(orginContainer.getProductNo()) ;
		this.setEffDateColName(orginContainer.getEffDateColName()) ;
		this.setIneffDateColName(orginContainer.getIneffDateColName()) ;
		this.setUpdateDateColName(orginContainer.getUpdateDateColName()) ;
	}
	
}
