/*
 * User preferences: a content level, a trace level and whether quick views are shown, with
 * constants naming the allowed values. The defaults are intermediate level 2, "SEVERE" and shown.
 */
package com.ibm.igaa.data;

public class Preferences
{
	public static final int minimumContentLevel = 1;
	public static final int intermediateContentLevel = 2;
	public static final int maximumContentLevel = 3;
	
	/**
	 * These strings are spelled as the java.util.logging level names, ordered from most to least
	 * severe.
	 */
	public static final String severeLevel = "SEVERE";
	public static final String warningLevel = "WARNING";
	public static final String infoLevel = "INFO";
	public static final String configLevel = "CONFIG";
	public static final String fineLevel = "FINE";
	public static final String finerLevel = "FINER";
	public static final String finestLevel = "FINEST";
	
	public static final int quickviewsShow = 0;
	public static final int quickviewsHide = 1;

	private int contentLevel = intermediateContentLevel;
	private String traceLevel = severeLevel;
	public boolean quickviewsShown = true;

	public boolean isQuickviewsShown()
	{
		return quickviewsShown;
	}

	public void setQuickviewsShown(boolean quickviewsShown)
	{
		this.quickviewsShown = quickviewsShown;
	}

	public int getContentLevel()
	{
		return contentLevel;
	}

	/**
	 * Stores the value as given; the constants above cover levels 1 to 3.
	 */
	public void setContentLevel(int contentLevel)
	{
		this.contentLevel = contentLevel;
	}

	public String getTraceLevel()
	{
		return traceLevel;
	}

	public void setTraceLevel(String traceLevel)
	{
		this.traceLevel = traceLevel;
	}
}
