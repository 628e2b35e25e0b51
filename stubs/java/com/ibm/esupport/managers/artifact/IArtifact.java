/*
 * Stand-in for the host workbench's case manager, which is not available here (see README).
 * Only the members the viewer calls; cases are kept on disk under the folder named by the
 * system property com.ibm.esupport.managers.caseDirectory.
 */
package com.ibm.esupport.managers.artifact;

import java.io.File;

public interface IArtifact
{
	String getDisplayName();

	File getLocalFile();
}
