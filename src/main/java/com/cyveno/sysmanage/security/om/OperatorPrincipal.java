/*
 * Holds one operator's key, name, full number, domain and owning OperatorContainer. Its effective
 * dates live in a private TimeFrame, and the date accessors and isAvaiableNow forward to it. Three
 * static factories build concrete, container-abstract and domain-abstract operators through the
 * three-argument constructor. copy overwrites this operator from another one.
 */
package com.cyveno.sysmanage.security.om;

import java.io.Serializable;
import java.util.Date;

/**
 * 操作者对象
 * */
public class OperatorPrincipal implements Serializable{
	/**操作者对象主键*/
	private int no;
	/**操作者对象名称*/
	private String name ;
	/**操作者对象全编号，为保留属性，暂不使用*/
	private String fullNo ;
	/**操作者所属域编号*/
	private int domainNo;
	/**操作者所属的容器*/
	private OperatorContainer operatorContainer;	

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
	public int getDomainNo() {
		return domainNo;
	}

	public void setDomainNo(int no) {
		domainNo = no;
	}
	public String getFullNo() {
		return fullNo;
	}

	public void setFullNo(String no) {
		fullNo = no;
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
	
	public OperatorContainer getOperatorContainer() {
		return operatorContainer;
	}

	public void setOperatorContainer(OperatorContainer container) {
		this.operatorContainer = container;
	}
	
	/**
	 * Creates a new OperatorContainer that holds only containerNo; the rest of its fields stay at
	 * their defaults.
	 */
	public OperatorPrincipal(int objectNo, int containerNo,
					int domainNo){
		setNo(objectNo);
		OperatorContainer container = new OperatorContainer() ;
		container.setNo(containerNo);
		setOperatorContainer(container);
		setDomainNo(domainNo);
	}
	
	public OperatorPrincipal(){
	}
	
	/***
	 * 建立一个具体的操作者对象
	 * @param objectNo 操作者对象主键
	 * @param containerNo 操作者容器主键
	 * @param domainNo 操作者所属域主键
	 */
	public static OperatorPrincipal
				createConcreteOperator(int objectNo,
						int containerNo,
						int domainNo){
		return new OperatorPrincipal(objectNo, 
								containerNo, domainNo);		
	}
	
	/***
	 * 建立一个“容器抽象”的操作者对象
	 * @param containerNo 操作者容器主键
	 * @param domainNo 操作者所属域主键
	 */
	public static OperatorPrincipal
			createContainerAbstractOperator(
						int containerNo,
						int domainNo){
		// Uses the negated domain number as the operator number. For example, containerNo 7 and
		// domainNo 2 give no -2, container 7, domain 2.
		return new OperatorPrincipal(-domainNo, containerNo, domainNo);
	}
	
	/***
	 * 建立一个“域抽象”的操作者对象
	 * @param domainNo 操作者所属域主键
	 */
	public static OperatorPrincipal
				createDomainAbstractOperator(
								int domainNo){
		// Negates the domain number for both the operator number and the container number. For
		// example, domainNo 5 gives no -5, container -5, domain 5.
		return new OperatorPrincipal(-domainNo, -domainNo, domainNo);
	}

	/**
	 * orginOperatorPrincipal and its container must be non-null. An existing container is
	 * overwritten in place, so objects sharing it see the change. A new container is created only
	 * when none is set.
	 */
	public void copy(OperatorPrincipal orginOperatorPrincipal){
		this.setNo(orginOperatorPrincipal.getNo()) ;
		this.setName(orginOperatorPrincipal.getName()) ;
		this.setFullNo(orginOperatorPrincipal.getFullNo()) ;
		
		this.setDomainNo(orginOperatorPrincipal.getDomainNo()) ;
		if (this.getOperatorContainer() == null) {
			this.setOperatorContainer(new OperatorContainer()) ;
		}
		this.getOperatorContainer()
			.copy(orginOperatorPrincipal.getOperatorContainer()) ;
	}		
}
