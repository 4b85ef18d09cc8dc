package com.quatetro.admin.common;

/**
 * Class to hold static constants used by the admin.
 *
 */
public class AdminConstants {
    /**
	 * Object name of the description technical MBean.
	 */
	public static final String DESCRIPTION_MBEAN_NAME = "com.quatetro.admin.techbeans:name=Description";
}
