/*
 * Runs the web application from src/main/webapp in embedded Jetty and tests it from outside. A JMX
 * client over the hessian protocol reads the Description MBean when its password is accepted and
 * is refused otherwise, and HTTP requests download files from the work folder. Jetty starts once
 * per class, and all tests share the static base and context it sets.
 */
package com.quatetro.admin.server.adaptor.servlet;

import static org.junit.Assert.*;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.quatetro.admin.common.AdminConstants;

public class AdminWebAppTest {

	private static Server server;
	private static WebAppContext context;
	private static String base;

	@BeforeClass
	public static void startWebApp() throws Exception {
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("localhost");
		server.addConnector(connector);
		context = new WebAppContext("src/main/webapp", "/");
		server.setHandler(context);
		server.start();
		// Read only after server.start, once the connector has bound its port. base is host, port
		// and servlet path without a scheme, which connect and download each prepend.
		base = "localhost:" + connector.getLocalPort() + AdminServlet.LOCAL_PATH;
	}

	@AfterClass
	public static void stopWebApp() throws Exception {
		server.stop();
	}

	private static JMXConnector connect(String password) throws Exception {
		// Sends user admin with the given password as the JMX credentials array.
		return JMXConnectorFactory.connect(new JMXServiceURL("service:jmx:hessian://" + base),
				Collections.singletonMap(JMXConnector.CREDENTIALS, new String[] {"admin", password}));
	}

	private static HttpURLConnection download(String ref) throws Exception {
		return (HttpURLConnection) new URL("http://" + base + "?type=downloadable&ref=" + ref).openConnection();
	}

	@Test
	public void clientReadsDescription() throws Exception {
		JMXConnector connector = connect("changeit");
		MBeanServerConnection connection = connector.getMBeanServerConnection();
		ObjectName name = new ObjectName(AdminConstants.DESCRIPTION_MBEAN_NAME);
		assertEquals("admin", connection.getAttribute(name, "FunctionName"));
		assertEquals("node1", connection.getAttribute(name, "NodeName"));
		connector.close();
	}

	@Test(expected = SecurityException.class)
	public void wrongPasswordIsRefused() throws Exception {
		// getMBeanCount forces a remote call, so a refused password surfaces as SecurityException
		// from this line or from connect.
		connect("wrong").getMBeanServerConnection().getMBeanCount();
	}

	@Test
	public void fileIsDownloadedOnceByReference() throws Exception {
		byte[] content = {'o', 'k', 0, (byte) 0xFF, '\n'};
		// Writes below the container's temp directory, which AdminContextListener passes to the
		// application as its work folder.
		File file = new File(context.getTempDirectory(), AdminServlet.WORK_DIR_NAME + "/report.bin");
		FileUtils.writeByteArrayToFile(file, content);
		assertArrayEquals(content, IOUtils.toByteArray(download("report.bin").getInputStream()));
		// A served file is deleted, so asking for the same reference again ends with status 500.
		assertFalse(file.exists());
		assertEquals(500, download("report.bin").getResponseCode());
		FileUtils.writeByteArrayToFile(new File(context.getTempDirectory(), "outside.bin"), content);
		// A reference that climbs out of the work folder is refused with 500, even though the
		// target file exists.
		assertEquals(500, download("../outside.bin").getResponseCode());
	}
}
