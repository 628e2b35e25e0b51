/*
 * Stand-in for the host workbench's helper of the same name (see README): the workbench is not
 * available, so each call prints one line naming what the workbench would open or do.
 */
package com.ibm.esupport.igaa.core;

import com.ibm.esupport.managers.casemgr.ICase;

public class ISACaseManagerHelper
{
	public void openCaseManagerView()
	{
		System.out.println("ISACaseManagerHelper.openCaseManagerView");
	}

	public void closeCaseManagerView()
	{
		System.out.println("ISACaseManagerHelper.closeCaseManagerView");
	}

	public void addCaseNote(ICase aCase)
	{
		System.out.println("ISACaseManagerHelper.addCaseNote: " + ((aCase == null) ? null : aCase.getDisplayName()));
	}

	public void addCaseFile(ICase aCase)
	{
		System.out.println("ISACaseManagerHelper.addCaseFile: " + ((aCase == null) ? null : aCase.getDisplayName()));
	}

	public void exportCase(ICase aCase)
	{
		System.out.println("ISACaseManagerHelper.exportCase: " + ((aCase == null) ? null : aCase.getDisplayName()));
	}

	public void importCase()
	{
		System.out.println("ISACaseManagerHelper.importCase");
	}

	public void openSystemExplorerView()
	{
		System.out.println("ISACaseManagerHelper.openSystemExplorerView");
	}
}
