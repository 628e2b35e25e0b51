/*
 * Stand-in for the host workbench's helper of the same name (see README): the workbench is not
 * available, so each call prints one line naming what the workbench would open or do.
 */
package com.ibm.esupport.igaa.core;

public class ISAGuidedTroubleshooterHelper
{
	public void openGuidedTroubleshooterView()
	{
		System.out.println("ISAGuidedTroubleshooterHelper.openGuidedTroubleshooterView");
	}

	public void openGuidedTroubleshooterView(String argument)
	{
		System.out.println("ISAGuidedTroubleshooterHelper.openGuidedTroubleshooterView: " + argument);
	}
}
