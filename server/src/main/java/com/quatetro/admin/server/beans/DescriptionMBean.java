/*
 * Read-only dynamic MBean that holds a function name and a node name fixed at construction.
 */
package com.quatetro.admin.server.beans;

import javax.management.MBeanAttributeInfo;

import mx4j.AbstractDynamicMBean;

public class DescriptionMBean extends AbstractDynamicMBean {
	
	private String functionName;
    
	private String nodeName;
	
	public DescriptionMBean(String functionName, String nodeName) {
		this.functionName = functionName;
		this.nodeName = nodeName;
	}
	
	public String getFunctionName() {
		return functionName;
	}
	
	public String getNodeName() {
		return nodeName;
	}
	
    /**
     * Declares both names as readable, non-writable String attributes, neither with an "is"
     * getter.
     */
    protected MBeanAttributeInfo[] createMBeanAttributeInfo() {
        return new MBeanAttributeInfo[]{ 
	            new MBeanAttributeInfo("FunctionName", String.class.getName(), "Function name", true, false, false), 
	            new MBeanAttributeInfo("NodeName", String.class.getName(), "Node name", true, false, false) 
        }; 
    } 
}
