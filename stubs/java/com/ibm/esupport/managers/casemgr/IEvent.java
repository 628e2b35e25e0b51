/*
 * Stand-in for the host workbench's case manager, which is not available here (see README).
 * Only the members the viewer calls; cases are kept on disk under the folder named by the
 * system property com.ibm.esupport.managers.caseDirectory.
 */
package com.ibm.esupport.managers.casemgr;

import java.util.Date;
import java.util.Properties;

public interface IEvent
{
	String getType();

	String getMessage();

	Date getDate();

	Properties getProperties();
}
