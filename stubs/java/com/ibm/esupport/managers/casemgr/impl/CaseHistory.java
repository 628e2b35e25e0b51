/*
 * Stand-in for the host workbench's case manager, which is not available here (see README).
 * Only the members the viewer calls; cases are kept on disk under the folder named by the
 * system property com.ibm.esupport.managers.caseDirectory.
 */
package com.ibm.esupport.managers.casemgr.impl;

import com.ibm.esupport.managers.casemgr.ICaseHistory;
import com.ibm.esupport.managers.casemgr.IEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CaseHistory implements ICaseHistory, Serializable
{
	private static final long serialVersionUID = 1L;
	private final List events = new ArrayList();

	public List getEvents()
	{
		return events;
	}

	public List getEventsByType(String type)
	{
		List result = new ArrayList();
		for (Iterator it = events.iterator(); it.hasNext();)
		{
			IEvent event = (IEvent) it.next();
			if (type.equals(event.getType()))
			{
				result.add(event);
			}
		}
		return result;
	}
}
