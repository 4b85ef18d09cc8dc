/*
 * Makes an MBean server manageable over HTTP. start registers a DescriptionMBean built from the
 * function and node names, then builds and starts a JMX connector server for that same MBean
 * server. The constructor only stores its three arguments. Because registration comes first, a
 * failed registration throws before any connector exists.
 */
package com.quatetro.admin.server.adaptor.servlet;

import com.quatetro.admin.common.AdminConstants;
import com.quatetro.admin.server.beans.DescriptionMBean;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import mx4j.tools.remote.http.HTTPConnectorServer;

public class AdminManager {  

    private MBeanServer mbeanServer; 
    private String functionName;   
    private String nodeName;   
    
    public AdminManager(MBeanServer mbeanServer, String functionName, String nodeName) { 
        this.mbeanServer = mbeanServer;  
        this.functionName  = functionName;
        this.nodeName = nodeName;
    } 
    
    public void start() throws IOException, InstanceAlreadyExistsException, MBeanRegistrationException, NotCompliantMBeanException, MalformedObjectNameException { 
        DescriptionMBean descriptionMbean = new DescriptionMBean (functionName, nodeName); 
        // The fixed object name allows one Description MBean per server, so a second start on the
        // same server throws InstanceAlreadyExistsException here.
        mbeanServer.registerMBean(descriptionMbean, new ObjectName(AdminConstants.DESCRIPTION_MBEAN_NAME)); 
        
        JMXServiceURL address = new JMXServiceURL(AdminServlet.PROTOCOL, "localhost", 80, AdminServlet.LOCAL_PATH); 
        
        Map<String, Object> environment = new HashMap<String, Object>(); 
        // Tells the connector to be served by the hosting web container rather than opening a
        // listener of its own.
        environment.put(HTTPConnectorServer.USE_EXTERNAL_WEB_CONTAINER, Boolean.TRUE); 
        
       // The factory picks the connector provider by the protocol in the address.
       JMXConnectorServer connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(address, environment, mbeanServer); 
   
       connectorServer.start(); 
    } 
}
