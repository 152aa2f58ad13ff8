/*
 * Plain holder for the table and column names needed to read operation objects from one table,
 * plus a filter condition. The static copy builds one from an OpObjectContainer. It first checks
 * the three mandatory names, then transfers the nine table fields. It leaves out the container's
 * number, name, type, product and pass direction.
 */
package com.cyveno.sysmanage.security.om;

import java.io.Serializable;

import org.springframework.util.Assert;

/**
 * 元数据的相关信息
 */
public class OpObjectTableMetadata implements Serializable{
	private String tableName;
	private String idColName ;
	private String nameColName ;
	private String pidColName ;
	private String domainColName ;
	private String limitCondition ;
	private String effDateColName ;
	private String ineffDateColName ;
	private String updateDateColName; 
	
	/**
	 * Empty constructor; every field starts null.
	 */
	public OpObjectTableMetadata(){
		
	}
	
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

	public String getEffDateColName(){
		return this.effDateColName ;
	}
	
	public void setEffDateColName(String dateColName){
		this.effDateColName = dateColName ;
	}
	
	public String getIneffDateColName(){
		return this.ineffDateColName ;
	}
	
	public void setIneffDateColName(String dateColName){
		this.ineffDateColName = dateColName ;
	}
	
	/**
	 * Spring's Assert.hasText throws IllegalArgumentException with the given message when a value
	 * is null, empty or only whitespace. So a container that lacks a table, id or name column
	 * fails before any metadata object is built. The parent, domain, limit and date columns are
	 * not checked and may come through as null; for example, a flat table with no parent column
	 * yields pidColName null. opObjContainer itself must be non-null.
	 */
	public static OpObjectTableMetadata copy(OpObjectContainer opObjContainer){
		Assert.hasText(opObjContainer.getTableName(), "操作对象容器的tableName属性不能为空.");
		Assert.hasText(opObjContainer.getIdColName(), "操作对象容器的idColName属性不能为空.");
		Assert.hasText(opObjContainer.getNameColName(), "操作对象容器的nameColName属性不能为空.");
		OpObjectTableMetadata metaData = new OpObjectTableMetadata() ;
		metaData.setTableName(opObjContainer.getTableName());
		metaData.setIdColName(opObjContainer.getIdColName());
		metaData.setNameColName(opObjContainer.getNameColName());
		metaData.setPidColName(opObjContainer.getPidColName()) ;
		metaData.setDomainColName(opObjContainer.getDomainColName()) ;
		metaData.setLimitCondition(opObjContainer.getLimitCondition());
		metaData.setEffDateColName(opObjContainer.getEffDateColName()) ;
		metaData.setIneffDateColName(opObjContainer.getIneffDateColName()) ;
		metaData.setUpdateDateColName(opObjContainer.getUpdateDateColName()) ;
		return metaData ;
	}

	public String getUpdateDateColName() {
		return updateDateColName;
	}

	public void setUpdateDateColName(String updateDateColName) {
		this.updateDateColName = updateDateColName;
	}
	
}
