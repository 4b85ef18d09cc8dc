/*
 * Exposes management operations over Hessian and serves one-time file downloads from a scratch
 * directory. init() takes the work directory from a servlet context attribute, ensures it has an
 * "admin" subdirectory and empties it. adminDir is then shared with service(). A GET with
 * type=downloadable streams the named file from that directory and deletes it. Other GET requests
 * write nothing, and non-GET requests go to the Hessian handling, whose calls pass through
 * invoke() so that failures get logged.
 */
package com.quatetro.admin.server.adaptor.servlet;

import com.quatetro.security.requestparameter.RequestGetParameterAllowed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Map;

import javax.management.RuntimeMBeanException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import mx4j.tools.remote.caucho.hessian.HessianServlet;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AdminServlet extends HessianServlet {

	private static final long serialVersionUID = 1L;

	/**
     * Logger.
     */
    private static final Log logger = LogFactory.getLog(AdminServlet.class);
    
    public static final String APPLICATION_CONTEXT_KEY = "AdminSpringContext";

	public static final String WORK_DIR_NAME = "admin";
    
    public static final String PROTOCOL = "hessian";
    public static final String LOCAL_PATH = "/admin";
    
    private static final String  PARAMETER_TYPE = "type";
    
    private static final String PARAMETER_TYPE_DOWNLOADABLE = "downloadable";
    
    private static final String PARAMETER_REF = "ref";
    
    /**
     * Set once in init() and read by each download request, so init() must finish before service()
     * runs.
     */
    private File adminDir;
    
    public AdminServlet() {
    }
    
    /**
     * Servlet's initialization.
     */
    @Override
    public void init() throws ServletException {
    	super.init();
        try {
        	File workDir = (File)getServletContext().getAttribute("com.quatetro.dir.work");
        	adminDir = new File(workDir, WORK_DIR_NAME);
        	if (!adminDir.exists()) {
        		// mkdir() creates only the last path level and its result is ignored; if the
        		// directory is still missing, cleanDirectory fails and init aborts.
        		adminDir.mkdir();
        	}
        	// Clears files left over from earlier runs, so only files created since startup can be
        	// downloaded.
        	FileUtils.cleanDirectory(adminDir);
        } catch (Exception ex) {
            // Wrapping any failure in ServletException makes the container treat the servlet as
            // unavailable.
            throw new ServletException(ex);
        }
    }
    
    @SuppressWarnings("unchecked")
    @Override
    protected Object invoke(String id, Object object, Method method, Map header, Object[] args) throws Exception {
    	try {
    		return super.invoke("http://localhost" + LOCAL_PATH, object, method, header, args);
    	} catch (RuntimeMBeanException e) {
    		logger.error("Error while invoking action thru admin servlet", e);
    		logRuntimeMBeanException(e);
    		throw e;
    	} catch (Exception e) {
    		logger.error("Error while invoking action thru admin servlet", e);
    		throw e;
    	} catch (Error e) {
    		logger.error("Error while invoking action thru admin servlet", e);
    		throw e;
    	}
    }
    
    private static void logRuntimeMBeanException(RuntimeMBeanException e){
    	if(e == null)
    		return;
    	
    	RuntimeException runtimeException = e.getTargetException();
    	if(runtimeException == null)
    		return;
    	
    	// Follows nested RuntimeMBeanException targets down to the innermost other exception. The
    	// e != runtimeException check stops endless recursion when an exception targets itself.
    	if(e != runtimeException && runtimeException instanceof RuntimeMBeanException){
    		logRuntimeMBeanException((RuntimeMBeanException)runtimeException);
    	}else{
    		logger.error("Error while invoking action thru admin servlet", runtimeException);
    	}
    }
    
    @RequestGetParameterAllowed
    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	if(request.getMethod().equalsIgnoreCase("GET")){
    		String type = request.getParameter(PARAMETER_TYPE);
    		if(PARAMETER_TYPE_DOWNLOADABLE.equals(type)){
    			String ref = request.getParameter(PARAMETER_REF);
    			// A null ref makes the File constructor throw NullPointerException. For ref
    			// "a.txt" the parent equals adminDir's path, while "sub/a.txt" or "../a.txt" give
    			// another parent and are rejected below.
    			File downloadable = new File(adminDir, ref);
    			// only files lying directly in the admin work directory may be downloaded
        		if(!downloadable.getParent().equals(adminDir.getPath()))
        			throw new ServletException("bad ref");
        		if(!downloadable.exists())
        			throw new ServletException(ref + " does not exist");

        		FileInputStream fis = new FileInputStream(downloadable);
        		try {
        			IOUtils.copy(fis, response.getOutputStream());
        		} finally {
        			fis.close();
        		}
        		
        		// Deleting after a successful copy makes each file downloadable only once; if the
        		// copy throws, the file stays.
        		downloadable.delete();
    		}
    	}else{
    		super.service(request, response);
    	}
    }
}
