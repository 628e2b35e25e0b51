package com.ibm.igaa.logic;

import com.ibm.igaa.data.Host;
import com.ibm.igaa.data.Tool;

public class ToolManager {
	
	private static DiagLogger logger = DiagLogger.getInstance();
	private static Host host = HostManager.getHost();
	
	/**
	 * Reports whether the given tool is installed on the host.
	 * Currently no tool is reported as installed.
	 * @param tool the tool to check
	 * @return always false
	 */
	public static boolean isToolInstalled(Tool tool) {
		switch (host.getValue()) {
		case Host.ISA_int:
			return false;
		case Host.AE_int:
			return false;
		default:
			return false;
		}
	}
		
	public static void main(String[] args) {
	}
}
