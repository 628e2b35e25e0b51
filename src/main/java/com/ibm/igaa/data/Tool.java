/*
 * Fixed set of named tool instances in the type-safe enumeration style: the private constructor
 * limits them to the nine static constants, each pairing its name with an int constant from 0 to
 * 8. Without an equals override, instances compare by identity, and code switches on value against
 * the _int constants.
 */
package com.ibm.igaa.data;

public class Tool
{
	private final String name;
	public final int value;

	private Tool(String name, int value)
	{
		this.name = name;
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}

	public String getName()
	{
		return name;
	}
	
	/**
	 * Returns the name given at construction, which matches the constant's identifier, for example
	 * "TEST".
	 */
	public String toString()
	{
		return name;
	}
	
	/**
	 * Each instance's value as a compile-time constant, usable as a switch label; a new tool adds
	 * one here and an instance that takes it.
	 */
	public static final int TEST_int = 0;
	public static final int MDD4J_V092_int = 1;
	public static final int MDD4J_V100_int = 2;
	public static final int MDD4J_V200b_int = 3;
	public static final int THREADANALYZER_int = 4;
	public static final int PMAT_int = 5;
	public static final int EVTK_int = 6;
	public static final int VCE_int = 7;
	public static final int LTA_int = 8;

	public static final Tool TEST = new Tool("TEST", TEST_int);
	public static final Tool MDD4J_V092 = new Tool("MDD4J_V092", MDD4J_V092_int);
	public static final Tool MDD4J_V100 = new Tool("MDD4J_V100", MDD4J_V100_int);
	public static final Tool MDD4J_V200b = new Tool("MDD4J_V200b", MDD4J_V200b_int);
	public static final Tool THREADANALYZER = new Tool("THREADANALYZER", THREADANALYZER_int);
	public static final Tool PMAT = new Tool("PMAT", PMAT_int);
	public static final Tool EVTK = new Tool("EVTK", EVTK_int);	
	public static final Tool VCE = new Tool("VCE", VCE_int);	
	public static final Tool LTA = new Tool("LTA", LTA_int);
	
}
