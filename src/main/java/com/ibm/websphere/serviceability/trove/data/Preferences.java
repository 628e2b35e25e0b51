/*
 * Holds user display and tracing preferences, with their allowed values as constants. The content
 * level runs from 1 to 3 and defaults to 2; the trace level uses the standard logging level names
 * and defaults to SEVERE.
 */
package com.ibm.websphere.serviceability.trove.data;

public class Preferences {

	public static final int minimumContentLevel 	= 1;
	public static final int intermediateContentLevel = 2;
	public static final int maximumContentLevel 	= 3;
	
	public static final String severeLevel 		= "SEVERE";
	public static final String warningLevel 	= "WARNING";
	public static final String infoLevel 		= "INFO";
	public static final String configLevel 		= "CONFIG";
	public static final String fineLevel 		= "FINE";
	public static final String finerLevel 		= "FINER";
	public static final String finestLevel 		= "FINEST";
	
	public static final int quickviewsShow 		= 0;
	public static final int quickviewsHide 		= 1;
	
	/**
	 * The setters check no ranges, so any int or string is stored as given.
	 */
	private int contentLevel = intermediateContentLevel; 
	private String traceLevel = severeLevel;
	/**
	 * It is public as well as exposed through its accessors, so it can be changed without
	 * setQuickviewsShown.
	 */
	public boolean quickviewsShown = true;

	public boolean isQuickviewsShown() {
		return quickviewsShown;
	}

	public void setQuickviewsShown(boolean quickviewsShown) {
		this.quickviewsShown = quickviewsShown;
	}

	public int getContentLevel() {
		return contentLevel;
	}

	public void setContentLevel(int contentLevel) {
		this.contentLevel = contentLevel;
	}

	public String getTraceLevel() {
		return traceLevel;
	}

	public void setTraceLevel(String traceLevel) {
		this.traceLevel = traceLevel;
	}

}
