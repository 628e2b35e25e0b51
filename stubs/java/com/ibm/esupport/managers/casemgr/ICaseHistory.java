/*
 * Stand-in for the host workbench's case manager, which is not available here (see README).
 * Only the members the viewer calls; cases are kept on disk under the folder named by the
 * system property com.ibm.esupport.managers.caseDirectory.
 */
package com.ibm.esupport.managers.casemgr;

import java.util.List;

public interface ICaseHistory
{
	/** The live list of events: changes to it change the case. */
	List getEvents();

	/** The events of one type, the same objects as in getEvents(). */
	List getEventsByType(String type);
}
