/*
 * Stand-in for the host workbench's case manager, which is not available here (see README).
 * Only the members the viewer calls; cases are kept on disk under the folder named by the
 * system property com.ibm.esupport.managers.caseDirectory.
 */
package com.ibm.esupport.managers.casemgr.impl;

import com.ibm.esupport.managers.casemgr.IEvent;

import java.io.Serializable;
import java.util.Date;
import java.util.Properties;

public class CaseEvent implements IEvent, Serializable
{
	private static final long serialVersionUID = 1L;
	private final String type;
	private final String source;
	private final String message;
	private final Date date = new Date();
	private final Properties properties = new Properties();

	public CaseEvent(String type)
	{
		this(type, null, null);
	}

	public CaseEvent(String type, String source, String message)
	{
		this.type = type;
		this.source = source;
		this.message = message;
	}

	public String getType()
	{
		return type;
	}

	public String getMessage()
	{
		return message;
	}

	public Date getDate()
	{
		return date;
	}

	public Properties getProperties()
	{
		return properties;
	}
}
