package com.quatetro.admin.server.adaptor.servlet;

import java.lang.management.ManagementFactory;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Starts the admin of the web application: hands the container's work folder on to
 * AdminServlet and starts the AdminManager on the platform MBean server.
 */
public class AdminContextListener implements ServletContextListener {

	public void contextInitialized(ServletContextEvent event) {
		ServletContext context = event.getServletContext();
		context.setAttribute("com.quatetro.dir.work", context.getAttribute("javax.servlet.context.tempdir"));
		try {
			new AdminManager(ManagementFactory.getPlatformMBeanServer(),
					context.getInitParameter("functionName"), context.getInitParameter("nodeName")).start();
		} catch (Exception ex) {
			throw new IllegalStateException("admin could not be started", ex);
		}
	}

	public void contextDestroyed(ServletContextEvent event) {
	}
}
