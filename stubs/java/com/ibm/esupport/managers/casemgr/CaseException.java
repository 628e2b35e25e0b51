/*
 * Stand-in for the host workbench's case manager, which is not available here (see README).
 * Only the members the viewer calls; cases are kept on disk under the folder named by the
 * system property com.ibm.esupport.managers.caseDirectory.
 */
package com.ibm.esupport.managers.casemgr;

public class CaseException extends Exception
{
	private static final long serialVersionUID = 1L;

	public CaseException(String message)
	{
		super(message);
	}
}
