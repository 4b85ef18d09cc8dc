/*
 * Checks that start exposes the constructor's function and node names as attributes of the
 * Description MBean, and that a second start on the same server is refused.
 */
package com.quatetro.admin.server.adaptor.servlet;

import static org.junit.Assert.*;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.junit.Test;

import com.quatetro.admin.common.AdminConstants;

public class AdminManagerTest {

	@Test
	public void startRegistersDescriptionOnce() throws Exception {
		// Uses a new server rather than the platform one, so no Description MBean registered
		// elsewhere in the JVM can make the first start fail.
		MBeanServer server = MBeanServerFactory.newMBeanServer();
		AdminManager manager = new AdminManager(server, "billing", "node-7");
		manager.start();
		ObjectName name = new ObjectName(AdminConstants.DESCRIPTION_MBEAN_NAME);
		assertEquals("billing", server.getAttribute(name, "FunctionName"));
		assertEquals("node-7", server.getAttribute(name, "NodeName"));
		try {
			manager.start();
			fail("the Description MBean is registered already");
		} catch (InstanceAlreadyExistsException expected) {
		}
	}
}
