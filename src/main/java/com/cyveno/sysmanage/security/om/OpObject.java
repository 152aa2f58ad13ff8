/*
 * Holds one operation object's key, name, full number, domain and owning container. Its effective
 * and ineffective dates live in a private TimeFrame, and the date accessors and isAvaiableNow
 * forward to it. The three-argument constructor backs both static factories. copy overwrites this
 * instance's fields and the contents of its container from another instance.
 */
package com.cyveno.sysmanage.security.om;

import java.io.Serializable;
import java.util.Date;

/**
 *系统支持的操作对象
 *对应数据库表：T_SYSTEM_OPOBJECT
 */
public class OpObject implements Serializable{
	/**对象主键*/
	private int no;
	/**对象名称*/
	private String name ;
	/**对象全编号，为保留属性，暂不使用*/
	private String fullNo ;
	/**对象所属域编号*/
	private int domainNo;
	/**对象所属的容器*/
	private OpObjectContainer opObjectContainer;	
	
	/**时间维对象*/
	private final TimeFrame timeFrame = new TimeFrame() ;
	public void setEffDate(Date effDate){
		this.timeFrame.setEffDate(effDate);
	}
	public void setIneffDate(Date ineffDate){
		this.timeFrame.setIneffDate(ineffDate);
	}
	public Date getEffDate(){
		return this.timeFrame.getEffDate();
	}
	public Date getIneffDate(){
		return this.timeFrame.getIneffDate();
	}
	
	public boolean isAvaiableNow(Date date){
		return this.timeFrame.isAvaiable(date);
	}
	

	public int getNo() {
		return no;
	}

	public void setNo(int no) {
		this.no = no;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getFullNo(){
		return fullNo;
	}

	public void setFullNo(String fullNo){
		this.fullNo = fullNo;
	}

	public int getDomainNo() {
		return domainNo;
	}

	public void setDomainNo(int no) {
		domainNo = no;
	}
	
	public OpObjectContainer getOpObjectContainer() {
		return opObjectContainer;
	}

	public void setOpObjectContainer(OpObjectContainer container) {
		opObjectContainer = container;
	}
	
	/**
	 * Creates a new container that holds only containerNo; its other fields keep their defaults
	 * until they are set.
	 */
	public OpObject(int objectNo, int containerNo,
					int domainNo){
		setNo(objectNo);
		OpObjectContainer container = new OpObjectContainer() ;
		container.setNo(containerNo);
		setOpObjectContainer(container);
		setDomainNo(domainNo);
	}
	
	/**
	 * Leaves the container null; copy creates one when it is needed.
	 */
	public OpObject(){
	}
	
	/***
	 * 建立一个具体的操作 对象
	 * @param objectNo
	 * @param containerNo
	 * @param domainNo
	 */
	public static OpObject createConcreteOpObject(int objectNo,
				int containerNo,
				int domainNo){
		return new OpObject(objectNo, 
							containerNo, domainNo);		
	}
	
	/***
	 * 建立一个“容器—抽象”的操作 对象
	 * @param containerNo
	 * @param domainNo
	 */
	public static OpObject createContainerAbstractOpObject(
				int containerNo,
				int domainNo){
		// The object number is the negated domain number. For example, containerNo 12 and domainNo
		// 3 give no -3, container 12, domain 3.
		return new OpObject(-domainNo, containerNo, domainNo);
	}
	
	/**
	 * orginOpObj must be non-null, and so must its container, because OpObjectContainer.copy calls
	 * getters on it. An existing container is overwritten in place rather than replaced, so any
	 * other object sharing that instance sees the new values. A new container is created only when
	 * none is set.
	 */
	public void copy(OpObject orginOpObj){
		this.setNo(orginOpObj.getNo()) ;
		this.setDomainNo(orginOpObj.getDomainNo()) ;
		this.setName(orginOpObj.getName()) ;
		this.setFullNo(orginOpObj.getFullNo()) ;
		if (this.getOpObjectContainer() == null) {
			this.setOpObjectContainer(new OpObjectContainer()) ;
		}
		this.getOpObjectContainer().copy(orginOpObj.getOpObjectContainer()) ;
	}		
}
