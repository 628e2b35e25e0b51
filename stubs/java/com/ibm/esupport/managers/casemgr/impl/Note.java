/*
 * Stand-in for the host workbench's case manager, which is not available here (see README).
 * Only the members the viewer calls; cases are kept on disk under the folder named by the
 * system property com.ibm.esupport.managers.caseDirectory.
 */
package com.ibm.esupport.managers.casemgr.impl;

import com.ibm.esupport.managers.casemgr.INote;

import java.io.Serializable;
import java.util.Date;

public class Note implements INote, Serializable
{
	private static final long serialVersionUID = 1L;
	private final String id;
	private String displayName;
	private String text;
	private Date lastModified = new Date();

	public Note(String id, String displayName, String text)
	{
		this.id = id;
		this.displayName = displayName;
		this.text = text;
	}

	public String getID()
	{
		return id;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text, boolean modified)
	{
		this.text = text;
		if (modified)
		{
			lastModified = new Date();
		}
	}

	public Date getLastModified()
	{
		return lastModified;
	}
}
