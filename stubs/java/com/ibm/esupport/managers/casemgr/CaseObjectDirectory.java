/*
 * Stand-in for the host workbench's case manager, which is not available here (see README).
 * Only the members the viewer calls; cases are kept on disk under the folder named by the
 * system property com.ibm.esupport.managers.caseDirectory.
 */
package com.ibm.esupport.managers.casemgr;

public class CaseObjectDirectory
{
	/** The note with this ID, the same object that its case holds, or null. */
	public static Object getCaseObjectFromID(String id)
	{
		return ((CaseManagerService) CaseManagerService.getCaseManagerService()).findNote(id);
	}
}
