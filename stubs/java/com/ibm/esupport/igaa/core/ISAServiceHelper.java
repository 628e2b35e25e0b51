/*
 * Stand-in for the host workbench's helper of the same name (see README): the workbench is not
 * available, so each call prints one line naming what the workbench would open or do.
 */
package com.ibm.esupport.igaa.core;

public class ISAServiceHelper
{
	public void openServicePerspective()
	{
		System.out.println("ISAServiceHelper.openServicePerspective");
	}

	public void openCollectorView()
	{
		System.out.println("ISAServiceHelper.openCollectorView");
	}

	public void openInventoryView()
	{
		System.out.println("ISAServiceHelper.openInventoryView");
	}

	public void openUploadView()
	{
		System.out.println("ISAServiceHelper.openUploadView");
	}

	public void openServiceRequestView()
	{
		System.out.println("ISAServiceHelper.openServiceRequestView");
	}

	public void openXSRView()
	{
		System.out.println("ISAServiceHelper.openXSRView");
	}
}
