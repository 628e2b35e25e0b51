/*
 * Stand-in for the host workbench's helper of the same name (see README): the workbench is not
 * available, so each call prints one line naming what the workbench would open or do.
 */
package com.ibm.esupport.igaa.core;

public class ISAUpdateHelper
{
	public void openFindUpdatesView()
	{
		System.out.println("ISAUpdateHelper.openFindUpdatesView");
	}

	public void openFindNewProductsView()
	{
		System.out.println("ISAUpdateHelper.openFindNewProductsView");
	}

	public void openFindNewToolsView()
	{
		System.out.println("ISAUpdateHelper.openFindNewToolsView");
	}
}
