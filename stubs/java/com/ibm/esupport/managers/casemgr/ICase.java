/*
 * Stand-in for the host workbench's case manager, which is not available here (see README).
 * Only the members the viewer calls; cases are kept on disk under the folder named by the
 * system property com.ibm.esupport.managers.caseDirectory.
 */
package com.ibm.esupport.managers.casemgr;

import java.util.Date;
import java.util.List;
import java.util.Properties;

public interface ICase
{
	String getDisplayName();

	Properties getProperties();

	ICaseHistory getCaseHistory();

	List getNotes();

	List getFolders();

	IFolder getFolder(String name);

	/** Every artifact of every folder. */
	List getArtifacts();

	Date getLastUpdateTime();
}
