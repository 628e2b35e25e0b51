package com.ibm.igaa.data;

import java.io.Serializable;
import java.util.Date;

/**
 * One entry of an AuditLog: when it happened and what was done.
 */
public class AuditItem implements Serializable
{
	private static final long serialVersionUID = 1L;
	private Date date;
	private String action;

	public void setDate(Date date)
	{
		this.date = date;
	}

	public void setAction(String action)
	{
		this.action = action;
	}
}
