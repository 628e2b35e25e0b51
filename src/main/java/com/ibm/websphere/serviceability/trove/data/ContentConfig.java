/*
 * Describes one content bundle: its name, maximum version, local directory, start page, and a map
 * from page identifiers to file paths.
 */
package com.ibm.websphere.serviceability.trove.data;

import java.io.File;
import java.util.HashMap;

public class ContentConfig {

	private String localPath;
	private String bundleName;
	private String bundleMaxVersion; // bundle max version for this content
	private String startPage;
	private HashMap pageToPath = new HashMap();
	
	public ContentConfig(String bundleName) {
		// A null or empty name leaves bundleName null.
		if(bundleName != null && bundleName.length() > 0) 
			this.bundleName = bundleName;
	}

	public void addPage(String pageId, String filePath) {
		// Adding an identifier that is already present replaces its path; getPagePath returns null
		// for an identifier that was never added.
		pageToPath.put(pageId, filePath);
	}
	
	public String getPagePath(String pageId) {
		return (String) pageToPath.get(pageId);
	}
	
	public String getBundleMaxVersion() {
		return bundleMaxVersion;
	}
	
	public void setBundleMaxVersion(String b) {
		bundleMaxVersion = b;
	}

	public String getBundleName() {
		return bundleName;
	}

	public void setBundleName(String s) {
		bundleName = s;
		
	}
	
	public String toString() {
		return "Name: " + bundleName + "\nPath: " + localPath + "\nStart Page: " + startPage + "\nVersion: " + bundleMaxVersion;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String s) {
		localPath = s;
	}
	
	public String getStartPage() {
		return startPage;
	}

	public String getStartPagePath() {
		// Joins with the platform separator, so localPath docs and startPage index.html give
		// docs/index.html on Unix; an unset part shows up as null.
		return localPath + File.separator + startPage;
	}
	
	public void setStartPage(String s) {
		startPage = s;
	}	
	
}
