/*
 * Stand-in for the host workbench's helper of the same name (see README): the workbench is not
 * available, so each call prints one line naming what the workbench would open or do.
 */
package com.ibm.esupport.igaa.core;

import com.ibm.esupport.managers.casemgr.ICase;

public class ISAToolHelper
{
	public void openToolLauncherView()
	{
		System.out.println("ISAToolHelper.openToolLauncherView");
	}

	public void openToolLaunchDialog(String argument, ICase aCase)
	{
		System.out.println("ISAToolHelper.openToolLaunchDialog: " + argument + ", " + ((aCase == null) ? null : aCase.getDisplayName()));
	}
}
