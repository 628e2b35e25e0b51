/*
 * Stand-in for the host workbench's case manager, which is not available here (see README).
 * Only the members the viewer calls; cases are kept on disk under the folder named by the
 * system property com.ibm.esupport.managers.caseDirectory.
 */
package com.ibm.esupport.managers.casemgr.impl;

import com.ibm.esupport.managers.casemgr.ICase;
import com.ibm.esupport.managers.casemgr.ICaseHistory;
import com.ibm.esupport.managers.casemgr.IFolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class Case implements ICase, Serializable
{
	private static final long serialVersionUID = 1L;
	private final String displayName;
	private final Properties properties = new Properties();
	private final CaseHistory history = new CaseHistory();
	private final List notes = new ArrayList();
	private final List folders = new ArrayList();
	private Date lastModified;

	public Case(String displayName)
	{
		this.displayName = displayName;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public Properties getProperties()
	{
		return properties;
	}

	public ICaseHistory getCaseHistory()
	{
		return history;
	}

	public List getNotes()
	{
		return notes;
	}

	public List getFolders()
	{
		return folders;
	}

	public IFolder getFolder(String name)
	{
		for (Iterator it = folders.iterator(); it.hasNext();)
		{
			IFolder folder = (IFolder) it.next();
			if (folder.getDisplayName().equals(name))
			{
				return folder;
			}
		}
		return null;
	}

	public List getArtifacts()
	{
		List artifacts = new ArrayList();
		for (Iterator it = folders.iterator(); it.hasNext();)
		{
			artifacts.addAll(((IFolder) it.next()).getArtifacts());
		}
		return artifacts;
	}

	public Date getLastModified()
	{
		return lastModified;
	}

	public Date getLastUpdateTime()
	{
		return lastModified;
	}

	public void setLastModified(Date lastModified)
	{
		this.lastModified = lastModified;
	}
}
