/*
 * Holds configuration for one content bundle: its name, maximum version, local directory, start
 * pages, cheatsheet directory and two display flags. It also keeps two name-to-path maps, filled
 * through addPage and addCheatsheet and queried by name. The path getters build strings by plain
 * concatenation with the platform separator.
 */
package com.ibm.igaa.data;

import java.io.File;
import java.util.HashMap;

public class ContentConfig
{
	private String localPath;
	private String cheatsheetPath;
	private String bundleName;
	private String bundleMaxVersion;
	private String startPage;
	private String contentName;
	private boolean showInContentList = true;
	private boolean latestVersion = true;

	private String startPageNonIGAACase;

	// for caching pages
	private HashMap pageToPath = new HashMap();
	/**
	 * Both maps keep the last path added under a name, replacing any earlier one; a name never
	 * added gives null from its getter.
	 */
	private HashMap cheatsheetToPath = new HashMap();

	public ContentConfig(String contentName)
	{
		// A null or empty argument leaves bundleName null. The argument becomes the bundle name,
		// and contentName stays null until setContentName is called.
		if (contentName != null && contentName.length() > 0)
			bundleName = contentName;
	}

	public void addPage(String pageName, String path)
	{
		pageToPath.put(pageName, path);
	}

	public String getPagePath(String pageName)
	{
		return (String) pageToPath.get(pageName);
	}
	
	public void addCheatsheet(String cheatsheetName, String path)
	{
		cheatsheetToPath.put(cheatsheetName, path);
	}

	public String getCheatsheetPath(String cheatsheetName)
	{
		return (String) cheatsheetToPath.get(cheatsheetName);
	}
	
	public String getBundleMaxVersion()
	{
		return bundleMaxVersion;
	}

	public void setBundleMaxVersion(String bundleMaxVersion)
	{
		this.bundleMaxVersion = bundleMaxVersion;
	}

	public String getBundleName()
	{
		return bundleName;
	}

	public void setBundleName(String bundleName)
	{
		this.bundleName = bundleName;
	}

	/**
	 * Produces four lines with no trailing newline; unset fields print as "null".
	 */
	public String toString()
	{
		StringBuilder buf = new StringBuilder();
		buf.append("Name: ").append(bundleName).append("\n");
		buf.append("Path: ").append(localPath).append("\n");
		buf.append("Start Page: ").append(startPage).append("\n");
		buf.append("Version: ").append(bundleMaxVersion);
		return buf.toString();
	}

	public String getLocalPath()
	{
		return localPath;
	}

	public void setLocalPath(String localPath)
	{
		this.localPath = localPath;
	}
	
	public void setCheatsheetPath(String cheatsheetPath) {
		// Guarantees a trailing separator: "/a/b" becomes "/a/b/" on a '/' system, while "/a/b/"
		// is kept as is. Null is stored unchanged.
		if (cheatsheetPath != null && !cheatsheetPath.endsWith(File.separator))
			cheatsheetPath = cheatsheetPath + File.separator;
		this.cheatsheetPath = cheatsheetPath;
	}

	public String getCheatsheetPath()
	{
		return cheatsheetPath;
	}

	public String getStartPage()
	{
		return startPage;
	}

	public String getStartPagePath()
	{
		// Example: localPath "/c" and startPage "index.html" give "/c/index.html" with '/'. If
		// either field is unset, the text "null" appears in its place.
		return localPath+File.separator+startPage;
	}
	
	public void setStartPage(String startPage)
	{
		this.startPage = startPage;
	}

	public String getStartPageNonIGAACase()
	{
		return startPageNonIGAACase;
	}
	
	public void setStartPageNonIGAACase(String startPageNonIGAACase)
	{
		this.startPageNonIGAACase = startPageNonIGAACase;
	}
	
	public String getContentName()
	{
		return contentName;
	}
	
	public void setContentName(String contentName)
	{
		this.contentName = contentName;
	}

	public boolean isShowInContentList()
	{
		return showInContentList;
	}

	public void setShowInContentList(boolean showInContentList)
	{
		this.showInContentList = showInContentList;
	}

	public boolean isLatestVersion()
	{
		return latestVersion;
	}

	public void setLatestVersion(boolean latestVersion)
	{
		this.latestVersion = latestVersion;
	}
}
