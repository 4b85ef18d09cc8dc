/*
 * Exposes an MBean server for remote JMX administration. It registers a description MBean built
 * from the function and node names, then starts a JMX connector server whose address comes from
 * AdminServlet's protocol and path. The connector authenticates users from a classpath properties
 * file. The constructor only stores its arguments, and start performs all registration and
 * startup.
 */
package com.quatetro.admin.server.adaptor.servlet;

import com.quatetro.admin.common.AdminConstants;
import com.quatetro.admin.server.beans.DescriptionMBean;

import java.io.IOException;
import java.io.InputStream;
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

import mx4j.tools.remote.PasswordAuthenticator;
import mx4j.tools.remote.http.HTTPConnectorServer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AdminManager {

	private MBeanServer mbeanServer;
	private String functionName;
	private String nodeName;

	private static final Log logger = LogFactory.getLog(AdminManager.class);
	
	public AdminManager(MBeanServer mbeanServer, String functionName, String nodeName) {
		this.mbeanServer = mbeanServer;
		this.functionName = functionName;
		this.nodeName = nodeName;
	}
	
	public void start() throws IOException, InstanceAlreadyExistsException, 
			MBeanRegistrationException, NotCompliantMBeanException, MalformedObjectNameException {
		// Registration comes first, so a failure here stops start before any connector exists; a
		// second start call fails because that ObjectName is already registered.
		DescriptionMBean descriptionMbean = new DescriptionMBean(functionName, nodeName);
		mbeanServer.registerMBean(descriptionMbean, 
				new ObjectName(AdminConstants.DESCRIPTION_MBEAN_NAME));

		// Host and port are fixed at localhost and 80; only the protocol and path come from
		// AdminServlet.
		JMXServiceURL address = new JMXServiceURL(AdminServlet.PROTOCOL, "localhost", 80, AdminServlet.LOCAL_PATH);		
	    
	    Map<String,Object> environment = new HashMap<String, Object>();
	    String fileName = "jmx-users.properties";
        try {
            // The file is looked up on this class's class loader.
            InputStream is = getClass().getClassLoader().getResourceAsStream(fileName);
            environment.put( JMXConnectorServer.AUTHENTICATOR, new PasswordAuthenticator(is) );
            logger.info("[hr-admin-server][AdminManager] JMX PasswordAuthenticator user file=" + 
                    fileName + " JMXConnectorServer.AUTHENTICATOR");
                } 
        catch (Exception ex) {
            // Any exception from reading the file or building the authenticator is logged, then
            // rethrown as an IOException so start's callers see one checked failure type.
            logger.error("[hr-admin-server][AdminManager] JMX PasswordAuthenticator user file=" + 
                    fileName + " " + ex);
            IOException ioe = new IOException("[hr-admin-server][AdminManager] JMX PasswordAuthenticator user file=" + 
                    fileName + " could not be loaded");
            // Keeping the cause preserves the original stack trace for diagnosis.
            ioe.initCause(ex);
            throw ioe;
                }
                    
	    // This flag is set after the authenticator, and both entries go into the same environment
	    // map.
	    environment.put(HTTPConnectorServer.USE_EXTERNAL_WEB_CONTAINER, Boolean.TRUE);
		JMXConnectorServer connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(address, environment, mbeanServer);
		connectorServer.start();	
	}	
}
