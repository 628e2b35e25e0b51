/*
 * Stand-in for the host workbench's case manager, which is not available here (see README).
 * Only the members the viewer calls; cases are kept on disk under the folder named by the
 * system property com.ibm.esupport.managers.caseDirectory.
 */
package com.ibm.esupport.managers.casemgr.impl;

import com.ibm.esupport.managers.casemgr.IFolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CaseFolder implements IFolder, Serializable
{
	private static final long serialVersionUID = 1L;
	private final String caseName;
	private final String displayName;
	private final List artifacts = new ArrayList();

	public CaseFolder(String caseName, String displayName)
	{
		this.caseName = caseName;
		this.displayName = displayName;
	}

	/** The name of the case this folder belongs to. */
	public String getCaseName()
	{
		return caseName;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public List getArtifacts()
	{
		return artifacts;
	}
}
