/*
 * Stand-in for the host workbench's case manager, which is not available here (see README).
 * Only the members the viewer calls; cases are kept on disk under the folder named by the
 * system property com.ibm.esupport.managers.caseDirectory.
 */
package com.ibm.esupport.managers.casemgr;

import com.ibm.esupport.managers.artifact.IArtifact;
import com.ibm.esupport.managers.artifact.IArtifactContainer;

import java.util.Iterator;

public class CaseManagerHelper
{
	/** The folder that holds one folder per case. */
	public static String getCaseRootDirectory()
	{
		return System.getProperty("com.ibm.esupport.managers.caseDirectory");
	}

	public static IArtifact getArtifactFromContainer(String displayName, IArtifactContainer container)
	{
		for (Iterator it = container.getArtifacts().iterator(); it.hasNext();)
		{
			IArtifact artifact = (IArtifact) it.next();
			if (artifact.getDisplayName().equals(displayName))
			{
				return artifact;
			}
		}
		return null;
	}
}
