/*
 * Stand-in for the host workbench's case manager, which is not available here (see README).
 * Only the members the viewer calls; cases are kept on disk under the folder named by the
 * system property com.ibm.esupport.managers.caseDirectory.
 */
package com.ibm.esupport.managers.casemgr;

public interface INote
{
	String getID();

	String getText();

	void setText(String text, boolean modified);

	void setDisplayName(String name);
}
