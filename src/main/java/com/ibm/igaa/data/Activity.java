package com.ibm.igaa.data;

import java.io.Serializable;

/**
 * An activity (visited page) of a session in the old format, recovered by SessionManager through
 * FieldExporter.
 */
public class Activity implements Serializable
{
	private static final long serialVersionUID = 1L;
}
