/*
 * Fixed set of named host instances in the type-safe enumeration style: the private constructor
 * allows only the seven static constants, each pairing a name with an int constant. Since equals
 * is not overridden, instances compare by identity, and switch statements compare value against
 * the _int constants.
 */
package com.ibm.igaa.data;

public class Host
{
	private final String name;
	public final int value;

	private Host(String name, int value)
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
	 * Returns the bare name, for example "STANDALONE".
	 */
	public String toString()
	{
		return name;
	}
	
	/**
	 * Each instance's value as a compile-time constant, usable as a switch label.
	 */
	public static final int STANDALONE_int = 0;
	public static final int TEST_ENV_int = 1;
	public static final int ISA_int = 2;
	public static final int AE_int = 3;
	public static final int IWCS_int = 4;
	public static final int LOTUS_NOTES_int = 5;
	public static final int SAMETIME_int = 6;

	public static final Host STANDALONE = new Host("STANDALONE", STANDALONE_int);
	public static final Host TEST_ENV = new Host("TEST_ENV", TEST_ENV_int);
	public static final Host ISA = new Host("ISA", ISA_int);
	public static final Host AE = new Host("AE", AE_int);
	public static final Host IWCS = new Host("IWCS", IWCS_int);
	public static final Host LOTUS_NOTES = new Host("LOTUS_NOTES", LOTUS_NOTES_int);

	public static final Host SAMETIME = new Host("SAMETIME", SAMETIME_int);

}
