/*
 * Describes the database table that holds operators, the operator-side counterpart of
 * OpObjectContainer. It records the column names for the id, name, parent, domain and date fields,
 * an extra filter condition, how authority passes through the tree, and the owning OperatorType.
 * The Hibernate doclet tags on the fields map them to columns of the container's own record. copy
 * brings in every field from another container and copies the operator type into this container's
 * existing instance when one is present.
 */
package com.cyveno.sysmanage.security.om;

import java.io.Serializable;

public class OperatorContainer implements Serializable{
	/**
	 * Container key. OperatorPrincipal's three-argument constructor sets only this field on the
	 * container it creates.
	 */
	private int no ;
	/**
     * @hibernate.property
     * @hibernate.column name="OPERATOR_CONTAINER_NAME"
     */
	private String name ;
	
	/**
     * @hibernate.property
     * @hibernate.column name="CONTAINER_TABLE_NAME"
     */
	private String tableName;		//包含操作对象的数据库表名
	/**
     * @hibernate.property
     * @hibernate.column name="ID_COL_NAME"
     */
	private String idColName;		//该表的主键字段名称
	/**
     * @hibernate.property
     * @hibernate.column name="NAME_COL_NAME"
     */
    private String nameColName;		//该表的名称字段名称
    /**
     * @hibernate.property
     * @hibernate.column name="PID_COL_NAME"
     */
    private String pidColName;		//该表的父结点字段名称
    /**
     * @hibernate.property
     * @hibernate.column name="DOMAIN_COL_NAME"
     */
    private String domainColName;	//该表用于处理多域操作的字段名称
    
    /**
     * @hibernate.property
     * @hibernate.column name="LIMIT_CONDITION"
     */
    private String limitCondition;	//在列表或树展开操作对象时，在底层加上的条件
    
    /**
     * @hibernate.property not-null="false" 
     * @hibernate.type type = "com.cyveno.framework.hibernate.support.EnumUserTypeHibernate"
     * 	parameters = "com.cyveno.sysmanage.security.om.EnumAuthPassDirection"
     * @hibernate.column name="AUTH_PASS_DIRECTION"
     * 若为非负数（包括0），则表示子结点的级数；
     * 若为-1，表示向上传递；
     * 若为-2，表示向下传递；
     * 若为-3，表示双向传递；
     */
    private EnumAuthPassDirection authPassDirection = 
    				EnumAuthPassDirection.NOT;

    /**
     * @hibernate.property not-null="false" 
     * @hibernate.column name="EFF_DATE_COL_NAME"
     */
	private String effDateColName;
	
	/**
     * @hibernate.property not-null="false" 
     * @hibernate.column name="INEFF_DATE_COL_NAME"
     */
	private String ineffDateColName;
	
	/**
     * @hibernate.property not-null="false" 
     * @hibernate.column name="update_date"
     */
	private String updateDateColName;
    
    
	/**
     * @hibernate.many-to-one not-null="true"
     * @hibernate.column name="OPERATOR_TYPE_NO" not-null="true"
     */
    private OperatorType operatorType;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Mapped as a required many-to-one, but in memory it stays null until it is set or until copy
	 * creates one.
	 */
	public OperatorType getOperatorType() {
		return operatorType;
	}
	public void setOperatorType(OperatorType operatorType) {
		this.operatorType = operatorType;
	}
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	/**
	 * Returns the field as stored. It starts as EnumAuthPassDirection.NOT, so it is null only
	 * after an explicit null is set.
	 */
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
	/**
	 * Stores the parent-node column name; the parameter is named differently from the field, but
	 * the value lands in pidColName.
	 */
	public void setPidColName(String parentColName) {
		this.pidColName = parentColName;
	}
	public int getNo() {
		return no;
	}
	public void setNo(int no) {
		this.no = no;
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
	 * orginContainer must be non-null. When this container already has an OperatorType, its
	 * contents are overwritten in place, so every object sharing that instance sees the new type.
	 * A fresh OperatorType is created only when none is set. How a null source type is handled
	 * depends on OperatorType.copy. The remaining string and enum fields are assigned directly
	 * from the source.
	 */
	public void copy(OperatorContainer orginContainer){
		this.setNo(orginContainer.getNo()) ;
		this.setName(orginContainer.getName()) ;
		
		if (this.getOperatorType() == null) {
			this.setOperatorType(new OperatorType()) ;
		}
		// Runs before the table and column fields are set. If OperatorType.copy throws, this
		// container keeps its old table and column names but already has the new number and name.
		this.getOperatorType().copy(orginContainer.getOperatorType()) ;
		this.setTableName(orginContainer.getTableName()) ;
		this.setIdColName(orginContainer.getIdColName()) ;
		this.setNameColName(orginContainer.getNameColName()) ;
		this.setPidColName(orginContainer.getPidColName()) ;
		this.setDomainColName(orginContainer.getDomainColName()) ;
		this.setLimitCondition(orginContainer.getLimitCondition()) ;
		this.setAuthPassDirection(orginContainer.getAuthPassDirection()) ;
		this.setEffDateColName(orginContainer.getEffDateColName());
		this.setIneffDateColName(orginContainer.getIneffDateColName());
		this.setUpdateDateColName(orginContainer.getUpdateDateColName());
	}	

}
