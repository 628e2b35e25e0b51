package com.ibm.igaa.data;

import java.io.Serializable;

/**
 * A note of a session in the old format, recovered by SessionManager through FieldExporter.
 */
public class Note implements Serializable
{
	private static final long serialVersionUID = 1L;
}
