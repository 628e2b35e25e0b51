/*
 * Stand-in for the host workbench's case manager, which is not available here (see README).
 * Only the members the viewer calls; cases are kept on disk under the folder named by the
 * system property com.ibm.esupport.managers.caseDirectory.
 */
package com.ibm.esupport.managers.casemgr.impl;

import com.ibm.esupport.managers.artifact.IArtifact;
import com.ibm.esupport.managers.artifact.IArtifactContainer;

import java.io.File;
import java.io.Serializable;
import java.util.Properties;

public class CaseArtifact implements IArtifact, Serializable
{
	private static final long serialVersionUID = 1L;
	private String displayName;
	private File localFile;
	private IArtifactContainer parent;
	private final Properties properties = new Properties();

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public File getLocalFile()
	{
		return localFile;
	}

	public void setLocalFile(File localFile)
	{
		this.localFile = localFile;
	}

	public IArtifactContainer getParent()
	{
		return parent;
	}

	public void setParent(IArtifactContainer parent)
	{
		this.parent = parent;
	}

	public Properties getProperties()
	{
		return properties;
	}
}
