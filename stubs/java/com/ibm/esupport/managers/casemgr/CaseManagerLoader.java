/*
 * Stand-in for the host workbench's case manager, which is not available here (see README).
 * Only the members the viewer calls; cases are kept on disk under the folder named by the
 * system property com.ibm.esupport.managers.caseDirectory.
 */
package com.ibm.esupport.managers.casemgr;

import java.io.File;

public class CaseManagerLoader
{
	/** Makes the case folder and starts the service. */
	public static void load()
	{
		new File(CaseManagerHelper.getCaseRootDirectory()).mkdirs();
		CaseManagerService.getCaseManagerService();
	}
}
