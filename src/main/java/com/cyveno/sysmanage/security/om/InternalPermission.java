/*
 * Serializable value object that pairs an OpObject resource with an integer action code and an
 * optional action name. Constructors and factories build the resource either directly or from
 * object, container and domain numbers.
 */
package com.cyveno.sysmanage.security.om;

import java.io.Serializable;

/**
 * 内部权限。
 *
 */
public class InternalPermission implements Serializable{
	private OpObject resource;
    private int action;
    private String actionName;
    public int getAction() {
    	return action;
    }
    public void setAction(int action) {
    	this.action = action;
    }
    
    public OpObject getResource() {
		return resource;
	}
	public void setResource(OpObject resource) {
		this.resource = resource;
	}
	
	public String getActionName() {
		return actionName;
	}
	public void setActionName(String actionName) {
		this.actionName = actionName;
	}
	public InternalPermission(OpObject resource,int action){
    	setResource(resource);
    	setAction(action);
    }
    /**
     * Builds the resource through OpObject.createConcreteOpObject; actionName is left null here
     * and in the other constructors.
     */
    public InternalPermission(int objectNo, int containerNo, int domainNo,int action){
    	setResource(OpObject.createConcreteOpObject(objectNo, containerNo, domainNo));
    	setAction(action);
    }
    public InternalPermission() {
	}
    
    /**
     * Same as the four-number constructor, offered as a named factory.
     */
    public static InternalPermission createConcretePermission(int objectNo, int containerNo, int domainNo,int action){
    	return new InternalPermission(objectNo,containerNo,domainNo,action);
    }
    
    /**
     * The object number is the negated domain number, so domainNo 5 gives object number -5.
     */
    public static InternalPermission createContainerAbstractPermission(int containerNo, int domainNo,int action){
    	return new InternalPermission(-domainNo,containerNo,domainNo,action);
    }
    
    /**
     * 按源值复制
     *
     */
    public void copy(InternalPermission source){
        // A null source throws NullPointerException here before anything changes.
        this.setAction(source.getAction());
        this.setActionName(source.getActionName());
        // Fills this permission's own OpObject, creating one if absent, instead of taking the
        // source's reference.
        if (this.getResource() == null)
            this.setResource(new OpObject());
        this.getResource().copy(source.getResource());
    }
}
